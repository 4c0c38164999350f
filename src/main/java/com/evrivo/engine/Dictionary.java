package com.evrivo.engine;

/**
 * Dictionary header fields, parsed from the "HEAD" block at fixed byte offsets.
 *
 * The same object is the dictionary of one direction: its word list and its articles. The whole
 * dictionary is the one block ("HEAD", 0) that load reads, and the header's offsets point into it
 * (integers big-endian, offsets in bytes):
 *
 *   0    version: 612 or more, else the maximum value at 268 is ignored
 *   8    target and (12) source language, LangCode.code of the language's four letters
 *   16   type code: four characters, the serial's four characters
 *   20   entry count N
 *   24   index offset I: N four-byte entry offsets, then a two-byte info article count M, then M
 *        four-byte info article offsets; every offset counts from the data offset
 *   28   data offset D: the records
 *   268  maximum value: entries from this index on are locked (the demo notice shows instead)
 *   other header fields as load reads them (strings: zero-ended bytes); a block of 608 bytes or
 *        more, as every block with records is, holds the language strings at 320 to 607
 *
 * A record is a name, then its runs, then the byte 0xFF. An entry's name is its headword, an info
 * article's its title. Text is 16-bit chars, big-endian, ended by a zero char. A run is 7 bytes
 * and its text: kind (0 word, 1 link, 2 underlined, 3 plain; never 0xFF), style (bit 0 bold, bit 1
 * italic), offset (0 on the line, 1 raised, 2 lowered), font size (0 normal, 1 small, 2 large),
 * colour (3 bytes, RGB). A newline in a run's text starts a new line.
 *
 * Entries are sorted by compare(): chars one by one after fold() (the case and accents of Latin-1
 * letters count for nothing); words equal under it are sorted by their plain chars.
 */
public class Dictionary
{    
    private  int version = 0;
    private  int sourceAlphabet = 0;
    private  int targetLangCode = 0;
    private  int sourceLangCode = 0;
    private  int dictTypeCode = 0;
    private  int entryCount = 0;
    private  int indexOffset = 0;
    private  int dataOffset = 0;
    private  int flagsA = 0;
    private  int flagsB = 0;
    private  int direction = 0;
    private  String title = null;
    private  String author = null;
    private  String comment = null;
    private  String copyright = null;
    private  int maxValue = 0;

    private  int revision = 0;
    private  String subtitle = null;
    
    private  int extraFlags = 0;
    private  String description = null;
    private  String languageLabel = null;
    private  String languagePair = null;
    private  String targetLanguageName = null;
    private  String sourceLanguageName = null;

    private  ByteBuffer block = null;
    private  Dictionary reverse = null;
    private  ArticleHandler handler = null;
    private  ArticleHandler demoHandler = null;
       
    public void load(DataSource in) throws FormatException
    {
        // Read dictionary header from dictionary
        ByteBuffer buffer = new ByteBuffer();

    	// Every offset below assumes the block holds at least 311 bytes, the last one being read
    	// at offset 310.
    	in.load(buffer, "HEAD", 0);
    	block = buffer;

        // Integers are stored big-endian, four bytes each. Bytes 32 to 39 and byte 42 are not
        // read.
        version = readInt(buffer, 0);
        sourceAlphabet = readInt(buffer, 4);
        targetLangCode = readInt(buffer, 8);
        sourceLangCode = readInt(buffer, 12);
        dictTypeCode = readInt(buffer, 16);
        entryCount = readInt(buffer, 20);
        indexOffset = readInt(buffer, 24);
        dataOffset = readInt(buffer, 28);
        // Flags are signed bytes, so a stored 0xFF reads back as -1.
        flagsA = readByte(buffer, 40);
        flagsB = readByte(buffer, 41);
        direction = readByte(buffer, 43);
        
        title =     new String( buffer.data, 44,  stringLength(buffer.data,44 ) );
        author =    new String( buffer.data, 108, stringLength(buffer.data,108) );
        comment =   new String( buffer.data, 172, stringLength(buffer.data,172) );
        copyright = new String( buffer.data, 236, stringLength(buffer.data,236) );
        
        // For versions below 612 this value is later replaced by Integer.MAX_VALUE.
        maxValue = readInt(buffer, 268);
        
        revision = readInt(buffer, 272);
        subtitle = new String( buffer.data, 276,stringLength(buffer.data, 276) );
        
        extraFlags = readByte(buffer, 310);

        // Short headers carry no language strings; derive them from the language codes
        if( buffer.length < 608 )
        {
            // This branch must run after comment and the language codes are read, since it takes
            // its values from them.
            description = getComment();
            targetLanguageName = languageName( getTargetLangCode() );
            sourceLanguageName = languageName( getSourceLangCode() );
            // The names are joined with no separator, for example "English" + "French" gives
            // "EnglishFrench".
            languagePair = targetLanguageName + sourceLanguageName;
            languageLabel = languagePair;
        }else{
            description = new String( buffer.data,320,stringLength(buffer.data,320) );
            // The description is built from two pieces, one starting at 320 and one at 544.
            description += new String( buffer.data,320+224,stringLength(buffer.data,320+224) );
            languageLabel = new String( buffer.data,384,stringLength(buffer.data,384) );
            languagePair = new String( buffer.data,512,stringLength(buffer.data,512) );
            targetLanguageName = new String( buffer.data,448,stringLength(buffer.data,448) );
            sourceLanguageName = new String( buffer.data,480,stringLength(buffer.data,480) );
        }
        
        // Versions before 612 have no maximum value limit
        if(version < 612)
        	maxValue = Integer.MAX_VALUE;
    }
    
