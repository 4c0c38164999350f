/*
 * Asks the user to press the two soft keys one after the other and stores their codes. activate
 * lays out a picture, an arrow and a short message in the shared main view and resets to the first
 * stage. keyPressed ignores navigation, digit, star, pound and a few other codes. The first other
 * key is remembered and moves the arrow to the right side; a second, different key passes both
 * codes to SoftKeyState.setKeys and runs command 39.
 */
package unnamed;

import com.torvibex.GDI.ImageView;
import com.torvibex.GDI.SoftKeyState;
import com.torvibex.GDI.Window;
import com.torvibex.uicontroller.Command2;
import com.torvibex.uicontroller.State;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;

public final class WizardScreen extends Window
  implements State
{
  MainScreen screen;
  private DemoMenuModel wizardMenu;
  private int stage = 0;
  private ImageView arrowImage;
  private ImageView wizardImage;
  /**
   * Integer.MAX_VALUE marks that no key is pending yet.
   */
  private int pendingKey = Integer.MAX_VALUE;

  public final boolean keyPressed(int keyCode, int gameAction)
  {
    switch (gameAction)
    {
    case Canvas.UP:
    case Canvas.LEFT:
    case Canvas.RIGHT:
    case Canvas.DOWN:
    case Canvas.FIRE:
      return false;
    }

    // These keypad keys are ignored, so only keys outside the keypad can be taken as soft keys.
    if (((keyCode >= Canvas.KEY_NUM0) && (keyCode <= Canvas.KEY_NUM9)) || (keyCode == Canvas.KEY_STAR) || (keyCode == Canvas.KEY_POUND))
      return false;
    switch (keyCode)
    {
    case -8:
    case -11:
    case -10:
      return false;
    }

    // Pressing the same key again does not count as the second key.
    if (this.pendingKey == keyCode)
      return false;
    // the second distinct soft key completes the assignment
    if (this.stage == 1)
    {
      // The first key pressed is passed first and the second key second.
      SoftKeyState.setKeys(this.pendingKey, keyCode);
      this.screen.executeById(39);
      return true;
    }

    // The arrow moves to the right side, a twentieth of the width from the edge. Example: width
    // 240 and arrow width 20 give x 208.
    this.arrowImage.setPosition(this.screenWidth - this.arrowImage.getWidth() - this.screenWidth / 20, this.arrowImage.getY());
    this.pendingKey = keyCode;
    this.stage = 1;
    invalidate();

    return true;
  }

  public final boolean keyRepeated(int keyCode, int gameAction)
  {
    // Repeats and releases do nothing and always return true.
    return true;
  }

  public final boolean keyReleased(int keyCode, int gameAction)
  {
    return true;
  }

  public WizardScreen(MainScreen screen) {
    super(screen.getScreen());
    this.screen = screen;
    onFocusChanged(false);
    this.wizardImage = new ImageView(this);
    this.arrowImage = new ImageView(this);
  }

  private void layoutScreen()
  {
    try
    {
      // Each image is loaded only once; a failed load is printed and layout goes on.
      if (this.wizardImage.getImage() == null)
        this.wizardImage.loadImage("/wizard.png");
      if (this.arrowImage.getImage() == null)
        this.arrowImage.loadImage("/arrow.png");
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    this.wizardImage.setBounds(0, 0, this.screenWidth, this.wizardImage.getHeight());
    this.arrowImage.setPosition(this.screenWidth / 20, this.screenHeight - this.arrowImage.getHeight());
    if (null == this.wizardMenu)
      this.wizardMenu = new DemoMenuModel();
    this.wizardMenu.clear();
    this.wizardMenu.addParagraph(Strings.get("Wizard"), 1, true, false, 255, false, false, true, false, null, true);
    this.wizardMenu.addParagraph(Strings.get("PLEASE_PUSH"), 0, false, false, 255, true, false, true, false, null, true);
    this.screen.mainView.setDocument(null);
    this.screen.mainView.setParent(this);
    // The view spans from a twentieth of the screen below the picture to a twentieth above the
    // arrow. Example: picture bottom 100, screen height 320 and arrow top 280 give y 116 and
    // height 148.
    this.screen.mainView.setBounds(0, this.wizardImage.getY() + this.wizardImage.getHeight() + this.screenHeight / 20, this.screenWidth, -(this.wizardImage.getY() + this.wizardImage.getHeight() + this.screenHeight / 10 - this.arrowImage.getY()));
    this.screen.mainView.setListener(null);
    this.screen.mainView.setDocument(this.wizardMenu);
    // Each activation starts over, waiting for the first key.
    this.stage = 0;
    this.pendingKey = Integer.MAX_VALUE;
  }

  public final void addCommand(Command2 command)
  {
  }

  public final void activate()
  {
    layoutScreen();
    requestRepaint();
    onFocusChanged(true);
    invalidate();
  }

  public final boolean handleCommand(Command2 command)
  {
    this.screen.mainView.setDocument(null);
    onFocusChanged(false);
    return true;
  }
}
