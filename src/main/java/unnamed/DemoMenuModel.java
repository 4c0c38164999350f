package unnamed;

import com.evrivo.engine.ArticleSource;
import com.evrivo.engine.LineFormat;

final class DemoMenuModel extends LineBreaker
{
  public final boolean handleEvent(ArticleSource stream, LineFormat chars, char[] text, int position, int frames)
  {
    // Only position 0 rebuilds the items and makes this the current model. Other positions change
    // nothing.
    if (0 == position)
    {
      Settings.currentModel = this;
      this.items.removeAllElements();
      ArticleInfo title;
      (title = new ArticleInfo()).text = stream.getHeadword(Strings.currentLanguage().getPackedCode(), 2);
      title.style = 3;
      title.length = 16777215;
      title.indent = 2;
      this.items.addElement(title);
      ArticleInfo notice;
      (notice = new ArticleInfo()).text = Strings.get("IDS_STR_DEMO_DICT");
      notice.style = 6;
      notice.length = 0;
      notice.indent = 0;
      notice.visible = true;
      this.items.addElement(notice);
      SplashScreen.setDrawnFrames(frames);
    }
    return true;
  }

  public final void clear()
  {
    this.items.removeAllElements();
    this.atBlockStart = true;
  }

  public final void addParagraph(String text, int indent, boolean bold, boolean italic, int length, boolean visible, boolean normalStyle, boolean locked, boolean underline, String label, boolean disabled)
  {
    ArticleInfo info;
    (info = new ArticleInfo()).style = (normalStyle ? 0 : 6);
    info.text = text;
    info.bold = bold;
    info.italic = italic;
    info.length = length;
    info.indent = indent;
    // The first paragraph after clear is always visible, whatever its flag.
    info.visible = ((visible) || (this.atBlockStart));
    info.locked = locked;
    info.underline = underline;
    info.label = label;
    info.enabled = (!disabled);
    this.atBlockStart = false;
    this.items.addElement(info);
  }

  // makes every item visible whose locked flag differs from the previous item's
  final void reset()
  {
    // Requires at least one item. elementAt(0) throws on an empty list.
    ArticleInfo previous = (ArticleInfo)this.items.elementAt(0);
    for (int i = 1; i < this.items.size(); ++i)
    {
      ArticleInfo current;
      if ((current = (ArticleInfo)this.items.elementAt(i)).locked != previous.locked)
        current.visible = true;
      previous = current;
    }
  }
}
