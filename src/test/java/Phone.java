import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts LionDance in the headless emulator, as a phone starts it, and drives its screens.
 * Each test class runs in a JVM of its own, so each starts the MIDlet afresh.
 */
class Phone {
    static final int LEFT_SOFT = Resources.SOFT_KEY_LEFT;
    static final int RIGHT_SOFT = Resources.SOFT_KEY_RIGHT;

    // LionGameCanvas.MENU_STATE
    private static final int MENU_STATE = 2;

    // The keys for a jump down, level and up, as the rules text gives them.
    static final int[] HEAD_KEYS = {Canvas.KEY_NUM9, Canvas.KEY_NUM6, Canvas.KEY_NUM3};
    static final int[] TAIL_KEYS = {Canvas.KEY_NUM7, Canvas.KEY_NUM4, Canvas.KEY_NUM1};

    static LionGameCanvas menu;

    static void start() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--impl", "SmsStandIn", "--appclassloader", "system", "LionDance"});
        await("the main menu", () -> current() instanceof LionGameCanvas
                && (Integer) get(current(), "state") == MENU_STATE);
        menu = (LionGameCanvas) current();
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Waits for the display to show a screen of that class: Display.setCurrent takes effect later. */
    static <T> T shown(Class<T> type) {
        await("a " + type.getName() + " shown", () -> type.isInstance(current()));
        return type.cast(current());
    }

    static MainCanvas game() {
        return (MainCanvas) get(menu, "gameCanvas");
    }

    static PlayScene scene() {
        return (PlayScene) get(game(), "playScene");
    }

    static int gameState() {
        return (Integer) get(game(), "state");
    }

    /** Opens the main menu's box where it is closed and picks an item of it. */
    static void choose(int item) {
        if (!(Boolean) get(menu, "showingMenu")) {
            menu.keyPressed(LEFT_SOFT);
        }
        while ((Integer) get(menu, "selectedItem") != item) {
            menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
        }
        menu.keyPressed(LEFT_SOFT);
    }

    /** 新游戏, then FIRE past the help image and the level's title. */
    static PlayScene playLevelOne() {
        choose(0);
        shown(MainCanvas.class);
        fire();
        fire();
        return scene();
    }

    static void fire() {
        game().keyPressed(game().getKeyCode(Canvas.FIRE));
    }

    /** Ends whatever the game is doing and goes back to the main menu. */
    static void stopGame() {
        game().stopGame();
        menu.display.setCurrent(menu);
        awaitMenu();
    }

    /** Waits for the game's loop to stop and the main menu to show again. */
    static void awaitMenu() {
        await("the main menu again", () -> current() == menu && !(Boolean) get(game(), "running"));
        pause(400);
    }

    /** Presses the key for the jump that each stake ahead needs, until the level is won. */
    static void winLevel() {
        PlayScene scene = scene();
        while (!scene.isWon()) {
            boolean headGoes = scene.head - scene.tail < 2;
            int from = headGoes ? scene.head : scene.tail;
            int rise = Integer.signum(scene.heights[from + 1] - scene.heights[from]);
            game().keyPressed((headGoes ? HEAD_KEYS : TAIL_KEYS)[rise + 1]);
            pause(150);
        }
    }

    static void ok(Displayable screen) {
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            Command ok = (Command) ((Vector<?>) commands.invoke(screen)).elementAt(0);
            ((CommandListener) screen).commandAction(ok, screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what);
            }
            pause(50);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
