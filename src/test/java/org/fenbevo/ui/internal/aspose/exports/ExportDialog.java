/*
 * Test helper that opens a document export wizard in a real dialog without blocking, then lets
 * tests find widgets by type or label and click them. A test gets a dialog from open(), which
 * starts the platform first. It reads pages through settingsPage() or wizard(), finds controls
 * with find() and button(), and changes them with click(), which sends the Selection events that
 * the wizard's listeners react to.
 */
package org.fenbevo.ui.internal.aspose.exports;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.fenbevo.example.PlatformLauncher;
import org.fenbevo.ui.wizards.DocumentExportWizard;

/** Opens export wizards the way the host does and finds and works their widgets. */
public class ExportDialog extends WizardDialog {

    public ExportDialog(DocumentExportWizard wizard) {
        // Each dialog gets its own new shell on the default display as its parent.
        super(new Shell(Display.getDefault()), wizard);
    }

    /** Opens the wizard (not blocking) on the given dialog settings; its pages are all built. */
    public static ExportDialog open(Supplier<? extends DocumentExportWizard> wizards, IDialogSettings settings)
            throws Exception {
        PlatformLauncher.start();
        // Makes sure a display exists on this thread before the wizard and its shell are built.
        Display.getDefault();
        DocumentExportWizard wizard = wizards.get();
        wizard.setDialogSettings(settings);
        ExportDialog dialog = new ExportDialog(wizard);
        // Not blocking means open() returns at once, so the test drives the widgets itself while
        // the dialog stays open.
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    public static ExportDialog open(Supplier<? extends DocumentExportWizard> wizards) throws Exception {
        return open(wizards, new DialogSettings("test")); //$NON-NLS-1$
    }

    public DocumentExportWizard wizard() {
        return (DocumentExportWizard) getWizard();
    }

    /** Without the stop button, whose SVG icon SWT 3.132 cannot draw on Java 17. */
    @Override
    protected ProgressMonitorPart createProgressMonitorPart(Composite composite, GridLayout layout) {
        return new ProgressMonitorPart(composite, layout, false);
    }

    public boolean isFinishEnabled() {
        return getButton(IDialogConstants.FINISH_ID).isEnabled();
    }

    /** The settings page's control (the page after the verify page). */
    public Control settingsPage() {
        // Index 1 depends on the wizard's page order, where the verify page comes first.
        return getWizard().getPages()[1].getControl();
    }

    /**
     * Depth-first, with the root itself checked first, so the results follow the widget tree
     * order.
     */
    public static <T extends Control> List<T> find(Control root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof Composite)
            for (Control child : ((Composite) root).getChildren())
                found.addAll(find(child, type));
        return found;
    }

    public static Button button(Control root, String text) {
        for (Button b : find(root, Button.class))
            if (text.equals(b.getText()))
                return b;
        // Returns the first button in tree order whose text matches exactly, or null when no
        // button matches.
        return null;
    }

    /** Selects a button as a click does, radio siblings losing their selection first. */
    public static void click(Button button, boolean selected) {
        if ((button.getStyle() & SWT.RADIO) != 0) {
            for (Control c : button.getParent().getChildren())
                if (c != button && c instanceof Button && ((Button) c).getSelection()) {
                    ((Button) c).setSelection(false);
                    // setSelection alone sends no event, so each sibling's listeners are notified
                    // here, as SWT does for radio buttons in the same parent.
                    c.notifyListeners(SWT.Selection, new Event());
                }
        }
        button.setSelection(selected);
        button.notifyListeners(SWT.Selection, new Event());
    }
}
