/*
 * Lets the user map the nine topic priority levels to numbers from 0 to 1000, plus one default
 * value, and keeps them in the plugin's preference store under keys ending in 0 to 9.
 * createContents builds a two-column grid: the description labels first, then one icon-and-spinner
 * row per priority, then the default row. Each spinner is seeded from the store, or from
 * MSExportConstants.DEFAULT_PRIORITYS and 500 when key 9 is absent. Edits to the first nine
 * spinners rerun an order check that shows or clears a warning. OK writes all ten values back, and
 * Restore Defaults resets the spinners, which OK then stores.
 */
package org.fenbevo.ui.internal.aspose.exports.project;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.fenbevo.ui.internal.aspose.AsposePlugin;
import org.fenbevo.ui.internal.aspose.exports.ExportMessages;
import org.fenbevo.ui.internal.aspose.exports.MSExportConstants;

public class PriorityMappingPrefPage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Spinners accept 0 to 1000 and step by 20, so one arrow click moves a value from 500 to 520.
	 */
	private static final int MAX_VALUE = 1000;
	private static final int MIN_VALUE = 0;
	private static final int INCREMENT = 20;
	/**
	 * Holds ten spinners in order: indexes 0 to 8 for priority icons 1 to 9, and index 9 for the
	 * default priority. Each index matches its preference key suffix. It stays null until
	 * createMappings runs.
	 */
	private List<Spinner> spinners = null;

	public void init(IWorkbench workbench) {
	}

	/**
	 * Every read and write on this page goes through this store, so values persist between
	 * sessions.
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		return AsposePlugin.getDefault().getPreferenceStore();
	}

	protected Control createContents(Composite parent) {
		Composite body = new Composite(parent, SWT.NONE);
		// Uses two equal columns: the description spans both, then each row pairs an icon or label
		// with its spinner.
		GridLayout gridLayout = new GridLayout(2, true);
		gridLayout.marginWidth = 5;
		gridLayout.marginHeight = 5;
		gridLayout.verticalSpacing = 5;
		gridLayout.horizontalSpacing = 5;
		body.setLayout(gridLayout);
		
		// The header labels must be created before the mapping rows so the grid places them on
		// top.
		createDescription(body);
		createMappings(body);
		
		return body;
	}
	
	private void createMappings(Composite parent) {
		if(spinners == null) {
			spinners = new ArrayList<Spinner>();
		}
		
		// Loads icon files priority_1.png to priority_9.png from the org.fenbevo.ui.aspose bundle,
		// so spinner i belongs to priority i+1.
		for(int i = 0; i < 9; i++) {
			Label label = new Label(parent, SWT.CENTER);
			label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			Image image = null;
			// If the stream can't be opened, the trace is printed and the label gets a null
			// image, which leaves that row without an icon.
			try (InputStream stream = Platform.getBundle(AsposePlugin.PLUGIN_ID).getEntry("icons/priority_" + (i+1) + ".png").openStream()) {
				image = new Image(null, stream);
			} catch (IOException e) {
				e.printStackTrace();
			}
			label.setImage(image);
			// The icon is disposed together with its label.
			label.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					Image icon = ((Label) e.widget).getImage();
					if (icon != null)
						icon.dispose();
				}
			});
			
			Spinner spinner = new Spinner(parent, SWT.BORDER);
			spinner.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			setSpinnerValues(spinner, i);
			spinner.setRedraw(true);
			spinner.setVisible(true);
			// Typing and focus changes both rerun the order check, so the warning follows the
			// current values.
			spinner.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					checkPriorityMap();
				}
			});
			spinner.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
					checkPriorityMap();
				}
				
				public void focusGained(FocusEvent e) {
					checkPriorityMap();
				}
			});
			spinners.add(spinner);
		}
		
		Label defaultPriorityLabel = new Label(parent, SWT.CENTER);
		defaultPriorityLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		defaultPriorityLabel.setText(ExportMessages.Default_Priority);
		 
		// The default-priority spinner gets no listeners and is left out of the order check; it is
		// only saved and restored.
		Spinner spinner = new Spinner(parent, SWT.BORDER);
		spinner.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		setSpinnerValues(spinner, MSExportConstants.DEFAULT_PRIORITY_FLAG);
		spinner.setVisible(true);
		spinners.add(spinner);
	}
	
	private void createDescription(Composite parent) {
		Label descriptionLabel = new Label(parent, SWT.NONE);
		// Spans two columns and two rows, which pushes the column headings below it.
		descriptionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false, 2 , 2));
		descriptionLabel.setText(ExportMessages.PriorityPage_Text);
		
		Label fenbevoLabel = new Label(parent, SWT.CENTER);
		fenbevoLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false, 1, 1));
		fenbevoLabel.setText(ExportMessages.FenbeVo_Priority_Text);
		
		Label msprojectLabel = new Label(parent, SWT.CENTER);
		msprojectLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false, 1, 1));
		msprojectLabel.setText(ExportMessages.MSProject_Priority_Text);
		
		// Two underscore labels, one per column, form a separator under the headings.
		for(int i = 0; i < 2; i++) {
			Label label = new Label(parent, SWT.CENTER);
			label.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false, 1, 1));
			label.setText(MSExportConstants.PRIORITY_LINE);
		}
	}

	/**
	 * Shows the warning when any adjacent pair of the first nine spinners is not strictly
	 * descending, for example 800 followed by 800. The warning clears once each value is lower
	 * than the one above it.
	 */
	private void checkPriorityMap() {
		if(isAnyPriorityOutOfOrder())
		{
			setMessage(ExportMessages.Priority_warningMessage, WARNING);
		}
		else
		{
			setMessage(null);
		}
	}

	// Returns true when the mapped values are not in strictly descending order.
	private boolean isAnyPriorityOutOfOrder() {
		// Compares the pairs (0,1) through (7,8) and stops at the first pair whose later value is
		// equal or higher.
		for(int i = 0; i < 8; i++) {
			if(comparePriority(spinners.get(i), spinners.get(i+1)))
				return true;
		}
		return false;
	}
	
	private boolean comparePriority(Spinner preSpinner, Spinner nextSpinner) {
		if(preSpinner.getSelection() <= nextSpinner.getSelection())
			return true;
		return false;
	}

	/**
	 * Key 9 marks that the map has been stored. If it is missing, the whole map is written with
	 * defaults before this spinner is set, so later calls in the same loop find the key and read
	 * from the store.
	 */
	private void setSpinnerValues(Spinner spinner, int i) {
		spinner.setMinimum(MIN_VALUE);
		spinner.setMaximum(MAX_VALUE);
		spinner.setIncrement(INCREMENT);
		
		if(!doGetPreferenceStore().contains(MSExportConstants.PREFIX_PRIORITY + MSExportConstants.DEFAULT_PRIORITY_FLAG)) {
			initPriorityMap();
			setDefaultSpinner(spinner, i);
		}
		else
		{
			spinner.setSelection(doGetPreferenceStore().getInt(MSExportConstants.PREFIX_PRIORITY + i));
		}
	}

	/**
	 * Index 9 is the default priority and gets a fixed 500; other indexes take their entry from
	 * DEFAULT_PRIORITYS, which must hold at least nine values.
	 */
	private void setDefaultSpinner(Spinner spinner, int i) {
		if(MSExportConstants.DEFAULT_PRIORITY_FLAG == i)
		{
			spinner.setSelection(MSExportConstants.DEFAULT_PRIORITY);
		}
		else
		{
			spinner.setSelection(MSExportConstants.DEFAULT_PRIORITYS[i]);
		}
	}

	/**
	 * Writes only the preference store; the spinners keep their values.
	 */
	private void initPriorityMap() {
		for(int i = 0; i < 9; i++)
		{
			doGetPreferenceStore().setValue(MSExportConstants.PREFIX_PRIORITY + i, MSExportConstants.DEFAULT_PRIORITYS[i]);
		}
		doGetPreferenceStore().setValue(MSExportConstants.PREFIX_PRIORITY + MSExportConstants.DEFAULT_PRIORITY_FLAG, MSExportConstants.DEFAULT_PRIORITY);
	}

	@Override
	public boolean performOk() {
		// Saves the values first, then returns whatever the superclass's OK handling returns.
		saveChange();
		return super.performOk();
	}
	
	private void saveChange() {
		// Relies on createMappings having filled all ten spinners; the value at index i is stored
		// under key suffix i.
		for(int i = 0; i < 10; i++)
		{
			doGetPreferenceStore().setValue(MSExportConstants.PREFIX_PRIORITY + i, spinners.get(i).getSelection());
		}
	}
	
	@Override
	protected void performDefaults() {
		// Resets the spinners only; the store keeps its values until OK saves the spinners, so
		// Cancel still discards the defaults.
		updateSpinnerView();
		super.performDefaults();
	}
	
	private void updateSpinnerView() {
		for(int i = 0; i < 10; i++) {
			setDefaultSpinner(spinners.get(i), i);
		}
	}

}
