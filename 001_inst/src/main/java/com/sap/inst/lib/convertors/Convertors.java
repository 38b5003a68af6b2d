package com.sap.inst.lib.convertors;

/**
 * This is a utility class that converts values to given format.
 */
public class Convertors {

  private Convertors() {
    //no instance
  }

  /**
   * Converts value to an XML text string.
   * @see #xmlText(Object)
   * @param src A string to be converted.
   * @return Converted string. If <code>src</code> is <code>null</code> or
   * empty, then an empty string is returned.
   */
  public static String xmlText(String src) {
    // A new convertor is created per call. xmlConvertor has no fields, so nothing is shared
    // between calls.
    return stringLiteral(src, new xmlConvertor());
  }

  /**
   * Converts value to an XML text string.
   * <p>
   * (Hint: this method is similar to {@link #xmlText(String)}.
   * The only difference is the parameter type.)
   * @see #xmlText(String)
   * @param src An object to be converted.
   * @return Converted string. If <code>src</code> is <code>null</code> or
   * empty, then an empty string is returned.
   */
  public static String xmlText(Object src) {
    // A null object becomes a null string, which yields "".
    return xmlText(toString(src));
  }

  /**
   * Generic converter of a string to another string with some format.
   * @param src A string to be converted.
   * @param convertor Worker object used to convert the string.
   * The implementation of this method <b>expects</b> it to be <b>not</b> <code>null</code>.
   * @return Converted string. If <code>src</code> is <code>null</code> or
   * empty, then an empty string is returned.
   * @throws NullPointerException if <code>convertor</code> is <code>null</code>
   */
  private static String stringLiteral(String src, Convertor convertor) {
    if (convertor == null) {
      throw new NullPointerException("Convertor cannot be null");
    }
    // This check must stay before skipConversion, because convertors throw on null or empty input.
    if (src == null || src.equals("")) {
      return "";
    }
    // Returns the same instance when no character needs changing.
    if (convertor.skipConversion(src)) {
      return src;
    }
    // The 16 extra characters leave room for escapes that lengthen the output; the buffer grows
    // beyond that if needed.
    StringBuffer sb = new StringBuffer(src.length() + 16);
    for (int i = 0; i < src.length(); i++) {
      convertor.convertCharacter(sb, src, i);
    }
    return sb.toString();
  }

  /**
   * Generic method to convert any object to string.
   * @param obj An object to be converted to a string.
   * @return <code>obj.toString()</code> or <code>null</code>.
   */
  private static String toString(Object obj) {
    return (obj != null) ? obj.toString() : null;
  }

}
