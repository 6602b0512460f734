/*
 * Computes a checksum over the envelope's fields joined by backquotes and stores it in sign as
 * hex.
 */
package unnamed;

/**
 * 报文签名：sign 为 "id`service`channel`data" 的 UTF-8 字节的 Adler-32 校验值（十六进制）。
 * 服务端用同样的方法核对。
 */
public final class Signer {

    public static void sign(Envelope msg) {
        String text = new StringBuffer().append(msg.id).append('`').append(msg.service).append('`')
                .append(msg.channel).append('`').append(msg.data).toString();
        byte[] bytes = StringUtil.getBytes(text, PayloadCodec.ENCODING);
        // toHexString is lowercase and drops leading zeros.
        msg.sign = Integer.toHexString(PayloadCodec.checksum(bytes, 0, bytes.length));
    }
}
