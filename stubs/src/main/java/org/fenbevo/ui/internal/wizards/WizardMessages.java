// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.internal.wizards;

/** The host's wizard texts (English). */
public class WizardMessages {
    public static String DocumentExportPage_SettingsGroup_title = "Settings"; //$NON-NLS-1$
    public static String DocumentExportPage_AllContents_text = "All contents"; //$NON-NLS-1$
    public static String DocumentExportPage_IncludeAttachment = "Attachments"; //$NON-NLS-1$
    public static String DocumentExportPage_IncludeHyperlink = "Hyperlinks"; //$NON-NLS-1$
    public static String DocumentExportPage_IncludeMarkers = "Markers"; //$NON-NLS-1$
    public static String DocumentExportPage_IncludeLabels = "Labels"; //$NON-NLS-1$
    public static String DocumentExportPage_IncludeImage = "Images"; //$NON-NLS-1$
    public static String DocumentExportPage_IncludeNotes = "Notes"; //$NON-NLS-1$
    public static String DocumentExportPage_IncludeRelationships = "Relationships"; //$NON-NLS-1$
    public static String DocumentExportPage_IncludeSummaries = "Summaries"; //$NON-NLS-1$
    public static String DocumentExportPage_IncludeFloatingTopics = "Floating topics"; //$NON-NLS-1$
    public static String DocumentExportPage_TargetFile_label = "To file:"; //$NON-NLS-1$
    public static String DocumentExportPage_Browse_text = "Browse..."; //$NON-NLS-1$
    public static String DocumentExportPage_AllFiles_filterName = "All Files (*.*)"; //$NON-NLS-1$
    public static String DocumentExportPage_Sample_CentralTopic = "Central Topic"; //$NON-NLS-1$
    public static String DocumentExportPage_Sample_MainTopic1 = "Main Topic 1"; //$NON-NLS-1$
    public static String DocumentExportPage_Sample_Subtopic1 = "Subtopic 1"; //$NON-NLS-1$
    public static String DocumentExportPage_Sample_Subtopic2 = "Subtopic 2"; //$NON-NLS-1$
    public static String DocumentExportPage_Sample_Summary1 = "Summary"; //$NON-NLS-1$
    public static String DocumentExportPage_Sample_FloatingTopic1 = "Floating Topic"; //$NON-NLS-1$
    public static String DocumentExportPage_Sample_Label1 = "Label 1"; //$NON-NLS-1$
    public static String DocumentExportPage_Sample_Label2 = "Label 2"; //$NON-NLS-1$
    public static String DocumentExportPage_Sample_Notes = "Notes of the main topic."; //$NON-NLS-1$
    public static String Export_SeeAlso = "See also"; //$NON-NLS-1$
}
