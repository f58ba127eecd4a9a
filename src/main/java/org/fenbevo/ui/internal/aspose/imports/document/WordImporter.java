/*
 * Converts a Word document into a new mind map sheet. A leading Title-style paragraph becomes the
 * central topic, and headings of levels 1 to 9 become a topic tree by level. Paragraphs that
 * follow a heading become images, markers, relationship requests or notes on that heading's topic,
 * and tables become spreadsheet-structured subtopics. build drives a single pass: it opens the
 * document, walks the paragraphs in order across every section, then reads custom document
 * properties for the theme and for floating topic positions. Hyperlinks and relationships that
 * point inside the map are resolved by title through idMap only after the walk, so a link can
 * target a topic that appears later in the document.
 */
package org.fenbevo.ui.internal.aspose.imports.document;

import com.aspose.words.BookmarkEnd;
import com.aspose.words.Cell;
import com.aspose.words.ControlChar;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.DocumentProperty;
import com.aspose.words.FileFormatUtil;
import com.aspose.words.ImageData;
import com.aspose.words.License;
import com.aspose.words.Node;
import com.aspose.words.NodeCollection;
import com.aspose.words.Paragraph;
import com.aspose.words.Row;
import com.aspose.words.Section;
import com.aspose.words.Shape;
import com.aspose.words.Table;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.fenbevo.verify.ui.VerifyUI20141031;

import org.fenbevo.core.Core;
import org.fenbevo.core.IFileEntry;
import org.fenbevo.core.IHtmlNotesContent;
import org.fenbevo.core.INotes;
import org.fenbevo.core.IParagraph;
import org.fenbevo.core.IRelationship;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.style.IStyle;
import org.fenbevo.core.style.IStyleSheet;
import org.fenbevo.core.util.FileUtils;
import org.fenbevo.core.util.HyperlinkUtils;
import org.fenbevo.core.util.Point;
import org.fenbevo.ui.internal.aspose.AsposeConstants;
import org.fenbevo.ui.internal.aspose.AsposePlugin;
import org.fenbevo.ui.internal.aspose.imports.Messages;
import org.fenbevo.ui.internal.wizards.WizardMessages;
import org.fenbevo.ui.mindmap.IResourceManager;
import org.fenbevo.ui.mindmap.MindMapUI;
import org.fenbevo.ui.style.StyleUtils;
import org.fenbevo.ui.wizards.MindMapImporter;

public class WordImporter extends MindMapImporter implements AsposeConstants {
    
    /**
     * Subpath under the workspace temp directory where extracted images are written before they
     * are attached to the workbook.
     */
    private static final String TEMP_PATH = "import/word/"; //$NON-NLS-1$
    
    public WordImporter(String sourcePath, IWorkbook targetWorkbook) {
        super(sourcePath, targetWorkbook);
    }
    
    @Override
    public void build() throws InvocationTargetException, InterruptedException {
        // The license is applied before any Document is opened; if it fails, the stack trace is
        // printed and the import still proceeds.
        setLicense();
        VerifyUI20141031.getUsageDataCollector().trackEvent("Import", //$NON-NLS-1$
                "ImportFromWord"); //$NON-NLS-1$
        
        // The progress units add up to 100: 10 and 10 here, then 20, 50 and 10 inside load.
        getMonitor().beginTask(null, 100);
        try {
            getMonitor().subTask(Messages.WordImport_CreateBuilder);
            // A new DocumentBuilder puts its cursor at the start of the document, so the current
            // paragraph read below is the first paragraph of the first section.
            builder = new DocumentBuilder(new Document(getSourcePath()));
            getMonitor().worked(10);
            checkInterrupted();
            
            getMonitor().subTask(Messages.WordImport_ReadingNode);
            Paragraph para = builder.getCurrentParagraph();
            getMonitor().worked(10);
            
            // load must run first because it fills idMap, floatingTopics, topicHyperMap and
            // relationshipList, which the next four calls read; the theme is applied to the static
            // sheet that load creates.
            load(para);
            loadDocumentProperties();
            loadFloatingTopicPosition();
            
            dealTopicHyperlinks();
            dealTopicRelationship();
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            throw new InvocationTargetException(e);
        } finally {
            // The collections are dropped in both the success and the failure path.
            idMap = null;
            topicHyperMap = null;
            relationshipList = null;
            floatingTopics = null;
        }
        
        // Reached only when no exception left the try block.
        postBuilded();
    }
    
