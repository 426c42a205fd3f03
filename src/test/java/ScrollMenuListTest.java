/*
 * Checks how a ScrollMenu list and text respond to keys and how they are drawn. The tests cover
 * wrap-around, keeping the selection near the middle, scrolling inside a tall item, stopping at
 * the first line, numbering and greying items, scroll bar placement, paging through a text and the
 * blinking frame. Keys 15 and 17 move up and down, and each Recorder paint shows the rows
 * currently in view.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScrollMenuListTest {
    private static final String[] TWELVE = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};

    @BeforeClass
    public static void startTheHost() throws InterruptedException {
        Host.start();
    }

    @Test
    public void wrapAroundGoesRoundShortAndLongLists() {
        ScrollMenu shortList = new ScrollMenu(150, 150, 2, 2, null, false, 1, 0);
        shortList.wrapAround = true;
        shortList.setScrollableItems(new String[] { "A", "B", "C"}, Graphics.LEFT);
        // With wrap-around, UP on the first item selects the last, C; all three rows fit, so
        // nothing scrolls.
        shortList.handleKey(15);
        assertEquals("C", shortList.getSelectedString());
        assertEquals("A|B|C", Recorder.paint(shortList, 0, 0).texts(false));
        // Four DOWN presses from C go to A, B, C and A, ending at index 0.
        for(int i = 0; i < 4; ++i) {
            shortList.handleKey(17);
        }
        assertEquals(0, shortList.selectedIndex);

        ScrollMenu longList = new ScrollMenu(100, 100, 2, 0, null, false, 1, 0);
        longList.wrapAround = true;
        longList.setScrollableItems(TWELVE.clone(), Graphics.LEFT);
        // Wrapping to 11 shows the last page, 4 through 11, and DOWN from there returns to the
        // first page.
        longList.handleKey(15);
        assertEquals(11, longList.selectedIndex);
        assertEquals("4|5|6|7|8|9|10|11", Recorder.paint(longList, 0, 0).texts(false));
        longList.handleKey(17);
        assertEquals(0, longList.selectedIndex);
        assertEquals("0|1|2|3|4|5|6|7", Recorder.paint(longList, 0, 0).texts(false));
    }

    @Test
    public void keepsTheSelectionNearTheMiddleAndScrollsThroughATallItem() {
        ScrollMenu menu = new ScrollMenu(100, 100, 2, 0, null, false, 1, 0);
        menu.setScrollableItems(new String[] { "0", "1", "2", "3", "4", "5", "t1\nt2\nt3\nt4\nt5\nt6\nt7\nt8\nt9\nt10", "7"}, Graphics.LEFT);
        for(int i = 0; i < 4; ++i) {
            menu.handleKey(17);
        }
        // With item 4 selected the view starts at 1, so the selection stays near the middle and
        // the first three lines of the tall item show at the bottom.
        assertEquals("1|2|3|4|5|t1|t2|t3", Recorder.paint(menu, 0, 0).texts(false));
        menu.handleKey(17);
        menu.handleKey(17);
        assertEquals(6, menu.selectedIndex);
        // Once the tall item is selected, its first line moves to the top.
        assertEquals("t1|t2|t3|t4|t5|t6|t7|t8", Recorder.paint(menu, 0, 0).texts(false));
        menu.handleKey(17);
        menu.handleKey(17);
        assertEquals(6, menu.selectedIndex);
        // While the rest of the tall item is out of view, DOWN scrolls it by one line and keeps
        // item 6 selected: t1 becomes t3 after two presses.
        assertEquals("t3|t4|t5|t6|t7|t8|t9|t10", Recorder.paint(menu, 0, 0).texts(false));
    }

    @Test
    public void scrollingUpStopsAtTheFirstLine() {
        // 68 pixels fit five rows, a through e.
        ScrollMenu menu = new ScrollMenu(100, 68, 2, 0, null, false, 1, 0);
        menu.setScrollableItems(new String[] { "a\nb\nc\nd", "e\nf"}, Graphics.LEFT);
        menu.handleKey(17);
        menu.handleKey(15);
        menu.handleKey(15);
        // The second UP finds item 0 already selected and the view already at line a, so neither
        // moves.
        assertEquals(0, menu.selectedIndex);
        assertEquals("a|b|c|d|e", Recorder.paint(menu, 0, 0).texts(false));
    }

    @Test
    public void numbersTheItemsAndDrawsDisabledOnesGrey() {
        ScrollMenu menu = new ScrollMenu(150, 150, 2, 0, null, false, 1, 0);
        menu.numbered = true;
        menu.setScrollableItems(new String[] { "Play", null, "Quit"}, Graphics.LEFT);
        // The null entry is dropped, so Quit is item 1: it is numbered 2, and itemEnabled[1] greys
        // it.
        menu.itemEnabled[1] = false;
        List<Recorder.Call> rows = Recorder.paint(menu, 0, 0).of("text");
        assertEquals(2, rows.size());
        assertEquals("1: Play", rows.get(0).text);
        assertEquals("2: Quit", rows.get(1).text);
        assertEquals(menu.textColor, rows.get(0).color);
        assertEquals(menu.disabledTextColor, rows.get(1).color);
    }

    @Test
    public void drawsEachScrollBarTypeBesideItsRows() {
        ScrollMenu exact = new ScrollMenu(100, 100, 2, 2, null, false, 1, 0);
        // The bar below is drawn even though all eight rows fit in 100 pixels.
        exact.forceLayout = true;
        exact.setScrollableItems(new String[] { "0", "1", "2", "3", "4", "5", "6", "7"}, Graphics.LEFT);
        Recorder recorder = Recorder.paint(exact, 0, 0);
        Recorder.Call upArrow = recorder.of("frame").get(0);
        // Fill 1 is the thumb, which starts right below the up arrow at the right edge.
        Recorder.Call thumb = recorder.of("fill").get(1);
        assertEquals(100 - upArrow.width, upArrow.x);
        assertEquals(upArrow.y + upArrow.height, thumb.y);
        assertEquals(1, recorder.of("line").size());

        ScrollMenu middle = new ScrollMenu(100, 100, 2, 3, null, true, 1, 0);
        middle.setScrollableItems(TWELVE.clone(), Graphics.HCENTER);
        // Painted at x 100 in a 100-wide menu, so centred text sits at 100 + 50 = 150.
        recorder = Recorder.paint(middle, 100, 0);
        assertEquals(150, recorder.of("text").get(0).x);
        // Type 3 puts the first arrow frame right of the centre, at 100 + 50 + the arrow height +
        // 2.
        assertEquals(100 + 50 + middle.scrollArrow.getHeight() + 2, recorder.of("frame").get(0).x);
    }

    @Test
    public void readsATextByPagesUpToItsEnd() throws InterruptedException {
        StringBuffer text = new StringBuffer("1");
        for(int i = 2; i <= 20; ++i) {
            text.append('\n').append(i);
        }
        ScrollMenu menu = new ScrollMenu(100, 100, 2, 2, null, false, 1, 0);
        menu.setMenuItems(new String[] { text.toString()}, Graphics.LEFT);
        // Twenty lines, eight to a page.
        assertEquals("1|2|3|4|5|6|7|8", Recorder.paint(menu, 0, 0).texts(false));
        // DOWN advances by a page less one line, from 1 to 8, so the previous last line stays on
        // top.
        menu.handleKey(17);
        assertEquals("8|9|10|11|12|13|14|15", Recorder.paint(menu, 0, 0).texts(false));
        assertEquals("1", Recorder.paint(menu, 0, 0).of("frame").get(1).text);
        menu.handleKey(17);
        // The next page would start at 15 but is clamped to the last eight lines, 13 through 20,
        // and the second frame changes from 1 to 2.
        Recorder end = Recorder.paint(menu, 0, 0);
        assertEquals("13|14|15|16|17|18|19|20", end.texts(false));
        assertEquals("2", end.of("frame").get(1).text);
        menu.handleKey(17);
        // A DOWN at the end sets endReached and leaves the view alone.
        assertTrue(menu.endReached);
        assertEquals("13|14|15|16|17|18|19|20", Recorder.paint(menu, 0, 0).texts(false));
        // UP pages back by seven, from 13 to 6.
        menu.handleKey(15);
        assertEquals("6|7|8|9|10|11|12|13", Recorder.paint(menu, 0, 0).texts(false));
        menu.pageScroll = false;
        // Without page scrolling, DOWN moves one line, from 6 to 7.
        menu.handleKey(17);
        assertEquals("7|8|9|10|11|12|13|14", Recorder.paint(menu, 0, 0).texts(false));

        menu.blinkCounter = 0;
        boolean seenOn = false;
        boolean seenOff = false;
        // Paints every 40 ms for up to about four seconds; a paint that shows the second frame
        // adds one to blinkCounter, and one that hides it does not.
        for(int i = 0; i < 100 && !(seenOn && seenOff); ++i) {
            int before = menu.blinkCounter;
            boolean on = Recorder.paint(menu, 0, 0).of("frame").size() == 2;
            assertEquals(on ? before + 1 : before, menu.blinkCounter);
            seenOn |= on;
            seenOff |= !on;
            Thread.sleep(40);
        }
        assertTrue(seenOn && seenOff);
        // Past 20 the blinking frame is no longer drawn.
        menu.blinkCounter = 21;
        assertEquals(1, Recorder.paint(menu, 0, 0).of("frame").size());
    }
}
