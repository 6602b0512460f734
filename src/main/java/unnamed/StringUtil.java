/*
 * Gathers small string helpers that accept null. These are blank and empty tests, concatenation
 * that skips null or empty parts, and splitting on a literal separator. It also measures
 * minute-resolution differences between compact timestamps and converts text to and from bytes,
 * falling back to the platform default charset when a named one is unsupported. Every method is
 * static.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

// utility class for string operations and encoding
public final class StringUtil {
  private static Logger log = Logger.getLogger("StrUtil");

  static {
    System.getProperty("microedition.encoding");
  }

  public static String nonNull(String s) {
    if (s == null)
      s = "";
    return s;
  }

  /**
   * Whitespace-only strings count as blank, so "  " returns true while isEmpty would return false.
   */
  public static boolean isBlank(String str) {
    if (str == null || str.trim().length() == 0)
      return true;
    else
      return false;
  }

  /**
   * Only null and the zero-length string count as empty; spaces do not.
   */
  private static boolean isEmpty(String str) {
    if (str == null || str.length() == 0)
      return true;
    return false;
  }

  public static String concat(String s1, String s2) {
    return joinStrings(s1, s2, null, null, null);
  }

  public static String concat4(String s1, String s2, String s3, String s4) {
    return joinStrings(s1, s2, s3, s4, null);
  }

  public static String concat5(String a, String b, String c, String d, String e) {
    return joinStrings(a, b, c, d, e);
  }

  /**
   * The total length of the non-null parts sizes the buffer up front. Null and empty parts add
   * nothing, so concat(null, "a") yields "a" and all-null input yields "".
   */
  private static String joinStrings(String s1, String s2, String s3, String s4, String s5) {
    int totalLen = 0;
    if (s1 != null)
      totalLen += s1.length();
    if (s2 != null)
      totalLen += s2.length();
    if (s3 != null)
      totalLen += s3.length();
    if (s4 != null)
      totalLen += s4.length();
    if (s5 != null)
      totalLen += s5.length();
    StringBuffer buf = new StringBuffer(totalLen);
    appendIfNotEmpty(buf, s1);
    appendIfNotEmpty(buf, s2);
    appendIfNotEmpty(buf, s3);
    appendIfNotEmpty(buf, s4);
    appendIfNotEmpty(buf, s5);
    appendIfNotEmpty(buf, null);
    return buf.toString();
  }

  private static void appendIfNotEmpty(StringBuffer buf, String str) {
    if (!isEmpty(str))
      buf.append(str);
  }

  /**
   * Works in two passes. The first counts non-overlapping matches to size the array at count+1,
   * and the second fills it. split("a,,b", ",") gives "a", "", "b", and split("a,", ",") gives
   * "a", "". Empty text gives an empty array, and an empty separator gives the whole text as one
   * token.
   */
  public static String[] split(String text, String separator) {
    if (isEmpty(text))
      return new String[0];
    if (isEmpty(separator))
      return new String[] {text};
    int count = 0;
    int len = text.length();
    int pos = text.indexOf(separator, 0);
    while (pos != -1 && pos < len) {
      count++;
      pos = text.indexOf(separator, pos + (pos >= 0 ? separator.length() : 0));
    }
    String[] tokens = new String[count + 1];
    int idx = 0;
    pos = text.indexOf(separator, 0);
    int start = 0;
    while (pos != -1 && pos < len) {
      tokens[idx++] = text.substring(start, pos);
      start = pos + (pos >= 0 ? separator.length() : 0);
      pos = text.indexOf(separator, start);
    }
    // The last slot always receives the text after the final match, or the whole text when nothing
    // matched.
    tokens[tokens.length - 1] = text.substring(start);
    return tokens;
  }

  /**
   * Returns date1 minus date2 in milliseconds. Both calendars have seconds and milliseconds
   * zeroed, so a real result is a multiple of 60000 and the -1 failure value cannot collide with
   * one. Strings that differ only in their last two digits, 30 versus 00, give 1800000.
   */
  public static long dateDiffMillis(String date1, String date2) {
    Calendar cal1 = parseDate(date1);
    Calendar cal2 = parseDate(date2);
    if (cal1 == null || cal2 == null)
      return -1;
    return cal1.getTime().getTime() - cal2.getTime().getTime();
  }

  /**
   * Expects at least twelve digits in year, month, day, hour, minute order (yyyyMMddHHmm). The
   * numeric fields are Calendar's YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE, SECOND and
   * MILLISECOND. A short, null or non-numeric string throws inside the try and yields null.
   */
  private static Calendar parseDate(String ds) {
    try {
      Calendar cal = Calendar.getInstance();
      cal.set(1, Integer.parseInt(ds.substring(0, 4)));
      // Calendar months count from 0, so the two-digit month is reduced by one.
      cal.set(2, Integer.parseInt(ds.substring(4, 6)) - 1);
      cal.set(5, Integer.parseInt(ds.substring(6, 8)));
      cal.set(11, Integer.parseInt(ds.substring(8, 10)));
      cal.set(12, Integer.parseInt(ds.substring(10, 12)));
      cal.set(13, 0);
      cal.set(14, 0);
      return cal;
    } catch (Exception e) {
      log.log(0, (new StringBuffer()).append("method=genCalender`date=").append(ds).append("`err=").append(e.toString()).toString());
      return null;
    }
  }

  public static byte[] getBytes(String text, String encoding) {
    byte[] data;
    try {
      data = text.getBytes(encoding);
    } catch (UnsupportedEncodingException e) {
      data = text.getBytes();
    }
    return data;
  }

  /**
   * Decoding starts at byte 8 of the buffer, so it must hold at least 8 + length bytes.
   */
  public static String decode(byte[] buffer, int length, String encoding) {
    try {
      return new String(buffer, 8, length, encoding);
    } catch (UnsupportedEncodingException e) {
      return new String(buffer, 8, length);
    }
  }
}
