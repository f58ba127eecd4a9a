/*
 * Adds a debug-only group to a document export wizard page for picking a directory to save a
 * script to, and adds combos for the content level and the numbering level. Each choice lives in
 * the page's dialog settings, so it returns the next time the page is built. The script path is
 * stored under SAVE_SCRIPT_PATH, and the levels under "level" and "number" as enum strings.
 * createControl builds the script group only when the debugging system property is set.
 * handleWidgetEvent keeps the widgets and settings in step, then calls updateStatus, which
 * consults isPageCompletable. The two combo builders need the base control to exist already,
 * because they reach into its first child's first child.
 */
package org.fenbevo.ui.internal.aspose.exports;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.fenbevo.ui.internal.aspose.exports.document.WordExporter;
import org.fenbevo.ui.internal.dialogs.DialogMessages;
import org.fenbevo.ui.wizards.DocumentExportPageBase;

public abstract class MSExportWizardPage extends DocumentExportPageBase {

    /**
     * These three widgets are created only when the debugging property is set and stay null
     * otherwise; code that reads them must be reached only on that path, as isPageCompletable
     * ensures.
     */
    private Button saveScriptCheck;

    private Text saveScriptPathInputText;

    private Button saveScriptPathBrowseButton;

    public MSExportWizardPage(String pageName, String title) {
        super(pageName, title);
    }

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);

        // Without the property the page is just the base page, and no save-script widgets exist.
        if (System.getProperty(MSExportConstants.PROP_DEBUGGING) != null) {
            Composite composite = (Composite) getControl();

            Control saveScriptGroup = createSaveScriptGroup(composite);
            saveScriptGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
                    true, false));
        }
    }

    /**
     * Builds a check box, then an indented row holding a path field and a Browse button. The
     * initial state comes from the stored path: the box is checked and the row enabled only if a
     * non-empty path was saved.
     */
    private Control createSaveScriptGroup(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 5;
        layout.horizontalSpacing = 0;
        composite.setLayout(layout);

        saveScriptCheck = new Button(composite, SWT.CHECK);
        saveScriptCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                false));
        saveScriptCheck.setText(ExportMessages.MSExportWizardPage_SaveScript_Text);
        // handleWidgetEvent below dispatches on this check box, the text field and the Browse
        // button.
        hookWidget(saveScriptCheck, SWT.Selection);

        Composite pathComposite = new Composite(composite, SWT.NONE);
        GridLayout pathLayout = new GridLayout(2, false);

        pathLayout.marginWidth = 0;
        pathLayout.marginHeight = 0;
        pathLayout.verticalSpacing = 0;
        pathLayout.horizontalSpacing = 5;
        pathComposite.setLayout(pathLayout);
        GridData pathLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
        pathLayoutData.horizontalIndent = 15;
        pathComposite.setLayoutData(pathLayoutData);

        saveScriptPathInputText = new Text(pathComposite, SWT.BORDER | SWT.SINGLE);
        saveScriptPathInputText.setLayoutData(new GridData(SWT.FILL,
                SWT.CENTER, true, true));
        hookWidget(saveScriptPathInputText, SWT.Modify);

        saveScriptPathBrowseButton = new Button(pathComposite, SWT.PUSH);
        saveScriptPathBrowseButton.setText(ExportMessages.MSExportWizardPage_Browse_Text);
        saveScriptPathBrowseButton.setLayoutData(new GridData(SWT.END,
                SWT.CENTER, false, true));
        hookWidget(saveScriptPathBrowseButton, SWT.Selection);

        String path = getSaveScriptPath();
        boolean active = path != null;
        saveScriptPathInputText.setEnabled(active);
        saveScriptPathBrowseButton.setEnabled(active);
        // The box is checked before the text is set, so a Modify event from setText finds the box
        // checked and writes the same path back.
        if (path != null) {
            saveScriptCheck.setSelection(true);
            saveScriptPathInputText.setText(path);
        } else {
            saveScriptCheck.setSelection(false);
            saveScriptPathInputText.setText(""); //$NON-NLS-1$
        }
        return composite;
    }

    @Override
    protected void handleWidgetEvent(Event event) {
        Widget widget = event.widget;
        if (widget == saveScriptCheck) {
            boolean active = shouldSaveScript();
            saveScriptPathInputText.setEnabled(active);
            saveScriptPathBrowseButton.setEnabled(active);
            if (active) {
                setSaveScriptPath(saveScriptPathInputText.getText());
            } else {
                // Clearing the setting means the next page build starts unchecked; the typed text
                // stays in the field and is stored again if the box is re-checked.
                setSaveScriptPath(null);
            }
            updateStatus();
        } else if (widget == saveScriptPathInputText) {
            if (shouldSaveScript()) {
                setSaveScriptPath(saveScriptPathInputText.getText());
            }
            updateStatus();
        } else if (widget == saveScriptPathBrowseButton) {
            browseSaveScriptPath();
        } else {
            super.handleWidgetEvent(event);
        }
    }

    private void browseSaveScriptPath() {
        DirectoryDialog dialog = new DirectoryDialog(getShell());

        String path = saveScriptPathInputText.getText();
        // The dialog opens at whatever directory is currently typed in the field.
        dialog.setFilterPath(path);

        dialog.setMessage(ExportMessages.MSExportWizardPage_SelectSaveDirectory_Text);
        dialog.setText(DialogMessages.Save_title);

        path = dialog.open();
        // A null result means the dialog was cancelled, so the field is left as it was.
        if (path == null)
            return;

        // The path is not stored here; the field's Modify event reaches handleWidgetEvent, which
        // stores it if the box is checked.
        saveScriptPathInputText.setText(path);
    }

    private boolean shouldSaveScript() {
        return saveScriptCheck.getSelection();
    }

    private void setSaveScriptPath(String path) {
        // Empty text is stored as null, so "" and "not set" mean the same thing to
        // getSaveScriptPath. If there are no dialog settings, nothing is stored.
        if ("".equals(path)) //$NON-NLS-1$
            path = null;
        IDialogSettings settings = getDialogSettings();
        if (settings != null) {
            settings.put(MSExportConstants.SAVE_SCRIPT_PATH, path);
        }
    }

    @Override
    protected boolean isPageCompletable() {
        boolean superResult = super.isPageCompletable();
        if (superResult) {
            if (System.getProperty(MSExportConstants.PROP_DEBUGGING) != null) {
                if (!shouldSaveScript() || hasSaveScriptPath()) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    private String getSaveScriptPath() {
        IDialogSettings settings = getDialogSettings();
        if (settings != null) {
            String path = settings.get(MSExportConstants.SAVE_SCRIPT_PATH);
            // An empty stored value counts as absent, which matches how setSaveScriptPath writes
            // it.
            if ("".equals(path)) //$NON-NLS-1$
                path = null;
            return path;
        }
        return null;
    }

    private boolean hasSaveScriptPath() {
        if (getSaveScriptPath() != null)
            return true;
        return false;
    }
    
    /**
     * Assumes the base page's control has a first child whose own first child is the row area; a
     * different base layout would make these casts or indexes fail. Adds a label and a read-only
     * combo to that row.
     */
    protected void createContentControls() {
        Composite composite = (Composite) getControl();
        Composite rowArea = (Composite) ((Composite) composite.getChildren()[0]).getChildren()[0];
        Composite content = new Composite(rowArea, SWT.NONE);
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginWidth = 2;
        gridLayout.marginHeight = 5;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 7;
        content.setLayout(gridLayout);
        Label label = new Label(content, SWT.NONE);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        label.setText(ExportMessages.DocumentPage_ContentLabel);
        final Combo combo = new Combo(content, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridData gridDataCombo = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridDataCombo.widthHint = 80;
        combo.setLayoutData(gridDataCombo);
        // The combo index is used directly as an index into Content.values(), so getDescriptions
        // must list one entry per constant, in declaration order.
        combo.setItems(WordExporter.Content.getDescriptions());
        combo.select(getContentSelection());
        combo.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                WordExporter.Content content = WordExporter.Content.values()[combo
                        .getSelectionIndex()];
                // The value is stored with toString and read back with valueOf, so toString must
                // return the constant's name for the round trip to work.
                getDialogSettings().put("level", content.toString());
                updateStatus();
            }
        });
    }
    /**
     * Same structure as createContentControls, but for the numbering level, stored under "number".
     */
    protected void createNumberControls() {
        Composite composite = (Composite) getControl();
        Composite rowArea = (Composite) ((Composite) composite.getChildren()[0]).getChildren()[0];
        Composite number = new Composite(rowArea, SWT.NONE);
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginWidth = 2;
        gridLayout.marginHeight = 5;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 7;
        number.setLayout(gridLayout);
        Label label = new Label(number, SWT.NONE);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        label.setText(ExportMessages.DocumentPage_NumberLabel);
        final Combo combo = new Combo(number, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridData gridDataCombo = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridDataCombo.widthHint = 80;
        combo.setLayoutData(gridDataCombo);
        combo.setItems(WordExporter.NumberLevel.getDescriptions());
        combo.select(getNumberSelection());
        combo.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                WordExporter.NumberLevel number = WordExporter.NumberLevel.values()[combo
                        .getSelectionIndex()];
                getDialogSettings().put("number", number.toString());
                updateStatus();
            }
        });
    }
    /**
     * Returns the combo index of the stored content level, or of Level3 when nothing is stored. A
     * stored name that matches no constant makes valueOf throw IllegalArgumentException.
     */
    private int getContentSelection() {
        String contentStr = getDialogSettings().get("level");
        WordExporter.Content selection;
		if(contentStr == null){
			selection = WordExporter.Content.Level3;
		}else{
			selection = WordExporter.Content.valueOf(contentStr);
		}
        return find(WordExporter.Content.values(), selection);
    }
    /**
     * Same as getContentSelection for the numbering level, also defaulting to Level3.
     */
    private int getNumberSelection() {
    	String numberStr = getDialogSettings().get("number");
    	WordExporter.NumberLevel selection;
    	if(numberStr == null){
    		selection = WordExporter.NumberLevel.Level3;
    	}else{
    		selection = WordExporter.NumberLevel.valueOf(numberStr);
    	}
    	return find(WordExporter.NumberLevel.values(), selection);
    }
    /**
     * Linear search using equals that returns the first matching index, or -1 for a null target or
     * no match. For example, Level3 yields its position in values(). SWT's Combo.select ignores an
     * index of -1, so no item is selected in that case.
     */
    private int find (Object[] array , Object obj){
    	if(obj != null){
    		for(int i = 0 ; i< array.length ; i++){
    			if(array[i].equals(obj)){
    				return i ;
    			}
    		}
    	}
    	return -1;
    }
}
