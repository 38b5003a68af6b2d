package com.sap.inst.lib.convertors;

/**
 * Interface that related classes should implement to take part in Convertors
 * class operations.
 */
public interface Convertor {

  /**
   * Checks whether conversion is not necessary.
   * @param src An object to be converted. The implementation of this method
   * <b>does not expect</b> it to be either <code>null</code> or an empty string.
   * @return <code>true</code> if original source string can be used straight
   * away as result. In this case there is no call to
   * {@link #convertCharacter(StringBuffer, String, int)}.
   * Otherwise <code>false</code>.
   */
  boolean skipConversion(String src);

  /**
   * Copies and converts one character from the source to buffer.
   * <p>
   * This method gets called only if
   * {@link #skipConversion(String)} returns <code>false</code>.
   * @param sb String buffer. The implementation of this method <b>does not
   * expect</b> it to be <code>null</code>.
   * @param src An object being converted. The implementation of this method
   * <b>does not expect</b> it to be either <code>null</code> or an empty string.
   * @param charIndex A character within <code>src</code> to be converted.
   * The implementation of this method <b>does not expect</b> it to be out of
   * range.
   */
  void convertCharacter(
        StringBuffer sb,
        String src,
        int charIndex);

}
