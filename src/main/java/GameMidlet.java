import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * 屏幕切换
 */
public class GameMidlet {
	protected Display display;

	private Displayable lastScreen;

	/**
	 * The screen to come back to starts as the main menu.
	 */
	public GameMidlet(Display display, LionGameCanvas menu) {
		this.display = display;
		this.lastScreen = menu;
	}

	public void setLastScreen(Displayable screen) {
		lastScreen = screen;
	}

	/**
	 * Shows the remembered screen again.
	 */
	public void resume() {
		display.setCurrent(lastScreen);
	}
}
