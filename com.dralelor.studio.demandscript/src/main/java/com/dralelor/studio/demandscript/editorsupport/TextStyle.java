package com.dralelor.studio.demandscript.editorsupport;

import java.util.HashMap;

import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The value class TextStyle describes the colors and font style of a
 * piece of styled text.
 */
public class TextStyle {

  /** The human-readable name of the style represented. */
  private final String name;
  
  /** Whether this particular style is bolded. */
  private boolean bold;

  /** Whether this particular style is italicized. */
  private boolean italic;

  /** The foreground color of the style represented. */
  private int foregroundRGB;

  /** The background color of the style represented. */
  private int backgroundRGB;
  
  /** Cache of already-merged text styles. */
  private HashMap mergeCache;

  /** Cache of already-computed text styles. */
  private static HashMap standardStyles = new HashMap();


  /** The FOUNDATION text style is the lowest-level base text
   *  style in the style hierarchy. */
  public static final TextStyle FOUNDATION_STYLE =
     new TextStyle("Foundation", 0x03E303, 0xFFFFFF, false, false);

  /** The TOPLEVEL text style is the base text style of top-level
   *  script areas. */
  public static final TextStyle STYLE_JS_TOPLEVEL =
     new TextStyle("Top-Level Script", -1, 0xFFFFFF, false, false);


  /** The XML_FRAGMENT style is the base text style of XML areas. */
  public static final TextStyle STYLE_XML_FRAGMENT = 
    new TextStyle("XML Background", -1, 0xA0FFFF, false, false);


  /** The EMBEDDED text style indicates an embedded script fragment
   *  within an XML fragment. */
  public static final TextStyle STYLE_JS_EMBEDDED =
     new TextStyle("Embedded Script", -1, 0xFFFFA0, false, false); 

  /** The COMMENT style is combined with any style representing a comment. */
  public static final TextStyle STYLE_COMMENT_MIXIN =
    new TextStyle("Comment Background", -1, -1, false, false);

  /** The UNSPECIFIED text style is the default base text style used
   *  when no code context is given. */
  public static final TextStyle STYLE_UNSPECIFIED = 
     new TextStyle("Default/Unspecified", 0x000000, -1, false, false);

  /** The ILLEGAL style marks character sequences in an input stream which are
   *  erroneous. */
  public static final TextStyle STYLE_ILLEGAL =
  new TextStyle("Syntax Error Style", 0xFF1010, -1, true, false);


  /**
   * Script token styles, initialized from the Java editor preferences.
   */
  public static TextStyle STYLE_JS_BRACKET;
  public static TextStyle STYLE_JS_COMMENT;
  public static TextStyle STYLE_JS_IDENTIFIER;
  public static TextStyle STYLE_JS_KEYWORD;
  public static TextStyle STYLE_JS_MODIFIER;
  public static TextStyle STYLE_JS_NUMBER;
  public static TextStyle STYLE_JS_PUNCT;
  public static TextStyle STYLE_JS_SEMICOLON;
  public static TextStyle STYLE_JS_STATEMENT;
  public static TextStyle STYLE_JS_STRING;
  public static TextStyle STYLE_JS_TYPENAME;
  
  /**
   * XML token styles, initialized from the Java editor preferences.
   */
  public static TextStyle STYLE_XML_BRACKET;
  public static TextStyle STYLE_XML_CDATA;
  public static TextStyle STYLE_XML_COMMENT;
  public static TextStyle STYLE_XML_CONTENT;
  public static TextStyle STYLE_XML_NAME;
  public static TextStyle STYLE_XML_PI;
  public static TextStyle STYLE_XML_PUNCT;
  public static TextStyle STYLE_XML_STRING;


  public static TextStyle[] LANGUAGE_STYLES;
  public static TextStyle[] GENERAL_STYLES;
  public static TextStyle[] SCRIPT_STYLES;
  public static TextStyle[] XML_STYLES;
  public static TextStyle[] BASE_STYLES;
  
  static {
    // This block must stay below the static final styles above, because Java runs static
    // initializers in textual order and the arrays built in initializeDefaultStyles would
    // otherwise hold nulls. Loading this class also reads the Java plugin's preference store, so
    // that plugin must be available at that point.
    initializeDefaultStyles();
  }
 
