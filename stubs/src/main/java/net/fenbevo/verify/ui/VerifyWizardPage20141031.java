// Stand-in for the host program (not its code): written from the plug-in's calls only.
package net.fenbevo.verify.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The licence check in front of an export: it says that the export needs a verified account and
 * never completes, so the wizard's Finish stays off.
 */
public class VerifyWizardPage20141031 extends WizardPage {

    protected final String jobName;

    public VerifyWizardPage20141031(String pageName, String jobName) {
        super(pageName, jobName, null);
        this.jobName = jobName;
        setDescription(getMessageText());
        setPageComplete(false);
    }

    protected String getMessageText() {
        return NLS.bind("{0} needs a verified account. Sign in with a verified account to go on.", //$NON-NLS-1$
                jobName);
    }

    public void createControl(Composite parent) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(getMessageText());
        setControl(label);
    }

    @Override
    public boolean isPageComplete() {
        return false;
    }
}
