/*
 * Draws a slow pad as one frame, counted from 1, of an 11-by-2 sprite sheet at a fixed point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SlowPad {
    Sprite sprite;
    private int frame;
    private int height;
    private int width;
    private int x;
    private int y;

    public SlowPad(Image img, int x2, int y2, int frame2) {
        this.height = img.getHeight();
        this.width = img.getWidth();
        this.frame = frame2;
        this.x = x2;
        this.y = y2;
        try {
            // An image 110 wide and 20 high yields 10x10 frames; uneven sizes make Sprite throw,
            // and sprite stays null.
            this.sprite = new Sprite(img, this.width / 11, this.height / 2);
        } catch (Exception ex) {
            System.out.println("unable to make sprite");
        }
    }

    public final void paint(Graphics g) {
        // setFrame takes a zero-based index, hence the minus one.
        this.sprite.setFrame(this.frame - 1);
        this.sprite.setRefPixelPosition(this.x, this.y);
        this.sprite.paint(g);
    }
}
