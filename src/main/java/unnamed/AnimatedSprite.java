/*
 * Draws one frame of a sprite sheet at a fixed position. The constructor cuts the image into
 * frames one eleventh of its width and half its height, that is 11 columns by 2 rows; a 220×40
 * image gives 20×20 frames. The frame number is 1-based, so paint selects frame - 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedSprite {
	private int width;
	private int height;
	private Sprite sprite;
	private int frame;
	private int x;
	private int y;

	public AnimatedSprite(Image image, int x, int y, int frame) {
		this.frame = frame;
		this.x = x;
		this.y = y;
		this.height = image.getHeight();
		this.width = image.getWidth();

		try {
			this.sprite = new Sprite(image, this.width / 11, this.height / 2);
		} catch (Exception e) {
			// The Sprite constructor rejects an image whose size is not a whole multiple of the
			// frame size; in that case only this message is printed and sprite stays null.
			System.out.println("unable to make sprite");
		}
	}

	public final void paint(Graphics graphics) {
		this.sprite.setFrame(this.frame - 1);
		this.sprite.setRefPixelPosition(this.x, this.y);
		this.sprite.paint(graphics);
	}
}
