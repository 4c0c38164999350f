package com.torvibex.uicontroller;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rules of the rib state machine. */
public class UiControllerTest {

	final StringBuilder log = new StringBuilder();
	final Command2 go = new Command2(1), back = new Command2(2), stray = new Command2(3);
	final S a = new S("a"), b = new S("b"), c = new S("c");
	final UiController ui = new UiController() {
		public void build() {
			addRib(a, go, b);
			addRib(a, go, b);
			addRib(a, go, c);
			addRib(b, back, a);
			registerCommand(go);
			setPendingState(c);
			enterState(a);
		}
	};

	class S implements State {
		final String name;
		boolean accepts = true;
		int commands;

		S(String name) {
			this.name = name;
		}

		public void addCommand(Command2 cmd) {
			commands++;
		}

		public void activate() {
			log.append('+').append(name);
		}

		public boolean handleCommand(Command2 cmd) {
			log.append('?').append(name);
			return accepts;
		}
	}

	/** A duplicate rib is refused, a rib to another target is kept, and applyRibs gives each source its commands. */
	@Test
	public void ribsAndCommands() {
		ui.reset();
		assertEquals(3, ui.ribs.size());
		assertEquals(2, a.commands);
		assertEquals(1, b.commands);
		assertSame(go, ui.findCommand(1));
		assertNull(ui.findCommand(2));
	}

	/** executeCommand follows the first rib, is dropped when refused, and re-enters the pending state without a rib or command. */
	@Test
	public void executeCommand() {
		ui.reset();
		ui.executeById(1);
		assertEquals("+a?a+b", log.toString());
		b.accepts = false;
		ui.executeCommand(back);
		assertEquals("+a?a+b?b", log.toString());
		b.accepts = true;
		ui.executeCommand(stray);
		ui.executeById(9);
		assertEquals("+a?a+b?b?b+c+c", log.toString());
	}

	/** queueCommand enters the target before the old state hears of the command, whatever it answers. */
	@Test
	public void queueCommand() {
		ui.reset();
		a.accepts = false;
		ui.queueCommand(go);
		ui.queueCommand(stray);
		assertEquals("+a+b?a+c", log.toString());
	}
}
