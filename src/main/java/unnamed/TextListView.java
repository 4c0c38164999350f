/*
 * Displays a LineBreaker document as wrapped, scrollable rows of styled items with a movable
 * selection. setDocument and setBounds run layoutRows and then centerRows, which build the rows
 * list of Metrics and place every item. Painting, cursor moves and scrolling all read that list,
 * and the scroll state is held as scrollY together with topItem, the first item of the top row.
 * Keys move the cursor by run or by page, and each scroll sets needsRepaint so that a cached back
 * buffer is redrawn. Cursor moves stop only on items of style 0 or 1, and the listener is told of
 * cursor changes and FIRE activations.
 */
package unnamed;

import com.torvibex.GDI.Container;
import com.torvibex.GDI.Font;
import com.torvibex.GDI.FontProvider;
import com.torvibex.GDI.Painter;
import com.torvibex.GDI.ScrollBar;
import com.torvibex.GDI.Widget;
import com.torvibex.uicontroller.UiController;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TextListView extends Widget {
    private LinkListener    listener;
    /**
     * lock guards the listener and the calls made to it, separately from the monitor on this that
     * the layout and movement methods use.
     */
    private final Object    lock           = new Object();
    /**
     * topItem is the first item of the top visible row. cursor indexes document.items at the
     * selected item.
     */
    private       int       topItem, cursor, background = 0xFFFFFF, selectionColor = 0x0000FF, lineColor = 0x0000FF;
    private       boolean   needsRepaint;
    /**
     * scrollY is measured in the same pixels as Metrics.top. textWidth and viewHeight give the
     * drawable area left after the scroll bar and margins.
     */
    private       int       scrollY        = 0, scrollBarWidth = 10, textWidth, viewHeight, contentHeight;
    private       int       marginX        = 2, marginY = 0;
    private       boolean   scrollable, hasSelection;
    private       LineBreaker document;
    private       Image     backImage;
    private       ScrollBar scrollBar;
    private       Vector    rows           = new Vector();
    /**
     * Holds the items whose lineStart flag layoutRows set itself, so the next layout can clear
     * exactly those flags and leave the document's own line starts in place.
     */
    private       Vector    wrapped        = new Vector();
    /**
     * Set only when a back image is given. Rows are then painted into that image and copied to the
     * canvas.
     */
    private       Painter   backBuffer;

    public TextListView(final UiController uic, final Container parent, final int x, final int y, final int width, final int height, final LinkListener listener, final Image backImage) {
        super(parent, x, y, width, height);

        this.listener  = listener;
        this.backImage = backImage;

        if (backImage != null) {
            this.backBuffer = new Painter(backImage);
        }

        this.scrollBar = new ScrollBar(this, width - scrollBarWidth, 0, scrollBarWidth, height - 1, 10, 0, 0, 1);

        // With the default scroll bar width of 10 and marginX of 2, a view 100 wide leaves 100 -
        // 10 - 4 = 86 px for text.
        this.textWidth  = width  - scrollBarWidth - 2 * marginX;
        this.viewHeight = height - 2 * marginY;
    }

    /**
     * Fills the background, then draws rows from the one holding topItem down to the first row
     * whose top falls at or below the view bottom. Style 5 items are not drawn. A row starting
     * with style 3 or 7 gets a band in lineColor.
     */
    private void paintRows(final Painter g) {
        g.setColor(background);
        g.fillRect(0, 0, width, height);

        // Rows above the one that holds topItem are scrolled off, so they are skipped.
        for (int j = findRowIndex(topItem); j < rows.size(); j++) {
            final Metrics metrics = (Metrics) rows.elementAt(j);
            // Rows are in ascending top order, so the first row that starts below the view ends
            // the loop.
            if (metrics.top - scrollY >= viewHeight) break;

            final ArticleInfo first = (ArticleInfo) document.items.elementAt(metrics.firstItem);
            if (first.style == 3 || first.style == 7) {
                g.setColor(lineColor);
                // While the scroll bar is shown, the band stops at the text width so it does not
                // cover the bar; otherwise it spans the full width.
                g.fillRect(0, metrics.top - scrollY, scrollable ? textWidth : width, metrics.ascent + metrics.descent + marginY);
            }

            for (int i = metrics.firstItem; i <= metrics.lastItem; i++) {
                final ArticleInfo info = (ArticleInfo) document.items.elementAt(i);

                if (info.style != 5) {
                    g.setColor(info.color);
                    g.setFont(info.font);
                    g.drawString(info.text, info.x + marginX, info.y - scrollY + marginY);

                    if (info.underline) {
                        // The underline is drawn one pixel below the point reached by adding the
                        // row's ascent to the item's top.
                        g.drawLine(info.x + marginX, info.y - scrollY + marginY + metrics.ascent + 1, info.x + marginX + info.width, info.y - scrollY + marginY + metrics.ascent + 1);
                    }
                }
            }
        }
    }

    private void paintSelection() {
        // The frame starts at the cursor item and uses that item's font height for its height.
        final ArticleInfo selected = (ArticleInfo) document.items.elementAt(cursor);

        int x = selected.x + marginX;
        int y = selected.y - scrollY + marginY;
        int w = selected.width;
        int h = selected.font.getHeight();

        int rowIndex = findRowIndex(cursor);
        Metrics metrics = (Metrics) rows.elementAt(rowIndex);
        
        // extend the frame over following items of the same style in this row
        for (int j = cursor + 1; j <= metrics.lastItem; j++) {
            final ArticleInfo next = (ArticleInfo) document.items.elementAt(j);
            if (selected.style != next.style) {
                break;
            }

            w += next.width;
        }

        canvas.setColor(selectionColor);
        canvas.setStrokeStyle(1);
        // The frame sits one pixel outside the run on each side. The stroke style is set back to 0
        // afterwards so later drawing is unaffected.
        canvas.drawRect(x - 1, y - 1, w + 2, h + 2);
        canvas.setStrokeStyle(0);
    }

    /**
     * With a back buffer, rows are repainted into it only after a scroll, a resize or a new
     * document sets needsRepaint. Otherwise the cached image is reused and only the selection frame
     * is drawn over it.
     */
    public synchronized boolean paintContent() {
        if (document == null) return false;

        if (backBuffer != null) {
            if (needsRepaint) {
                paintRows(backBuffer);
                needsRepaint = false;
            }
            // The cached image is copied on every paint, even when no rows were repainted into it.
            canvas.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            paintRows(canvas);
        }

        if (hasSelection)  paintSelection();
        // The return value is true only when the view can scroll, and the scroll bar is moved to
        // scrollY only in that case.
        if (!scrollable)   return false;

        scrollBar.setValue(scrollY);
        return true;
    }

    /**
     * A row made only of style 5 and 7 items counts as blank. layoutRows merges it into the
     * previous row instead of keeping it; only a blank first row is kept.
     */
    private boolean isBlankRow(final Metrics row) {
        for (int j = row.firstItem; j <= row.lastItem; j++) {
            final ArticleInfo item = (ArticleInfo) document.items.elementAt(j);

            if (item.style != 5 && item.style != 7) {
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
            // The blank row object itself is dropped, and only its end index survives in the
            // previous row.
            lastRow.lastItem = row.lastItem;
        } else {
            rows.addElement(row);
        }
    }

    /**
     * Breaks items into rows (Metrics: the first and last item index, the row top, and the largest
     * ascent and descent). Also sets each item's x, width, font and y. An item with lineStart
     * set, or the first one after a break, opens a row and is never tested for fit. So an item
     * wider than textWidth sits alone in its row instead of wrapping forever. The lineStart flags it
     * sets on wrapped items are cleared again at the next layout, so a new width wraps afresh.
     */
    private void layoutRows() {
        int        j = 0;
        Metrics      r = null;
        boolean isNew  = true;

        rows.removeAllElements();
        // Only the flags set by the previous layout are cleared, so the document's own line starts
        // remain.
        for (int i = 0; i < wrapped.size(); i++)  ((ArticleInfo) wrapped.elementAt(i)).lineStart = false;
        wrapped.removeAllElements();

        while (j < document.items.size()) {
            final ArticleInfo item = (ArticleInfo) document.items.elementAt(j);
            // This item opens a new row. If the document did not mark it as a line start, it is
            // recorded in wrapped so its flag can be cleared at the next layout.
            if (isNew || item.lineStart) {
                if (!item.lineStart)  wrapped.addElement(item);
                item.lineStart = true;
                item.x  = 0;
                isNew = false;

                if (r != null) {
                    // The previous row closes at the item just before this one.
                    r.lastItem = j - 1;
                    if (isBlankRow(r))   extendLastRow(r);
                    else                 rows.addElement(r);
                }

                r = new Metrics();
                r.firstItem = j;
                r.descent = 0;
                r.ascent = 0;
                r.top = 0;

                if (rows.size() > 0) {
                    final Metrics lastRow = (Metrics) rows.elementAt(rows.size() - 1);
                    // Rows stack with no gaps: a new row starts at the last kept row's top plus
                    // its ascent plus its descent. A blank row that was merged away therefore adds
                    // no height.
                    r.top = lastRow.top + lastRow.descent + lastRow.ascent;
                }
            }

            // Size codes 0, 1 and 2 select the normal, small and large font sizes; any other code
            // leaves the size at 0.
            int size = 0;
            if (item.fontSize == 0) {
                size += EvriVo.normalFontSize;
            } else if (item.fontSize == 1) {
                size += EvriVo.smallFontSize;
            } else if (item.fontSize == 2) {
                size += EvriVo.largeFontSize;
            }

            // raised or lowered items use half the size
            if (item.offset != 0) size >>= 1;

            item.font = FontProvider.getFont(size, item.bold, item.italic, item.style == 2);
            // The width is measured after the font is chosen, so the fit test below uses the real
            // text width.
            item.width = item.font.stringWidth(item.text);

            int ascent = item.font.getAscent();
            int descent = item.font.getDescent();

            // A raised or lowered item is measured against the previous item's font, or the normal
            // font for the first item. Example: a previous font of height 16 and descent 4 with an
            // item font of height 8 gives ascent 16/2-4+8 = 12 and descent 4-8 = -4 for offset 2.
            // Any other offset gives ascent 4 and descent 8-(8-4) = 4.
            if (item.offset != 0) {
                Font font = j > 0 ? ((ArticleInfo) document.items.elementAt(j - 1)).font : FontProvider.getFont(EvriVo.normalFontSize, false, false, false);

                if (item.offset == 2) {
                    ascent = font.getHeight() / 2 - font.getDescent() + item.font.getHeight();
                    descent = font.getDescent() - font.getHeight() / 2;
                } else {
                    descent = item.font.getHeight() - (font.getHeight() / 2 - font.getDescent());
                    ascent = font.getHeight() / 2 - font.getDescent();
                }
            }

            // Apart from a row opener, every item is placed directly after the previous item.
            if (!item.lineStart) {
                final ArticleInfo previous = (ArticleInfo) document.items.elementAt(j - 1);
                item.x = previous.x + previous.width;

                // item does not fit: start a new row, keeping marked items together
                if (item.x + item.width >= textWidth) {
                    // j walks back over the row, never down to its first item, looking for an
                    // unmarked item. Example: a row starting at item 10 where item 11 is unmarked
                    // and items 12 to 14 are marked, with item 14 too wide. The walk checks 13 and
                    // 12, stops at 11, and the next row opens at item 11.
                    if (item.marked) {
                        final int jSave = j;
                        boolean newRow = false;

                        while (j - r.firstItem > 1) {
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
                        // No unmarked item was found in the searched part of the row, so only this
                        // item moves to the next row.
                        j = jSave;
                    }
                    isNew = true;
                    continue;
                }
            }

            // Items of style 5 and 7 do not add to the row's height.
            if (item.style != 5 && item.style != 7) {
                if (ascent > r.ascent) r.ascent = ascent;
                if (descent > r.descent) r.descent = descent;
            }

            // j advances only once an item is placed. After a wrap, the same item is read again as
            // the opener of the next row.
            j++;
        }

        // With an empty document, rows stays empty and contentHeight and scrollable keep their
        // previous values.
        if (j == 0) return;

        if (r != null) {
            r.lastItem = j - 1;
            if (isBlankRow(r))  extendLastRow(r);
            else                rows.addElement(r);
        }

        contentHeight = 0;
        for (j = 0; j < rows.size(); j++) {
            r = (Metrics) rows.elementAt(j);
            contentHeight += r.ascent + r.descent;

            for (int i = r.firstItem; i <= r.lastItem; i++) {
                final ArticleInfo info = (ArticleInfo) document.items.elementAt(i);
                int ascent;

                // An item's top needs the row's final ascent, which is known only once the whole
                // row is measured; that is why this second pass exists.
                if (info.offset == 0) {
                    ascent = info.font.getAscent();
                } else {
                    final Font font = i > 0 ? ((ArticleInfo) document.items.elementAt(i - 1)).font : FontProvider.getFont(EvriVo.normalFontSize, false, false, false);

                    if (info.offset == 2) {
                        ascent = font.getHeight() / 2 - font.getDescent() + info.font.getHeight();
                    } else {
                        ascent = font.getHeight() / 2 - font.getDescent();
                    }
                }

                // Places the item top so that its ascent ends on the row baseline: row top 32, row
                // ascent 12 and item ascent 9 give y 35.
                info.y = r.top + r.ascent - ascent;
            }
        }

        // When everything fits, the scroll bar range is not touched, and scrollable turns off the
        // scroll bar update in paintContent.
        if (contentHeight <= viewHeight) {
            scrollable = false;
        } else {
            scrollBar.setMinimum(0);
            // The maximum is the content height and the visible amount is the view height, so the
            // thumb covers the visible fraction, for example 150 of 600 px.
            scrollBar.setMaximum(contentHeight);
            scrollBar.setVisibleAmount(viewHeight);
            scrollable = true;
        }
    }

    /**
     * Lays out, centres and resets to the top. null clears the rows, and paintContent then draws
     * nothing.
     */
    public void setDocument(final LineBreaker doc) {
        synchronized (this) {
            this.document = doc;

            if (doc == null) {
                rows.removeAllElements();
                return;
            }

            // The three LineBreaker passes run before layoutRows reads the items.
            doc.reflow();
            doc.markBreaks();
            doc.breakAtCenteringChanges();

            this.cursor = 0;
            this.topItem = 0;
            layoutRows();
            centerRows();

            this.topItem = 0;
            this.cursor = 0;
            this.scrollY = 0;
            this.needsRepaint = true;

            // moveDown skips the run at item 0; if no selectable run follows it, hasSelection
            // stays false and no frame is drawn. rewind is then repeated until it changes nothing,
            // so pageUp can bring the cursor back to an earlier selectable item and the view back
            // to the top.
            this.hasSelection = moveDown();

            if (hasSelection) {
                while (rewind()) ;
            }
        }

        // This call is made outside the synchronized block, and notifyCursor takes only lock.
        notifyCursor();
    }
    
    /**
     * Shifts every item of a row whose first item is centered by half the free width: textWidth 200
     * and a row 120 wide move each item 40 px right. It needs a fresh layoutRows first, because a
     * second run adds the shift again.
     */
    private void centerRows() {
        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
            final Metrics metrics = (Metrics) rows.elementAt(rowIndex);
            final ArticleInfo rowStartArticle = (ArticleInfo) document.items.elementAt(metrics.firstItem);

            if (!rowStartArticle.centered)  continue;

            int rowWidth = rowStartArticle.width;
            for (int j = metrics.firstItem + 1; j <= metrics.lastItem; j++) {
                final ArticleInfo info = (ArticleInfo) document.items.elementAt(j);
                rowWidth += info.width;
            }

            // A row wider than textWidth gets a negative shift and moves left.
            final int shift = (textWidth - rowWidth) / 2;
            for (int i = metrics.firstItem; i <= metrics.lastItem; i++) {
                final ArticleInfo item = (ArticleInfo) document.items.elementAt(i);
                item.x = item.x + shift;
            }
        }
    }

    private synchronized boolean moveDown() {
        final int old = cursor;
        final int documentSize = document.items.size();
        // An empty document has nothing to select.
        if (documentSize == 0)  return false;
        ArticleInfo item = (ArticleInfo) document.items.elementAt(cursor);
        final int runStyle = item.style;

        // skip the rest of the current run
        cursor++;
        // The first step leaves the current run, which ends at an item of another style or at a
        // row opener.
        while (cursor < documentSize && !(item = (ArticleInfo) document.items.elementAt(cursor)).lineStart && runStyle == item.style)
            cursor++;

        // Running past the last item leaves the cursor and the scroll unchanged.
        if (cursor >= documentSize) {
            cursor = old;
            return false;
        }

        // The second step advances to the next item of style 0 or 1. It stops at the last item,
        // which is tested below.
        while (cursor < documentSize - 1 && item.style != 0 && item.style != 1) {
            cursor++;
            item = (ArticleInfo) document.items.elementAt(cursor);
        }

        if (item.style != 0 && item.style != 1) {
            cursor = old;
            return false;
        }

        // The view scrolls only when the new row's bottom passes the view bottom. That row becomes
        // the top, and scrollToFillView pulls back if this would leave space below the content.
        final int rowIndex = findRowIndex(cursor);
        final Metrics metrics = (Metrics) rows.elementAt(rowIndex);
        final int rowTop = metrics.top - scrollY;

        if (rowTop + metrics.descent + metrics.ascent > viewHeight) {
            setTopRow(rowIndex);
            scrollToFillView();
        }
        return true;
    }

    private synchronized void scrollToFillView() {
        int heightSoFar = 0;
        final int firstVisibleRow = getFirstVisibleRow();
        for (int j = firstVisibleRow; j < rows.size(); j++) {
            final Metrics m = (Metrics) rows.elementAt(j);
            heightSoFar += m.ascent + m.descent;
        }

        // If the rows from the top row to the end are shorter than the view, the view scrolls so
        // that the last row sits at the bottom, which leaves no empty space below it while earlier
        // rows exist.
        if (heightSoFar < height - 1) {
            scrollToBottomRow(rows.size() - 1);
        }
    }

    private synchronized boolean moveUp() {
        if (cursor == 0)  return false;

        final int old = cursor;
        cursor--;
        ArticleInfo current    = (ArticleInfo) document.items.elementAt(cursor);
        ArticleInfo candidate;

        // The cursor walks back to the nearest item of style 0 or 1. It stops at item 0, which is
        // tested below.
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
        // The cursor then walks back to the run start, stopping at a row opener or at an item of
        // another style.
        while (i >= 0 && !current.lineStart && (candidate = (ArticleInfo) document.items.elementAt(i)).style == style) {
            cursor--;
            current = candidate;
            i--;
        }

        final int rowIndex = findRowIndex(cursor);
        final Metrics metrics = (Metrics) rows.elementAt(rowIndex);
        final int rowTop = metrics.top - scrollY;

        // The view scrolls only when the row's top is above the view. That row is then placed at
        // the bottom of the view, revealing a screen of earlier rows.
        if (rowTop < 0) {
            scrollToBottomRow(rowIndex);
        }
        return true;
    }

    private synchronized boolean pageDown() {
        final int lastVisible = getLastVisibleRow();
        final int rowIndex = findRowIndex(cursor);

        if (rowIndex < rows.size() - 1) {
            final Metrics metrics = (Metrics) rows.elementAt(rowIndex);
            final int oldCursor = cursor;
            // Putting the cursor on the row's last item makes moveDown find the first selectable
            // run after this row, since the next row's opener has lineStart set.
            cursor = metrics.lastItem;

            if (moveDown()) {
                // If moveDown scrolled further than one page, the top is pulled back to the row
                // just after the last visible one, so no unseen rows are skipped.
                if (getFirstVisibleRow() > lastVisible + 1) {
                    setTopRow(lastVisible + 1);
                }
                final int newRIndex = findRowIndex(cursor);
                // If the new run is still below the view, the cursor returns to its old item but
                // the scroll is kept, so the page still advances.
                if (newRIndex > getLastVisibleRow()) {
                    cursor = oldCursor;
                }
                return true;
            }
            cursor = oldCursor;
        }

        // When no selectable run lies below, the view scrolls one page by making the row after the
        // last visible one the top, and then fills the view.
        if (lastVisible < rows.size() - 1) {
            setTopRow(lastVisible + 1);
            scrollToFillView();
            return true;
        }
        return false;
    }

    private synchronized boolean pageUp() {
        final int firstVisible = getFirstVisibleRow();
        int rowIndex = findRowIndex(cursor);

        if (rowIndex > 0) {
            final Metrics metrics = (Metrics) rows.elementAt(rowIndex);
            final int oldCursor = cursor;
            // Starting from the row's first item lets moveUp find the nearest selectable run
            // before this row.
            cursor = metrics.firstItem;

            if (moveUp()) {
                rowIndex = findRowIndex(cursor);
                final Metrics priorMetrics = (Metrics) rows.elementAt(rowIndex);

                // The cursor then moves to the earliest item of style 0 or 1 in that row, scanning
                // from the cursor back to the row's first item.
                for (int j = cursor; j >= priorMetrics.firstItem; j--) {
                    final ArticleInfo candidate = (ArticleInfo) document.items.elementAt(j);
                    if (candidate.style == 0 || candidate.style == 1) {
                        cursor = j;
                    }
                }

                // If moveUp scrolled back more than one page, the view is pulled forward so the
                // row above the old first visible row sits at the bottom.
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

        // The view scrolls one page up, so the row above the first visible one becomes the bottom
        // row.
        if (firstVisible > 0) {
            scrollToBottomRow(firstVisible - 1);
            return true;
        }
        return false;
    }

    private synchronized boolean fastForward() {
        final int lastVisibleRow = getLastVisibleRow();
        boolean changed = false;

        while (pageDown()) {
            changed = true;
            final int firstVisibleRow = getFirstVisibleRow();
            // pageDown repeats until the row that was last visible at the start has reached the
            // top, or until pageDown can do nothing more.
            if (firstVisibleRow >= lastVisibleRow) {
                break;
            }
        }
        return changed;
    }

    private synchronized boolean rewind() {
        final int firstVisibleRow = getFirstVisibleRow();
        boolean changed = false;

        while (pageUp()) {
            changed = true;
            final int lastVisibleRow = getLastVisibleRow();
            // pageUp repeats until the row that was first visible at the start has reached the
            // bottom, or until pageUp can do nothing more.
            if (lastVisibleRow <= firstVisibleRow)
                break;
        }
        return changed;
    }

    private void clickSelected() {
        if (!hasSelection)  return;

        synchronized (lock) {
            if (listener == null)               return;
            // A cursor above the top row, or below the last fully visible row, is off screen, so
            // FIRE does nothing.
            if (topItem > cursor)                return;
            if (findRowIndex(cursor) > getLastVisibleRow())  return;

            final ArticleInfo current = (ArticleInfo) document.items.elementAt(cursor);
            listener.onLinkActivated(current.link);
        }
    }

    private void notifyCursor() {
        synchronized (lock) {
            if (listener == null) return;

            final ArticleInfo current = hasSelection ? (ArticleInfo) document.items.elementAt(cursor) : null;
            final int row = findRowIndex(cursor);
            // sel is true only when a selection exists and its row is fully inside the view; the
            // link is passed only in that case.
            final boolean sel = hasSelection && (row >= getFirstVisibleRow()) && (row <= getLastVisibleRow());
            listener.setDownloadUrl(sel, sel ? current.link : null);
        }
    }

    /**
     * Returns false when the key was consumed (a move took effect, or FIRE was handled) and
     * true otherwise.
     */
    public boolean keyPressed(int key, int action) {
        switch (action) {
            case Canvas.UP:
                if (pageUp()) {
                    invalidate();
                    notifyCursor();
                    return false;
                }
                break;
            case Canvas.LEFT:
                if (moveUp()) {
                    invalidate();
                    notifyCursor();
                    return false;
                }
                break;
            case Canvas.RIGHT:
                if (moveDown()) {
                    invalidate();
                    notifyCursor();
                    return false;
                }
                break;
            case Canvas.DOWN:
                if (pageDown()) {
                    invalidate();
                    notifyCursor();
                    return false;
                }
                break;
            case Canvas.FIRE:
                clickSelected();
                // FIRE is consumed even when nothing is selected or no listener is set.
                return false;
        }

        // Keys 3 and 9 are checked only when the game action moved nothing. They page through
        // whole views repeatedly.
        switch (key) {
            case Canvas.KEY_NUM3:
                if (rewind()) {
                    invalidate();
                    notifyCursor();
                    return false;
                }
                break;
            case Canvas.KEY_NUM9:
                if (fastForward()) {
                    invalidate();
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

    private int findRowIndex(int articleIndex) {
        for (int j = 0; j < rows.size(); j++) {
            final Metrics current = (Metrics) rows.elementAt(j);

            if (current.firstItem <= articleIndex && current.lastItem >= articleIndex) {
                return j;
            }
        }
        // The result is -1 when the index lies in no row, for example while rows is empty.
        return -1;
    }

    // scrolls so that the given row is the last one that fits in the view
    private synchronized void scrollToBottomRow(int rowIndex) {
        Metrics metrics = (Metrics) rows.elementAt(rowIndex);
        int totalHeight = metrics.ascent + metrics.descent;

        // Rows are added upward until their heights reach the view, and an overshooting top row is
        // dropped again. Example: a view of 100 with rows 30 high, counted from row 5, gives 30,
        // 60, 90, then 120 at row 2. That overshoots, so row 3 becomes the top. Reaching row 0
        // with less than a view keeps row 0 as the top.
        while (totalHeight < viewHeight && rowIndex > 0) {
            rowIndex--;
            metrics = (Metrics) rows.elementAt(rowIndex);
            totalHeight += metrics.ascent + metrics.descent;
        }

        if (totalHeight > viewHeight) {
            rowIndex++;
            metrics = (Metrics) rows.elementAt(rowIndex);
        }

        // topItem and scrollY are set together so that both name the same row, and needsRepaint
        // makes the back buffer redraw.
        topItem = metrics.firstItem;
        scrollY = metrics.top;
        needsRepaint = true;
    }

    private synchronized void setTopRow(int rowIndex) {
        final Metrics metrics = (Metrics) rows.elementAt(rowIndex);

        topItem = metrics.firstItem;
        scrollY = metrics.top;
        needsRepaint = true;
    }

    private int getFirstVisibleRow() {
        return findRowIndex(topItem);
    }

    private synchronized int getLastVisibleRow() {
        int lastVisibleRow = getFirstVisibleRow();
        for (int j = lastVisibleRow; j < rows.size(); j++)  {
            final Metrics metrics = (Metrics) rows.elementAt(j);
            final int rowTop = metrics.top - scrollY;

            // Only rows whose bottom lies inside the view count, so a partly shown row is not
            // visible. The top row is returned even when it is taller than the view.
            if (rowTop + metrics.descent + metrics.ascent <= viewHeight) {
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
     * lineStart set.
     */
    public synchronized String getSelectedText() {
        final ArticleInfo selected = (ArticleInfo) document.items.elementAt(cursor);
        final int style = selected.style;

        String result = selected.text;
        for (int i = cursor + 1; i < document.items.size(); i++) {
            final ArticleInfo info = (ArticleInfo) document.items.elementAt(i);
            if (style != info.style || info.lineStart){
                break;
            }
            result += info.text;
        }
        return result;
    }

    public void setListener(final LinkListener listener) {
        synchronized (lock) {
            this.listener = listener;
        }
    }

    public synchronized void setBounds(final int x, final int y, final int width, final int height) {
        super.setBounds(x, y, width, height);

        // The scroll bar is positioned in this widget's own coordinates, at its right edge.
        scrollBar.setBounds(width - scrollBarWidth, 0, scrollBarWidth, height - 1);

        textWidth = width  - scrollBarWidth - 2 * marginX;
        viewHeight = height - 2 * marginY;

        // Re-lays out at the new size and repaints the back buffer. moveDown then moveUp re-settle
        // the cursor and scroll position for it; without a later link the cursor stays.
        if (document != null) {
            layoutRows();
            centerRows();
            needsRepaint = true;
            if (moveDown())  moveUp();
        }
    }

    public void setScrollBarWidth(final int scrollBarWidth) {
        this.scrollBarWidth = scrollBarWidth;
        // Reapplying the current bounds makes textWidth, the scroll bar and the layout pick up the
        // new width.
        this.setBounds(x, y, width, height);
    }

    public int getContentHeight() {
        return contentHeight;
    }
}
