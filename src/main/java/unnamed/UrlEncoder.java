/*
 * Percent-encodes a string for a URL. ASCII letters, digits and '-', '_', '.', '*' pass unchanged,
 * and a space becomes '+'. Every other character is turned into bytes in the platform encoding and
 * written as %XX in uppercase hex. The encoding comes from the microedition.encoding property, and
 * UTF-8 is used if it is absent or blank. When nothing needs changing, the input string itself is
 * returned.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public final class UrlEncoder {
    private static String ENCODING = "";
    /**
     * Indexed by character code below 256; true marks a character that is copied as it is.
     */
    private static boolean[] SAFE_CHARS = new boolean[256];

    static {
        int i;
        for (i = 97; i <= 122; i++) {
            SAFE_CHARS[i] = true;
        }
        for (i = 65; i <= 90; i++) {
            SAFE_CHARS[i] = true;
        }
        for (i = 48; i <= 57; i++) {
            SAFE_CHARS[i] = true;
        }
        SAFE_CHARS[32] = true;
        SAFE_CHARS[45] = true;
        SAFE_CHARS[95] = true;
        SAFE_CHARS[46] = true;
        SAFE_CHARS[42] = true;
        if ((ENCODING = System.getProperty("microedition.encoding")) == null || ENCODING.trim().length() == 0) {
            ENCODING = "UTF-8";
        }
    }

    private UrlEncoder() {
    }


    public static String encodeUrl(String url) {
        String result = null;
        String encoding;

        encoding = ENCODING;
        result = encodeUrl(url, encoding);


        return result;
    }

    private static String encodeUrl(String url, String encoding) {
        // Stays false only when every character is safe and none is a space; in that case url
        // itself is returned.
        boolean needToChange = false;
        boolean wroteUnencodedChar = false;
        StringBuffer out = new StringBuffer(url.length());
        // Holds the encoded bytes of one character at a time and is reset after each.
        ByteArrayOutputStream buf = new ByteArrayOutputStream(10);

        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(buf, encoding);
        } catch (UnsupportedEncodingException ex) {
            try {
                writer = new OutputStreamWriter(buf, ENCODING);
            } catch (UnsupportedEncodingException ex1) {
            }
        }

        for (int i = 0; i < url.length(); i++) {
            int c = url.charAt(i);
            if (c < 256 && SAFE_CHARS[c]) // Safe character
            {
                if (c == ' ') {
                    // Send '+' instead of % encoding.
                    c = '+';
                    needToChange = true;
                }
                out.append((char) c);
                wroteUnencodedChar = true;
            } else {
                try {
                    // A new writer is made after each run of safe characters, so every unsafe run
                    // starts from a fresh encoder state.
                    if (wroteUnencodedChar)
                    {
                        writer = new OutputStreamWriter(buf, encoding);
                        wroteUnencodedChar = false;
                    }
                    if (writer != null) {
                        writer.write(c);
                    }

                    // A high surrogate followed by a low surrogate is written as one pair.
                    if (c >= 0xD800 && c <= 0xDBFF) {
                        if ((i + 1) < url.length()) {
                            int d = url.charAt(i + 1);
                            if (d >= 0xDC00 && d <= 0xDFFF) {
                                writer.write(d);
                                i++;
                            }
                        }
                    }

                    // Flushing moves the writer's bytes into buf before they are read below.
                    writer.flush();
                } catch (IOException e) {
                    // On a write error the partial bytes are discarded, and the character is left
                    // out of the result.
                    buf.reset();
                    continue;
                }

                byte[] ba = buf.toByteArray();
                for (int j = 0; j < ba.length; j++) {
                    // Converting each byte in the buffer
                    out.append('%');
                    // The shift sign-extends negative bytes, so & 0xF keeps just the high nibble.
                    // For byte 0xC3 this gives 12, which toHexDigit turns into 'c' and the
                    // subtraction of 0x20 into 'C'. In UTF-8, 'é' therefore becomes "%C3%A9".
                    char ch = toHexDigit((ba[j] >> 4) & 0xF, 16);
                    // converting to use uppercase letter as part of the
                    // hex value if ch is a letter.
                    if (isAsciiLetter(ch)) {
                        ch -= 0x20;
                    }
                    out.append(ch);
                    ch = toHexDigit(ba[j] & 0xF, 16);
                    if (isAsciiLetter(ch)) {
                        ch -= 0x20;
                    }
                    out.append(ch);
                }
                buf.reset();
                needToChange = true;
            }
        }

        return (needToChange ? out.toString() : url);
    }

    private static boolean isAsciiLetter(char ch) {
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
            return true;
        }
        return false;
    }

    /**
     * Values 0 to 9 map to '0' to '9'. Values 10 to 15 are offset from 'W' (code 87) to give 'a'
     * to 'f', so 10 + 87 = 97 = 'a'. Values outside 0 to 15 give char 0.
     */
    private static char toHexDigit(int h, int N) {
        if (h >= 16 || h < 0) {
            return 0;
        }
        if (h < 10) {
            return (char) (h + '0');
        }
        return (char) (h + 'W');
    }
}
