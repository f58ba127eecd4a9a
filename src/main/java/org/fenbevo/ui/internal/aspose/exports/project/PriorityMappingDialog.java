/*
 * Shows a dialog that maps each of nine priority levels to a number from 0 to 1000, plus a
 * separate default value. All of them are kept in the AsposePlugin preference store under keys
 * made of PREFIX_PRIORITY and an index. The dialog area holds a white description block with two
 * bold headers, one icon-and-spinner row per level, a default row and a warning line. Each spinner
 * starts from its stored value, or from the MSExportConstants defaults, which are first written to
 * the store when the default key is absent. Editing or focusing a level spinner re-runs the
 * ordering check, and OK writes all ten spinners back before the dialog closes.
 */
package org.fenbevo.ui.internal.aspose.exports.project;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.fenbevo.ui.internal.aspose.AsposePlugin;
import org.fenbevo.ui.internal.aspose.exports.ExportMessages;
import org.fenbevo.ui.internal.aspose.exports.MSExportConstants;
import org.fenbevo.ui.mindmap.MindMapUI;

/**
 * 
 * Export priority mapping dialog
 * 
 */
public class PriorityMappingDialog extends Dialog {

	/**
	 * Existing 10 spinners
	 */
	private List<Spinner> spinners = null;

	/**
	 * label to set warning image
	 */
	private Label imageLabel = null;

	/**
	 * label to set warning message
	 */
	private Label warningLabel = null;

	/**
	 * Disposes the image that a label of this dialog created, together with the label.
	 */
	private final DisposeListener imageDisposer = new DisposeListener() {

		@Override
		public void widgetDisposed(DisposeEvent e) {
			// The images are created per label in createMappings and createWarningMessage; the
			// getter gives null where none was set, such as after a failed icon read.
			Image image = ((Label) e.widget).getImage();
			if (image != null)
				image.dispose();
		}
	};

