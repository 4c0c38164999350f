package unnamed;

import com.evrivo.engine.ArticleHandler;
import com.evrivo.engine.ArticleSource;
import com.evrivo.engine.LineFormat;

import java.util.Vector;

/**
 * Turns article events into a flat list of ArticleInfo runs, then splits and marks them for
 * layout. reflow replaces the items vector, so callers must not keep an old reference to it.
 */
class LineBreaker implements ArticleHandler {
    public Vector items = new Vector();

    private Vector       pending     = new Vector();
    protected boolean    atBlockStart    = false;
        private boolean      infoArticle = false;
    public final void dispatch( int source, int[] data ) {
        Settings.route( source, data );
        Settings.flush();
    }

    /**
    *test if the receiver can handle the event or not
    *@param source the source that post the event
    *@param data the event data
    *@return boolean true if it can handle events otherwise  
    *return false
    */
    public final boolean canHandle( int source, int[] data ) {
        return Settings.accepts( source, data );
    }

    void breakAtCenteringChanges() {
    }

    /**
    *populate the items vector
    *@param source the article source
    *@param format the attributes of the text
    *@param text the characters of the text
    *@param kind the kind of the event
    *@param frames the value passed to SplashScreen.setDrawnFrames
    *@return boolean always true
    */
    public boolean handleEvent (   ArticleSource source, LineFormat format, 
                                    char[] text, int kind, int frames)
    {
        // Kind 0 starts a new article. The list is cleared and seeded with the headword item, and
        // the next text run opens a fresh block.
        if( 0 == kind )
        {      
            infoArticle = false;  
            Settings.currentModel = this;
            items.removeAllElements();
            ArticleInfo si = new ArticleInfo();
            si.text = source.getHeadword( Strings.currentLanguage().getPackedCode(), 2 );
            si.style = 3;
            si.color = 16777215;
            si.fontSize = 2;
            items.addElement( si );
            atBlockStart = true;
            SplashScreen.setDrawnFrames  ( frames );
        }
        else if( 3 == kind )
        {
            // Kind 3 clears the list like kind 0 but adds no headword and leaves atBlockStart as
            // it was. Later text runs of style 0 or 1 are promoted to 6.
            infoArticle = true;
            Settings.currentModel = this;
            items.removeAllElements();
            SplashScreen.setDrawnFrames  ( frames );
        }

        // Only kind 1 carries text. Every other kind, including the two above, stops here.
        if( 1 != kind )  
            return true;

        ArticleInfo si =  new ArticleInfo( text, format );
        // In an info article both styles 0 and 1 become 6. Otherwise only style 1 becomes 6, and only
        // when the source mode is 0.
        if (infoArticle && (si.style == 0 || si.style == 1)) {
                 si.style = 6;
        }
        else if (source.getMode () == 0 && si.style == 1)
             si.style = 6;
        // Only the first text run after a kind 0 start gets lineStart.
        if( atBlockStart )
        {
            atBlockStart = false;
            si.lineStart = true;
        }
        items.addElement( si );
        return true;
    }

    /**
    *split every item that is not keepWhole into runs of other
    *characters, spaces and sign characters, dropping newlines
    *preform any style transformation if it is necessary 
    *apend them to the pending vector
    *swap the items and pending references  
    */
    public final void reflow() {
        pending.removeAllElements(); 
        // curLineStart is true for the first run and again after a newline run or an item already
        // flagged lineStart. The next emitted run takes it and clears it.
        boolean curLineStart = true;

        int n = items.size();
        for( int i = 0; i < n; i++ ) {
            ArticleInfo si = (ArticleInfo) items.elementAt( i );
            if( si.lineStart )
                curLineStart = true;
            // keepWhole items pass through unchanged and do not consume curLineStart.
            if( !si.keepWhole ) {
                int pos = 0;
                // An item with empty text never enters the loop, so it is dropped from the output.
                while( pos < si.text.length() ) {
                    ArticleInfo newItem = null;
                    int k, len = si.text.length();
                    
                    // A run with k == len can only start at pos 0, so an item of a single class is
                    // reused as is rather than copied.
                    if( ( k = countOtherChars( si.text, pos ) ) == len ) {
                        si.lineStart = curLineStart;
                        curLineStart = false;
                        if( pos > 0 )
                            si.text = si.text.substring( pos, pos + k );
                        pending.addElement( si );
                        break;
                    } else if( k > 0 ) {
                        newItem = new ArticleInfo( si );
                        newItem.text = si.text.substring( pos, pos + k );
                        pos += k;
                    } else if( ( k = countSpaces( si.text, pos ) ) == len ) {
                        // Space runs keep style 2, map 3 to 7 and map everything else to 5. The
                        // split branch below applies the same mapping.
                        if( si.style != 2 )
                            si.style = ( si.style == 3 ) ? 
                                7 : 5;
                        si.lineStart = curLineStart;
                        curLineStart = false;
                        if( pos > 0 )
                            si.text = si.text.substring( pos, pos + k );
                        pending.addElement( si );
                        break;
                    } else if( k > 0 ) {
                        newItem = new ArticleInfo( si );
                            newItem.style = ( si.style == 2 ) ? 
                                2 : (( si.style == 3 ) ? 
                                 7 : 5); 
                        newItem.text = si.text.substring( pos, pos + k );
                        pos += k;
                    } else if( ( k = countSignChars( si.text, pos ) ) == len ) {
                        // Runs of isSignChar characters keep styles 2 and 3 and map everything
                        // else to 6.
                        if( si.style != 2 )
                            si.style = ( si.style == 3 ) ? 
                                3 : 6;
                        si.lineStart = curLineStart;
                        curLineStart = false;
                        if( pos > 0 )
                            si.text = si.text.substring( pos, pos + k );
                        pending.addElement( si );
                        break;
                    } else if( k > 0 ) {
                        newItem = new ArticleInfo( si );
                            newItem.style = ( si.style == 2 ) ? 
                                2 : (( si.style == 3 ) ? 
                                 3 : 6); 
                         newItem.text = si.text.substring( pos, pos + k );
                        pos += k;
                    } else if( ( k = countNewlines( si.text, pos ) ) > 0 ) {
                        curLineStart = true;
                        pos += k;
                        continue;
                    }
                
                    // Every character is a space, a newline, a sign character or an other
                    // character, so newItem is always set when this line is reached.
                    newItem.lineStart = curLineStart;
                    curLineStart = false;
                    pending.addElement( newItem );
                }
            } else
                pending.addElement( si );
        }
        // The two vectors are reused by swapping. pending is cleared so it holds no stale items
        // for the next call.
        Vector t =  items;
        items    =  pending;
        pending  =  t;
        pending.removeAllElements();
    }

