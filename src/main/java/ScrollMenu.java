/*
 * Lays out, scrolls and draws a menu of up to 20 word-wrapped text items on a MIDP Graphics, using
 * either a system font or a bitmap font sprite. Items enter through setScrollableItems (a
 * selectable list, menuType 2) or setMenuItems (a text view scrolled by line, menuType 3). Each
 * added item goes through relayout, which joins the item's wrapped lines back into its text, wraps
 * it again with wrapText and decides whether a scroll bar takes space. handleKey drives scrollUp
 * and scrollDown, which move the shared selectedIndex, topItemIndex and scrollOffset, and paint
 * draws the title, visible rows, highlight and scroll bar from that state. setSize may only be
 * called after one of the item setters has chosen a menu mode.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ScrollMenu {
    /**
     * Counts the frames on which the lower scroll arrow has been drawn. Below 20 the arrow blinks
     * and the count rises on each frame it is drawn; at exactly 20 it is drawn steadily; above 20
     * it is not drawn.
     */
    public int blinkCounter = 20;
    /**
     * Per-item flag, indexed like items; false draws the item in disabledTextColor. initSelection
     * sets all 20 flags back to true for menu types 1 and 2, so flags must be set after the items.
     */
    public boolean[] itemEnabled = new boolean[20];
    public Sprite scrollArrow;

    /**
     * Each slot holds one item's wrapped lines; at most 20 items, matching itemEnabled.
     */
    private String[][] items = new String[20][];
    /**
     * 1 and 2 are selectable lists, and 1 only changes the horizontal item position. 3 is a text
     * view scrolled by line with no highlight. It is 0 until an item setter runs.
     */
    private byte menuType;
    
    public int backgroundColor = -1;
    public int textColor = 0xFF000000;
    public int disabledTextColor = 0xFF808080;
    public int highlightColor = 4302378;
    public int arrowColor = 0xB900;

    private int scrollBarX = 0;
    private int scrollBarTopY = 0;
    private int scrollBarBottomY = 0;
    private int arrowDrawX = 0;
    private int arrowDrawY = 0;
    private int arrowDrawBottomY = 0;

    /**
     * When true, moving past the last or first item selects the item at the other end instead of
     * stopping.
     */
    public boolean wrapAround = false;
    /**
     * Text view only: when the last line is already shown, scrolling down sets endReached instead
     * of moving.
     */
    public boolean stopAtEnd = true;
    /**
     * Text view only: each press scrolls by visibleRows lines instead of one.
     */
    public boolean pageScroll = true;
    /**
     * Makes setScrollableItems prefix each non-null item with a 1-based number.
     */
    public boolean numbered = false;

    private int verticalAlignment = Graphics.VCENTER;
    private int titleAlignment = Graphics.HCENTER;

    /**
     * Pixels added below the top of every title line and item row; static, so shared by all menus.
     */
    public static int verticalSpacing = 2;

    /**
     * Index into items of the highlighted item. It stays 0 in the text view, where scrolling moves
     * only scrollOffset.
     */
    public int selectedIndex;
    /**
     * Total wrapped lines across all items; with no items countLinesInRange makes it -1.
     */
    public int lineCount;

    private int itemDrawX;
    private int titleX;

    /**
     * Makes relayout reserve scroll bar space even when all lines fit.
     */
    public boolean forceLayout = false;
    public int titleSpacing = 0;
    /**
     * Whether relayout has currently narrowed width or height for the bar; paint draws the bar
     * only while this is set.
     */
    private boolean scrollBarShown = false;

    public int fontType;
    public Font font;
    /**
     * Bitmap font sprite with one frame per glyph. It is static, so each menu built with a font
     * type other than 1 replaces the one all menus use.
     */
    private static Sprite fontBitmap;

    public int itemCount;
    /**
     * Set by scrollDown in the text view when the last line was already shown; cleared after being
     * forwarded to MillCanvas, or by initSelection.
     */
    public boolean endReached;

    /**
     * Half of this is added to the y of every drawn item row.
     */
    private int spacing;
    /**
     * Horizontal gap on each side of the items; twice it is taken from the wrap width.
     */
    private int margin;
    public String[] titleLines;
    /**
     * Current drawing area. relayout and setVerticalAlignment shrink it from baseWidth and
     * baseHeight for the scroll bar and the title.
     */
    public int width, height;
    public boolean hasTitle;
    /**
     * Size last given to the constructor or setSize. width and height are rebuilt from it, so
     * repeated reductions do not stack.
     */
    public int baseHeight, baseWidth;
    private int scrollbarType;

    /**
     * One less than the number of rows shown, computed as height / textHeight - 1: a 100 px area
     * with 14 px rows gives 6 and shows 7 rows.
     */
    private int visibleRows;
    public int textHeight;

    private int leftPadding;
    private int textPadding;
    /**
     * Item shown in the first row.
     */
    private int topItemIndex;
    /**
     * Line of topItemIndex's item shown in the first row. In the text view it is instead the first
     * line shown of every item.
     */
    private int scrollOffset;
    /**
     * Y of the first row below the title area, set by setVerticalAlignment.
     */
    private int menuY;
    private int horizontalAlignment;
    private int thumbX;
    private int thumbTrackHeight;
    private int thumbDrawY;
    private int thumbHeight;
    private int thumbOffset;

    /**
     * Width taken by one character: the system font's own width, or the fixed glyph width plus a 1
     * px gap for the bitmap font. Any other fontType throws.
     */
    private static int getCharWidth(char ch, int fontType, Font f, Sprite fontBitmap) {
        switch(fontType) {
        case 1:
            return f.charWidth(ch);
        case 2:
            return fontBitmap.getWidth() + 1;
        default:
            throw new IllegalArgumentException("Niepoprawny argument");
        }
    }

    // Maps accented characters to frames of the bitmap font sprite.
    private static int mapAccentedChar(int ch) {
        int accentedCharMap;
        // Returns a sprite frame for the listed character codes and -1 for all others, so
        // drawBitmapString can fall back to its other mappings.
        switch(ch) {
        case 225:
            accentedCharMap = 2;
            break;
        case 233:
            accentedCharMap = 3;
            break;
        case 237:
            accentedCharMap = 4;
            break;
        case 243:
            accentedCharMap = 59;
            break;
        case 250:
            accentedCharMap = 61;
            break;
        case 253:
            accentedCharMap = 5;
            break;
        case 269:
            accentedCharMap = 6;
            break;
        case 271:
            accentedCharMap = 62;
            break;
        case 283:
            accentedCharMap = 8;
            break;
        case 328:
            accentedCharMap = 60;
            break;
        case 345:
            accentedCharMap = 29;
            break;
        case 353:
            accentedCharMap = 9;
            break;
        case 357:
            accentedCharMap = 63;
            break;
        case 367:
            accentedCharMap = 30;
            break;
        case 382:
            accentedCharMap = 28;
            break;
        default:
            accentedCharMap = -1;
        }

        return accentedCharMap;
    }

    // Counts the wrapped lines of the items in the given range, or -1 if the range is invalid.
    private int countLinesInRange(int startIndex, int endIndex) {
        // Reversed bounds are swapped and the range is inclusive: with items of 2, 1 and 3 lines,
        // (2, 0) counts 6.
        int tempEnd;
        if(startIndex > endIndex) {
            tempEnd = startIndex;
            startIndex = endIndex;
        } else {
            tempEnd = endIndex;
        }

        // An end outside 0..itemCount-1 gives -1. With no items, (0, -1) swaps to (-1, 0) and also
        // gives -1.
        if(startIndex >= 0 && tempEnd < this.itemCount) {
            int totalCount = 0;

            for(int i = startIndex; i <= tempEnd; ++i) {
                totalCount += items[i].length;
            }

            return totalCount;
        } else {
            return -1;
        }
    }

    /**
     * Row height is the system font height, or the glyph height plus 2 px for the bitmap font.
     */
    private static int getLineHeight(int fontType, Font f, Sprite fontBitmap) {
        return getLineHeightWithPadding(fontType, f, fontBitmap, 0);
    }

    private void updateLineCount() {
        this.lineCount = countLinesInRange(0, this.itemCount - 1);
    }

    private void addItem(String text) {
        // Capacity is the 20 slots of items; adding to a full menu throws.
        if(this.itemCount < this.items.length || this.menuType == 3 && this.itemCount == 0) {
            final String processedText = text.equals("") ? text + " " : text;
            this.items[this.itemCount] = new String[] { processedText};
            ++this.itemCount;
            // Each add wraps every item again and replays the scroll position, so the view matches
            // the new content after each insertion.
            this.relayout();
            this.scrollToIndex(this.selectedIndex, this.scrollOffset);
        } else {
            throw new IllegalArgumentException("addItem error");
        }
    }

    private static int getLineHeightWithPadding(int fontType, Font f, Sprite fontBitmap, int padding) {
        switch(fontType) {
        case 1:
            return f.getHeight() + padding;
        case 2:
            return fontBitmap.getHeight() + 2 + padding;
        default:
            throw new IllegalArgumentException("Niepoprawny argument");
        }
    }

    /**
     * Maps two pairs of character codes, each pair to one shared frame, and returns -1 otherwise.
     * drawBitmapString tries this only when mapAccentedChar gives -1.
     */
    private static int mapUmlautChar(int ch) {
        int umlautMap;
        switch(ch) {
        case 196:
        case 228:
            umlautMap = 64;
            break;
        case 220:
        case 252:
            umlautMap = 65;
            break;
        default:
            umlautMap = -1;
        }

        return umlautMap;
    }

    private static int getStringWidth(String s, int fontType, Font f, Sprite fontBitmap) {
        switch(fontType) {
        case 1:
            return f.stringWidth(s);
        case 2:
            // Every bitmap character costs the glyph width plus 1, so with a 5 px glyph "abc"
            // measures 18 px.
            return (fontBitmap.getWidth() + 1) * s.length();
        default:
            throw new IllegalArgumentException("Niepoprawny argument");
        }
    }

    /**
     * Draws text glyph by glyph with the shared sprite and adjusts x and y for five anchor
     * combinations; any other anchor draws from x, y unchanged. With digitsOnly, only '0' to '9'
     * are drawn, as frames 0 to 9.
     */
    private static void drawBitmapString(Graphics graphics, String text, int x, int y, boolean digitsOnly, int anchor) {
        if(fontBitmap != null || digitsOnly) {
            // The width counts the 1 px gap between glyphs but not after the last: 3 glyphs of 5
            // px give 17. Characters skipped below still count here.
            int bitmapStringWidth = text.length() * fontBitmap.getWidth() + text.length() - 1;
            if(anchor == (Graphics.TOP | Graphics.RIGHT)) {
                x -= bitmapStringWidth;
            }

            if(anchor == (Graphics.TOP | Graphics.HCENTER)) {
                x -= bitmapStringWidth / 2;
            }

            if(anchor == (Graphics.BASELINE | Graphics.HCENTER)) {
                x -= bitmapStringWidth / 2;
                y -= fontBitmap.getHeight() / 2;
            }

            if(anchor == (Graphics.BOTTOM | Graphics.LEFT)) {
                y -= fontBitmap.getHeight();
            }

            if(anchor == (Graphics.BOTTOM | Graphics.RIGHT)) {
                y -= fontBitmap.getHeight();
                x -= bitmapStringWidth;
            }

            for(int charPos = 0; charPos < text.length(); ++charPos) {
                int j = text.charAt(charPos);
                if(digitsOnly) {
                    j -= 48;
                    if(j < 0 || j > 9) {
                        continue;
                    }
                } else {
                    // Lowercase ASCII letters are shifted to uppercase, so both cases use the same
                    // frame.
                    if(j >= 97 && j <= 122) {
                        j -= 32;
                    }

                    // Unmapped characters use their code minus 32, so 'A' (65) becomes frame 33.
                    // Any result outside 0..66 is skipped without advancing x.
                    int accentedIndex = mapAccentedChar(j);
                    if(accentedIndex != -1) {
                        j = accentedIndex;
                    } else if(mapUmlautChar(j) != -1) {
                        j = mapUmlautChar(j);
                    } else {
                        j -= 32;
                    }

                    if(j < 0 || j > 66) {
                        continue;
                    }
                }

                fontBitmap.setPosition(x, y);
                fontBitmap.setFrame(j);
                fontBitmap.paint(graphics);
                x += fontBitmap.getWidth() + 1;
            }

        }
    }

    // Draws with the bitmap font (type 2) or the system font (type 1).
    private static void drawMenuString(Graphics graphics, String text, int x, int y, boolean digitsOnly, int anchor, int fontType, Font font) {
        // A fontType other than 1 or 2 draws nothing.
        if(fontType == 2) {
            drawBitmapString(graphics, text, x, y, digitsOnly, anchor);
        } else if(fontType == 1) {
            graphics.setFont(font);
            graphics.drawString(text, x, y, anchor);
        }
    }

    /**
     * Null entries are skipped, so later items move up: {"a", null, "b"} fills slots 0 and 1, and
     * itemEnabled follows that order.
     */
    private void setItems(String[] newItems) {
        int i = 0;

        // Resetting itemCount makes addItem overwrite earlier slots. Slots past the new count keep
        // their old arrays but lie outside itemCount.
        this.topItemIndex = 0;
        this.selectedIndex = 0;
        this.itemCount = 0;

        for(i = 0; i < newItems.length; ++i) {
            if(newItems[i] != null) {
                this.addItem(newItems[i]);
            }
        }

        // Reapplies vertical alignment with the current titleSpacing once every line has been
        // counted.
        this.setExtraSpacing(this.titleSpacing, this.verticalAlignment);
        this.initSelection();
    }

    /**
     * Splits source into lines strictly narrower than maxWidth. A line ends before a space, so the
     * next line starts with that space, or just after a newline, which stays at the end of its
     * line. Joining the lines therefore rebuilds the text that was split, which relayout, setSize
     * and getSelectedString depend on.
     */
    public static String[] wrapText(String source, int maxWidth, int fontType, Font f, Sprite fontBitmap) {
        int wordStart = 0;
        Vector wrappedLines = new Vector();

        while(wordStart != -1) {
            int searchFrom = wordStart;
            String bestFitWord = null;
            int bestFitEnd = -1;

            // Extends the candidate one word at a time and keeps the longest that fits. Example
            // with 6 px characters and maxWidth 31 on "ab cd ef": "ab" (12) and "ab cd" (30) fit
            // but "ab cd ef" (48) does not. The line is "ab cd", and the next search starts at the
            // space, giving " ef".
            while(searchFrom >= wordStart) {
                int nlIndex = source.indexOf('\n', searchFrom);
                int breakIndex = source.indexOf(' ', searchFrom);
                boolean isNewline;

                // A newline that comes before the next space ends the candidate just after the
                // newline.
                if(nlIndex != -1 && (breakIndex == -1 || nlIndex < breakIndex)) {
                    breakIndex = nlIndex + 1;
                    isNewline = true;
                } else {
                    isNewline = false;
                }

                String candidate = breakIndex == -1 ? source.substring(wordStart) : source.substring(wordStart, breakIndex);
                // If the first candidate is already too wide, bestFitWord stays null; for later
                // candidates the previous fit is kept.
                if(getStringWidth(candidate, fontType, f, fontBitmap) >= maxWidth) {
                    break;
                }

                // No break is left, so the rest of the text is the last line, and bestFitEnd -1
                // ends the outer loop.
                if(breakIndex == -1) {
                    bestFitWord = candidate;
                    bestFitEnd = breakIndex;
                    break;
                }

                if(isNewline) {
                    bestFitWord = candidate;
                    bestFitEnd = breakIndex;
                    break;
                }

                // At a space break, the space is left out of this candidate and the search resumes
                // after it.
                bestFitEnd = breakIndex;
                searchFrom = breakIndex + 1;
                bestFitWord = candidate;
            }

            // The best fit is empty when wordStart is at a space followed by a word too wide, or
            // when wordStart has reached the end of the text.
            if(bestFitWord != null && !bestFitWord.equals("")) {
                wrappedLines.addElement(bestFitWord);

                wordStart = bestFitEnd;
                continue;
            }

            // No word fits: break the line at character level.
            int lineWidth = 0;
            int charIndex;
            // Breaks by character: with 6 px characters and maxWidth 31, "abcdefgh" gives "abcde"
            // (30 px), and then "fgh" is found by the word search.
            for(charIndex = wordStart; charIndex < source.length(); ++charIndex) {
                int nextWidth = getCharWidth(source.charAt(charIndex), fontType, f, fontBitmap);
                if(lineWidth + nextWidth >= maxWidth) {
                    break;
                }

                lineWidth += nextWidth;
            }

            // If not even one character fits, or the text is used up, wrapping stops and any text
            // left is dropped.
            if(charIndex <= wordStart) {
                break;
            }

            wrappedLines.addElement(source.substring(wordStart, charIndex));
            wordStart = charIndex;
        }

        String[] result = new String[wrappedLines.size()];
        wrappedLines.copyInto(result);
        return result;
    }

    /**
     * Lists return to item 0 with every item enabled; the text view returns only to its first
     * line.
     */
    private void initSelection() {
        if(this.menuType == 2 || this.menuType == 1) {
            this.moveToIndex(0);

            for(int i = 0; i < this.itemEnabled.length; ++i) {
                this.itemEnabled[i] = true;
            }
        } else {
            this.scrollOffset = 0;
        }

        this.endReached = false;
    }

    /**
     * In the text view, moves scrollOffset by a page or a line. In lists, it first scrolls through
     * a selected item taller than the view, then moves the selection and shifts the view to keep
     * the selection near the middle row.
     */
    private void scrollDown() {
        int i;

        if(this.menuType == 3) {
            // lineCount - scrollOffset - (visibleRows + 1) <= 0 means the last line is already on
            // screen.
            if(this.stopAtEnd && this.lineCount - this.scrollOffset - this.visibleRows - 1 <= 0) {
                this.endReached = true;
            } else {
                // Clamped to lineCount - visibleRows - 1, the offset that puts the last line in
                // the bottom row: 20 lines, visibleRows 6, offset 10 and page scroll give min(16,
                // 13) = 13. A page is visibleRows lines, so one line of the old page stays
                // visible.
                i = this.pageScroll && this.visibleRows > 0 ? this.scrollOffset + this.visibleRows : this.scrollOffset + 1;
                this.scrollOffset = Math.min(i, Math.max(0, this.lineCount - this.visibleRows - 1));
            }
        }

        if(this.menuType == 2 || this.menuType == 1) {
            // If more lines of the selected item lie below scrollOffset than the view holds, it
            // scrolls within that item first.
            if(items[this.selectedIndex].length - this.scrollOffset > this.visibleRows + 1) {
                ++this.scrollOffset;
            } else if(this.selectedIndex < this.itemCount - 1 && this.menuType != 3 || this.selectedIndex + this.visibleRows < this.lineCount - 1 && this.menuType == 3 || this.wrapAround) {
                ++this.selectedIndex;
                // The view moves only when the lines overflow it.
                if(this.lineCount > this.visibleRows + 1 && this.selectedIndex < this.itemCount) {
                    // Middle row of the view: 3 for visibleRows 6 (7 rows), 2 for visibleRows 5.
                    final int halfVisible = (this.visibleRows + 1) / 2 - this.visibleRows % 2;
                    // Rows from the top of the view to where the newly selected item starts.
                    final int itemHeightSum = this.countLinesInRange(this.topItemIndex, Math.max(this.selectedIndex - 1, this.topItemIndex)) - this.scrollOffset;

                    // Scrolls when the new item's middle line would fall below the middle row.
                    // Example with 10 one-line items, visibleRows 6 and the view at item 0: moving
                    // to item 4 gives 3 < 4. The sums below give neededLines 1, remainingLines 3
                    // and maxEffectiveScroll 1, so the view moves one line and item 4 lands on the
                    // middle row.
                    if(halfVisible < itemHeightSum + (this.items[this.selectedIndex].length - 1) / 2) {
                        // neededLines sizes the step from the heights of the previous and new
                        // items, and remainingLines counts the lines below the view.
                        // maxEffectiveScroll is the scroll that would centre the new item; the
                        // smallest of these is used.
                        final int neededLines = (Math.min(this.items[Math.max(this.selectedIndex - 1, 0)].length, this.visibleRows + 1) / 2 + 1) + (Math.min(this.items[this.selectedIndex].length, this.visibleRows + 1) - 1) / 2;
                        final int remainingLines = this.lineCount - (this.topItemIndex == 0 ? 0 : this.countLinesInRange(0, Math.max(0, this.topItemIndex - 1))) - this.scrollOffset - this.visibleRows - 1;
                        final int currentCount = this.countLinesInRange(0, this.selectedIndex - 1);
                        final int maxEffectiveScroll = currentCount + Math.min(items[selectedIndex].length - 1, visibleRows) / 2 - visibleRows / 2;
                        final int actualScroll = Math.min(remainingLines, maxEffectiveScroll);

                        // Advances one line at a time and moves to the next item's first line
                        // after the last line of topItemIndex's item.
                        for(i = 0; i < Math.min(neededLines, actualScroll); ++i) {
                            if(this.scrollOffset >= this.items[this.topItemIndex].length - 1) {
                                this.scrollOffset = 0;
                                ++this.topItemIndex;
                            } else {
                                ++this.scrollOffset;
                            }
                        }

                        return;
                    }
                }

                // Past the last item with wrapAround, the selection and the view return to item 0.
                if(this.wrapAround && this.selectedIndex >= this.itemCount) {
                    this.selectedIndex %= this.itemCount;
                    this.topItemIndex = 0;
                    this.scrollOffset = 0;
                }
            }
        }

        // In the text view, a press made while the end is already shown is passed to MillCanvas as
        // key 21 when MillCanvas.screenState is 3. endReached is set earlier in the same call, so
        // this happens on that same press.
        if(this.menuType == 3 && this.endReached && MillCanvas.screenState == 3) {
            MillCanvas.instance.handleKey(21);
            this.endReached = false;
        }

    }

    /**
     * Sets itemDrawX, the x passed with the alignment to the draw calls: width / 2 for HCENTER,
     * margin for LEFT, width - margin for RIGHT. Menu type 1 also adds leftPadding and
     * textPadding, and any other value throws.
     */
    private void setHorizontalAlign(int align) {
        this.horizontalAlignment = align;

        switch(align) {
        case Graphics.HCENTER:
            this.itemDrawX = this.menuType == 1 ? this.width / 2 + this.textPadding : this.width / 2;
            return;
        case Graphics.LEFT:
            this.itemDrawX = this.menuType == 1 ? this.leftPadding + this.margin + this.textPadding : this.margin;
            return;
        case Graphics.RIGHT:
            this.itemDrawX = this.menuType == 1 ? this.width - this.leftPadding - this.margin - this.textPadding : this.width - this.margin;
            return;
        default:
            throw new IllegalArgumentException("Niepoprawna warto\u015b\u0107!");
        }
    }

    /**
     * Rebuilds a scroll position by resetting to the top and replaying scrollDown, so the result
     * matches what key presses would give. index must be below itemCount, because the first loop
     * ends only when selectedIndex reaches it.
     */
    private void scrollToIndex(int index, int scrollOffset) {
        this.selectedIndex = 0;
        this.topItemIndex = 0;
        this.scrollOffset = 0;
        // With no item yet, only the reset happens.
        if(this.items[0] != null) {
            while(this.selectedIndex < index) {
                this.scrollDown();
            }

            // The offset is then raised toward scrollOffset, but not past the point where the
            // selected item's last line reaches the bottom row. In the text view that item is item
            // 0, and with pageScroll each step moves a page, so the result can pass the requested
            // offset.
            final int endIndex = this.items[this.selectedIndex].length - this.visibleRows - 1;

            while(this.scrollOffset < scrollOffset && this.scrollOffset < endIndex) {
                this.scrollDown();
            }
        }

    }

    /**
     * In the text view, moves back by a page or a line, stopping at 0. In lists, it first scrolls
     * back inside a tall selected item, then moves the selection up and shifts the view to keep it
     * near the middle row.
     */
    private void scrollUp() {
        int num;

        if(this.menuType == 3) {
            num = this.pageScroll && this.visibleRows > 0 ? this.scrollOffset - this.visibleRows : this.scrollOffset - 1;
            this.scrollOffset = Math.max(num, 0);
        }

        if(this.menuType == 2 || this.menuType == 1) {

            // Steps back inside the selected item only while it is scrolled and its remaining
            // lines still fill the view.
            if(items[selectedIndex].length - this.scrollOffset >= this.visibleRows + 1 && this.scrollOffset > 0) {
                --this.scrollOffset;
            } else if(this.selectedIndex > 0 || this.wrapAround) {
                --this.selectedIndex;
                if(this.lineCount > this.visibleRows + 1) {
                    // Backs the view up when the newly selected item's position, counted from the
                    // lines between topItemIndex and it, lies within about half the view from the
                    // top. Example with 10 one-line items, visibleRows 6 and the view at item 1:
                    // moving from item 4 to 3 gives 4 >= 3, and the sums below allow one step. The
                    // view returns to item 0 and item 3 sits on the middle row.
                    if(this.selectedIndex >= 0 && (this.visibleRows + 2) / 2 >= this.countLinesInRange(this.topItemIndex, Math.max(this.selectedIndex, this.topItemIndex)) - this.scrollOffset - items[Math.max(this.selectedIndex, this.topItemIndex)].length * 3 / 2 + 1) {
                        final int neededLines = (Math.min(items[Math.min(this.selectedIndex + 1, this.itemCount - 1)].length, this.visibleRows + 1) + 1) / 2 + Math.min(items[selectedIndex].length, visibleRows + 1) / 2;
                        final int remainingLines = lineCount - countLinesInRange(0, selectedIndex) + Math.min(items[selectedIndex].length, visibleRows + 1) / 2 - (visibleRows + 1) / 2;
                        final int currentCount = this.countLinesInRange(0, this.selectedIndex);
                        final int maxEffectiveScroll = currentCount + Math.min(items[selectedIndex + 1].length - 1, visibleRows) / 2 - visibleRows / 2;
                        final int actualScroll = Math.min(remainingLines, maxEffectiveScroll);

                        // Steps back one line at a time; at offset 0 the view moves to the last
                        // line of the previous item, and stops at the first line of item 0.
                        for(num = 0; num < Math.min(neededLines, actualScroll); ++num) {
                            int lineIndex;
                            if(this.scrollOffset <= 0) {
                                if(this.topItemIndex > 0) {
                                    --this.topItemIndex;
                                } else {
                                    break;
                                }

                                lineIndex = items[topItemIndex].length;
                            } else {
                                lineIndex = this.scrollOffset;
                            }

                            this.scrollOffset = lineIndex - 1;
                        }
                        return;
                    }
                } else {
                    // When all lines fit, the view stays at item 0.
                    this.topItemIndex = 0;
                }

                // Moving above item 0 with wrapAround selects the last item, then backs up at most
                // visibleRows lines so it sits at the bottom of the view.
                if(this.wrapAround && this.selectedIndex < 0) {
                    this.selectedIndex = this.itemCount - 1;
                    this.topItemIndex = this.selectedIndex;
                    this.scrollOffset = items[topItemIndex].length - 1;

                    for(num = 0; num < this.visibleRows; ++num) {
                        int lineIndex;
                        if(this.scrollOffset <= 0) {
                            if(this.topItemIndex > 0) {
                                --this.topItemIndex;
                            } else {
                                break;
                            }

                            lineIndex = items[topItemIndex].length;
                        } else {
                            lineIndex = this.scrollOffset;
                        }

                        this.scrollOffset = lineIndex - 1;
                    }
                }
            }
        }
    }

    /**
     * Sets titleX from the current width the way setHorizontalAlign does for items, but without
     * padding. Any value other than HCENTER, LEFT or RIGHT throws.
     */
    private void setTitleAlignment(int titleAlignment) {
        this.titleAlignment = titleAlignment;
        switch(titleAlignment) {
        case Graphics.HCENTER:
            this.titleX = this.width / 2;
            return;
        case Graphics.LEFT:
            this.titleX = this.margin;
            return;
        case Graphics.RIGHT:
            this.titleX = this.width - this.margin;
            return;
        default:
            throw new IllegalArgumentException("Niepoprawna warto\u015b\u0107!");
        }
    }

    // Re-wraps all items and shows or hides the scroll bar depending on whether they fit.
    private void relayout() {
        // Aligns first so that visibleRows already accounts for the title when overflow is tested.
        this.setVerticalAlignment(this.verticalAlignment);

        int itemIndex;
        int line;

        // Joining the wrapped lines gives back the item's text, because wrapText keeps its
        // separators; the text is then wrapped again for the current width.
        for(itemIndex = 0; itemIndex < this.itemCount; ++itemIndex) {
            String text = "";
            for(line = 0; line < items[itemIndex].length; ++line) {
                text = text + items[itemIndex][line];
            }

            // Wrap width is width minus leftPadding, textPadding and one margin on each side.
            this.items[itemIndex] = wrapText(text, this.width - this.leftPadding - this.margin * 2 - this.textPadding, this.fontType, this.font, fontBitmap);
        }

        this.updateLineCount();
        boolean newScrollBarState;
        // The bar appears when content first overflows. forceLayout repeats this branch on every
        // call, but width and height are rebuilt from baseWidth and baseHeight, so the reduction
        // does not stack.
        if(this.scrollbarType != 0 && !this.scrollBarShown && this.lineCount > this.visibleRows + 1 || this.forceLayout) {
            // Types 1 and 2 take one arrow width from width. Type 3 takes two arrow heights and
            // the title block from height.
            if(this.scrollbarType != 1 && this.scrollbarType != 2) {
                if(this.scrollbarType == 3) {
                    this.height = this.baseHeight - this.scrollArrow.getHeight() * 2 - (this.hasTitle && this.titleLines != null ? this.titleLines.length * this.textHeight + this.titleSpacing : 0);
                }
            } else {
                this.width = this.baseWidth - this.scrollArrow.getWidth();
            }

            this.setVerticalAlignment(this.verticalAlignment);

            // The size changed, so items are wrapped again and lineCount can change.
            for(itemIndex = 0; itemIndex < this.itemCount; ++itemIndex) {
                String text = "";
                for(line = 0; line < items[itemIndex].length; ++line) {
                    text = text + items[itemIndex][line];
                }

                this.items[itemIndex] = wrapText(text, this.width - this.leftPadding - this.margin * 2 - this.textPadding, this.fontType, this.font, fontBitmap);
            }

            this.updateLineCount();
            newScrollBarState = true;
        } else {
            // Nothing changes if the bar is shown and lines still overflow, or if no bar is shown
            // and none is needed.
            if(!this.scrollBarShown || this.lineCount > this.visibleRows + 1) {
                return;
            }

            // The content now fits, so the bar's space is given back and the items are wrapped at
            // full size.
            if(this.scrollbarType != 1 && this.scrollbarType != 2) {
                if(this.scrollbarType == 3) {
                    this.height = this.baseHeight - (this.hasTitle && this.titleLines != null ? this.titleLines.length * this.textHeight + this.titleSpacing : 0);
                }
            } else {
                this.width = this.baseWidth;
            }

            this.setVerticalAlignment(this.verticalAlignment);

            for(itemIndex = 0; itemIndex < this.itemCount; ++itemIndex) {
                String text = "";
                for(line = 0; line < items[itemIndex].length; ++line) {
                    text = text + items[itemIndex][line];
                }

                this.items[itemIndex] = wrapText(text, this.width - this.leftPadding - this.margin * 2 - this.textPadding, this.fontType, this.font, fontBitmap);
            }

            this.updateLineCount();
            newScrollBarState = false;
        }

        this.scrollBarShown = newScrollBarState;
    }

    /**
     * Joins the selected item's lines, which rebuilds its text as it was stored, including any
     * number prefix and the single space stored for an empty item.
     */
    public final String getSelectedString() {
        StringBuffer buffer = new StringBuffer(items[selectedIndex][0]);

        for(int i = 1; i < items[selectedIndex].length; ++i) {
            buffer.append(items[selectedIndex][i]);
        }

        return buffer.toString();
    }

    /**
     * Lists treat index as an item and show it from its first line; the text view treats it as a
     * line offset within item 0.
     */
    public final void moveToIndex(int index) {
        int targetIndex = 0;
        int targetOffset;
        if(this.menuType != 3) {
            targetOffset = 0;
            targetIndex = index;
        } else {
            targetOffset = index;
        }

        this.scrollToIndex(targetIndex, targetOffset);
    }

    /**
     * Does nothing, not even storing the alignment, until an item exists. When a title is shown,
     * height and visibleRows are recomputed from baseHeight minus the title lines and
     * titleSpacing.
     */
    private void setVerticalAlignment(int verticalAlignment) {
        if(this.items[0] != null) {
            this.verticalAlignment = verticalAlignment;
            switch(verticalAlignment) {
            case Graphics.VCENTER:
                if(this.titleLines == null || !this.hasTitle) {
                    // Centres the shown rows in baseHeight: 100 px, 14 px rows and 3 lines give
                    // (100 - 42) / 2 = 29.
                    this.menuY = (this.baseHeight - Math.min(this.visibleRows + 1, this.lineCount) * this.textHeight) / 2;
                    return;
                }

                this.height = this.baseHeight - this.titleLines.length * this.textHeight - this.titleSpacing;
                this.visibleRows = this.height / this.textHeight - 1;
                this.menuY = (this.height - Math.min(this.visibleRows + 1, this.lineCount) * this.textHeight) / 2;
                return;
            case Graphics.TOP:
                if(this.titleLines != null && this.hasTitle) {
                    this.height = this.baseHeight - this.titleLines.length * this.textHeight - this.titleSpacing;
                    this.visibleRows = this.height / this.textHeight - 1;
                }

                // TOP leaves a fixed 3 px gap.
                this.menuY = 3;
                return;
            case Graphics.BOTTOM:
                if(this.titleLines != null && this.hasTitle) {
                    this.height = this.baseHeight - this.titleLines.length * this.textHeight - this.titleSpacing;
                    this.visibleRows = this.height / this.textHeight - 1;
                }

                // Places the last shown row at the bottom of the rows' area.
                this.menuY = this.height - Math.min(this.visibleRows + 1, this.lineCount) * this.textHeight;
                return;
            // Any other value is stored but leaves menuY unchanged.
            default:
            }
        }
    }

    /**
     * fontType must be 1 or 2, because getLineHeight throws for anything else. A title is wrapped
     * to the full width only when hasTitle is set; otherwise it is kept as one unwrapped line that
     * paint does not draw.
     */
    public ScrollMenu(int width, int height, int spacing, int scrollbarType, String title, boolean hasTitle, int fontType, int margin) {
        this.fontType = fontType;
        if(fontType == 1) {
            this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        } else {
            // The sprite goes into the static fontBitmap that every menu reads.
            fontBitmap = MillCanvas.createSprite(3);
        }

        this.itemCount = 0;
        this.endReached = false;
        this.spacing = spacing;
        this.margin = margin;
        this.width = width;
        this.height = height;
        this.hasTitle = hasTitle;
        this.baseHeight = height;
        this.baseWidth = width;
        this.scrollbarType = scrollbarType;
        this.textHeight = getLineHeight(fontType, this.font, fontBitmap);
        if(title != null) {
            if(hasTitle) {
                this.titleLines = wrapText(title, width, fontType, this.font, fontBitmap);
                this.height -= this.titleLines.length * this.textHeight;
            } else {
                this.titleLines = new String[] { title};
            }

            this.setTitleAlignment(this.titleAlignment);
        }

        // Computed after the title lines were taken from height.
        this.visibleRows = this.height / this.textHeight - 1;
        if(scrollbarType != 0) {
            // The arrow sprite exists only for a non-zero scrollbarType; relayout and paint use it
            // when a bar is shown.
            this.scrollArrow = MillCanvas.createSprite(17);
        }

    }

    /**
     * Throws until setScrollableItems or setMenuItems has set menuType. Recomputes the title wrap
     * and visibleRows for the new size. If there are items, it clears scrollBarShown so relayout
     * decides the bar afresh, then replays the old selection and offset.
     */
    public final void setSize(int width, int height) {
        if(this.menuType != 2 && this.menuType != 1 && this.menuType != 3) {
            throw new IllegalArgumentException("Do not call setMenuSize method before initializing any menu mode");
        } else {
            this.width = width;
            this.height = height;
            this.baseHeight = height;
            this.baseWidth = width;
            if(this.titleLines != null && this.hasTitle) {
                String title = "";

                for(int i = 0; i < this.titleLines.length; ++i) {
                    title = title + this.titleLines[i];
                }

                // Joining the title lines rebuilds the title text before it is wrapped to the new
                // width.
                this.titleLines = wrapText(title, width, this.fontType, this.font, fontBitmap);
                this.height -= this.titleLines.length * this.textHeight + this.titleSpacing;
            }

            this.setTitleAlignment(this.titleAlignment);
            this.visibleRows = this.height / this.textHeight - 1;
            if(this.items[0] != null) {
                this.scrollBarShown = false;
                this.relayout();
                this.scrollToIndex(this.selectedIndex, this.scrollOffset);
            }

            this.setVerticalAlignment(this.verticalAlignment);
            // After relayout, which can narrow the width for the bar.
            this.setHorizontalAlign(this.horizontalAlignment);
        }
    }

    /**
     * Unlike addItem, an empty string is rejected here rather than padded.
     */
    public final void replaceItem(String newItem, int index) {
        if(index < this.itemCount && index >= 0 && !newItem.equals("")) {
            this.items[index] = new String[] { newItem};
            this.relayout();
            // relayout aligned before counting the new lines.
            this.setVerticalAlignment(this.verticalAlignment);
            this.scrollToIndex(this.selectedIndex, this.scrollOffset);
        } else {
            throw new IllegalArgumentException("replaceItem error");
        }
    }

    /**
     * Draws at x, y: first the title lines, then the item rows clipped to the rows' area, then the
     * scroll bar after the caller's clip is restored.
     */
    public final void paint(Graphics graphics, int x, int y) {
        int titleLine;
        if(this.titleLines != null && this.hasTitle) {
            // Title text is drawn in backgroundColor.
            graphics.setColor(this.backgroundColor);

            for(titleLine = 0; titleLine < this.titleLines.length; ++titleLine) {
                // While MillCanvas.menuState is 41 the title is not drawn, but its space is still
                // reserved below.
                if(MillCanvas.menuState != 41) {
                    drawMenuString(graphics, this.titleLines[titleLine], x + this.titleX, verticalSpacing + (this.textHeight * titleLine + y), false, Graphics.TOP | this.titleAlignment, this.fontType, this.font);
                }
            }

            y += this.titleLines.length * this.textHeight + this.titleSpacing;
        }

        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Clip height covers visibleRows + 1 rows plus 1 px, hiding the lines of an item that is
        // only partly shown.
        graphics.setClip(x, this.menuY + y, this.width, (this.visibleRows + 1) * this.textHeight + 1);
        int row = 0;
        int firstLine = this.scrollOffset;

        for(int item = this.topItemIndex; item < this.itemCount && row < this.visibleRows + 1; ++item) {
            if(this.wrapAround || item < this.itemCount || this.menuType == 3) {
                int itemIndex = item % this.itemCount;
                String[] lines = this.items[itemIndex];

                graphics.setColor(this.highlightColor);
                // The highlight starts at the selected item's first drawn row and spans its lines,
                // capped at the view height.
                if(this.menuType != 3 && itemIndex == this.selectedIndex) {
                    graphics.fillRect(x, this.menuY + y + this.textHeight * row, this.width, Math.min(lines.length * this.textHeight, (this.visibleRows + 1) * this.textHeight));
                }

                graphics.setColor(this.menuType != 3 && !this.itemEnabled[itemIndex] ? this.disabledTextColor : this.textColor);
                int line = this.menuType == 3 ? this.scrollOffset : firstLine;

                for(; line < lines.length && row < this.visibleRows + 1; ++row) {
                    // Trimming drops the leading space and trailing newline that wrapText leaves
                    // on lines.
                    String text = lines[line].trim();
                    drawMenuString(graphics, text, x + this.itemDrawX, this.spacing / 2 + (this.menuY + y + this.textHeight * row + verticalSpacing), false, Graphics.TOP | this.horizontalAlignment, this.fontType, this.font);
                    ++line;
                }

                if(firstLine != 0) {
                    firstLine = 0;
                }
            }
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        // scrollbarType 1 puts the arrows at x, type 2 in the column relayout freed on the right,
        // and type 3 near the centre with the lower arrow below the rows.
        if(this.scrollBarShown) {
            if(this.scrollbarType == 1) {
                this.arrowDrawX = x;
                this.arrowDrawY = this.menuY + y;
                this.arrowDrawBottomY = this.arrowDrawY + (this.visibleRows + 1) * this.textHeight - this.scrollArrow.getHeight();
            } else if(this.scrollbarType == 2) {
                this.arrowDrawX = this.width + x;
                this.arrowDrawY = this.menuY + y;
                this.arrowDrawBottomY = this.arrowDrawY + (this.visibleRows + 1) * this.textHeight - this.scrollArrow.getHeight();
            } else if(this.scrollbarType == 3) {
                this.arrowDrawX = this.width / 2 + x + this.scrollArrow.getHeight() + 2;
                this.arrowDrawY = this.menuY + y;
                this.arrowDrawBottomY = this.arrowDrawY + (this.visibleRows + 1) * this.textHeight + this.scrollArrow.getHeight();
            }

            // The top arrow uses frame 0. The lower one uses frame 1, or frame 2 in a text view
            // with stopAtEnd once the last line is shown.
            this.scrollArrow.setFrame(0);
            this.scrollArrow.setPosition(this.arrowDrawX, this.arrowDrawY);
            this.scrollArrow.paint(graphics);
            this.scrollArrow.setFrame(1);
            if(this.menuType == 3 && this.stopAtEnd && this.lineCount - this.scrollOffset - this.visibleRows - 1 <= 0) {
                this.scrollArrow.setFrame(2);
            }

            this.scrollArrow.setPosition(this.arrowDrawX, this.arrowDrawBottomY);
            // The lower arrow is drawn when frameTick % 8 is 3 to 7, until 20 drawn frames have
            // been counted; at blinkCounter 20 it is drawn on every frame.
            if(MillCanvas.frameTick % 8L > 2L && this.blinkCounter < 20) {
                this.scrollArrow.paint(graphics);
                ++this.blinkCounter;
            } else if(this.blinkCounter == 20) {
                this.scrollArrow.paint(graphics);
            }

            graphics.setColor(this.arrowColor);
            graphics.setStrokeStyle(Graphics.DOTTED);
            // The dotted track runs down from the centre of the top arrow's bottom edge. For types
            // 1 and 2 it ends 1 px above the lower arrow.
            this.scrollBarX = this.arrowDrawX + this.scrollArrow.getWidth() / 2;
            this.scrollBarTopY = this.arrowDrawY + this.scrollArrow.getHeight();
            this.scrollBarBottomY = this.scrollBarTopY + (this.visibleRows + 1) * this.textHeight - this.scrollArrow.getHeight() * 2 - 1;
            graphics.drawLine(this.scrollBarX, this.scrollBarTopY, this.scrollBarX, this.scrollBarBottomY);
            graphics.setStrokeStyle(Graphics.SOLID);
            this.thumbTrackHeight = this.scrollBarBottomY - this.scrollBarTopY + 1;
            // Thumb height is the track height squared over the content height, at least 4 px: a
            // track of 80, 10 items, visibleRows 6 and 14 px rows give 6400 / 224 = 28. Lists
            // count items here; the text view counts lines.
            this.thumbHeight = Math.max(this.thumbTrackHeight * this.thumbTrackHeight / (((this.menuType == 3 ? this.lineCount : this.itemCount) + this.visibleRows) * this.textHeight), 4);
            this.thumbOffset = (this.countLinesInRange(0, this.topItemIndex) + this.scrollOffset - this.countLinesInRange(this.topItemIndex, this.topItemIndex)) * (this.thumbTrackHeight - this.thumbHeight) / Math.max(1, this.lineCount - 1 - this.visibleRows);
            this.thumbX = this.scrollBarX - 3;
            this.thumbDrawY = this.scrollBarTopY;
            graphics.setStrokeStyle(Graphics.SOLID);
            graphics.setColor(this.arrowColor);
            graphics.fillRect(this.thumbX, this.thumbDrawY + this.thumbOffset, 6, this.thumbHeight - 1);
            graphics.setColor(0xFF000000);
            graphics.drawRect(this.thumbX, this.thumbDrawY + this.thumbOffset, 6, this.thumbHeight - 1);
        }

    }

    public final void setMenuItems(String[] newItems, int align) {
        this.menuType = 3;
        this.setItems(newItems);
        this.setHorizontalAlign(align);
        this.initSelection();
    }

    /**
     * Keys 15 and KEY_NUM2 scroll up; 17 and KEY_NUM8 scroll down. Keys 19, 21 and KEY_NUM5 set
     * MillCanvas.menuOpen to false.
     */
    public final void handleKey(int key) {
        switch(key) {
        case 15:
        case Canvas.KEY_NUM2:
            this.scrollUp();
            break;
        case 17:
        case Canvas.KEY_NUM8:
            this.scrollDown();
        }

        if(key == 19 || key == 21 || key == Canvas.KEY_NUM5) {
            MillCanvas.menuOpen = false;
        }

    }

    /**
     * titleSpacing reduces height only when a title is shown, and the alignment takes effect only
     * once an item exists.
     */
    public final void setExtraSpacing(int titleSpacing, int verticalAlignment) {
        this.titleSpacing = titleSpacing;
        this.setVerticalAlignment(verticalAlignment);
    }

    /**
     * Makes a selectable list (menuType 2) that starts on item 0 with every item enabled.
     */
    public final void setScrollableItems(String[] newItems, int align) {
        this.menuType = 2;
        int i;
        if(this.numbered) {
            // Numbering rewrites the caller's array and becomes part of each item's text: {"Play",
            // null, "Quit"} becomes {"1: Play", null, "2: Quit"}.
            int number = 0;
            for(i = 0; i < newItems.length; ++i) {
                if(newItems[i] != null) {
                    newItems[i] = ++number + ": " + newItems[i];
                }
            }
        }

        this.setItems(newItems);
        this.setHorizontalAlign(align);
        this.initSelection();
    }

}
