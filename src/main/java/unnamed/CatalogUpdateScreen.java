package unnamed;

import com.torvibex.GDI.Animation;
import com.torvibex.GDI.Container;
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

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Screen that fetches the update catalog on a background task, keeps it in a record store and
 * lists the matching entry, if any. run() is the task body, and activate() starts it.
 */
public final class CatalogUpdateScreen extends Widget implements State, LinkListener, Runnable
{
    private String downloadUrl;

    /**
     * Keys go to the shared main view, which activate() reparents to this screen.
     */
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

    /**
     * The screen stays hidden until activate(). The task is bound to this instance, so
     * cancelToken.start() runs run().
     */
    public CatalogUpdateScreen(MainScreen mainscreen)
    {
        super(mainscreen.getScreen());
        setVisible(false);
        manager = mainscreen;
        titleBar = new MenuBar(this, 36);
        titleBar.setListener(mainscreen);
        titleBar.requestRepaint();
        titleBar.setState((byte) -2);
        Theme.styleMenu(titleBar);
        statusLabel = new TextPanel(this, 0, 0, width, 10, "");
        Theme.styleButton(statusLabel);
        progressLabel = new TextPanel(this, 0, 0, width, 10, "");
        Theme.styleButtonAlt(progressLabel);
        cancelToken = new BackgroundTask();
        cancelToken.setTask(this);
    }

    /**
     * Commands are not collected here. activate() and run() place the title bar buttons directly.
     */
    public final void addCommand(Command2 command2)
    {
    }

    public final void activate()
    {
        // Items 4, 34 and 15 are removed before item 4 is placed again, so only item 4 shows while
        // loading, even on a repeat visit.
        MenuButton menubutton = (MenuButton)manager.findCommand(4);
        MenuButton menubutton1 = (MenuButton)manager.findCommand(34);
        MenuButton menubutton2 = (MenuButton)manager.findCommand(15);
        DemoMenuModel demomenumodel = new DemoMenuModel();
        demomenumodel.addParagraph(Strings.get("shdd.network_phase_1"), 1, true, false, 0, true, false, true, false, null, true);
        manager.mainView.setDocument(null);
        manager.mainView.setParent(this);
        manager.mainView.setBounds(0, 0, getWidth(), getHeight());
        manager.mainView.setListener(null);
        manager.mainView.setDocument(demomenumodel);
        // The content height is measured at full size first. The view is then moved below the
        // status label at exactly that height.
        int i = manager.mainView.getContentHeight();
        manager.mainView.setBounds(0, statusLabel.getY() + statusLabel.getHeight(), getWidth(), i);
        progressLabel.setVisible(false);
        MenuButton.removeItem(menubutton, titleBar);
        MenuButton.removeItem(menubutton1, titleBar);
        MenuButton.removeItem(menubutton2, titleBar);
        MenuButton.placeItem(menubutton, titleBar);
        statusLabel.setText(Strings.get("IDS_MENU_CHECK_UPDATES"));
        // The task starts only after item 4 is in the bar, so the user can stop it through
        // handleCommand.
        cancelToken.start();
        titleBar.requestRepaint();
        setVisible(true);
        resize();
    }

