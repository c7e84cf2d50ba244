/*
 * Converts MAC address text into a fixed six-byte array for the protocol layer.
 */
package cn.pelderel.app.api.protocol.core.server;

/**
 * 数字转换工具
 */
public class DigitalTransKit {

    /**
     * MAC 文本 (12 位十六进制, 可带 ':' 等分隔符) 转 6 个字节; 位数不足时其余字节为 0
     */
    public static byte[] hex2byte(String hex) {
        byte[] b = new byte[6];
        String s = (hex == null) ? "" : hex.replaceAll("[^0-9A-Fa-f]", "");
        // Digit pairs beyond twelve digits and a trailing odd digit are ignored, and null gives
        // six zero bytes.
        for (int i = 0; i < b.length && 2 * i + 2 <= s.length(); i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
