/*
 * Builds the settings area of the MS Project export page: a bold heading, three radio buttons
 * choosing which topics to export, a skip-completed-tasks checkbox that applies only to the flat
 * mode, two include options, and a link that opens the priority mapping dialog. Choices are kept
 * in the page's dialog settings, with the radio group stored under "projectType", so they carry
 * over between runs of the wizard. createSettingsGroup must run first, because it creates the
 * resource manager that later font and colour lookups depend on.
 */
package org.fenbevo.ui.internal.aspose.exports.project;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.fenbevo.ui.internal.aspose.exports.ExportMessages;
import org.fenbevo.ui.internal.aspose.exports.MSExportConstants;
import org.fenbevo.ui.internal.aspose.exports.MSExportWizardPage;
import org.fenbevo.ui.internal.wizards.WizardMessages;
import org.fenbevo.ui.resources.ColorUtils;
import org.fenbevo.ui.resources.FontUtils;

public class ProjectExportPageBase extends MSExportWizardPage {

	/**
	 * Created in createSettingsGroup and tied to the parent control, so the fonts and colours it
	 * hands out are released when that control is disposed.
	 */
	private ResourceManager resources;

	/**
	 * The constant names are what gets stored in dialog settings and parsed back with valueOf, so
	 * renaming a constant makes an earlier stored value fail to parse.
	 */
	public enum ProjectExportType {
		All(ExportMessages.ProjectExportPage_All_Topic), Hierarchical(
				ExportMessages.ProjectExportPage_Hierarchical), Flat(
				ExportMessages.ProjectExportPage_Flat);

		private String description;

		private ProjectExportType(String description) {
			this.description = description;
		}

		public String getDescription() {
			return description;
		}
	}

	public ProjectExportPageBase(String pageName, String title) {
		super(pageName, title);
	}

