/*
 * Launches the MIDlet once per test run in MicroEmulator's headless host, and waits until its
 * canvas is on screen. It lets tests deliver keys through the host's own event path. Every test
 * class calls start first, and press relies on the MIDlet that start launched.
 */
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the program once in MicroEmulator's headless host, as its users do, and presses its keys.
 */
final class Host {
    static MillCanvas start() throws InterruptedException {
        // The static instance survives between test classes, so later calls reuse the running
        // program.
        if(MillCanvas.instance == null) {
            Headless.main(new String[] { "--appclassloader", "system", "MillMIDlet"});
            // Polls for up to 100 × 100 ms, about ten seconds, for the canvas to be built and
            // shown.
            for(int i = 0; i < 100 && (MillCanvas.instance == null || !MillCanvas.instance.isShown()); ++i) {
                Thread.sleep(100);
            }
        }

        assertTrue(MillCanvas.instance.isShown());
        return MillCanvas.instance;
    }

    /**
     * Queues a device key as the host does and waits until the canvas has handled it.
     */
    static void press(int keyCode) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        CountDownLatch handled = new CountDownLatch(1);
        // callSerially runs after the events already queued, so the latch opening means the key
        // has been handled.
        display.getDisplay().callSerially(handled::countDown);
        assertTrue(handled.await(5, TimeUnit.SECONDS));
    }
}
