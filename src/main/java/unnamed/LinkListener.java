package unnamed;

/**
 * Implemented by screens that show links in the shared main view.
 */
public interface LinkListener
{
    void onLinkActivated(String s);

    /**
     * A false flag or a null s clears the stored URL.
     */
    void setDownloadUrl(boolean flag, String s);
}
