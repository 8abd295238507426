/*
 * Plays a looping MIDI resource through one static Player. startMusic does nothing when music is
 * disabled or a player already exists. stopMusic frees and drops the player, so the next
 * startMusic builds a fresh one.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
    public static boolean musicEnabled = false;
    private static Player player = null;

    public final void startMusic() {
        if (musicEnabled) {
            if (player == null) {
                try {
                    InputStream stream = getClass().getResourceAsStream("/7s_Bg.mid");
                    player = Manager.createPlayer(stream, "audio/midi");
                    player.realize();
                    player.prefetch();
                    // A short pause after prefetch before starting playback.
                    Thread.sleep(40);
                    // A loop count of -1 repeats without end, and media time 0 starts from the top
                    // of the track.
                    player.setLoopCount(-1);
                    player.setMediaTime(0);
                    player.start();
                } catch (Exception ex) {
                    System.out.println("playMusic not loaded midi" + ex);
                    // A player that failed part-way is closed and dropped, so a later call can
                    // try again.
                    stopMusic();
                }
            }
        }
    }

    public static void stopMusic() {
        if (player != null) {
            try {
                player.deallocate();
                player.close();
                // The reference is cleared only after both calls succeed; if either throws, the
                // old player stays set and startMusic will not build a new one.
                player = null;
            } catch (Exception ex) {
                System.out.println("playMusic exception " + ex);
            }
        }
    }
}
