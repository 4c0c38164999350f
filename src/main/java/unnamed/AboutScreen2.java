package unnamed;

import com.torvibex.GDI.MenuBar;
import com.torvibex.GDI.StringUtils;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.Widget;
import com.torvibex.uicontroller.Command2;
import com.torvibex.uicontroller.State;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * Shows the about title and text in the shared main view. Item 34 opens the stored url.
 */
public final class AboutScreen2 extends Widget
    implements State, LinkListener
{

    public final boolean keyPressed(int i, int j)
    {
        return manager.mainView.keyPressed(i, j);
    }

    public final boolean keyRepeated(int i, int j)
    {
        return manager.mainView.keyRepeated(i, j);
    }

    public final boolean keyReleased(int i, int j)
    {
        return manager.mainView.keyReleased(i, j);
    }

    public AboutScreen2(MainScreen mainscreen)
    {
        super(mainscreen.getScreen());
        setVisible(false);
        manager = mainscreen;
        titleBar = new MenuBar(this, 36);
        titleBar.setListener(mainscreen);
        titleBar.requestRepaint();
        titleBar.setState((byte) -2);
        Theme.styleMenu(titleBar);
        infoLabel = new TextPanel(this, 0, 0, width, 10, "");
        Theme.styleButton(infoLabel);
    }

    /**
     * Only MenuButton commands are placed; others are ignored.
     */
    public final void addCommand(Command2 command2)
    {
        if(command2 instanceof MenuButton)
        {
            MenuButton menubutton = (MenuButton)command2;
            MenuButton.placeItem(menubutton, titleBar);
        }
    }

    public final void activate()
    {
        infoLabel.setText(Settings.getMessageTitle());
        // The model is reused across visits and cleared each time.
        if(null == infoBlock)
            infoBlock = new DemoMenuModel();
        infoBlock.clear();
        infoBlock.addParagraph(Settings.getMessageText(), 0, false, false, 0, true, false, true, false, null, true);
        manager.mainView.setDocument(null);
        manager.mainView.setParent(this);
        manager.mainView.setBounds(0, infoLabel.getY() + infoLabel.getHeight(), getWidth(), getHeight() - titleBar.getBarHeight() - infoLabel.getY() - infoLabel.getHeight());
        manager.mainView.setListener(this);
        manager.mainView.setDocument(infoBlock);
        titleBar.requestRepaint();
        setVisible(true);
        resize();
    }

    /**
     * Item 34 leaves the screen visible, whether or not the request succeeded. Any other command
     * hides it.
     */
    public final boolean handleCommand(Command2 command2)
    {
        if(command2.getId() == 34)
            try
            {
                ((MIDlet) (manager.getEvriVo())).platformRequest(StringUtils.encodeUrl(url));
                return true;
            }
            catch(ConnectionNotFoundException connectionnotfoundexception)
            {
                connectionnotfoundexception.printStackTrace();
                return false;
            }
            catch(SecurityException securityexception)
            {
                securityexception.printStackTrace();
                return false;
            }
        setVisible(false);
        manager.mainView.setDocument(null);
        return true;
    }

    /**
     * The link text is not used; any non-null link selects item 34.
     */
    public final void onLinkActivated(String s)
    {
        if(s != null)
            manager.executeById(34);
    }

    /**
     * Item 34 appears only when flag is true and s is non-null; otherwise url is cleared.
     */
    public final void setDownloadUrl(boolean flag, String s)
    {
        MenuButton menubutton = (MenuButton)manager.findCommand(34);
        MenuButton.removeItem(menubutton, titleBar);
        url = null;
        if(flag && s != null)
        {
            MenuButton.placeItem(menubutton, titleBar);
            url = s;
        }
        titleBar.resize();
    }

    MainScreen manager;
    MenuBar titleBar;
    TextPanel infoLabel;
    private DemoMenuModel infoBlock;
    private String url;
}
