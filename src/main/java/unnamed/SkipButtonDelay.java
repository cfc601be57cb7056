/*
 * Enables the panel's skip button three seconds after the task starts, then has the listener
 * refresh so the button shows. An interrupt during the wait leaves the button disabled.
 */
package unnamed;

final class SkipButtonDelay implements Runnable {
	private final ControlPanel panel;

	SkipButtonDelay(ControlPanel panel) {
		this.panel = panel;
	}

	public final void run() {
		try {
			Thread.sleep(3000L);
			ControlPanel.setSkipEnabled(this.panel, true);
			ControlPanel.getListener(this.panel).refresh();
			System.out.println("show skip button");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
}
