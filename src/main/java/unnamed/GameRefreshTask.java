/*
 * Fetches two ads one after the other through AdScreen.requestAd, and each call blocks until its
 * loader is done. The first ad becomes the top banner. The second becomes the bottom banner, and
 * also the top one when the screen height is below the panel's width threshold. The listener is
 * refreshed after each ad is installed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

final class GameRefreshTask implements Runnable {
	private final ControlPanel panel;

	GameRefreshTask(ControlPanel panel) {
		this.panel = panel;
	}

	public final void run() {
		try {
			Vector bannerAd = AdScreen.requestAd(ControlPanel.getMidlet(this.panel));
			if (bannerAd != null) {
				ControlPanel.setTopImage(this.panel,
						(Image) bannerAd.elementAt(0));
				ControlPanel.setTopUrl(this.panel,
						(String) bannerAd.elementAt(1));
				ControlPanel.getListener(this.panel).refresh();
			}

			Vector nextAd = AdScreen.requestAd(ControlPanel.getMidlet(this.panel));
			if (nextAd != null) {
				// On a short screen the second ad replaces the first one in the top slot. On a
				// taller screen the first ad stays at the top.
				if (ControlPanel.getScreenHeight(this.panel) < ControlPanel
						.getWidthThreshold(this.panel)) {
					ControlPanel.setTopImage(this.panel,
							(Image) nextAd.elementAt(0));
					ControlPanel.setTopUrl(this.panel,
							(String) nextAd.elementAt(1));
				}

				ControlPanel
						.setBottomImage(this.panel, (Image) nextAd.elementAt(0));
				ControlPanel.setBottomUrl(this.panel, (String) nextAd.elementAt(1));
				ControlPanel.getListener(this.panel).refresh();
			}
		} catch (Exception e) {
		}

		// This repaint sits outside the try block, so the canvas is redrawn even when a request
		// throws or returns null.
		ControlPanel.getCanvas(this.panel).repaint();
	}
}
