package unnamed;

// ---------------------------------------------------------------------
// reloads the ads of a ControlPanel
//
final class AdRestartTask implements Runnable {
    private final ControlPanel game;

    AdRestartTask(ControlPanel game) {
        this.game = game;
    }

    public final void run() {
        ControlPanel.reloadAds(this.game);
    }
}
