import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 背景音乐. Where the player can't be made or started, the error is printed and the game goes
 * on without music.
 */
public class SoundPlayer {

    private Player player = null;

    public void load(String name, String type) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/res/" + name), type);
            player.realize();
        } catch (Exception e) {
            player = null;
            System.out.println("error loading the music " + name);
        }
    }

    /**
     * loopCount -1 plays for ever.
     */
    public void play(int loopCount) {
        try {
            if (player != null) {
                player.setLoopCount(loopCount);
                player.start();
            }
        } catch (Exception e) {
            System.out.println("error playing the music");
        }
    }

    public void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            System.out.println("error stopping the music");
        }
    }

    public void release() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
