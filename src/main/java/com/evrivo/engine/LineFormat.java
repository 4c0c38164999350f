package com.evrivo.engine;

/**
 * The attributes of one text run of an article, as the dictionary hands it to an ArticleHandler.
 * getColour() is the run's colour (0xRRGGBB) and getKind() the run's kind: 0 a word, 1 a link,
 * 2 underlined, anything else plain text.
 */
public final class LineFormat
{
    boolean bold;
    boolean italic;
    int offset;
    int fontSize;
    int colour;
    int kind;

    LineFormat()
    {
    }

    public boolean isBold()
    {
        return bold;
    }

    public boolean isItalic()
    {
        return italic;
    }

    /** 0 on the line, 1 raised, 2 lowered. */
    public int getOffset()
    {
        return offset;
    }

    /** The font size: 0 normal, 1 small, 2 large. */
    public int getFontSize()
    {
        return fontSize;
    }

    public int getColour()
    {
        return colour;
    }

    public int getKind()
    {
        return kind;
    }
}
