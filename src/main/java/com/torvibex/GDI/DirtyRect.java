package com.torvibex.GDI;

/**
 * Rectangle that tracks a region by growing to include other bounds.
 * 
 */
public final class DirtyRect
{
  /**
   * Bounds are inclusive edges, not a width and height.
   */
  protected int left, right, top, bottom;
  /**
   * When set, the next union replaces the bounds instead of growing them.
   */
  private boolean dirty;
  
  /**
   * Constructs and initializes the rectangle to the given bounds.
   * 
   * @param left
   *            left bound
   * @param top
   *            top bound
   * @param right
   *            right bound
   * @param bottom
   *            bottom bound
   */
  public DirtyRect(int left, int top, int right, int bottom)
  {
    this.left = left;
    this.right = right;
    this.top = top;
    this.bottom = bottom;
    
    dirty = false;
  }
  
  /**
   * Sets the bounds of this rectangle to the passed values.
   * 
   * @param left
   *            left bound
   * @param top
   *            top bound
   * @param right
   *            right bound
   * @param bottom
   *            bottom bound
   */
  public final void set(int left, int top, int right, int bottom)
  {
    this.left = left;
    this.right = right;
    this.top = top;
    this.bottom = bottom;
    
    dirty = false;
  }
  
  /**
   * Returns <code>true</code> if the given rectangle intersect this one.
   * 
   * @param r
   *            rectangle to check against
   */
  protected final boolean intersects(DirtyRect r)
  {
    // Comparisons are inclusive, so rectangles that only share an edge count as intersecting.
    if ((left <= r.right) && (r.left <= right) && (top <= r.bottom) && (r.top <= bottom))
      return true;
    return false;
  }
  
  /**
   * Returns <code>true</code> if the given bounds intersect this object's rectangle.
   * 
   * @param x
   *            x coordinate
   * @param y
   *            y coordinate
   * @param width
   *            width
   * @param height
   *            height
   */
  protected final boolean intersectsBounds(int x, int y, int width, int height)
  {
    // The far edges are x + width and y + height, both inclusive, so a box at x 0 with width 10
    // reaches column 10.
    if ((left <= (x + width)) && ((x <= right)) && (top <= (y + height)) && ((y <= bottom)))
      return true;
    return false;
  }
  
  /**
   * Includes the given rectangle's bounds.
   * 
   * @param r
   *            a DirtyRect object
   */
  public final void include(DirtyRect r)
  {
    union(r.left, r.top, r.right, r.bottom);
  }
  
  /**
   * Includes the given bounds within this rectangle. If the rectangle is marked, the bounds
   * replace the current ones instead.
   * 
   * @param left
   *            left bound
   * @param top
   *            top bound
   * @param right
   *            right bound
   * @param bottom
   *            bottom bound
   */
  public final void union(int left, int top, int right, int bottom)
  {
    // A marked rectangle takes the new bounds as they are, so a stale region is not merged into
    // the next one. set already clears the flag.
    if (dirty)
    {
      set(left, top, right, bottom);
      dirty = false;
      return;
    }
    
    // Grows to the smallest box covering both, e.g. (0,0,10,10) with (5,5,20,8) gives (0,0,20,10).
    this.left = Math.min(this.left, left);
    this.right = Math.max(this.right, right);
    this.top = Math.min(this.top, top);
    this.bottom = Math.max(this.bottom, bottom);
    dirty = false;
  }
  
  /**
   * Returns <code>true</code> if this rectangle has been marked and not set since.
   */
  public final boolean isDirty()
  {
    return dirty;
  }
  
  /**
   * Marks this rectangle, so that the next union replaces its bounds.
   * 
   */
  public final void markDirty()
  {
    dirty = true;
  }
}
