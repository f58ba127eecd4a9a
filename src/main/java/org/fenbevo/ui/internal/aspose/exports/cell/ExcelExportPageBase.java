/*
 * Builds the options page shared by the CSV and .xlsx export wizards. It offers radio groups for
 * the table layout (merged cell, pivot, outline) and the central topic's position (row or column),
 * check boxes for floating topics, task info and all contents, and a static preview. Both radio
 * choices live in the dialog settings under EXCEL_TYPE and CENTRAL_TOPIC_POSITION_TYPE. Creating
 * the radios writes the defaults MergedCell and Row when nothing valid is stored, and each new
 * selection writes its key, calls updateStatus and swaps the preview image and caption. The nested
 * part classes render a preview holding only the root topic's number and title.
 */
package org.fenbevo.ui.internal.aspose.exports.cell;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.gef.draw2d.AdvancedToolbarLayout;
import org.fenbevo.gef.draw2d.RotatableWrapLabel;
import org.fenbevo.gef.part.GraphicalEditPart;
import org.fenbevo.gef.part.IPart;
import org.fenbevo.gef.part.IPartFactory;
import org.fenbevo.gef.part.NullGraphicalPart;
import org.fenbevo.ui.gallery.ContentPanePart;
import org.fenbevo.ui.internal.aspose.AsposePlugin;
import org.fenbevo.ui.internal.aspose.exports.ExportMessages;
import org.fenbevo.ui.internal.aspose.exports.MSExportConstants;
import org.fenbevo.ui.internal.aspose.exports.MSExportWizardPage;
import org.fenbevo.ui.internal.mindmap.ViewerModel;
import org.fenbevo.ui.internal.wizards.WizardMessages;
import org.fenbevo.ui.mindmap.IViewerModel;
import org.fenbevo.ui.resources.FontUtils;
import org.fenbevo.ui.util.Logger;
import org.fenbevo.ui.util.MindMapUtils;
import org.fenbevo.ui.wizards.ExportUtils;

@SuppressWarnings("restriction")
public class ExcelExportPageBase extends MSExportWizardPage {

    /**
     * Bundle-relative image paths; updatePreview picks one per layout and position pair, six pairs
     * in all.
     */
    private final String PREVIEW_MERGED_COLUMN = "images/merged_column.png"; //$NON-NLS-1$
    private final String PREVIEW_MERGED_ROW = "images/merged_row.png"; //$NON-NLS-1$
    private final String PREVIEW_OUTLINE_COLUMN = "images/outline_column.png"; //$NON-NLS-1$
    private final String PREVIEW_OUTLINE_ROW = "images/outline_row.png"; //$NON-NLS-1$
    private final String PREVIEW_PIVOT_COLUMN = "images/pivot_column.png"; //$NON-NLS-1$
    private final String PREVIEW_PIVOT_ROW = "images/pivot_row.png"; //$NON-NLS-1$
    /**
     * previewImage shows the chosen picture and previewLabel its caption; both are created in
     * createPreviewViewer and must exist before updatePreview runs.
     */
    private Label previewImage;
    private Label previewLabel;
    private Button allCheck;

    /**
     * key is the string stored in the dialog settings and compared in updatePreview; value is the
     * localized radio label.
     */
    public static enum ExcelType {
        MergedCell("Merged Cell", //$NON-NLS-1$
                ExportMessages.ExcelPage_TableLayout_MergedCell),
        Pivot("Pivot", ExportMessages.ExcelPage_TableLayout_Pivot), //$NON-NLS-1$
        Outline("Outline", ExportMessages.ExcelPage_TableLayout_Outline); //$NON-NLS-1$

        private String key;
        private String value;

        private ExcelType(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return this.key;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Linear search over the three constants; an unknown or null key yields null, which
         * getExcelTypeSelection turns into MergedCell.
         */
        public static ExcelType getByKey(String key) {
            for (ExcelType excelType : ExcelType.values()) {
                if (excelType.getKey().equals(key)) {
                    return excelType;
                }
            }
            return null;
        }
    }

    /**
     * Stored in the dialog settings by name(), so as "Row" or "Column"; description is the
     * localized radio label.
     */
    public static enum CentralTopicPosition {
        Row(ExportMessages.ExcelPage_RootTopicPosition_row), Column(
                ExportMessages.ExcelPage_RootTopicPosition_column);

        private String description;

        private CentralTopicPosition(String description) {
            this.description = description;
        }

        public String getDescription() {
            return this.description;
        }
    }

    private class ExcelContentPanePart extends ContentPanePart {

		public ExcelContentPanePart(ISheet input) {
			super(input);
		}