	/**
	 * A two-column group holds a single container that fills it; createPropertyWidgets is the hook
	 * that fills that container.
	 */
	protected Control createSettingsGroup(Composite parent) {
		resources = new LocalResourceManager(JFaceResources.getResources(),
				parent);
		Group group = new Group(parent, SWT.NONE);
		group.setText(WizardMessages.DocumentExportPage_SettingsGroup_title);
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 20;
		layout.marginWidth = 7;
		layout.marginHeight = 7;
		group.setLayout(layout);

		Composite widgetContainer = new Composite(group, SWT.NONE);
		widgetContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));
		GridLayout containerLayout = new GridLayout(1, false);
		containerLayout.marginHeight = 0;
		containerLayout.marginWidth = 0;
		containerLayout.verticalSpacing = 7;
		widgetContainer.setLayout(containerLayout);

		createPropertyWidgets(widgetContainer);
		return group;
	}

	protected void createPropertyWidgets(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 10;
		gridLayout.verticalSpacing = 7;
		gridLayout.horizontalSpacing = 7;
		composite.setLayout(gridLayout);

		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		label.setText(ExportMessages.ProjectExportPage_content);
		// The bold font is derived from the parent's font and is created through the resource
		// manager, which owns it.
		label.setFont(resources.createFont(FontDescriptor
				.createFrom(FontUtils.bold(parent.getFont().getFontData(),
						true))));

		// These three sections are added to parent rather than composite, so they stack below the
		// heading composite in the one-column container.
		createBooleanContent(parent);

		createBooleanWidget(parent);
		
		createPriorityLink(parent);
	}

	private void createBooleanContent(final Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 37;
		gridLayout.verticalSpacing = 7;
		gridLayout.horizontalSpacing = 7;
		composite.setLayout(gridLayout);

		createRadio(composite, ProjectExportType.All);
		createRadio(composite, ProjectExportType.Hierarchical);

		// The Flat radio is the only one kept, because the skip option depends on it.
		final Widget flatWidget = createRadio(composite, ProjectExportType.Flat);

		Composite skipComposite = new Composite(composite, SWT.NONE);
		skipComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));
		GridLayout skipLayout = new GridLayout(1, false);
		skipLayout.marginWidth = 15;
		skipLayout.marginHeight = 0;
		skipLayout.verticalSpacing = 0;
		skipLayout.horizontalSpacing = 0;
		skipComposite.setLayout(skipLayout);

		final Widget skipWidget = createBooleanWidget(skipComposite,
				MSExportConstants.SKIP_COMPLETED_TASKS, ExportMessages.ProjectExportPage_Skip);
		// The checkbox starts enabled only when Flat is the stored type.
		if (skipWidget instanceof Button) {
			((Button) skipWidget)
					.setEnabled(getProjectExportTypeSelection(ProjectExportType.Flat));
		}

		// SWT sends Selection to a radio button both when it becomes selected and when another
		// radio takes over, so this runs on both changes: entering Flat enables the skip option,
		// and leaving it disables and unchecks the option.
		flatWidget.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (skipWidget instanceof Button) {
					((Button) skipWidget).setEnabled(((Button) flatWidget)
							.getSelection());
				}
				if (!((Button) flatWidget).getSelection()) {
					((Button) skipWidget).setSelection(false);
				}
			}

		});
	}

	private Widget createRadio(Composite parent,
			final ProjectExportType type) {
		// The enum constant is attached as widget data.
		final Button widget = new Button(parent, SWT.RADIO);
		widget.setText(type.getDescription());
		widget.setData(type);
		widget.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		widget.setSelection(getProjectExportTypeSelection(type));
		widget.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Only the radio that becomes selected writes the setting and refreshes the page
				// status; the deselection event is ignored, so the stored type is always the last
				// one chosen.
				if (widget.getSelection()) {
					getDialogSettings().put(MSExportConstants.PROJECT_TYPE,
							type.toString());
					updateStatus();
				}
			}
		});
		return widget;
	}

	/**
	 * Reads the stored type, falling back to All when nothing is stored, and returns whether type
	 * matches it. On a match the value is written back, so a missing setting becomes "All" once
	 * the All radio is created. A stored string that is not a constant name makes valueOf throw
	 * IllegalArgumentException.
	 */
	private boolean getProjectExportTypeSelection(ProjectExportType type) {
		String projectType = getDialogSettings().get(
				MSExportConstants.PROJECT_TYPE);
		ProjectExportType selection = projectType == null ? ProjectExportType.All
				: ProjectExportType.valueOf(projectType);
		boolean isSelection = type == selection;
		if (isSelection)
			getDialogSettings().put(MSExportConstants.PROJECT_TYPE,
					selection.toString());
		return isSelection;
	}

	/**
	 * This overload takes no key. It puts the two include options, keyed "includeHyperlink" and
	 * "includeNotes", in an indented composite and builds them with the inherited keyed overload.
	 */
	private void createBooleanWidget(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 20;
		gridLayout.verticalSpacing = 7;
		gridLayout.horizontalSpacing = 7;
		composite.setLayout(gridLayout);
		
		createBooleanWidget(composite, "includeHyperlink",
				ExportMessages.ProjectExportPage_IncludeHyperlinks);
		createBooleanWidget(composite, "includeNotes",
				ExportMessages.projectExportPage_IncludeNotes);
	}
	
	private void createPriorityLink(final Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 5;
		gridLayout.marginBottom = 5;
		gridLayout.verticalSpacing = 5;
		gridLayout.horizontalSpacing = 5;
		composite.setLayout(gridLayout);
		
		// The link colour is obtained through the resource manager, so that Color is released
		// along with it.
		Hyperlink link = new Hyperlink(composite, SWT.SINGLE);
		link.setText(ExportMessages.ProjectExportPage_Button);
		link.setForeground(resources.get(ColorUtils
				.toDescriptor("#0082F9"))); //$NON-NLS-1$
		link.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// A new dialog is opened on the page's shell each time the link is clicked.
				new PriorityMappingDialog(parent.getShell()).open();
			}
		});
	}

}
