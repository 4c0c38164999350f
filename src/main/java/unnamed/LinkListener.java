package unnamed;

/**
 * Implemented by screens that show links in the shared main view.
 */
public interface LinkListener
{
    void onLinkActivated(String link);

    /**
     * A false available or a null url clears the stored URL.
     */
    void setDownloadUrl(boolean available, String url);
}
