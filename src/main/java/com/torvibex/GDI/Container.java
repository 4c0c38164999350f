package com.torvibex.GDI;

import java.util.Vector;

/**
 * Base of every widget and of the screen: bounds, visibility, the children in paint order and
 * the dirty area. Keys that reach a container unhandled are passed on.
 */
public class Container
{
	public int x, y, width, height;
	public boolean visible = true;
	protected Vector children = new Vector();
	protected DirtyRect dirtyRect = new DirtyRect(0, 0, 0, 0);

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getDrawX()
	{
		return x;
	}

	public int getDrawY()
	{
		return y;
	}

	public int getDrawWidth()
	{
		return width;
	}

	public int getDrawHeight()
	{
		return height;
	}

	/**
	 * A change of visibility repaints the area the container covers.
	 */
	public void setVisible(boolean _visible)
	{
		if (visible == _visible)
			return;

		visible = _visible;
		notifyBounds(0, 0, width, height);
	}

	/**
	 * Children are kept in descending depth order, so a child with a lower depth is painted later,
	 * on top; among equal depths the one added last is on top.
	 */
	void addChild(Widget _child)
	{
		int i = 0;

		while (i < children.size() && ((Widget)children.elementAt(i)).getDepth() >= _child.getDepth())
			++i;

		children.insertElementAt(_child, i);
	}

	void removeChild(Widget _child)
	{
		children.removeElement(_child);
	}

	/**
	 * The area, in this container's coordinates, must be painted again.
	 */
	public void notifyBounds(int _left, int _top, int _right, int _bottom) {}

	/**
	 * The child, somewhere below this container, must be painted again.
	 */
	protected void bubbleUp(Widget _child) {}

	/**
	 * Runs the runnable on the user interface thread.
	 */
	public void postRunnable(Runnable _r) {}

	/**
	 * @return true when the key was not used and is passed on
	 */
	public boolean keyPressed(int _keyCode, int _gameAction)
	{
		return true;
	}

	public boolean keyRepeated(int _keyCode, int _gameAction)
	{
		return true;
	}

	public boolean keyReleased(int _keyCode, int _gameAction)
	{
		return true;
	}
}
