// Stand-in for the host program (not its code): written from the plug-in's calls only.
package net.fenbevo.verify.ui;

import org.eclipse.osgi.util.NLS;

/** The licence check for exports that need a Pro account; it never completes either. */
public class VerifyWizardPageWithPro20141031 extends VerifyWizardPage20141031 {

    public VerifyWizardPageWithPro20141031(String pageName, String jobName) {
        super(pageName, jobName);
    }

    @Override
    protected String getMessageText() {
        return NLS.bind("{0} needs a verified Pro account. Sign in with a Pro account to go on.", //$NON-NLS-1$
                jobName);
    }
}
