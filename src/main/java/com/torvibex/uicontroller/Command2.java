package com.torvibex.uicontroller;

/**
 * A command of the state machine, known by its id.
 */
public class Command2
{
	private final int id;

	public Command2(int _id)
	{
		id = _id;
	}

	public final int getId()
	{
		return id;
	}
}
