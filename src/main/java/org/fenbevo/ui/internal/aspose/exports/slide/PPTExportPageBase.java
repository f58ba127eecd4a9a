/*
 * Builds the preview side of a slide-deck export wizard page. createSampleSheet builds a small
 * map, and initPreviewViewer wraps the viewer's part factory. That factory turns the sheet into a
 * pane part, which lists one ViewerModel per slide and then one per slide element, and builds each
 * inner part class by reflection. Every part reads the page's option flags through getBoolean and
 * registers for the same property keys, so toggling a checkbox rebuilds the affected slides. The
 * two custom layouts size every slide to SLIDE_SIZE and place children by their index: title
 * first, then content, then image.
 */
package org.fenbevo.ui.internal.aspose.exports.slide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.fenbevo.core.Core;
import org.fenbevo.core.INotes;
import org.fenbevo.core.INotesContent;
import org.fenbevo.core.IPlainNotesContent;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.core.marker.IMarkerRef;
import org.fenbevo.gef.EditDomain;
import org.fenbevo.gef.IGraphicalViewer;
import org.fenbevo.gef.draw2d.AdvancedToolbarLayout;
import org.fenbevo.gef.draw2d.RotatableWrapLabel;
import org.fenbevo.gef.draw2d.SizeableImageFigure;
import org.fenbevo.gef.part.GraphicalEditPart;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.part.IPartFactory;
import org.fenbevo.gef.part.NullGraphicalPart;
import org.fenbevo.gef.tool.BrowsingTool;
import org.fenbevo.gef.util.Properties;
import org.fenbevo.ui.gallery.ContentPanePart;
import org.fenbevo.ui.gallery.GalleryLayout;
import org.fenbevo.ui.internal.aspose.exports.MSExportWizardPage;
import org.fenbevo.ui.internal.mindmap.ViewerModel;
import org.fenbevo.ui.internal.wizards.WizardMessages;
import org.fenbevo.ui.mindmap.IViewerModel;
import org.fenbevo.ui.mindmap.MindMapUI;
import org.fenbevo.ui.resources.FontUtils;
import org.fenbevo.ui.resources.ImageUtils;
import org.fenbevo.ui.util.Logger;
import org.fenbevo.ui.util.MindMapUtils;
import org.fenbevo.ui.wizards.ExportUtils;

public class PPTExportPageBase extends MSExportWizardPage {

    /**
     * Preview frame size of one slide. It is returned by both slide layouts and also set as the
     * gallery's frameContentSize, so the frame and the slide content agree.
     */
    private static final Dimension SLIDE_SIZE = new Dimension(160, 120);

    /**
     * Content pane for the sheet. It decides which slides the preview shows, and in what order,
     * from the current option flags.
     */
    private class PPTContentPanePart extends ContentPanePart {

        public PPTContentPanePart(ISheet input) {
            super(input);
        }

        /**
         * Slide order is: title slide, root contents, optional topic title and notes slides for
         * the main topic, the main topic's contents, one contents slide per attached subtopic,
         * then optional summary and floating-topic slides. With the sample sheet and all options
         * on, that gives 2+1+1+1+2+1+1 = 9 slides.
         */
        protected Object[] getModelChildren(Object model) {
            List<Object> list = new ArrayList<Object>();
            ISheet sheet = (ISheet) getModel();
            ITopic rootTopic = sheet.getRootTopic();
            list.add(new ViewerModel(MainTitleSlidePart.class, rootTopic));
            list.add(new ViewerModel(ContentsSlidePart.class, rootTopic));
            // Only the first attached child of the root is previewed as the main topic. The root
            // must have at least one attached child, otherwise get(0) throws; the sample sheet
            // always has one.
            ITopic mainTopic = rootTopic.getChildren(ITopic.ATTACHED).get(0);
            boolean showMarker = getBoolean("includeMarkers");
            boolean showLabel = getBoolean("includeLabels");
            boolean showImage = getBoolean("includeImage");
            // The topic title slide exists only to carry tags or an image, so it is added when any
            // of those three options is on.
            if (showMarker || showLabel || showImage) {
                list.add(new ViewerModel(TopicTitleSlidePart.class, mainTopic));
            }
            if (getBoolean("includeNotes")) {
                list.add(new ViewerModel(NotesSlidePart.class, mainTopic));
            }
            list.add(new ViewerModel(ContentsSlidePart.class, mainTopic));
            for (ITopic sub : mainTopic.getChildren(ITopic.ATTACHED)) {
                list.add(new ViewerModel(ContentsSlidePart.class, sub));
            }
            if (getBoolean("includeSummaries")) {
                for (ITopic t : mainTopic.getChildren(ITopic.SUMMARY)) {
                    list.add(new ViewerModel(ContentsSlidePart.class, t));
                }
            }
            if (getBoolean("includeFloatingTopics")) {
                for (ITopic t : rootTopic.getChildren(ITopic.DETACHED)) {
                    list.add(new ViewerModel(ContentsSlidePart.class, t));
                }
            }
            return list.toArray();
        }

