package unnamed;

final class LoaderThread extends Thread {
	private final boolean flag;
	private final SlideShow loader;

	LoaderThread(SlideShow loader, boolean flag) {
		this.loader = loader;
		this.flag = flag;
	}

	public final void run() {
		try {
			if (!this.flag) {
				SlideShow.setState(this.loader, 1);
			} else {
				SlideShow.setState(this.loader, 2);
			}

			SlideShow.finish(this.loader, this.flag);
		} catch (Exception e) {
			e.printStackTrace();
			SlideShow.setErrorState(this.loader, 1);
			AdScreen.getInstance();
			AdScreen.notifyWaiter();
		}

	}
}
