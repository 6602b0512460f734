/*
 * Holds an input rule (label, numeric flag, regex and a list of widths) and turns it into bytes
 * and back as a Bean. toBytes writes UTF strings and a boolean in a fixed order, which fromBytes
 * reads back in the same order. Widths travel as a JSON array string. Failures are logged, not
 * thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public final class InputConstraint implements Bean {
    private Logger logger = Logger.getLogger("InputConstraint");
    public boolean numeric;
    public Vector widths;
    public String label;
    public String regex;
    /**
     * Returns null when any write fails, for instance when label or regex is null, because
     * writeUTF rejects null.
     */
    public final byte[] toBytes() {
        byte[] arr = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(label);
            dos.writeBoolean(numeric);
            dos.writeUTF(regex);
            dos.writeUTF(encodeWidths());
            arr = bos.toByteArray();
            dos.close();
            bos.close();
        } catch (Exception e) {
            logger.log(0, "method=encode`state=failed`label=" + label +
                    "`isNum=" + numeric + "`regxStr=" + regex);
        }
        return arr;
    }

    /**
     * A null list is written as empty text, which decodeWidths skips. Each element must be an
     * Integer, or the cast throws and toBytes returns null.
     */
    private String encodeWidths() {
        if (widths == null) {
            return "";
        }
        JSONArray json = new JSONArray();
        for (int i = 0; i < widths.size(); i++) {
            json.put((Integer) widths.elementAt(i));
        }
        return json.toString();
    }

    /**
     * Reads fields in the order toBytes wrote them; if a read fails, the fields already read keep
     * their new values.
     */
    public final void fromBytes(byte[] arr) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(arr);
            DataInputStream dis = new DataInputStream(bis);
            label = dis.readUTF();
            numeric = dis.readBoolean();
            regex = dis.readUTF();
            decodeWidths(dis.readUTF());
            dis.close();
            bis.close();
        } catch (Exception e) {
            logger.log(0, "state=decode failed`err=" + e.toString());
        }
    }

    private void decodeWidths(String str) {
        if (str == null || str.length() <= 0) {
            return;
        }
        try {
            JSONArray json = new JSONArray(str);
            // widths is replaced only after the text parses as JSON; elements are stored as
            // JSONArray.get returns them.
            widths = new Vector();
            for (int i = 0; i < json.length(); i++) {
                widths.addElement(json.get(i));
            }
        } catch (JSONException e) {
            logger.log(0, "method=decWidthLstJsonStr`state=failed`err=" +
                    e.toString());
        }
    }

    /**
     * The copy shares the same widths Vector instead of duplicating it.
     */
    public final Bean copy() {
        InputConstraint copy = new InputConstraint();
        copy.label = label;
        copy.numeric = numeric;
        copy.regex = regex;
        copy.widths = widths;
        return copy;
    }
}
