/*
 * Joins int arrays into one string. Each array is turned into bytes by xorToBytes, and the bytes
 * are packed in order into a buffer sized by the summed lengths. The buffer is then read as UTF-8.
 */
package util;

import java.nio.charset.StandardCharsets;

public abstract class IntArrayUtils {

    public static String concatToUtf8(int[]... arrays) {
        int length = arrays.length;
        int index = 0;
        int total = 0;
        for (int i = 0; i < length; i++) {
            // A null element throws NullPointerException here; no arrays gives an empty buffer and
            // so an empty string.
            total += arrays[i].length;
        }
        byte[] bytes = new byte[total];
        int offset = 0;
        while (index < length) {
            byte[] decoded = xorToBytes(arrays[index]);
            System.arraycopy(decoded, 0, bytes, offset, arrays[index].length);
            offset += arrays[index].length;
            index++;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    // Each value is XOR-ed with 0x11 and narrowed to a byte.
    public static byte[] xorToBytes(int[] values) {
        int length = values.length;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (values[i] ^ 0x11);
        }
        return bytes;
    }
}