    final void markBreaks() {

        int n = items.size();
        // mark items that must not be separated from the previous item
                int prevStyle = 6;
                
                for( int i = 0; i < n; i++ ) {
                        ArticleInfo si = (ArticleInfo) items.elementAt( i );

            if( isClosingPunct( si ) )
                si.marked = true;
            // An opening bracket marks the item after it, not itself. For example, "(" followed by
            // "see" gets "see" marked, and a later ")" is marked by the check above.
            if( isOpeningBracket( si ) && i < n-1 )
                ((ArticleInfo) items.elementAt( i + 1 )).marked = true;
            if ( i > 0 ) {
               // Adjacent items that share style 0 or 1 are marked, so a run of that style split
               // by reflow is kept together.
               if( (si.style == 0 || si.style == 1)
                  && si.style == prevStyle) 
                 si.marked = true;
             }
            
             prevStyle = si.style;
        }

    }
    
    
    static boolean isClosingPunct( ArticleInfo si ) {
        if( si.text.length() == 0 )
            return false;
        // Only the first character is tested, so a run such as ").x" also counts as closing
        // punctuation.
        if( -1 == "?!,.]}):;»-%".indexOf( si.text.charAt( 0 ) ) )
            return false;
        return true;
    }
    
    static boolean isOpeningBracket( ArticleInfo si ) {
        if( si.text.length() == 0 )
            return false;
        char ch = si.text.charAt( 0 );
        if( ch != '(' && ch != '[' && ch != '{' && ch != '«' )
            return false;
        return true;
    }
    
    static boolean isSpaceChar( char ch ) {
        switch( ch ) {
        case ' ':
        case '\t':
            return true;
        }
        return false;
    }

    static boolean isNewlineChar( char ch ) {
        switch( ch ) {
        case '\r':
        case '\n':
            return true;
        }
        return false;
    }

    /**
     * True for ASCII '!' to '@' (digits and punctuation), '[' to '`', '{' to '»' except '·', and
     * the em dash. The apostrophe is excluded. Letters are false, so they fall into
     * countOtherChars runs.
     */
    static boolean isSignChar( char ch ) {
                if( ch == '\'' ) 
                        return false;
                else if( ch >= '!' && ch <= '@' )
                        return true;
                else if( ch >= '[' && ch <= '`' )
                        return true;
                else if( ch == '·' )
                        return false;
                else if( ch >= '{' && ch <= '»' )
                        return true;
                else if( ch == '—' )
                        return true;

        return false;
    }

  /**
   * Counts from pos until a space, newline or isSignChar character. Returns 0 when pos is at the
   * end of the string.
   */
  final int countOtherChars( String str, int pos ) {
        int k = 0;
        while( pos + k < str.length() &&
            !isSpaceChar( str.charAt( pos + k ) ) && 
            !isNewlineChar( str.charAt( pos + k ) ) && 
            !isSignChar( str.charAt( pos + k ) ) )
            k++;
        return k;
    }
    final int countSpaces( String str, int pos ) {
        int k = 0;
        while( pos + k < str.length() &&
            isSpaceChar( str.charAt( pos + k ) ) )
            k++;
        return k;
    }
    final int countNewlines( String str, int pos ) {
        int k = 0;
        while( pos + k < str.length() &&
            isNewlineChar( str.charAt( pos + k ) ) )
            k++;
        return k;
    }
    final int countSignChars( String str, int pos ) {
        int k = 0;
        while( pos + k < str.length() &&
            isSignChar( str.charAt( pos + k ) ) )
            k++;
        return k;
    }
}
