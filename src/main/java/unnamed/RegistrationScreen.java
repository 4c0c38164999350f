/*
 * Lets the user type a registration code into four fields and submits it to the dictionary engine.
 * On the first activation, field 0 gets a serial built from the dictionary type code. focusIndex
 * starts at 1 and navigation never moves it below 1, so the user can reach only the other three
 * fields. Key presses reach the focused field only when the menu bar's keyPressed returns true.
 * Command 39 joins the fields with dashes and registers the code. On success it saves the
 * registered state and runs command 16 with a completion message; otherwise it runs command 17
 * with an error message. Command 7 opens a web page for the current language with platformRequest.
 */
package unnamed;

import com.torvibex.GDI.MenuBar;
import com.torvibex.GDI.StringUtils;
import com.torvibex.GDI.TextBox2;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.Window;
import com.torvibex.uicontroller.Command2;
import com.torvibex.uicontroller.State;
import com.evrivo.engine.Dictionary;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public final class RegistrationScreen extends Window
  implements State
{
  private MainScreen screen;
  private MenuBar layout;
  TextPanel titleLabel;
  private DemoMenuModel messageArea = new DemoMenuModel();
  /**
   * Whether the menu was open at the last key press, so field focus changes only when that state
   * flips.
   */
  private boolean wasActive = false;
  private TextBox2[] codeFields;
  private Dictionary engine;
  private String serialNumber;

  /**
   * Index of the focused field; it stays between 1 and the last index.
   */
  private int focusIndex = 1;

  public final boolean keyPressed(int keyCode, int gameAction) {
    boolean bool;
    // Field handling happens only when the menu bar's keyPressed returns true; otherwise only the
    // menu's open state is tracked further down.
    if (this.layout.keyPressed(keyCode, gameAction))
    {
      // right and left move between the editable code fields
      if (bool = this.codeFields[this.focusIndex].keyPressed(keyCode, gameAction))
      {
        if ((gameAction == 5) && (this.focusIndex < this.codeFields.length - 1))
        {
          this.codeFields[this.focusIndex].setFocused(false);
          this.codeFields[(++this.focusIndex)].setFocused(true);
          return false;
        }
        if ((gameAction == 2) && (this.focusIndex > 1))
        {
          this.codeFields[this.focusIndex].setFocused(false);
          this.codeFields[(--this.focusIndex)].setFocused(true);
          return false;
        }
      }
      else if (this.codeFields[this.focusIndex].getText().length() == 0)
      {
        switch (keyCode)
        {
        case -8:
        case 35:
          if (this.focusIndex > 1)
          {
            this.codeFields[this.focusIndex].setFocused(false);
            this.codeFields[(--this.focusIndex)].setFocused(true);
            this.codeFields[this.focusIndex].setCaretAtStart(false);
            return false;
          }
        }
      }
      // a digit typed into a full field moves on to the next field
      if (this.codeFields[this.focusIndex].getText().length() == this.codeFields[this.focusIndex].getMaxLength())
        switch (keyCode)
        {
        // Key codes 48 to 57 are the digit keys 0 to 9.
        case 48:
        case 49:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
          if (this.focusIndex < this.codeFields.length - 1)
          {
            this.codeFields[this.focusIndex].setFocused(false);
            this.codeFields[(++this.focusIndex)].setFocused(true);
            return false;
          }
        }
      // When focus did not move, the result is the field's own keyPressed result.
      return bool;
    }
    // Opening the menu takes focus from the field; closing it gives focus back only while the
    // window's focused flag is set.
    if (this.layout.isMenuOpen() != this.wasActive)
    {
      this.wasActive = this.layout.isMenuOpen();
      if (!this.wasActive && focused || this.wasActive)
        this.codeFields[this.focusIndex].setFocused(!this.wasActive);
    }
    return false;
  }

  public final boolean keyRepeated(int keyCode, int gameAction) {
    // Repeats act exactly like presses, so a held key keeps typing and moving between fields.
    return keyPressed(keyCode, gameAction);
  }

  public final boolean keyReleased(int keyCode, int gameAction) {
    // A release reaches the field only when the menu bar's keyReleased returns true.
    return this.layout.keyReleased(keyCode, gameAction) ? this.codeFields[this.focusIndex].keyReleased(keyCode, gameAction) : false;
  }

  public RegistrationScreen(MainScreen screen) {
    super(screen.getScreen());
    onFocusChanged(false);
    this.screen = screen;
    this.engine = screen.getEvriVo().dictionary;
    this.layout = new MenuBar(this, 36);
    this.layout.setListener(screen);
    this.layout.setDepth((byte) -2);
    Theme.styleMenu(this.layout);
    this.titleLabel = new TextPanel(this, 0, 0, screenWidth, 10, Strings.get("shdd.registration"));
    Theme.styleTitle(this.titleLabel);
    // Sample text used only to size field 0; the other fields are sized for five digits.
    String serial = "J10000";
    this.codeFields = new TextBox2[4];
    for (int i = 0; i < this.codeFields.length; ++i) {
      this.codeFields[i] = new TextBox2(this, 0, 0, 100, 28, "");
      Theme.styleInputAlt(this.codeFields[i]);
      int width=0;
      int length=0;
      if (i == 0) {
        // The width fits the sample text plus padding and border on both sides.
        width=this.codeFields[0].getFont().stringWidth(serial) + 2 * this.codeFields[0].getPadding() + 2 * this.codeFields[0].getBorderWidth();
        length=serial.length();
      } else {
        width=this.codeFields[i].getFont().stringWidth("00000") + 2 * this.codeFields[i].getPadding() + 2 * this.codeFields[i].getBorderWidth();
        length=5;
      }
      this.codeFields[i].setBounds(0, 0, width, this.codeFields[i].getHeight());
      this.codeFields[i].setMaxLength(length);
    }
    this.focusIndex = 1;
  }

  public final void addCommand(Command2 command)
  {
    MenuButton.placeItem((MenuButton)command, this.layout);
  }

  public final void activate()
  {
    // The serial is built once and kept for later activations.
    if (this.serialNumber == null)
    {
      // With a reverse dictionary the smaller of the two type codes is used, so both directions
      // give the same serial.
      int i = this.engine.getDictTypeCode();
      if (this.engine.getReverse() != null)
        i = Math.min(i, this.engine.getReverse().getDictTypeCode());
      // "J1" followed by the four bytes of the dictionary id
      this.serialNumber = new StringBuffer().append("J1").append((char)((i & 0xFF000000) >> 24)).append((char)((i & 0xFF0000) >> 16)).append((char)((i & 0xFF00) >> 8)).append((char)(i & 0xFF)).toString();
      this.codeFields[0].setText(this.serialNumber);
    }
    this.codeFields[this.focusIndex].setFocused(true);
    this.codeFields[this.focusIndex].setEditing(false);
    // The message model is refilled on each activation, so paragraphs do not pile up.
    this.messageArea.clear();
    this.messageArea.addParagraph(Strings.get("shdd.reg_message"), 0, false, false, 0, true, false, true, false, null, true);
    this.screen.mainView.setDocument(null);
    this.screen.mainView.setParent(this);
    // The view first gets the band from twice the title height down to half the screen; once the
    // document is attached, its height becomes the content height.
    this.screen.mainView.setBounds(0, this.titleLabel.getY() + this.titleLabel.getHeight() * 2, getWidth(), this.screenHeight / 2 - (this.titleLabel.getY() + this.titleLabel.getHeight() * 2));
    this.screen.mainView.setDocument(this.messageArea);
    this.screen.mainView.setBounds(this.screen.mainView.getX(), this.screen.mainView.getY(), this.screen.mainView.getWidth(), this.screen.mainView.getContentHeight());
    // The fields start one field height below the message; field 0 is at x 3, and each later field
    // sits 1 pixel right of the previous one.
    int fieldsY = this.screen.mainView.getY() + this.screen.mainView.getHeight() + this.codeFields[0].getHeight();
    for (int i = 0; i < this.codeFields.length; ++i) {
      int x = 3;
      if (i > 0) {
        x = this.codeFields[(i -1)].getX() + this.codeFields[(i -1)].getWidth() + 1;
      }
      this.codeFields[i].setPosition(x, fieldsY);
    }
    // the last field wraps onto a second row when it does not fit
    if (this.codeFields[(this.codeFields.length - 1)].getX() + this.codeFields[(this.codeFields.length - 1)].getWidth() > this.screenWidth) {
      // The wrapped field goes under field 1, 3 pixels below the first row.
      this.codeFields[(this.codeFields.length - 1)].setPosition(this.codeFields[1].getX(), fieldsY + this.codeFields[1].getHeight() + 3);
    }
    requestRepaint();
    onFocusChanged(true);
    invalidate();
  }

  public final boolean handleCommand(Command2 command)
  {
    int i;
    if ((i = command.getId()) == 39)
    {
      StringBuffer serial;
      (serial = new StringBuffer()).append(this.codeFields[0].getText());
      for (int j = 1; j < this.codeFields.length; ++j)
      {
        serial.append("-");
        serial.append(this.codeFields[j].getText());
      }
      if (this.engine.register(serial.toString(), "J1"))
      {
        Settings.setRegistered(true);
        Settings.save();
        String str = Strings.get("IDS_REGISTER_COMPLETE");
        String[] ss = new String[1];
        int major = this.engine.getSourceLangCode();
        int minor = this.engine.getTargetLangCode();
        // The engine's source and target languages, compared with the span in Settings to choose
        // whose name goes into the message.
        Span currentVersion = new Span(major, minor);
        // When the current span differs from its direction, this.engine switches to the reverse
        // for the name, and it stays switched for later commands.
        if (!Settings.getSpan().equals(currentVersion))
        {
          this.engine = this.engine.getReverse();
        }
        ss[0] = this.engine.getFieldById(0);
        Settings.setMessageTitle(Strings.get("shdd.registration"));
        Settings.setMessageText(Strings.format(str, ss));
        this.screen.executeById(16);
      }
      else
      {
        Settings.setMessageTitle(Strings.get("shdd.registration"));
        Settings.setMessageText(Strings.get("IDS_INVALID_SN"));
        this.screen.executeById(17);
      }
      // Returning here skips the focus and view cleanup at the end of the method, as do the
      // failed-request paths of command 7.
      return false;
    }
    if (i == 7)
    {
      String url=new StringBuffer().append("http://go.vendor.example/fcgid/go.fcg?").append("shell=3669&base=0171&lang=").append(Strings.currentLanguage().getCode()).toString();
      try
      {
        ((MIDlet)this.screen.getEvriVo()).platformRequest(StringUtils.encodeUrl(url));
      }
      catch (ConnectionNotFoundException e)
      {
        e.printStackTrace();
        return false;
      }
      catch (SecurityException e)
      {
        e.printStackTrace();
        return false;
      }
    }
    // Every other command, and command 7 after a successful request, leaves the screen: editing
    // and focus end and the shared view is detached.
    this.codeFields[this.focusIndex].setEditing(false);
    this.codeFields[this.focusIndex].setFocused(false);
    onFocusChanged(false);
    this.screen.mainView.setDocument(null);
    return true;
  }
}
