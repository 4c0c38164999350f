/*
 * Shows a help page as one formatted paragraph in the owner's shared main view, placed under a
 * title panel and above a menu bar. activate builds the title and document on first use and
 * switches to the reversed dictionary when the span setting differs from it. It then fills the
 * paragraph and borrows owner.mainView by reparenting it, resizing it and becoming its listener.
 * Key events are forwarded to that view, and any command hides the screen and detaches the help
 * document from the view.
 */
package unnamed;

import com.torvibex.GDI.MenuBar;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.Widget;
import com.torvibex.uicontroller.Command2;
import com.torvibex.uicontroller.State;
import com.evrivo.engine.Dictionary;

public final class HelpScreen extends Widget implements State, LinkListener {
    MainScreen owner;
    MenuBar     menuList;
    
    /**
     * The shared view does the key handling, so the help text scrolls and moves its selection
     * there.
     */
    public boolean keyPressed(int keyCode, int gameAction) {
        return owner.mainView.keyPressed(keyCode, gameAction);
    }

    public boolean keyReleased(int keyCode, int gameAction) {
        return owner.mainView.keyReleased(keyCode, gameAction);
    }

    public boolean keyRepeated(int keyCode, int gameAction) {
        return owner.mainView.keyRepeated(keyCode, gameAction);
    }
    
    public HelpScreen(final MainScreen owner) {
        super(owner.getScreen());
        setVisible(false);
        this.owner = owner;
        this.dictionary = owner.getEvriVo().dictionary;
        // Menu selections are reported to the owner, not to this screen.
        menuList = new MenuBar(this, 36);
        menuList.setListener(owner);
        menuList.requestRepaint();
        menuList.setDepth((byte) -2);
        Theme.styleMenu(menuList);
    }

    public void addCommand(Command2 command) {
        if (command instanceof MenuButton) {
            MenuButton.placeItem((MenuButton) command, menuList);
        }
    }

    private TextPanel titlePanel;
    private DemoMenuModel      helpDocument;
    private Dictionary dictionary;

    public void activate() {
        // The title panel and help document are created on the first activation and reused
        // afterwards.
        if (null == titlePanel) {
            titlePanel = new TextPanel(this, 0, 0, width, 10, Strings.get("shdd.help"));
            Theme.styleTitle(titlePanel);
            helpDocument = new DemoMenuModel();
        }

        final int sourceLangCode = dictionary.getSourceLangCode();
        final int targetLangCode = dictionary.getTargetLangCode();
        final Span span = new Span(sourceLangCode, targetLangCode);
        // When the current span differs from the dictionary's direction, dictionary is replaced by
        // its reverse for the rest of this screen's life.
        if (!Settings.getSpan().equals(span)) {
            dictionary = dictionary.getReverse();
        }

        // The help names the info entry when the dictionary has info items, and the about entry
        // otherwise.
        final String aboutOrInfo = dictionary.getInfoCount() > 0 ? Strings.get("shdd.info") : Strings.get("shdd.about");
        final String help = Strings.format(Strings.get("shdd.help1.text"), new String[]{
                                Strings.get("shdd.translate"),
                                Strings.get("shdd.directions"),
                                Strings.get("shdd.history"),
                                Strings.get("shdd.settings"),
                                Strings.get("shdd.registration"),
                                Strings.get("IDS_MENU_CHECK_UPDATES"),
                                aboutOrInfo,
                                Strings.get("shdd.help"),
                                Strings.get("shdd.exit")});

        helpDocument.clear();
        helpDocument.addParagraph(help, 0, false, false, 0, false, false, false, false, null, true);

        // Clearing the document before setBounds means the view does no layout at the new size for
        // a stale document. Layout then runs once, when the help document is set.
        owner.mainView.setDocument(null);
        owner.mainView.setParent(this);
        // The view gets the height left between the bottom of the title and the top of the menu
        // bar, which is the total height minus the bar height minus the title's bottom edge.
        owner.mainView.setBounds(0, titlePanel.getY() + titlePanel.getHeight(),
                getWidth(),
                getHeight() - menuList.getBarHeight() - titlePanel.getY() - titlePanel.getHeight());
        owner.mainView.setListener(this);
        owner.mainView.setDocument(helpDocument);
        menuList.requestRepaint();
        setVisible(true);
        invalidate();
    }

    public boolean handleCommand(Command2 command) {
        // Every command closes the help and unloads its document from the shared view, and the
        // method returns true for each of them.
        setVisible(false);
        owner.mainView.setDocument(null);
        return true;
    }

    public void onLinkActivated(String str) {
    }

    public void setDownloadUrl(boolean available, final String url) {
    }
}
