package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

// ---------------------------------------------------------------------
// fetches the next full screen ad once the delay has passed; after a
// skip or a click (bFullScreenAd false) the ad shown is dropped first
//
final class AdTimeoutTask implements Runnable {
	private final ControlPanel panel;
	private final boolean fullScreenAd;
	private final int delay;

	AdTimeoutTask(ControlPanel panel, boolean fullScreenAd, int delay) {
		this.panel = panel;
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
			ControlPanel.setFullScreenImage(this.panel, null);
			ControlPanel.setFullScreenUrl(this.panel, "");
		}

		if (ControlPanel.getIofValue(this.panel).equalsIgnoreCase(
				ControlPanel.getExpectedIofValue(this.panel))) {
			ControlPanel.getLoader(this.panel).loadAds(true);
		} else {
			Vector ad = AdScreen.requestAd(ControlPanel.getMidlet(this.panel));
			if (ad != null) {
				ControlPanel.setFullScreenImage(this.panel, (Image) ad.elementAt(0));
				ControlPanel.setFullScreenUrl(this.panel, (String) ad.elementAt(1));
			}
		}
	}
}
