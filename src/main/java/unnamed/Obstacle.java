/*
 * Draws one frame of a sprite sheet at a fixed reference position. The constructor cuts the image
 * into a grid of 11 by 2 frames. paint shows frame sequenceIndex - 1, so indexes start at 1, then
 * moves the sprite's reference pixel, by default its top-left corner, to (lowX, lowY).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Obstacle {

    private int imageWidth;
    private int imageHeight;
    private Sprite sprite;
    private int frameIndex;
    private int refX;
    private int refY;

    public Obstacle(Image image, int lowX, int lowY, int sequenceIndex) {
        imageHeight = image.getHeight();
        imageWidth = image.getWidth();
        frameIndex    = sequenceIndex;
        refX= lowX;
        refY = lowY;
        try {
            // the image holds 11 frames across and 2 down
            this.sprite  = new Sprite(image, imageWidth / 11, imageHeight / 2);
        } catch (Exception ex) {
            System.out.println("unable to make sprite");
        }
    }

    public final void paint(Graphics g) {
        // Frames are numbered row by row over all 22, so sequenceIndex 12 gives frame 11, the
        // first of the second row; an index outside 1 to 22 makes setFrame throw.
        sprite.setFrame(frameIndex - 1);
        sprite.setRefPixelPosition(refX, refY);
        sprite.paint(g);
    }
}
