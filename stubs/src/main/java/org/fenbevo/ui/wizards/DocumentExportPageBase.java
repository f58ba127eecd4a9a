// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.wizards;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.fenbevo.core.ISheet;
import org.fenbevo.gef.GraphicalViewer;
import org.fenbevo.gef.IGraphicalViewer;
import org.fenbevo.ui.gallery.GalleryPartFactory;
import org.fenbevo.ui.internal.wizards.WizardMessages;
import org.fenbevo.ui.mindmap.MindMapUI;
import org.fenbevo.ui.resources.ImageUtils;

/**
 * The settings page of a DocumentExportWizard. Its control is a composite (GridLayout) holding
 * [0] a row of the settings column (whose first child is the settings group) and the preview
 * parent (GridData), and [1] the target-file row. Check boxes made by createBooleanWidget keep
 * their value in the dialog settings and in the preview viewer's properties.
 */
public abstract class DocumentExportPageBase extends WizardPage {

    private final Listener widgetListener = new Listener() {
        public void handleEvent(Event event) {
            handleWidgetEvent(event);
        }
    };

    private final Map<Widget, String> booleanWidgets = new HashMap<Widget, String>();
    private Button allCheck;
    private List<Button> allCheckMembers = new ArrayList<Button>();
    private boolean collecting;
    private Text targetPathText;
    private Button browseButton;
    private IGraphicalViewer previewViewer;

    protected DocumentExportPageBase(String pageName, String title) {
        super(pageName, title, null);
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setControl(composite);

        Composite main = composite(composite, 2, new GridData(SWT.FILL, SWT.FILL, true, true));
        Composite column = composite(main, 1, new GridData(SWT.FILL, SWT.FILL, true, true));
        createSettingsGroup(column).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        Composite preview = composite(main, 1, new GridData(SWT.FILL, SWT.FILL, false, true));
        createPreviewViewer(preview);

        Composite row = composite(composite, 3, new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(row, SWT.NONE).setText(WizardMessages.DocumentExportPage_TargetFile_label);
        targetPathText = new Text(row, SWT.BORDER | SWT.SINGLE);
        targetPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        DocumentExportWizard wizard = getExportWizard();
        if (wizard != null) {
            if (wizard.getTargetPath() == null)
                wizard.setTargetPath(new File(System.getProperty("user.home"), //$NON-NLS-1$
                        wizard.getSuggestedFileName()).getPath());
            targetPathText.setText(wizard.getTargetPath());
        }
        hookWidget(targetPathText, SWT.Modify);
        browseButton = new Button(row, SWT.PUSH);
        browseButton.setText(WizardMessages.DocumentExportPage_Browse_text);
        hookWidget(browseButton, SWT.Selection);
    }

    private static Composite composite(Composite parent, int columns, GridData data) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        composite.setLayoutData(data);
        return composite;
    }

    private DocumentExportWizard getExportWizard() {
        return getWizard() instanceof DocumentExportWizard ? (DocumentExportWizard) getWizard() : null;
    }

    /** A group holding the widgets of createPropertyWidgets and then createAdditionalWidgets. */
    protected Control createSettingsGroup(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(WizardMessages.DocumentExportPage_SettingsGroup_title);
        group.setLayout(new GridLayout(1, false));
        createPropertyWidgets(group);
        createAdditionalWidgets(group);
        return group;
    }

    protected void createPropertyWidgets(Composite parent) {
    }

    protected void createAdditionalWidgets(Composite parent) {
    }

    /** A check box for a key, with the host's text for it (WizardMessages.DocumentExportPage_<Key>). */
    protected Widget createBooleanWidget(Composite parent, String key) {
        String text;
        try {
            text = (String) WizardMessages.class.getField("DocumentExportPage_" //$NON-NLS-1$
                    + Character.toUpperCase(key.charAt(0)) + key.substring(1)).get(null);
        } catch (Exception e) {
            text = key;
        }
        return createBooleanWidget(parent, key, text);
    }

