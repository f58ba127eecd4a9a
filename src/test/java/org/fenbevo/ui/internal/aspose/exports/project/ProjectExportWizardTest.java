/*
 * Runs the Project export wizard from creating its pages through performFinish on the shared test
 * map. It then reads the .mpp file back, checks the task priorities, and checks that an export
 * usage event was recorded.
 */
package org.fenbevo.ui.internal.aspose.exports.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import net.fenbevo.verify.ui.VerifyUI20141031;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.fenbevo.ui.mindmap.MindMap;
import org.junit.jupiter.api.Test;
import org.mpxj.ProjectFile;
import org.mpxj.reader.UniversalProjectReader;

class ProjectExportWizardTest {

    @Test
    void performFinishWritesTheMapAsAProjectFile() throws Exception {
        ProjectMaps.clearPriorities();
        ProjectMaps maps = new ProjectMaps();
        ProjectExportWizard wizard = new ProjectExportWizard();
        // The type goes into the wizard's own settings before the pages are created, so the pages
        // start with "All".
        wizard.getDialogSettings().put("projectType", "All");
        wizard.setSourceMindMap(new MindMap(maps.sheet));
        wizard.setSourceEditor(maps.editor);
        wizard.addPages();
        wizard.createPageControls(new Shell(Display.getDefault()));
        // The target has no extension; the file is then read back from "plan.mpp".
        wizard.setTargetPath(new File(maps.dir, "plan").getPath());
        assertTrue(wizard.performFinish());
        // the extension is added to a path without one
        ProjectFile file = new UniversalProjectReader().read(new File(maps.dir, "plan.mpp"));
        // The stored priorities were cleared above, so the default mapping applies: 500 for
        // unmarked tasks, 800 for priority-2 and 100 for priority-9.
        assertEquals("500 800 100 500 500 500 500", ProjectMaps.priorities(file));
        assertTrue(VerifyUI20141031.getUsageDataCollector().getEvents()
                .contains("Export/ExportToProject"));
    }
}
