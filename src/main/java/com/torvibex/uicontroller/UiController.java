/*
 * A state machine for the user interface. A subclass's build() registers commands and adds ribs,
 * each a move from one State to another on a Command2, and applyRibs gives every source state the
 * commands of its ribs. executeCommand asks the current state to handle a command first and only
 * then follows the matching rib, while queueCommand follows the rib first. A null command, or one
 * with no rib from the current state, makes the controller re-enter the pending state set through
 * setPendingState.
 */
package com.torvibex.uicontroller;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class UiController
{
	protected final Vector ribs;
	protected final Hashtable commands = new Hashtable(); //<I, Command2>
	private State currentState;
	protected State pendingState;

    public UiController()
    {
    	ribs = new Vector();
    }

    /**
     * Clearing comes before build so that ribs and commands from an earlier build are dropped;
     * applyRibs then runs once over the new ribs.
     */
    public void reset()
    {
    	ribs.removeAllElements();
    	commands.clear();
    	build();
    	applyRibs();
    }

    public abstract void build();

    public final Command2 findCommand(int _id)
    {
    	// Keys are boxed ids; the result is null for an id that was never registered.
    	Command2 cmd = (Command2)commands.get(new Integer(_id));

        if(null == cmd)
            System.out.println("Can't find command with id " + _id);

        return cmd;
    }

    protected final void addRib(State _from, Command2 _cmd, State _to)
    {
        Rib rib = new Rib(_cmd, _from, _to);

        // Vector.indexOf compares with Rib's equals, so that decides what counts as a duplicate; a
        // duplicate is logged and dropped.
        if(-1 != ribs.indexOf(rib))
        {
            System.out.println("UiController::addRib - duplicate rib!");
            return;
        }

        ribs.addElement(rib);
    }

    protected void applyRibs()
    {
    	Enumeration e = ribs.elements();
        Rib rib;

        while (e.hasMoreElements())
        {
        	rib = (Rib)e.nextElement();
        	rib.from.addCommand(rib.command);
        }
    }

    protected final void registerCommand(Command2 _cmd)
    {
    	commands.put(new Integer(_cmd.getId()), _cmd);
    }

    protected final void enterState(State _s)
    {
        currentState = _s;
        currentState.activate();
    }

    /**
     * Synchronized like setPendingState, so it sees the pending state most recently set.
     */
    public synchronized void refreshState()
    {
        enterState(pendingState);
    }

    private State findTarget(Command2 _cmd, State _node)
    {
        Rib rib;

        // The first matching rib wins; state and command are compared by identity.
        for(int i = 0; i < ribs.size(); ++i)
        {
            rib = (Rib)ribs.elementAt(i);

            if(rib.from == _node && rib.command == _cmd)
                return rib.to;
        }

        return null;
    }

    public final void executeById(int _id)
    {
        executeCommand(findCommand(_id));
    }

    public final void executeCommand(Command2 _cmd)
    {
        if(_cmd == null)
        {
            System.out.println("UiController::executeCommand - null cmd passed!");
            refreshState();
            return;
        }

        // A false from the current state stops the command, and no transition happens.
        if(!currentState.handleCommand(_cmd))
            return;

        State newState;

        if(null == (newState = findTarget(_cmd, currentState)))
        {
            System.out.println("UiController::executeCommand - can't find rib for such node and command!");
            refreshState();
            return;
        }

        enterState(newState);
    }

    public final void queueById(int _id)
    {
        queueCommand(findCommand(_id));
    }

    /**
     * Unlike executeCommand, this enters the new state without asking current state first. The old
     * state's handleCommand is called only afterwards, and its result is ignored.
     */
    public final void queueCommand(Command2 _cmd)
    {
        if(_cmd == null)
        {
            System.out.println("UiController::executeCommand - null cmd passed!");
            refreshState();
            return;
        }

        State oldState = currentState;
        State newState;

        if(null == (newState = findTarget(_cmd, currentState)))
        {
            System.out.println("UiController::executeCommand - can't find rib for such node and command!");
            refreshState();
            return;
        }

        enterState(newState);
        oldState.handleCommand(_cmd);
    }

    public final synchronized void setPendingState(State _pending)
    {
    	pendingState = _pending;
    }
}
