/*
 * Holds a decoded GIF frame together with its delay in milliseconds.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ImageEntry {
    public Image image;
    public int delay;
    
    public ImageEntry(Image newImage, int newDelay) {
        this.image = newImage;
        this.delay = newDelay;
    }
}
