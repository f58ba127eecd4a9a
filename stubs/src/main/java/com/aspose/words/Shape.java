// Stand-in for the word-processing library the plug-in calls: not the real library; written from
// the plug-in's calls only (WordExporter, WordImporter).
package com.aspose.words;

/** An inline picture (shape type 75). */
public class Shape extends Node {

    private final ImageData imageData;

    Shape(ImageData imageData) {
        this.imageData = imageData;
    }

    public int getNodeType() {
        return 12;
    }

    public int getShapeType() {
        return 75;
    }

    public ImageData getImageData() {
        return imageData;
    }
}
