/*
 * Displays a stored message, with its title and text taken from Settings, in the main view that
 * MainScreen shares, and can open a URL through the platform. activate() rebuilds one reused
 * document and hands it to the shared view, with this screen as link listener. Link activation and
 * command 34 both lead to the stored url.
 */
package unnamed;

import com.torvibex.GDI.MenuBar;
import com.torvibex.GDI.StringUtils;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.Widget;
import com.torvibex.uicontroller.Command2;
import com.torvibex.uicontroller.State;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Shows the message title and text in the shared main view. Item 34 opens the stored url.
 */
public final class MessageScreen extends Widget
    implements State, LinkListener
{

    /**
     * Forwarded to the shared view, which scrolls the message.
     */
    public final boolean keyPressed(int keyCode, int gameAction)
    {
        return manager.mainView.keyPressed(keyCode, gameAction);
    }

    public final boolean keyRepeated(int keyCode, int gameAction)
    {
        return manager.mainView.keyRepeated(keyCode, gameAction);
    }

    public final boolean keyReleased(int keyCode, int gameAction)
    {
        return manager.mainView.keyReleased(keyCode, gameAction);
    }

    public MessageScreen(MainScreen owner)
    {
        super(owner.getScreen());
        setVisible(false);
        manager = owner;
        titleBar = new MenuBar(this, 36);
        titleBar.setListener(owner);
        titleBar.requestRepaint();
        titleBar.setDepth((byte) -2);
        Theme.styleMenu(titleBar);
        titleLabel = new TextPanel(this, 0, 0, width, 10, "");
        Theme.styleTitle(titleLabel);
    }

    /**
     * Commands that are not MenuButton instances are ignored.
     */
    public final void addCommand(Command2 command)
    {
        if(command instanceof MenuButton)
        {
            MenuButton.placeItem((MenuButton)command, titleBar);
        }
    }

    public final void activate()
    {
        titleLabel.setText(Settings.getMessageTitle());
        // The document is created once and cleared on each activation, so only the current message
        // text is shown.
        if(null == messageDocument)
            messageDocument = new DemoMenuModel();
        messageDocument.clear();
        messageDocument.addParagraph(Settings.getMessageText(), 0, false, false, 0, true, false, true, false, null, true);
        manager.mainView.setDocument(null);
        manager.mainView.setParent(this);
        // The view fills the space between title and menu bar: a 320-pixel screen with a title
        // ending at 20 and a 30-pixel bar gives height 270.
        manager.mainView.setBounds(0, titleLabel.getY() + titleLabel.getHeight(), getWidth(), getHeight() - titleBar.getBarHeight() - titleLabel.getY() - titleLabel.getHeight());
        manager.mainView.setListener(this);
        manager.mainView.setDocument(messageDocument);
        titleBar.requestRepaint();
        setVisible(true);
        invalidate();
    }

    /**
     * Command 34 opens url through the platform and keeps the screen shown, returning false if the
     * request is refused. Any other command hides the screen and clears the view's document but
     * leaves its listener set.
     */
    public final boolean handleCommand(Command2 command)
    {
        if(command.getId() == 34)
            try
            {
                manager.getEvriVo().platformRequest(StringUtils.encodeUrl(url));
                return true;
            }
            catch(ConnectionNotFoundException e)
            {
                e.printStackTrace();
                return false;
            }
            catch(SecurityException e)
            {
                e.printStackTrace();
                return false;
            }
        setVisible(false);
        manager.mainView.setDocument(null);
        return true;
    }

    /**
     * Only a null check; the address opened is the stored url.
     */
    public final void onLinkActivated(String link)
    {
        if(link != null)
            manager.executeById(34);
    }

    /**
     * Item 34 appears only when available is true and address is non-null; otherwise url is cleared.
     */
    public final void setDownloadUrl(boolean available, String address)
    {
        MenuButton goButton = (MenuButton)manager.findCommand(34);
        MenuButton.removeItem(goButton, titleBar);
        url = null;
        if(available && address != null)
        {
            MenuButton.placeItem(goButton, titleBar);
            url = address;
        }
        titleBar.invalidate();
    }

    MainScreen manager;
    MenuBar titleBar;
    TextPanel titleLabel;
    private DemoMenuModel messageDocument;
    /**
     * Set or cleared by setDownloadUrl.
     */
    private String url;
}
