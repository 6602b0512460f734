/*
 * Static helpers for a MIDP game: text-to-number parsing, URL-safe Base64 with a length header,
 * rectangle and segment hit tests, random numbers, 16-bit packing, money and decimal formatting,
 * and percent-encoded UTF-8 decoding. Most methods are independent and keep no state; the one
 * shared piece is a single Random that both random helpers draw from. encodeBase64Url builds its
 * output through encodeTriplet and base64Char, and decodeUrl turns escapes into bytes before
 * handing them to decodeUtf8. The rectangle helpers build on one another: overlaps delegates to
 * rectsOverlap, and segmentIntersectsRect calls rectContains and rectsOverlap. error writes to
 * standard error and also posts a coloured popup through MessageBoard.
 */
package unnamed;

import com.hz.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * This class contains many util functions.
 */
public final class Utils{
    
    /**
     * A zero or negative duration returns at once. An interruption or any other exception during
     * the sleep is swallowed, so the call may end early without any signal.
     */
    public static void sleep(long millis) {
        if (millis <= 0) {
            return;
        }
        
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }
    
    /**
     * A null stream is ignored, and any exception from close is swallowed. The output-stream
     * overload below follows the same rules.
     */
    public static void closeQuietly(InputStream stream) {
        if (stream == null) return;
        
        try {
            stream.close();
        } catch (Exception e) {
        }
    }
    
    public static void closeQuietly(OutputStream stream) {
        if (stream == null) return;
        
        try {
            stream.close();
        } catch (Exception e) {
        }
    }
    
    /**
     * Reads the byte as unsigned, so (byte) -1 gives 255 rather than -1.
     */
    public static short toUnsigned(byte b) {
        return (short)(b & 0xff);
    }
    
    /**
     * Returns defaultVal for null, empty or unparseable text. Surrounding whitespace is trimmed
     * first, so " 42 " gives 42.
     */
    public static int parseInt(String text, int defaultVal) {
        if (text == null || text.length() <= 0) {
            return defaultVal;
        }
        
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
        }
        
