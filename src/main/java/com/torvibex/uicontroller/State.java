package com.torvibex.uicontroller;

/**
 * A screen of the state machine: takes the commands of its ribs, shows itself when entered and
 * says whether it lets a command leave it.
 */
public interface State
{
	void addCommand(Command2 _cmd);

	void activate();

	boolean handleCommand(Command2 _cmd);
}
