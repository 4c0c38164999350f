package com.evrivo.engine;

/**
 * Receives an article from the dictionary as events: kind 0 starts an entry's article (text is
 * its headword), kind 3 starts an info article (text is its title), and kind 1 brings each text
 * run with its LineFormat. The dictionary stops sending when a call returns false. frames is
 * what the handler reports to the splash as frames drawn: the dictionary draws none, so 0.
 */
public interface ArticleHandler
{
    boolean handleEvent(ArticleSource source, LineFormat format, char[] text, int kind, int frames);
}
