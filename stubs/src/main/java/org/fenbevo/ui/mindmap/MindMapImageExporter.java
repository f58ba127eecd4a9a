// Stand-in for the host program (not its code): written from the plug-in's calls only.
package org.fenbevo.ui.mindmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.fenbevo.core.ITopic;

/**
 * Writes a PNG picture of a topic's branch (no layout engine): each topic's title in a box, one
 * row per topic, attached children indented under their parent and joined to it by lines.
 * Runs on the display's thread.
 */
public class MindMapImageExporter {

    private static final int MARGIN = 10, INDENT = 24, PAD = 4, GAP = 6;

    private final Display display;
    private final ITopic topic;
    private File targetFile;

    public MindMapImageExporter(Display display, ITopic topic) {
        this.display = display;
        this.topic = topic;
    }

    public MindMapImageExporter(ITopic topic) {
        this(Display.getDefault(), topic);
    }

    public void setTargetFile(File targetFile) {
        this.targetFile = targetFile;
    }

    public File getTargetFile() {
        return targetFile;
    }

    public void export() {
        List<ITopic> rows = new ArrayList<ITopic>();
        List<Integer> depths = new ArrayList<Integer>();
        collect(topic, 0, rows, depths);

        Image probe = new Image(display, 1, 1);
        GC gc = new GC(probe);
        int lineHeight = gc.getFontMetrics().getHeight() + 2 * PAD;
        int width = 0;
        Point[] sizes = new Point[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            sizes[i] = gc.textExtent(rows.get(i).getTitleText() == null ? "" : rows.get(i).getTitleText()); //$NON-NLS-1$
            width = Math.max(width, depths.get(i) * INDENT + sizes[i].x + 2 * PAD);
        }
        gc.dispose();
        probe.dispose();

        Image image = new Image(display, width + 2 * MARGIN, rows.size() * (lineHeight + GAP) - GAP + 2 * MARGIN);
        gc = new GC(image);
        gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        gc.fillRectangle(image.getBounds());
        gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
        int[] parentX = new int[rows.size() + 1];
        int[] parentBottom = new int[rows.size() + 1];
        for (int i = 0; i < rows.size(); i++) {
            int depth = depths.get(i);
            int x = MARGIN + depth * INDENT;
            int y = MARGIN + i * (lineHeight + GAP);
            if (depth > 0) {
                int px = parentX[depth - 1];
                gc.drawLine(px, parentBottom[depth - 1], px, y + lineHeight / 2);
                gc.drawLine(px, y + lineHeight / 2, x, y + lineHeight / 2);
            }
            gc.drawRoundRectangle(x, y, sizes[i].x + 2 * PAD, lineHeight - 1, 6, 6);
            String title = rows.get(i).getTitleText();
            gc.drawText(title == null ? "" : title, x + PAD, y + PAD, true); //$NON-NLS-1$
            parentX[depth] = x + INDENT / 2;
            parentBottom[depth] = y + lineHeight - 1;
        }
        gc.dispose();

        ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] { image.getImageData() };
        image.dispose();
        targetFile.getAbsoluteFile().getParentFile().mkdirs();
        loader.save(targetFile.getAbsolutePath(), SWT.IMAGE_PNG);
    }

    private static void collect(ITopic topic, int depth, List<ITopic> rows, List<Integer> depths) {
        rows.add(topic);
        depths.add(depth);
        for (ITopic child : topic.getChildren(ITopic.ATTACHED))
            collect(child, depth + 1, rows, depths);
    }
}
