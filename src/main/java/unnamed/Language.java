/*
 * Identifies a language by its row in a fixed table of English name, four-letter code, two-letter
 * code, native name and a '|'-separated alphabet string; some rows lack trailing columns. The
 * constructors find the row from a two-letter code, a four-letter code, an English name or a
 * packed int, and unmatched input falls to row 0. The row index alone drives equality, hashing and
 * isSameLanguage. write() stores only the four-letter code, which read() resolves back to a row.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Language {
  /**
   * The four characters of the row's four-letter code, first character in the top byte, recomputed
   * from the table by both constructors.
   */
  private int packedCode;
  /**
   * Each row has a distinct four-letter code in column 1, which packCode reads four characters of
   * and which read() and Language(int) match on. Rows with fewer than five or four columns rely on
   * the fallbacks in getAlphabet and getDisplayName.
   */
  private static final String[][] LANGUAGES = {{"English", "engl", "en",   "English",  "»|abc|def|ghi|jkl|mno|pqrs|tuv|wxyz"},
                                               {"German", "germ", "de", "Deutsch", "»|abcä|def|ghi|jkl|mnoö|pqrsß|tuvü|wxyz"},
                                               {"French", "fren", "fr", "Français", "»|abcàç|deféè|ghi|jkl|mno|pqrs|tuvù|wxyz"},
                                               {"Spanish", "span", "es", "Español", "»|abc|def|ghi|jkl|mnño|pqrs|tuv|wxyz"},
                                               {"Russian", "russ", "ru", "Русский", "\u00bb|\u0430\u0431\u0432\u0433|\u0434\u0435\u0436\u0437|\u0438\u0439\u043a\u043b|\u043c\u043d\u043e\u043f|\u0440\u0441\u0442\u0443|\u0444\u0445\u0446\u0447|\u0448\u0449\u044a\u044b|\u044c\u044d\u044e\u044f"},
                                               {"Italian", "ital", "it", "Italiano", "»|abcà|defè|ghiì|jkl|mnoò|pqrs|tuvù|wxyz"},
                                               {"Dutch", "dutc", "nl", "", "»|abc|def|ghi|jkl|mno|pqrs|tuv|wxyz"},
                                               {"Japanese", "japa", "ja"},
                                               {"Croatian", "croa", "hr", "",   "»|abcčć|d\u0111ef|ghi|jkl|mno|pqrsš|tuv|wxyzž"},
                                               {"Czech", "czec", "cs", "Čeština", "»|abcáč|defďéě|ghií|jkl|mnoňó|pqrsřš|tuvťúů|wxyzýž"},
                                               {"Estonian", "esto", "et", "", "»|abcä|def|ghi|jkl|mnoõö|pqrsš|tuvü|wxyzž"},
                                               {"Greek", "gree", "el", ""},
                                               {"Hungarian", "hung", "hu", "",  "\u00bb|a\u00e1bc|de\u00e9f|ghi\u00ed|jkl|mno\u00f3\u00f6\u0151|pqrs|tu\u00fa\u00fc\u0171v|wxyz"},
                                               {"Latin", "lati", "la", "", "»|abc|def|ghi|jkl|mno|pqrs|tuv|wxyz"},
                                               {"Lithuanian", "lith", "lt", "", "»|aąbcč|deęėf|ghiį|jkl|mno|pqrsš|tuųūv|wxyzž"},
                                               {"Polish", "poli", "pl", "Polski", "»|aąbcć|deęf|ghi|jklł|mnńoó|pqrsś|tuv|wxyzźż"},
                                               {"Portuguese", "port", "pt", "", "»|abcç|def|ghi|jkl|mno|pqrs|tuv|wxyz"},
                                               {"Romanian", "roma", "ro", "", "»|aăâbc|def|ghiî|jkl|mno|pqrsş|tţuv|wxyz"},
                                               {"Serbian", "serb", "sr", "", "»|abcčć|defđ|ghi|jkl|mno|pqrsš|tuv|wxyzž"},
                                               {"Slovenian", "slvn", "sl", "", "»|abcč|def|ghi|jkl|mno|pqrsš|tuv|wxyzž"},
                                               {"Swedish", "swed", "sv", "", "\u00bb|abc\u00e5\u00e4|def|ghi|jkl|mno\u00f6|pqrs|tuv|wxyz"},
                                               {"Turkish", "turk", "tr", "", "\u00bb|abc\u00e7|def|g\u011fh\u0131i|jkl|mno\u00f6|pqrs\u015f|tu\u00fcv|wxyz"},
                                               {"Ukrainian", "ukra", "uk", "", "\u00bb|\u0430\u0431\u0432\u0433\u0491|\u0434\u0435\u0454\u0436\u0437|\u0456\u0457\u0438\u0439\u043a\u043b|\u043c\u043d\u043e\u043f|\u0440\u0441\u0442\u0443|\u0444\u0445\u0446\u0447|\u0448\u0449|\u044c\u044e\u044f"},
                                               
                                               {"Bulgarian", "bulg", "bg", "", "\u00bb|\u0430\u0431\u0432\u0433|\u0434\u0435\u0436\u0437|\u0438\u0439\u043a\u043b|\u043c\u043d\u043e\u043f|\u0440\u0441\u0442\u0443|\u0444\u0445\u0446\u0447|\u0448\u0449\u044a|\u044c\u044e\u044f"},
                                               {"Danish", "dani", "da", "", "»|abcåæ|def|ghi|jkl|mnoø|pqrs|tuv|wxyz"},
                                               {"Norwegian", "norw", "no", "", "\u00bb|abc\u00e6\u00e5|def|ghi|jkl|mno\u00f8|pqrs|tuv|wxyz"},
                                               {"Catalan", "ctln", "ca", "",   "\u00bb|abc\u00e1|def\u00e9|ghi\u00ed|jkl|mno\u00f1\u00f3|pqrs|tuv\u00fa\u00fc|wxyz"},
                                               {"Hebrew", "hebr", "he", ""},
                                               {"Arabic", "arab", "ar", ""},
                                               {"Chinese", "chin", "ch"}                                                                               
  };


  /**
   * Row in LANGUAGES; both constructors replace -1 with 0, so every index lookup hits a real row.
   */
  private int index;


  public final boolean isSameLanguage(Language lang) {
    if (lang.index == this.index)
      return true;
    else
      return false;
  }


  /**
   * First three letters of the English name, e.g. German gives Ger.
   */
  public final String getShortName() {
    return LANGUAGES[index][0].substring(0, 3);
  }


  public final String getCode() {
    return LANGUAGES[index][1];
  }


  public final String getName() {
    return LANGUAGES[index][0];
  }
  
  /**
   * Rows without a fifth column, such as Greek and Japanese, use row 0's alphabet.
   */
  public final String getAlphabet() {
    if (LANGUAGES[index].length < 5)
      return LANGUAGES[0][4];
    else
      return LANGUAGES[index][4];
  }
  
  
  public final String getLocalizedName() {  
	  String localizedName = Strings.get("shdd.lang." + getName());
	  
	  // A result still starting with shdd is treated as a missing translation, and the English
	  // name is returned instead.
	  if (localizedName.startsWith("shdd"))
		  return getName();
	  
	  return localizedName;
  }


  public final String getDisplayName() {
    // Falls back to the English name when the native name is absent or empty, as for Japanese and
    // Dutch.
    if ((LANGUAGES[index].length < 4) || (LANGUAGES[index][3].length() == 0))
      return LANGUAGES[index][0];
    else
      return LANGUAGES[index][3];
  }


  /**
   * Packs the first four characters big-endian: engl is 0x65, 0x6E, 0x67, 0x6C, giving 0x656E676C.
   * getChars throws for a code shorter than four characters.
   */
  private static int packCode(String code) {
    char[] comp = new char[4];
    code.getChars(0, 4, comp, 0);
    
    return comp[3] + (comp[2] << 8) + (comp[1] << 16) + (comp[0] << 24);
  }


  public Language(String code) {
    // Column by length: "de" is matched against column 2 and "germ" against column 1. Any other
    // length, such as "German", is compared with the English name.
    int column = code.length() == 2 ? 2 :
              code.length() == 4 ? 1 : 0;

    this.index = -1;
    
    for (int i = 0; i < LANGUAGES.length; i++) {
      if (code.equals(LANGUAGES[i][column])) {
        this.index = i;
        break;
      }
    }
    
    // Unknown input becomes English, row 0, instead of failing.
    if (this.index == -1) {
      this.index = 0;
    }
    
    // Packed from the table, so it reflects the resolved row: an unknown code yields English's
    // value.
    this.packedCode = packCode(LANGUAGES[index][1]);
  }


     public Language(int code) {
    // Each byte becomes one character, top byte first, so 0x6765726D unpacks to germ and finds
    // German.
    char comp3 = (char) (code & 0xff);
    char comp2 = (char) (((code & 0xff00) >>> 8) & 0xff);
    char comp1 = (char) (((code & 0xff0000) >>> 16) & 0xff);
    char comp0 = (char) (((code & 0xff000000) >>> 24) & 0xff);
    StringBuffer buffer = new StringBuffer(4);
      buffer.append(comp0);
      buffer.append(comp1);
      buffer.append(comp2);
      buffer.append(comp3);
    String stringCode = buffer.toString();
    this.index = -1;
    for(int i = 0; i < LANGUAGES.length; i++){
      if(stringCode.equals(LANGUAGES[i][1])){
        this.index = i;
        break;
      }
    }
    // No match falls back to English, as in the String constructor.
    if(this.index == -1){
      this.index = 0;
    }
    this.packedCode = packCode(LANGUAGES[index][1]);
  }
    
  public void write(DataOutputStream stream) throws IOException {
  	stream.writeUTF(getCode());
  }

  public static Language read(DataInputStream stream) throws IOException {
    	// The stored string has four characters, so the String constructor searches column 1 and
    	// restores the row that write() saved.
    	return new Language(stream.readUTF());
  }
  
  public final int getPackedCode() {
    return packedCode;
  }
  
  /**
   * Equal exactly when both refer to the same table row, which keeps it consistent with hashCode.
   */
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
 
    if ((null == obj) || (getClass() != obj.getClass()))
      return false;
    
    final Language other = (Language) obj;
    if (this.index != other.index)
      return false;
       
    return true;
  }
  
  
  public int hashCode() {
    return index;
  }
}
