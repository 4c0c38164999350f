package com.torvibex.GDI;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.MainScreen;

/**
 * The root container. It owns the MIDP canvas, paints the visible widgets over a white
 * background where the screen is dirty, and hands every key (code and game action) to the
 * topmost visible child, the shown screen widget, and to its menu bar (see dispatch), and every
 * pointer event to the keypad under the point. While the soft keys are unknown, the name of each
 * pressed key is offered to SoftKeyState first.
 */
public final class Screen extends Container
{
	private final Display display;
	private final Host host = new Host();
	private Image frame;
	private boolean menuThroughShown;

	/**
	 * @param _owner the controller whose states draw on this screen; the screen itself needs
	 *            nothing of it
	 */
	public Screen(Display _display, boolean _fullScreen, boolean _show, MainScreen _owner)
	{
		display = _display;
		setFullScreen(_fullScreen);

		if (_show)
			show();
	}

	public void show()
	{
		display.setCurrent(host);
	}

	/**
	 * The screen takes the canvas size of the new mode.
	 */
	public void setFullScreen(boolean _fullScreen)
	{
		host.setFullScreenMode(_fullScreen);
		width = host.getWidth();
		height = host.getHeight();
		refresh();
	}

	/**
	 * Paints the whole screen again.
	 */
	public void refresh()
	{
		host.repaint();
	}

	/**
	 * Hides every widget on the screen.
	 */
	public void clearWidgets()
	{
		for (int i = 0; i < children.size(); ++i)
			((Widget)children.elementAt(i)).setVisible(false);

		refresh();
	}

	/**
	 * @return a copy of the frame painted last, taken before the next screen paints over it
	 */
	public Image createSnapshot()
	{
		Image image = Image.createImage(width, height);

		if (frame != null)
			image.getGraphics().drawImage(frame, 0, 0, Graphics.LEFT | Graphics.TOP);

		return image;
	}

	public void notifyBounds(int _left, int _top, int _right, int _bottom)
	{
		host.repaint(_left, _top, _right - _left + 1, _bottom - _top + 1);
	}

	/**
	 * The child's bounds are moved into screen coordinates through its parents.
	 */
	protected void bubbleUp(Widget _child)
	{
		int left = 0, top = 0;
		Container c = _child;

		while (c instanceof Widget)
		{
			left += c.x;
			top += c.y;
			c = ((Widget)c).getParent();
		}

		if (c == this)
			notifyBounds(left, top, left + _child.width, top + _child.height);
	}

	public void postRunnable(Runnable _r)
	{
		display.callSerially(_r);
	}

	/**
	 * The clip of the graphics is the dirty area.
	 */
	private void paint(Graphics _g)
	{
		int clipX = _g.getClipX();
		int clipY = _g.getClipY();
		int clipW = _g.getClipWidth();
		int clipH = _g.getClipHeight();

		dirtyRect.set(clipX, clipY, clipX + clipW - 1, clipY + clipH - 1);
		_g.setColor(0xFFFFFF);
		_g.fillRect(clipX, clipY, clipW, clipH);

		for (int i = 0; i < children.size(); ++i)
		{
			Widget w = (Widget)children.elementAt(i);

			if (!w.visible || !dirtyRect.intersectsBounds(w.x, w.y, w.width, w.height))
				continue;

			_g.clipRect(w.getDrawX(), w.getDrawY(), w.getDrawWidth(), w.getDrawHeight());
			_g.translate(w.getDrawX(), w.getDrawY());
			w.dirtyRect.set(dirtyRect.left - w.x, dirtyRect.top - w.y, dirtyRect.right - w.x, dirtyRect.bottom - w.y);
			w.paint(_g);
			_g.translate(-w.getDrawX(), -w.getDrawY());
			_g.setClip(clipX, clipY, clipW, clipH);
		}
	}

	/**
	 * The topmost visible child, the screen widget now shown.
	 */
	private Widget getShown()
	{
		for (int i = children.size() - 1; i >= 0; --i)
		{
			Widget w = (Widget)children.elementAt(i);

			if (w.visible)
				return w;
		}

		return null;
	}

