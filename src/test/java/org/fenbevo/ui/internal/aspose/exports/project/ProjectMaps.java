/*
 * Builds a mind map with task info in a temp directory and runs ProjectExporter on it the way the
 * wizard does, reading the written .mpp back with MPXJ. It also holds helpers the dialog and page
 * tests use: finding controls, reading and setting spinners, and clearing the stored priority
 * mapping. The editor handed to the exporter only gives it the location of the map file.
 */
package org.fenbevo.ui.internal.aspose.exports.project;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IEditorInput;
import org.fenbevo.core.Core;
import org.fenbevo.core.INotes;
import org.fenbevo.core.IPlainNotesContent;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.example.PlatformLauncher;
import org.fenbevo.gef.ui.editor.IGraphicalEditor;
import org.fenbevo.ui.internal.aspose.AsposePlugin;
import org.fenbevo.ui.internal.aspose.exports.MSExportConstants;
import org.fenbevo.ui.internal.taskinfo.TaskInfoUtils;
import org.fenbevo.ui.wizards.IExportPart;
import org.mpxj.ProjectFile;
import org.mpxj.reader.UniversalProjectReader;

/** A map with task info, ids in map order 1 Plan, 2 Design, 3 Build, 4 Code, 5 Test, 6 Review, 7 Ideas. */
final class ProjectMaps {

    /**
     * A temp directory holding the map file location and every exported .mpp file.
     */
    final File dir;
    final ISheet sheet;
    final ITopic root;
    /**
     * A lambda that returns the proxy editor input built below.
     */
    final IGraphicalEditor editor;

