package com.torvibex.uicontroller;

/**
 * One rib of the state machine: the command that leads from one state to another.
 */
public class Rib
{
	public final Command2 command;
	public final State from;
	public final State to;

	public Rib(Command2 _command, State _from, State _to)
	{
		command = _command;
		from = _from;
		to = _to;
	}

	public boolean equals(Object _o)
	{
		if(!(_o instanceof Rib))
			return false;

		Rib rib = (Rib)_o;
		return rib.command == command && rib.from == from && rib.to == to;
	}

	public int hashCode()
	{
		return System.identityHashCode(command) ^ System.identityHashCode(from);
	}
}
