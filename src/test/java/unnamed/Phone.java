package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts EvriVo in MicroEmulator's headless host inside the test JVM, as the README's start does,
 * and drives it by MIDP key codes through the emulator's display.
 */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	private Phone() {
	}

	/** Starts the MIDlet with its RMS kept under home; extra system properties as key, value. */
	static EvriVo start(File home, String[] properties) {
		System.setProperty("user.home", home.getPath());
		for (int i = 0; properties != null && i < properties.length; i += 2)
			System.setProperty(properties[i], properties[i + 1]);
		Headless.main(new String[] { "--logCallLocation", "false", "--appclassloader", "system", "--rms", "file",
				"unnamed.EvriVo", "--propertiesjad", "EvriVo.jad" });
		EvriVo app = (EvriVo) MIDletBridge.getCurrentMIDlet();
		waitUntilIdle();
		return app;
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

	/** Lets the lookup worker and the display's serial calls finish. */
	static void waitUntilIdle() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Writes what the screen shows now to a PNG file. */
	static void snapshot(File file) throws Exception {
		Image image = Image.createImage(EvriVo.screenWidth, EvriVo.screenHeight);
		display().paint(image.getGraphics());
		int w = image.getWidth(), h = image.getHeight();
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		out.setRGB(0, 0, w, h, rgb, 0, w);
		ImageIO.write(out, "png", file);
	}
}