  /**
   * Create an instance of <code>TextStyle</code>.
   * A color value of -1 means the color is left unspecified.
   */
  public TextStyle(String name,
                   int foregroundRGB, int backgroundRGB,
                   boolean bold, boolean italic) {
    this.name = name;
    this.foregroundRGB = foregroundRGB;
    this.backgroundRGB = backgroundRGB;
    this.bold = bold;
    this.italic = italic;
  }

  


  /**
   * mergeWith is used to merge two styles together, e.g. to add to a
   * base context a comment, or add an illegal syntax indicator.  This
   * routine will construct a new derived TextStyle from any merged
   * TextStyles, and does so with a base style where the foreground,
   * background, and font style of the style are such that any
   * contributed settings are taken first (overriding previous
   * ones). If this request is received with a style already merged
   * before, return the same merged style.
   *
   * @return a result <code>TextStyle</code> representing the merged styles.
   */
  public TextStyle mergeWith(TextStyle minorStyle)
  {
    // The cache is created per receiver only on first use, and every setter drops it, so merged
    // results always come from the receiver's current values.
    if (mergeCache == null) 
      mergeCache = new HashMap();

    // Keys are compared by equals, which ignores the name, so two distinct styles with the same
    // colors and flags share one cached result. minorStyle must not be null, because its fields
    // are read below.
    TextStyle result = (TextStyle) mergeCache.get(minorStyle);

    if (result == null) {
      // The suffix counts entries in this receiver's cache; the third distinct minor merged into
      // "XML Background" yields "XML Background_3". After a setter clears the cache, the numbering
      // starts again at 1.
      result =
        new TextStyle(name + "_" + (mergeCache.size() + 1),
                      merge(foregroundRGB, minorStyle.foregroundRGB),
                      merge(backgroundRGB, minorStyle.backgroundRGB),
                      merge(bold, minorStyle.bold),
                      merge(italic, minorStyle.italic));
      mergeCache.put(minorStyle, result);
    }
    
    return result;
  }

  
  /**
   * Get the human-readable name of the style represented by this object.
   *
   * @return a <code>String</code> representing the name of the style.
   */
  public String getName() {
    return name;
  }

  /**
   * Does this style require a bold font?
   *
   * @return true if bold is desired.
   */
  public boolean isBold() {
    return bold;
  }

  /**
   * Set whether boldness is required for this style.
   *
   * @param isBold a <code>boolean</code> value.
   */
  public void setBold(boolean isBold) {
    // Merged styles handed out earlier keep their old values; only future mergeWith calls see the
    // change.
    this.bold = isBold; mergeCache = null;
  }

  /**
   * Does this style require italics?
   *
   * @return a <code>boolean</code> value.
   */
  public boolean isItalic() {
    return italic;
  }

  /**
   * Set whether italics is required for this style.
   *
   * @param isItalic a <code>boolean</code> value.
   */
  public void setItalic(boolean isItalic) {
    this.italic = isItalic; mergeCache = null;
  }

  /**
   * Get the foreground color of this style as RGB.
   *
   * @return an <code>int</code> representing the foreground RGB value.
   */
  public int getForegroundRGB() {
    return foregroundRGB;
  }

  /**
   * Set the foreground color of this style as RGB.
   *
   * @param rgb an <code>int</code> value.
   */
  public void setForegroundRGB(int rgb) {
    this.foregroundRGB = rgb; mergeCache = null;
  }

  /**
   * Get the background color of this style as RGB.
   *
   * @return an <code>int</code> representing the background RGB value.
   */
  public int getBackgroundRGB() {
    return backgroundRGB;
  }

  /**
   * Set the background color of this style as RGB.
   *
   * @param rgb an <code>int</code> value.
   */
  public void setBackgroundRGB(int rgb) {
    this.backgroundRGB = rgb; mergeCache = null;
  }


