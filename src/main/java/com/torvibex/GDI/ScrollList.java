package com.torvibex.GDI;

import javax.microedition.lcdui.Canvas;

public final class ScrollList extends Widget
{
  private ItemSource items;
  
  private int backColor = 0xBEFFBE, itemColor = 0xBEBEBE;
  private int borderColor = 0x000000, rowColor = 0x000000;
  private int selectedColor = 0xFFFFFF;
  private int selectionBorder = 0x000000, cursorColor = 0x0000FF;
  
  private int marginX = 10, marginY = 1;
  private int scrollbarWidth = 10;
  /**
   * Space held for the scrollbar; 0 when every row fits.
   */
  private int scrollWidth = scrollbarWidth;
  private int cornerRadius = 0;
  
  /**
   * selectedIndex starts at first; setSelectedIndex does no range check.
   */
  private int rowHeight, contentWidth, topIndex = 0, selectedIndex;  
  private int firstIndex, lastIndex;
  private boolean empty;
  
  private ScrollBar scrollBar;
  private ListListener listener;
  private Font normalFont, selectedFont;
  
  private int visibleRows = 5;
  private boolean paged = false;
  private int divisor = 1;
  
  /**
   * The textMargin is the space between the left of the row and the beginning of the item text.
   */
  private int textMargin = 10;
  
  /**
   * Space right of the item text, above and below it inside the row, and between two rows.
   */
  private int itemPaddingRight, itemPaddingY, itemSpacing;
  
  /**
   * If this variable is <code>true</code>, selection will stay in the middle of the displayed
   * rows. Otherwise, the selection will move down to the last row before scrolling to the next
   * item.
   */
  private boolean centerSelection = true;
  
  /**
   * Constructs a ScrollList whose items are drawn over several lines.
   * 
   * @param x
   *            x coordinate
   * @param y
   *            y coordinate
   * @param width
   *            width
   * @param height
   *            height
   * @param items
   *            ItemSource object to fill the list with, ordered from <code>first</code> to
   *            <code>last</code> indices, inclusive
   * @param first
   *            lowest selectable index, inclusive
   * @param last
   *            last selectable index, inclusive
   * @param divisor
   *            divisor applied to the number of visible rows
   */
  public ScrollList(Container parent, int x, int y, int width, int height, ItemSource items,
      int first, int last, int divisor)
  {
    this(parent, x, y, width, height, items, first, last);
    
    // The delegating constructor already laid out; paging and divisor change the row count, so
    // layout runs again.
    paged = true;
    this.divisor = divisor;
    
    updateLayout();
    scrollToSelection();
  }
  
  /**
   * Constructs a ScrollList.
   * 
   * @param x
   *            x coordinate
   * @param y
   *            y coordinate
   * @param width
   *            width
   * @param height
   *            height
   * @param items
   *            ItemSource object to fill the list with, ordered from lowest index to highest
   * @param first
   *            lowest selectable index, inclusive
   * @param last
   *            last selectable index, inclusive
   */
  public ScrollList(Container parent, int x, int y, int width, int height, ItemSource items,
      int first, int last)
  {
    super(parent, x, y, width, height);
    
    firstIndex = first;
    topIndex = first;
    selectedIndex = first;
    lastIndex = last;
    this.items = items;
    
    // Placed at the list's right edge in list coordinates, full height.
    scrollBar = new ScrollBar(this, (width - scrollbarWidth), 0, scrollbarWidth, height, last + 1,
        first, topIndex, 1);
    
    normalFont = canvas.getFont();
    selectedFont = normalFont;
    
    updateLayout();
    scrollToSelection();
  }
  
  private void updateLayout()
  {
    // Uses the taller font so the selected row fits too.
    int minRowHeight = Math.max(normalFont.getHeight(), selectedFont.getHeight()) + 2 * itemPaddingY + itemSpacing;
    
    // E.g. height 100, marginY 1 and a 16 pixel font give 98 / 16 = 6 rows; paged with divisor 2
    // gives 3.
    visibleRows = (height - (marginY << 1)) / minRowHeight;
    
    if (paged)
      visibleRows /= divisor;
    
    // At least one row, which also keeps the row height division below from dividing by zero.
    if (visibleRows <= 0)
      visibleRows = 1;
    
    // The scrollbar takes space only when the range holds more items than visible rows.
    if (lastIndex - firstIndex >= visibleRows)
      scrollWidth = scrollbarWidth;
    else
      scrollWidth = 0;
    
    // Rows stretch to fill the height, e.g. 98 / 3 = 32 in the paged example; leftover pixels stay
    // at the bottom.
    this.rowHeight = (height - 2 * marginY) / visibleRows;
    contentWidth = width - 2 * marginX - scrollWidth;
    
    scrollBar.setVisibleAmount(visibleRows);
  }
  
