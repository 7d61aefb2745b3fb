/*
 * Asks for the player's name in a text box of up to eight characters, with one OK command. On that
 * command the typed text goes to the ranking screen, which is then asked to show the ranking.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * 新纪录: asks the name for a new record, then shows the ranking.
 */
public class MenuList extends TextBox implements CommandListener {
	private ScrollScreen ranking;

	public MenuList(Display display, ScrollScreen ranking) {
		super("新纪录！请输入名字", "", 8, TextField.ANY);
		this.ranking = ranking;
		addCommand(new Command("确定", Command.OK, 1));
		setCommandListener(this);
	}

	/**
	 * No command is checked here, since OK is the only command added.
	 */
	public void commandAction(Command command, Displayable screen) {
		ranking.setPlayerName(getString());
		ranking.showRanking();
	}
}
