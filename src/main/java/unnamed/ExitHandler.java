/*
 * Ends the application as soon as this state is entered, through destroyApp(false); commands are
 * ignored and reported as handled.
 */
package unnamed;

import com.torvibex.uicontroller.Command2;
import com.torvibex.uicontroller.State;

/**
 * Handles application exit.
 */
public final class ExitHandler implements State
{
	private final EvriVo app;

	public ExitHandler(EvriVo evriVo)
	{
		super();
		this.app = evriVo;
	}

	public final void addCommand(Command2 command) {};

	public final void activate() {app.destroyApp(false);}

	public final boolean handleCommand(Command2 command) {return true;}

}
