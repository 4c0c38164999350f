/*
 * A node in a tree of containers that draws itself and then its children. paint gives this
 * widget's Painter the Graphics and calls paintContent. For each visible child inside the dirty
 * area, it clips and translates to the child's draw position, passes down the dirty area in the
 * child's coordinates, and restores the clip afterwards. Invalidation runs the other way:
 * notifyBounds adds each widget's position as the rectangle climbs to the parent. A depth change
 * re-adds the widget to its parent.
 */
package com.torvibex.GDI;

import javax.microedition.lcdui.Graphics;

public class Widget extends Container
{
	protected Container parent;
	protected Painter canvas = new Painter();
	/**
	 * Starts at 0 in both constructors and changes only through setDepth.
	 */
	private byte depth;

	public Widget(Container _parent, int _x, int _y, int _w, int _h)
	{
		parent = _parent;

		if (parent != null)
			parent.addChild(this);

		x = _x;
		y = _y;
		width = _w;
		height = _h;
		depth = 0;
	}

	/**
	 * Fills the parent's whole area; with no parent the bounds are left unset.
	 */
	public Widget(Container _parent)
	{
		parent = _parent;

		if (parent != null)
		{
			parent.addChild(this);
			x = 0;
			y = 0;
			width = parent.width;
			height = parent.height;
		}

		depth = 0;
	}

	/**
	 * Draws children only when paintContent returns true, and skips any child that is hidden or lies
	 * outside the dirty area.
	 */
	final void paint(Graphics _g)
	{
		if (!visible)
			return;

		if (_g == null)
			return;

		// Sharing the Graphics through the Painter is what lets paintContent draw with it.
		canvas.graphics = _g;

		if (paintContent())
		{
			for (int i = 0; i < children.size(); ++i)
			{
				Widget w;

				if (!(w = (Widget)children.elementAt(i)).visible)
					continue;

				if (!dirtyRect.intersectsBounds(w.x, w.y, w.width, w.height))
					continue;

				// Save the clip so each child's clipping is undone before the next child is drawn.
				int oldX = _g.getClipX();
				int oldY = _g.getClipY();
				int oldW = _g.getClipWidth();
				int oldH = _g.getClipHeight();

				int drawX = w.getDrawX();
				int drawY = w.getDrawY();
				_g.clipRect(drawX, drawY, w.getDrawWidth(), w.getDrawHeight());

				_g.translate(drawX, drawY);
				// Pass down the dirty area in child coordinates; for example, dirty left 50 with
				// child x 20 gives 30.
				w.dirtyRect.set(dirtyRect.left - w.x, dirtyRect.top - w.y, dirtyRect.right - w.x, dirtyRect.bottom - w.y);
				w.paint(_g);
				_g.translate(-drawX, -drawY);

				_g.setClip(oldX, oldY, oldW, oldH);
			}
		}
	}

	public final void setParent(Container _parent)
	{
		if (parent != null)
			parent.removeChild(this);

		parent = _parent;

		if (parent != null)
			parent.addChild(this);
	}

	public boolean paintContent()
	{
		return true;
	}

	public final void postRunnable(Runnable _r)
	{
		if (parent != null)
			parent.postRunnable(_r);
	}

	public final void invalidate()
	{
		// Reports the whole area in the widget's own coordinates; notifyBounds converts it for the
		// parent.
		notifyBounds(0, 0, width, height);
	}

	public final void notifyBounds(int _left, int _top, int _right, int _bottom)
	{
		// Each level adds its own offset, so every parent receives the rectangle in its own
		// coordinates.
		if (parent != null)
			parent.notifyBounds(_left + x, _top + y, _right + x, _bottom + y);
	}

	public void setBounds(int _left, int _top, int _width, int _height)
	{
		x = _left;
		y = _top;
		width = _width;
		height = _height;
	}

	public final void setPosition(int _x, int _y)
	{
		x = _x;
		y = _y;
	}

	public final byte getDepth()
	{
		return depth;
	}

	public final void setDepth(byte _depth)
	{
		// An unchanged depth returns early, without re-inserting into the parent.
		if (depth == _depth)
			return;

		depth = _depth;

		// re-insert into the parent so the child order reflects the new depth
		if (parent != null)
		{
			parent.removeChild(this);
			parent.addChild(this);
		}
	}

	protected void onFocusChanged(boolean _focused) {}

	final protected void bubbleUp(Widget _child)
	{
		if (parent != null)
			parent.bubbleUp(_child);
	}

	/**
	 * Starts the bubbleUp chain with this widget as the child passed up.
	 */
	final public void requestRepaint()
	{
		if (parent != null)
			parent.bubbleUp(this);
	}

	final public Container getParent()
	{
		return parent;
	}

	final public Painter getCanvas()
	{
		return canvas;
	}
}
