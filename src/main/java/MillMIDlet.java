/*
 * Creates the rules canvas on the first start only, so a resume keeps its state and running
 * thread, and makes it the current screen each time.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MillMIDlet extends MIDlet {
    private MillCanvas canvas;

    protected void startApp() {
        if(this.canvas == null) {
            this.canvas = new MillCanvas();
        }

        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