    private void load(Paragraph para) throws InterruptedException {
        checkInterrupted();
        
        // sheet is static, so every importer instance shares it; loadTheme later reads it to set
        // the theme.
        sheet = getTargetWorkbook().createSheet();
        sheet.setTitleText(getSuggestedSheetTitle());
        
        getMonitor().subTask(Messages.WordImport_ReadingCentralTopic);
        ITopic rootTopic = sheet.getRootTopic();
        // Without a leading Title-style paragraph, the root gets the default title and the walk
        // starts at the first paragraph itself.
        if (para == null || !isTitle(para)) { //central topic
            sheet.getRootTopic().setTitleText(Messages.Importer_CentralTopic);
        } else {
            setTopicTitle(para, rootTopic);
            // Once the title paragraph is used, reading resumes at the first paragraph of the
            // second section when the title sits alone in the first section, that is when no
            // heading comes before the second section (a table of contents or an overview picture
            // there is skipped). Otherwise, and with a single section, para stays on the title
            // paragraph, and because it is not a heading it is loaded again as content. Either
            // way the walk goes on through every later section.
            builder.moveToDocumentStart();
            Section section = builder.getCurrentSection()
                    .getNextSibling() == null ? null
                            : (Section) builder.getCurrentSection()
                                    .getNextSibling();
            if (section != null) {
                Paragraph first = section.getBody().getParagraphs().get(0);
                if (first == null || getPreviousHeading(first) == null) {
                    para = first;
                }
            }
        }
        getMonitor().worked(20);
        
        checkInterrupted();
        
        getMonitor().subTask(Messages.WordImport_ReadingContent);
        // para is null only when the document yields no paragraph, and then the root keeps just
        // its title.
        if (para != null) {
            loadTopic(rootTopic, para);
        }
        getMonitor().worked(50);
        
        addTargetSheet(sheet);
        getMonitor().worked(10);
        
        getMonitor().done();
    }
    
    /**
     * Walks the paragraphs in a loop, one pass per paragraph, so the stack stays flat however long
     * the document. The topic is the most recent heading topic; content attaches to it, and a new
     * heading climbs from it by level difference. The walk ends after the last paragraph, or at a
     * heading that finds no parent topic.
     */
    private void loadTopic(ITopic topic, Paragraph para)
            throws InterruptedException {
        // topic turns null only when getParentTopic is asked for a sibling of the root (level
        // difference 0 while the topic is the root), and that ends the walk.
        while (para != null && topic != null) {
            checkInterrupted();
            if (isHeading(para)) { //topic title
                ITopic subTopic = getTargetWorkbook().createTopic();
                //get the heading level difference
                int levelDifference = getLevelDifference(para, getPreviousHeading(para));
                topic = getParentTopic(topic, levelDifference);
                if (topic != null) {
                    // A heading that is not a list item and that would hang directly under the
                    // root becomes a detached topic; its position is read later by
                    // loadFloatingTopicPosition.
                    if (isFloatingTopic(para) && topic.getParent() == null) {
                        topic.add(subTopic, ITopic.DETACHED);
                        if (floatingTopics == null) {
                            floatingTopics = new ArrayList<ITopic>();
                        }
                        floatingTopics.add(subTopic);
                    } else {
                        topic.add(subTopic);
                    }
                    setTopicTitle(para, subTopic);
                    // getNextParagraph loads any tables it passes as children of subTopic, so a
                    // table after a heading belongs to that heading's topic.
                    para = getNextParagraph(subTopic, para);
                    topic = subTopic;
                }
            } else { //topic content
                loadContent(topic, para);
                // Tables met while looking for the next paragraph attach to the current heading
                // topic.
                para = getNextParagraph(topic, para);
            }
        }
    }
    
    /**
     * Builds a "Table" subtopic with the spreadsheet structure, one child per row titled by its
     * 1-based position, and one grandchild per cell that holds the cell text and is labelled with
     * its 1-based column. Example: the second cell of the first row becomes a topic under "Row 1"
     * with the label "Column 2".
     */
    private void loadTopic(ITopic topic, Table table) throws InterruptedException {
        checkInterrupted();
        ITopic subTopic = getTargetWorkbook().createTopic();
        topic.add(subTopic);
        subTopic.setStructureClass("org.fenbevo.ui.spreadsheet"); //$NON-NLS-1$
        subTopic.setTitleText("Table"); //$NON-NLS-1$
        // A table with no child nodes yields only the "Table" topic.
        if (table.hasChildNodes()) {
            for (Row row : table.getRows()) {
                ITopic rowTopic = getTargetWorkbook().createTopic();
                rowTopic.setTitleText("Row " + (table.getRows().indexOf(row) + 1)); //$NON-NLS-1$
                subTopic.add(rowTopic);
                if (row.hasChildNodes()) {
                    for (Cell cell : row.getCells()) {
                        ITopic cellTopic = getTargetWorkbook().createTopic();
                        rowTopic.add(cellTopic);
                        cellTopic.setTitleText(cell.getText());
                        cellTopic.addLabel("Column " //$NON-NLS-1$
                                + (row.getCells().indexOf(cell) + 1));
                    }
                }
            }
        }
        
    }
    
    /**
     * A hyperlink paragraph takes its title from the field result, and any other paragraph takes
     * its full text. Each titled topic is then registered in idMap, so later links and
     * relationships can find it by title.
     */
    private void setTopicTitle(Paragraph para, ITopic topic) {
        if (isHyperlink(para.getChildNodes())) {
            setTopicHyperlink(topic, para);
        } else {
            topic.setTitleText(getMultiLineText(para.getText()));
        }
        putIdMap(topic);
    }
    