  /**
   * Boolean test for equality between styles.
   *
   * @param o an <code>Object</code> to be compared to the current TextStyle.
   * @return a <code>boolean</code> true if the object is a TextStyle and equals
   *   the current one in color, italization, and boldness.
   */
  @Override
  public boolean equals(Object o) {
    // The name is not compared, so a merged style can equal a base style with the same colors and
    // flags.
    if (o instanceof TextStyle) {
      TextStyle z = (TextStyle) o;
      if ((foregroundRGB != z.foregroundRGB) ||
          (backgroundRGB != z.backgroundRGB) ||
	  (bold != z.bold) ||
          (italic != z.italic)) {
        return false;
      } else {
        return true;
      }	
    } else {
      return false;
    }
  }

  /**
   * Computes a somewhat not-terribly random int value as a hash code
   *   for the current TextStyle.
   *
   * @return an <code>int</code> which is a hash code for this TextStyle.
   */  
  @Override
  public int hashCode() {
    // This uses only the fields compared in equals, which keeps the two consistent. Because the
    // setters change these fields, a style mutated while used as a cache key may no longer be
    // found under it.
    return ((foregroundRGB ^ backgroundRGB) << 8) |
       (bold ? 8 : 0) | (italic ? 4 : 0);
  }

  /**
   * Merge an int value from a context, with respect to a priority value.
   * Give preference to the second (minor) context in case its context value is
   * specified (i.e. not -1), else retain the first (major) context value.
   *
   * @param major an <code>int</code> value given by the major context.
   * @param minor an <code>int</code> value given by the minor context.
   * @return an <code>int</code> which is the resulting merged value.
   */
  private int merge(int major, int minor) {
    // -1 marks an unspecified color, and only that value falls back to the major context. Example:
    // major 0xFFFFFF and minor -1 give 0xFFFFFF, while minor 0x000000 gives 0x000000. A packed
    // 24-bit RGB value never equals -1.
    return ((minor != -1) ? minor : major);
  }
  
  /**
   * Merge a boolean value from a context, with respect to a priority value.
   * Give preference to the second (minor) context in case its context value is set,
   * else retain the first (major) context value.
   *
   * @param major a <code>boolean</code> value given by the major context.
   * @param minor a <code>boolean</code> value given by the minor context.
   * @return a <code>boolean</code> which is the resulting merged value.
   */
  private boolean merge(boolean major, boolean minor) {
    // This is a logical OR, so a minor style can add bold or italic but can never remove it.
    return ((major || minor) ? true : false);
  }

  /**
   * Cached entries keep the style objects that existed when they were computed. After
   * initializeDefaultStyles replaces the token styles, this must be called before lookups reflect
   * the new ones.
   */
  public static void clearCachedStyles() {
    standardStyles.clear();
  }

  /**
   * Returns the cached style for the given flags, computing it if needed.
   *
   * @param flags an <code>int</code> value representing Task flags.
   */  
  public static TextStyle getTextStyle(int flags) {
    Integer flagsKey = new Integer(flags);
    // Results are cached per exact flag value, so each distinct combination is computed only once
    // until clearCachedStyles runs.
    TextStyle result = (TextStyle) standardStyles.get(flagsKey);
    if (result == null) {
      result = computeDefaultTextStyle(flags);
      standardStyles.put(flagsKey, result);
    } 
    return result;
  }

  public static void setTextStyle(int flags, TextStyle result) {
    // This replaces any computed or earlier entry for these flags. The stored style is returned as
    // is by later getTextStyle calls, and clearCachedStyles discards it.
    standardStyles.put(new Integer(flags), result);
  }

