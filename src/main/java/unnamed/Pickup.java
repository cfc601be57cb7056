/*
 * Draws one frame, counted from 1, of a sprite sheet cut into 11 columns and 2 rows, at a fixed
 * position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Pickup {
    private int height;
    private int width;
    private int frame;
    private Sprite sprite;
    private int x;
    private int y;

    public Pickup(Image img, int x, int y, int frame2) {
        this.height = img.getHeight();
        this.width = img.getWidth();
        this.frame = frame2;
        this.x = x;
        this.y = y;
        try {
            // A 220x40 image gives 20x20 frames; sizes that don't divide evenly make Sprite throw,
            // and sprite stays null.
            this.sprite = new Sprite(img, this.width / 11, this.height / 2);
        } catch (Exception ex) {
            System.out.println("unable to make sprite");
        }
    }

    public final void paint(Graphics g) {
        // Frame 12 becomes index 11, the first frame of the second row.
        this.sprite.setFrame(this.frame - 1);
        this.sprite.setRefPixelPosition(this.x, this.y);
        this.sprite.paint(g);
    }
}