        /**
         * Listens for every option that changes the slide list, so a toggle makes the pane
         * recompute getModelChildren.
         */
        protected void installModelListeners() {
            super.installModelListeners();
            addPropertyListener("includeFloatingTopics", this);
            addPropertyListener("includeImage", this);
            addPropertyListener("includeLabels", this);
            addPropertyListener("includeMarkers", this);
            addPropertyListener("includeNotes", this);
            addPropertyListener("includeOverview", this);
            addPropertyListener("includeRelationships", this);
            addPropertyListener("includeSummaries", this);
        }

        /**
         * Removes the same keys before calling super, mirroring the install order.
         */
        protected void uninstallModelListeners() {
            removePropertyListener("includeFloatingTopics", this);
            removePropertyListener("includeImage", this);
            removePropertyListener("includeLabels", this);
            removePropertyListener("includeMarkers", this);
            removePropertyListener("includeNotes", this);
            removePropertyListener("includeOverview", this);
            removePropertyListener("includeRelationships", this);
            removePropertyListener("includeSummaries", this);
            super.uninstallModelListeners();
        }
    }

    /**
     * Centres a title slide. Child 0 is the title and child 1 is the optional tag line, drawn just
     * under it.
     */
    private static class TitlePageLayout extends AbstractLayout {

        protected Dimension calculatePreferredSize(IFigure container, int wHint,
                int hHint) {
            return SLIDE_SIZE;
        }

        /**
         * The title's top sits at the vertical middle minus three quarters of its height, which
         * puts it slightly above centre. For a 160x120 client area at (0,0) with a 20-pixel title:
         * y = 60 - 15 = 45, and the tag line starts at 45 + 20 + 5 = 70.
         */
        public void layout(IFigure container) {
            if (container.getChildren().size() > 0) {

                IFigure title = (IFigure) container.getChildren().get(0);
                Rectangle clientArea = container.getClientArea();
                Dimension titleSize = title.getPreferredSize(clientArea.width,
                        -1);
                // Rectangle.SINGLETON is one shared instance, so each bounds value must be handed
                // to setBounds before it is reused.
                Rectangle titleBounds = Rectangle.SINGLETON
                        .setLocation(clientArea.x,
                                clientArea.y + clientArea.height / 2
                                        - titleSize.height * 3 / 4)
                        .setSize(clientArea.width, titleSize.height);
                title.setBounds(titleBounds);

                if (container.getChildren().size() > 1) {
                    IFigure subTitle = (IFigure) container.getChildren().get(1);
                    Dimension tagsSize = subTitle
                            .getPreferredSize(clientArea.width, -1);
                    subTitle.setBounds(Rectangle.SINGLETON
                            .setLocation(clientArea.x, titleBounds.bottom() + 5)
                            .setSize(clientArea.width, tagsSize.height));
                }

            }
        }

    }

    /**
     * Lays out a normal slide by child index. Index 0 is the title strip at the top, index 1 is
     * the content below it, and index 2 is an image centred horizontally around five-eighths of
     * the height.
     */
    private static class NormalPageLayout extends AbstractLayout {

        protected Dimension calculatePreferredSize(IFigure container, int wHint,
                int hHint) {
            return SLIDE_SIZE;
        }

