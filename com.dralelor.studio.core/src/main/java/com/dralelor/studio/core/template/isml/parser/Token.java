package com.dralelor.studio.core.template.isml.parser;

/**
 * Lexer token that keeps the character offset and length alongside the line and column positions.
 */
public class Token {

  /**
   * An integer that describes the kind of this token.  This numbering
   * system is determined by JavaCCParser, and a table of these numbers is
   * stored in the file ...Constants.java.
   */
  public int kind;

  /** The line number of the first character of this Token. */
  public int beginLine;
  /** The column number of the first character of this Token. */
  public int beginColumn;
  /** The line number of the last character of this Token. */
  public int endLine;
  /** The column number of the last character of this Token. */
  public int endColumn;

  /** The offset and length of the token in the document. */
  public int offset;
  /**
   * SimpleNode computes node spans and enclosure tests from offset and length, so both must be in
   * document character units.
   */
  public int length;
  /** The string image of the token. */
  public String image;

  /**
   * A reference to the next regular (non-special) token from the input
   * stream.  If this is the last token from the input stream, or if the
   * token manager has not read tokens beyond this one, this field is
   * set to null.  This is true only if this token is also a regular
   * token.  Otherwise, see below for a description of the contents of
   * this field.
   */
  public Token next;

  /**
   * This field is used to access special tokens that occur prior to this
   * token, but after the immediately preceding regular (non-special) token.
   * If there are no such special tokens, this field is set to null.
   * When there are more than one such special token, this field refers
   * to the last of these special tokens, which in turn refers to the next
   * previous special token through its specialToken field, and so on
   * until the first special token (whose specialToken field is null).
   * The next fields of special tokens refer to other special tokens that
   * immediately follow it (without an intervening regular token).  If there
   * is no such token, this field is null.
   */
  public Token specialToken;

  /**
   * Returns the image.
   */
  public String toString()
  {
     // This returns null if image was never set.
     return image;
  }

  /**
   * Returns a new Token object; the kind is not used.
   */
  public static final Token newToken(int ofKind)
  {
  	// The kind stays 0 until the caller sets it, and SimpleNode treats a first token of kind 0 as
  	// end of file.
  	return new Token();
  }

}
