/*
 * Builds the car selection screen. The constructor reads the screen size from GameCanvas.instance,
 * so that instance must already exist; it then loads seven car pictures and the panel, arrow, lock
 * and buy images, each scaled with ImageScaler.percent. draw paints these over the MenuCanvas
 * background for a 1-based car number and a state: state 0 adds the locked badge, 1 adds the buy
 * badge, and any other value adds neither.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.dortavex.AdventureWithTed.MenuCanvas;

public final class CarSelector {

	private Image[] carImages;

	private int screenWidth;

	private int screenHeight;

	private Image buyImage;

	private Image unselectImage;

	public Image leftArrow;

	private Image rightArrow;

	public Image areaImage;

	private int state;

	private Image lockedImage;

	public CarSelector() {
		screenWidth = GameCanvas.instance.getWidth();
		screenHeight = GameCanvas.instance.getHeight();

		// The seven slots hold player_1.png to player_7.png, and draw reads them with
		// selectCount-1, so selectCount must be 1 to 7.
		carImages = new Image[7];
		loadCarImages();
		// One try covers every overlay load, so a failure only prints the trace and each image
		// after the failing one stays null.
		try {
			unselectImage = Image.createImage("/res/game/unselect.png");
			int img_W = ImageScaler.percent(screenWidth, 19);
			int img_H = ImageScaler.percent(screenHeight, 11);
			unselectImage = ImageScaler.scale(unselectImage, img_W, img_H);

			leftArrow = Image.createImage("/res/game/car/left-arrow.png");
			img_W = ImageScaler.percent(screenWidth, 8);
			img_H = ImageScaler.percent(screenHeight, 10);
			leftArrow = ImageScaler.scale(leftArrow, img_W, img_H);

			rightArrow = Image.createImage("/res/game/car/right-arrow.png");
			img_W = ImageScaler.percent(screenWidth, 8);
			img_H = ImageScaler.percent(screenHeight, 10);
			rightArrow = ImageScaler.scale(rightArrow, img_W, img_H);

			areaImage = Image.createImage("/res/game/car/area.png");
			areaImage = ImageScaler.scale(areaImage, ImageScaler.percent(screenWidth, 83),
					ImageScaler.percent(screenHeight, 50));

			lockedImage = Image.createImage("/res/game/locked.png");
			lockedImage = ImageScaler.scale(lockedImage, ImageScaler.percent(
					screenWidth, 19), ImageScaler.percent(screenHeight, 12));
			buyImage = Image.createImage("/res/game/buy1.png");
			buyImage = ImageScaler.scale(buyImage, ImageScaler
					.percent(screenWidth, 19), ImageScaler.percent(screenHeight, 12));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadCarImages() {
		try {
			for (byte i = 0; i < carImages.length; i++) {

				carImages[i] = Image.createImage("/res/game/car/player_"
						+ (i + 1) + ".png");
				carImages[i] = ImageScaler.scale(carImages[i], ImageScaler.percent(
						screenWidth, 83),
						ImageScaler.percent(screenHeight, 27));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void draw(Graphics g,int selectCount, int state) {
		this.state=state;
		g.drawImage(MenuCanvas.instance.background, screenWidth / 2,
				screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(areaImage, screenWidth / 2, screenHeight / 2,
				Graphics.VCENTER | Graphics.HCENTER);
		// BOTTOM anchoring at the screen centre puts the car's lower edge on the midline.
		g.drawImage(carImages[selectCount-1], screenWidth / 2,
				screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
		if(this.state==0){
			g.drawImage(unselectImage, screenWidth / 3, screenHeight / 4,
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(lockedImage, screenWidth / 3, screenHeight / 4,
					Graphics.TOP | Graphics.LEFT);
		}else if (this.state == 1) {
			g.drawImage(unselectImage, screenWidth / 3, screenHeight / 4,
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(buyImage, screenWidth / 3, screenHeight / 4, Graphics.TOP
					| Graphics.LEFT);
		} 
		
		// Each arrow is centred half a car width plus half an arrow width from the centre, so its
		// inner edge meets the car's edge. With a 200-pixel car, a 20-pixel arrow and centre 120,
		// the left arrow spans 0 to 20 and the right one 220 to 240.
		g.drawImage(leftArrow, screenWidth / 2 - carImages[0].getWidth() / 2
				- rightArrow.getWidth() / 2, screenHeight / 2,
				Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(rightArrow, screenWidth / 2 + carImages[0].getWidth() / 2
				+ rightArrow.getWidth() / 2, screenHeight / 2,
				Graphics.VCENTER | Graphics.HCENTER);
	}
}