        public void layout(IFigure container) {

            if (container.getChildren().size() > 0) {

                IFigure title = (IFigure) container.getChildren().get(0);
                Rectangle clientArea = container.getClientArea();
                Dimension titleSize = title.getPreferredSize(clientArea.width,
                        -1);
                Rectangle titleBounds = Rectangle.SINGLETON
                        .setLocation(clientArea.x, clientArea.y + 5)
                        .setSize(clientArea.width, titleSize.height);
                title.setBounds(titleBounds);

                if (container.getChildren().size() > 1) {
                    IFigure content = (IFigure) container.getChildren().get(1);
                    Dimension contentSize = content
                            .getPreferredSize(clientArea.width, -1);
                    content.setBounds(Rectangle.SINGLETON
                            .setLocation(clientArea.x, titleBounds.bottom() + 3)
                            .setSize(clientArea.width, contentSize.height));
                }

                if (container.getChildren().size() > 2) {
                    IFigure image = (IFigure) container.getChildren().get(2);
                    Dimension imageSize = image.getPreferredSize();
                    image.setBounds(Rectangle.SINGLETON
                            .setLocation(
                                    clientArea.x
                                            + (clientArea.width
                                                    - imageSize.width) / 2,
                                    clientArea.y + clientArea.height * 5 / 8
                                            - imageSize.height / 2)
                            .setSize(imageSize));
                }

            }
        }

    }

    /**
     * Opening slide for the central topic: its title plus, when wanted, a tag line.
     */
    protected class MainTitleSlidePart extends GraphicalEditPart {

        public MainTitleSlidePart() {
        }

        protected IFigure createFigure() {
            return new Figure();
        }

        protected LayoutManager createLayoutManager() {
            return new TitlePageLayout();
        }

        public ITopic getCentralTopic() {
            return (ITopic) MindMapUtils.getRealModel(this);
        }

        protected void installModelListeners() {
            super.installModelListeners();
            addPropertyListener("includeMarkers", this);
            addPropertyListener("includeLabels", this);
        }

        protected void uninstallModelListeners() {
            removePropertyListener("includeMarkers", this);
            removePropertyListener("includeLabels", this);
            super.uninstallModelListeners();
        }

        /**
         * The tags child is added only when the topic has something to show for an enabled option.
         * A topic with markers but includeMarkers off, and no labels, gets a title-only slide.
         */
        protected Object[] getModelChildren(Object model) {
            ITopic topic = getCentralTopic();
            List<Object> list = new ArrayList<Object>(2);
            list.add(new ViewerModel(TitlePreviewPart.class, topic));
            if ((!topic.getMarkerRefs().isEmpty()
                    && getBoolean("includeMarkers"))
                    || (!topic.getLabels().isEmpty()
                            && getBoolean("includeLabels"))) {
                list.add(new ViewerModel(TagsPreviewPart.class, topic));
            }
            return list.toArray();
        }

    }

    /**
     * Slide showing a single topic's title, its tags and an image placeholder, laid out by
     * NormalPageLayout.
     */
    protected class TopicTitleSlidePart extends GraphicalEditPart {

        public TopicTitleSlidePart() {
        }

        protected IFigure createFigure() {
            return new Figure();
        }

        protected void initFigure(IFigure figure) {
            super.initFigure(figure);
            figure.setBorder(new MarginBorder(5));
        }

        protected LayoutManager createLayoutManager() {
            return new NormalPageLayout();
        }

        public ITopic getTopic() {
            return (ITopic) MindMapUtils.getRealModel(this);
        }

        protected void installModelListeners() {
            super.installModelListeners();
            addPropertyListener("includeMarkers", this);
            addPropertyListener("includeLabels", this);
            addPropertyListener("includeImage", this);
        }

        protected void uninstallModelListeners() {
            removePropertyListener("includeImage", this);
            removePropertyListener("includeMarkers", this);
            removePropertyListener("includeLabels", this);
            super.uninstallModelListeners();
        }

        /**
         * Keeps three fixed slots so the image stays at index 2, which NormalPageLayout treats as
         * the image.
         */
        protected Object[] getModelChildren(Object model) {
            List<Object> list = new ArrayList<Object>(3);
            ITopic topic = getTopic();
            list.add(new ViewerModel(TitlePreviewPart.class, topic));
            if ((!topic.getMarkerRefs().isEmpty()
                    && getBoolean("includeMarkers"))
                    || (!topic.getLabels().isEmpty()
                            && getBoolean("includeLabels"))) {
                list.add(new ViewerModel(TagsPreviewPart.class, topic));
            } else {
                // Slot filler when there are no tags. A bare ITopic is neither a sheet nor an
                // IViewerModel, so PPTPreviewPartFactory returns a NullGraphicalPart for it, and
                // that child only keeps the image in slot 2.
                list.add(topic);
            }
            // Requires the topic's image object to be non-null; only a set source together with
            // includeImage adds the preview image.
            if (topic.getImage().getSource() != null
                    && getBoolean("includeImage")) {
                list.add(new ViewerModel(ImagePreviewPart.class, topic));
            }
            return list.toArray();
        }

    }

