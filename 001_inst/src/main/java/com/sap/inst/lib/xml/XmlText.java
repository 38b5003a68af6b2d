package com.sap.inst.lib.xml;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides several XML-related texts.
 */
public class XmlText {
    // No objects should be created of this class
    private XmlText() {}

    public static final String XML_DECL  =
        "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

    /* Number of space characters used for nesting level. */
    private static final int OFFSET_LENGTH = 2;

    /**
     * Cache for storing different offset texts. Keys are String objects,
     * not Integer objects.
     */
    private static Map offsetTexts = new HashMap();

    public static void main(String[] args) {
    }

    /**
     * Returns a text with spaces to be used as offset.
     *
     * @param   offsetLevel     Nesting level (must be positive)
     * @return  offset text based on the nesting level
     */
    public static synchronized String getOffsetText(int offsetLevel) {
        // Level 1 gives the empty string, level 2 two spaces, and level 3 four spaces.
        if (offsetLevel <= 0) { throw new IllegalArgumentException("Offset level must be positive"); }

        // Texts are cached under the level's decimal string. Because the method is synchronized,
        // the shared HashMap is safe and each level is built once.
        String key = String.valueOf(offsetLevel);
        // Entries are never removed, so the cache grows by one for each distinct level requested.
        if (!offsetTexts.containsKey(key)) { offsetTexts.put(key, prepareOffsetText(offsetLevel)); }
        return (String)offsetTexts.get(key);
    }

    /**
     * Returns a text with spaces to be used as offset based on nesting level.
     */
    private static String prepareOffsetText(int offsetLevel) {
        // Repeats the check so this helper also rejects levels of zero or below when called
        // directly.
        if (offsetLevel <= 0) { throw new IllegalArgumentException("Offset level must be positive"); }

        // One level offset is empty string, so the level is decremented
        char[] offsetText = new char[(offsetLevel - 1) * OFFSET_LENGTH];
        Arrays.fill(offsetText, ' ');
        return new String(offsetText);
    }
}