		@Override
		protected Object[] getModelChildren(Object input) {
			// The input argument is ignored: the only child is a ViewerModel pairing
			// TopicTitlePreviewPart with the sheet's root topic, so the preview shows just that
			// topic.
			List<Object> children = new ArrayList<Object>();
			ISheet sheet = (ISheet) getModel();
			ITopic rootTopic = sheet.getRootTopic();
			children.add(new ViewerModel(TopicTitlePreviewPart.class, rootTopic));
			return children.toArray();
		}

	}

    /**
     * Figure holding a topic's numbering and title; number stays null when the topic has no
     * numbering text, so getNumber can return null.
     */
    protected class TopicTitlePreviewPart extends GraphicalEditPart {

        private RotatableWrapLabel number;
        private RotatableWrapLabel title;

        public TopicTitlePreviewPart() {
        }

        public ITopic getTopic() {
            return (ITopic) MindMapUtils.getRealModel(this);
        }

        public RotatableWrapLabel getNumber() {
            return number;
        }

        public RotatableWrapLabel getTitle() {
            return title;
        }

        @Override
        protected LayoutManager createLayoutManager() {
            AdvancedToolbarLayout l = new AdvancedToolbarLayout(true);
            // The root topic is centred along the major axis and every other topic starts at its
            // left.
            if (getTopic().isRoot())
                l.setMajorAlignment(AdvancedToolbarLayout.ALIGN_CENTER);
            else
                l.setMajorAlignment(AdvancedToolbarLayout.ALIGN_TOPLEFT);
            l.setMinorAlignment(AdvancedToolbarLayout.ALIGN_BOTTOMRIGHT);
            l.setInnerMinorAlignment(AdvancedToolbarLayout.ALIGN_BOTTOMRIGHT);
            // Spacing of 5 separates the number label from the title.
            l.setSpacing(5);
            return l;
        }

        @Override
        protected IFigure createFigure() {
            return new Figure();
        }

        @Override
        protected void initFigure(IFigure figure) {
            super.initFigure(figure);
            ITopic topic = getTopic();
            // Depth is capped at 2. Level 0 gives a bold default font, level 1 a bold font at
            // relative height -1, and level 2 or deeper (e.g. 4 becomes 2) a plain font at
            // relative height -2.
            int level = MindMapUtils.getLevel(getTopic(), null);
            level = Math.min(2, level);

            Font numFont;
            if (level <= 1)
                numFont = FontUtils.getBoldRelative(
                        JFaceResources.DEFAULT_FONT, -level);
            else
                numFont = FontUtils
                        .getRelativeHeight(JFaceResources.DEFAULT_FONT, -level);
            // The number label is added only when numbering text exists, and it always precedes
            // the title in the figure.
            String num = ExportUtils.getNumberingText(topic, null);
            if (num != null) {
                number = new RotatableWrapLabel(0);
                number.setFont(numFont);
                number.setForegroundColor(ColorConstants.black);
                number.setText(num);
                figure.add(number);
            }
            title = new RotatableWrapLabel(0);
            // The title reuses the number's font, so both labels share one size and weight.
            title.setFont(numFont);
            title.setForegroundColor(ColorConstants.black);
            title.setText(topic.getTitleText());
            figure.add(title);
        }

    }

    /**
     * Wraps another factory. Parts requested with any ContentPanePart as context go to the wrapped
     * factory, sheets become ExcelContentPanePart, viewer models are built by reflection, and
     * anything else, including a failed construction, becomes a NullGraphicalPart.
     */
    protected class ExcelPreviewPartFactory implements IPartFactory {

        private IPartFactory factory;

        public ExcelPreviewPartFactory(IPartFactory factory) {
            this.factory = factory;
        }

        public IPart createPart(IPart context, Object model) {
            if (context instanceof ContentPanePart) {
                return factory.createPart(context, model);
            }
            if (model instanceof ISheet) {
                return new ExcelContentPanePart((ISheet) model);
            } else if (model instanceof IViewerModel) {
                IViewerModel viewerModel = (IViewerModel) model;
                try {
                    // The part type is expected to be an inner class of this page: its first
                    // public constructor takes the enclosing ExcelExportPageBase as its hidden
                    // parameter, which is why the page itself is passed.
                    IPart part = (IPart) viewerModel.getPartType().getConstructors()[0]
                            .newInstance(ExcelExportPageBase.this);
                    part.setModel(model);
                    return part;
                } catch (Throwable e) {
                    Logger.log(e, "Failed to create export preview part: " //$NON-NLS-1$
                            + viewerModel.getPartType());
                }
            }
            return new NullGraphicalPart();
        }

    }

