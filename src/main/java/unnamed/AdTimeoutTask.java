package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

// ---------------------------------------------------------------------
// fetches the next full screen ad once the delay has passed; after a
// skip or a click (bFullScreenAd false) the ad shown is dropped first
//
final class AdTimeoutTask implements Runnable {
	private final ControlPanel game;
	private final boolean fullScreenAd;
	private final int delay;

	AdTimeoutTask(ControlPanel game, boolean fullScreenAd, int delay) {
		this.game = game;
		this.fullScreenAd = fullScreenAd;
		this.delay = delay;
	}

	public final void run() {
		try {
			Thread.sleep(this.delay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (!this.fullScreenAd) {
			ControlPanel.setFullScreenImage(this.game, null);
			ControlPanel.setFullScreenUrl(this.game, "");
		}

		if (ControlPanel.getIofValue(this.game).equalsIgnoreCase(
				ControlPanel.getExpectedIofValue(this.game))) {
			ControlPanel.getLoader(this.game).loadAds(true);
		} else {
			Vector ad;
			if ((ad = AdScreen.requestAd(ControlPanel.getMidlet(this.game))) != null) {
				ControlPanel.setFullScreenImage(this.game, (Image) ad.elementAt(0));
				ControlPanel.setFullScreenUrl(this.game, (String) ad.elementAt(1));
			}
		}
	}
}