  /**
   * Computes the style for the given flags: the low three bits select the
   * code context, each higher bit merges in a token style.
   *
   * @param fTask an <code>int</code> value representing Task flags.
   */  
  private static TextStyle computeDefaultTextStyle(int fTask) {
    // The low three bits pick a single base context by precedence: STYLE_JS_TOPLEVEL wins over
    // STYLE_JS_EMBEDDED, which wins over STYLE_XML_FRAGMENT. Flags 3 and 7 both give the top-level
    // style, and 0 gives the unspecified style.
    int contexts = fTask & SourceToken.LANGUAGE_STYLE_MASK;
    TextStyle lcStyle =
      ((contexts & SourceToken.STYLE_JS_TOPLEVEL) != 0) ?
       STYLE_JS_TOPLEVEL :
      ((contexts & SourceToken.STYLE_JS_EMBEDDED) != 0) ?
       STYLE_JS_EMBEDDED :
      ((contexts & SourceToken.STYLE_XML_FRAGMENT) != 0) ?
       STYLE_XML_FRAGMENT : STYLE_UNSPECIFIED;
    
    if ((fTask & SourceToken.STYLE_COMMENT_MIXIN) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_COMMENT_MIXIN);
    
    if ((fTask & SourceToken.STYLE_ILLEGAL) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_ILLEGAL);
    
    if ((fTask & SourceToken.STYLE_ILLEGAL) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_ILLEGAL);
    
    // Token styles are merged in ascending bit order. A later specified color replaces an earlier
    // one, while bold and italic only accumulate. Example: 0x209 takes the top-level style, adds
    // the comment mixin (all unspecified, so colors stay the same), then takes the keyword
    // foreground over the 0xFFFFFF background.
    if ((fTask & SourceToken.STYLE_JS_BRACKET) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_JS_BRACKET);
    
    if ((fTask & SourceToken.STYLE_JS_COMMENT) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_JS_COMMENT);
    
    if ((fTask & SourceToken.STYLE_JS_IDENTIFIER) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_JS_IDENTIFIER);
    
    if ((fTask & SourceToken.STYLE_JS_KEYWORD) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_JS_KEYWORD);
    
    if ((fTask & SourceToken.STYLE_JS_MODIFIER) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_JS_MODIFIER);
    
    if ((fTask & SourceToken.STYLE_JS_NUMBER) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_JS_NUMBER);
    
    if ((fTask & SourceToken.STYLE_JS_PUNCT) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_JS_PUNCT);
    
    if ((fTask & SourceToken.STYLE_JS_SEMICOLON) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_JS_SEMICOLON);
    
    if ((fTask & SourceToken.STYLE_JS_STATEMENT) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_JS_STATEMENT);
    
    if ((fTask & SourceToken.STYLE_JS_STRING) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_JS_STRING);
    
    if ((fTask & SourceToken.STYLE_JS_TYPENAME) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_JS_TYPENAME);

    if ((fTask & SourceToken.STYLE_XML_BRACKET) != 0)
     lcStyle = lcStyle.mergeWith(STYLE_XML_BRACKET);
    
    if ((fTask & SourceToken.STYLE_XML_CDATA) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_XML_CDATA);
    
    if ((fTask & SourceToken.STYLE_XML_COMMENT) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_XML_COMMENT);
    
    if ((fTask & SourceToken.STYLE_XML_CONTENT) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_XML_CONTENT);
    
    if ((fTask & SourceToken.STYLE_XML_NAME) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_XML_NAME);
    
    if ((fTask & SourceToken.STYLE_XML_PI) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_XML_PI);
    
    if ((fTask & SourceToken.STYLE_XML_PUNCT) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_XML_PUNCT);
    
    if ((fTask & SourceToken.STYLE_XML_STRING) != 0)
      lcStyle = lcStyle.mergeWith(STYLE_XML_STRING);

    return lcStyle;
  }

  /**
   * Return a printable version of the <code>TextStyle</code>.
   *
   * @return a <code>String</code> representing the style.
   */
  @Override
  public String toString() {
    // Colors print in hex without padding, so -1 appears as "ffffffff" and 0x00FF00 as "ff00".
    return new StringBuilder("<TextStyle ").
    append(name).append(": fg=#").append(Integer.toHexString(foregroundRGB)).
    append(" bg=#").append(Integer.toHexString(backgroundRGB)).
    append(" bold=").append(bold).
    append(" italic=").append(italic).append(">").toString();
  }

  private static IPreferenceStore getJavaPreferenceStore() {
    return JavaPlugin.getDefault().getCombinedPreferenceStore();
  }

  private static String getJavaPreferenceString(String name) {
    return getJavaPreferenceStore().getString(name);
  }

  private static boolean getJavaPreferenceBoolean(String name) {
    return getJavaPreferenceStore().getBoolean(name);
  }

  private static boolean getJavaPrefBold(String name) {
    // Bold and italic are read from the color key plus a fixed suffix, so "java_keyword" becomes
    // "java_keyword_bold".
    return getJavaPreferenceBoolean(name + "_bold");
  }
  