    /**
     * Slide for one topic: its title, then either an overview picture or a bulleted list of its
     * attached children.
     */
    protected class ContentsSlidePart extends GraphicalEditPart {

        public ContentsSlidePart() {
        }

        protected IFigure createFigure() {
            return new Figure();
        }

        protected LayoutManager createLayoutManager() {
            return new NormalPageLayout();
        }

        protected void initFigure(IFigure figure) {
            super.initFigure(figure);
            figure.setBorder(new MarginBorder(5));
        }

        public ITopic getTopic() {
            return (ITopic) MindMapUtils.getRealModel(this);
        }

        protected void installModelListeners() {
            super.installModelListeners();
            addPropertyListener("includeOverview", this);
            addPropertyListener("separateOverview", this);
        }

        protected void uninstallModelListeners() {
            removePropertyListener("separateOverview", this);
            removePropertyListener("includeOverview", this);
            super.uninstallModelListeners();
        }

        /**
         * The overview replaces the list only when overviews are on and the topic has attached
         * children. The root qualifies whenever that holds; any other topic also needs
         * separateOverview. For example, a leaf topic always falls back to the list, which is then
         * empty.
         */
        protected Object[] getModelChildren(Object model) {
            List<Object> list = new ArrayList<Object>(2);
            ITopic topic = getTopic();
            list.add(new ViewerModel(TitlePreviewPart.class, topic));
            if (getBoolean("includeOverview")
                    && topic.hasChildren(ITopic.ATTACHED)
                    && (topic.isRoot() || getBoolean("separateOverview"))) {
                list.add(new ViewerModel(OverviewPreviewPart.class, topic));
            } else {
                list.add(new ViewerModel(ContentsPreviewPart.class, topic));
            }
            return list.toArray();
        }

    }

    /**
     * Slide pairing a topic's title with its plain-text notes. It is added only when includeNotes
     * is on.
     */
    protected class NotesSlidePart extends GraphicalEditPart {

        public NotesSlidePart() {
        }

        protected IFigure createFigure() {
            return new Figure();
        }

        protected void initFigure(IFigure figure) {
            super.initFigure(figure);
            figure.setBorder(new MarginBorder(5));
        }

        protected LayoutManager createLayoutManager() {
            return new NormalPageLayout();
        }

        public ITopic getTopic() {
            return (ITopic) MindMapUtils.getRealModel(this);
        }

        protected Object[] getModelChildren(Object model) {
            List<Object> list = new ArrayList<Object>(2);
            ITopic topic = getTopic();
            list.add(new ViewerModel(TitlePreviewPart.class, topic));
            list.add(new ViewerModel(NotesPreviewPart.class, topic));
            return list.toArray();
        }

    }

    /**
     * Bold, centred, wrapping title label. The title is prefixed by the topic's numbering text
     * when there is one.
     */
    protected class TitlePreviewPart extends GraphicalEditPart {

        public TitlePreviewPart() {
        }

        public ITopic getTopic() {
            return (ITopic) MindMapUtils.getRealModel(this);
        }

        protected IFigure createFigure() {
            return new RotatableWrapLabel(0);
        }

        protected void installModelListeners() {
            super.installModelListeners();
            addPropertyListener("includeHyperlink", this);
        }

        protected void uninstallModelListeners() {
            removePropertyListener("includeHyperlink", this);
            super.uninstallModelListeners();
        }

        protected void initFigure(IFigure figure) {
            super.initFigure(figure);
            ITopic topic = getTopic();
            int level = MindMapUtils.getLevel(getTopic(), null);
            level = Math.min(2, level);
            Font font = FontUtils.getBold(JFaceResources.DEFAULT_FONT);
            String titleText = topic.getTitleText();
            // A null result means no numbering, and the bare title is used. Otherwise, for
            // example, "1.2" and "Plan" become "1.2 Plan".
            String num = ExportUtils.getNumberingText(topic, null);
            if (num != null) {
                titleText = num + " " + titleText; //$NON-NLS-1$
            }
            RotatableWrapLabel title = (RotatableWrapLabel) figure;
            title.setFont(font);
            title.setForegroundColor(ColorConstants.black);
            title.setText(titleText);
            title.setTextAlignment(PositionConstants.CENTER);
        }

