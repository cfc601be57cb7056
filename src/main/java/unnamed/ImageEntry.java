/*
 * Holds an Image together with an int index as a pair.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ImageEntry {
    public Image image;
    public int index;
    
    public ImageEntry(Image newImage, int newIndex) {
        this.image = newImage;
        this.index = newIndex;
    }
}
