package com.torvibex.GDI;

/**
 * Callbacks for typing a character, hiding the input and committing it.
 */
public interface InputListener
{
	public void typeChar(char _c);
	public void hideInput();
	public void commit();
}
