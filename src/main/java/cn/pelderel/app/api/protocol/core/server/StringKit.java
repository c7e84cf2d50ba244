package cn.pelderel.app.api.protocol.core.server;

/**
 * 字节与字符串转换工具
 */
public class StringKit {

    /**
     * 字节数组转十六进制文本, 大写, 以空格分隔, 如 {0x51, 0xA1} 得 "51 A1"
     */
    public static String toHexString(byte[] bts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bts.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bts[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 整数转 len 个字节, 高位在前, 如 toByteArray(139, 2) 得 {0x00, 0x8B}
     */
    public static byte[] toByteArray(int value, int len) {
        byte[] b = new byte[len];
        for (int i = len - 1; i >= 0; i--) {
            b[i] = (byte) value;
            value >>= 8;
        }
        return b;
    }
}