        /**
         * Restyles the label on each view update: blue underlined when includeHyperlink is on and
         * the topic has a hyperlink, plain black otherwise. The font is carried over from
         * initFigure.
         */
        protected void updateView() {
            super.updateView();
            RotatableWrapLabel label = (RotatableWrapLabel) getFigure();
            TextStyle style = new TextStyle();
            style.font = label.getFont();
            if (getBoolean("includeHyperlink")
                    && getTopic().getHyperlink() != null) {
                style.foreground = ColorConstants.blue;
                style.underline = true;
            } else {
                style.foreground = ColorConstants.black;
                style.underline = false;
            }
            label.setStyle(style);
        }

    }

    /**
     * Small centred line listing the topic's marker descriptions and labels, separated by commas.
     */
    protected class TagsPreviewPart extends GraphicalEditPart {

        public TagsPreviewPart() {
        }

        public ITopic getTopic() {
            return (ITopic) MindMapUtils.getRealModel(this);
        }

        protected IFigure createFigure() {
            return new RotatableWrapLabel(0);
        }

        protected void installModelListeners() {
            super.installModelListeners();
            addPropertyListener("includeMarkers", this);
            addPropertyListener("includeLabels", this);
        }

        protected void uninstallModelListeners() {
            removePropertyListener("includeMarkers", this);
            removePropertyListener("includeLabels", this);
            super.uninstallModelListeners();
        }

        /**
         * The text is rebuilt on every update from the current flags. For example, markers A and B
         * plus label X give "A, B, X"; with markers off the result is just "X", and with nothing
         * enabled the label is empty.
         */
        protected void updateView() {
            super.updateView();
            RotatableWrapLabel label = (RotatableWrapLabel) getFigure();
            label.setFont(
                    FontUtils.getNewHeight(JFaceResources.DEFAULT_FONT, 6));

            label.setTextAlignment(PositionConstants.CENTER);

            StringBuilder sb = new StringBuilder();
            boolean hasMarker = false;
            if (getBoolean("includeMarkers")) {
                Iterator<IMarkerRef> it = getTopic().getMarkerRefs()
                        .iterator();
                while (it.hasNext()) {
                    hasMarker = true;
                    String markerId = it.next().getMarkerId();
                    // Marker names come from the owning sheet's legend description for each marker
                    // id, not from the id itself.
                    sb.append(getTopic().getOwnedSheet().getLegend()
                            .getMarkerDescription(markerId));
                    if (it.hasNext())
                        sb.append(", "); //$NON-NLS-1$
                }
            }

            // The separator between the two groups is added only when both groups contribute, so
            // the text never starts or ends with a comma.
            boolean hasLabel = getBoolean("includeLabels")
                    && !getTopic().getLabels().isEmpty();
            if (hasLabel && hasMarker)
                sb.append(", "); //$NON-NLS-1$

            if (hasLabel) {
                Iterator<String> it = getTopic().getLabels().iterator();
                while (it.hasNext()) {
                    sb.append(it.next());
                    if (it.hasNext())
                        sb.append(", "); //$NON-NLS-1$
                }
            }

            label.setText(sb.toString());

        }

    }

    /**
     * Bulleted list of the topic's attached children, stacked vertically at the top left with no
     * spacing between rows.
     */
    protected class ContentsPreviewPart extends GraphicalEditPart {

        public ContentsPreviewPart() {
        }

        protected IFigure createFigure() {
            return new Figure();
        }

        public ITopic getTopic() {
            return (ITopic) MindMapUtils.getRealModel(this);
        }

        protected void initFigure(IFigure figure) {
            super.initFigure(figure);
            figure.setBorder(new MarginBorder(5));
        }

        protected LayoutManager createLayoutManager() {
            AdvancedToolbarLayout layout = new AdvancedToolbarLayout(false);
            layout.setMajorAlignment(AdvancedToolbarLayout.ALIGN_TOPLEFT);
            layout.setMinorAlignment(AdvancedToolbarLayout.ALIGN_TOPLEFT);
            layout.setSpacing(0);
            return layout;
        }

        protected Object[] getModelChildren(Object model) {
            List<ITopic> children = getTopic().getChildren(ITopic.ATTACHED);
            List<Object> list = new ArrayList<Object>(children.size());
            for (ITopic sub : children) {
                list.add(new ViewerModel(SubtopicTitlePreviewPart.class, sub));
            }
            return list.toArray();
        }

    }

    /**
     * One bullet row: a 5x5 grey dot followed by the child's title, laid out horizontally and
     * centred on the cross axis.
     */
    protected class SubtopicTitlePreviewPart extends GraphicalEditPart {

