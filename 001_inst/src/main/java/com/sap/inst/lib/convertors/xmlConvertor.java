package com.sap.inst.lib.convertors;

/**
 * Convertor for an XML text within text elements and attribute values.
 * This implementation has all necessary methods to convert a string
 * to a valid XML string literal.
 * <p>
 * Special XML characters are converted to entities, tab, CR and LF as well
 * as characters outside of printable ASCII are converted to hex character
 * references, other control characters are dropped.
 */

class xmlConvertor implements Convertor {

  /*
   Since Java supports UNICODE, we use numeric character references:

   [67]       Reference       ::=       EntityRef | CharRef
   [68]       EntityRef       ::=       '&' Name ';'
   [69]       PEReference     ::=       '%' Name ';'
   [66]       CharRef         ::=       '&#' [0-9]+ ';' | '&#x' [0-9a-fA-F]+ ';' <-- this one we prefer

   We do not use [0-9]+ format for character references, because it is easier
   to identify hex codes as non-display ones.
   */

  /**
   * {@inheritDoc}
   */
  public boolean skipConversion(String src) {
    if (src == null || src.length() == 0) {
      throw new IllegalArgumentException("Source string cannot be null or empty");
    }
    for (int i = 0; i < src.length(); i++) {
      char ch = src.charAt(i);
      //check if character needs to be converted
      if (ch < 0x20 || ch >= 0x80) {
        return false;
      }
      switch (ch) {
        case '<':
        case '>':
        case '\'':
        case '"':
        case '&': return false;
      }
    }

    return true;
  }

  /**
   * {@inheritDoc}
   */
  public void convertCharacter(
        StringBuffer sb,
        String src,
        int i) {
    if (sb == null) {
      throw new NullPointerException("String buffer cannot be null");
    }
    if (src == null || src.length() == 0) {
      throw new IllegalArgumentException("Source string cannot be null or empty");
    }
    // i must be a valid index, or charAt throws StringIndexOutOfBoundsException.
    char ch = src.charAt(i);
    switch (ch) {
    case '<': sb.append("&lt;"); break;
    case '>': sb.append("&gt;"); break;
    case '\'': sb.append("&apos;"); break;
    case '"': sb.append("&quot;"); break;
    case '&': sb.append("&amp;"); break;
    case '\t':
    case '\r':
    // Tab, CR and LF are written as references so XML attribute-value normalization does not turn
    // them into spaces, e.g. '\n' becomes "&#x0a;".
    case '\n': appendHexEscape(sb, HexUtils.getHexSequence(ch, 2)); break;
    default:
      // Other control characters are dropped, so output may be shorter than input. Characters from
      // 0x80 to 0xFF get two digits, higher ones four, e.g. 0x1234 becomes "&#x1234;".
      if (ch < 0x20)
        ;// don't care about control and non-display characters: drop it
      else if (ch >= 0x20 && ch < 0x80) //printable ASCII (typical 7-bit range)
        sb.append(ch);
      else if (ch <= 0xFF) //ISO-8859-1, includes ASCII
        appendHexEscape(sb, HexUtils.getHexSequence(ch, 2));
      else //entire UNICODE range (2 bytes, ie 4 display units)
        appendHexEscape(sb, HexUtils.getHexSequence(ch, 4));
    }
  }

  /**
   * Appends a hex escape to buffer.
   * @param sb application's string buffer
   * @param hex pre-calculated hex representation of a character,
   * like <code>1a</code>
   */
  private static void appendHexEscape(StringBuffer sb, String hex) {
    sb.append("&#x").append(hex).append(";");
  }

}