    /**
     * Item 4 asks the task to stop and hides the screen. Item 34 with a URL opens it through the
     * platform and leaves the screen visible, whether or not the request succeeded. Any other
     * command, or item 34 without a URL, hides the screen and detaches the view listeners.
     */
    public final boolean handleCommand(Command2 command2)
    {
        if(command2.getId() == 4)
        {
            cancelToken.stop();
        } else
        if(command2.getId() == 34 && downloadUrl != null)
            try
            {
                ((MIDlet) (manager.getEvriVo())).platformRequest(StringUtils.encodeUrl(downloadUrl));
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
        manager.mainView.setListener(null);
        return true;
    }

    /**
     * The link text is not used. Any non-null link selects item 34, which acts on the stored
     * downloadUrl.
     */
    public final void onLinkActivated(String s)
    {
        if(s != null)
            manager.executeById(34);
    }

    /**
     * Item 34 is shown only when flag is true and s is non-null. Otherwise downloadUrl is cleared,
     * so item 34 then just closes the screen.
     */
    public final void setDownloadUrl(boolean flag, String s)
    {
        MenuButton menubutton = (MenuButton)manager.findCommand(34);
        MenuButton.removeItem(menubutton, titleBar);
        downloadUrl = null;
        if(flag && s != null)
        {
            MenuButton.placeItem(menubutton, titleBar);
            downloadUrl = s;
        }
        titleBar.resize();
    }

    /**
     * Order: request, show progress, read the whole body into one array, parse, store, build the
     * result list. Any caught failure replaces the list with one message line. The title bar
     * always ends with item 15 only.
     */
    public final void run()
    {
        String s = buildCatalogUrl();
        Object obj = null;
        InputStream inputstream = null;
        Animation waitanimation = manager.getWaitAnimation();
        waitanimation.setParent((Container) (this));
        waitanimation.setPosition((width - waitanimation.getWidth()) / 2, (height - waitanimation.getHeight()) / 2);
        waitanimation.setVisible(true);
        waitanimation.startAnimation();
        Object obj1 = null;
        try
        {
            obj = (HttpConnection)Connector.open(StringUtils.encodeUrl(s));
            // Any status other than 200 takes the same path as a failed connection.
            if(((HttpConnection) (obj)).getResponseCode() != 200)
                throw new IOException();
            inputstream = ((InputConnection) (obj)).openInputStream();
            DemoMenuModel demomenumodel = new DemoMenuModel();
            demomenumodel.addParagraph(Strings.get("IDS_STATUS_CHECK_UPDATE_IN_PROGRESS"), 1, true, false, 0, true, false, true, false, null, true);
            manager.mainView.setDocument(demomenumodel);
            int i = manager.mainView.getContentHeight();
            manager.mainView.setBounds(0, statusLabel.getY() + statusLabel.getHeight(), getWidth(), i);
            progressLabel.setText("");
            progressLabel.setPosition(0, manager.mainView.getY() + manager.mainView.getHeight() + 3);
            progressLabel.setVisible(true);
            manager.mainView.resize();
            // The body goes into a fixed array, so an unknown length (-1) is reported as a
            // connection failure.
            int j = (int)((ContentConnection) (obj)).getLength();
            if(j < 0)
                throw new IOException();
            byte abyte0[] = new byte[j];
            // A body that ends before the announced length takes the same path as a failed connection.
            if(!readWithProgress(abyte0, inputstream) && !cancelToken.isStopRequested())
                throw new IOException();
            // After a stop request nothing is parsed or stored; the wait animation stops, and the
            // finally block still closes the stream and connection.
            if(cancelToken.isStopRequested())
            {
                manager.getWaitAnimation().setVisible(false);
                manager.getWaitAnimation().stopAnimation();
                return;
            }
            RecordBlock recordblock = new RecordBlock();
            // A reply that fails to parse is not stored, and takes the failed connection path.
            if(!CatalogStore.parseCatalog(new ByteArrayInputStream(abyte0), recordblock))
                throw new IOException();
            // An empty item list keeps the stored catalog. If texts were received, they are merged
            // into the stored copy and written back. Otherwise the stored copy is shown unchanged.
            // The catalog version advances only when items arrive.
            if(recordblock.items.size() == 0)
            {
                if(recordblock.body != null || recordblock.footer != null || recordblock.source != null)
                {
                    // No new items: keep the stored catalog, but take over the received texts
                    RecordBlock storedblock = CatalogStore.loadCatalog();
                    storedblock.footer = recordblock.footer;
                    storedblock.source = recordblock.source;
                    storedblock.body = recordblock.body;
                    recordblock = storedblock;
                    // The catalog lives in record 1. setRecord overwrites it, and addRecord
                    // creates it on the first save. The store is opened with create set to true.
                    RecordStore recordstore1 = RecordStore.openRecordStore("shddEvriVoSaCatalog", true);
                    ByteArrayOutputStream bytearrayoutputstream1 = new ByteArrayOutputStream();
                    DataOutputStream dataoutputstream1 = new DataOutputStream(bytearrayoutputstream1);
                    recordblock.write(dataoutputstream1);
                    byte abyte2[] = bytearrayoutputstream1.toByteArray();
                    dataoutputstream1.close();
                    bytearrayoutputstream1.close();
                    if(recordstore1.getNumRecords() > 0)
                        recordstore1.setRecord(1, abyte2, 0, abyte2.length);
                    else
                        recordstore1.addRecord(abyte2, 0, abyte2.length);
                    recordstore1.closeRecordStore();
                } else
                {
                    recordblock = CatalogStore.loadCatalog();
                }
            } else
            {
                // Same single-record layout as the merge path above.
                RecordStore recordstore = RecordStore.openRecordStore("shddEvriVoSaCatalog", true);
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
                recordblock.write(dataoutputstream);
                byte abyte1[] = bytearrayoutputstream.toByteArray();
                dataoutputstream.close();
                bytearrayoutputstream.close();
                if(recordstore.getNumRecords() > 0)
                    recordstore.setRecord(1, abyte1, 0, abyte1.length);
                else
                    recordstore.addRecord(abyte1, 0, abyte1.length);
                recordstore.closeRecordStore();
                // This version is sent as catalog_ver in the next request.
                Settings.setCatalogVersion(recordblock.level);
                Settings.save();
            }
            DictionaryDescriptor dictionarydescriptor = null;
            DemoMenuModel demomenumodel1 = new DemoMenuModel();
            if(recordblock.head != null)
                demomenumodel1.addParagraph(recordblock.head, 2, false, false, 0, true, false, false, false, null, true);
            // Look for an entry of this product that differs from the installed version
            for(int k = recordblock.items.size() - 1; k >= 0; k--)
            {
                DictionaryDescriptor dictionarydescriptor1 = (DictionaryDescriptor)recordblock.items.elementAt(k);
                if(dictionarydescriptor1.id != 3628)
                    continue;
                if(dictionarydescriptor1.label.equals("2008-12-25"))
                {
                    String s1 = ((MIDlet) (manager.getEvriVo())).getAppProperty("shdd.sou.updated");
                    if(s1 == null || dictionarydescriptor1.label.equals(s1))
                        continue;
                }
                dictionarydescriptor = dictionarydescriptor1;
                break;
            }

            if(dictionarydescriptor != null)
            {
                // Each section is added only when non-empty. It gets a blank separator line only
                // if something is already listed, so the list never starts with a blank line.
                if(recordblock.body != null && recordblock.body.length() > 0)
                {
                    if(demomenumodel1.items.size() > 0)
                        demomenumodel1.addParagraph("", 2, false, false, 0, true, false, false, false, null, false);
                    demomenumodel1.addParagraph(Strings.get("IDS_DESCRIPTION_STR"), 2, true, false, 0, true, false, false, false, null, true);
                    demomenumodel1.addParagraph(recordblock.body, 2, false, false, 0, true, false, false, false, null, true);
                }
                if(recordblock.footer != null && recordblock.footer.length() > 0)
                {
                    if(demomenumodel1.items.size() > 0)
                        demomenumodel1.addParagraph("", 2, false, false, 0, true, false, false, false, null, false);
                    demomenumodel1.addParagraph(Strings.get("IDS_CANGES_STR"), 2, true, false, 0, true, false, false, false, null, true);
                    demomenumodel1.addParagraph(recordblock.footer, 2, false, false, 0, true, false, false, false, null, true);
                }
                if(recordblock.source != null && recordblock.source.length() > 0)
                {
                    if(demomenumodel1.items.size() > 0)
                        demomenumodel1.addParagraph("", 2, false, false, 0, true, false, false, false, null, false);
                    demomenumodel1.addParagraph(Strings.get("IDS_CONDITION_STR"), 2, true, false, 0, true, false, false, false, null, true);
                    demomenumodel1.addParagraph(recordblock.source, 2, false, false, 0, true, false, false, false, null, true);
                }
                if(demomenumodel1.items.size() > 0)
                    demomenumodel1.addParagraph("", 0, false, false, 0, true, false, false, false, null, false);
                demomenumodel1.addParagraph(dictionarydescriptor.getName(Strings.currentLanguage().getName()), 2, false, false, 255, true, true, false, true, dictionarydescriptor.sourceName, true);
                demomenumodel1.addParagraph(" (" + CatalogStore.formatSize(dictionarydescriptor.flags) + ").", 2, false, false, 0, false, false, false, false, null, true);
            }
            // With no qualifying entry and no head text, only the newest-version message is shown.
            if(demomenumodel1.items.size() == 0)
                demomenumodel1.addParagraph(Strings.get("IDS_MSG_USE_NEWEST_VERSION"), 2, false, false, 0, true, false, false, false, null, true);
            progressLabel.setVisible(false);
            // The result list fills the space between the status label and the title bar.
            manager.mainView.setBounds(0, statusLabel.getY() + statusLabel.getHeight(), width, height - (statusLabel.getY() + statusLabel.getHeight()) - titleBar.getBarHeight());
            manager.mainView.setListener(this);
            manager.mainView.setDocument(demomenumodel1);
            manager.mainView.resize();
        }
        catch(OutOfMemoryError outofmemoryerror)
        {
            // A huge Content-Length can make the array allocation fail. This turns that into a
            // message instead of ending the task.
            obj1 = Strings.get("shdd.out_of_memory");
        }
        catch(IOException ioexception)
        {
            obj1 = Strings.get("shdd.error.failed_to_connect");
        }
        catch(SecurityException securityexception)
        {
            obj1 = Strings.get("shdd.error.failed_to_connect");
        }
        catch(InvalidRecordIDException invalidrecordidexception)
        {
            // Record store errors show an empty line, not an error text.
            obj1 = "";
        }
        catch(RecordStoreNotFoundException recordstorenotfoundexception)
        {
            obj1 = "";
        }
        catch(RecordStoreException recordstoreexception)
        {
            obj1 = "";
        }
        finally
        {
            // This runs on every path, including the early return on stop. A failed close is only
            // logged.
            try
            {
                if(inputstream != null)
                    inputstream.close();
                if(obj != null)
                    ((Connection) (obj)).close();
            }
            catch(IOException ioexception1)
            {
                ioexception1.printStackTrace();
            }
        }
        // obj1 is non-null only when a catch block ran.
        if(obj1 != null)
        {
            DemoMenuModel demomenumodel2 = new DemoMenuModel();
            demomenumodel2.addParagraph(((String) (obj1)), 2, false, false, 0, true, false, false, false, null, true);
            progressLabel.setVisible(false);
            manager.mainView.setBounds(0, statusLabel.getY() + statusLabel.getHeight(), width, height - (statusLabel.getY() + statusLabel.getHeight()) - titleBar.getBarHeight());
            manager.mainView.setDocument(demomenumodel2);
            manager.mainView.resize();
        }
        Animation waitanimation1 = manager.getWaitAnimation();
        waitanimation1.setVisible(false);
        waitanimation1.stopAnimation();
        MenuButton menubutton = (MenuButton)manager.findCommand(4);
        MenuButton menubutton1 = (MenuButton)manager.findCommand(15);
        // Item 4 leaves the bar once the task is over, and item 15 is placed alone.
        MenuButton.removeItem(menubutton, titleBar);
        MenuButton.removeItem(menubutton1, titleBar);
        MenuButton.placeItem(menubutton1, titleBar);
        titleBar.resize();
    }

    /**
     * Reads at most 1024 bytes per call and updates the label after each chunk: bytes so far, then
     * the total in parentheses. A stop request is checked after each chunk, never before the first
     * read. Returns true only when the array was filled exactly. End of stream or a stop request
     * return early.
     */
    private boolean readWithProgress(byte abyte0[], InputStream inputstream)
        throws IOException
    {
        String s = " (" + CatalogStore.formatSize(abyte0.length) + ")";
        int i = 0;
        int j = 0;
        do
        {
            int k;
            if((k = inputstream.read(abyte0, i, Math.min(abyte0.length - i, 1024))) == -1)
                break;
            i += k;
            j += k;
            progressLabel.setText(CatalogStore.formatSize(j) + s);
            progressLabel.resize();
            if(i >= abyte0.length)
                break;
            if(cancelToken.isStopRequested())
                return false;
        } while(true);
        return i == abyte0.length;
    }

    /**
     * &development=1 is added whenever shdd.sou.development exists, whatever its value.
     */
    private String buildCatalogUrl()
    {
        String s = "http://update-server.example/fcgid/sou.fcg?protocol=4&shell_id=3669&brand_mod=common&catalog_id=14&catalog_ver=" + Settings.getCatalogVersion() + "&compress=0";
        String s1;
        if((s1 = ((MIDlet) (manager.getEvriVo())).getAppProperty("shdd.sou.development")) != null)
            s = s + "&development=1";
        return s;
    }

    MainScreen manager;
    MenuBar titleBar;
    TextPanel statusLabel;
    TextPanel progressLabel;
    BackgroundTask cancelToken;
}
