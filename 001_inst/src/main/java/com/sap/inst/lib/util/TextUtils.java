package com.sap.inst.lib.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Text utilities.
 */
public class TextUtils {

    /**
     * Line separator, line delimiter (newline character) for this platform.
     */
    public static final String lineSeparator = System.getProperty("line.separator");


    /**
     * Word delimiters, white space characters that separate words within a line.
     */
    public static final String wordDelimiters = " \t\n\r\f";


    /**
     * Private constructor to prevent instantiation of utility class (class contains only static
     * methods).
     */
    private TextUtils() {
    }


    /**
     * Splits specified string into tokens based on specified delimiters.
     *
     * @param text string to be split
     * @param delimiters delimiter characters
     * @return array of string tokens
     * @throws IllegalArgumentException if *delimiters* argument is *null* or empty
     */
    public static String[] split(String text, String delimiters) {
        // An empty delimiter set is rejected before anything else. Null or empty text gives an
        // empty array, never null.
        if (delimiters == null || delimiters.length() == 0) {
            throw new IllegalArgumentException("Delimiters string cannot be null or empty");
        }
        String[] tokens;
        if (text == null || text.length() == 0) {
            tokens = new String[0];
        } else {
            List tmp = new ArrayList();
            // StringTokenizer merges runs of delimiters and never returns empty tokens, so
            // "/dir1///dir2" splits into just "dir1" and "dir2". This is why join cannot always
            // rebuild the input.
            StringTokenizer st = new StringTokenizer(text, delimiters);
            while (st.hasMoreTokens()) {
                tmp.add(st.nextToken());
            }
            tokens = (String[])tmp.toArray(new String[0]);
        }
        return tokens;
    }


    /**
     * Splits a path list on the platform path separator. Empty entries are dropped, and null or
     * empty input gives an empty array.
     */
    public static String[] getPaths(String path) {
        return split(path, File.pathSeparator);
    }


