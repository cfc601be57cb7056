package unnamed;

final class RefreshTask implements Runnable {
	private final ControlPanel game;

	RefreshTask(ControlPanel game) {
		this.game = game;
	}

	public final void run() {
		try {
			while (true) {
				Thread.sleep(15000L);
				ControlPanel.reloadAds(this.game);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