	protected PriorityMappingDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(ExportMessages.PriorityMappingDialog_Title);
	}

	protected IPreferenceStore doGetPreferenceStore() {
		return AsposePlugin.getDefault().getPreferenceStore();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(composite);
		createContentArea(composite);
		return composite;
	}

	/**
	 * Description, mappings and warning are created in that order to fill the two-column grid row
	 * by row; the check runs last so the warning starts out matching the loaded values.
	 */
	private void createContentArea(Composite parent) {
		Composite body = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 0, 10)
				.numColumns(2).equalWidth(true).applyTo(body);

		createDescription(body);
		createMappings(body);
		createWarningMessage(body);
		checkPriorityMap();
	}

	private void createMappings(Composite parent) {
		// Created on first use; rows are appended in creation order, so indexes 0 to 8 are the
		// priority levels and index 9 is the default spinner.
		if (spinners == null) {
			spinners = new ArrayList<Spinner>();
		}

		// Creates rows for priorities 1 to 9. Each icon is read from icons/priority_N.png with N =
		// i + 1 in the org.fenbevo.ui.aspose bundle.
		for (int i = 0; i < 9; i++) {

			Label label = new Label(parent, SWT.CENTER);
			label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
					false, false, 1, 1));
			Image image = null;
			// try-with-resources closes the bundle stream once the Image has read it; an
			// IOException is printed and leaves image null, so that row shows no icon.
			try (InputStream stream = Platform.getBundle(AsposePlugin.PLUGIN_ID)
					.getEntry("icons/priority_" + (i + 1) + ".png")
					.openStream()) {
				image = new Image(null, stream);
			} catch (IOException e) {
				e.printStackTrace();
			}
			label.setImage(image);
			label.addDisposeListener(imageDisposer);

			Spinner spinner = new Spinner(parent, SWT.BORDER);
			spinner.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
					false, false, 1, 1));
			// Range, step and starting value are set before the listeners are added, so filling in
			// the stored value does not trigger checkPriorityMap.
			setSpinnerValues(spinner, i);
			spinner.setRedraw(true);
			spinner.setVisible(true);
			spinner.addModifyListener(new ModifyListener() {

				@Override
				public void modifyText(ModifyEvent e) {
					checkPriorityMap();
				}
			});

			spinner.addFocusListener(new FocusListener() {

				@Override
				public void focusLost(FocusEvent e) {
					checkPriorityMap();
				}

				@Override
				public void focusGained(FocusEvent e) {
					checkPriorityMap();
				}
			});
			spinners.add(spinner);
		}

		// The default row has a text label instead of an icon, gets no listeners and is not part
		// of the ordering check.
		Label defaultPriorityLabel = new Label(parent, SWT.CENTER);
		defaultPriorityLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false,
				false, 1, 1));
		defaultPriorityLabel.setText(ExportMessages.Default_Priority);

		Spinner spinner = new Spinner(parent, SWT.BORDER);
		spinner.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false,
				false, 1, 1));
		// Passing DEFAULT_PRIORITY_FLAG as the index makes setSpinnerValues read the default key
		// and setDefaultSpinner pick DEFAULT_PRIORITY.
		setSpinnerValues(spinner, MSExportConstants.DEFAULT_PRIORITY_FLAG);
		spinner.setVisible(true);
		spinners.add(spinner);
	}

	private void createDescription(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(10, 5)
				.extendedMargins(10, 10, 20, 20).applyTo(composite);
		GridDataFactory.fillDefaults().span(2, 2).grab(true, true)
				.applyTo(composite);
		composite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		Label descriptionLabel = new Label(composite, SWT.NONE);
		descriptionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false, 2, 2));
		descriptionLabel.setText(ExportMessages.PriorityPage_Text);

		Label fenbevoLabel = new Label(parent, SWT.CENTER);
		// Only the first FontData's name and height are reused; the style is replaced by bold.
		FontData fontData = fenbevoLabel.getFont().getFontData()[0];
		final Font font = new Font(parent.getDisplay(), new FontData(
				fontData.getName(), fontData.getHeight(), SWT.BOLD));
		// Both header labels share the bold font, so it is disposed with their parent.
		parent.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		fenbevoLabel.setFont(font);
		fenbevoLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false,
				false, 1, 1));
		fenbevoLabel.setText(ExportMessages.FenbeVo_Priority_Text);

		Label msprojectLabel = new Label(parent, SWT.CENTER);
		msprojectLabel.setFont(font);
		msprojectLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false,
				false, 1, 1));
		msprojectLabel.setText(ExportMessages.MSProject_Priority_Text);

	}

	private void checkPriorityMap() {
		// The guard makes the call do nothing until createWarningMessage has built both labels, or
		// once they are disposed; since those labels are built after createMappings, the spinner
		// list is complete whenever the check runs.
		if (imageLabel != null && !imageLabel.isDisposed()
				&& warningLabel != null && !warningLabel.isDisposed()) {
			imageLabel.setVisible(!isAllPriorityValid());
			warningLabel.setVisible(!isAllPriorityValid());
		}
	}

	private boolean isAllPriorityValid() {
		// Compares neighbours (0,1) through (7,8), which covers the nine level spinners only. The
		// map is valid when each value is greater than the next: 1000, 980, 960 passes, but 500
		// followed by 500 fails.
		for (int i = 0; i < 8; i++) {
			if (comparePriority(spinners.get(i), spinners.get(i + 1))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true when the pair is out of order, that is when the earlier value is not greater
	 * than the later one.
	 */
	private boolean comparePriority(Spinner preSpinner, Spinner nextSpinner) {
		if (preSpinner.getSelection() <= nextSpinner.getSelection()) {
			return true;
		}
		return false;
	}

	/* MIN & MAX & RANGE */
	private static final int MAX_VALUE = 1000;

	private static final int MIN_VALUE = 0;

	/**
	 * The spinner's arrows change the value by 20, so going from 0 to the 1000 maximum takes 50
	 * steps.
	 */
	private static final int INCREMENT = 20;

	/**
	 * A missing default-priority key means the store was never filled in. In that case
	 * initPriorityMap writes every default and this spinner takes its value from the constants.
	 * Otherwise it reads PREFIX_PRIORITY plus i, where i is 0 to 8 for a level or
	 * DEFAULT_PRIORITY_FLAG for the default row.
	 */
	private void setSpinnerValues(Spinner spinner, int i) {
		spinner.setMinimum(MIN_VALUE);
		spinner.setMaximum(MAX_VALUE);
		spinner.setIncrement(INCREMENT);
		if (!doGetPreferenceStore().contains(
				MSExportConstants.PREFIX_PRIORITY + MSExportConstants.DEFAULT_PRIORITY_FLAG)) {
			initPriorityMap();
			setDefaultSpinner(spinner, i);
		} else {
			spinner.setSelection(doGetPreferenceStore().getInt(
					MSExportConstants.PREFIX_PRIORITY + i));
		}
	}

	private void setDefaultSpinner(Spinner spinner, int i) {
		if (MSExportConstants.DEFAULT_PRIORITY_FLAG == i) {
			spinner.setSelection(MSExportConstants.DEFAULT_PRIORITY);
		} else {
			spinner.setSelection(MSExportConstants.DEFAULT_PRIORITYS[i]);
		}
	}

	/**
	 * Writes the nine level defaults under PREFIX_PRIORITY plus 0 to 8, then DEFAULT_PRIORITY
	 * under the default key that setSpinnerValues checks.
	 */
	private void initPriorityMap() {
		for (int i = 0; i < 9; i++) {
			doGetPreferenceStore().setValue(
					MSExportConstants.PREFIX_PRIORITY + i,
					MSExportConstants.DEFAULT_PRIORITYS[i]);
		}
		doGetPreferenceStore().setValue(
				MSExportConstants.PREFIX_PRIORITY + MSExportConstants.DEFAULT_PRIORITY_FLAG,
				MSExportConstants.DEFAULT_PRIORITY);
	}

	private void createWarningMessage(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(10, 5).numColumns(2)
				.extendedMargins(0, 10, 5, 5).applyTo(composite);
		GridDataFactory.fillDefaults().span(2, 2).grab(true, true)
				.align(SWT.CENTER, SWT.CENTER).applyTo(composite);
		imageLabel = new Label(composite, SWT.NONE);
		ImageDescriptor img = MindMapUI.getImages().get(
				"icons/misc/warning.png");
		if (img != null)
			imageLabel.setImage(img.createImage());
		imageLabel.addDisposeListener(imageDisposer);

		warningLabel = new Label(composite, SWT.NONE);
		warningLabel
				.setText(ExportMessages.Priority_warningMessage);
		warningLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
	}

	/**
	 * Replaces the standard button bar with a white strip whose inner composite holds the buttons
	 * at the bottom right, and returns that inner composite.
	 */
	protected Control createButtonBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 10, 5)
				.applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		composite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		Composite buttonBar = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(buttonBar);
		GridDataFactory.fillDefaults().grab(true, true)
				.align(SWT.END, SWT.END).applyTo(buttonBar);
		buttonBar.setBackground(composite.getBackground());
		// JFace's createButton adds one column to the parent's GridLayout per button, which is why
		// buttonBar is given a GridLayout first.
		createButtonsForButtonBar(buttonBar);
		return buttonBar;
	}

	@Override
	protected void okPressed() {
		// Values are saved before super.okPressed closes the dialog, while the spinners still
		// exist.
		saveChange();
		super.okPressed();
	}

	private void saveChange() {
		// Spinner i is written under PREFIX_PRIORITY plus i for i from 0 to 9, where index 9 is
		// the default spinner added last in createMappings.
		for (int i = 0; i < 10; i++) {
			doGetPreferenceStore().setValue(
					MSExportConstants.PREFIX_PRIORITY + i,
					spinners.get(i).getSelection());
		}
	}

}
