package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.torvibex.uicontroller.State;
import com.torvibex.uicontroller.UiController;

/**
 * Starts EvriVo in MicroEmulator's headless host inside the test JVM, as the README's start does,
 * and drives it by MIDP key codes through the emulator's display.
 */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	/** Everything printed since the start, the emulator's platformRequest messages among it. */
	static final ByteArrayOutputStream output = new ByteArrayOutputStream();

	private Phone() {
	}

	/** Starts the MIDlet with its RMS kept under home; extra system properties as key, value. */
	static EvriVo start(File home, String[] properties) {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				synchronized (output) {
					output.write(b);
				}
			}
		}, true));
		System.setProperty("user.home", home.getPath());
		for (int i = 0; properties != null && i < properties.length; i += 2)
			System.setProperty(properties[i], properties[i + 1]);
		Headless.main(new String[] { "--logCallLocation", "false", "--appclassloader", "system", "--rms", "file",
				"unnamed.EvriVo", "--propertiesjad", "EvriVo.jad" });
		await(() -> MIDletBridge.getCurrentMIDlet() instanceof EvriVo);
		waitUntilIdle();
		return (EvriVo) MIDletBridge.getCurrentMIDlet();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases each key in turn. */
	static void keys(int[] codes) {
		for (int i = 0; i < codes.length; i++) {
			display().keyPressed(codes[i]);
			display().keyReleased(codes[i]);
			waitUntilIdle();
		}
	}

	static void key(int code) {
		keys(new int[] { code });
	}

	/** The state the controller is in now. */
	static State state(EvriVo app) {
		try {
			Field f = UiController.class.getDeclaredField("currentState");
			f.setAccessible(true);
			return (State) f.get(app.mainScreen);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits up to five seconds for the condition; returns whether it came true. */
	static boolean await(BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			waitUntilIdle(50);
		return condition.getAsBoolean();
	}

	static String printed() {
		synchronized (output) {
			return output.toString();
		}
	}

	/** Lets the lookup worker and the display's serial calls finish. */
	static void waitUntilIdle() {
		waitUntilIdle(300);
	}

	static void waitUntilIdle(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
