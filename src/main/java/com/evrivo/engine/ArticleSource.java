package com.evrivo.engine;

/**
 * The article a dictionary is rendering, as its handler sees it: the headword (an info article's
 * title) and the mode the article was asked for (getEntryText's second argument; 0 shows links as
 * plain text).
 */
public final class ArticleSource
{
    private final String headword;
    private final int mode;

    ArticleSource(String headword, int mode)
    {
        this.headword = headword;
        this.mode = mode;
    }

    /**
     * An article here has one headword, so neither the interface language nor the field asked for
     * (2, the headword) changes the result.
     */
    public String getHeadword(int language, int kind)
    {
        return headword;
    }

    public int getMode()
    {
        return mode;
    }
}
