/*
 * Exports the shared ProjectMaps map with different settings and checks the tasks MPXJ reads back:
 * which tasks are written, their ids, outline levels, durations, dates, resources, links, notes
 * and hyperlinks. The map is built once for the whole class, and each export writes to its own
 * file.
 */
package org.fenbevo.ui.internal.aspose.exports.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDateTime;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.mpxj.ProjectFile;
import org.mpxj.Relation;
import org.mpxj.Task;

class ProjectExporterTest {

    /**
     * Built once in setUp, after the stored priorities are cleared, so the default mapping is
     * used.
     */
    private static ProjectMaps maps;

    @BeforeAll
    static void setUp() throws Exception {
        ProjectMaps.clearPriorities();
        maps = new ProjectMaps();
    }

    /**
     * Lists each predecessor relation as "predecessor type successor", for example "2 FS 3" for
     * Design before Build.
     */
    private static String links(ProjectFile file) {
        return file.getTasks().stream().flatMap(t -> t.getPredecessors().stream())
                .map((Relation r) -> r.getPredecessorTask().getID() + " " + r.getType() + " "
                        + r.getSuccessorTask().getID())
                .collect(Collectors.joining(", "));
    }

    /**
     * Only "All" includes Review (6). Ideas keeps id 7 even when Review is left out, so ids follow
     * map order and gaps are kept. Flat gives every task a null outline level. Skipping drops the
     * completed Build (3) in Flat but not in Hierarchical.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "All|false|1 Plan 1, 2 Design 2, 3 Build 2, 4 Code 3, 5 Test 3, 6 Re       view    now 2, 7 Ideas 2",
            "Hierarchical|true|1 Plan 1, 2 Design 2, 3 Build 2, 4 Code 3, 5 Test 3, 7 Ideas 2",
            "Flat|false|1 Plan null, 2 Design null, 3 Build null, 4 Code null, 5 Test null, 7 Ideas null",
            "Flat|true|1 Plan null, 2 Design null, 4 Code null, 5 Test null, 7 Ideas null" })
    void exportTypeChoosesTasksIdsAndOutlineLevels(String type, boolean skip, String expected)
            throws Exception {
        ProjectFile file = maps.export(type, skip, true);
        assertEquals(expected, file.getTasks().stream()
                .map(t -> t.getID() + " " + t.getName() + " " + t.getOutlineLevel())
                .collect(Collectors.joining(", ")));
    }

    @Test
    void allTopicsCarryTheirTaskInfo() throws Exception {
        ProjectFile file = maps.export("All", false, true);
        // Default mapping: 500 for unmarked tasks, 800 for Design's priority-2 and 100 for Build's
        // priority-9.
        assertEquals("500 800 100 500 500 500 500", ProjectMaps.priorities(file));
        // Design runs from Friday 09:00 to Monday 12:00: 15 + 12 hours without the weekend
        assertEquals("177.0h 27.0h 81.0h 33.0h 33.0h 0.0h 34.0h", file.getTasks().stream()
                .map(t -> "" + t.getDuration()).collect(Collectors.joining(" ")));
        Task design = file.getTaskByID(2);
        Task test = file.getTaskByID(5);
        assertEquals(LocalDateTime.of(2025, 1, 3, 9, 0), design.getStart());
        assertEquals(LocalDateTime.of(2025, 1, 6, 12, 0), design.getFinish());
        // The project runs from the earliest task start to the latest task finish, the end of
        // Ideas.
        assertEquals(LocalDateTime.of(2025, 1, 3, 9, 0), file.getProjectProperties().getStartDate());
        assertEquals(LocalDateTime.of(2025, 1, 14, 18, 0), file.getProjectProperties().getFinishDate());
        assertEquals("Ann", design.getResourceAssignments().get(0).getResource().getName());
        assertEquals("Ann", test.getResourceAssignments().get(0).getResource().getName());
        // Both assignments are to "Ann", yet each has its own resource object, so there are two
        // resources.
        assertEquals(2, file.getResources().size());
        assertNotSame(design.getResourceAssignments().get(0).getResource(),
                test.getResourceAssignments().get(0).getResource());
        // Build's FF link is not there, since Build has children. Design's SS links go to both
        // Review (6) and Ideas (7).
        assertEquals("2 FS 3, 2 FF 4, 4 SF 5, 2 SS 6, 2 SS 7", links(file));
        assertEquals("Spec first", design.getNotes());
        assertEquals("https://example.org/spec", design.getHyperlink());
        assertEquals("https://example.org/spec", design.getHyperlinkAddress());
        // The relative link "file:src/Main.java" is resolved against the directory of the map file
        // that the editor input reports.
        String code = "file:" + maps.dir.getAbsolutePath() + "/src/Main.java";
        assertEquals(code, file.getTaskByID(4).getHyperlink());
        assertEquals(code, file.getTaskByID(4).getHyperlinkAddress());
    }

    @Test
    void skippedTasksLoseTheirLinksAndTheIncludeOptionsCanBeTurnedOff() throws Exception {
        ProjectFile file = maps.export("Flat", true, false);
        // Build is skipped, so its FS link is gone. Review is not written in Flat, so its SS link
        // is gone too. With the include options off, notes are empty and hyperlinks are null.
        assertEquals("2 FF 4, 4 SF 5, 2 SS 7", links(file));
        assertEquals("", file.getTaskByID(2).getNotes());
        assertNull(file.getTaskByID(2).getHyperlink());
        assertNull(file.getTaskByID(4).getHyperlinkAddress());
    }
}
