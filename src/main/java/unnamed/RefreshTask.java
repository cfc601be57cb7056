/*
 * Reloads the panel's ads every 15 seconds without end. The first reload comes only after the
 * first sleep, and an interrupt ends the loop.
 */
package unnamed;

final class RefreshTask implements Runnable {
	private final ControlPanel panel;

	RefreshTask(ControlPanel panel) {
		this.panel = panel;
	}

	public final void run() {
		try {
			while (true) {
				Thread.sleep(15000L);
				ControlPanel.reloadAds(this.panel);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
