package com.torvibex.GDI;

/**
 * One entry of a menu bar: its text, the key code of the soft key that runs it from its slot and
 * its place among the entries of a submenu.
 */
public final class MenuItem
{
	final String text;
	public int keyCode;
	/** Submenus list their entries by ascending priority. */
	final int priority;

	public MenuItem(String _text, int _keyCode)
	{
		this(_text, _keyCode, 0);
	}

	public MenuItem(String _text, int _keyCode, int _priority)
	{
		text = _text;
		keyCode = _keyCode;
		priority = _priority;
	}
}
