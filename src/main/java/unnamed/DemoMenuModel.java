/*
 * Fills the inherited item list with ArticleInfo paragraphs. handleEvent builds a fixed block of
 * the source's headword and a localized notice, and makes this the current model. Other screens
 * build their own text with clear and addParagraph. atBlockStart is set by clear and reset by
 * addParagraph, so only the first paragraph of a block is forced onto a new line.
 */
package unnamed;

import com.evrivo.engine.ArticleSource;
import com.evrivo.engine.LineFormat;

final class DemoMenuModel extends LineBreaker
{
  public final boolean handleEvent(ArticleSource source, LineFormat format, char[] text, int kind, int frames)
  {
    // Only kind 0 rebuilds the items and makes this the current model. Other kinds change
    // nothing.
    if (0 == kind)
    {
      Settings.currentModel = this;
      this.items.removeAllElements();
      ArticleInfo title;
      (title = new ArticleInfo()).text = source.getHeadword(Strings.currentLanguage().getPackedCode(), 2);
      title.style = 3;
      title.color = 16777215;
      title.fontSize = 2;
      this.items.addElement(title);
      ArticleInfo notice;
      (notice = new ArticleInfo()).text = Strings.get("IDS_STR_DEMO_DICT");
      notice.style = 6;
      notice.color = 0;
      notice.fontSize = 0;
      notice.lineStart = true;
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

  public final void addParagraph(String text, int fontSize, boolean bold, boolean italic, int color, boolean lineStart, boolean selectable, boolean centered, boolean underline, String link, boolean split)
  {
    ArticleInfo info;
    (info = new ArticleInfo()).style = (selectable ? 0 : 6);
    info.text = text;
    info.bold = bold;
    info.italic = italic;
    info.color = color;
    info.fontSize = fontSize;
    // The first paragraph after clear always starts a line, whatever its flag.
    info.lineStart = ((lineStart) || (this.atBlockStart));
    info.centered = centered;
    info.underline = underline;
    info.link = link;
    // keepWhole is the inverse of split, so passing split as false keeps the paragraph unbroken.
    info.keepWhole = (!split);
    this.atBlockStart = false;
    this.items.addElement(info);
  }

  // makes every item start a line whose centered flag differs from the previous item's
  final void breakAtCenteringChanges()
  {
    // Needs at least one item, since elementAt(0) throws on an empty list. Example: centered flags
    // false, false, true, true, false mark items 2 and 4.
    ArticleInfo previous = (ArticleInfo)this.items.elementAt(0);
    for (int i = 1; i < this.items.size(); ++i)
    {
      ArticleInfo current;
      if ((current = (ArticleInfo)this.items.elementAt(i)).centered != previous.centered)
        current.lineStart = true;
      previous = current;
    }
  }
}
