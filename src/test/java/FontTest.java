/*
 * Checks ScrollMenu's text drawing. One test paints a line with a menu set to draw its glyphs from
 * sprite frames and records which frames appear. The other checks that wrapText splits a long text
 * into lines narrower than a width without losing a character.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class FontTest {
    @BeforeClass
    public static void startTheHost() throws InterruptedException {
        Host.start();
    }

    @Test
    public void drawsTheBitmapFontFromItsSpriteFrames() {
        // These arguments make the menu draw with sprite frames instead of drawString, as the last
        // check proves.
        ScrollMenu menu = new ScrollMenu(200, 100, 2, 0, null, false, 2, 0);
        menu.setScrollableItems(new String[] { "aZ\u00c4\u00fc\u00e9\u010d~B"}, Graphics.LEFT);
        List<Recorder.Call> glyphs = Recorder.paint(menu, 0, 0).of("frame");
        // Seven frames are expected for the eight characters, each named by Recorder as srcX /
        // width.
        String[] frames = { "33", "58", "64", "65", "3", "6", "34"};
        assertEquals(frames.length, glyphs.size());
        // Glyphs advance by the frame width plus a one-pixel gap, e.g. 6-pixel frames land at x, x
        // + 7 and x + 14.
        int step = glyphs.get(0).width + 1;
        for(int i = 0; i < frames.length; ++i) {
            assertEquals(frames[i], glyphs.get(i).text);
            assertEquals(glyphs.get(0).x + i * step, glyphs.get(i).x);
        }
        assertEquals(0, Recorder.paint(menu, 0, 0).of("text").size());
    }

    @Test
    public void wrapsEveryLineNarrowerThanTheWidthAndSplitsLongWords() {
        Font font = Font.getFont(0, 0, 8);
        String text = "Mill is played on a board of three squares, with an unbreakablewordthatisfartoolong.";
        String[] lines = ScrollMenu.wrapText(text, 60, 1, font, null);
        StringBuffer joined = new StringBuffer();
        for(int i = 0; i < lines.length; ++i) {
            // Strictly narrower than 60, including the lines that hold the split word.
            assertTrue(font.stringWidth(lines[i]) < 60);
            joined.append(lines[i]);
        }
        // The joined lines must equal the input, so wrapping drops or adds no space or letter.
        assertEquals(text, joined.toString());
        assertTrue(lines.length > 5);
    }
}
