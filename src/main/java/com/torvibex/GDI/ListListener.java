package com.torvibex.GDI;

/**
 * Told by a ScrollList when its selection moves and when the selected row is chosen.
 */
public interface ListListener
{
	public void selectionChanged(int _index);

	public void itemSelected();
}