	/**
	 * The visible menu bar of the shown screen widget, or null.
	 */
	private MenuBar getBar(Widget _shown)
	{
		for (int i = 0; i < _shown.children.size(); ++i)
		{
			Object w = _shown.children.elementAt(i);

			if (w instanceof MenuBar && ((MenuBar)w).visible)
				return (MenuBar)w;
		}

		return null;
	}

	/**
	 * An open menu takes every key; otherwise the shown screen widget gets the key first and its
	 * menu bar gets the keys that the screen passes on. A screen that opened its menu by handing
	 * its own keys to the bar keeps getting the keys while the menu is open, so it sees it close.
	 */
	private void dispatch(int _type, int _keyCode, int _action)
	{
		Widget w = getShown();

		if (w == null)
			return;

		MenuBar bar = getBar(w);

		if (bar == null || !bar.isMenuOpen() || menuThroughShown)
		{
			boolean passed = send(w, _type, _keyCode, _action);
			menuThroughShown = bar != null && bar.isMenuOpen();

			if (!passed)
				return;
		}

		if (bar != null)
			send(bar, _type, _keyCode, _action);
	}

	private static boolean send(Widget _w, int _type, int _keyCode, int _action)
	{
		if (_type == 0)
			return _w.keyPressed(_keyCode, _action);

		if (_type == 1)
			return _w.keyRepeated(_keyCode, _action);

		return _w.keyReleased(_keyCode, _action);
	}

	/**
	 * A pointer event goes to the keypad (an Element) that is the topmost visible child of the
	 * shown screen widget under the point, in the keypad's own coordinates.
	 */
	private void point(int _type, int _x, int _y)
	{
		Widget w = getShown();

		for (int i = w == null ? -1 : w.children.size() - 1; i >= 0; --i)
		{
			Widget c = (Widget)w.children.elementAt(i);
			int x = _x - w.x - c.x, y = _y - w.y - c.y;

			if (!c.visible || x < 0 || y < 0 || x >= c.width || y >= c.height)
				continue;

			if (c instanceof Element)
			{
				if (_type == 0)
					((Element)c).pressAt(x, y);
				else if (_type == 1)
					((Element)c).dragAt(x, y);
				else
					((Element)c).releaseAt(x, y);
			}

			return;
		}
	}

	private final class Host extends Canvas
	{
		/**
		 * Paints into the kept frame first, so a snapshot can copy what was shown.
		 */
		protected void paint(Graphics _g)
		{
			if (frame == null || frame.getWidth() != width || frame.getHeight() != height)
				frame = Image.createImage(width, height);

			Graphics g = frame.getGraphics();
			g.setClip(_g.getClipX(), _g.getClipY(), _g.getClipWidth(), _g.getClipHeight());
			Screen.this.paint(g);
			_g.drawImage(frame, 0, 0, Graphics.LEFT | Graphics.TOP);
		}

		protected void sizeChanged(int _w, int _h)
		{
			width = _w;
			height = _h;
			repaint();
		}

		private int getAction(int _keyCode)
		{
			try
			{
				return getGameAction(_keyCode);
			}
			catch (IllegalArgumentException e)
			{
				return 0;
			}
		}

		protected void keyPressed(int _keyCode)
		{
			int action = getAction(_keyCode);

			if (!SoftKeyState.isReady())
			{
				try
				{
					String name = getKeyName(_keyCode);

					if (name != null)
						SoftKeyState.onKeyName(name, _keyCode, action);
				}
				catch (IllegalArgumentException e)
				{
					// a key without a name
				}
			}

			dispatch(0, _keyCode, action);
		}

		protected void keyRepeated(int _keyCode)
		{
			dispatch(1, _keyCode, getAction(_keyCode));
		}

		protected void keyReleased(int _keyCode)
		{
			dispatch(2, _keyCode, getAction(_keyCode));
		}

		protected void pointerPressed(int _x, int _y)
		{
			point(0, _x, _y);
		}

		protected void pointerDragged(int _x, int _y)
		{
			point(1, _x, _y);
		}

		protected void pointerReleased(int _x, int _y)
		{
			point(2, _x, _y);
		}
	}
}
