/*
 * Shows the rules of Mill as a scrolling list in a ScrollMenu, and swaps that menu between the
 * list and the text of one chosen rule. A background thread counts frames and repaints every 100
 * ms. keyPressed turns device keys into the key numbers ScrollMenu.handleKey takes, then handleKey
 * lets the menu act on the key and switches screens when the menu reports a close. The static
 * fields hold state shared with the menu and the tests, and instance is how other code finds the
 * canvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's canvas: a list of rules, each of which opens as a text screen.
 */
public class MillCanvas extends Canvas implements Runnable {
    /**
     * Set by the constructor, so the most recently built canvas is the one reachable from static
     * code.
     */
    public static MillCanvas instance;
    /**
     * A value of 41 leaves the menu's title out when painting, and 0 draws it.
     */
    public static int menuState;
    /**
     * 0 while the rule list is shown and 3 while one rule's text is shown.
     */
    public static int screenState;
    /**
     * Found false after the menu has handled a key that closes the current screen; handleKey sets
     * it back to true.
     */
    public static boolean menuOpen = true;
    /**
     * Counts the run loop's passes, one per 100 ms sleep.
     */
    public static long frameTick;

    private static final String[] RULES = {
        "Place your nine pieces in turn on the free points of the board.",
        "Three of your pieces in a row along a line form a mill.",
        "Each mill you close lets you take one of your opponent's pieces off the board. A piece in a mill may only be taken when no other piece is left to take.",
        "Once all pieces are placed, move a piece along a line to a free neighbouring point.",
        "With only three pieces left, a player may jump to any free point.",
        "A player left with two pieces, or with no move, loses.",
        "The same position three times in a row is a draw."
    };

    final ScrollMenu menu;
    /**
     * Index of the rule opened as text, kept so the list can return to it.
     */
    private int chosenRule;

    public MillCanvas() {
        instance = this;
        // The menu is 8 pixels smaller than the canvas each way, and paint draws it at 4,4, which
        // leaves a 4-pixel border all round.
        this.menu = new ScrollMenu(this.getWidth() - 8, this.getHeight() - 8, 2, 2, "Rules of Mill", true, 1, 2);
        this.menu.setScrollableItems(RULES, Graphics.LEFT);
        // The repaint thread starts as soon as the canvas exists and runs until it is interrupted.
        new Thread(this).start();
    }

    /**
     * Each sprite is one row of square frames in /sprite<id>.png.
     */
    public static Sprite createSprite(int id) {
        try {
            Image image = Image.createImage("/sprite" + id + ".png");
            // Frames are square, with the image height as their side, so a strip 80 pixels wide
            // and 8 high gives ten frames.
            return new Sprite(image, image.getHeight(), image.getHeight());
        } catch(IOException e) {
            // A missing or unreadable image is reported as an unchecked exception.
            throw new IllegalArgumentException("Niepoprawny argument");
        }
    }

    public void run() {
        for(;;) {
            ++frameTick;
            this.repaint();
            try {
                Thread.sleep(100);
            } catch(InterruptedException e) {
                // Interruption is the only way out of the loop.
                return;
            }
        }
    }

    protected void paint(Graphics graphics) {
        // Mid-tone, so the white title and the black items both read.
        graphics.setColor(0x7090D0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.menu.paint(graphics, 4, 4);
    }

    protected void keyPressed(int keyCode) {
        int key = keyCode;
        // Number keys keep their codes; device keys map their game action.
        if(keyCode < 0) {
            switch(this.getGameAction(keyCode)) {
            case UP:
                // These are the menu's numbers for the four actions; the ScrollMenu tests use 15
                // for up and 17 for down.
                key = 15;
                break;
            case DOWN:
                key = 17;
                break;
            case LEFT:
                key = 19;
                break;
            case FIRE:
                key = 21;
                break;
            // Other actions, such as RIGHT, keep the raw negative code.
            default:
            }
        }

        this.handleKey(key);
    }

    /**
     * A closed list opens the chosen rule as a text; a closed text returns to the list on the
     * same rule.
     */
    public void handleKey(int key) {
        // The menu handles the key first, so the check below sees a screen this key has just
        // closed.
        this.menu.handleKey(key);
        if(!menuOpen) {
            // Reopened at once, so each close is acted on only once.
            menuOpen = true;
            if(screenState == 3) {
                screenState = 0;
                // Returning rebuilds the full list and moves back to the rule that was opened,
                // e.g. rule 4 stays selected after its text is read.
                this.menu.setScrollableItems(RULES, Graphics.LEFT);
                this.menu.moveToIndex(this.chosenRule);
            } else {
                screenState = 3;
                // The index is saved before setMenuItems replaces the list with the single rule
                // text.
                this.chosenRule = this.menu.selectedIndex;
                this.menu.setMenuItems(new String[] { this.menu.getSelectedString()}, Graphics.LEFT);
                // Restarts the blink count so the menu's blinking frame shows again on the new
                // text.
                this.menu.blinkCounter = 0;
            }
        }

        this.repaint();
    }
}
