package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Nhạc nền. Nothing turns enabled on, so the music stays off.
public final class Sound {
    public static boolean enabled = false;

    private static Player player;

    // Plays /bin/music<n>.mid in a loop when music is enabled.
    public static final void play(int n) {
        stop();
        if (!enabled) {
            return;
        }
        try {
            InputStream in = Util.class.getResourceAsStream("/bin/music" + n + ".mid");
            if (in != null) {
                player = Manager.createPlayer(in, "audio/midi");
                player.setLoopCount(-1);
                player.start();
            }
        } catch (Exception e) {
            player = null;
        }
    }

    public static final void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
