/*
 * Formats a char's code as a fixed-width hex string, zero-padded on the left and lowercase unless
 * uppercase is requested; xmlConvertor calls it with widths 2 and 4 to build character references.
 */
package com.sap.inst.lib.convertors;

import java.util.Locale;

class HexUtils {

  //Prevent instantiation.
  private HexUtils() {}

  public static String getHexSequence(char ch, int hexDigits) {
    return getHexSequence(ch, hexDigits, false);
  }

  public static String getHexSequence(char ch, int hexDigits, boolean uppercase) {
    if (hexDigits <= 0) {
      throw new IllegalArgumentException("Number of hex digits must be positive");
    }
    String hexString = Integer.toHexString((int) ch);
    if (uppercase) {
      hexString = hexString.toUpperCase(Locale.ENGLISH);
    }
    if (hexString.length() == hexDigits) {
      return hexString;
    }
    // A hex string wider than hexDigits skips this branch and reaches the exception, e.g. 0x1234
    // with 2 digits.
    if (hexString.length() < hexDigits) {
      char[] charBuffer = new char[hexDigits];
      // E.g. '\n' with 2 digits gives hex "a", so one zero is padded, yielding "0a".
      int paddingCount = hexDigits - hexString.length();
      for (int i = 0; i < paddingCount; i++) {
        charBuffer[i] = '0';
      }
      for (int i = 0; i < hexString.length(); i++) {
        charBuffer[i + paddingCount] = hexString.charAt(i);
      }
      return new String(charBuffer);
    }
    //oops, not enough space for the hex number
    throw new IllegalStateException("Not enough space (" + hexDigits + " digits) for hex string: '" + hexString + "'");
  }

}
