/*
 * Drives the running program through the host. The tests check the start state, frame ticking,
 * colour contrast and key mapping, then open a rule as text and read it to its end. Each test
 * first presses UP until the first rule is selected, because the canvas is shared across tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MillProgramTest {
    private MillCanvas canvas;

    @Before
    public void startOnTheFirstRule() throws InterruptedException {
        this.canvas = Host.start();
        // itemCount presses of UP reach item 0 from any selection, so no test depends on where
        // another left off.
        for(int i = 0; i < this.canvas.menu.itemCount; ++i) {
            Host.press(this.canvas.getKeyCode(Canvas.UP));
        }

        assertEquals(0, this.canvas.menu.selectedIndex);
    }

    private Recorder paintCanvas() {
        Recorder recorder = new Recorder();
        this.canvas.paint(recorder);
        return recorder;
    }

    private static int brightness(int color) {
        // Sums the red, green and blue bytes, giving 0 to 765; the canvas background 0x7090D0
        // gives 112 + 144 + 208 = 464.
        return ((color >> 16) & 0xFF) + ((color >> 8) & 0xFF) + (color & 0xFF);
    }

    @Test
    public void startsTheListTicksAndTurnsKeysIntoKeyNumbers() throws InterruptedException {
        assertTrue(MillCanvas.menuOpen);
        assertFalse(MillCanvas.screenState == 3);
        long tick = MillCanvas.frameTick;
        // Five run-loop periods of 100 ms, so several ticks are expected.
        Thread.sleep(500);
        assertTrue(MillCanvas.frameTick > tick);

        Recorder screen = this.paintCanvas();
        // The first text drawn is the title, and the first fill is the canvas background.
        Recorder.Call title = screen.of("text").get(0);
        int background = screen.of("fill").get(0).color;
        assertTrue(Math.abs(brightness(background) - brightness(title.color)) > 200);
        assertTrue(Math.abs(brightness(background) - brightness(this.canvas.menu.textColor)) > 200);

        Host.press(this.canvas.getKeyCode(Canvas.DOWN));
        assertEquals(1, this.canvas.menu.selectedIndex);
        // Number keys reach the menu unchanged: 8 moves down and 2 moves up.
        Host.press(Canvas.KEY_NUM8);
        assertEquals(2, this.canvas.menu.selectedIndex);
        Host.press(Canvas.KEY_NUM2);
        assertEquals(1, this.canvas.menu.selectedIndex);
    }

    @Test
    public void opensTheChosenRuleAsTextAndReturnsToItAtItsEnd() throws InterruptedException {
        // Text 0 is the title, so text 1 is the first list row.
        String firstRow = this.paintCanvas().of("text").get(1).text;
        for(int i = 0; i < 4; ++i) {
            Host.press(this.canvas.getKeyCode(Canvas.DOWN));
        }

        assertEquals(4, this.canvas.menu.selectedIndex);
        assertFalse(this.paintCanvas().texts(false).contains(firstRow));
        String rule = this.canvas.menu.getSelectedString();

        // FIRE closes the list, and handleKey opens the selected rule as a one-item text.
        Host.press(this.canvas.getKeyCode(Canvas.FIRE));
        assertEquals(3, MillCanvas.screenState);
        assertEquals(rule, this.canvas.menu.getSelectedString());
        assertTrue(this.canvas.menu.blinkCounter < 20);

        // At most ten pages; the loop stops as soon as reading past the end returns to the list.
        for(int i = 0; i < 10 && MillCanvas.screenState == 3; ++i) {
            Host.press(this.canvas.getKeyCode(Canvas.DOWN));
        }

        assertFalse(MillCanvas.screenState == 3);
        assertTrue(MillCanvas.menuOpen);
        assertEquals(4, this.canvas.menu.selectedIndex);
        assertEquals(rule, this.canvas.menu.getSelectedString());
    }
}