        public SubtopicTitlePreviewPart() {
        }

        protected IFigure createFigure() {
            return new Figure();
        }

        protected LayoutManager createLayoutManager() {
            AdvancedToolbarLayout layout = new AdvancedToolbarLayout(true);
            layout.setMajorAlignment(AdvancedToolbarLayout.ALIGN_TOPLEFT);
            layout.setMinorAlignment(AdvancedToolbarLayout.ALIGN_CENTER);
            layout.setSpacing(5);
            return layout;
        }

        public ITopic getTopic() {
            return (ITopic) MindMapUtils.getRealModel(this);
        }

        protected void initFigure(IFigure figure) {
            super.initFigure(figure);

            Ellipse dot = new Ellipse();
            dot.setBackgroundColor(ColorConstants.gray);
            dot.setForegroundColor(ColorConstants.gray);
            dot.setFill(true);
            dot.setOutline(true);
            dot.setSize(5, 5);
            figure.add(dot);

            // The title is prefixed with numbering text in the same way as TitlePreviewPart, but
            // in a smaller black font.
            RotatableWrapLabel label = new RotatableWrapLabel(0);
            ITopic topic = getTopic();
            String title = topic.getTitleText();
            String num = ExportUtils.getNumberingText(topic, null);
            if (num != null) {
                title = num + " " + title; //$NON-NLS-1$
            }
            label.setText(title);
            label.setFont(FontUtils.getNewHeight(JFaceResources.DEFAULT_FONT,
                    8));
            label.setForegroundColor(ColorConstants.black);
            figure.add(label);
        }

    }

    /**
     * Shows a fixed sample picture in place of the map overview. The picture depends on whether
     * the topic is the root and on separateOverview.
     */
    protected class OverviewPreviewPart extends GraphicalEditPart {

        public OverviewPreviewPart() {
        }

        public ITopic getTopic() {
            return (ITopic) MindMapUtils.getRealModel(this);
        }

        protected IFigure createFigure() {
            return new SizeableImageFigure();
        }

        protected void initFigure(IFigure figure) {
            super.initFigure(figure);
            Border lineBorder = new LineBorder(ColorConstants.lightGray, 1);
            Border marginBorder = new MarginBorder(3);
            // The margin is the outer border and the grey line the inner one, so the line is drawn
            // 3 pixels inside the slot.
            figure.setBorder(new CompoundBorder(marginBorder, lineBorder));
            ((SizeableImageFigure) figure).setConstrained(true);
            ((SizeableImageFigure) figure).setStretched(true);
        }

        protected void installModelListeners() {
            super.installModelListeners();
            addPropertyListener("includeOverview", this);
            addPropertyListener("separateOverview", this);
        }

        protected void uninstallModelListeners() {
            removePropertyListener("separateOverview", this);
            removePropertyListener("includeOverview", this);
            super.uninstallModelListeners();
        }

        /**
         * Re-chooses the picture on each update, because the listeners make toggling
         * separateOverview change it. The root uses one icon with the overview kept separate and
         * another without; every other topic always uses the third icon. The size is then fixed at
         * 100x80 so the stretched image fits under the slide title.
         */
        protected void updateView() {
            super.updateView();
            SizeableImageFigure imgFigure = (SizeableImageFigure) getFigure();
            if (getTopic().isRoot()) {
                if (getBoolean("separateOverview")) {
                    imgFigure.setImage(getOverviewImage(
                            "icons/misc/overview_preview2.png")); //$NON-NLS-1$
                } else {
                    imgFigure.setImage(getOverviewImage(
                            "icons/misc/overview_preview.png")); //$NON-NLS-1$
                }
            } else {
                imgFigure.setImage(getOverviewImage(
                        "icons/misc/overview_preview3.png")); //$NON-NLS-1$
            }
            imgFigure.setPreferredSize(100, 80);
        }

    }

    /**
     * Image slot on a topic slide. It always shows the generic insert-image icon, not the topic's
     * own image, sized to that icon.
     */
    protected class ImagePreviewPart extends GraphicalEditPart {

        public ImagePreviewPart() {
        }

        protected IFigure createFigure() {
            return new SizeableImageFigure();
        }

        public ITopic getTopic() {
            return (ITopic) MindMapUtils.getRealModel(this);
        }

        protected LayoutManager createLayoutManager() {
            AdvancedToolbarLayout layout = new AdvancedToolbarLayout(true);
            layout.setMajorAlignment(AdvancedToolbarLayout.ALIGN_TOPLEFT);
            return layout;
        }