  private void scrollToSelection()
  {
    // Keeps the selection in the middle, clamped so the view never starts before first or ends
    // short of last, e.g. range 0 to 20, 5 rows, selection 10 gives top 8.
    if (centerSelection && ((lastIndex - firstIndex) > visibleRows))
    {
      topIndex = selectedIndex - visibleRows / 2;
      
      if (topIndex < firstIndex)
        topIndex = firstIndex;
      else if ((lastIndex - topIndex) < visibleRows) 
        topIndex = lastIndex - visibleRows + 1;
    }
    else
    {
      // Otherwise scroll only as far as needed to keep the selection visible.
      if (selectedIndex < topIndex)
        topIndex = selectedIndex;
      else if (selectedIndex > (topIndex + visibleRows - 1))
        topIndex = selectedIndex - visibleRows + 1;
    }
    
    scrollBar.setValue(topIndex);
  }
  
  public final boolean paintContent()
  {
    canvas.setColor(backColor);
    canvas.fillRect(0, 0, width, height);
    
    canvas.setColor(borderColor);
    canvas.drawRect(0, 0, width - 1, height - 1);
    
    // An empty range shows only background and border.
    if (empty)
      return false;
    
    int startX = marginX;
    int startY = marginY;
    // The spacing stays empty below each row's box.
    int boxHeight = rowHeight - itemSpacing;
    
    if (items == null)
      return false;
    
    // Stops at lastIndex even if rows are left over.
    for (int i = 0; i < visibleRows && i <= lastIndex - topIndex; i++)
    {
      String item = items.getItemText(topIndex + i);
      if (selectedIndex == topIndex + i)
      {
        canvas.setFont(selectedFont);
        canvas.setColor(selectedColor);
        canvas.fillRoundRect(startX, startY, contentWidth, boxHeight, cornerRadius, cornerRadius);
        canvas.setColor(selectionBorder);
        
        canvas.drawRoundRect(startX, startY, contentWidth - 1, boxHeight - 1, cornerRadius, cornerRadius);
        canvas.setColor(cursorColor);
      }
      else
      {
        canvas.setFont(normalFont);
        // Odd indexes get the alternate fill.
        if ((topIndex + i) % 2 != 0)
        {
          canvas.setColor(itemColor);
          canvas.fillRoundRect(startX, startY, contentWidth, boxHeight, cornerRadius, cornerRadius);
        }
        canvas.setColor(rowColor);
      }
      
      // style 2 wraps over lines, style 1 cuts with an ellipsis
      if (paged)
        canvas.drawWrappedString(item, startX + textMargin, startY, contentWidth - textMargin - itemPaddingRight, boxHeight,
            2);
      else
        canvas.drawWrappedString(item, startX + textMargin, startY +
            ((boxHeight - canvas.getFont().getHeight()) / 2), contentWidth - textMargin - itemPaddingRight, boxHeight, 1);
      
      startY += rowHeight;
    }
    
    // Returns true only when the scrollbar is shown.
    if (scrollWidth != 0)
      return true;
    else
      return false;
  }
  
  /**
   * Handles the given key event.
   * 
   * @param keyCode
   *            argument of the key (key code, etc.)
   * @param gameAction
   *            game action of the key
   */
  public final boolean keyPressed(int keyCode, int gameAction)
  {
    return processKey(keyCode, gameAction);
  }
  
  /**
   * A held key moves on like a press.
   */
  public final boolean keyRepeated(int keyCode, int gameAction)
  {
    return processKey(keyCode, gameAction);
  }
  
  /**
   * The press has done the work, so a release changes nothing and is passed on.
   */
  public final boolean keyReleased(int keyCode, int gameAction)
  {
    return true;
  }
  
  public final boolean processKey(int keyCode, int gameAction)
  {
    switch (gameAction)
    {
      case Canvas.UP:
      {
        // At either end the key returns true and nothing changes; a move returns false after
        // notifying and resizing.
        if (selectedIndex == firstIndex)
          return true;
        
        selectedIndex--;
        
        scrollToSelection();
        
        if (listener != null)
          listener.selectionChanged(selectedIndex);
        
        invalidate();
        return false;
      }
        
      case Canvas.DOWN:
      {
        if (selectedIndex == lastIndex)
          return true;
        
        selectedIndex++;
        
        scrollToSelection();
        
        if (listener != null)
          listener.selectionChanged(selectedIndex);
        
        invalidate();
        return false;
      }
        
      case Canvas.FIRE:
      {
        // Without a listener FIRE falls through and returns true.
        if (listener != null)
        {
          listener.itemSelected();
          return false;
        }
      }
        break;
    }
    
    return true;
  }
  