    /**
     * Tries the content kinds in a fixed order: image-led paragraphs first, then SEEALSO
     * relationships, then Normal-style notes. A paragraph that matches none of them is dropped
     * without a trace.
     */
    private void loadContent(ITopic topic, Paragraph para)
            throws InterruptedException {
        checkInterrupted();
        //judge the content type
        if (hasImage(para)) { //image style
            ImageData img = getImageShape(para).getImageData();
            String imgTitle = img.getTitle();
            // An image titled wdOverviewTitle is skipped entirely, so it adds nothing to the
            // topic.
            if (imgTitle.equals(wdOverviewTitle)) {
                return;
            }
            // Any title that contains wdMarkerTitle is read as a marker, even when the title is
            // only part of a longer name.
            if (imgTitle.contains(wdMarkerTitle)) {
                loadMarker(topic, para);
                return;
            }
            if (!imgTitle.equals(wdOverviewTitle)) {
                loadImage(topic, img);
                return;
            }
        }
        // This runs before the Normal-style test, so a Normal-style paragraph that contains the
        // SEEALSO text becomes relationship requests and not notes.
        if (isRelationship(para)) {
            loadRelationship(topic, para);
            return;
        }
        if (isNormal(para)) {
            loadNotes(topic, para);
            return;
        }
    }
    
