/*
 * Stand-in for the office library's slide: not the real library; written from the plug-in's calls.
 * Placeholder 0 is the title and 1 the body (the subtitle on a title slide). Positions and sizes
 * are in master units, 576 to the inch, on a 5760 x 4320 (10 x 7.5 inch) slide.
 */
package com.aspose.slides;

import java.util.ArrayList;
import java.util.List;

public class Slide {

    public static class Background {
        public int getWidth() {
            return Presentation.SLIDE_WIDTH;
        }
    }

    public class Shapes {
        public void addPictureFrame(int pictureId, int x, int y, int width, int height) {
            frames.add(new int[] { pictureId, x, y, width, height });
        }
    }

    private final ItemList<TextHolder> placeholders = new ItemList<TextHolder>();
    /** Picture frames: picture id, x, y, width, height. */
    final List<int[]> frames = new ArrayList<int[]>();

    Slide(boolean title) {
        if (title) {
            placeholders.add(new TextHolder(432, 1342, 4896, 926, 44, false));
            placeholders.add(new TextHolder(864, 2448, 4032, 1104, 32, false));
        } else {
            placeholders.add(new TextHolder(288, 173, 5184, 720, 44, false));
            placeholders.add(new TextHolder(288, 1008, 5184, 2851, 24, true));
        }
    }

    public ItemList<TextHolder> getPlaceholders() {
        return placeholders;
    }

    public Background getBackground() {
        return new Background();
    }

    public Shapes getShapes() {
        return new Shapes();
    }
}
