/*
 * Runs an online catalog check on a background thread and shows the outcome in the main view that
 * MainScreen shares between screens. activate() lays out a waiting message, leaves the stop item
 * in the menu bar and starts updateTask. Its run() downloads the reply while a progress label
 * counts the bytes, stores the parsed catalog in a record store, and builds a result document that
 * may link to an update entry. handleCommand takes the menu commands: 4 stops the task and 34
 * opens downloadUrl. Key events all go to the shared view, which this screen takes as its child
 * while active.
 */
package unnamed;

import com.torvibex.GDI.Animation;
import com.torvibex.GDI.MenuBar;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.StringUtils;
import com.torvibex.GDI.Widget;
import com.torvibex.uicontroller.Command2;
import com.torvibex.uicontroller.State;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class CatalogUpdateScreen extends Widget implements State, LinkListener, Runnable
{
    /**
     * URL opened by command 34. Only setDownloadUrl sets or clears it, and while it is null
     * command 34 closes the screen like any other command.
     */
    private String downloadUrl;

    /**
     * Scrolling and selection belong to the shared main view, so each key handler only forwards to
     * it and returns its result.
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

    /**
     * The screen stays hidden until activate(). The task is bound to this instance, so
     * updateTask.start() runs run().
     */
    public CatalogUpdateScreen(MainScreen owner)
    {
        super(owner.getScreen());
        setVisible(false);
        manager = owner;
        titleBar = new MenuBar(this, 36);
        titleBar.setListener(owner);
        titleBar.requestRepaint();
        titleBar.setDepth((byte) -2);
        Theme.styleMenu(titleBar);
        statusLabel = new TextPanel(this, 0, 0, width, 10, "");
        Theme.styleTitle(statusLabel);
        progressLabel = new TextPanel(this, 0, 0, width, 10, "");
        Theme.styleButtonAlt(progressLabel);
        updateTask = new BackgroundTask();
        updateTask.setTask(this);
    }

    /**
     * Commands are ignored here; activate, setDownloadUrl and run place the buttons in the bar
     * themselves.
     */
    public final void addCommand(Command2 command)
    {
    }

    public final void activate()
    {
        // Buttons are fetched from the manager by id. Item 4 is placed below, while 34 and 15 are
        // only removed, so a new check starts with the stop item.
        MenuButton stopButton = (MenuButton)manager.findCommand(4);
        MenuButton goButton = (MenuButton)manager.findCommand(34);
        MenuButton cancelButton = (MenuButton)manager.findCommand(15);
        DemoMenuModel document = new DemoMenuModel();
        document.addParagraph(Strings.get("shdd.network_phase_1"), 1, true, false, 0, true, false, true, false, null, true);
        // The view's document is cleared before the view is reparented and given full-screen
        // bounds, so the new document is laid out at this screen's width.
        manager.mainView.setDocument(null);
        manager.mainView.setParent(this);
        manager.mainView.setBounds(0, 0, getWidth(), getHeight());
        manager.mainView.setListener(null);
        manager.mainView.setDocument(document);
        // The view is measured with the new document and then cut to exactly that content height
        // below the status label; run() later places the progress label under it.
        int contentHeight = manager.mainView.getContentHeight();
        manager.mainView.setBounds(0, statusLabel.getY() + statusLabel.getHeight(), getWidth(), contentHeight);
        progressLabel.setVisible(false);
        // Removing all three items before placing the stop item clears items left from an earlier
        // check.
        MenuButton.removeItem(stopButton, titleBar);
        MenuButton.removeItem(goButton, titleBar);
        MenuButton.removeItem(cancelButton, titleBar);
        MenuButton.placeItem(stopButton, titleBar);
        statusLabel.setText(Strings.get("IDS_MENU_CHECK_UPDATES"));
        // The download starts before the screen is made visible; everything it reports reaches the
        // user through the shared view and the labels set up above.
        updateTask.start();
        titleBar.requestRepaint();
        setVisible(true);
        invalidate();
    }

    /**
     * Command 4 stops the task and then falls through to close the screen. Command 34 with a
     * stored URL hands it, URL-encoded, to the platform and returns true with the screen still
     * shown; if the platform refuses, the trace is printed and false is returned, again without
     * closing. Any other command, or 34 with no URL, hides the screen and detaches document and
     * listener from the shared view.
     */
    public final boolean handleCommand(Command2 command)
    {
        if(command.getId() == 4)
        {
            updateTask.stop();
        } else
        if(command.getId() == 34 && downloadUrl != null)
            try
            {
                manager.getEvriVo().platformRequest(StringUtils.encodeUrl(downloadUrl));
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
        manager.mainView.setListener(null);
        return true;
    }

    /**
     * The link value is only tested for null. The address that opens is downloadUrl, reached
     * through command 34 run by the manager, not the link text.
     */
    public final void onLinkActivated(String link)
    {
        if(link != null)
            manager.executeById(34);
    }

    /**
     * Item 34 is shown only when available is true and url is non-null. Otherwise downloadUrl is
     * cleared, so item 34 then just closes the screen.
     */
    public final void setDownloadUrl(boolean available, String url)
    {
        MenuButton goButton = (MenuButton)manager.findCommand(34);
        MenuButton.removeItem(goButton, titleBar);
        downloadUrl = null;
        if(available && url != null)
        {
            MenuButton.placeItem(goButton, titleBar);
            downloadUrl = url;
        }
        titleBar.invalidate();
    }

    /**
     * Every failure inside the try becomes a caught exception that sets errorMessage, so success
     * and failure share the cleanup at the end, where the animation is hidden and the stop item is
     * swapped for item 15. The stop-request return is the only path that skips that cleanup.
     */
    public final void run()
    {
        String url = buildCatalogUrl();
        HttpConnection connection = null;
        InputStream input = null;
        Animation waitAnimation = manager.getWaitAnimation();
        waitAnimation.setParent(this);
        // Centres the wait animation: on a 240 by 320 screen a 40 by 40 animation goes to 100,
        // 140.
        waitAnimation.setPosition((width - waitAnimation.getWidth()) / 2, (height - waitAnimation.getHeight()) / 2);
        waitAnimation.setVisible(true);
        waitAnimation.startAnimation();
        String errorMessage = null;
        try
        {
            // Any response code other than 200, redirects included, becomes an IOException and is
            // shown as a connection failure.
            connection = (HttpConnection)Connector.open(StringUtils.encodeUrl(url));
            if(connection.getResponseCode() != 200)
                throw new IOException();
            input = connection.openInputStream();
            // Replaces the waiting paragraph with an in-progress one and measures the view again,
            // so the progress label can sit 3 pixels below it.
            DemoMenuModel progressDocument = new DemoMenuModel();
            progressDocument.addParagraph(Strings.get("IDS_STATUS_CHECK_UPDATE_IN_PROGRESS"), 1, true, false, 0, true, false, true, false, null, true);
            manager.mainView.setDocument(progressDocument);
            int contentHeight = manager.mainView.getContentHeight();
            manager.mainView.setBounds(0, statusLabel.getY() + statusLabel.getHeight(), getWidth(), contentHeight);
            progressLabel.setText("");
            progressLabel.setPosition(0, manager.mainView.getY() + manager.mainView.getHeight() + 3);
            progressLabel.setVisible(true);
            manager.mainView.invalidate();
            // A negative length, meaning the server reported none, cannot size the buffer, so the
            // reply is rejected. A body longer than the reported length is read only up to that
            // length.
            int length = (int)connection.getLength();
            if(length < 0)
                throw new IOException();
            // A large length can throw OutOfMemoryError here, which the catch below turns into the
            // out-of-memory message.
            byte reply[] = new byte[length];
            // A body that ends before the announced length takes the same path as a failed connection.
            if(!readWithProgress(reply, input) && !updateTask.isStopRequested())
                throw new IOException();
            // After a stop request nothing is parsed or stored; the wait animation stops, and the
            // finally block still closes the stream and connection.
            if(updateTask.isStopRequested())
            {
                manager.getWaitAnimation().setVisible(false);
                manager.getWaitAnimation().stopAnimation();
                return;
            }
            Catalog catalog = new Catalog();
            // A reply that fails to parse is not stored, and takes the failed connection path.
            if(!CatalogStore.parseCatalog(new ByteArrayInputStream(reply), catalog))
                throw new IOException();
            // An empty item list counts as nothing new. The stored catalog's items are kept and
            // the version setting stays unchanged.
            if(catalog.items.size() == 0)
            {
                if(catalog.shellDescription != null || catalog.changes != null || catalog.conditions != null)
                {
                    // No new items: keep the stored catalog, but take over the received texts
                    Catalog storedCatalog = CatalogStore.loadCatalog();
                    storedCatalog.changes = catalog.changes;
                    storedCatalog.conditions = catalog.conditions;
                    storedCatalog.shellDescription = catalog.shellDescription;
                    catalog = storedCatalog;
                    RecordStore store = RecordStore.openRecordStore("shddEvriVoSaCatalog", true);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(bytes);
                    catalog.write(out);
                    byte record[] = bytes.toByteArray();
                    out.close();
                    bytes.close();
                    // The catalog always lives in record 1. It is overwritten when the store
                    // already holds a record; otherwise addRecord creates the first record, which
                    // gets id 1.
                    if(store.getNumRecords() > 0)
                        store.setRecord(1, record, 0, record.length);
                    else
                        store.addRecord(record, 0, record.length);
                    store.closeRecordStore();
                } else
                {
                    // Nothing is written here. The stored catalog is loaded only so its items and
                    // description feed the result below.
                    catalog = CatalogStore.loadCatalog();
                }
            } else
            {
                RecordStore store = RecordStore.openRecordStore("shddEvriVoSaCatalog", true);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                catalog.write(out);
                byte record[] = bytes.toByteArray();
                out.close();
                bytes.close();
                if(store.getNumRecords() > 0)
                    store.setRecord(1, record, 0, record.length);
                else
                    store.addRecord(record, 0, record.length);
                store.closeRecordStore();
                // Only a reply with items updates the stored catalog version, which
                // buildCatalogUrl sends on the next check.
                Settings.setCatalogVersion(catalog.version);
                Settings.save();
            }
            DictionaryDescriptor update = null;
            DemoMenuModel resultDocument = new DemoMenuModel();
            if(catalog.description != null)
                resultDocument.addParagraph(catalog.description, 2, false, false, 0, true, false, false, false, null, true);
            // Look for an entry of this product that differs from the installed version
            for(int k = catalog.items.size() - 1; k >= 0; k--)
            {
                DictionaryDescriptor entry = (DictionaryDescriptor)catalog.items.elementAt(k);
                // Entries are scanned from last to first and the first match wins; only entries
                // with id 3628 count.
                if(entry.id != 3628)
                    continue;
                // An entry with this fixed updated value is taken only when the app property
                // shdd.sou.updated exists and holds a different value. If the property is missing,
                // the entry is skipped.
                if(entry.updated.equals("2008-12-25"))
                {
                    String updated = manager.getEvriVo().getAppProperty("shdd.sou.updated");
                    if(updated == null || entry.updated.equals(updated))
                        continue;
                }
                update = entry;
                break;
            }

            // Each non-empty text gets a heading paragraph and its body. An empty paragraph goes
            // in front whenever something comes before it, so sections stay apart and the document
            // never starts with a blank.
            if(update != null)
            {
                if(catalog.shellDescription != null && catalog.shellDescription.length() > 0)
                {
                    if(resultDocument.items.size() > 0)
                        resultDocument.addParagraph("", 2, false, false, 0, true, false, false, false, null, false);
                    resultDocument.addParagraph(Strings.get("IDS_DESCRIPTION_STR"), 2, true, false, 0, true, false, false, false, null, true);
                    resultDocument.addParagraph(catalog.shellDescription, 2, false, false, 0, true, false, false, false, null, true);
                }
                if(catalog.changes != null && catalog.changes.length() > 0)
                {
                    if(resultDocument.items.size() > 0)
                        resultDocument.addParagraph("", 2, false, false, 0, true, false, false, false, null, false);
                    resultDocument.addParagraph(Strings.get("IDS_CANGES_STR"), 2, true, false, 0, true, false, false, false, null, true);
                    resultDocument.addParagraph(catalog.changes, 2, false, false, 0, true, false, false, false, null, true);
                }
                if(catalog.conditions != null && catalog.conditions.length() > 0)
                {
                    if(resultDocument.items.size() > 0)
                        resultDocument.addParagraph("", 2, false, false, 0, true, false, false, false, null, false);
                    resultDocument.addParagraph(Strings.get("IDS_CONDITION_STR"), 2, true, false, 0, true, false, false, false, null, true);
                    resultDocument.addParagraph(catalog.conditions, 2, false, false, 0, true, false, false, false, null, true);
                }
                if(resultDocument.items.size() > 0)
                    resultDocument.addParagraph("", 0, false, false, 0, true, false, false, false, null, false);
                // The entry name, in the current language, is added with update.url as its link
                // target, and the size follows as a plain paragraph; the view's listener is set to
                // this screen below.
                resultDocument.addParagraph(update.getName(Strings.currentLanguage().getName()), 2, false, false, 255, true, true, false, true, update.url, true);
                resultDocument.addParagraph(" (" + CatalogStore.formatSize(update.size) + ").", 2, false, false, 0, false, false, false, false, null, true);
            }
            // With no qualifying entry and no description, only the newest-version message is shown.
            if(resultDocument.items.size() == 0)
                resultDocument.addParagraph(Strings.get("IDS_MSG_USE_NEWEST_VERSION"), 2, false, false, 0, true, false, false, false, null, true);
            progressLabel.setVisible(false);
            // The view now fills the space between status label and menu bar: a 320-pixel screen
            // with a label ending at 20 and a 30-pixel bar gives height 270.
            manager.mainView.setBounds(0, statusLabel.getY() + statusLabel.getHeight(), width, height - (statusLabel.getY() + statusLabel.getHeight()) - titleBar.getBarHeight());
            manager.mainView.setListener(this);
            manager.mainView.setDocument(resultDocument);
            manager.mainView.invalidate();
        }
        catch(OutOfMemoryError e)
        {
            errorMessage = Strings.get("shdd.out_of_memory");
        }
        catch(IOException e)
        {
            errorMessage = Strings.get("shdd.error.failed_to_connect");
        }
        catch(SecurityException e)
        {
            errorMessage = Strings.get("shdd.error.failed_to_connect");
        }
        catch(InvalidRecordIDException e)
        {
            errorMessage = "";
        }
        catch(RecordStoreNotFoundException e)
        {
            errorMessage = "";
        }
        catch(RecordStoreException e)
        {
            errorMessage = "";
        }
        finally
        {
            // Runs on every exit, the stop-request return included, so stream and connection are
            // closed either way.
            try
            {
                if(input != null)
                    input.close();
                if(connection != null)
                    connection.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        // errorMessage is non-null only when a catch block ran.
        if(errorMessage != null)
        {
            DemoMenuModel errorDocument = new DemoMenuModel();
            errorDocument.addParagraph(errorMessage, 2, false, false, 0, true, false, false, false, null, true);
            progressLabel.setVisible(false);
            manager.mainView.setBounds(0, statusLabel.getY() + statusLabel.getHeight(), width, height - (statusLabel.getY() + statusLabel.getHeight()) - titleBar.getBarHeight());
            manager.mainView.setDocument(errorDocument);
            manager.mainView.invalidate();
        }
        // The stop item is swapped for item 15 now that nothing runs any more.
        Animation animation = manager.getWaitAnimation();
        animation.setVisible(false);
        animation.stopAnimation();
        MenuButton stopButton = (MenuButton)manager.findCommand(4);
        MenuButton cancelButton = (MenuButton)manager.findCommand(15);
        MenuButton.removeItem(stopButton, titleBar);
        MenuButton.removeItem(cancelButton, titleBar);
        MenuButton.placeItem(cancelButton, titleBar);
        titleBar.invalidate();
    }

    /**
     * Fills the buffer in chunks of at most 1024 bytes and updates the label as received size
     * followed by total size. Returns true only when the buffer is full, and false when the stream
     * ends early or a stop is requested between chunks. For 2500 bytes the reads ask for 1024,
     * 1024 and then 452 when each read returns a full chunk. A zero-length buffer asks for zero
     * bytes and returns true at once.
     */
    private boolean readWithProgress(byte buffer[], InputStream input)
        throws IOException
    {
        String totalText = " (" + CatalogStore.formatSize(buffer.length) + ")";
        int offset = 0;
        int received = 0;
        do
        {
            int count;
            if((count = input.read(buffer, offset, Math.min(buffer.length - offset, 1024))) == -1)
                break;
            offset += count;
            received += count;
            progressLabel.setText(CatalogStore.formatSize(received) + totalText);
            progressLabel.invalidate();
            if(offset >= buffer.length)
                break;
            // The stop check comes after the fill check, so a stop requested during the last chunk
            // still returns true; run() checks the flag again afterwards.
            if(updateTask.isStopRequested())
                return false;
        } while(true);
        return offset == buffer.length;
    }

    /**
     * Asks the server for catalog changes relative to the stored catalog version, with compression
     * off. The development flag is added whenever the app property shdd.sou.development is
     * present, whatever its value.
     */
    private String buildCatalogUrl()
    {
        String url = "http://update-server.example/fcgid/sou.fcg?protocol=4&shell_id=3669&brand_mod=common&catalog_id=14&catalog_ver=" + Settings.getCatalogVersion() + "&compress=0";
        if(manager.getEvriVo().getAppProperty("shdd.sou.development") != null)
            url = url + "&development=1";
        return url;
    }

    /**
     * Owner that supplies the shared main view, the menu buttons and the wait animation.
     */
    MainScreen manager;
    MenuBar titleBar;
    TextPanel statusLabel;
    TextPanel progressLabel;
    /**
     * Background runner bound to run() in the constructor; activate starts it and command 4 stops
     * it.
     */
    BackgroundTask updateTask;
}