    @Override
    protected void createPreviewViewer(Composite parent) {
        // The parent's layout data must already be a GridData; its hints reserve a 370 by 230 area
        // for the preview.
        GridData viewerLayoutData = (GridData) parent.getLayoutData();
        viewerLayoutData.heightHint = 230;
        viewerLayoutData.widthHint = 370;
        previewImage = new Label(parent, SWT.NONE);
        previewImage.setLayoutData(
                new GridData(SWT.LEFT, SWT.CENTER, false, false));

        // The wrapping caption asks for 320 by 30 pixels.
        previewLabel = new Label(parent, SWT.WRAP);
        GridData labelData = new GridData(SWT.BEGINNING, SWT.CENTER, false,
                false);
        labelData.widthHint = 320;
        labelData.heightHint = 30;
        previewLabel.setLayoutData(labelData);
        // The first preview is drawn from the stored settings rather than read from the radio
        // buttons.
        updatePreview(getDialogSettings().get(MSExportConstants.EXCEL_TYPE),
                getDialogSettings().get(MSExportConstants.CENTRAL_TOPIC_POSITION_TYPE));
    }

    /**
     * Both arguments are compared with equals and so must be non-null. For example, "Pivot" with
     * "Column" sets the pivot caption and loads images/pivot_column.png; a position matching
     * neither name leaves the path empty while the caption still changes.
     */
    private void updatePreview(String excelType, String positionType) {
        String previewType = ""; //$NON-NLS-1$
        if (excelType.equals(ExcelType.MergedCell.getKey())) {
            previewLabel.setText(ExportMessages.ExcelPage_PreviewLabel_MergedCell);
            if (positionType.equals(CentralTopicPosition.Row.name())) {
                previewType = PREVIEW_MERGED_ROW;
            } else if (positionType.equals(CentralTopicPosition.Column.name())) {
                previewType = PREVIEW_MERGED_COLUMN;
            }
        } else if (excelType.equals(ExcelType.Pivot.getKey())) {
            previewLabel.setText(ExportMessages.ExcelPage_PreviewLabel_Pivot);
            if (positionType.equals(CentralTopicPosition.Row.name())) {
                previewType = PREVIEW_PIVOT_ROW;
            } else if (positionType.equals(CentralTopicPosition.Column.name())) {
                previewType = PREVIEW_PIVOT_COLUMN;
            }
        } else if (excelType.equals(ExcelType.Outline.getKey())) {
            previewLabel.setText(ExportMessages.ExcelPage_PreviewLabel_Outline);
            if (positionType.equals(CentralTopicPosition.Row.name())) {
                previewType = PREVIEW_OUTLINE_ROW;
            } else if (positionType.equals(CentralTopicPosition.Column.name())) {
                previewType = PREVIEW_OUTLINE_COLUMN;
            }
        }
        // The image is looked up inside this plug-in's bundle; when getEntry finds nothing, the
        // previous image stays.
        URL url = Platform.getBundle(AsposePlugin.PLUGIN_ID).getEntry(previewType);
        if (null != url) {
            // try-with-resources closes the stream; an IOException is printed and leaves the
            // current image in place.
            try (InputStream stream = url.openStream()) {
                // A new Image is created on every selection change, and the image it replaces is
                // disposed once the label shows the new one.
                Image image = new Image(null, stream);
                Image oldImage = previewImage.getImage();
                previewImage.setImage(image);
                if (oldImage != null)
                    oldImage.dispose();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public ExcelExportPageBase(String pageName, String title) {
        super(pageName, title);
    }

    @Override
    protected void createPropertyWidgets(Composite parent) {
        // Call order fixes the on-screen order: layout radios, position radios, then the two check
        // boxes.
        createLayoutControls(parent);
        createCentralTopicPositionControls(parent);
        createBooleanWidget(parent, "includeFloatingTopics", //$NON-NLS-1$
                WizardMessages.DocumentExportPage_IncludeFloatingTopics);
        createBooleanWidget(parent, MSExportConstants.INCLUDE_TASK_INFO,
                ExportMessages.MSExportWizardPage_IncludeTaskInfo);
    }

    @Override
    protected void createAdditionalWidgets(Composite parent) {
        this.createAllCheck(parent);
    }

    @Override
    protected void createAllCheck(Composite parent) {
        // Check box for exporting all contents, indented by 2 pixels and passed to hookWidget for
        // selection events.
        allCheck = new Button(parent, SWT.CHECK);
        allCheck.setText(WizardMessages.DocumentExportPage_AllContents_text);
        final GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true,
                false);
        layoutData.verticalIndent = 2;
        allCheck.setLayoutData(layoutData);
        hookWidget(allCheck, SWT.Selection);
    }

    private void createCentralTopicPositionControls(final Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 7;
        composite.setLayout(layout);

        final Label label = new Label(composite, SWT.NONE);
        label.setLayoutData(
                new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        label.setText(ExportMessages.ExcelPage_RootTopicPosition_label);

        // Each radio group sits in its own composite because SWT makes radio buttons with a shared
        // parent mutually exclusive; this keeps the position choice independent of the layout
        // choice.
        final Composite radioGroup = new Composite(composite, SWT.NONE);
        final GridLayout radioLayout = new GridLayout(1, false);
        radioLayout.marginWidth = 7;
        radioLayout.marginHeight = 0;
        radioLayout.verticalSpacing = 3;
        radioLayout.horizontalSpacing = 5;
        radioGroup.setLayout(radioLayout);
        final GridData radioLayoutData = new GridData(SWT.FILL, SWT.FILL, false,
                false);
        radioLayoutData.widthHint = 210;
        radioLayoutData.heightHint = SWT.DEFAULT;
        radioGroup.setLayoutData(radioLayoutData);

        // Row is listed before Column.
        createRadio(radioGroup, CentralTopicPosition.Row);
        createRadio(radioGroup, CentralTopicPosition.Column);
    }

    private void createLayoutControls(final Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 7;
        composite.setLayout(layout);

        final Label label = new Label(composite, SWT.NONE);
        label.setLayoutData(
                new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        label.setText(ExportMessages.ExcelPage_TableLayout_Label);

        final Composite radioGroup = new Composite(composite, SWT.NONE);
        final GridLayout radioLayout = new GridLayout(1, false);
        radioLayout.marginWidth = 7;
        radioLayout.marginHeight = 0;
        radioLayout.verticalSpacing = 3;
        radioLayout.horizontalSpacing = 5;
        radioGroup.setLayout(radioLayout);
        final GridData radioLayoutData = new GridData(SWT.FILL, SWT.FILL, false,
                false);
        radioLayoutData.widthHint = 210;
        radioLayoutData.heightHint = SWT.DEFAULT;
        radioGroup.setLayoutData(radioLayoutData);

        createLayoutRadio(radioGroup, ExcelType.MergedCell);
        createLayoutRadio(radioGroup, ExcelType.Pivot);
        createLayoutRadio(radioGroup, ExcelType.Outline);
    }

    private void createLayoutRadio(final Composite parent,
            final ExcelType type) {
        final Button widget = new Button(parent, SWT.RADIO);
        widget.setText(type.getValue());
        widget.setLayoutData(
                new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        // The initial state comes from the settings, and for the default button this call also
        // writes the key back.
        widget.setSelection(getExcelTypeSelection(type));
        widget.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // SWT sends Selection both to the button being cleared and to the one being
                // chosen, so only the newly selected button updates settings, status and preview.
                if (widget.getSelection()) {
                    getDialogSettings().put(MSExportConstants.EXCEL_TYPE, type.getKey());
                    updateStatus();
                    updatePreview(type.getKey(),
                            getDialogSettings().get(MSExportConstants.CENTRAL_TOPIC_POSITION_TYPE));
                }
            }
        });
    }

    private void createRadio(final Composite parent,
            final CentralTopicPosition type) {
        final Button widget = new Button(parent, SWT.RADIO);
        widget.setText(type.getDescription());
        // The enum constant is attached to the button as its data.
        widget.setData(type);
        widget.setLayoutData(
                new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        widget.setSelection(getCentralTopicPositionSelection(type));
        widget.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if (widget.getSelection()) {
                    getDialogSettings().put(
                            MSExportConstants.CENTRAL_TOPIC_POSITION_TYPE, type.name());
                    updateStatus();
                    updatePreview(getDialogSettings().get(MSExportConstants.EXCEL_TYPE),
                            type.name());
                }
            }
        });
    }

