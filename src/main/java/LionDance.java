import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏入口
 */
public class LionDance extends MIDlet {
	private LionGameCanvas canvas = null;

	/**
	 * Builds the game on the first call only. A later call, after pauseApp, keeps the running
	 * game.
	 */
	protected void startApp() {
		if (canvas == null) {
			Display display = Display.getDisplay(this);
			canvas = new LionGameCanvas(this, display);
			canvas.createScreens();
			display.setCurrent(canvas);
			canvas.start();
		}
	}

	protected void pauseApp() {
	}

	/**
	 * Ends the canvas's loops and music.
	 */
	protected void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.stop();
		}
	}

	public void exitGame() {
		destroyApp(true);
		notifyDestroyed();
	}
}
