package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

// ---------------------------------------------------------------------
// Plays one sound resource through JSR-135. A phone that can't play it
// gives no player, and the game runs on silent.
//
public final class SoundPlayer {
    private MIDlet midlet;
    private Player player;

    public SoundPlayer(MIDlet midlet) {
        this.midlet = midlet;
    }

    // type 1 is AMR, the format of every sound the game ships
    public final void load(String resource, int type) {
        try {
            InputStream in = midlet.getClass().getResourceAsStream(resource);
            player = Manager.createPlayer(in, "audio/amr");
            if (player != null) {
                player.realize();
                player.prefetch();
            }
        } catch (Exception e) {
            System.out.println("unable to load sound " + resource + " " + e);
            player = null;
        }
    }

    // loopCount -1 plays until stop
    public final void play(int loopCount) {
        if (player == null) {
            return;
        }
        try {
            player.stop();
            player.setLoopCount(loopCount);
            player.setMediaTime(0);
            player.start();
        } catch (Exception e) {
            System.out.println("unable to play sound " + e);
        }
    }

    public final void stop() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (Exception e) {
            System.out.println("unable to stop sound " + e);
        }
    }
}
