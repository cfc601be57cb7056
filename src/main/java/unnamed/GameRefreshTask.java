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
				ControlPanel.setTopImage(this.game,
						(Image) bannerAd.elementAt(0));
				ControlPanel.setTopUrl(this.game,
						(String) bannerAd.elementAt(1));
				ControlPanel.getListener(this.game).refresh();
			}

			Vector nextAd;
			if ((nextAd = AdScreen.requestAd(ControlPanel.getMidlet(this.game))) != null) {
				if (ControlPanel.getScreenHeight(this.game) < ControlPanel
						.getWidthThreshold(this.game)) {
					ControlPanel.setTopImage(this.game,
							(Image) nextAd.elementAt(0));
					ControlPanel.setTopUrl(this.game,
							(String) nextAd.elementAt(1));
				}

				ControlPanel
						.setBottomImage(this.game, (Image) nextAd.elementAt(0));
				ControlPanel.setBottomUrl(this.game, (String) nextAd.elementAt(1));
				ControlPanel.getListener(this.game).refresh();
			}
		} catch (Exception e) {
		}

		ControlPanel.getCanvas(this.game).repaint();
	}
}