        protected void initFigure(IFigure figure) {
            super.initFigure(figure);
            SizeableImageFigure imgFigure = (SizeableImageFigure) figure;
            imgFigure.setImage(ImageUtils.getImage(MindMapUI.getImages()
                    .get("insertimage.png", true))); //$NON-NLS-1$
            imgFigure.setPreferredSize(imgFigure.getImageSize());
        }

    }

    /**
     * Left-aligned, small, dark grey label holding the topic's plain-text notes.
     */
    protected class NotesPreviewPart extends GraphicalEditPart {

        public NotesPreviewPart() {
        }

        protected IFigure createFigure() {
            return new RotatableWrapLabel(0);
        }

        public ITopic getTopic() {
            return (ITopic) MindMapUtils.getRealModel(this);
        }

        protected void initFigure(IFigure figure) {
            super.initFigure(figure);
            RotatableWrapLabel label = (RotatableWrapLabel) figure;
            label.setTextAlignment(PositionConstants.LEFT);
            label.setFont(
                    FontUtils.getNewHeight(JFaceResources.DEFAULT_FONT, 4));
            label.setForegroundColor(ColorConstants.darkGray);
            // Requires the topic to have PLAIN notes content; NotesSlidePart is only created when
            // includeNotes is on, and the sample main topic has such notes.
            label.setText(((IPlainNotesContent) getTopic().getNotes()
                    .getContent(INotes.PLAIN)).getTextContent());
        }

    }

    /**
     * Wraps the viewer's original factory. A sheet becomes the slide pane, each ViewerModel
     * becomes an instance of its part type, and anything else becomes a NullGraphicalPart.
     */
    protected class PPTPreviewPartFactory implements IPartFactory {

        private IPartFactory factory;

        public PPTPreviewPartFactory(IPartFactory factory) {
            this.factory = factory;
        }

        public IPart createPart(IPart context, Object model) {
            // Parts whose context is the content pane are left to the wrapped factory, so the
            // gallery keeps building its own parts for the pane's direct children.
            if (context instanceof ContentPanePart) {
                return factory.createPart(context, model);
            } else if (model instanceof ISheet) {
                return new PPTContentPanePart((ISheet) model);
            } else if (model instanceof IViewerModel) {
                IViewerModel viewerModel = (IViewerModel) model;
                try {
                    // Every part type here is a non-static inner class, so its only constructor
                    // takes the enclosing page as its argument; PPTExportPageBase.this is passed
                    // for that. The ViewerModel itself then becomes the part's model, and
                    // getRealModel resolves it to the topic.
                    IPart part = (IPart) viewerModel.getPartType().getConstructors()[0]
                            .newInstance(PPTExportPageBase.this);
                    part.setModel(model);
                    return part;
                } catch (Throwable e) {
                    // Any reflection or constructor failure is logged with the part type and falls
                    // through, so that slot gets a NullGraphicalPart.
                    Logger.log(e, "Failed to create export preview part: " //$NON-NLS-1$
                            + viewerModel.getPartType());
                }
            }
            return new NullGraphicalPart();
        }

    }

    public PPTExportPageBase(String pageName, String title) {
        super(pageName, title);
    }

    /**
     * Sets up the preview as a vertical gallery of solid, untitled frames with no margins or
     * spacing, each SLIDE_SIZE big, and gives it an edit domain with a browse tool. The factory
     * must be wrapped here, before parts are created, for the slide parts to be used.
     */
    protected void initPreviewViewer(IGraphicalViewer previewViewer) {
        previewViewer.setPartFactory(
                new PPTPreviewPartFactory(previewViewer.getPartFactory()));
        Properties properties = previewViewer.getProperties();
        properties.set("org.fenbevo.ui.gallery.horizontal", Boolean.FALSE); //$NON-NLS-1$
        properties.set("org.fenbevo.ui.gallery.solidFrames", Boolean.TRUE); //$NON-NLS-1$
        properties.set("org.fenbevo.ui.gallery.hideTitle", Boolean.TRUE); //$NON-NLS-1$
        properties.set("org.fenbevo.ui.gallery.layout", //$NON-NLS-1$
                new GalleryLayout().margins(0).spacing(0, 0));
        properties.set("org.fenbevo.ui.gallery.frameContentSize", SLIDE_SIZE); //$NON-NLS-1$
        EditDomain domain = new EditDomain();
        domain.installTool("browse tool", new BrowsingTool()); //$NON-NLS-1$
        previewViewer.setEditDomain(domain);
    }