    /**
     * Called once per layout radio. With nothing stored, or a key getByKey does not know,
     * MergedCell counts as chosen and its key "Merged Cell" is written back, so later reads in
     * updatePreview find a value.
     */
    private boolean getExcelTypeSelection(ExcelType type) {
        String excelType = getDialogSettings().get(MSExportConstants.EXCEL_TYPE);
        ExcelType selection = excelType == null ? ExcelType.MergedCell
                : ExcelType.getByKey(excelType);
        if (selection == null)
            selection = ExcelType.MergedCell;
        boolean isSelection = type == selection;
        if (isSelection)
            getDialogSettings().put(MSExportConstants.EXCEL_TYPE, selection.getKey());
        return isSelection;
    }

    /**
     * Same pattern for the position: null means Row, which is written back as "Row"; a stored
     * string that is not a constant name makes valueOf throw IllegalArgumentException.
     */
    private boolean getCentralTopicPositionSelection(CentralTopicPosition type) {
        String positionType = getDialogSettings()
                .get(MSExportConstants.CENTRAL_TOPIC_POSITION_TYPE);
        CentralTopicPosition selection = positionType == null
                ? CentralTopicPosition.Row
                : CentralTopicPosition.valueOf(positionType);
        boolean isSelection = type == selection;
        if (isSelection)
            getDialogSettings().put(
                    MSExportConstants.CENTRAL_TOPIC_POSITION_TYPE, selection.name());
        return isSelection;
    }

}
