/*
 * Holds constants shared by the game screens, such as colors, soft key codes, state ids, level
 * bounds and fonts, and loads images from the /res/ folder on the class path.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Resources {

    // Colors
    public static final int COLOR_WHITE = 0xFFFFFF;
    public static final int COLOR_RED = 0xFF0000;
    public static final int COLOR_ORANGE = 0xFFA000;
    public static final int COLOR_YELLOW = 0xFFFF00;
    public static final int COLOR_GREEN = 0xFF00;
    public static final int COLOR_LIGHT_GREEN = 0x80FF80;
    public static final int CHANNEL_MAX = 0xFF;

    // Layout constants
    public static final int ROW_HEIGHT = 30;

    // Menu
    public static final int MENU_COUNT = 6;

    // Keys
    public static final int SOFT_KEY_LEFT = -6;
    /**
     * Key codes MainCanvas compares against directly for the left and right soft keys.
     */
    public static final int SOFT_KEY_RIGHT = -7;

    // States
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PASSED = 2;
    public static final int STATE_INTRO = 3;
    public static final int STATE_HELP_IMAGE = 6;
    public static final int STATE_FAILED = 5;
    public static final int STATE_HELP = 888;

    // Levels
    public static final int FINAL_LEVEL = 5;
    public static final int START_LEVEL = 1;
    public static final int MAX_PLAY_LEVEL = 4;
    public static final int FIRST_LEVEL = 1;
    public static final int LEVEL_TWO = 2;

    // Menu items
    public static final int ITEM_MENU_ROOT = 0;
    public static final int ITEM_SOUND = 3;
    public static final int ITEM_EXIT = 4;
    public static final int ITEM_RULES = 5;

    // Options
    public static final int OPTION_NONE = 0;

    // Digits
    public static final int ZERO = 0;
    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int THREE = 3;
    public static final int SIX = 6;

    // Fonts
    public static final Font DEFAULT_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font TITLE_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);

    // Anchor
    public static final int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;

    // Misc
    public static final int SEVEN = 7;

    // Image loading
    private static final String RESOURCE_PREFIX = "/res/";

    /**
     * Image.createImage throws IOException when the resource cannot be read, and callers catch it.
     */
    public static Image loadImage(String path) throws IOException {
        return Image.createImage(RESOURCE_PREFIX + path);
    }

    /**
     * Names are numbered from 1. Example: prefix "x" with count 3 loads /res/x1.png through
     * /res/x3.png. A count of zero returns an empty array.
     */
    public static Image[] loadImages(String prefix, int count) throws IOException {
        Image[] result = new Image[count];
        for (int i = 0; i < count; i++) {
            result[i] = Image.createImage(RESOURCE_PREFIX + prefix + (i + ONE) + ".png");
        }
        return result;
    }
}
