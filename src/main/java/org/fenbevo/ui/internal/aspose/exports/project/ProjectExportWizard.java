/*
 * Sets up the wizard that exports the current mind map to an MS Project .mpp file. Its pages are a
 * verification page followed by a ProjectExportPage, whose file dialog puts the .mpp filter first.
 * createExporter builds a ProjectExporter from the map's sheet, central topic, target path and
 * editor, and hands it the wizard's dialog settings before initialising it.
 */
package org.fenbevo.ui.internal.aspose.exports.project;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.fenbevo.verify.ui.VerifyUI20141031;
import net.fenbevo.verify.ui.VerifyWizardPageWithPro20141031;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.fenbevo.ui.internal.aspose.AsposePlugin;
import org.fenbevo.ui.internal.aspose.exports.ExportMessages;
import org.fenbevo.ui.mindmap.IMindMap;
import org.fenbevo.ui.mindmap.MindMapUI;
import org.fenbevo.ui.wizards.DocumentExportWizard;
import org.fenbevo.ui.wizards.IExporter;

public class ProjectExportWizard extends DocumentExportWizard {

	private static final String PAGE_NAME = "org.fenbevo.ui.export.ProjectExportPage";

	/**
	 * Names the Aspose plugin dialog settings section that this wizard uses.
	 */
	private static final String SECTION_NAME = "org.fenbevo.ui.export.mpp";

	private static final String FILE_EXT = ".mpp"; //$NON-NLS-1$

	/**
	 * Set in addValidPages and later used by handleExportException to show errors.
	 */
	private ProjectExportPage page;

	private class ProjectExportPage extends ProjectExportPageBase {

		public ProjectExportPage() {
			super(PAGE_NAME, ExportMessages.ProjectPage_Title);
			setDescription(ExportMessages.ProjectPage_Description);
		}

		@Override
		protected void setDialogFilters(FileDialog dialog,
				List<String> filterNames, List<String> filterExtensions) {
			// Inserting at index 0 puts the .mpp filter ahead of any entries already in the lists.
			filterNames.add(0, ExportMessages.ProjectPage_FilterName);
			filterExtensions.add(0, "*" + FILE_EXT);
			super.setDialogFilters(dialog, filterNames, filterExtensions);
		}
	}

	public ProjectExportWizard() {
		setWindowTitle(ExportMessages.ProjectWizard_WindowTitle);
		setDialogSettings(AsposePlugin.getDialogSettings(SECTION_NAME));
		setDefaultPageImageDescriptor(MindMapUI.getImages().getWizBan(
				"export_wiz.png"));
	}

	protected IExporter createExporter() {
		IMindMap mindmap = getSourceMindMap();
		ProjectExporter exporter = new ProjectExporter(mindmap.getSheet(),
				mindmap.getCentralTopic(), getTargetPath(), getSourceEditor());
		// The settings are set before init(), so the exporter already has them when it
		// initialises.
		exporter.setDialogSettings(getDialogSettings());
		exporter.init();
		return exporter;
	}

	protected void addValidPages() {
		addPage(new VerifyWizardPageWithPro20141031("ExportToProject",
				ExportMessages.ProjectExportJob_Name));
		// The verification page comes first; the export page is also kept in a field so errors can
		// be reported on it.
		addPage(page = new ProjectExportPage());
	}

	protected String getFormatName() {
		return ExportMessages.ProjectWizard_FormatName;
	}

	@Override
	protected boolean isExtensionCompatible(String path, String extension) {
		// Requires both the superclass check and a case-insensitive .mpp match, so an extension of
		// ".MPP" passes this test and ".xml" fails it.
		if (super.isExtensionCompatible(path, extension)
				&& FILE_EXT.equalsIgnoreCase(extension))
			return true;
		return false;
	}

	@Override
	protected void handleExportException(Throwable e) {
		super.handleExportException(e);
		// After the superclass's own handling, shows the exception's localized message on the
		// export page.
		page.setErrorMessage(e.getLocalizedMessage());
	}

	@Override
	protected String getSuggestedFileName() {
		// Appends the extension, so a suggested name of "Plan" becomes "Plan.mpp".
		return super.getSuggestedFileName() + FILE_EXT;
	}

	@Override
	protected void doExport(IProgressMonitor monitor, Display display,
			Shell parentShell) throws InvocationTargetException,
			InterruptedException {
		// Records one usage event for each export before the export itself runs.
		VerifyUI20141031.getUsageDataCollector().trackEvent("Export", "ExportToProject");
		super.doExport(monitor, display, parentShell);
	}
}
