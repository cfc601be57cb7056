package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Player {
	public Image image;
	private GameCanvas state;
	private Sprite sprite;
	private int skin = 1;
	private static int frameCount = 0;

	public Player(int x, int y, GameCanvas state) {
		this.state = state;
		this.updateSkin();
		this.loadImage();
		
		this.sprite = new Sprite(this.image);
	}

	private void loadImage() {
		try {
			this.image = Image.createImage("/res/game/player_" + GameCanvas.customerCount_Game + ".png");
		} catch (Exception e) {
			System.out.println("unable to load player image");
		}

	}

	public final void updateSkin() {
		this.skin = GameCanvas.customerCount_Game;
		this.loadImage();
	}

	public final void paint(Graphics graphics) {
		if (GameCanvas.downHeld) {
			--frameCount;
			--this.state.speed;
			if (this.state.speed < 0) {
				this.state.speed = 0;
			}
		}

		if (GameCanvas.circleHeld) {
			this.state.angle -= 2;
			if (this.state.angle < 50) {
				this.state.angle = 50;
			}

			this.sprite.setImage(ImageScaler.scale(this.image,
					this.state.angle - 90), this.image.getWidth(),
					this.image.getHeight());
		}

		if (GameCanvas.crossHeld) {
			this.state.angle += 2;
			if (this.state.angle > 130) {
				this.state.angle = 130;
			}

			this.sprite.setImage(ImageScaler.scale(this.image,
					this.state.angle - 90), this.image.getWidth(),
					this.image.getHeight());
		}

		if (GameCanvas.upHeld) {
			++frameCount;
			++this.state.speed;
			// Each skin caps the speed; the cases fall through to the higher caps
			switch (this.skin) {
			case 1:
				if (this.state.speed > 4) {
					this.state.speed = 4;
				}
			case 2:
				if (this.state.speed > 6) {
					this.state.speed = 6;
				}
			case 3:
				if (this.state.speed > 8) {
					this.state.speed = 8;
				}
			case 4:
				if (this.state.speed > 10) {
					this.state.speed = 10;
				}
			case 5:
				if (this.state.speed > 12) {
					this.state.speed = 12;
				}
			case 6:
				if (this.state.speed > 14) {
					this.state.speed = 14;
				}
			case 7:
				if (this.state.speed > 16) {
					this.state.speed = 16;
				}
			default:
			}
		}

		this.sprite.setRefPixelPosition(GameCanvas.xPos, GameCanvas.yPos);
		this.sprite.paint(graphics);
	}

	public final Sprite getSprite() {
		return this.sprite;
	}
	
	public final void applyScale(int offset){
		for (byte i = 0; i < 4; ++i) {
			this.sprite.setImage(ImageScaler.scale(this.image, this.state.angle - offset), this.image.getWidth(), this.image.getHeight());
		}
	}
	
	public final int getImageHeight(){
		return this.image.getHeight();
	}
	
	public final int getImageWidth(){
		return this.image.getWidth();
	}
	
	public static int getRefX(){
		return GameCanvas.xPos;
	}
	
	public static int getRefY(){
		return GameCanvas.yPos;
	}
}