        return defaultVal;
    }
    
    /**
     * Uses 0 as the fallback, so a caller cannot tell "0" apart from bad input.
     */
    public static int parseInt(String text) {
        return Utils.parseInt(text, 0);
    }
    
    /**
     * Parses base 16 with the same fallbacks as parseInt. "ff" gives 255, while a "0x" prefix is
     * rejected by Integer.parseInt and yields defaultVal.
     */
    public static int parseHex(String text, int defaultVal) {
        if (text == null || text.length() <= 0) {
            return defaultVal;
        }
        
        try {
            return Integer.parseInt(text.trim(), 16);
        } catch (Exception e) {
        }
        
        return defaultVal;
    }
    
    /**
     * Output starts with four characters holding data.length in 24 bits, six bits per character,
     * most significant first. Whole 3-byte groups follow, and then a zero-filled final group, with
     * no '=' padding. Example: 5 bytes give the header "AAAF" (0, 0, 0, 5), one full group from
     * bytes 0-2, and a group built from bytes 3, 4 and 0, for 12 characters in all. A null array
     * returns null.
     */
    public static String encodeBase64Url(byte[] data) {
        if (data == null) {
            return null;
        }
        
        StringBuffer sb = new StringBuffer();
        char c0 = ' ', c1 = ' ', c2 = ' ', c3 = ' ';
        
        // Only the low 24 bits of the length are kept, so lengths of 16777216 or more wrap in the
        // header.
        byte b0 = (byte) ((data.length >> 18) & 0x3f);
        byte b1 = (byte) ((data.length >> 12) & 0x3f);
        byte b2 = (byte) ((data.length >> 6) & 0x3f);
        byte b3 = (byte) (data.length & 0x3f);
        c0 = Utils.base64Char(b0);
        c1 = Utils.base64Char(b1);
        c2 = Utils.base64Char(b2);
        c3 = Utils.base64Char(b3);
        sb.append(c0);
        sb.append(c1);
        sb.append(c2);
        sb.append(c3);
        
        // appendCount is the largest multiple of 3 not above the length, so the loop consumes only
        // complete groups and the leftover 1 or 2 bytes are handled below.
        int remain = data.length % 3;
        int appendCount = data.length - remain;
        for (int i = 0; i < appendCount;) {
            if ((i + 2) >= data.length) {
                break;
            }
            
            byte[] bytes = Utils.encodeTriplet(data[i], data[i + 1], data[i + 2]);
            c0 = Utils.base64Char(bytes[0]);
            c1 = Utils.base64Char(bytes[1]);
            c2 = Utils.base64Char(bytes[2]);
            c3 = Utils.base64Char(bytes[3]);
            sb.append(c0);
            sb.append(c1);
            sb.append(c2);
            sb.append(c3);
            
            i += 3;
        }
        
        if (remain == 0) {
            return sb.toString();
        }
        
        // One leftover byte is padded with two zero bytes. All four characters are still emitted,
        // so a decoder must rely on the length header to drop the padding.
        if (remain == 1) {
            byte[] bytes = Utils.encodeTriplet(data[appendCount], (byte) 0, (byte) 0);
            c0 = Utils.base64Char(bytes[0]);
            c1 = Utils.base64Char(bytes[1]);
            c2 = Utils.base64Char(bytes[2]);
            c3 = Utils.base64Char(bytes[3]);
            sb.append(c0);
            sb.append(c1);
            sb.append(c2);
            sb.append(c3);
        } else {
            byte[] bytes = Utils.encodeTriplet(data[appendCount], data[appendCount + 1], (byte) 0);
            c0 = Utils.base64Char(bytes[0]);
            c1 = Utils.base64Char(bytes[1]);
            c2 = Utils.base64Char(bytes[2]);
            c3 = Utils.base64Char(bytes[3]);
            sb.append(c0);
            sb.append(c1);
            sb.append(c2);
            sb.append(c3);
        }
        
        return sb.toString();
    }
    
    /**
     * Maps a 6-bit index to the URL-safe Base64 alphabet: 0-25 give A-Z, 26-51 give a-z, 52-61
     * give 0-9, 62 gives '-' and 63 gives '_'. Callers pass only masked values from 0 to 63.
     */
    private static char base64Char(byte idx) {
        char result = ' ';
        
        if (idx <= 25) {
            result = (char) ('A' + idx);
        } else if (idx <= 51) {
            result = (char) ('a' + (idx - 26));
        } else if (idx <= 61) {
            result = (char) ('0' + idx - 52);
        } else if (idx == 62) {
            result = '-';
        } else if (idx == 63) {
            result = '_';
        }
        
        return result;
    }
    
    /**
     * Packs three bytes into a 24-bit value and splits it into four 6-bit indices, most
     * significant first. Example: 0xFF, 0x00, 0x00 form 0xFF0000, which gives indices 63, 48, 0,
     * 0.
     */
    private static byte[] encodeTriplet(byte b0, byte b1, byte b2) {
        // The 0xff masks stop sign extension; without them a negative byte would set the high bits
        // and corrupt the other indices.
        int data0 = b0 & 0xff;
        int data1 = b1 & 0xff;
        int data2 = b2 & 0xff;
        
        int triplet = (data0 << 16) | (data1 << 8) | data2;
        byte index3 = (byte) (triplet & 0x3f);
        byte index2 = (byte) ((triplet >> 6) & 0x3f);
        byte index1 = (byte) ((triplet >> 12) & 0x3f);
        byte index0 = (byte) ((triplet >> 18) & 0x3f);
        
        byte[] result = new byte[] {
                index0, index1, index2, index3
        };
        return result;
    }
    
    /**
     * Returns {x, y, w, h} for the overlap of two rectangles. Example: (0,0,10,10) and (5,5,10,10)
     * give x=5, y=5, endX=10, endY=10, so the result is {5,5,5,5}.
     */
    public static int[] intersectRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        int x = x1;
        if (x2 > x1) x = x2;
        
        int y = y1;
        if (y2 > y1) y = y2;
        
        int right1 = x1 + w1;
        int right2 = x2 + w2;
        int endX = right1;
        if (right2 < right1) endX = right2;
        
        int bottom1 = y1 + h1;
        int bottom2 = y2 + h2;
        int endY = bottom1;
        if (bottom2 < bottom1) endY = bottom2;
        
        int intersectW = endX - x;
        int intersectH = endY - y;
        // If either extent is negative, both width and height become 0. x and y still hold the
        // larger origins, so callers should test the size rather than the position.
        if (intersectW < 0 || intersectH < 0) {
            intersectW = 0;
            intersectH = 0;
        }
        
        int[] rect = {
                x, y, intersectW, intersectH,
        };
        
        return rect;
    }
    
    /**
     * Edges are half-open, so rectangles that only touch do not overlap: (0,0,10,10) and
     * (10,0,5,5) fail the first test, because 0+10 <= 10.
     */
    public final static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if ((x1 + w1) <= x2) {
            return false;
        }
        if (x1 >= (x2 + w2)) {
            return false;
        }
        if ((y1 + h1) <= y2) {
            return false;
        }
        if (y1 >= (y2 + h2)) {
            return false;
        }
        
        return true;
    }
    
    // Whether the segment (x1, y1)-(x2, y2) touches the rectangle
    public final static boolean segmentIntersectsRect(int x1, int y1, int x2, int y2, int rx, int ry, int rw, int rh) {
        // 1. An endpoint lies inside the rectangle
        if (rectContains(rx, ry, rw, rh, x1, y1) || rectContains(rx, ry, rw, rh, x2, y2)) {
            return true;
        }
        
        // 2. The segment's bounding box must overlap the rectangle
        if (!rectsOverlap(((x1 < x2) ? x1 : x2), ((y1 < y2) ? y1 : y2), Math.abs(x1 - x2), Math.abs(y1 - y2), rx, ry, rw, rh)) {
            // A horizontal or vertical segment gives a box of zero width or height. That still
            // passes rectsOverlap when the line runs through the rectangle's interior. Example:
            // box (5,0,0,20) against (0,5,10,5).
            return false;
        }
        
        // Rectangle corners
        int rx1 = rx;
        int ry1 = ry;
        int rx2 = rx + rw;
        int ry2 = ry + rh;
        
        // Side of the segment's line on which each corner lies
        int fAB = (y2 - y1) * (rx1 - x1) - (x2 - x1) * (ry1 - y1);
        // Each value is a 2D cross product of the segment direction and the vector to a corner, so
        // its sign tells which side of the infinite line that corner lies on.
        int fAB1 = (y2 - y1) * (rx1 - x1) - (x2 - x1) * (ry2 - y1);
        int fAB2 = (y2 - y1) * (rx2 - x1) - (x2 - x1) * (ry1 - y1);
        int fAB3 = (y2 - y1) * (rx2 - x1) - (x2 - x1) * (ry2 - y1);
        // The segment misses only when all four corners are strictly on the same side. A corner
        // lying exactly on the line gives 0 and counts as a hit.
        if (fAB > 0 && fAB1 > 0 && fAB2 > 0 && fAB3 > 0) {
            return false;
        }
        if (fAB < 0 && fAB1 < 0 && fAB2 < 0 && fAB3 < 0) {
            return false;
        }
        
        return true;
    }
    
    // Whether point (x, y) lies inside the rectangle, edges included
    public final static boolean rectContains(int rx, int ry, int rw, int rh, int x, int y) {
        // left and top edges
        if (rx > x || ry > y) {
            // The right and bottom edges below use < rather than <=, so the point (rx+rw, ry+rh)
            // counts as inside. This differs from the half-open edges of rectsOverlap.
            return false;
        }
        
        // right and bottom edges
        if ((rx + rw) < x) {
            return false;
        }
        if ((ry + rh) < y) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Same half-open edge rules as rectsOverlap, which it calls unchanged.
     */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return Utils.rectsOverlap(x1, y1, w1, h1, x2, y2, w2, h2);
    }
    
    /**
     * Reads four bytes big-endian starting at offset. Example: 00 00 01 02 gives 258.
     */
    public static int readInt(byte[] data, int offset) {
        // Returns 0 when fewer than four bytes remain or the array is null, which cannot be told
        // apart from a stored zero.
        if (data == null || (offset + 3) >= data.length) {
            return 0;
        }
        
        int b0 = (data[offset] & 0xff);
        int b1 = (b0 << 8) | (data[offset + 1] & 0xff);
        int b2 = (b1 << 8) | (data[offset + 2] & 0xff);
        int b3 = (b2 << 8) | (data[offset + 3] & 0xff);
        
        return b3;
    }
    
    /**
     * Shared by randomDigit and randomRange, so their calls advance one sequence.
     */
    private static Random random = new Random();
    
    /**
     * For a positive max, the result lies in 0..max-1. A max of 0 throws ArithmeticException from
     * the remainder.
     */
    public final static int randomDigit(int max) {
        return Math.abs(random.nextInt() % max);
    }
    
    public final static int randomRange(int min, int max) {
        int result = random.nextInt();
        if (result < 0) {
            result = -result;
        }
        // Gives a value in min..max inclusive. Example: min=3, max=5 takes the non-negative value
        // modulo 3, giving 0-2, then adds 3.
        result = result % (max - min + 1) + min;
        
        return result;
    }
    
    /**
     * Returns a new array with the same values, or null when src is null.
     */
    public static int[] copyArray(int[] src) {
        int[] duplicate = null;
        
        if (src != null) {
            duplicate = new int[src.length];
            System.arraycopy(src, 0, duplicate, 0, src.length);
        }
        
        return duplicate;
    }
    
    /**
     * When visibleSize > contentSize, returns selected - start clamped to the range from
     * contentSize - visibleSize up to 0. Otherwise it returns half the surplus. Example: visible
     * 200, content 100, start 0, selected -150 gives -150, which is clamped to -100. Visible 80
     * with content 100 gives 10.
     */
    public static int computeScrollOffset(int start, int visibleSize, int contentSize, int selected) {
        int offset = 0;
        
        if (visibleSize > contentSize) {
            offset = selected - start;
            if (offset > 0) {
                offset = 0;
            } else if (offset < (contentSize - visibleSize)) {
                offset = (contentSize - visibleSize);
            }
        } else {
            offset = (contentSize - visibleSize) / 2;
        }
        
        return offset;
    }
    
    /**
     * Eases src toward target by 40% of the gap per call. Example: 0 toward 100 gives 40, then 64,
     * then 78. With flag set, a gap under 30 jumps straight to target.
     */
    public final static int smooth(int src, int target, boolean flag) {
        int result = src;
        
        if (src != target) {
            if (flag && Math.abs(src - target) < 30) {
                result = target;
            } else {
                int orignal = result;
                
                result = (result * 3 + target * 2) / 5;
                
                // Integer division can leave the value stuck. Example: 0 toward -1 gives -2/5 = 0.
                // Snapping to target when nothing changed ensures repeated calls always arrive.
                if (orignal == result) {
                    result = target;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Puts low in bits 0-15 and high in bits 16-31. Example: packShorts(1, 2) = 0x00020001 =
     * 131073. lowWord and highWord reverse it.
     */
    public static int packShorts(int low, int high) {
        return (low & 0xffff) | ((high & 0xffff) << 16);
    }
    
    public static int lowWord(int data) {
        return (data & 0xffff);
    }
    
    public static int highWord(int data) {
        // The mask after the shift discards the sign bits an arithmetic shift copies in, so the
        // result is always 0..65535.
        return ((data >> 16) & 0xffff);
    }
    
    /**
     * Appends strings[0] up to strings[count-1] directly after one another. Null entries and
     * indexes past the array end are skipped, and a null array gives "".
     */
    public static String joinStrings(String[] strings, int split, int count) {
        StringBuffer sb = new StringBuffer();
        if (strings != null) {
            for (int i = 0; i < count; ++i) {
                if (i < 0 || i >= strings.length) {
                    continue;
                }
                if (strings[i] != null) {
                    sb.append(strings[i]);
                }
            }
        }
        return sb.toString();
    }
    
    /**
     * Prints only when msg is non-null, prefixed with "DEBUG: ".
     */
    public static void debug(Object msg) {
        int level = 0;
        Object x = msg;
        if (msg != null) {
            System.out.println("DEBUG: " + x.toString());
        }
    }
    
    /**
     * A null message is ignored. Otherwise it goes to standard error and, with a fixed prefix, to
     * ColorText.colorize in colour 0xff0000; the result is posted through MessageBoard.addPopup.
     */
    public static void error(Object msg) {
        if (msg == null) {
            return;
        }
        System.err.println("ERROR: " + msg.toString());
        MessageBoard.addPopup(ColorText.colorize("\u3010\u9519\u8bef\u3011:" + msg.toString(), 0xff0000));
    }
    
    /**
     * Reads the standard MIDP system property. Any value containing "true" counts, and a missing
     * property counts as false.
     */
    public static boolean supportsVideoCapture() {
        String value = System.getProperty("supports.video.capture");
        if (value == null) {
            return false;
        }
        
        if (value.indexOf("true") >= 0) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Adds delta, then clamps. Example: 8 + 5 within 0..10 gives 10. If min > max, max wins
     * because it is applied last.
     */
    public static int clampValue(int current, int delta, int min, int max) {
        int result = current + delta;
        if (result < min) {
            result = min;
        }
        if (result > max) {
            result = max;
        }
        return result;
    }
    
    /**
     * An empty vector gives null, not an empty array. Null elements stay null in the result, and a
     * non-String element throws ClassCastException.
     */
    public final static String[] toStringArray(Vector v) {
        if (v.size() <= 0) {
            return null;
        }
        
        String[] arr = new String[v.size()];
        for (int i = 0; i < v.size(); ++i) {
            String str = (String) v.elementAt(i);
            if (str == null) {
                continue;
            }
            
            arr[i] = str;
        }
        
        return arr;
    }
    
    /**
     * As with toStringArray, an empty vector gives null. Null elements become -1, which matches
     * the nulls addOption stores for non-positive values.
     */
    public final static int[] toIntArray(Vector v) {
        if (v.size() <= 0) {
            return null;
        }
        
        int[] arr = new int[v.size()];
        for (int i = 0; i < v.size(); ++i) {
            Integer iNum = (Integer) v.elementAt(i);
            if (iNum == null) {
                arr[i] = -1;
            } else {
                arr[i] = iNum.intValue();
            }
        }
        
        return arr;
    }
    
    // Whether the index is out of range for the given array or vector
    public static boolean isInvalidIndex(int selected, Object obj) {
        if (obj == null) {
            return true;
        }
        
        // Any type not listed here keeps size 0, so every index counts as invalid for it.
        int size = 0;
        if (obj instanceof byte[]) {
            byte[] tmp = (byte[]) obj;
            size = tmp.length;
        } else if (obj instanceof short[]) {
            short[] tmp = (short[]) obj;
            size = tmp.length;
        } else if (obj instanceof int[]) {
            int[] tmp = (int[]) obj;
            size = tmp.length;
        } else if (obj instanceof String[]) {
            String[] tmp = (String[]) obj;
            size = tmp.length;
        } else if (obj instanceof Vector) {
            Vector tmp = (Vector) obj;
            size = tmp.size();
        }
        if (selected < 0 || selected >= size) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Requires arr to be sorted ascending. Returns the index of some element equal to item, or -1
     * if none matches or arr is null.
     */
    public final static int binarySearch(short[] arr, int item) {
        if (arr == null) {
            return -1;
        }
        
        int startIdx = 0;
        int endIdx = arr.length - 1;
        int midIdx = (startIdx + endIdx) >> 1;
        
        int status = 0;
        while (startIdx <= endIdx) {
            // Both operands fit in int after widening from short, so the difference cannot
            // overflow.
            status = item - arr[midIdx];
            if (status == 0) {
                return midIdx;
            }
            
            if (status > 0) {
                startIdx = midIdx + 1;
            } else {
                endIdx = midIdx - 1;
            }
            
            midIdx = (startIdx + endIdx) >> 1;
        }
        
        return -1;
    }
    
    /**
     * Sums byte[] lengths plus the lengths of each RecordCache's data and extra arrays. Null
     * values and every other type add nothing.
     */
    public static int totalByteSize(Hashtable map) {
        if (map == null) {
            return 0;
        }
        
        int total = 0;
        
        byte[] bytes = null;
        RecordCache record = null;
        Enumeration e = map.elements();
        while (e.hasMoreElements()) {
            Object data = e.nextElement();
            if (data == null) {
                continue;
            }
            
            if (data instanceof byte[]) {
                bytes = (byte[]) data;
                total += bytes.length;
            } else if (data instanceof RecordCache) {
                record = (RecordCache) data;
                if (record.data != null) {
                    total += record.data.length;
                }
                if (record.extra != null) {
                    total += record.extra.length;
                }
            }
        }
        
        return total;
    }
    
    /**
     * Treats val as a count of tenths: exactly one digit goes after the point, then trailing zeros
     * and a bare point are trimmed. Examples: 123 gives "12.3", 120 gives "12", 5 gives "0.5", -45
     * gives "-4.5" and 0 gives "0".
     */
    public static String formatDecimal(int val, int decimalDigits) {
        if (val == 0) {
            return String.valueOf(val);
        }
        
        int absVal = val;
        if (val < 0) absVal = -absVal;
        
        String valStr = String.valueOf(absVal);
        try {
            // For a single-digit value decimalIdx is 0, so the else branch just prefixes "0.". The
            // loop there adds no zeros.
            int decimalIdx = valStr.length() - 1;
            if (decimalIdx > 0) {
                String decimalPart = valStr.substring(0, decimalIdx);
                String decimalFrac = valStr.substring(decimalIdx);
                valStr = decimalPart + "." + decimalFrac;
            } else {
                int zeroCount = -decimalIdx;
                for (int i = 0; i < zeroCount; ++i) {
                    valStr = "0" + valStr;
                }
                valStr = "0." + valStr;
            }
            
            // Trims '0' characters from the right and stops at the first other character, dropping
            // it too only if it is the point. Example: "10.0" becomes "10.", then "10".
            for (;;) {
                if (valStr.length() <= 0) {
                    break;
                }
                
                char lastDigit = valStr.charAt(valStr.length() - 1);
                if (lastDigit == '0') {
                    valStr = valStr.substring(0, valStr.length() - 1);
                } else {
                    if (lastDigit == '.') {
                        valStr = valStr.substring(0, valStr.length() - 1);
                    }
                    break;
                }
            }
        } catch (Exception e) {
        }
        
        // The sign is added after formatting the absolute value, so the trimming never sees the
        // '-'.
        if (val < 0) {
            valStr = "-" + valStr;
        }
        
        return valStr;
    }
    
    /**
     * Appends to both vectors together so that index i of keys pairs with index i of values.
     * Non-positive values are stored as null.
     */
    public static void addOption(Vector keys, String key, Vector values, int value) {
        keys.addElement(key);
        values.addElement((value <= 0) ? null : new Integer(value));
    }
    
    /**
     * True for null or text that is only whitespace.
     */
    public static boolean isBlank(String text) {
        if (text == null) {
            return true;
        }
        
        if (text.trim().equals("")) {
            return true;
        }
        
        return false;
    }
    
    /**
     * With add true, ORs bits in; otherwise it clears them. Example: setBits(true, 0x4, 0x1) gives
     * 0x5, and setBits(false, 0x4, 0x5) gives 0x1.
     */
    public static int setBits(boolean add, int bits, int value) {
        if (add) {
            value |= bits;
        } else {
            value &= ~bits;
        }
        
        return value;
    }
    
    /**
     * True if any of the given bits is set, not all of them. Example: hasBits(0x6, 0x2) is true.
     */
    public static boolean hasBits(int bits, int value) {
        if ((value & bits) != 0) {
            return true;
        }
        
        return false;
    }
    
    public final static boolean openUrl(String url) {
        boolean result = false;
        
        // Returns true once platformRequest accepts the URL, and false only when it throws
        // ConnectionNotFoundException. The boolean that platformRequest returns is not inspected.
        try {
            ((MIDlet) GameMIDlet.instance).platformRequest(url);
            
            result = true;
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    // Whether the string contains only decimal digits
    public static boolean isNumeric(String str) {
        if (Utils.isBlank(str)) {
            return false;
        }
        
        char ch = ' ';
        for (int i = 0; i < str.length(); ++i) {
            ch = str.charAt(i);
            // Accepts ASCII 0-9 only, so a sign, a point or inner spaces give false. Length is not
            // limited, so a true result does not mean parseInt will fit the value in an int.
            if (ch < '0' || ch > '9') {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Zero and negative amounts are returned as plain numbers. 100000000 and up is divided by
     * 100000000, and 100000 and up by 10000, each with a fixed unit suffix. Example: 250000 gives
     * 25 plus the suffix. Division truncates.
     */
    public static String formatAmount(int money, int size) {
        if (money <= 0) {
            return money + "";
        }
        
        if (money >= 100000000) {
            return money / 100000000 + "\u4ebf";
        }
        
        if (money >= 100000) {
            return money / 10000 + "\u4e07";
        }
        
        return money + "";
    }
    
    /**
     * Nulls every slot in place; the array keeps its length.
     */
    public static void clearUnits(Unit[] units) {
        if (units == null) {
            return;
        }
        
        for (int i = 0; i < units.length; ++i) {
            units[i] = null;
        }
    }
    
    /**
     * Integer percentage, truncated. Example: percent(1, 3) is 33. A zero divisor gives 0 instead
     * of throwing.
     */
    public static int percent(int dividend, int divisor) {
        if (divisor == 0) {
            return 0;
        }
        
        return (dividend * 100 / divisor);
    }
    
    /**
     * Each positive amount adds a fixed label, the number and a separator, which is a newline when
     * break_ is set and a space otherwise. The last separator is kept, and all-zero input gives
     * "".
     */
    public static String formatRewards(int gold, int prestige, int copper, boolean break_) {
        StringBuffer sb = new StringBuffer();
        
        if (gold > 0) {
            sb.append("\u5143\u5b9d");
            sb.append(gold);
            sb.append(((break_) ? "\n" : " "));
        }
        
        if (prestige > 0) {
            sb.append("\u58f0\u671b");
            sb.append(prestige);
            sb.append(((break_) ? "\n" : " "));
        }
        
        if (copper > 0) {
            sb.append("\u94dc\u94b1");
            sb.append(copper);
            sb.append(((break_) ? "\n" : " "));
        }
        
        return sb.toString();
    }
    
    /**
     * Same layout as formatRewards, but the labels come from Constants.firstLabel, secondLabel and
     * thirdLabel.
     */
    public static String formatCosts(int gem, int gold, int copper, boolean break_) {
        StringBuffer sb = new StringBuffer();
        
        if (gem > 0) {
            sb.append(Constants.firstLabel);
            sb.append(gem);
            sb.append(((break_) ? "\n" : " "));
        }
        
        if (gold > 0) {
            sb.append(Constants.secondLabel);
            sb.append(gold);
            sb.append(((break_) ? "\n" : " "));
        }
        
        if (copper > 0) {
            sb.append(Constants.thirdLabel);
            sb.append(copper);
            sb.append(((break_) ? "\n" : " "));
        }
        
        return sb.toString();
    }
    
    /**
     * A blank path is returned unchanged, including null.
     */
    public static String normalizePath(String path) {
        if (Utils.isBlank(path)) {
            return path;
        }
        
        // Strip each "/c" marker together with the six characters after it
        int separatorIdx = -1;
        String tmpPath = null;
        do {
            separatorIdx = path.indexOf("/c");
            // Only markers after the first character are removed, because an index of 0 ends the
            // loop. Each pass re-searches from the start, so every later marker is removed.
            if (separatorIdx > 0) {
                tmpPath = path.substring(0, separatorIdx);
                // Skips the two marker characters plus six more. Example: "ab/c123456xy" becomes
                // "abxy".
                path = tmpPath + path.substring((separatorIdx + 8), path.length());
            } else {
                break;
            }
        } while (true);
        
        // Strip each "/p" marker
        do {
            separatorIdx = path.indexOf("/p");
            if (separatorIdx > 0) {
                tmpPath = path.substring(0, separatorIdx);
                // Only the two marker characters are removed here; the text after them is kept.
                path = tmpPath + path.substring((separatorIdx + 2), path.length());
            } else {
                break;
            }
        } while (true);
        
        return path;
    }
    
    /**
     * Finds the first element identical to element, compared with != rather than equals, and
     * replaces it with null. Later elements keep their indexes, and the method returns after the
     * first match.
     */
    public static void nullifyElement(Vector v, Object element, boolean flag) {
        if (v == null || element == null) {
            return;
        }
        
        Object obj = null;
        for (int i = 0; i < v.size(); ++i) {
            obj = v.elementAt(i);
            if (obj == null) {
                continue;
            }
            
            if (obj != element) {
                continue;
            }
            
            v.removeElementAt(i);
            
            v.insertElementAt(null, i);
            
            return;
        }
    }
    
    // Decodes a percent-encoded UTF-8 string
    public static String decodeUrl(String url) {
        char c;
        int i, v;
        // Each character becomes one byte: a %XX escape gives its hex value, and any other
        // character its low 8 bits. The bytes are then read as UTF-8, so %E4%B8%AD forms one
        // character.
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        char[] chars = url.toCharArray();
        DataOutputStream dos = null;
        String value = null;
        try {
            i = 0;
            dos = new DataOutputStream(bs);
            while (i < chars.length) {
                c = chars[i++];
                switch (c) {
                    case '%': {
                        StringBuffer sb = new StringBuffer();
                        sb.append(chars[i++]);
                        sb.append(chars[i++]);
                        // A '%' with fewer than two characters after it, or with non-hex digits,
                        // throws. The catch below then leaves value null, so a malformed input
                        // returns null.
                        c = (char) Integer.valueOf(sb.toString(), 16).intValue();
                        break;
                    }
                }
                
                dos.writeByte(c);
            }
            
            dos.flush();
            bs.flush();
            byte[] bytes = bs.toByteArray();
            
            value = decodeUtf8(bytes, 0, bytes.length);
        } catch (Exception e) {
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
                if (bs != null) {
                    bs.close();
                }
            } catch (Exception e) {
            }
        }
        
        return value;
    }
    
    /**
     * Decodes UTF-8 by hand, advancing i past continuation bytes inside each branch. A sequence
     * cut off at the end of the array throws ArrayIndexOutOfBoundsException.
     */
    private static String decodeUtf8(byte[] bytes, int start, int size) {
        char c;
        StringBuffer sb = new StringBuffer();
        
        int limit = start + size;
        for (int i = start; i < limit; ++i) {
            c = 0;
            
            // A lead byte below 0x80 is ASCII and is copied as it is.
            if ((bytes[i] & 0x80) == 0) {
                c = (char) bytes[i];
            } else if ((bytes[i] & 0xe0) == 0xc0) {
                c |= (bytes[i++] & 0x1f) << 6;
                c |= (bytes[i] & 0x3f);
            } else if ((bytes[i] & 0xf0) == 0xe0) {
                c |= (bytes[i++] & 0x0f) << 12;
                c |= (bytes[i++] & 0x3f) << 6;
                c |= (bytes[i] & 0x3f);
            } else if ((bytes[i] & 0xf8) == 0xf0) {
                int cp = (bytes[i++] & 0x07) << 18;
                cp |= (bytes[i++] & 0x3f) << 12;
                cp |= (bytes[i++] & 0x3f) << 6;
                cp |= (bytes[i] & 0x3f);
                // Code points above 0xFFFF do not fit in one char, so they are split into a UTF-16
                // surrogate pair. The high half is appended here, and the low half goes in c.
                cp -= 0x10000;
                sb.append((char) (0xd800 + (cp >> 10)));
                c = (char) (0xdc00 + (cp & 0x3ff));
            } else {
                c = '?';
            }
            
            sb.append(c);
        }
        
        return sb.toString();
    }
    
}
