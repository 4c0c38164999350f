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

/**
 * Two pickers. Picker 0 holds the language: option 0 is automatic, and language n sits at n + 1.
 * Picker 1 holds the virtual keyboard: 0 is on, 1 is off. Choices take effect only on command 39.
 */
public final class SettingsScreen extends Widget
    implements State
{

    public final boolean keyPressed(int i, int j)
    {
        // Codes 6 and 1 move the selection forward and back, wrapping at both ends. Codes 5 and 2
        // go to the selected picker. Other codes return true.
        if(j == 6)
        {
            selectedIndex++;
            if(selectedIndex >= pickers.length)
                selectedIndex = 0;
            refreshPickers();
            resize();
            return false;
        }
        if(j == 1)
        {
            selectedIndex--;
            if(selectedIndex < 0)
                selectedIndex = -1 + pickers.length;
            refreshPickers();
            resize();
            return false;
        }
        if(j == 5 || j == 2)
            return pickers[selectedIndex].keyPressed(i, j);
        else
            return true;
    }

    /**
     * A repeat acts as a press, so holding a key keeps moving.
     */
    public final boolean keyRepeated(int i, int j)
    {
        return keyPressed(i, j);
    }

    public final boolean keyReleased(int i, int j)
    {
        if(j == 5 || j == 2)
            return pickers[selectedIndex].keyReleased(i, j);
        else
            return true;
    }

    private void refreshPickers()
    {
        for(int i = 0; i < pickers.length; i++)
            Theme.styleToggle(pickers[i], i == selectedIndex, false);

    }

    /**
     * Rows are one label height plus two picker heights apart. They start one title height below
     * the title. The side margin is screenWidth / 30, e.g. 240 gives 8.
     */
    public SettingsScreen(MainScreen mainscreen)
    {
        super(mainscreen.getScreen());
        pickers = new Picker[2];
        labels = new TextBox2[2];
        options = new Vector[2];
        setVisible(false);
        manager = mainscreen;
        titleBar = new MenuBar(this, 36);
        titleBar.setListener(mainscreen);
        titleBar.requestRepaint();
        titleBar.setState((byte) -2);
        Theme.styleMenu(titleBar);
        titleBar.requestRepaint();
        TextPanel textpanel = new TextPanel(this, 0, 0, getWidth(), 10, Strings.get("shdd.settings"));
        Theme.styleButton(textpanel);
        selectedIndex = 0;
        for(int i = 0; i < pickers.length; i++)
        {
            labels[i] = new TextBox2(this, 10, 10 + i * 80, getWidth() - 20, 10, "");
            pickers[i] = new Picker(this, 10, 40 + i * 80, getWidth() - 20, 10, 2);
            options[i] = new Vector(2);
            pickers[i].setItems(options[i]);
            if(i == 0)
            {
                Language alanguage[] = Strings.getLanguages();
                labels[i].setText(Strings.get("shdd.settings.locale"));
                options[i].addElement(Strings.get("shdd.settings.locale.auto"));
                // Option 0 is chosen in automatic mode. Otherwise the option matching the current
                // language is chosen, at index j + 1.
                if(Settings.isAutoLocale())
                    pickers[i].setSelectedIndex(0);
                for(int j = 0; j < alanguage.length; j++)
                {
                    options[i].addElement(alanguage[j].getDisplayName());
                    if(!Settings.isAutoLocale() && alanguage[j].isSameLanguage(Strings.currentLanguage()))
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

        int k = EvriVo.screenWidth / 30;
        int l = labels[0].getHeight();
        int i1 = pickers[0].getHeight();
        int j1 = textpanel.getHeight();
        int k1 = l + 2 * i1;
        for(int l1 = 0; l1 < labels.length; l1++)
        {
            labels[l1].setBounds(k, textpanel.getY() + textpanel.getHeight() + j1 + l1 * k1, width - 2 * k, l);
            pickers[l1].setBounds(k, textpanel.getY() + textpanel.getHeight() + j1 + l + 2 + l1 * k1, width - 2 * k, i1);
        }

    }

    public final void addCommand(Command2 command)
    {
        MenuButton menubutton = (MenuButton)command;
        MenuButton.placeItem(menubutton, titleBar);
    }

    /**
     * Picker 0 is reset to the saved choice: automatic, or the saved language.
     */
    public final void activate()
    {
        selectedIndex = 0;
        refreshPickers();
        Language alanguage[] = Strings.getLanguages();
        pickers[0].setSelectedIndex(0);
        for(int i = 0; i < alanguage.length; i++)
            if(!Settings.isAutoLocale() && alanguage[i].isSameLanguage(Strings.currentLanguage()))
            {
                pickers[0].setSelectedIndex(i + 1);
                break;
            }

        pickers[1].setSelectedIndex(Settings.isVirtualKeyboardEnabled() ? 0 : 1);
        titleBar.requestRepaint();
        setVisible(true);
        resize();
    }

    /**
     * Command 39 applies the choices, and every command hides the screen. Option 0 reloads strings
     * first, so the language compared is the automatic one. Settings are saved once, and only if
     * something changed.
     */
    public final boolean handleCommand(Command2 command)
    {
        if(command.getId() == 39)
        {
            boolean flag = false;
            boolean flag2;
            Language language;
            if(pickers[0].getSelectedIndex() == 0)
            {
                flag2 = true;
                Strings.reload();
                language = Strings.currentLanguage();
            } else
            {
                flag2 = false;
                language = Strings.getLanguages()[pickers[0].getSelectedIndex() - 1];
            }
            if(flag2 != Settings.isAutoLocale())
            {
                Settings.setAutoLocale(flag2);
                flag = true;
            }
            // A language change also reloads the main screen and forgets the fonts handed out, so
            // no text in the old language is kept.
            if(!Settings.getLanguage().isSameLanguage(language))
            {
                Settings.setLanguage(language);
                flag = true;
                Strings.setLanguage(language);
                manager.reset();
                FontProvider.clear();
            }
            boolean flag1 = pickers[1].getSelectedIndex() == 0;
            if(Settings.isVirtualKeyboardEnabled() != flag1)
            {
                Settings.setVirtualKeyboardEnabled(flag1);
                flag = true;
            }
            if(flag)
                Settings.save();
        }
        setVisible(false);
        resize();
        return true;
    }

    private MainScreen manager;
    private MenuBar titleBar;
    private Picker pickers[];
    private TextBox2 labels[];
    private Vector options[];
    private int selectedIndex;
}
