/*
 * Wraps a ControlPanel in a Runnable whose run hands it to ControlPanel.reloadAds, so the reload
 * can be scheduled.
 */
package unnamed;

// ---------------------------------------------------------------------
// reloads the ads of a ControlPanel
//
final class AdRestartTask implements Runnable {
    private final ControlPanel panel;

    AdRestartTask(ControlPanel panel) {
        this.panel = panel;
    }

    public final void run() {
        ControlPanel.reloadAds(this.panel);
    }
}
