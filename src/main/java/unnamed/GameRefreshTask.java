package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

final class GameRefreshTask implements Runnable {
	private final ControlPanel game;

	GameRefreshTask(ControlPanel game) {
		this.game = game;
	}

	public final void run() {
		try {
			Vector bannerAd;
			if ((bannerAd = AdScreen.requestAd(ControlPanel.getMidlet(this.game))) != null) {
				ControlPanel.setBannerImage(this.game,
						(Image) bannerAd.elementAt(0));
				ControlPanel.setBannerText(this.game,
						(String) bannerAd.elementAt(1));
				ControlPanel.getSlideShow(this.game).update();
			}

			Vector nextAd;
			if ((nextAd = AdScreen.requestAd(ControlPanel.getMidlet(this.game))) != null) {
				if (ControlPanel.getCurrentIndex(this.game) < ControlPanel
						.getCount(this.game)) {
					ControlPanel.setBannerImage(this.game,
							(Image) bannerAd.elementAt(0));
					ControlPanel.setBannerText(this.game,
							(String) bannerAd.elementAt(1));
				}

				ControlPanel
						.setNextImage(this.game, (Image) nextAd.elementAt(0));
				ControlPanel.setNextText(this.game, (String) nextAd.elementAt(1));
				ControlPanel.getSlideShow(this.game).update();
			}
		} catch (Exception e) {
		}

		ControlPanel.getDisplayCanvas(this.game).repaint();
	}
}
