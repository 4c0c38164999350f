package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torvibex.GDI.Font;
import com.torvibex.GDI.FontProvider;
import com.torvibex.GDI.Painter;
import com.torvibex.GDI.ScrollList;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.Widget;

/** The GDI widgets every screen draws with: clipped text, the list's selection range, the text panel. */
public class WidgetsTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void start() {
		Phone.start(home.getRoot(), null);
	}

	/** Wrapped text whose last line fits, and a cut line in a box no wider than the ellipsis, draw without an index error. */
	@Test
	public void wrappedAndCutText() {
		Painter painter = new Painter(Image.createImage(60, 60));
		Font font = FontProvider.getDefaultFont();
		painter.setFont(font);
		painter.drawWrappedString("one two three", 0, 0, font.stringWidth("one two"), 60, 2);
		painter.drawWrappedString("abc", 0, 0, font.stringWidth("\u2026"), 20, 1);
	}

	/** The selection starts at the lowest selectable index, UP stops there, and a new range takes the selection in. */
	@Test
	public void listSelectionStaysInRange() {
		ScrollList list = new ScrollList(new Widget(null, 0, 0, 176, 220), 0, 0, 176, 100, i -> "row" + i, 2, 9);
		list.processKey(0, Canvas.UP);
		assertEquals(2, list.getSelectedIndex());
		list.setSelectedIndex(9);
		list.setRange(0, 4);
		assertEquals(4, list.getSelectedIndex());
	}

	/** The box is filled with the background, outlined with the border, and the text is centred without setText. */
	@Test
	public void textPanelPaint() throws Exception {
		TextPanel panel = new TextPanel(null, 0, 0, 100, 30, "Wide text");
		panel.setBackgroundColor(0x00ff00);
		panel.setBorderColor(0xff0000);
		Image image = Image.createImage(100, 30);
		Method paint = Widget.class.getDeclaredMethod("paint", Graphics.class);
		paint.setAccessible(true);
		paint.invoke(panel, image.getGraphics());
		int[] pixels = new int[100 * 30];
		image.getRGB(pixels, 0, 100, 0, 0, 100, 30);
		assertEquals(0xff0000, pixels[0] & 0xffffff);
		assertEquals(0x00ff00, pixels[101] & 0xffffff);
		int left = 100;
		for (int i = 0; i < pixels.length; i++)
			if ((pixels[i] & 0xffffff) != 0x00ff00 && (pixels[i] & 0xffffff) != 0xff0000)
				left = Math.min(left, i % 100);
		assertEquals((100 - FontProvider.getDefaultFont().stringWidth("Wide text")) / 2, left, 2);
	}
}
