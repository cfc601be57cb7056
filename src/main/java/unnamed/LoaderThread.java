/*
 * Runs a SlideShow load on its own thread. It sets state 1 for a plain load or state 2 when show
 * is set, and then calls finish. On any exception it sets the error state and calls notifyWaiter,
 * which releases a requestAd caller blocked on the lock.
 */
package unnamed;

final class LoaderThread extends Thread {
	private final boolean show;
	private final SlideShow loader;

	LoaderThread(SlideShow loader, boolean show) {
		this.loader = loader;
		this.show = show;
	}

	public final void run() {
		try {
			if (!this.show) {
				SlideShow.setState(this.loader, 1);
			} else {
				SlideShow.setState(this.loader, 2);
			}

			SlideShow.finish(this.loader, this.show);
		} catch (Exception e) {
			e.printStackTrace();
			SlideShow.setErrorState(this.loader, 1);
			AdScreen.getInstance();
			AdScreen.notifyWaiter();
		}

	}
}