    /**
     * For example, bytes 00 00 02 64 give 612.
     */
    private static int readInt(ByteBuffer buffer, int offset )
    {
        int res = 0;

        for(int i=0;i<4;++i)
            res |= (buffer.data[offset+i]&0xff)<<(3-i)*8;

        return res;
    }

    private static byte readByte(ByteBuffer buffer, int offset )
    {
        return buffer.data[offset];
    }

    
    /**
     * Counts bytes up to the first zero. A slot with no zero keeps reading past it, and throws
     * ArrayIndexOutOfBoundsException at the end of the array.
     */
    private static int stringLength( byte [] buffer, int start )
    {
    	int pos = start;
    	int length = 0;
        while( buffer[pos] != 0 )
        {
            ++pos;
            ++length;
        }
        return length;
    }
    
    // ===================== Public functions =======================

    public final int getDirection()                    { return direction; }

    public final int getSourceAlphabet()              { return sourceAlphabet; }

    // Get dictionary information fields
    public final int getVersion()                      { return version; }

    public final int getTargetLangCode()               { return targetLangCode; }
    public final int getSourceLangCode()               { return sourceLangCode; }
    
    public final String getTitle()                               { return title; }
    public final String getAuthor()                              { return author; }
    public final String getComment()                             { return comment; }
    public final String getCopyright()                           { return copyright; }
    public final int getDictTypeCode()                 { return dictTypeCode; }
    public final int getEntryCount()                   { return entryCount; }

    // Get internal dictionary file offsets
    public final int getIndexOffset (){ return indexOffset; }
    public final int getDataOffset (){ return dataOffset; }

    // Get internal flags in dictionary header
    public final int getFlagsA()                       { return flagsA; }
    public final int getFlagsB()                       { return flagsB; }

    /**
     * Integer.MAX_VALUE for header versions below 612.
     */
    public final int getMaxValue()                     { return maxValue; }

    // Get dictionary revision number
    public final int getRevision()                     { return revision; }

    // Get dictionary subtitle
    public final String getSubtitle()                            { return subtitle; }

    // Get extra flags
    public final int getExtraFlags() { return extraFlags; }

    // Get short description of the dictionary (if any).
    public final String getDescription()                         { return description; }    
    public final String getLanguageLabel()                       { return languageLabel; }
    public final String getLanguagePair()                        { return languagePair; }

    public final String getTargetLanguageName()                  { return targetLanguageName; }
    public final String getSourceLanguageName()                  { return sourceLanguageName; }

    /* Function getDictTypeName
     *
     * Purpose: Get dictionary name (calculated from dictionary type code)
     *
     * return - the type code as a four-character string
     */
    public final String getDictTypeName()
    {
    	// High byte first, so 0x41424344 yields "ABCD".
    	String dictTypeName = "";
        dictTypeName += (char)((dictTypeCode>>24)&0xff);
        dictTypeName += (char)((dictTypeCode>>16)&0xff);
        dictTypeName += (char)((dictTypeCode>>8)&0xff);
        dictTypeName += (char)(dictTypeCode&0xff);
        return dictTypeName;
    }
    
    /* Function getFieldById
     *
     * Purpose: Get field value by container field id
     *
     * (int fieldId) - field id
     *
     * return - field value, or an empty string for an unknown id
     */
    public final String getFieldById(int fieldId)
    {
    	// Id 1 and any unknown id give an empty string. Before load runs, the known ids give null.
    	String value = "";

        switch(fieldId)
        {
            case 0: value = getDescription();           break;
            case 2: value = getComment();               break;
            case 3: value = getCopyright();             break;
            case 4: value = getSubtitle();              break;
            case 5: value = getLanguageLabel();         break;
            case 6: value = getLanguagePair();          break;
            case 7: value = getTargetLanguageName();    break;
            case 8: value = getSourceLanguageName();    break;
            case 9: value = getTitle();                 break;
            case 10: value = getAuthor();               break;
        }
        
        return value;
    }

