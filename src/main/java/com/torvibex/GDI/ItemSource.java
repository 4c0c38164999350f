package com.torvibex.GDI;

/**
 * Supplies the text of each row a ScrollList shows.
 */
public interface ItemSource
{
	public String getItemText(int _index);
}