    /**
     * Joins specified tokens into single string using specified separator. The reverse operation of
     * this is parsing string into tokens using *split* method.
     *
     * <PRE>
     *   // Example
     *   String input1 = "This,is,just,a,test";
     *   String[] tokens = split(input1, ",");
     *   String output1 = join(tokens, ",");
     *   assertEquals(input1, output1);
     *
     *   String input2 = "/dir1///dir2/dir3/dir4";
     *   String[] tokens = split(input2, "/");
     *   String output2 = join(tokens, "/");
     *   assertFalse(input2.equals(output2));
     * </PRE>
     *
     * @param tokens array of strings (tokens) to join
     * @param separator separator to use to separate specified tokens
     * @return single string, consisting of specified tokens and separator
     * @throws IllegalArgumentException if *separator* is empty string or *null*
     */
    public static String join(String[] tokens, String separator) {
        if (separator == null || separator.length() == 0) {
            throw new IllegalArgumentException("Separator cannot be null or empty");
        }
        String text;
        // A null or empty token array joins to the empty string, not null.
        if (tokens == null || tokens.length == 0) {
            text = "";
        } else {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < tokens.length; i++) {
                // The separator goes before every token except the first, and a null token counts
                // as empty, so {"a", null, "b"} joined with "," gives "a,,b".
                sb.append(i > 0 ? separator : "").append(tokens[i] != null ? tokens[i] : "");
            }
            text = sb.toString();
        }
        return text;
    }


    /**
     * Returns word count.
     *
     * @param text text to count number of words in
     * @return word count
     * @throws NullPointerException if text is *null*
     */
    public static int getWordCount(String text) {
        if (text == null) {
            throw new NullPointerException("Text cannot be null");
        }
        // countTokens counts without building the token strings.
        StringTokenizer st = new StringTokenizer(text, wordDelimiters);
        return st.countTokens();
    }


    /**
     * Returns array of strings that consist of words found in specified text.
     *
     * @param text text to use as a source for array
     * @return array of strings
     * @throws NullPointerException if text is *null*
     */
    public static String[] getWords(String text) {
        if (text == null) {
            throw new NullPointerException("Text cannot be null");
        }
        return split(text, wordDelimiters);
    }


    /**
     * Returns a single word from specified text.
     *
     * @param text text to get word from
     * @param wordIndex zero-based word index
     * @return string at specified position or *null* if such position does not exist
     * @throws NullPointerException if text is *null*
     * @throws IllegalArgumentException if word position is negative number
     */
    public static String getWord(String text, int wordIndex) {
        if (text == null) {
            throw new NullPointerException("Text cannot be null");
        }
        if (wordIndex < 0) {
            throw new IllegalArgumentException("Word index cannot be negative");
        }
        // i counts the tokens seen so far. The word is cleared after each non-matching token, so
        // an index past the last word returns null.
        int i = 0;
        String word = null;
        StringTokenizer st = new StringTokenizer(text, wordDelimiters);
        while (st.hasMoreTokens()) {
            word = st.nextToken();
            if (i++ == wordIndex) {
                break;
            }
            word = null;
        }
        return word;
    }


    /**
     * Returns first word from specified text or *null* if no word is found. This method is more
     * efficient than using *getWord(text, 0)*, since it does not use *StringTokenizer* for
     * splitting.
     *
     * @param text text to get first word from
     * @return first word or *null* if no word is found
     * @throws NullPointerException if text is *null*
     */
    public static String getFirstWord(String text) {
        if (text == null) {
            throw new NullPointerException("Text cannot be null");
        }

        // Search for first word start
        int i = 0;
        // Skips leading delimiters. For empty or all-delimiter text, i ends at text.length() and
        // null is returned below.
        while (i < text.length() && wordDelimiters.indexOf(text.charAt(i)) >= 0) {
            i++;
        }
        int wordStart = i;

        // Search for first word end
        i++;
        // The character at wordStart is known not to be a delimiter, which is why i was stepped
        // past it. wordEnd is exclusive and stops at the next delimiter or at the end of the text.
        while (i < text.length() && wordDelimiters.indexOf(text.charAt(i)) < 0) {
            i++;
        }
        int wordEnd = i;
        String word = null;
        if (wordStart < text.length()) {
            word = text.substring(wordStart, wordEnd);
        }
        return word;
    }


    /**
     * Returns last word from specified text or *null* if no word is found. This method is more
     * efficient than using *getWord(text, wordCount - 1)*, since it does not use *StringTokenizer*
     * for splitting.
     *
     * @param text text to get last word from
     * @return last word or *null* if no word is found
     * @throws NullPointerException if text is *null*
     */
    public static String getLastWord(String text) {
        if (text == null) {
            throw new NullPointerException("Text cannot be null");
        }

        // Search for last word end
        int i = text.length();
        // Walks back over trailing delimiters. wordEnd is exclusive.
        while (i > 0 && wordDelimiters.indexOf(text.charAt(i - 1)) >= 0) {
            i--;
        }
        int wordEnd = i;

        // Search for last word start
        i--;
        // i now indexes the word's last character. For empty or all-delimiter text i is -1 here,
        // the loop is skipped and null is returned. Example: "ab cd  " gives wordEnd 5, wordStart
        // 3, "cd".
        while (i > 0 && wordDelimiters.indexOf(text.charAt(i - 1)) < 0) {
            i--;
        }
        int wordStart = i;
        String word = null;
        if (wordStart >= 0) {
            word = text.substring(wordStart, wordEnd);
        }
        return word;
    }


    /**
     * Parses string into *int* value and returns it. If string cannot be parsed to *int*, default
     * value is returned.
     *
     * @param text text to parse
     * @param defaultVal default value
     * @return *int* value of parsed string or default value if string cannot be parsed
     */
    public static int parseInt(String text, int defaultVal) {
        int val = defaultVal;
        // Null and empty text return the default without a parse attempt. Text with blanks or out
        // of range, such as "3000000000", falls back through NumberFormatException.
        if (text != null && text.length() > 0) {
            try {
                val = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                val = defaultVal;
            }
        }
        return val;
    }


    /**
     * Parses string into *long* value and returns it. If string cannot be parsed to *long*, default
     * value is returned.
     *
     * @param text text to parse
     * @param defaultVal default value
     * @return *long* value of parsed string or default value string cannot be parsed
     */
    public static long parseLong(String text, long defaultVal) {
        long val = defaultVal;
        // Same fallback rules as parseInt, with the long range.
        if (text != null && text.length() > 0) {
            try {
                val = Long.parseLong(text);
            } catch (NumberFormatException e) {
                val = defaultVal;
            }
        }
        return val;
    }


    /**
     * Replaces all line separators found within specified text with system-dependent line
     * separator.
     *
     * @param text text to update
     * @return text with correct line separators
     */
    public static String correctNewlines(String text) {
        // Null, empty, or text with no CR or LF is returned as the same instance.
        if (text == null || text.length() == 0 || (text.indexOf('\r') == -1 && text.indexOf('\n') == -1)) {
            return text;
        } else {
            // The 16 extra characters give room for two-character separators to replace single
            // ones.
            StringBuffer sb = new StringBuffer(text.length() + 16);
            try {
                StringReader sr = new StringReader(text);
                BufferedReader br = new BufferedReader(sr);
                String line = null;
                // readLine ends a line at "\n", "\r" or "\r\n" and strips it, so all three forms
                // become lineSeparator. With "\n" as the separator, "a\r\nb\rc" becomes
                // "a\nb\nc\n" before the trim below.
                while ((line = br.readLine()) != null) {
                    sb.append(line).append(lineSeparator);
                }
                br.close();
            } catch (IOException e) {
                // This should never happen, but just in case :-)
                e.printStackTrace();
            }
            // A trailing newline in the input is kept. Only the separator added after an
            // unterminated last line is removed. Blank lines survive because readLine returns ""
            // for them.
            char lastChar = text.charAt(text.length() - 1);
            if (lastChar != '\r' && lastChar != '\n') {
                // Last line did not have newline character so we added one anyway. Now we remove it.
                sb.delete(sb.length() - lineSeparator.length(), sb.length());
            }
            return sb.toString();
        }
    }


    /**
     * Applies parameters to specified message template.
     *
     * @param template input message template
     * @param params message parameters
     * @return text
     */
    public static String formatMessageTemplate(String template, Object[] params) {
        String text = template;
        if (template == null || template.length() == 0) {
            throw new IllegalArgumentException("Template cannot be null or empty");
        }
        // Formatting happens only with at least one parameter and a template containing "{0".
        // Otherwise the template is returned unchanged, so MessageFormat quoting such as doubled
        // apostrophes stays as written. Any formatting exception also returns the raw template.
        if (params != null && params.length != 0) {
            try {
                if (template.indexOf("{0") < 0) {
                    text = template;
                } else {
                    text = MessageFormat.format(template, params);
                }
            } catch (Exception e) {
                text = template;
            }
        }
        return text;
    }


    /**
     * Pads specified text on right with specified character until string is of specified length.
     * For example, *padRight("Text", 'x', 8)* will return *"Textxxxx"*.
     *
     * @param text text to pad
     * @param ch character to use as a pad
     * @param length padded string length
     * @return string that was passed as an argument but on right side padded with specified
     *  character until it is of specified length
     * @throws IllegalArgumentException if length is negative number
     */
    public static String padRight(String text, char ch, int length) {
        if (text == null) {
            throw new NullPointerException("Text cannot be null");
        }
        if (length < 0) {
            throw new IllegalArgumentException("Length must be non negative");
        }
        String s;
        // Text already at or beyond the length is returned unchanged, never truncated.
        if (text.length() >= length) {
            s = text;
        } else {
            StringBuffer sb = new StringBuffer(length);
            sb.append(text);
            while (sb.length() < length) {
                sb.append(ch);
            }
            s = sb.toString();
        }
        return s;
    }


    /**
     * Pads specified text on left with specified character until string is of specified length.
     * For example, *padLeft("Text", 'x', 8)* will return *"xxxxText"*.
     *
     * @param text text to pad
     * @param ch character to use as a pad
     * @param length padded string length
     * @return string that was passed as an argument but on left side padded with specified
     *  character until it is of specified length
     * @throws IllegalArgumentException if length is negative number
     */
    public static String padLeft(String text, char ch, int length) {
        if (text == null) {
            throw new NullPointerException("Text cannot be null");
        }
        if (length < 0) {
            throw new IllegalArgumentException("Length must be non negative");
        }
        String s;
        if (text.length() >= length) {
            s = text;
        } else {
            StringBuffer sb = new StringBuffer(length);
            // First writes length - text.length() pad characters, then the text.
            while (sb.length() < length - text.length()) {
                sb.append(ch);
            }
            sb.append(text);
            s = sb.toString();
        }
        return s;
    }


    /**
     * Returns string representation of disk space amount given in bytes. If specified number of
     * bytes is less than zero (0), exception is thrown. Otherwise, if it is less than 1024 bytes,
     * number of bytes is returned, for example "153". If it is less than 1048576 bytes (1M), string
     * representation is given in kilobytes with "KB" trailer, for example "15.74 KB". If it is
     * less than 1073741824 (1G), string representation is given in megabytes with "MB" trailer, for
     * example "151.74 MB". Otherwise it is given in gigabytes with "GB" trailer.
     *
     * @param bytes number of bytes
     * @return string representation
     * @throws IllegalArgumentException if bytes amount is negative number
     */
    public static String getDataSizeText(long bytes) {
        if (bytes < 0) {
            throw new IllegalArgumentException("Amount of bytes must be non negative");
        }
        // "0.##" prints at most two decimals and drops trailing zeros: 16118 bytes gives "15.74
        // KB", and 2048 gives "2 KB". The decimal separator follows the default locale.
        final String dataSizePattern = "0.##";
        String sizeText;
        NumberFormat nf = new DecimalFormat(dataSizePattern);
        if (bytes < 1024) {
            sizeText = String.valueOf(bytes);
        } else if (bytes < 1024 * 1024) {
            // Dividing as double keeps the fraction. Long division would turn 16118 / 1024 into
            // 15.
            sizeText = nf.format((double)bytes / 1024) + " KB";
        } else if (bytes < 1024 * 1024 * 1024) {
            sizeText = nf.format((double) bytes / (1024 * 1024)) + " MB";
        } else {
            sizeText = nf.format((double) bytes / (1024 * 1024 * 1024)) + " GB";
        }
        return sizeText;
    }


    /**
     * Escapes characters *[ ] { } ( ) ^ + - . * ? & $ , | \*. The resulting string can be used
     * with Regex API to represent a literal *text* string in *text* nonliteral mode.
     *
     * @param text text to quote
     * @return quoted regular expression
     */
    public static String quoteRegex(String text) {
        String textQuoted = null;
        // Null and empty input are returned as given.
        if (text == null || text.length() == 0) {
            textQuoted = text;
        } else {
            StringBuffer sb = new StringBuffer(text.length());
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                // Escape the characters
                if ("[]{}()^+-.*?&$,|\\".indexOf(ch) != -1) {
                    sb.append('\\').append(ch);
                } else {
                    sb.append(ch);
                }
            }
            textQuoted = sb.toString();
        }
        return textQuoted;
    }


    public static boolean containsWildcard(String text) {
        // Null yields false.
        return text != null && (text.indexOf('*') >= 0 || text.indexOf('?') >= 0);
    }


    public static String toWildcardRegex(String text) {
        String regex = null;
        if (text == null || text.length() == 0) {
            regex = text;
        } else {
            StringBuffer sb = new StringBuffer(text.length());
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (ch == '*') {
                    // '*' matches any run and '?' a single character. Every other character is
                    // escaped on its own, so "*.txt" becomes ".*\.txt".
                    sb.append(".*");
                } else if (ch == '?') {
                    sb.append(".");
                } else {
                    sb.append(quoteRegex(String.valueOf(ch)));
                }
            }
            regex = sb.toString();
        }
        return regex;
    }


    /**
     * Entry point; does nothing.
     *
     * @param args command-line arguments
     */
    public static void main(String[] args) {
    }
}
