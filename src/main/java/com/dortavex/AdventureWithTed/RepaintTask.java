/*
 * TimerTask that repaints the given SplashCanvas each time a Timer runs it.
 */
package com.dortavex.AdventureWithTed;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {
    private SplashCanvas canvas;
    
    /** Creates a new instance of RepaintTask */
    public RepaintTask(SplashCanvas canvas) {
        this.canvas = canvas;
    }
    
    public final void run() {
        canvas.repaint();
    }
}
