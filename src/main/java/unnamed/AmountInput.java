/*
 * Holds a label, a Vector of Integer values, an int default and a currency string, and converts
 * them to and from a byte array. toBytes writes the fields with DataOutputStream in a fixed order,
 * turning the Vector into a JSON array string first. fromBytes reads the fields back in the same
 * order and rebuilds the Vector through parseValues. Both directions log failures through the
 * logger and do not throw.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public final class AmountInput implements Bean {

	public String label;
	/**
	 * Elements must be Integer, because encodeValues casts each one and parseValues only adds
	 * Integers.
	 */
	public Vector values;
	public int defaultValue;
	public String currency;

	private Logger log = Logger.getLogger("AmountInput");


	/**
	 * A null Vector is written as an empty string. On decode, parseValues cannot parse that as
	 * JSON and returns an empty Vector, so null comes back as empty.
	 */
	private String encodeValues() {
		if (this.values == null) {
			return "";
		} else {
			JSONArray dataJsonArray = new JSONArray();
			for (int i = 0; i < this.values.size(); i++) {
				dataJsonArray.put(((Integer) this.values.elementAt(i)));
			}
			return dataJsonArray.toString();
		}
	}

	/**
	 * The field order here must match fromBytes exactly. writeUTF throws on a null label or
	 * currency; that is caught, and the method then returns null instead of bytes.
	 */
	public final byte[] toBytes() {
		byte[] bArr = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			dataOutputStream.writeUTF(this.label);
			dataOutputStream.writeUTF(encodeValues());
			dataOutputStream.writeInt(this.defaultValue);
			dataOutputStream.writeUTF(this.currency);
			bArr = byteArrayOutputStream.toByteArray();
			dataOutputStream.close();
			byteArrayOutputStream.close();
		} catch (Exception e) {
			this.log.log(0, new StringBuffer("state=encode failed`label=").append(this.label).append("`defVal=").append(this.defaultValue).append("`currency=").append(this.currency).toString());
		}
		return bArr;
	}

	/**
	 * If a read fails, fields assigned before the bad read keep their new values and the rest keep
	 * their old ones.
	 */
	public final void fromBytes(byte[] bytes) {
		try {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			this.label = dataInputStream.readUTF();
			this.values = parseValues(dataInputStream.readUTF());
			this.defaultValue = dataInputStream.readInt();
			this.currency = dataInputStream.readUTF();
			dataInputStream.close();
			byteArrayInputStream.close();

		} catch (Exception e) {
			this.log.log(0, "state=decode failed");
		}
	}

	private Vector parseValues(String dataStr) {
		Vector dataList = new Vector();
		try {
			JSONArray dataJsonArray = new JSONArray(dataStr);
			for (int i = 0; i < dataJsonArray.length(); i++) {
				dataList.addElement((Integer) dataJsonArray.get(i));
			}
		} catch (JSONException e) {
			this.log.log(0, new StringBuffer("method=decValLstJsonStr`state=failed`dataStr=").append(dataStr).toString());
		}
		return dataList;
	}

	/**
	 * This is a shallow copy: the new object shares the same values Vector, so element changes
	 * made through one are seen by the other.
	 */
	public final Bean copy() {
		AmountInput callback = new AmountInput();
		callback.label = this.label;
		callback.values = this.values;
		callback.defaultValue = this.defaultValue;
		callback.currency = this.currency;
		return callback;
	}
}