    /**
     * Codes are tested in order, and any code with no match gives an empty string.
     */
    private static String languageName( int lang )
    {
        // A code built from four '\0' characters is treated the same as the English code.
        if( lang == LangCode.code('\0','\0','\0','\0') || lang == LangCode.code('e','n','g','l' ) )
            return "English";
        if( lang == LangCode.code('f','r','e','n') )
        	return "French";
        if( lang == LangCode.code('g','e','r','m') )
        	return "German";
        if( lang == LangCode.code('i','t','a','l') )
        	return "Italian";
        if( lang == LangCode.code('s','p','a','n') )
        	return "Spanish";
        if( lang == LangCode.code('p','o','r','t') )
        	return "Portuguese";
        if( lang == LangCode.code('r','u','s','s') )
        	return "Russian";
        if( lang == LangCode.code('u','k','r','a') )
        	return "Ukrainian";
        if( lang == LangCode.code('s','e','r','b') )
        	return "Serbian";
        if( lang == LangCode.code('h','u','n','g') )
        	return "Hungarian";
        if( lang == LangCode.code('l','i','t','h') )
        	return "Lithuanian";
        if( lang == LangCode.code('l','a','t','v') )
        	return "Latvian";
        if( lang == LangCode.code('e','s','t','o') )
        	return "Estonian";
        if( lang == LangCode.code('s','w','e','d') )
        	return "Swedish";
        if( lang == LangCode.code('p','o','l','i') )
        	return "Polish";
        if( lang == LangCode.code('s','l','v','n') )
        	return "Slovenian";
        if( lang == LangCode.code('c','r','o','a') )
        	return "Croatian";
        if( lang == LangCode.code('c','z','e','c') )
        	return "Czech";
        if( lang == LangCode.code('d','u','t','c') )
        	return "Dutch";
        if( lang == LangCode.code('h','e','b','r') )
        	return "Hebrew";
        if( lang == LangCode.code('r','o','m','a') )
        	return "Romanian";
        if( lang == LangCode.code('b','u','l','g') )
        	return "Bulgarian";
        if( lang == LangCode.code('f','i','n','n') )
        	return "Finnish";
        if( lang == LangCode.code('n','o','r','w') )
        	return "Norwegian";
        if( lang == LangCode.code('i','c','e','l') )
        	return "Icelandic";
        if( lang == LangCode.code('d','a','n','i') )
        	return "Danish";
        if( lang == LangCode.code('l','a','t','i') )
        	return "Latin";
        if( lang == LangCode.code('g','r','e','e') )
        	return "Greek";
        if( lang == LangCode.code('j','a','p','a') )
        	return "Japanese";
        if( lang == LangCode.code('t','u','r','k') )
        	return "Turkish";
        if( lang == LangCode.code('a','r','a','b') )
        	return "Arabic";
        if( lang == LangCode.code('a','r','m','e') )
        	return "Armenian";
        if( lang == LangCode.code('s','l','v','k') )
        	return "Slovak";
        if( lang == LangCode.code('v','e','n','e') )
        	return "Venetian";
        if( lang == LangCode.code('i','n','t','e') )
        	return "Interlingua";
        if( lang == LangCode.code('g','e','n','o') )
        	return "Genoese";
        if( lang == LangCode.code('c','t','n','n') )
        	return "Catalonian";
        if( lang == LangCode.code('c','t','l','n') )
        	return "Catalan";
        if( lang == LangCode.code('c','a','s','t') )
        	return "Casteliano";
        else
            return "";
    }

    // ===================== Word list and articles =======================

    /**
     * The other direction's dictionary, or null when there is none.
     */
    public final Dictionary getReverse()                         { return reverse; }

    public final void setReverse(Dictionary reverse)             { this.reverse = reverse; }

    /**
     * handler receives the articles; demoHandler the entries from getMaxValue() on.
     */
    public final void setHandlers(ArticleHandler handler, ArticleHandler demoHandler)
    {
        this.handler = handler;
        this.demoHandler = demoHandler;
    }

    /**
     * The first entry that compare() does not put below key, or the last entry when all are below.
     */
    public final int find(char[] key) throws FormatException, EntryIndexException
    {
        int low = 0;
        int high = entryCount - 1;
        while( low < high )
        {
            int mid = (low + high) / 2;
            if( compare( getWordChars(mid, 0), key ) < 0 )
                low = mid + 1;
            else
                high = mid;
        }
        return low;
    }

    /**
     * The dictionary's order over zero-ended words: 0 when they differ only in the case or
     * accents of Latin-1 letters.
     */
    public final int compare(char[] a, char[] b)
    {
        for( int i = 0; ; ++i )
        {
            char ca = fold( i < a.length ? a[i] : 0 );
            char cb = fold( i < b.length ? b[i] : 0 );
            if( ca != cb )
                return ca - cb;
            if( ca == 0 )
                return 0;
        }
    }