  public final void setListener(ListListener l)
  {
    listener = l;
  }
  
  public final int getSelectedIndex()
  {
    return selectedIndex;
  }
  
  public final void setSelectedIndex(int index)
  {
    selectedIndex = index;
    scrollToSelection();
  }
  
  public final void setBackColor(int backColor)
  {
    this.backColor = backColor;
  }
  
  public final void setBorderColor(int borderColor)
  {
    this.borderColor = borderColor;
  }
  
  public final void setRowColor(int rowColor)
  {
    this.rowColor = rowColor;
  }
  
  /**
   * Sets the fill color of the selected row.
   * 
   * @param selectedColor
   *            fill color of the selected row
   */
  public final void setSelectedColor(int selectedColor)
  {
    this.selectedColor = selectedColor;
  }
  
  /**
   * Sets the border color of the selected item.
   * 
   * @param selectionBorder
   *            border color of the selected item
   */
  public final void setSelectionBorder(int selectionBorder)
  {
    this.selectionBorder = selectionBorder;
  }
  
  public final void setCursorColor(int cursorColor)
  {
    this.cursorColor = cursorColor;
  }  
  
  public final ScrollBar getScrollBar()
  {
    return scrollBar;
  }
  
  public final void setRange(int first, int last)
  {
    // An inverted range marks the list empty and zeroes the indexes; scrollbar and layout are left
    // as they were.
    if (first > last)
    {
      topIndex = 0;
      firstIndex = 0;
      lastIndex = 0;
      empty = true;
      return;
    }
    
    empty = false;
      
    // The view restarts at first but the selection is kept, moved into the new range where it
    // falls outside; scrollToSelection moves the view back to it.
    topIndex = first;
    if (selectedIndex < first)
      selectedIndex = first;
    else if (selectedIndex > last)
      selectedIndex = last;
    
    firstIndex = first;
    lastIndex = last;
    
    scrollBar.setMinimum(first);
    scrollBar.setMaximum(last);
    
    updateLayout();
    scrollToSelection();
  }
  
  // /////////////////////////////////////////////////////////////////////////////////////////
  // *** There's no need to call ScrollBar.setBounds() or ScrollBar.setRange again. It's
  // already been processed by ScrollList. In order to appropriately set the ScrollBar's
  // properties, insert calls to the ScrollBar methods before calling ScrollList.setBounds()
  // and ScrollList.setRange().
  
  public final void setBounds(int x, int y, int width, int height)
  {
    super.setBounds(x, y, width, height);
    
    // Scrollbar coordinates are relative to the list, so only the new width and height matter.
    scrollBar.setBounds(width - scrollbarWidth, 0, scrollbarWidth, height);
    
    updateLayout();
    scrollToSelection();
  }
  
  public final void setItemColor(int color)
  {
    itemColor = color;
  }
  
  public final void setMarginX(int margin)
  {
    // Margins only take effect at the next layout, done by setBounds, setRange or a font setter.
    marginX = margin;
  }
  
  public final void setMarginY(int margin)
  {
    marginY = margin;
  }
  
  public final void setCornerRadius(int radius)
  {
    cornerRadius = radius;
  }
  
  public final void setNormalFont(Font font)
  {
    normalFont = font;
    updateLayout();
    scrollToSelection();
  }
  
  public final void setSelectedFont(Font font)
  {
    selectedFont = font;
    updateLayout();
    scrollToSelection();
  }
  
  public final void setScrollbarWidth(int width)
  {
    scrollbarWidth = width;
    // Reapplying the bounds moves the scrollbar and relays out with the new width.
    setBounds(x, y, this.width, this.height);
  }
  
  /**
   * The textMargin is the space between the left of the row and the beginning of the item text.
   * 
   * @param textMargin
   *            new text margin (offset from the left edge of the row)
   */
  
  public final void setTextMargin(int textMargin)
  {
    this.textMargin = textMargin;
  }
  
  public final void setItemPaddingRight(int padding)
  {
    itemPaddingRight = padding;
  }
  
  /**
   * Like the margins, the padding and the spacing take effect at the next layout.
   */
  public final void setItemPaddingY(int padding)
  {
    itemPaddingY = padding;
  }
  
  public final void setItemSpacing(int spacing)
  {
    itemSpacing = spacing;
  }
  
  /**
   * If this variable is <code>true</code>, selection will stay in the middle of the displayed
   * rows. Otherwise, the selection will move down to the last row before scrolling to the next
   * item.
   * 
   * @param centerSelection
   *            flag that specifies where to keep the selection
   */
  public final void setCenterSelection(boolean centerSelection)
  {
    this.centerSelection = centerSelection;
  }
}
