package unnamed;

import com.torvibex.GDI.Container;
import com.torvibex.GDI.Font;
import com.torvibex.GDI.FontProvider;
import com.torvibex.GDI.Painter;
import com.torvibex.GDI.ScrollBar;
import com.torvibex.GDI.Widget;
import com.torvibex.uicontroller.UiController;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TextListView extends Widget {
    private LinkListener    listener;
    private final Object    lock           = new Object();
    private       int       topRow, cursor, background = 0xFFFFFF, selectionColor = 0x0000FF, lineColor = 0x0000FF;
    private       boolean   needsLayout;
    private       int       scrollY        = 0, scrollBarWidth = 10, textWidth, viewHeight, contentHeight;
    private       int       marginX        = 2, marginY = 0;
    private       boolean   scrollable, hasSelection;
    private       LineBreaker document;
    private       Image     backImage;
    private       ScrollBar scrollBar;
    private       Vector    rows           = new Vector();
    private       Vector    wrapped        = new Vector();
    private       Painter   backBuffer;

    public TextListView(final UiController uic, final Container parent, final int x, final int y, final int width, final int height, final LinkListener coach, final Image backImage) {
        super(parent, x, y, width, height);

        this.listener  = coach;
        this.backImage = backImage;

        if (backImage != null) {
            this.backBuffer = new Painter(backImage);
        }

        this.scrollBar = new ScrollBar(this, width - scrollBarWidth, 0, scrollBarWidth, height - 1, 10, 0, 0, 1);

        // For example, a width of 240 with a 10 px scroll bar and margins of 2 leaves 226 px for
        // text.
        this.textWidth  = width  - scrollBarWidth - 2 * marginX;
        this.viewHeight = height - 2 * marginY;
    }

    /**
     * Fills the background, then draws rows from the one holding topRow down to the first row
     * whose top falls at or below the view bottom. Style 5 items are not drawn. A row starting
     * with style 3 or 7 gets a band in lineColor.
     */
    private void paintRows(final Painter g) {
        g.setColor(background);
        g.fillRect(0, 0, width, height);

        for (int j = findRowIndex(topRow); j < rows.size(); j++) {
            final Metrics metrics = (Metrics) rows.elementAt(j);
            if (metrics.length - scrollY >= viewHeight) break;

            final ArticleInfo first = (ArticleInfo) document.items.elementAt(metrics.kind);
            if (first.style == 3 || first.style == 7) {
                g.setColor(lineColor);
                g.fillRect(0, metrics.length - scrollY, scrollable ? textWidth : width, metrics.order + metrics.flags + marginY);
            }

            for (int i = metrics.kind; i <= metrics.start; i++) {
                final ArticleInfo info = (ArticleInfo) document.items.elementAt(i);

                if (info.style != 5) {
                    g.setColor(info.length);
                    g.setFont(info.region);
                    g.drawString(info.text, info.height + marginX, info.depth - scrollY + marginY);

                    if (info.underline) {
                        g.drawLine(info.height + marginX, info.depth - scrollY + marginY + metrics.order + 1, info.height + marginX + info.width, info.depth - scrollY + marginY + metrics.order + 1);
                    }
                }
            }
        }
    }

    /**
     * Frames the cursor item plus the following same-style items in its row, one pixel outside the
     * text.
     */
    private void paintSelection() {
        final ArticleInfo initialArticle = (ArticleInfo) document.items.elementAt(cursor);

        int x = initialArticle.height + marginX;
        int y = initialArticle.depth - scrollY + marginY;
        int w = initialArticle.width;
        int h = initialArticle.region.getHeight();

        int rowIndex = findRowIndex(cursor);
        Metrics metrics = (Metrics) rows.elementAt(rowIndex);
        
        // extend the frame over following items of the same style in this row
        for (int j = cursor + 1; j <= metrics.start; j++) {
            final ArticleInfo currentClicked = (ArticleInfo) document.items.elementAt(j);
            if (initialArticle.style != currentClicked.style) {
                break;
            }

            w += currentClicked.width;
        }

        canvas.setColor(selectionColor);
        canvas.setStrokeStyle(1);
        canvas.drawRect(x - 1, y - 1, w + 2, h + 2);
        canvas.setStrokeStyle(0);
    }

    /**
     * With a back buffer, rows are repainted into it only after a scroll, a resize or a new
     * document sets needsLayout. Otherwise the cached image is reused and only the selection frame
     * is drawn over it.
     */
    public synchronized boolean isReady() {
        if (document == null) return false;

        if (backBuffer != null) {
            if (needsLayout) {
                paintRows(backBuffer);
                needsLayout = false;
            }
            canvas.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            paintRows(canvas);
        }

        if (hasSelection)  paintSelection();
        if (!scrollable)   return false;

        scrollBar.setValue(scrollY);
        return true;
    }

    /**
     * A row made only of style 5 and 7 items counts as blank. layoutRows merges it into the
     * previous row instead of keeping it; only a blank first row is kept.
     */
    private boolean isBlankRow(final Metrics row) {
        for (int j = row.kind; j <= row.start; j++) {
            final ArticleInfo removeEmpty = (ArticleInfo) document.items.elementAt(j);

            if (removeEmpty.style != 5 && removeEmpty.style != 7) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes over a blank row's items by moving the last row's end index. With no row yet, the
     * blank row is kept, so its items still belong to a row.
     */
    private void extendLastRow(final Metrics row) {
        if (rows.size() > 0) {
            final Metrics lastRow = (Metrics) rows.elementAt(rows.size() - 1);
            lastRow.start = row.start;
        } else {
            rows.addElement(row);
        }
    }

    /**
     * Breaks items into rows (Metrics: kind and start are the first and last item index, length is
     * the row top, order and flags are the largest ascent and descent). Also sets each item's x
     * (height), width, font (region) and y (depth). An item with visible set, or the first one
     * after a break, opens a row and is never tested for fit. So an item wider than textWidth sits
     * alone in its row instead of wrapping forever. The visible flags it sets on wrapped items are
     * cleared again at the next layout, so a new width wraps afresh.
     */
    private void layoutRows() {
        int        j = 0;
        Metrics      r = null;
        boolean isNew  = true;

        rows.removeAllElements();
        for (int i = 0; i < wrapped.size(); i++)  ((ArticleInfo) wrapped.elementAt(i)).visible = false;
        wrapped.removeAllElements();

        while (j < document.items.size()) {
            final ArticleInfo unfinished = (ArticleInfo) document.items.elementAt(j);
            if (isNew || unfinished.visible) {
                if (!unfinished.visible)  wrapped.addElement(unfinished);
                unfinished.visible = true;
                unfinished.height  = 0;
                isNew = false;

                if (r != null) {
                    r.start = j - 1;
                    if (isBlankRow(r))   extendLastRow(r);
                    else                 rows.addElement(r);
                }

                r = new Metrics();
                r.kind = j;
                r.flags = 0;
                r.order = 0;
                r.length = 0;

                // Rows stack without gaps: rows 12 + 4 px tall start at 0, 16 and 32.
                if (rows.size() > 0) {
                    final Metrics lastRow = (Metrics) rows.elementAt(rows.size() - 1);
                    r.length = lastRow.length + lastRow.flags + lastRow.order;
                }
            }

            int size = 0;
            if (unfinished.indent == 0) {
                size += EvriVo.normalFontSize;
            } else if (unfinished.indent == 1) {
                size += EvriVo.smallFontSize;
            } else if (unfinished.indent == 2) {
                size += EvriVo.largeFontSize;
            }

            // raised or lowered items use half the size
            if (unfinished.offset != 0) size >>= 1;

            unfinished.region = FontProvider.getFont(size, unfinished.bold, unfinished.italic, unfinished.style == 2);
            unfinished.width = unfinished.region.stringWidth(unfinished.text);

            int order = unfinished.region.getAscent();
            int flags = unfinished.region.getDescent();

            // Shifted items get ascent and descent relative to the midline of the previous item's
            // font. With a previous font 20 px high and descent 4, and this font 10 px high,
            // offset 2 gives ascent 16 and descent -6. Other offsets give ascent 6 and descent 4.
            if (unfinished.offset != 0) {
                Font font = j > 0 ? ((ArticleInfo) document.items.elementAt(j - 1)).region : FontProvider.getFont(EvriVo.normalFontSize, false, false, false);

                if (unfinished.offset == 2) {
                    order = font.getHeight() / 2 - font.getDescent() + unfinished.region.getHeight();
                    flags = font.getDescent() - font.getHeight() / 2;
                } else {
                    flags = unfinished.region.getHeight() - (font.getHeight() / 2 - font.getDescent());
                    order = font.getHeight() / 2 - font.getDescent();
                }
            }

            // Continues on the current row, right after the previous item.
            if (!unfinished.visible) {
                final ArticleInfo prod = (ArticleInfo) document.items.elementAt(j - 1);
                unfinished.height = prod.height + prod.width;

                // item does not fit: start a new row, keeping marked items together
                if (unfinished.height + unfinished.width >= textWidth) {
                    // Walks back to the nearest unmarked item after the row's first. That item
                    // then opens the next row and carries the marked items with it. If every one
                    // is marked, only the overflowing item moves.
                    if (unfinished.marked) {
                        final int jSave = j;
                        boolean newRow = false;

                        while (j - r.kind > 1) {
                            j--;
                            if (!((ArticleInfo) document.items.elementAt(j)).marked) {
                                newRow = true;
                                break;
                            }
                        }

                        if (newRow) {
                            isNew = true;
                            continue;
                        }
                        j = jSave;
                    }
                    isNew = true;
                    continue;
                }
            }

            // Style 5 and 7 items do not enlarge the row's ascent or descent.
            if (unfinished.style != 5 && unfinished.style != 7) {
                if (order > r.order) r.order = order;
                if (flags > r.flags) r.flags = flags;
            }

            j++;
        }

        // An empty document leaves no rows and skips the height pass.
        if (j == 0) return;

        // Closes the last open row, which the loop never closes itself.
        if (r != null) {
            r.start = j - 1;
            if (isBlankRow(r))  extendLastRow(r);
            else                rows.addElement(r);
        }

        contentHeight = 0;
        for (j = 0; j < rows.size(); j++) {
            r = (Metrics) rows.elementAt(j);
            contentHeight += r.order + r.flags;

            for (int i = r.kind; i <= r.start; i++) {
                final ArticleInfo info = (ArticleInfo) document.items.elementAt(i);
                int order;

                if (info.offset == 0) {
                    order = info.region.getAscent();
                } else {
                    final Font font = i > 0 ? ((ArticleInfo) document.items.elementAt(i - 1)).region : FontProvider.getFont(EvriVo.normalFontSize, false, false, false);

                    if (info.offset == 2) {
                        order = font.getHeight() / 2 - font.getDescent() + info.region.getHeight();
                    } else {
                        order = font.getHeight() / 2 - font.getDescent();
                    }
                }

                // Places the item top so that its ascent ends on the row baseline: row top 32, row
                // ascent 12 and item ascent 9 give depth 35.
                info.depth = r.length + r.order - order;
            }
        }

        // Scrolling is on only when the rows are taller than the view.
        if (contentHeight <= viewHeight) {
            scrollable = false;
        } else {
            scrollBar.setMinimum(0);
            scrollBar.setMaximum(contentHeight);
            scrollBar.setVisibleAmount(viewHeight);
            scrollable = true;
        }
    }

    /**
     * Lays out, centres and resets to the top. null clears the rows, and isReady then draws
     * nothing.
     */
    public void setDocument(final LineBreaker doc) {
        synchronized (this) {
            this.document = doc;

            if (doc == null) {
                rows.removeAllElements();
                return;
            }

            doc.reflow();
            doc.markBreaks();
            doc.reset();

            this.cursor = 0;
            this.topRow = 0;
            // layoutRows must run before centerRows, which reads the row ranges and widths it
            // sets.
            layoutRows();
            centerRows();

            this.topRow = 0;
            this.cursor = 0;
            this.scrollY = 0;
            this.needsLayout = true;

            // moveDown starts past item 0, so hasSelection is false when no later item has style 0
            // or 1.
            this.hasSelection = moveDown();

            if (hasSelection) {
                while (rewind()) ;
            }
        }

        // Runs after leaving the monitor on this. A null document returns early above and skips
        // it.
        notifyCursor();
    }
    
    /**
     * Shifts every item of a row whose first item is locked by half the free width: textWidth 200
     * and a row 120 wide move each item 40 px right. It needs a fresh layoutRows first, because a
     * second run adds the shift again.
     */
    private void centerRows() {
        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
            final Metrics metrics = (Metrics) rows.elementAt(rowIndex);
            final ArticleInfo rowStartArticle = (ArticleInfo) document.items.elementAt(metrics.kind);

            if (!rowStartArticle.locked)  continue;

            int width = rowStartArticle.width;
            for (int j = metrics.kind + 1; j <= metrics.start; j++) {
                final ArticleInfo info = (ArticleInfo) document.items.elementAt(j);
                width += info.width;
            }

            final int marginX = (textWidth - width) / 2;
            for (int i = metrics.kind; i <= metrics.start; i++) {
                final ArticleInfo letter = (ArticleInfo) document.items.elementAt(i);
                letter.height = letter.height + marginX;
            }
        }
    }

    /**
     * Moves the cursor to the next style 0 or 1 item outside the current run, scrolling when its
     * row would cross the view bottom. It returns false and leaves the cursor unchanged when there
     * is none.
     */
    private synchronized boolean moveDown() {
        final int old = cursor;
        final int documentSize = document.items.size();
        if (documentSize == 0)  return false;
        ArticleInfo letter = (ArticleInfo) document.items.elementAt(cursor);
        final int initialLetterStyle = letter.style;

        // skip the rest of the current run
        cursor++;
        while (cursor < documentSize && !(letter = (ArticleInfo) document.items.elementAt(cursor)).visible && initialLetterStyle == letter.style)
            cursor++;

        if (cursor >= documentSize) {
            cursor = old;
            return false;
        }

        while (cursor < documentSize - 1 && letter.style != 0 && letter.style != 1) {
            cursor++;
            letter = (ArticleInfo) document.items.elementAt(cursor);
        }

        if (letter.style != 0 && letter.style != 1) {
            cursor = old;
            return false;
        }

        final int rowIndex = findRowIndex(cursor);
        final Metrics metrics = (Metrics) rows.elementAt(rowIndex);
        final int length = metrics.length - scrollY;

        if (length + metrics.flags + metrics.order > viewHeight) {
            setTopRow(rowIndex);
            keepCursorVisible();
        }
        return true;
    }

    /**
     * When the rows from the top one to the end fill less than the widget height, scrolls so the
     * last row sits at the bottom and no empty space is left below the content.
     */
    private synchronized void keepCursorVisible() {
        int heightSoFar = 0;
        final int firstVisibleRow = getFirstVisibleRow();
        for (int j = firstVisibleRow; j < rows.size(); j++) {
            final Metrics m = (Metrics) rows.elementAt(j);
            heightSoFar += m.order + m.flags;
        }

        if (heightSoFar < height - 1) {
            scrollToBottomRow(rows.size() - 1);
        }
    }

    /**
     * Moves the cursor to the start of the previous style 0 or 1 run. When that row lies above the
     * view, scrolls so it becomes the bottom row. Returns false at item 0 or when nothing earlier
     * qualifies.
     */
    private synchronized boolean moveUp() {
        if (cursor == 0)  return false;

        final int old = cursor;
        cursor--;
        ArticleInfo current    = (ArticleInfo) document.items.elementAt(cursor);
        ArticleInfo candidate;

        while (cursor > 0 && current.style != 0 && current.style != 1) {
            cursor--;
            current = candidate = (ArticleInfo) document.items.elementAt(cursor);
        }

        if (current.style != 0 && current.style != 1) {
            cursor = old;
            return false;
        }

        // go back to the start of the run
        final int style = current.style;
        int i = cursor - 1;
        while (i >= 0 && !current.visible && (candidate = (ArticleInfo) document.items.elementAt(i)).style == style) {
            cursor--;
            current = candidate;
            i--;
        }

        final int rowIndex = findRowIndex(cursor);
        final Metrics metrics = (Metrics) rows.elementAt(rowIndex);
        final int length = metrics.length - scrollY;

        if (length < 0) {
            scrollToBottomRow(rowIndex);
        }
        return true;
    }

    /**
     * Moves the cursor to the first selectable item after its row. If that scrolls past the next
     * page, the view is pulled back to start right after the old last visible row. A cursor still
     * off-screen is restored. Without a later selectable item, it scrolls a page and returns false
     * only at the end.
     */
    private synchronized boolean pageDown() {
        final int lastVisible = getLastVisibleRow();
        final int rowIndex = findRowIndex(cursor);

        if (rowIndex < rows.size() - 1) {
            final Metrics metrics = (Metrics) rows.elementAt(rowIndex);
            final int oldCursor = cursor;
            cursor = metrics.start;

            if (moveDown()) {
                if (getFirstVisibleRow() > lastVisible + 1) {
                    setTopRow(lastVisible + 1);
                }
                final int newRIndex = findRowIndex(cursor);
                if (newRIndex > getLastVisibleRow()) {
                    cursor = oldCursor;
                }
                return true;
            }
            cursor = oldCursor;
        }

        if (lastVisible < rows.size() - 1) {
            setTopRow(lastVisible + 1);
            keepCursorVisible();
            return true;
        }
        return false;
    }

    /**
     * Mirrors pageDown. It lands on the earliest selectable item of the previous row up to the
     * cursor, scrolls at most a page, and restores the cursor if it ends above the view.
     */
    private synchronized boolean pageUp() {
        final int firstVisible = getFirstVisibleRow();
        int rowIndex = findRowIndex(cursor);

        if (rowIndex > 0) {
            final Metrics metrics = (Metrics) rows.elementAt(rowIndex);
            final int oldCursor = cursor;
            cursor = metrics.kind;

            if (moveUp()) {
                rowIndex = findRowIndex(cursor);
                final Metrics priorMetrics = (Metrics) rows.elementAt(rowIndex);

                for (int j = cursor; j >= priorMetrics.kind; j--) {
                    final ArticleInfo candidate = (ArticleInfo) document.items.elementAt(j);
                    if (candidate.style == 0 || candidate.style == 1) {
                        cursor = j;
                    }
                }

                if (getLastVisibleRow() < firstVisible - 1) {
                    scrollToBottomRow(firstVisible - 1);
                }

                final int newRIndex = findRowIndex(cursor);
                if (newRIndex < getFirstVisibleRow()) {
                    cursor = oldCursor;
                }
                return true;
            }

            cursor = oldCursor;
        }

        if (firstVisible > 0) {
            scrollToBottomRow(firstVisible - 1);
            return true;
        }
        return false;
    }

    /**
     * Pages down until the row that was last visible at the start reaches the top, or paging
     * stops.
     */
    private synchronized boolean fastForward() {
        final int lastVisibleRow = getLastVisibleRow();
        boolean changed = false;

        while (pageDown()) {
            changed = true;
            final int firstVisibleRow = getFirstVisibleRow();
            if (firstVisibleRow >= lastVisibleRow) {
                break;
            }
        }
        return changed;
    }

    /**
     * Pages up until the row that was first visible at the start reaches the bottom, or paging
     * stops.
     */
    private synchronized boolean rewind() {
        final int firstVisibleRow = getFirstVisibleRow();
        boolean changed = false;

        while (pageUp()) {
            changed = true;
            final int lastVisibleRow = getLastVisibleRow();
            if (lastVisibleRow <= firstVisibleRow)
                break;
        }
        return changed;
    }

    /**
     * Activates the cursor item only when its row lies inside the view.
     */
    private void clickSelected() {
        if (!hasSelection)  return;

        synchronized (lock) {
            if (listener == null)               return;
            if (topRow > cursor)                return;
            if (findRowIndex(cursor) > getLastVisibleRow())  return;

            final ArticleInfo current = (ArticleInfo) document.items.elementAt(cursor);
            listener.onLinkActivated(current.label);
        }
    }

    private void notifyCursor() {
        synchronized (lock) {
            if (listener == null) return;

            final ArticleInfo current = hasSelection ? (ArticleInfo) document.items.elementAt(cursor) : null;
            final int row = findRowIndex(cursor);
            final boolean sel = hasSelection && (row >= getFirstVisibleRow()) && (row <= getLastVisibleRow());
            listener.setDownloadUrl(sel, sel ? current.label : null);
        }
    }

    /**
     * Returns false when the key was consumed (a move took effect, or action 8 was handled) and
     * true otherwise.
     */
    public boolean keyPressed(int key, int action) {
        switch (action) {
            case 1:
                if (pageUp()) {
                    resize();
                    notifyCursor();
                    return false;
                }
                break;
            case 2:
                if (moveUp()) {
                    resize();
                    notifyCursor();
                    return false;
                }
                break;
            case 5:
                if (moveDown()) {
                    resize();
                    notifyCursor();
                    return false;
                }
                break;
            case 6:
                if (pageDown()) {
                    resize();
                    notifyCursor();
                    return false;
                }
                break;
            case 8:
                clickSelected();
                return false;
        }

        switch (key) {
            case 51:
                if (rewind()) {
                    resize();
                    notifyCursor();
                    return false;
                }
                break;
            case 57:
                if (fastForward()) {
                    resize();
                    notifyCursor();
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * Holding a key repeats its move.
     */
    public boolean keyRepeated(int key, int action) {
        return keyPressed(key, action);
    }

    /**
     * The press has already moved, so one key moves once; the release changes nothing.
     */
    public boolean keyReleased(int key, int action) {
        return true;
    }

    /**
     * Linear scan. Returns -1 for an item no row covers, for example when there are no rows.
     */
    private int findRowIndex(int articleIndex) {
        for (int j = 0; j < rows.size(); j++) {
            final Metrics current = (Metrics) rows.elementAt(j);

            if (current.kind <= articleIndex && current.start >= articleIndex) {
                return j;
            }
        }
        return -1;
    }

    // scrolls so that the given row is the last one that fits in the view
    private synchronized void scrollToBottomRow(int rowIndex) {
        Metrics metrics = (Metrics) rows.elementAt(rowIndex);
        int totalTape = metrics.order + metrics.flags;

        // Adds rows upward until they fill the view, then drops one that overshoots. With a view
        // of 50 and 16 px rows, 16, 32, 48, 64 overshoots, so three rows show. With a view of 64,
        // all four stay.
        while (totalTape < viewHeight && rowIndex > 0) {
            rowIndex--;
            metrics = (Metrics) rows.elementAt(rowIndex);
            totalTape += metrics.order + metrics.flags;
        }

        if (totalTape > viewHeight) {
            rowIndex++;
            metrics = (Metrics) rows.elementAt(rowIndex);
        }

        topRow = metrics.kind;
        scrollY = metrics.length;
        needsLayout = true;
    }

    private synchronized void setTopRow(int rowIndex) {
        final Metrics metrics = (Metrics) rows.elementAt(rowIndex);

        topRow = metrics.kind;
        scrollY = metrics.length;
        needsLayout = true;
    }

    private int getFirstVisibleRow() {
        return findRowIndex(topRow);
    }

    /**
     * Returns the last row whose bottom is within the view. The first visible row is returned even
     * when it alone is taller.
     */
    private synchronized int getLastVisibleRow() {
        int lastVisibleRow = getFirstVisibleRow();
        for (int j = lastVisibleRow; j < rows.size(); j++)  {
            final Metrics metrics = (Metrics) rows.elementAt(j);
            final int length = metrics.length - scrollY;

            if (length + metrics.flags + metrics.order <= viewHeight) {
                lastVisibleRow = j;
            } else {
                break;
            }
        }
        return lastVisibleRow;
    }

    public int getCursor() {
        return cursor;
    }

    /**
     * The pixel offset of the view's top within the laid-out rows.
     */
    public int getScrollPosition() {
        return scrollY;
    }

    public ScrollBar getScrollBar() {
        return scrollBar;
    }

    public void setSelectionColor(int color) {
        this.selectionColor = color;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    /**
     * Joins the cursor item with the following same-style items, up to the next item that has
     * visible set.
     */
    public synchronized String getSelectedText() {
        final ArticleInfo currentClicked = (ArticleInfo) document.items.elementAt(cursor);
        final int style = currentClicked.style;

        String result = currentClicked.text;
        for (int i = cursor + 1; i < document.items.size(); i++) {
            final ArticleInfo info = (ArticleInfo) document.items.elementAt(i);
            if (style != info.style || info.visible){
                break;
            }
            result += info.text;
        }
        return result;
    }

    public void setListener(final LinkListener coach) {
        synchronized (lock) {
            this.listener = coach;
        }
    }

    public synchronized void setBounds(final int x, final int y, final int width, final int height) {
        super.setBounds(x, y, width, height);

        scrollBar.setBounds(width - scrollBarWidth, 0, scrollBarWidth, height - 1);

        textWidth = width  - scrollBarWidth - 2 * marginX;
        viewHeight = height - 2 * marginY;

        // Re-lays out at the new size and repaints the back buffer. moveDown then moveUp re-settle
        // the cursor and scroll position for it; without a later link the cursor stays.
        if (document != null) {
            layoutRows();
            centerRows();
            needsLayout = true;
            if (moveDown())  moveUp();
        }
    }

    /**
     * Re-applies the current bounds so textWidth and the layout pick up the new width.
     */
    public void setScrollBarWidth(final int scrollBarWidth) {
        this.scrollBarWidth = scrollBarWidth;
        this.setBounds(x, y, width, height);
    }

    public int getContentHeight() {
        return contentHeight;
    }
}