    // Latin-1 letters from 0xC0 to 0xFF without case and accents (the signs and the letters that
    // have no plain one stay as they are).
    private static final String FOLD =
        "aaaaaaaceeeeiiiidnooooo\u00d7ouuuuy\u00fe\u00df" +
        "aaaaaaaceeeeiiiidnooooo\u00f7ouuuuy\u00fey";

    private static char fold( char c )
    {
        if( c >= 'A' && c <= 'Z' )
            return (char)(c + 32);
        if( c >= 0xC0 && c <= 0xFF )
            return FOLD.charAt( c - 0xC0 );
        return c;
    }

    /**
     * The entry's headword as a zero-ended array. This format keeps one form of a word, so form is
     * not used.
     */
    public final char[] getWordChars(int index, int form) throws FormatException, EntryIndexException
    {
        return readChars( entryStart(index) );
    }

    public final String getWord(int index, int form) throws FormatException, EntryIndexException
    {
        char[] word = getWordChars(index, form);
        return new String( word, 0, word.length - 1 );
    }

    /**
     * Renders the entry's article through the handler and returns its headword. mode reaches the
     * handler as ArticleSource.getMode(). register() passes no code, so the dictionary is never
     * registered: an entry from getMaxValue() on only sends its start to the demo handler, and its
     * runs are not read.
     */
    public final String getEntryText(int index, int mode) throws FormatException, EntryIndexException
    {
        int pos = entryStart(index);
        char[] headword = readChars(pos);
        String text = new String( headword, 0, headword.length - 1 );
        if( index < maxValue )
            render( handler, new ArticleSource(text, mode), 0, headword, pos + 2 * headword.length );
        else
            demoHandler.handleEvent( new ArticleSource(text, mode), new LineFormat(), headword, 0, 0 );
        return text;
    }

    /**
     * Renders info article index through the handler, starting with kind 3.
     */
    public final void openArticle(int index) throws FormatException
    {
        int pos = infoStart(index);
        char[] title = readChars(pos);
        render( handler, new ArticleSource(new String( title, 0, title.length - 1 ), 1), 3, title,
                pos + 2 * title.length );
    }

    public final int getInfoCount()
    {
        int pos = indexOffset + 4 * entryCount;
        return ((block.data[pos] & 0xff) << 8) | (block.data[pos + 1] & 0xff);
    }

    public final String getInfoTitle(int index) throws FormatException
    {
        char[] title = readChars( infoStart(index) );
        return new String( title, 0, title.length - 1 );
    }

    /**
     * The key algorithm is not part of this code, so no key is made: every code is refused.
     */
    public final boolean register(String serial, String prefix)
    {
        return false;
    }

    private int entryStart( int index ) throws EntryIndexException
    {
        if( index < 0 || index >= entryCount )
            throw new EntryIndexException(index);
        return dataOffset + readInt( block, indexOffset + 4 * index );
    }

    private int infoStart( int index ) throws FormatException
    {
        if( index < 0 || index >= getInfoCount() )
            throw new FormatException(517);
        return dataOffset + readInt( block, indexOffset + 4 * entryCount + 2 + 4 * index );
    }

    /**
     * Sends the start event, then one event per run until the byte 0xFF (see the format above).
     */
    private void render( ArticleHandler to, ArticleSource source, int kind, char[] name, int pos )
        throws FormatException
    {
        LineFormat format = new LineFormat();
        if( !to.handleEvent( source, format, name, kind, 0 ) )
            return;
        while( byteAt(pos) != 0xFF )
        {
            format.kind = byteAt(pos);
            format.bold = (byteAt(pos + 1) & 1) != 0;
            format.italic = (byteAt(pos + 1) & 2) != 0;
            format.offset = byteAt(pos + 2);
            format.fontSize = byteAt(pos + 3);
            format.colour = (byteAt(pos + 4) << 16) | (byteAt(pos + 5) << 8) | byteAt(pos + 6);
            char[] text = readChars(pos + 7);
            pos += 7 + 2 * text.length;
            if( !to.handleEvent( source, format, text, 1, 0 ) )
                return;
        }
    }

    /**
     * The zero-ended chars at pos, with their zero.
     */
    private char[] readChars( int pos ) throws FormatException
    {
        int n = 0;
        while( charAt(pos + 2 * n) != 0 )
            ++n;
        char[] chars = new char[n + 1];
        for( int i = 0; i < n; ++i )
            chars[i] = charAt(pos + 2 * i);
        return chars;
    }

    private char charAt( int pos ) throws FormatException
    {
        return (char)((byteAt(pos) << 8) | byteAt(pos + 1));
    }

    private int byteAt( int pos ) throws FormatException
    {
        if( pos >= block.length )
            throw new FormatException(517);
        return block.data[pos] & 0xff;
    }
}
