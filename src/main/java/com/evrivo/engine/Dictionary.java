package com.evrivo.engine;

/**
 * Dictionary header fields, parsed from the "HEAD" block at fixed byte offsets.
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
       
    public void load(DataSource in) throws FormatException
    {
        // Read dictionary header from dictionary
        ByteBuffer buffer = new ByteBuffer();

    	// Every offset below assumes the block holds at least 311 bytes, the last one being read
    	// at offset 310.
    	in.read(buffer, "HEAD", 0);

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
        if( buffer.size < 608 )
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
    	int l = 0;
        while( buffer[pos] != 0 )
        {
            ++pos;
            ++l;
        }
        return l;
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
}
