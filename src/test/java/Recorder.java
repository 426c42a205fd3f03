/*
 * Collects what paint draws, in order, as Call records, so tests can check the text, position and
 * colour of each drawing. Each drawing method appends one Call stamped with the colour last set,
 * while drawRect and setFont record nothing. Clip values are kept, so code that reads the clip
 * back sees what it set.
 */
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Graphics that records what paint draws: "text" rows, "fill"ed bars and sprite "frame"s.
 */
final class Recorder extends Graphics {
    /**
     * One drawing call; width and height are 0 for text, and for a line they hold the x and y
     * deltas.
     */
    static final class Call {
        final String kind;
        final String text;
        final int x, y, width, height, color;

        Call(String kind, String text, int x, int y, int width, int height, int color) {
            this.kind = kind;
            this.text = text;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.color = color;
        }
    }

    final List<Call> calls = new ArrayList<Call>();
    private int color;
    /**
     * A 1000 by 1000 clip until setClip is called, so code that reads the clip back sees a large
     * area.
     */
    private int clipX, clipY, clipWidth = 1000, clipHeight = 1000;

    /**
     * Paints the menu at x, y into a fresh recorder.
     */
    static Recorder paint(ScrollMenu menu, int x, int y) {
        Recorder recorder = new Recorder();
        menu.paint(recorder, x, y);
        return recorder;
    }

    /**
     * Keeps drawing order, so get(0) is the first call of that kind.
     */
    List<Call> of(String kind) {
        List<Call> found = new ArrayList<Call>();
        for(Call call : this.calls) {
            if(call.kind.equals(kind)) {
                found.add(call);
            }
        }

        return found;
    }

    /**
     * The drawn texts joined by "|", each followed by "@x,y" when withPlace is set.
     */
    String texts(boolean withPlace) {
        StringBuilder texts = new StringBuilder();
        for(Call call : this.of("text")) {
            // The separator goes before every text but the first.
            texts.append(texts.length() == 0 ? "" : "|").append(call.text);
            if(withPlace) {
                texts.append("@").append(call.x).append(",").append(call.y);
            }
        }

        return texts.toString();
    }

    public void drawString(String text, int x, int y, int anchor) {
        this.calls.add(new Call("text", text, x, y, 0, 0, this.color));
    }

    public void fillRect(int x, int y, int width, int height) {
        this.calls.add(new Call("fill", null, x, y, width, height, this.color));
    }

    public void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        // The frame index is srcX / width, which holds for a strip of equal frames in one row,
        // e.g. srcX 48 with width 8 is frame 6.
        this.calls.add(new Call("frame", String.valueOf(srcX / width), x, y, width, height, this.color));
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        // Width and height store x2 - x1 and y2 - y1, and may be negative.
        this.calls.add(new Call("line", null, x1, y1, x2 - x1, y2 - y1, this.color));
    }

    /**
     * Outlines are not recorded.
     */
    public void drawRect(int x, int y, int width, int height) {
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFont(Font font) {
    }

    public void setClip(int x, int y, int width, int height) {
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = width;
        this.clipHeight = height;
    }

    public int getClipX() {
        return this.clipX;
    }

    public int getClipY() {
        return this.clipY;
    }

    public int getClipWidth() {
        return this.clipWidth;
    }

    public int getClipHeight() {
        return this.clipHeight;
    }
}
