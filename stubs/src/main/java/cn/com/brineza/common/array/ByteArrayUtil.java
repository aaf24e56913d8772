/*
 * Stand-in for the maker's utility library (cn.com.brineza.common), which is not to be had:
 * only the members that Security calls, written from what its callers expect.
 */
package cn.com.brineza.common.array;

import java.util.Arrays;

public class ByteArrayUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Two hex digits a byte, either case, no separators; null or "" gives an empty array.
     * It does not throw on a non-hex character: the byte it gives for one is never used, as the
     * callers check the hex themselves and refuse the value with their own message.
     */
    public static byte[] hexString2Bytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    /** Lower-case hex, two digits a byte, no separators. */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = HEX[(data[i] >> 4) & 0x0F];
            out[2 * i + 1] = HEX[data[i] & 0x0F];
        }
        return new String(out);
    }

    /** Consecutive chunks of packetLength bytes in order; the last one may be shorter. */
    public static byte[][] dataPacketed(byte[] data, int packetLength) {
        int count = (data.length + packetLength - 1) / packetLength;
        byte[][] packets = new byte[count][];
        for (int i = 0; i < count; i++) {
            int from = i * packetLength;
            packets[i] = Arrays.copyOfRange(data, from, Math.min(from + packetLength, data.length));
        }
        return packets;
    }

    /** length bytes of src from offset. */
    public static byte[] getSubArray(byte[] src, int offset, int length) {
        return Arrays.copyOfRange(src, offset, offset + length);
    }

    public static byte[] copyOf(byte[] original, int newLength) {
        return Arrays.copyOf(original, newLength);
    }

    public static byte[] copyOfRange(byte[] original, int from, int to) {
        return Arrays.copyOfRange(original, from, to);
    }

    public static class BigEndian {

        /** The low width bytes of value, most significant first. */
        public static byte[] toByteArray(int value, int width) {
            byte[] out = new byte[width];
            for (int i = width - 1; i >= 0; i--) {
                out[i] = (byte) value;
                value >>>= 8;
            }
            return out;
        }

        /** The bytes read as an unsigned big-endian number. */
        public static int toInt(byte[] data) {
            int value = 0;
            for (byte b : data) {
                value = (value << 8) | (b & 0xFF);
            }
            return value;
        }

        /** The bytes read as a big-endian IEEE-754 double, shorter arrays left-filled with zeros. */
        public static double byte2Double(byte[] data) {
            long bits = 0;
            for (byte b : data) {
                bits = (bits << 8) | (b & 0xFF);
            }
            return Double.longBitsToDouble(bits);
        }
    }
}
