/*
 * Draws the power.png image as a single-frame sprite at the position passed to the constructor.
 * The constructor always replaces the field defaults of 100 and 275. getSprite gives callers the
 * same Sprite that paint draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PowerMeter {
	private Image powerImage;
	private int powerX = 100;
	private int powerY = 275;
	private Sprite sprite;

	public PowerMeter(int x, int y) {
		this.powerX = x;
		this.powerY = y;
		try {
			this.powerImage = Image.createImage("/res/game/power.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.sprite = new Sprite(this.powerImage);
	}

	public final void paint(Graphics graphics) {
		this.sprite.setFrame(0);
		// With no reference pixel defined, the position is the image's top-left corner.
		this.sprite.setRefPixelPosition(this.powerX, this.powerY);
		this.sprite.paint(graphics);
	}

	public final Sprite getSprite() {
		return this.sprite;
	}
}
