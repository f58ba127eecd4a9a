/*
 * Holds the localized UI strings for the export wizards, their pages and their background jobs,
 * covering the Word, PowerPoint, OpenDocument, Excel, PDF, RTF, CSV and project formats. The
 * static initializer hands the class to NLS. NLS reads the properties bundle named by BUNDLE_NAME
 * and writes each message into the public static String field of the same name. Callers just read
 * the fields, for example ExportMessages.MSExportWizardPage_Browse_Text. The values are in place
 * once the class has been initialized.
 */
package org.fenbevo.ui.internal.aspose.exports;

import org.eclipse.osgi.util.NLS;

public class ExportMessages extends NLS {
    /**
     * Base name of the properties bundle NLS loads: the dotted path resolves to
     * messages.properties in this package, with locale variants looked up beside it in the usual
     * resource bundle way.
     */
    private static final String BUNDLE_NAME = "org.fenbevo.ui.internal.aspose.exports.messages"; //$NON-NLS-1$

    //word
    public static String WordWizard_WindowTitle;
    /**
     * NLS matches each field to a bundle key by exact name, so renaming a field also means
     * renaming its key in every properties file. The same run of wizard, page and job strings
     * repeats for each format below.
     */
    public static String WordWizard_FormatName;
    
    public static String WordPage_Title;
    public static String WordPage_Description;
    public static String WordPage_FilterName;
    
    public static String WordExportJob_Name;
    
    //word2007
    public static String Word2007Wizard_WindowTitle;
    public static String Word2007Wizard_FormatName;
    
    public static String Word2007Page_Title;
    public static String Word2007Page_Description;
    public static String Word2007Page_FilterName;
    
    public static String Word2007ExportJob_Name;
    
    //ppt
    public static String PPTWizard_WindowTitle;
    public static String PPTWizard_FormatName;
    
    public static String PPTPage_Title;
    public static String PPTPage_Description;
    public static String PPTPage_FilterName;
    
    public static String PPTExportJob_Name;
    
    //ppt2007
    public static String PPT2007Wizard_WindowTitle;
    public static String PPT2007Wizard_FormatName;
    
    public static String PPT2007Page_Title;
    public static String PPT2007Page_Description;
    public static String PPT2007Page_FilterName;
    
    public static String PPT2007ExportJob_Name;   
    
    //odp
    public static String ODPWizard_WindowTitle;
    public static String ODPWizard_FormatName;
    
    public static String ODPPage_Title;
    public static String ODPPage_Description;
    public static String ODPPage_FilterName;
    
    public static String ODPExportJob_Name;     
    
    //excel
    public static String ExcelWizard_WindowTitle;
    public static String ExcelWizard_FormatName;
    
    public static String ExcelPage_Title;
    public static String ExcelPage_Description;
    public static String ExcelPage_FilterName;
    
    public static String ExcelExportJob_Name;   
    
    //excel2007
    public static String Excel2007Wizard_WindowTitle;
    public static String Excel2007Wizard_FormatName;
    
    public static String Excel2007Page_Title;
    public static String Excel2007Page_Description;
    public static String Excel2007Page_FilterName;
    
    public static String Excel2007ExportJob_Name;   
    
    //pdf
    public static String PDFWizard_WindowTitle;
    public static String PDFWizard_FormatName;
    
    public static String PDFPage_Title;
    public static String PDFPage_Description;
    public static String PDFPage_FilterName;
    
    public static String PDFExportJob_Name;  
    
    //odt
    public static String ODTWizard_WindowTitle;
    public static String ODTWizard_FormatName;
    
    public static String ODTPage_Title;
    public static String ODTPage_Description;
    public static String ODTPage_FilterName;
    
    public static String ODTExportJob_Name;
    
    //rtf
    public static String RTFWizard_WindowTitle;
    public static String RTFWizard_FormatName;
    
    public static String RTFPage_Title;
    public static String RTFPage_Description;
    public static String RTFPage_FilterName;
    
    public static String RTFExportJob_Name; 
    
    //csv
    
    public static String CSVWizard_WindowTitle;
    public static String CSVWizard_FormatName;
    
    public static String CSVPage_Title;
    public static String CSVPage_Description;
    public static String CSVPage_FilterName;
    
    public static String CSVExportJob_Name; 
    
    //ods
    public static String ODSWizard_WindowTitle;
    public static String ODSWizard_FormatName;
    
    public static String ODSPage_Title;
    public static String ODSPage_Description;
    public static String ODSPage_FilterName;
    