    /**
     * Builds a one-sheet workbook that has something for every option: markers and a label on the
     * root; two markers, two labels, a hyperlink, an image source and plain notes on the main
     * topic; two subtopics, a summary and a floating topic.
     */
    protected ISheet createSampleSheet() {
        IWorkbook workbook = Core.getWorkbookBuilder().createWorkbook();
        // Parents the workbook's marker sheet on the system marker sheet before the system marker
        // ids below are added to topics.
        workbook.getMarkerSheet().setParentSheet(
                MindMapUI.getResourceManager().getSystemMarkerSheet());
        ISheet sheet = workbook.getPrimarySheet();
        ITopic rootTopic = sheet.getRootTopic();
        rootTopic.setTitleText(
                WizardMessages.DocumentExportPage_Sample_CentralTopic);
        rootTopic.addMarker("smiley-smile"); //$NON-NLS-1$
        rootTopic.addLabel(WizardMessages.DocumentExportPage_Sample_Label1);

        ITopic mainTopic = workbook.createTopic();
        rootTopic.add(mainTopic);
        mainTopic
                .setTitleText(WizardMessages.DocumentExportPage_Sample_MainTopic1);
        mainTopic.addMarker("priority-1"); //$NON-NLS-1$
        mainTopic.addMarker("smiley-smile"); //$NON-NLS-1$
        mainTopic.setLabels(Arrays.asList(
                WizardMessages.DocumentExportPage_Sample_Label1,
                WizardMessages.DocumentExportPage_Sample_Label2));
        mainTopic.setHyperlink("http://www.sample.example"); //$NON-NLS-1$
        mainTopic.getImage().setSource("temp.png"); //$NON-NLS-1$
        // The notes content is created by the workbook and filled before it is attached to the
        // topic.
        INotesContent notesContent = workbook.createNotesContent(INotes.PLAIN);
        ((IPlainNotesContent) notesContent).setTextContent(getSampleNotes());
        mainTopic.getNotes().setContent(INotes.PLAIN, notesContent);

        ITopic sub1 = workbook.createTopic();
        sub1.setTitleText(
                WizardMessages.DocumentExportPage_Sample_Subtopic1);
        mainTopic.add(sub1);

        ITopic sub2 = workbook.createTopic();
        sub2.setTitleText(
                WizardMessages.DocumentExportPage_Sample_Subtopic2);
        mainTopic.add(sub2);

        ITopic summary1 = workbook.createTopic();
        summary1.setTitleText(
                WizardMessages.DocumentExportPage_Sample_Summary1);
        // Added under the SUMMARY type so that it shows up only through the includeSummaries
        // branch of the pane, not as a third subtopic.
        mainTopic.add(summary1, ITopic.SUMMARY);

        ITopic floating1 = workbook.createTopic();
        floating1.setTitleText(
                WizardMessages.DocumentExportPage_Sample_FloatingTopic1);
        // Attached as DETACHED to the root, where the pane looks for floating topics.
        rootTopic.add(floating1, ITopic.DETACHED);
        return sheet;
    }

    /**
     * The checkboxes are created between createAllCheck and endAllCheckCreation. Their keys match
     * those read by getBoolean and listened for by the preview parts.
     */
    protected void createAdditionalWidgets(Composite parent) {
        createAllCheck(parent);
        createBooleanWidget(parent, "includeHyperlink"); //$NON-NLS-1$
        createBooleanWidget(parent, "includeMarkers"); //$NON-NLS-1$
        createBooleanWidget(parent, "includeLabels"); //$NON-NLS-1$
        createBooleanWidget(parent, "includeImage"); //$NON-NLS-1$
        createBooleanWidget(parent, "includeNotes"); //$NON-NLS-1$
        createBooleanWidget(parent, "includeSummaries"); //$NON-NLS-1$
        createBooleanWidget(parent, "includeFloatingTopics"); //$NON-NLS-1$
        endAllCheckCreation();
    }

    protected void createPreviewViewer(Composite parent) {
        super.createPreviewViewer(parent);
        // Assumes the parent carries GridData once super has run; the cast fails otherwise. The
        // hints give the preview a 200x280 area.
        GridData data = (GridData) parent.getLayoutData();
        data.heightHint = 280;
        data.widthHint = 200;
    }

}
