package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Maintain both languages for input or output.
 */
public final class Span {

  /**
   * Input language.
   */
  private Language  start;

  /**
   * Output language.
   */
  private Language  end;

  /**
   * Creates a new language pair by its short name.
   * 
   * @param name    a string of 5, 8 or 9 characters, such as aa-bb.
   */
  public Span(String name) {
    // Three forms are accepted. Five characters means two two-letter codes around a separator at
    // index 2. Eight means two four-character codes with nothing between. Nine means
    // four-character codes around a separator at index 4. Any other length leaves both languages
    // null.
    if (name.length()==5){
    this.start = new Language(name.substring(0, 2));
    this.end   = new Language(name.substring(3, 5));
    }else if (name.length()==8){
      this.start = new Language(name.substring(0,4));
      this.end   = new Language(name.substring(4,8));     
    }else if (name.length()==9){
      this.start = new Language(name.substring(0,4));
      this.end   = new Language(name.substring(5,9));
    }
  }

  /**
   * Creates a new language pair by its languages.
   * 
   * @param start   the input language.
   * @param end     the output language.
   */
  public Span(Language start, Language end) {
    this.start = start;
    this.end = end;
  }

  /**
   * Creates a new language pair by its codes.
   * 
   * @param start   the input language code.
   * @param end     the output language code.
   */
  public Span(int start, int end) {
    this.start = new Language(start);
    this.end   = new Language(end);
  }

  public Span(String start, String end) {
    this.start = new Language(start);
    this.end   = new Language(end);
  }

  /**
   * True if both languages match those of the given pair.
   * 
   * @param matching      the language pair to compare with.
   * @return whether both languages are the same.
   */
  public final boolean matches(Span matching) {
    // The order matters: a pair and its reverse do not match each other.
    return (start.isSameLanguage(matching.start)
        && end.isSameLanguage(matching.end));
  }

  /**
   * @return the short names of both languages.
   */
  public final String format() {
    // Short names are used for display; toString uses the codes through formatFull.
    return new StringBuffer().append(
        start.getShortName()).append("-").append(
        end.getShortName()).toString();
  }

  /**
   * @return the codes of both languages.
   */
  private String formatFull() {
    return new StringBuffer().append(start.getCode())
        .append("-")
        .append(end.getCode())
        .toString();
  }

  /**
   * Returns a string formed from the localized names of input and output
   * languages.
   * 
   * @return the string description for text in user interface.
   */
  public final String formatLocalized() {
    return new StringBuffer().append(
        start.getLocalizedName()).append("-").append(
        end.getLocalizedName()).toString();
  }

  /**
   * @return the same language pair with input and output swapped.
   */
  public final Span reverse() {
    // The same two Language objects are reused, with roles swapped.
    return new Span(end, start);
  }

  /**
   * Stores this language pair information to a given stream.
   * 
   * @param dataStream    the stream to be written.
   * @throws IOException  on error while stream writing.
   */
  public final void write(DataOutputStream dataStream) throws IOException {
    // Start is written before end; read must take them in that order.
    this.start.write(dataStream);
    this.end.write(dataStream);
  }

  /**
   * Reads a language pair from a given stream.
   * 
   * @param dataStream            the stream to be read from.
   * @return the loaded language pair.
   * @throws IOException          on error while stream reading.
   */
  public static Span read(DataInputStream dataStream) throws IOException {
    Language input = Language.read(dataStream);
    Language output = Language.read(dataStream);
    return new Span(input, output);
  }

  /**
   * Accesses the start language.
   * 
   * @return start language.
   */
  public final Language getStart() {
    return this.start;
  }

  /**
   * Accesses the end language.
   * 
   * @return end language.
   */
  public final Language getEnd() {
    return this.end;
  }

  /**
   * Test language pair for equality. Note that this is performed using the
   * langauge equality tests.
   * 
   * @param span  a span to compare.
   * @return      equality of specified span to this span.
   */
  public final boolean equals(Object span) {
    // Equality compares both languages through isSameLanguage, with start matched against start
    // and end against end. Anything else, null too, is not equal.
    if (!(span instanceof Span)) return false;
    final Span other = (Span) span;
    return (other.getStart().isSameLanguage(start) && other.getEnd()
        .isSameLanguage(end));
  }

  /**
   * returns the codes of both languages.
   */
  public final String toString() {
    return formatFull();
  }

}
