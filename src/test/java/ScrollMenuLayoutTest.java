/*
 * Checks how ScrollMenu lays out rows: jumping to an item or a line, replacing an item in place,
 * resizing and rewrapping, the title above the rows, and vertical placement. The list helper
 * builds a menu whose title flag follows whether a title is given. menuState is static and
 * controls whether titles are drawn, so it is reset after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScrollMenuLayoutTest {
    private static final String[] TWELVE = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};
    /**
     * A row's text is drawn this far below the row's top: half the spacing 2, plus the static 2.
     */
    private static final int ROW_TEXT = 3;

    @BeforeClass
    public static void startTheHost() throws InterruptedException {
        Host.start();
    }

    @After
    public void showTitles() {
        // 41 hides titles; 0 restores them, so no later test inherits a hidden title.
        MillCanvas.menuState = 0;
    }

    private static ScrollMenu list(int width, int height, int scrollbarType, String title, String[] items, int align) {
        ScrollMenu menu = new ScrollMenu(width, height, 2, scrollbarType, title, title != null, 1, 0);
        menu.setScrollableItems(items, align);
        return menu;
    }

    @Test
    public void jumpsToAnItemAndToALine() {
        // A copy, so the menu cannot change the shared array.
        ScrollMenu menu = list(100, 100, 0, null, TWELVE.clone(), Graphics.LEFT);
        menu.moveToIndex(9);
        assertEquals(9, menu.selectedIndex);
        // Eight rows fit in 100 pixels, so selecting 9 of 12 shows the last eight, starting at 12
        // - 8 = 4.
        assertEquals("4|5|6|7|8|9|10|11", Recorder.paint(menu, 0, 0).texts(false));

        ScrollMenu text = new ScrollMenu(100, 100, 2, 0, null, false, 1, 0);
        text.pageScroll = false;
        text.setMenuItems(new String[] { "a\nb\nc\nd\ne\nf\ng\nh\ni\nj"}, Graphics.LEFT);
        text.moveToIndex(2);
        assertEquals("c|d|e|f|g|h|i|j", Recorder.paint(text, 0, 0).texts(false));
    }

    @Test
    public void replacesAnItemKeepingTheSelectionAndRowsInPlace() {
        ScrollMenu menu = list(100, 100, 2, null, new String[] { "a", "b", "c"}, Graphics.LEFT);
        // 17 moves the selection down to b.
        menu.handleKey(17);
        menu.replaceItem("a longer text that wraps over lines", 1);
        assertEquals(1, menu.selectedIndex);
        assertEquals("a longer text that wraps over lines", menu.getSelectedString());
        assertTrue(menu.lineCount > 3);
        // An empty text, an index equal to the item count and a negative index are all rejected.
        assertThrows(IllegalArgumentException.class, () -> menu.replaceItem("", 0));
        assertThrows(IllegalArgumentException.class, () -> menu.replaceItem("d", 3));
        assertThrows(IllegalArgumentException.class, () -> menu.replaceItem("d", -1));

        ScrollMenu replaced = list(100, 100, 2, null, new String[] { "a", "b"}, Graphics.LEFT);
        replaced.replaceItem("l1\nl2\nl3\nl4\nl5\nl6\nl7", 0);
        ScrollMenu fresh = list(100, 100, 2, null, new String[] { "l1\nl2\nl3\nl4\nl5\nl6\nl7", "b"}, Graphics.LEFT);
        // Texts and positions must match, so replacing a one-line item with seven lines lays out
        // the rows the same way as building the menu with them.
        assertEquals(Recorder.paint(fresh, 0, 0).texts(true), Recorder.paint(replaced, 0, 0).texts(true));
    }

    @Test
    public void resizesAndWrapsAgainKeepingTheSelectedItemInView() {
        ScrollMenu unset = new ScrollMenu(100, 100, 2, 0, "A title", true, 1, 0);
        // A menu whose items were never set cannot be resized.
        assertThrows(IllegalArgumentException.class, () -> unset.setSize(100, 50));

        ScrollMenu wrapped = list(60, 100, 0, "A title that wraps", new String[] { "an item that wraps"}, Graphics.LEFT);
        int titleLines = wrapped.titleLines.length;
        int itemLines = wrapped.lineCount;
        // More width gives fewer wrapped lines for both the title and the item.
        wrapped.setSize(200, 100);
        assertTrue(wrapped.titleLines.length < titleLines);
        assertTrue(wrapped.lineCount < itemLines);

        ScrollMenu menu = list(100, 100, 2, null, TWELVE.clone(), Graphics.RIGHT);
        for(int i = 0; i < 9; ++i) {
            menu.handleKey(17);
        }
        // At 50 pixels four rows fit; the view keeps 9 visible and ends on the last item, showing
        // 8 through 11.
        menu.setSize(100, 50);
        assertEquals(9, menu.selectedIndex);
        Recorder recorder = Recorder.paint(menu, 0, 0);
        assertEquals("8|9|10|11", recorder.texts(false));
        // Right-aligned rows end where the scroll bar's arrow begins.
        assertEquals(100 - menu.scrollArrow.getWidth(), recorder.of("text").get(1).x);
    }

    @Test
    public void drawsAWrappedTitleAboveTheRows() {
        ScrollMenu menu = list(60, 100, 0, "A title that wraps", new String[] { "item"}, Graphics.LEFT);
        assertTrue(menu.titleLines.length > 1);
        String withTitle = Recorder.paint(menu, 0, 0).texts(true);
        // The title is drawn before the rows, in the menu's background colour.
        assertTrue(withTitle.startsWith(menu.titleLines[0].trim() + "@"));
        assertEquals(menu.backgroundColor, Recorder.paint(menu, 0, 0).of("text").get(0).color);

        MillCanvas.menuState = 41;
        String withoutTitle = Recorder.paint(menu, 0, 0).texts(true);
        assertTrue(withoutTitle.startsWith("item@"));
        // Hiding the title does not move the rows: their texts and positions are the tail of the
        // titled paint.
        assertTrue(withTitle.endsWith(withoutTitle));
    }

    @Test
    public void placesTheRowsInTheMiddleAtTheTopOrAtTheBottom() {
        ScrollMenu menu = list(100, 100, 0, null, new String[] { "a", "b", "c"}, Graphics.LEFT);
        int rows = 3 * menu.textHeight;
        // The second argument takes Graphics anchors: 2 is VCENTER, 16 is TOP and 32 is BOTTOM.
        menu.setExtraSpacing(0, 2);
        // Centred, three rows of textHeight sit (100 - rows) / 2 from the top, plus ROW_TEXT to
        // the text.
        assertEquals((100 - rows) / 2 + ROW_TEXT, Recorder.paint(menu, 0, 0).of("text").get(0).y);
        menu.setExtraSpacing(0, 16);
        assertEquals(3 + ROW_TEXT, Recorder.paint(menu, 0, 0).of("text").get(0).y);
        menu.setExtraSpacing(0, 32);
        assertEquals(100 - rows + ROW_TEXT, Recorder.paint(menu, 0, 0).of("text").get(0).y);

        ScrollMenu titled = list(100, 100, 0, "T", TWELVE.clone(), Graphics.LEFT);
        titled.setExtraSpacing(10, 32);
        List<Recorder.Call> texts = Recorder.paint(titled, 0, 0).of("text");
        // Anchored at the bottom, the last row's lower edge lands exactly at the menu height of
        // 100, with the title included.
        assertEquals(100, texts.get(texts.size() - 1).y - ROW_TEXT + titled.textHeight);
    }
}