    public static String ODSExportJob_Name; 
    
    //project
    
    public static String ProjectWizard_WindowTitle;
    public static String ProjectWizard_FormatName;
    
    public static String ProjectPage_Title;
    public static String ProjectPage_Description;
    public static String ProjectPage_FilterName;
    
    public static String ProjectExportJob_Name;
    
    /**
     * Option labels for the project export page, read in the same way as the format strings above.
     */
    public static String ProjectExportPage_IncludeHyperlinks;
    
    /**
     * Key matching is case-sensitive, so the bundle key for this field must also start with a
     * lowercase letter.
     */
    public static String projectExportPage_IncludeNotes;
        
    public static String ProjectExportPage_SkipCompletedTasks;
    public static String ProjectPage_TableLayout_Label;
	public static String ProjectExportPage_Button;
	public static String ProjectExportPage_content;
	/**
	 * These four labels line up by name with ALL_TOPICS, TASK_HIERARCHICAL, TASK_FLAT and
	 * TASK_SKIP in MSExportConstants.
	 */
	public static String ProjectExportPage_All_Topic;
	public static String ProjectExportPage_Hierarchical;
	public static String ProjectExportPage_Flat;
	public static String ProjectExportPage_Skip;

    /**
     * Excel table layout choices (pivot, merged cell, outline); the preview labels further down
     * use the same three names.
     */
    public static String ExcelPage_TableLayout_Label;
    public static String ExcelPage_TableLayout_Pivot;
    public static String ExcelPage_TableLayout_MergedCell;
    public static String ExcelPage_TableLayout_Outline;
    
    
    public static String ExcelPage_PreviewLabel_MergedCell;
    public static String ExcelPage_PreviewLabel_Pivot;
    public static String ExcelPage_PreviewLabel_Outline;
    
    /**
     * MSExportWizardPage uses this string and the Browse and SelectSaveDirectory strings for its
     * debug-only save-script group.
     */
    public static String MSExportWizardPage_SaveScript_Text;
    
    public static String MSExportWizardPage_Browse_Text;
    
    public static String MSExportWizardPage_SelectSaveDirectory_Text;
    
    public static String MSExportWizardPage_IncludeTaskInfo;

    public static String MSExportWizardPage_CentralTopicAsTitle;
    
    public static String MSExportWizardPage_FileFormat_Label;
    
	/**
	 * MSExportWizardPage.createContentControls uses this as the label beside its content-level
	 * combo.
	 */
	public static String DocumentPage_ContentLabel;
    
    public static String DocumentPage_ContentLevel1;
    public static String DocumentPage_ContentLevel2;
    public static String DocumentPage_ContentLevel3;
    public static String DocumentPage_ContentLevel4;
    public static String DocumentPage_ContentLevel5;
    public static String DocumentPage_ContentLevel6;
    public static String DocumentPage_ContentLevel7;
    public static String DocumentPage_ContentLevel8;
    public static String DocumentPage_ContentLevel9;
    
    /**
     * MSExportWizardPage.createNumberControls uses this as the label beside its numbering-level
     * combo.
     */
    public static String DocumentPage_NumberLabel;
    
    public static String DocumentPage_NumberLevel1;
    public static String DocumentPage_NumberLevel2;
    public static String DocumentPage_NumberLevel3;
    public static String DocumentPage_NumberLevel4;
    public static String DocumentPage_NumberLevel5;
    public static String DocumentPage_NumberLevel6;
    public static String DocumentPage_NumberLevel7;
    public static String DocumentPage_NumberLevel8;
    public static String DocumentPage_NumberLevel9;        
    
    public static String ExcelExporter_TaskInfo_Marker;
    
    /**
     * Row, column and label strings for the option that places the root topic on an Excel sheet.
     */
    public static String ExcelPage_RootTopicPosition_row;
    
    public static String ExcelPage_RootTopicPosition_column;
    
    public static String ExcelPage_RootTopicPosition_label;
    
    /**
     * Strings for the priority mapping page and its dialog, including the warning text.
     */
    public static String PriorityPage_Text;
    public static String FenbeVo_Priority_Text;
	public static String MSProject_Priority_Text;
	public static String Default_Priority;
	public static String Priority;
	public static String Priority_warningMessage;
	public static String PriorityMappingDialog_Title;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, ExportMessages.class);
    }

    /**
     * Private so the class is never instantiated; it serves only as a holder of static fields,
     * filled when the class is initialized.
     */
    private ExportMessages() {
    }
}