  private static boolean getJavaPrefItalic(String name) {
    return getJavaPreferenceBoolean(name + "_italic");
  }

  /** Parses an "r,g,b" preference value into a packed RGB int. */
  private static int getJavaPrefColor(String name) {
    String s = getJavaPreferenceString(name);
    // An empty or missing preference yields 0, which is black, not the unspecified value -1.
    if ((s == null) || (s.equals(""))) return 0;
    int c1 = s.indexOf(',');
    int c2 = s.indexOf(',', c1 + 1);
    // Each component is shifted into its byte; "255,128,0" gives (255 << 16) | (128 << 8) | 0 =
    // 0xFF8000. Components are assumed to be 0 to 255, since larger values would spill into the
    // neighbouring byte.
    return
      ((new Integer(s.substring(0, c1)).intValue() << 16) |
       (new Integer(s.substring(c1 + 1, c2)).intValue() << 8) |
       (new Integer(s.substring(c2 + 1)).intValue()));
  }

  /**
   * Each call creates new style objects from the current preferences and rebuilds every array.
   * References held elsewhere, including merge caches and the flags cache, still point to the
   * earlier objects.
   */
  public static void initializeDefaultStyles() {
    // Token styles leave the background at -1, so the base context's background shows through when
    // they are merged.
    STYLE_JS_BRACKET = new TextStyle("Script Bracket",
                                     getJavaPrefColor("java_operator"),
                                     -1,
                                     getJavaPrefBold("java_operator"),
                                     getJavaPrefItalic("java_operator"));
    STYLE_JS_COMMENT = new TextStyle("Script Comment",
                                     getJavaPrefColor("java_multi_line_comment"),
                                     -1,
                                     getJavaPrefBold("java_multi_line_comment"),
                                     getJavaPrefItalic("java_multi_line_comment"));
    STYLE_JS_IDENTIFIER = new TextStyle("Script Identifier",
                                        getJavaPrefColor("java_default"),
                                        -1,
                                        getJavaPrefBold("java_default"),
                                        getJavaPrefItalic("java_default"));
    STYLE_JS_KEYWORD = new TextStyle("Script Keyword",
                                     getJavaPrefColor("java_keyword"),
                                     -1,
                                     getJavaPrefBold("java_keyword"),
                                     getJavaPrefItalic("java_keyword"));
    STYLE_JS_MODIFIER = new TextStyle("Script Modifier Keyword",
                                      getJavaPrefColor("java_keyword"),
                                      -1,
                                      getJavaPrefBold("java_keyword"),
                                      getJavaPrefItalic("java_keyword"));
    STYLE_JS_NUMBER = new TextStyle("Script Numeric Literal",
                                    getJavaPrefColor("java_string"),
                                    -1,
                                    getJavaPrefBold("java_string"),
                                    getJavaPrefItalic("java_string"));
    STYLE_JS_PUNCT = new TextStyle("Script Punctuation",
                                   getJavaPrefColor("java_operator"),
                                   -1,
                                   getJavaPrefBold("java_operator"),
                                   getJavaPrefItalic("java_operator"));
    STYLE_JS_SEMICOLON = new TextStyle("Script Semicolon",
                                       getJavaPrefColor("java_operator"),
                                       -1,
                                       getJavaPrefBold("java_operator"),
                                       getJavaPrefItalic("java_operator"));
    STYLE_JS_STATEMENT = new TextStyle("Script Statement Keyword",
                                       getJavaPrefColor("java_keyword"),
                                       -1,
                                       getJavaPrefBold("java_keyword"),
                                       getJavaPrefItalic("java_keyword"));
    STYLE_JS_STRING = new TextStyle("Script String Literal",
                                    getJavaPrefColor("java_string"),
                                    -1,
                                    getJavaPrefBold("java_string"),
                                    getJavaPrefItalic("java_string"));
    STYLE_JS_TYPENAME = new TextStyle("Script Type-Name",
                                      getJavaPrefColor("java_default"),
                                      -1,
                                      getJavaPrefBold("java_default"),
                                      getJavaPrefItalic("java_default"));
    STYLE_XML_BRACKET = new TextStyle("XML Bracket",
                                      getJavaPrefColor("java_operator"),
                                      -1,
                                      getJavaPrefBold("java_operator"),
                                      getJavaPrefItalic("java_operator"));
    STYLE_XML_CDATA = new TextStyle("XML CDATA Block",
                                    getJavaPrefColor("java_default"),
                                    -1,
                                    getJavaPrefBold("java_default"),
                                    getJavaPrefItalic("java_default"));
    STYLE_XML_COMMENT = new TextStyle("XML Comment",
                                      getJavaPrefColor("java_multi_line_comment"),
                                      -1,
                                      getJavaPrefBold("java_multi_line_comment"),
                                      getJavaPrefItalic("java_multi_line_comment"));
    STYLE_XML_CONTENT = new TextStyle("XML Tag Content",
                                      getJavaPrefColor("java_default"),
                                      -1,
                                      getJavaPrefBold("java_default"),
                                      getJavaPrefItalic("java_default"));
    STYLE_XML_NAME = new TextStyle("XML Identifier",
                                   getJavaPrefColor("java_keyword"),
                                   -1,
                                   getJavaPrefBold("java_keyword"),
                                   getJavaPrefItalic("java_keyword"));
    STYLE_XML_PI = new TextStyle("XML Processing Instruction",
                                 getJavaPrefColor("java_single_line_comment"),
                                 -1,
                                 getJavaPrefBold("java_single_line_comment"),
                                 getJavaPrefItalic("java_single_line_comment"));
    STYLE_XML_PUNCT = new TextStyle("XML Punctuation",
                                    getJavaPrefColor("java_operator"),
                                    -1,
                                    getJavaPrefBold("java_operator"),
                                    getJavaPrefItalic("java_operator"));
    STYLE_XML_STRING = new TextStyle("XML String Literal",
                                     getJavaPrefColor("java_string"),
                                     -1,
                                     getJavaPrefBold("java_string"),
                                     getJavaPrefItalic("java_string"));
    // These arrays group references to the current style objects and are rebuilt whenever the
    // styles are reloaded.
    LANGUAGE_STYLES = new TextStyle[] 
      { STYLE_JS_TOPLEVEL, STYLE_XML_FRAGMENT, STYLE_JS_EMBEDDED };
    GENERAL_STYLES = new TextStyle[]
      { STYLE_ILLEGAL, STYLE_UNSPECIFIED };
    SCRIPT_STYLES = new TextStyle[] 
      { STYLE_JS_BRACKET, STYLE_JS_COMMENT, STYLE_JS_IDENTIFIER, 
        STYLE_JS_KEYWORD, STYLE_JS_NUMBER, 
        STYLE_JS_PUNCT, STYLE_JS_SEMICOLON, STYLE_JS_STATEMENT, 
        STYLE_JS_STRING };
    XML_STYLES = new TextStyle[] 
      { STYLE_XML_BRACKET, STYLE_XML_CDATA, STYLE_XML_COMMENT, 
        STYLE_XML_CONTENT, STYLE_XML_NAME, 
        STYLE_XML_PI, STYLE_XML_PUNCT, STYLE_XML_STRING };
    BASE_STYLES = new TextStyle[] 
      { FOUNDATION_STYLE,
        STYLE_UNSPECIFIED, STYLE_JS_TOPLEVEL, STYLE_XML_FRAGMENT, 
        STYLE_JS_EMBEDDED, STYLE_COMMENT_MIXIN,
        STYLE_ILLEGAL, STYLE_JS_BRACKET, STYLE_JS_COMMENT, STYLE_JS_IDENTIFIER, 
        STYLE_JS_KEYWORD, STYLE_JS_MODIFIER, STYLE_JS_NUMBER, 
        STYLE_JS_PUNCT, STYLE_JS_SEMICOLON, STYLE_JS_STATEMENT, 
        STYLE_JS_STRING, STYLE_JS_TYPENAME,
        STYLE_XML_BRACKET, STYLE_XML_CDATA, STYLE_XML_COMMENT, 
        STYLE_XML_CONTENT, STYLE_XML_NAME, 
        STYLE_XML_PI, STYLE_XML_PUNCT, STYLE_XML_STRING, };
    
    
  }    

  


}// TextStyle
