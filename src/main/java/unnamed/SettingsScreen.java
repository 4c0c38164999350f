/*
 * Lets the user choose the interface language, or automatic choice, and turn the virtual keyboard
 * on or off, using two pickers built in the constructor from Strings and Settings. Up and down
 * keys move a highlight between the pickers, and left and right change the highlighted one.
 * activate() reloads both selections from Settings, so unsaved changes are dropped. Command 39
 * compares the pickers with Settings, writes only what differs, saves once if anything changed and
 * resets the main screen on a language change; every command closes the screen.
 */
package unnamed;

import com.torvibex.GDI.MenuBar;
import com.torvibex.GDI.Picker;
import com.torvibex.GDI.TextBox2;
import com.torvibex.GDI.FontProvider;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.Widget;
import com.torvibex.uicontroller.Command2;
import com.torvibex.uicontroller.State;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class SettingsScreen extends Widget
    implements State
{

    public final boolean keyPressed(int keyCode, int gameAction)
    {
        // Codes DOWN and UP move the selection forward and back, wrapping at both ends. Codes RIGHT
        // and LEFT go to the selected picker. Other codes return true.
        if(gameAction == Canvas.DOWN)
        {
            // With two pickers, down on index 1 gives 2, which wraps to 0; up on 0 wraps to 1.
            selectedIndex++;
            if(selectedIndex >= pickers.length)
                selectedIndex = 0;
            refreshPickers();
            invalidate();
            return false;
        }
        if(gameAction == Canvas.UP)
        {
            selectedIndex--;
            if(selectedIndex < 0)
                selectedIndex = -1 + pickers.length;
            refreshPickers();
            invalidate();
            return false;
        }
        // Left and right go only to the highlighted picker, which changes its choice.
        if(gameAction == Canvas.RIGHT || gameAction == Canvas.LEFT)
            return pickers[selectedIndex].keyPressed(keyCode, gameAction);
        else
            return true;
    }

    /**
     * A held key repeats the same action, so holding up or down keeps cycling.
     */
    public final boolean keyRepeated(int keyCode, int gameAction)
    {
        return keyPressed(keyCode, gameAction);
    }

    public final boolean keyReleased(int keyCode, int gameAction)
    {
        if(gameAction == Canvas.RIGHT || gameAction == Canvas.LEFT)
            return pickers[selectedIndex].keyReleased(keyCode, gameAction);
        else
            return true;
    }

    /**
     * Restyles every picker so only the one at selectedIndex is drawn highlighted.
     */
    private void refreshPickers()
    {
        for(int i = 0; i < pickers.length; i++)
            Theme.styleToggle(pickers[i], i == selectedIndex, false);

    }

    public SettingsScreen(MainScreen owner)
    {
        super(owner.getScreen());
        // Each array holds exactly two rows, language at index 0 and virtual keyboard at index 1,
        // and the key and command code index them directly.
        pickers = new Picker[2];
        labels = new TextBox2[2];
        options = new Vector[2];
        setVisible(false);
        manager = owner;
        titleBar = new MenuBar(this, 36);
        titleBar.setListener(owner);
        titleBar.requestRepaint();
        titleBar.setDepth((byte) -2);
        Theme.styleMenu(titleBar);
        titleBar.requestRepaint();
        TextPanel title = new TextPanel(this, 0, 0, getWidth(), 10, Strings.get("shdd.settings"));
        Theme.styleTitle(title);
        selectedIndex = 0;
        for(int i = 0; i < pickers.length; i++)
        {
            // These positions are replaced by setBounds in the layout loop below.
            labels[i] = new TextBox2(this, 10, 10 + i * 80, getWidth() - 20, 10, "");
            pickers[i] = new Picker(this, 10, 40 + i * 80, getWidth() - 20, 10, 2);
            options[i] = new Vector(2);
            pickers[i].setItems(options[i]);
            if(i == 0)
            {
                Language languages[] = Strings.getLanguages();
                labels[i].setText(Strings.get("shdd.settings.locale"));
                // Option 0 is automatic, so language j sits at option j + 1. With automatic off
                // and the current language third in the list, index 3 is selected.
                options[i].addElement(Strings.get("shdd.settings.locale.auto"));
                if(Settings.isAutoLocale())
                    pickers[i].setSelectedIndex(0);
                for(int j = 0; j < languages.length; j++)
                {
                    options[i].addElement(languages[j].getDisplayName());
                    if(!Settings.isAutoLocale() && languages[j].isSameLanguage(Strings.currentLanguage()))
                        pickers[i].setSelectedIndex(j + 1);
                }

            } else
            if(i == 1)
            {
                labels[i].setText(Strings.get("shdd.virtual.keyboard"));
                options[i].addElement(Strings.get("shdd.on"));
                options[i].addElement(Strings.get("shdd.off"));
                pickers[i].setSelectedIndex(Settings.isVirtualKeyboardEnabled() ? 0 : 1);
            }
            Theme.styleInputOff(labels[i]);
            Theme.styleToggle(pickers[i], i == selectedIndex, true);
        }

        // Rows are stacked rowHeight apart, and the first starts one title height below the title.
        // With a 240-pixel screen the margin is 8; a title at 0 of height 20, labels of 15 and
        // pickers of 20 give rowHeight 55, label 0 at 40, picker 0 at 57, label 1 at 95 and picker
        // 1 at 112.
        int margin = EvriVo.screenWidth / 30;
        int labelHeight = labels[0].getHeight();
        int pickerHeight = pickers[0].getHeight();
        int titleHeight = title.getHeight();
        int rowHeight = labelHeight + 2 * pickerHeight;
        for(int i = 0; i < labels.length; i++)
        {
            labels[i].setBounds(margin, title.getY() + title.getHeight() + titleHeight + i * rowHeight, width - 2 * margin, labelHeight);
            pickers[i].setBounds(margin, title.getY() + title.getHeight() + titleHeight + labelHeight + 2 + i * rowHeight, width - 2 * margin, pickerHeight);
        }

    }

    /**
     * Every command passed in is cast to MenuButton and placed in the bar, unlike MessageScreen,
     * which skips other kinds.
     */
    public final void addCommand(Command2 command)
    {
        MenuButton.placeItem((MenuButton)command, titleBar);
    }

    /**
     * Picker 0 is reset to the saved choice: automatic, or the saved language.
     */
    public final void activate()
    {
        selectedIndex = 0;
        refreshPickers();
        Language languages[] = Strings.getLanguages();
        pickers[0].setSelectedIndex(0);
        for(int i = 0; i < languages.length; i++)
            if(!Settings.isAutoLocale() && languages[i].isSameLanguage(Strings.currentLanguage()))
            {
                pickers[0].setSelectedIndex(i + 1);
                break;
            }

        // Keyboard on is option 0 and off is option 1, matching the order the options were added.
        pickers[1].setSelectedIndex(Settings.isVirtualKeyboardEnabled() ? 0 : 1);
        titleBar.requestRepaint();
        setVisible(true);
        invalidate();
    }

    public final boolean handleCommand(Command2 command)
    {
        // Only command 39 applies the choices; every other command closes without saving.
        if(command.getId() == 39)
        {
            boolean changed = false;
            boolean autoLocale;
            Language language;
            // For automatic choice the strings are reloaded first, and the language that reload
            // makes current is the one compared with the saved language.
            if(pickers[0].getSelectedIndex() == 0)
            {
                autoLocale = true;
                Strings.reload();
                language = Strings.currentLanguage();
            } else
            {
                autoLocale = false;
                language = Strings.getLanguages()[pickers[0].getSelectedIndex() - 1];
            }
            if(autoLocale != Settings.isAutoLocale())
            {
                Settings.setAutoLocale(autoLocale);
                changed = true;
            }
            // A language change also reloads the main screen and forgets the fonts handed out, so
            // no text in the old language is kept.
            if(!Settings.getLanguage().isSameLanguage(language))
            {
                Settings.setLanguage(language);
                changed = true;
                Strings.setLanguage(language);
                manager.reset();
                FontProvider.clear();
            }
            boolean keyboardEnabled = pickers[1].getSelectedIndex() == 0;
            if(Settings.isVirtualKeyboardEnabled() != keyboardEnabled)
            {
                Settings.setVirtualKeyboardEnabled(keyboardEnabled);
                changed = true;
            }
            // Settings are written at most once, and only when one of the three values differed.
            if(changed)
                Settings.save();
        }
        setVisible(false);
        invalidate();
        return true;
    }

    private MainScreen manager;
    private MenuBar titleBar;
    private Picker pickers[];
    private TextBox2 labels[];
    private Vector options[];
    private int selectedIndex;
}
