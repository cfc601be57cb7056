/*
 * Background loop for a LoadingCanvas: it calls the canvas's loader once, then ticks and repaints
 * every 100 ms while loading stays true.
 */
package unnamed;

final class TickLoop implements Runnable {
    private final LoadingCanvas canvas;
    
    TickLoop(LoadingCanvas canvas) {
        this.canvas = canvas;
    }
    
    public final void run() {
        LoadingCanvas.startLoader(this.canvas);
        while (LoadingCanvas.isLoading(this.canvas)) {//loading
            try {
                Thread.sleep(100);
                LoadingCanvas.nextTick(this.canvas);
                // give up once the tick limit is passed
                if (LoadingCanvas.getTickCount(this.canvas) > LoadingCanvas.getMaxTicks(this.canvas)) {
                    // With maxTicks at 300 this fires on tick 301, about 30 seconds in; onError
                    // clears loading, which ends the loop.
                    this.canvas.onError(0);
                }
                this.canvas.repaint();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