    ProjectMaps() throws Exception {
        // The platform must be running before the workbook is created.
        PlatformLauncher.start();
        dir = Files.createTempDirectory("mpp").toFile();
        IWorkbook wb = Core.getWorkbookBuilder().createWorkbook();
        sheet = wb.getPrimarySheet();
        root = sheet.getRootTopic();
        root.setTitleText("Plan");
        // Ideas is created first but is detached, and it still gets id 7, after every attached
        // topic.
        ITopic ideas = topic(wb, root, "Ideas", ITopic.DETACHED, "2025-01-13 08:00", "2025-01-14 18:00");
        ITopic design = topic(wb, root, "Design", ITopic.ATTACHED, "2025-01-03 09:00", "2025-01-06 12:00");
        ITopic build = topic(wb, root, "Build", ITopic.ATTACHED, null, null);
        ITopic code = topic(wb, build, "Code", ITopic.ATTACHED, "2025-01-07 08:00", "2025-01-08 17:00");
        ITopic test = topic(wb, build, "Test", ITopic.ATTACHED, "2025-01-09 08:00", "2025-01-10 17:00");
        // A tab and a newline in the title show how such characters are written into a task name.
        ITopic review = topic(wb, root, "Re\tview\nnow", ITopic.ATTACHED, null, null);
        design.addMarker("priority-2");
        build.addMarker("priority-9");
        // Progress 100 marks Build as completed, which is what the skip option looks at.
        TaskInfoUtils.setContent(build, TaskInfoUtils.PROGRESS, "100");
        TaskInfoUtils.setContent(design, TaskInfoUtils.ASSIGNED_TO, "Ann");
        TaskInfoUtils.setContent(test, TaskInfoUtils.ASSIGNED_TO, "Ann");
        // The first argument is the dependent task and the second its predecessor, so this gives
        // the link "2 FS 3".
        TaskInfoUtils.addDependency(build, design, "FS");
        TaskInfoUtils.addDependency(build, design, "FF"); // not written: Build has children
        TaskInfoUtils.addDependency(code, design, "FF");
        TaskInfoUtils.addDependency(test, code, "SF");
        TaskInfoUtils.addDependency(ideas, design, "SS");
        TaskInfoUtils.addDependency(review, design, "SS"); // no task for Review but in All
        IPlainNotesContent notes = (IPlainNotesContent) wb.createNotesContent(INotes.PLAIN);
        notes.setTextContent("Spec first");
        design.getNotes().setContent(INotes.PLAIN, notes);
        design.setHyperlink("https://example.org/spec");
        // A relative file link; the exporter resolves it against the directory of mapFile.
        code.setHyperlink("file:src/Main.java");
        File mapFile = new File(dir, "plan.xmind");
        // The proxy answers getAdapter(File.class) with the map file and returns null for every
        // other call. The map file itself is not written here.
        IEditorInput input = (IEditorInput) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IEditorInput.class },
                (p, m, a) -> "getAdapter".equals(m.getName()) && a[0] == File.class ? mapFile : null);
        editor = () -> input;
    }

    /**
     * start and end may be null, as for Build and Review, which then have no dates of their own.
     */
    private static ITopic topic(IWorkbook wb, ITopic parent, String title, String type, String start,
            String end) {
        ITopic t = wb.createTopic();
        t.setTitleText(title);
        parent.add(t, type);
        TaskInfoUtils.setContent(t, TaskInfoUtils.START_DATE, start);
        TaskInfoUtils.setContent(t, TaskInfoUtils.END_DATE, end);
        return t;
    }

    /** Runs the exporter as the wizard does and reads the written file back with MPXJ. */
    ProjectFile export(String type, boolean skip, boolean include) throws Exception {
        // The file name comes from the arguments, for example "Flattruefalse.mpp", so different
        // exports do not overwrite each other.
        String path = new File(dir, type + skip + include + ".mpp").getPath();
        ProjectExporter exporter = new ProjectExporter(sheet, root, path, editor);
        DialogSettings settings = new DialogSettings("test");
        settings.put(MSExportConstants.PROJECT_TYPE, type);
        settings.put(MSExportConstants.SKIP_COMPLETED_TASKS, skip);
        settings.put("includeNotes", include);
        settings.put("includeHyperlink", include);
        exporter.setDialogSettings(settings);
        // The calls must come in this order: init, start with a display and a shell, write each
        // part, end. The file is only read back after end.
        exporter.init();
        exporter.start(Display.getDefault(), new Shell());
        for (IExportPart part : exporter.getParts()) {
            part.write(new NullProgressMonitor());
        }
        exporter.end();
        return new UniversalProjectReader().read(path);
    }

    /** The controls of a type under parent, in creation order. */
    static <T> List<T> find(Composite parent, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c)) {
                list.add(type.cast(c));
            }
            if (c instanceof Composite) {
                list.addAll(find((Composite) c, type));
            }
        }
        return list;
    }

    static String values(List<Spinner> spinners) {
        return spinners.stream().map(s -> "" + s.getSelection()).collect(Collectors.joining(" "));
    }

    static String stored(IPreferenceStore store) {
        // Reads the ten keys PREFIX_PRIORITY0 to PREFIX_PRIORITY9 as strings and joins them with
        // spaces.
        return IntStream.range(0, 10).mapToObj(i -> store.getString(MSExportConstants.PREFIX_PRIORITY + i))
                .collect(Collectors.joining(" "));
    }

    /** Sets a value as the user would, so that the page's listeners run. */
    static void set(Spinner spinner, int value) {
        spinner.setSelection(value);
        // setSelection does not send a Modify event, so one is sent by hand with an empty event.
        spinner.notifyListeners(SWT.Modify, new Event());
    }

    static String priorities(ProjectFile file) {
        return file.getTasks().stream().map(t -> "" + t.getPriority().getValue())
                .collect(Collectors.joining(" "));
    }

    /** Forgets the stored priority mapping. */
    static IPreferenceStore clearPriorities() throws Exception {
        PlatformLauncher.start();
        IPreferenceStore store = AsposePlugin.getDefault().getPreferenceStore();
        // Resets each of the ten priority keys, so every test starts from the default mapping.
        for (int i = 0; i < 10; i++) {
            store.setToDefault(MSExportConstants.PREFIX_PRIORITY + i);
        }
        return store;
    }
}
