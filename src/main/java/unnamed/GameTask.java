/*
 * On each timer run, checks collisions on the game canvas only while the static
 * GameCanvas.collisionCheck flag is set, then always requests a repaint.
 */
package unnamed;

import java.util.TimerTask;

// ---------------------------------------------------------------------
// check for collisions and repaint the screen
//
final class GameTask extends TimerTask {
    private GameCanvas canvas;

    public GameTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        if (GameCanvas.collisionCheck) {

                canvas.checkCollisions();

        }
        canvas.repaint();
    }
}