    protected Widget createBooleanWidget(Composite parent, String key, String text) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        if (collecting) {
            data.horizontalIndent = 15;
            allCheckMembers.add(button);
        }
        button.setLayoutData(data);
        button.setSelection(getBoolean(key));
        booleanWidgets.put(button, key);
        hookWidget(button, SWT.Selection);
        return button;
    }

    /** The all-contents box: it sets every check box made until endAllCheckCreation. */
    protected void createAllCheck(Composite parent) {
        allCheck = new Button(parent, SWT.CHECK);
        allCheck.setText(WizardMessages.DocumentExportPage_AllContents_text);
        allCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        hookWidget(allCheck, SWT.Selection);
        allCheckMembers = new ArrayList<Button>();
        collecting = true;
    }

    protected void endAllCheckCreation() {
        collecting = false;
        updateAllCheck();
    }

    private void updateAllCheck() {
        if (allCheck == null)
            return;
        boolean all = true;
        for (Button member : allCheckMembers)
            all &= member.getSelection();
        allCheck.setSelection(all);
    }

    /** An option's stored value; one never stored is on when its key starts with "include". */
    protected boolean getBoolean(String key) {
        return Exporter.getBoolean(getDialogSettings(), key);
    }

    private void storeBoolean(Button button) {
        String key = booleanWidgets.get(button);
        getDialogSettings().put(key, button.getSelection());
        if (previewViewer != null)
            previewViewer.getProperties().set(key, Boolean.valueOf(button.getSelection()));
    }

    protected void hookWidget(Widget widget, int eventType) {
        widget.addListener(eventType, widgetListener);
    }

    protected void handleWidgetEvent(Event event) {
        Widget widget = event.widget;
        if (widget == targetPathText) {
            getExportWizard().setTargetPath(targetPathText.getText().trim());
        } else if (widget == browseButton) {
            browseTargetPath();
        } else if (widget == allCheck) {
            for (Button member : allCheckMembers) {
                member.setSelection(allCheck.getSelection());
                storeBoolean(member);
            }
        } else if (booleanWidgets.containsKey(widget)) {
            storeBoolean((Button) widget);
            updateAllCheck();
        }
        updateStatus();
    }

    protected void updateStatus() {
        setPageComplete(isPageCompletable());
    }

    /** Complete once a target file is given. */
    protected boolean isPageCompletable() {
        DocumentExportWizard wizard = getExportWizard();
        String path = wizard == null ? null : wizard.getTargetPath();
        return path != null && path.trim().length() > 0;
    }

    private void browseTargetPath() {
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        setDialogFilters(dialog, new ArrayList<String>(), new ArrayList<String>());
        dialog.setFilterIndex(0); // the first of the wizard's filters stays chosen when the dialog is cancelled
        File file = new File(targetPathText.getText().trim());
        if (file.getParent() != null)
            dialog.setFilterPath(file.getParent());
        dialog.setFileName(file.getName());
        dialog.setOverwrite(true);
        String path = dialog.open();
        if (path != null)
            targetPathText.setText(path);
    }

    /** Adds "All Files" after the wizard's filters and hands them all to the dialog. */
    protected void setDialogFilters(FileDialog dialog, List<String> filterNames,
            List<String> filterExtensions) {
        filterNames.add(WizardMessages.DocumentExportPage_AllFiles_filterName);
        filterExtensions.add("*.*"); //$NON-NLS-1$
        dialog.setFilterNames(filterNames.toArray(new String[0]));
        dialog.setFilterExtensions(filterExtensions.toArray(new String[0]));
    }

    /**
     * A draw2d canvas showing createSampleSheet() through a gallery viewer that
     * initPreviewViewer has set up; nothing when there is no sample sheet.
     */
    protected void createPreviewViewer(Composite parent) {
        ISheet sheet = createSampleSheet();
        if (sheet == null)
            return;
        previewViewer = new GraphicalViewer();
        previewViewer.setPartFactory(new GalleryPartFactory());
        initPreviewViewer(previewViewer);
        previewViewer.createControl(parent).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        previewViewer.setInput(sheet);
    }

    protected void initPreviewViewer(IGraphicalViewer viewer) {
    }

    protected ISheet createSampleSheet() {
        return null;
    }

    protected String getSampleNotes() {
        return WizardMessages.DocumentExportPage_Sample_Notes;
    }

    /** One of the host's preview pictures, or null when the host's art is missing. */
    protected Image getOverviewImage(String path) {
        return ImageUtils.getImage(MindMapUI.getImages().get(path));
    }
}
