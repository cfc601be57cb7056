/*
 * Draws one traffic car whose image is chosen by type, and moves it down while it is near the
 * scroll position; the getters expose its sprite and image size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TrafficCar {
	private Image image;
	private Sprite sprite;
	private int type;
	private int x, y;

	
	
	public TrafficCar(int x, int y, int type) {
		// The stored x is the given x plus 30, so TrafficCar(10, 0, 1) sits at x 40.
		this.x = x+30;
		this.y = y;
		this.type = type;
		try {
			// Only types 1 to 6 choose an image; a failed load is printed and leaves image unset.
			if (this.type == 1) {
				this.image = Image.createImage("/res/game/enemy1.png");
			}else if (this.type == 2){
				this.image = Image.createImage("/res/game/Enemy2.png");
			}else if (this.type == 3) {
				this.image = Image.createImage("/res/game/enemy3.png");
			}else if (this.type == 4) {
				this.image = Image.createImage("/res/game/Enemy4.png");
			}else if (this.type == 5) {
				this.image = Image.createImage("/res/game/Enemy5.png");
			}else if (this.type == 6) {
				this.image = Image.createImage("/res/game/Enemy6.png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.sprite = new Sprite(this.image);
	}
	
	public final void paint(Graphics g) {
		// Each paint moves the car 4 pixels down while scrollY - y < 300 and scrollX - x < 80;
		// e.g. scrollY 500 and y 250 give 250, so it moves.
		if (GameCanvas.yPos - y < 300 && GameCanvas.xPos - x < 80) {
			y = y + 4;
		}
		this.sprite.setFrame(0);
		this.sprite.setRefPixelPosition(this.x, this.y);
		this.sprite.paint(g);
	}
	
	public final Sprite getSprite() {
    	return sprite;
    }
    
    public final int getX() {
    	return x;
    }
    
    public final int getY() {
    	return y;
    }
    
    public final int getWidth() {
    	return image.getWidth();
    }
    
    public final int getHeight() {
    	return image.getHeight();
    }

    public final void setX(int x) {
    	this.x = x;
    }
}
