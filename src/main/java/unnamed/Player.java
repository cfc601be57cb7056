/*
 * The player's car sprite, driven by GameCanvas's static input flags and shared speed and angle
 * values. Each paint call applies the held keys: down lowers speed to no less than 0, left and
 * right change the angle by 2 within 50 to 130 and rebuild the rotated image, and up raises speed
 * up to a cap chosen by the skin. The image is loaded from /res/game/player_ plus the selected car
 * number plus .png, and the sprite is drawn at GameCanvas.xPos and yPos.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Player {
	public Image image;
	private GameCanvas canvas;
	private Sprite sprite;
	/**
	 * skin is copied from GameCanvas.selectedCar by updateSkin. It is only read by the speed cap
	 * switch in paint.
	 */
	private int skin = 1;
	private static int frameCount = 0;

	public Player(int x, int y, GameCanvas canvas) {
		this.canvas = canvas;
		this.updateSkin();
		this.loadImage();
		
		this.sprite = new Sprite(this.image);
	}

	private void loadImage() {
		try {
			this.image = Image.createImage("/res/game/player_" + GameCanvas.selectedCar + ".png");
		} catch (Exception e) {
			System.out.println("unable to load player image");
		}

	}

	public final void updateSkin() {
		this.skin = GameCanvas.selectedCar;
		this.loadImage();
	}

	public final void paint(Graphics graphics) {
		if (GameCanvas.downHeld) {
			--frameCount;
			--this.canvas.speed;
			if (this.canvas.speed < 0) {
				this.canvas.speed = 0;
			}
		}

		if (GameCanvas.leftHeld) {
			// An angle of 90 means no rotation, because the image is rotated by angle - 90. At the
			// limit of 50 it is turned by -40, and at 130 by +40.
			this.canvas.angle -= 2;
			if (this.canvas.angle < 50) {
				this.canvas.angle = 50;
			}

			this.sprite.setImage(ImageScaler.rotate(this.image,
					this.canvas.angle - 90), this.image.getWidth(),
					this.image.getHeight());
		}

		if (GameCanvas.rightHeld) {
			this.canvas.angle += 2;
			if (this.canvas.angle > 130) {
				this.canvas.angle = 130;
			}

			this.sprite.setImage(ImageScaler.rotate(this.image,
					this.canvas.angle - 90), this.image.getWidth(),
					this.image.getHeight());
		}

		if (GameCanvas.upHeld) {
			++frameCount;
			++this.canvas.speed;
			// Each skin caps the speed; the cases fall through to the higher caps
			switch (this.skin) {
			case 1:
				if (this.canvas.speed > 4) {
					this.canvas.speed = 4;
				}
			case 2:
				if (this.canvas.speed > 6) {
					this.canvas.speed = 6;
				}
			case 3:
				if (this.canvas.speed > 8) {
					this.canvas.speed = 8;
				}
			case 4:
				if (this.canvas.speed > 10) {
					this.canvas.speed = 10;
				}
			case 5:
				if (this.canvas.speed > 12) {
					this.canvas.speed = 12;
				}
			case 6:
				if (this.canvas.speed > 14) {
					this.canvas.speed = 14;
				}
			case 7:
				if (this.canvas.speed > 16) {
					this.canvas.speed = 16;
				}
			default:
			}
		}

		// A Sprite's reference pixel defaults to its top-left corner, so xPos and yPos place the
		// top-left of the car image.
		this.sprite.setRefPixelPosition(GameCanvas.xPos, GameCanvas.yPos);
		this.sprite.paint(graphics);
	}

	public final Sprite getSprite() {
		return this.sprite;
	}
	
	/**
	 * Rotates by angle - offset instead of the fixed 90 used in paint. For example, an offset of
	 * 90 gives the same image paint would produce.
	 */
	public final void applyRotation(int offset){
		for (byte i = 0; i < 4; ++i) {
			this.sprite.setImage(ImageScaler.rotate(this.image, this.canvas.angle - offset), this.image.getWidth(), this.image.getHeight());
		}
	}
	
	public final int getImageHeight(){
		return this.image.getHeight();
	}
	
	public final int getImageWidth(){
		return this.image.getWidth();
	}
	
	/**
	 * These return the same canvas position that paint uses to place the sprite.
	 */
	public static int getRefX(){
		return GameCanvas.xPos;
	}
	
	public static int getRefY(){
		return GameCanvas.yPos;
	}
}