    /**
     * Saves the image into the temp directory, copies it into the workbook as an attachment and
     * points the topic image at that attachment. If getImagePath returns null, nothing happens; if
     * saving or attaching fails, the trace is printed and the topic stays without an image.
     */
    private void loadImage(ITopic topic, ImageData img) {
        String savePath = getImagePath(img);
        if (savePath != null) {
            try {
                img.save(savePath);
                topic.getImage().setSource(loadUri(savePath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void loadMarker(ITopic topic, Paragraph para) {
        // A paragraph with exactly one child node holds a single marker image; with more children
        // every image child is examined.
        if (para.getCount() == 1) { //Load single marker
            ImageData image = getImageShape(para).getImageData();
            String markerId = cutMarkerId(image.getTitle());
            if (markerId != null && !markerId.equals("")) { //$NON-NLS-1$
                topic.addMarker(markerId);
            }
        } else { //Load more marker
            loadMoreMarker(topic, para);
        }
    }
    
    /**
     * index moves in step with node, so getImageShape(para, index) returns the same child that
     * node is, and each image shape adds one marker. Non-image children are skipped, but they
     * still advance index.
     */
    private void loadMoreMarker(ITopic topic, Paragraph para) {
        Node node = para.getFirstChild();
        int index = 0;
        while (node != null) {
            if (node.getNodeType() == 12) { // shape node
                Shape shape = (Shape) node;
                if (shape.getShapeType() == 75) { // image shape
                    ImageData image = getImageShape(para, index)
                            .getImageData();
                    String markerId = cutMarkerId(image.getTitle());
                    if (markerId != null && !markerId.equals("")) { //$NON-NLS-1$
                        topic.addMarker(markerId);
                    }
                }
            }
            node = node.getNextSibling();
            index++;
        }
    }
    
    /**
     * Each floating topic looks up a custom document property named after its own title; topics
     * with no such property keep their default position.
     */
    private void loadFloatingTopicPosition() {
        if (floatingTopics == null) {
            return;
        }
        for (ITopic floating : floatingTopics) {
            DocumentProperty property = getDocumentProperty(
                    floating.getTitleText());
            if (property == null) {
                continue;
            }
            String position = (String) property.getValue();
            // An empty position value leaves only this topic at its default position.
            if (position == null || position.length() == 0) {
                continue;
            }
            // Example: the value "(120,-45)" gives "120" between '(' and ',' and "-45" between ','
            // and ')', so the position becomes (120, -45).
            int positionX = Integer
                    .parseInt(position.substring(position.indexOf('(') + 1,
                            position.indexOf(',')));
            int positionY = Integer
                    .parseInt(position.substring(position.indexOf(',') + 1,
                            position.indexOf(')')));
            floating.setPosition(new Point(positionX, positionY));
        }
    }
    
    /**
     * Takes what follows wdMarkerTitle ("marker") in the title. For example, "markerpriority-1"
     * gives "priority-1"; the caller only checked that the title contains wdMarkerTitle.
     */
    private String cutMarkerId(String imgTitle) {
        return imgTitle.substring(imgTitle.indexOf(wdMarkerTitle)
                + wdMarkerTitle.length());
    }
    
    /**
     * Appends one notes paragraph per call, so successive Normal paragraphs under the same heading
     * pile up as separate paragraphs. The HTML notes content is created on the first call for a
     * topic and reused after that.
     */
    private void loadNotes(ITopic topic, Node node) {
        NodeCollection<Node> nodes = ((Paragraph) node).getChildNodes();
        IHtmlNotesContent content = (IHtmlNotesContent) topic.getNotes()
                .getContent(INotes.HTML);
        if (content == null) {
            content = (IHtmlNotesContent) getTargetWorkbook()
                    .createNotesContent(INotes.HTML);
            topic.getNotes().setContent(INotes.HTML,
                    content);
        }
        
        IParagraph notesParagraph = content.createParagraph();
        content.addParagraph(notesParagraph);
        //set notes span
        for (int i = 0, nodeCount = nodes.getCount()
                ; i < nodeCount; i++) {
            Node child = nodes.get(i);
            // Run nodes contribute their text as spans in document order.
            if (child.getNodeType() == 15) { // run node
                notesParagraph.addSpan(content.createTextSpan(child.getText()));
            }
            // Shapes with image data are saved and attached like topic images, and then added as
            // inline image spans; a failure skips only that image.
            if (child.getNodeType() == 12) { // shape node
                ImageData img = ((Shape) child).getImageData();
                if (img != null) {
                    String savePath = getImagePath(img);
                    try {
                        img.save(savePath);
                        notesParagraph.addSpan(content
                                .createImageSpan(loadUri(savePath)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Used as a replacement in both directions: it turns spaces into underscores in bookmark
     * names, and it replaces characters that are not allowed in image file names.
     */
    private final String UNDERLINE = "_";
    
    private final String RELATIONSHIP_TO = "to";
    
    private final String RELATIONSHIP_FROM = "from";
    
    /**
     * Appended to every image file name between the sanitized title and the extension.
     */
    private static int imageIndex = 0;
    
    private static ISheet sheet;
    
    private DocumentBuilder builder;
    
    /**
     * Maps each topic title to its topic id. A repeated title is stored under "title 2", "title 3"
     * and so on, so no earlier entry is overwritten.
     */
    private Map<String, String> idMap = new HashMap<String, String>();
    
    /**
     * Topic to target title for links inside the map, filled while titles are read and resolved in
     * dealTopicHyperlinks.
     */
    private Map<ITopic, String> topicHyperMap = null;
    
    /**
     * Created lazily; it stays null when the document has no floating headings.
     */
    private List<ITopic> floatingTopics = null;
    
    /**
     * Created lazily; it collects relationship requests until dealTopicRelationship resolves them.
     */
    private List<RelationshipMap> relationshipList = null;
    
    /**
     * Each field start in the paragraph stands for one relationship. Its caption is the
     * parenthesized text before the matching field separator, and its direction and target title
     * come from the bookmark that ends just before the field start.
     */
    private void loadRelationship(ITopic topic, Paragraph para) {
        NodeCollection<Node> allNodes = para.getChildNodes();
        NodeCollection<Node> startNodes = para
                .getChildNodes(16, false); // field start nodes
        int pos = 0;
        for (Node startNode : startNodes) {
            int startNodeIndex = allNodes.indexOf(startNode);
            String relationshipTitle = null;
            // pos moves past each field separator in turn, so the nth field start is paired with
            // the text between the (n-1)th and nth separators.
            if (para.getText().indexOf(ControlChar.FIELD_SEPARATOR, pos) != -1) {
                int openParenPos = para.getText().indexOf('(', pos);
                int closeParenPos = para.getText().indexOf(')', pos);
                pos = para.getText().indexOf(ControlChar.FIELD_SEPARATOR, pos)
                        + 1;
                // The parentheses count only when both lie before the separator. Example:
                // "(causes) B" followed by a separator gives "causes", while missing parentheses
                // give -1 and -1, which fails the test, so the title stays null.
                if (openParenPos < closeParenPos && closeParenPos < pos) {
                    relationshipTitle = para.getText().substring(openParenPos + 1,
                            closeParenPos);
                }
            }
            // A field start with no bookmark end right before it records nothing.
            if (allNodes.get(startNodeIndex - 1) instanceof BookmarkEnd) {
                BookmarkEnd bookmark = (BookmarkEnd) allNodes
                        .get(startNodeIndex - 1);
                // Example: the bookmark "to_Topic_A" becomes "to Topic A". Its first five
                // characters "to To" contain "to", and the text after the first space, "Topic A",
                // is the target title.
                String bookmarkName = bookmark.getName().replaceAll(UNDERLINE,
                        " ").trim(); //$NON-NLS-1$
                if (-1 != bookmarkName.indexOf(",")) { //$NON-NLS-1$
                    bookmarkName = bookmarkName.substring(0,
                            bookmarkName.indexOf(",")); //$NON-NLS-1$
                }
                String bookmarkPrefix = bookmarkName.substring(0, 5);
                String targetTopicTitle = bookmarkName
                        .substring(bookmarkName.indexOf(" ") + 1); //$NON-NLS-1$
                cachedTopicTitle = targetTopicTitle.replaceAll(UNDERLINE, " ") //$NON-NLS-1$
                        .trim();
                // The two checks are independent, so one bookmark can record both a "to" and a
                // "from" request.
                if (bookmarkPrefix.contains(RELATIONSHIP_TO)) {
                    putRelationshipMap(topic, cachedTopicTitle, RELATIONSHIP_TO,
                            relationshipTitle);
                }
                if (bookmarkPrefix.contains(RELATIONSHIP_FROM)) {
                    putRelationshipMap(topic, cachedTopicTitle,
                            RELATIONSHIP_FROM, relationshipTitle);
                }
            }
        }
    }
    
    /**
     * Static scratch value that holds the last target title parsed in loadRelationship.
     */
    private static String cachedTopicTitle = null;
    
    /**
     * A paragraph counts as a relationship paragraph when its text contains the localized SEEALSO
     * label used on export.
     */
    private boolean isRelationship(Paragraph para) {
        //If the paragraph contain "SEEALSO" field, judge it as a relationship paragraph
        if (para.getText().contains(WizardMessages.Export_SeeAlso)) {
            return true;
        }
        return false;
    }
    
    private void setLicense() {
        try {
            new License().setLicense(
                    new ByteArrayInputStream(AsposePlugin.getAsposeLicense()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Called at each stage and inside the paragraph loop, so a cancel on the monitor stops the
     * import at the next checkpoint.
     */
    private void checkInterrupted() throws InterruptedException {
        if (getMonitor().isCanceled()) {
            throw new InterruptedException();
        }
    }
    
    private boolean isParagraph(Node node) {
        if (node.getNodeType() == 8) { // paragraph node
            return true;
        }
        return false;
    }
    
    /**
     * True only when the first child is a shape of the image type.
     */
    private boolean hasImage(Node node) {
        Shape shape = getImageShape(node);
        if (shape != null) {
            if (shape.getShapeType() == 75) { // image shape
                return true;
            }
            return false;
        }
        return false;
    }
    
    private Shape getImageShape(Node node) {
        int DEFAULT_INDEX = 0;
        return getImageShape(node, DEFAULT_INDEX);
    }
    
    /**
     * Returns null when the node is not a paragraph, or when the child at index is absent or is
     * not a shape.
     */
    private Shape getImageShape(Node node, int index) {
        if (!isParagraph(node)) {
            return null;
        }
        NodeCollection<Node> nodes = ((Paragraph) node).getChildNodes();
        Node child = nodes.get(index);
        if (child != null && child.getNodeType() == 12) { // shape node
            return (Shape) child;
        }
        return null;
    }
    
    private int getStyleIdentifier(Paragraph para) {
        return para.getParagraphFormat().getStyleIdentifier();
    }
    
    private boolean isTitle(Paragraph para) {
        int style = getStyleIdentifier(para);
        if (style >= 0) {
            if (style == 62) { // "Title" style
                return true;
            }
            return false;
        }
        return false;
    }
    
    private boolean isHeading(Paragraph para) {
        if (!isParagraph(para)) {
            return false;
        }
        int style = getStyleIdentifier(para);
        if (style >= 0 && style >= 1 && style <= 9) {
            return true;
        }
        return false;
    }
    
    /**
     * Any heading that is not part of a list is a candidate; loadTopic makes it floating only when
     * its parent would be the root.
     */
    private boolean isFloatingTopic(Paragraph para) {
        return para.getListFormat().isListItem() ? false : true;
    }
    
    /**
     * Positive means the new heading is higher than the previous one, 0 means the same level and
     * negative means deeper. Having no previous heading counts as -1, so the first heading becomes
     * a child of the current topic.
     */
    private int getLevelDifference(Paragraph currentPara,
            Paragraph previousPara) {
        if (previousPara == null) {
            return -1;
        }
        
        int currentStyle = getStyleIdentifier(currentPara);
        int previousStyle = getStyleIdentifier(previousPara);
        if (previousStyle == 62) { // "Title" style
            return -1;
        }
        return previousStyle - currentStyle;
    }
    
    /**
     * A negative difference keeps the new topic as a child of the current one, and 0 makes it a
     * sibling.
     */
    private ITopic getParentTopic(ITopic topic, int levelDifference) {
        if (levelDifference == 0) {
            return topic.getParent();
        } else if (levelDifference > 0) {
            ITopic ancestor = topic;
            // Climbs levelDifference + 1 parents, because the new topic must be a sibling of the
            // matching ancestor. Reaching the root stops the climb, and the topic then attaches
            // there.
            for (int i = 0; i < levelDifference + 1; i++) {
                ITopic parent = ancestor.getParent();
                if (parent == null) {
                    return ancestor;
                }
                ancestor = parent;
            }
            return ancestor;
        } else {
            return topic;
        }
    }
    
    /**
     * Walks backward across section boundaries and returns the nearest heading paragraph, or null
     * when none comes before.
     */
    private Paragraph getPreviousHeading(Paragraph para) {
        Paragraph previousPara = getPreviousParagraph(para);
        
        while (previousPara != null) {
            if (isHeading(previousPara)) {
                return previousPara;
            } else {
                previousPara = getPreviousParagraph(previousPara);
            }
        }
        return null;
    }
    
    private File getTempDir() {
        return FileUtils.ensureDirectory(createTempDir());
    }
    
    /**
     * The directory name is the current time to the second, for example 20240105093012, so images
     * saved within the same second share one directory.
     */
    private File createTempDir() {
        String id = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", //$NON-NLS-1$
                System.currentTimeMillis());
        return new File(getTempPath(id));
    }
    
    /**
     * The workspace temp directory for TEMP_PATH, joined with the timestamp id.
     */
    private String getTempPath(String id) {
        return new StringBuilder()
                .append(Core.getWorkspace().getTempDir(TEMP_PATH)).append("/") //$NON-NLS-1$
                .append(id).toString();
    }
    
    /**
     * Copies the file into the workbook manifest; on an IOException it logs the failure and
     * returns null.
     */
    private IFileEntry loadAttachment(String path) throws InterruptedException {
        checkInterrupted();
        try {
            return getTargetWorkbook().getManifest()
                    .createAttachmentFromFilePath(path);
        } catch (IOException e) {
            log(e, "failed to create " //$NON-NLS-1$
                    + "attachment from: " + path); //$NON-NLS-1$
            return null;
        }
    }
    
    /**
     * Example: an image titled "a/b" with imageIndex 0 becomes "a_b0" plus the extension
     * FileFormatUtil gives for its image type, inside a fresh timestamp directory. Any failure
     * returns null after printing the trace.
     */
    private String getImagePath(ImageData img) {
        try {
            String imgName = toFileNamePart(img.getTitle()) + imageIndex
                    + FileFormatUtil.imageTypeToExtension(img.getImageType());
            String tempPath = getTempDir().getAbsolutePath();
            // Joined with "/" as getTempPath does, so the file lands inside the directory.
            return tempPath + "/" + imgName; //$NON-NLS-1$
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * String.valueOf turns a null title into "null"; backslash, slash, colon, asterisk, question
     * mark, quote, angle brackets, pipe and control characters each become an underscore.
     */
    private String toFileNamePart(String title) {
        return String.valueOf(title).replaceAll("[\\\\/:*?\"<>|\\x00-\\x1F]", //$NON-NLS-1$
                UNDERLINE);
    }
    
    /**
     * Attaches the file and converts the attachment path into the workbook's attachment URL form.
     */
    private String loadUri(String path) throws InterruptedException {
        return HyperlinkUtils.toAttachmentURL(loadAttachment(path).getPath());
    }
    
    /**
     * Example: the first "A" is stored as "A". A second "A" finds the key, counts the one matching
     * key and is stored as "A 2". A third counts "A" and "A 2" and is stored as "A 3". Topics with
     * a null title or id are not recorded.
     */
    private void putIdMap(ITopic topic) {
        String topicTitle = topic.getTitleText();
        String topicId = topic.getId();
        if (topicTitle == null || topicId == null) {
            return;
        }
        
        int suffixNumber = 1;
        if (idMap.containsKey(topicTitle)) {
            for (String key : idMap.keySet()) {
                if (isContainSameTitle(key, topicTitle)) {
                    suffixNumber++;
                }
            }
        }
        if (1 == suffixNumber) {
            idMap.put(topicTitle, topicId);
        } else {
            idMap.put(topicTitle + " " + suffixNumber, topicId); //$NON-NLS-1$
        }
    }
    
    /**
     * A key matches when it equals the title, or when the text after the title's length is a space
     * followed by digits. Example: key "A 12" with title "A" leaves " 12", which matches.
     */
    private boolean isContainSameTitle(String key, String topicTitle) {
        if (-1 == key.indexOf(topicTitle)) {
            return false;
        } else {
            if (key.equals(topicTitle)) {
                return true;
            } else {
                String tail = key.substring(topicTitle.length(),
                        key.length());
                return Pattern.compile("^ [0-9]+$").matcher(tail).matches(); //$NON-NLS-1$
            }
        }
    }
    
    /**
     * One pending relationship request: the source topic, the target topic title resolved later
     * through idMap, the "to" or "from" direction and an optional caption.
     */
    private class RelationshipMap {
        private ITopic sourceTopic;
        
        private String targetTopicTitle;
        
        private String direction;
        
        private String relationshipTitle;
        
        public RelationshipMap(ITopic sourceTopic, String targetTopicTitle,
                String direction) {
            this.sourceTopic = sourceTopic;
            this.targetTopicTitle = targetTopicTitle;
            this.direction = direction;
        }
        
        public ITopic getSourceTopic() {
            return sourceTopic;
        }
        
        public String getTargetTopicTitle() {
            return targetTopicTitle;
        }
        
        public String getDirection() {
            return direction;
        }
        
        public String getRelationshipTitle() {
            return relationshipTitle;
        }
        
        /**
         * A blank or whitespace-only caption is stored as null.
         */
        public void setRelationshipTitle(String relationshipTitle) {
            if (relationshipTitle == null
                    || relationshipTitle.trim().equals("")) { //$NON-NLS-1$
                this.relationshipTitle = null;
            } else {
                this.relationshipTitle = relationshipTitle;
            }
        }
    }
    
    private void putRelationshipMap(ITopic topic, String linkTopicTitle,
            String direction, String relationshipTitle) {
        if (relationshipList == null) {
            relationshipList = new ArrayList<RelationshipMap>();
        }
        RelationshipMap relationship = new RelationshipMap(topic, linkTopicTitle,
                direction);
        relationship.setRelationshipTitle(relationshipTitle);
        
        relationshipList.add(relationship);
    }
    
    /**
     * Underscores in the target become spaces, so "Topic_B" is looked up in idMap as "Topic B"; a
     * topic with a second link replaces its earlier entry.
     */
    private void putHyperMap(ITopic topic, String linkTopicTitle) {
        String link = linkTopicTitle.replace(UNDERLINE, " ").trim(); //$NON-NLS-1$
        if (topicHyperMap == null) {
            topicHyperMap = new HashMap<ITopic, String>();
        }
        topicHyperMap.put(topic, link);
    }
    
    /**
     * Finds the first field start among the children by walking siblings while index tracks its
     * position, then checks the field layout from there. Fewer than five children can never hold
     * that layout.
     */
    private boolean isHyperlink(NodeCollection<Node> nodes) {
        int index = 0;
        if (nodes.getCount() < index + 5) {
            return false;
        }
        Node node = nodes.get(index);
        
        while (node != null) {
            if (node.getNodeType() == 16) { // field start node
                return isHyperlink(nodes, index);
            }
            index++;
            node = node.getNextSibling();
        }
        return false;
    }
    
    /**
     * Expects start, code, separator, result and end at offsets 0 to 4; setTopicHyperlink relies
     * on the code at +1 and the result at +3.
     */
    private boolean isHyperlink(NodeCollection<Node> nodes, int index) {
        if (nodes.getCount() < index + 5) {
            return false;
        }
        Node startNode = nodes.get(index);
        if (startNode.getNodeType() == 16) { // field start node
            int separatorNodeType = nodes.get(index + 2).getNodeType();
            int endNodeType = nodes.get(index + 4).getNodeType();
            // field separator and field end nodes
            return separatorNodeType == 17
                    && endNodeType == 18;
        }
        return false;
    }
    
    private boolean isNormal(Paragraph para) {
        if (getStyleIdentifier(para) == 0) { // "Normal" style
            return true;
        }
        return false;
    }
    
    /**
     * Moves forward across section boundaries, from a paragraph's body to its section and then to
     * the next section's body. Any table passed on the way is loaded under topic; an interruption
     * inside a table is only printed and does not stop the walk. It returns null after the last
     * paragraph of the last section.
     */
    private Paragraph getNextParagraph(ITopic topic, Paragraph para) {
        Node next = para.getNextSibling();
        Node section = para.getParentNode().getParentNode();
        while (next != null || (section = section.getNextSibling()) != null) {
            if (next == null) { // the body has ended: go on in the next section's body
                next = ((Section) section).getBody().getFirstChild();
                continue;
            }
            if (next instanceof Paragraph) {
                break;
            } else {
                if (next instanceof Table) {
                    try {
                        loadTopic(topic, (Table) next);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            next = next.getNextSibling();
        }
        return (Paragraph) next;
    }
    
    /**
     * Mirrors getNextParagraph backwards, but tables it passes are skipped and not loaded.
     */
    private Paragraph getPreviousParagraph(Paragraph para) {
        Node previous = para.getPreviousSibling();
        Node section = para.getParentNode().getParentNode();
        while (previous != null || (section = section.getPreviousSibling()) != null) {
            if (previous == null) { // the body has begun: go back into the previous section's body
                previous = ((Section) section).getBody().getLastChild();
                continue;
            }
            if (previous instanceof Paragraph) {
                break;
            }
            previous = previous.getPreviousSibling();
        }
        return (Paragraph) previous;
    }
    
    /**
     * Uses the first field start at any depth and reads the field code and the result two nodes
     * apart. A code that contains "http:" or "https:" becomes an external link at once; any other
     * link is kept by target title until every title is known.
     */
    private void setTopicHyperlink(ITopic topic, Paragraph para) {
        Node startNode = para.getChildNodes(16, true) // field start nodes
                .get(0);
        NodeCollection<Node> nodes = para.getChildNodes();
        int beginIndex = nodes.indexOf(startNode);
        Node hyperlinkNode = nodes.get(beginIndex + 1);
        String hyperlink = cutHyperlink(hyperlinkNode.getText());
        String title = nodes.get(beginIndex + 3).getText();
        
        topic.setTitleText(title);
        if (hyperlink.contains("http:") || hyperlink.contains("https:")) { //$NON-NLS-1$ //$NON-NLS-2$
            topic.setHyperlink(hyperlink);
        } else { // put to hyperMap to deal later
            putHyperMap(topic, cutFenbeVoLink(hyperlink));
        }
    }
    
    /**
     * Returns the text between the first and last double quote. Example: HYPERLINK "x#Topic_B"
     * gives x#Topic_B.
     */
    private String cutHyperlink(String nodeText) {
        int beginIndex = nodeText.indexOf("\"") + 1; //$NON-NLS-1$
        int endIndex = nodeText.lastIndexOf("\""); //$NON-NLS-1$
        return nodeText.substring(beginIndex, endIndex);
    }
    
    /**
     * Keeps what follows the first '#', or the whole string when there is none, since indexOf
     * returns -1 and the cut starts at 0.
     */
    private String cutFenbeVoLink(String hyperlink) {
        int beginIndex = hyperlink.indexOf("#") + 1; //$NON-NLS-1$
        return hyperlink.substring(beginIndex);
    }
    
    /**
     * Runs after the walk, so a link can target a topic defined later; links whose target title is
     * absent from idMap are left without a hyperlink.
     */
    private void dealTopicHyperlinks() {
        if (topicHyperMap == null || topicHyperMap.isEmpty()) {
            return;
        }
        
        for (Map.Entry<ITopic, String> entry : topicHyperMap.entrySet()) {
            ITopic topic = entry.getKey();
            String linkTopicTitle = entry.getValue();
            if (idMap == null || idMap.isEmpty()) {
                return;
            }
            String linkTopicId = idMap.get(linkTopicTitle);
            if (linkTopicId == null) {
                continue;
            }
            topic.setHyperlink("fenbevo:#" + linkTopicId); //$NON-NLS-1$
        }
    }
    
    /**
     * Each request whose target title resolves to a topic in the workbook is matched; a missing
     * title or topic skips only that request.
     */
    private void dealTopicRelationship() {
        if (relationshipList == null || relationshipList.isEmpty()) {
            return;
        }
        
        for (RelationshipMap rel : relationshipList) {
            if (idMap == null || idMap.isEmpty()) {
                return;
            }
            String targetId = idMap.get(rel.getTargetTopicTitle());
            if (targetId == null) {
                continue;
            }
            ITopic targetTopic = getTargetWorkbook().findTopic(targetId);
            if (targetTopic == null) {
                continue;
            }
            ITopic sourceTopic = rel.getSourceTopic();
            // Only "to" requests create a relationship here; "from" requests are matched but
            // produce nothing.
            if (rel.getDirection().equals(RELATIONSHIP_TO)) {
                IRelationship relationship = getTargetWorkbook()
                        .createRelationship(sourceTopic, targetTopic);
                // End 1 is the topic that holds the SEEALSO paragraph, and end 2 is the topic
                // named by the bookmark.
                relationship.setEnd1Id(sourceTopic.getId());
                relationship.setEnd2Id(targetTopic.getId());
                relationship.setTitleText(rel.getRelationshipTitle());
            }
        }
        
    }
    
    /**
     * Reads a custom property of the opened document by name; callers treat null as absent.
     */
    private DocumentProperty getDocumentProperty(String name) {
        return builder.getDocument()
                .getCustomDocumentProperties().get(name);
    }
    
    private void loadDocumentProperties() {
        loadTheme(getDocumentProperty("theme")); //$NON-NLS-1$
    }
    
    /**
     * Without a "theme" property the sheet keeps its default theme.
     */
    private void loadTheme(DocumentProperty prop) {
        if (prop != null) {
            StyleUtils.setTheme(sheet, findTheme((String) prop.getValue()));
        }
    }
    
    private String getMultiLineText(String text) {
        // Cuts the text at an embedded table of contents field, so a TOC placed in a title
        // paragraph does not leak into the topic title. The cut comes before the trim and the
        // line break replacement, so breakPos indexes the very text it cuts.
        int breakPos = text
                .indexOf("\u0013TOC \\o \"1-3\" \\h \\z \\u"); //$NON-NLS-1$
        // A table of contents at position 0 is not cut, because only positions above 0 trigger the
        // cut.
        if (breakPos > 0) {
            return text.substring(0, breakPos).trim()
                    .replaceAll(ControlChar.LINE_BREAK, ControlChar.CR_LF);
        }
        return text.trim().replaceAll(ControlChar.LINE_BREAK,
                ControlChar.CR_LF);
    }
    
    /**
     * "blank" selects the blank theme; any other id is looked up in the system theme sheet first,
     * then in the user theme sheet, and the result can be null.
     */
    private IStyle findTheme(String themeId) {
        IResourceManager resourceManager = MindMapUI.getResourceManager();
        if ("blank".equals(themeId)) { //$NON-NLS-1$
            return resourceManager.getBlankTheme();
        }
        IStyleSheet systemThemeSheet = resourceManager.getSystemThemeSheet();
        IStyle style = systemThemeSheet.findStyle(themeId);
        if (style != null)
            return style;

        IStyleSheet userThemeSheet = resourceManager.getUserThemeSheet();
        return userThemeSheet.findStyle(themeId);
    }
}
