package unnamed;

final class SkipButtonDelay implements Runnable {
	private final ControlPanel game;

	SkipButtonDelay(ControlPanel game) {
		this.game = game;
	}

	public final void run() {
		try {
			Thread.sleep(3000L);
			ControlPanel.setSkipEnabled(this.game, true);
			ControlPanel.getListener(this.game).refresh();
			System.out.println("show skip button");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
}
