// Example of the host's part, not part of the plug-in: starts the platform (PlatformLauncher) and
// then does what the host program would do with the plug-in:
//   export <WizardName> <outline.txt>  opens that export wizard on a map read from an outline file
//   prefs                              opens the priority mapping preference page
//   import <file.docx>                 imports a Word file into a new workbook and prints the sheet
package org.fenbevo.example;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.fenbevo.core.Core;
import org.fenbevo.core.ISheet;
import org.fenbevo.core.ITopic;
import org.fenbevo.core.IWorkbook;
import org.fenbevo.ui.internal.aspose.exports.ExportMessages;
import org.fenbevo.ui.internal.aspose.exports.project.PriorityMappingPrefPage;
import org.fenbevo.ui.internal.aspose.imports.document.WordImporter;
import org.fenbevo.ui.mindmap.MindMap;
import org.fenbevo.ui.wizards.DocumentExportWizard;

public final class Example {

    private static final String[] WIZARD_PACKAGES = { "cell", "document", "slide", "project" };

    private Example() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: export <WizardName> <outline.txt> | prefs | import <file.docx>");
            System.exit(2);
        }
        PlatformLauncher.start();
        try {
            switch (args[0]) {
            case "export":
                openWizard(args[1], readOutline(Path.of(args[2])));
                break;
            case "prefs":
                openPreferences();
                break;
            case "import":
                System.out.print(importWord(args[1]));
                break;
            default:
                System.err.println("unknown mode: " + args[0]);
            }
        } finally {
            PlatformLauncher.stop();
        }
    }

    /**
     * Reads a map from an outline: one topic a line, the first line is the central topic and the
     * indentation of a line gives its depth below it.
     */
    public static ISheet readOutline(Path file) throws IOException {
        IWorkbook workbook = Core.getWorkbookBuilder().createWorkbook();
        ISheet sheet = workbook.getPrimarySheet();
        Deque<Object[]> parents = new ArrayDeque<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank())
                continue;
            String title = line.strip();
            int indent = line.replace("\t", "    ").indexOf(title.charAt(0));
            ITopic topic;
            if (parents.isEmpty()) {
                topic = sheet.getRootTopic();
                indent = -1;
            } else {
                while (parents.size() > 1 && (int) parents.peek()[0] >= indent)
                    parents.pop();
                topic = workbook.createTopic();
                ((ITopic) parents.peek()[1]).add(topic);
            }
            topic.setTitleText(title);
            parents.push(new Object[] { indent, topic });
        }
        sheet.setTitleText(sheet.getRootTopic().getTitleText());
        return sheet;
    }

    private static void openWizard(String name, ISheet sheet) throws Exception {
        Class<?> type = null;
        for (String pkg : WIZARD_PACKAGES) {
            try {
                type = Class.forName("org.fenbevo.ui.internal.aspose.exports." + pkg + "." + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        if (type == null)
            throw new IllegalArgumentException("no such export wizard: " + name);
        Display display = Display.getDefault();
        DocumentExportWizard wizard = (DocumentExportWizard) type.getConstructor().newInstance();
        wizard.setSourceMindMap(new MindMap(sheet));
        new WizardDialog(new Shell(display), wizard) {
            // without the stop button, whose SVG icon SWT cannot draw on Java 17
            @Override
            protected ProgressMonitorPart createProgressMonitorPart(Composite composite, GridLayout layout) {
                return new ProgressMonitorPart(composite, layout, false);
            }
        }.open();
    }

    private static void openPreferences() {
        PreferenceManager manager = new PreferenceManager();
        PriorityMappingPrefPage page = new PriorityMappingPrefPage();
        page.setTitle(ExportMessages.PriorityMappingDialog_Title);
        manager.addToRoot(new PreferenceNode("priority", page)); //$NON-NLS-1$
        Display display = Display.getDefault();
        new PreferenceDialog(new Shell(display), manager).open();
    }

    /**
     * Imports a Word file into a new workbook and returns its new sheet as an indented outline.
     */
    public static String importWord(String path) throws Exception {
        IWorkbook workbook = Core.getWorkbookBuilder().createWorkbook();
        WordImporter importer = new WordImporter(path, workbook);
        try {
            importer.build();
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        }
        List<ISheet> sheets = importer.getTargetSheets();
        if (sheets.isEmpty())
            return "No sheet was imported.\n";
        StringBuilder out = new StringBuilder();
        print(sheets.get(0).getRootTopic(), "", out);
        return out.toString();
    }

    private static void print(ITopic topic, String indent, StringBuilder out) {
        out.append(indent).append(topic.getTitleText());
        if (ITopic.DETACHED.equals(topic.getType()))
            out.append("  (floating)");
        out.append('\n');
        for (ITopic child : topic.getChildren(ITopic.ATTACHED))
            print(child, indent + "  ", out);
        for (ITopic child : topic.getChildren(ITopic.DETACHED))
            print(child, indent + "  ", out);
    }
}
