package cn.pelderel.app.api.protocol.core.server;

import java.util.Arrays;

/**
 * 中转协议的 4 字节包头。取值来自 DataPkg 与 HeartPhonePkg 的 main() 样例包:
 * 数据包 51 A1 01 00, 手机心跳包 AA 55 02 00。
 */
public enum HeadType {
    HEAD_DATA(new byte[]{0x51, (byte) 0xA1, 0x01, 0x00}),
    HEAD_HEART_PHONE(new byte[]{(byte) 0xAA, 0x55, 0x02, 0x00});

    private final byte[] bytes;

    HeadType(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    /**
     * 未知包头返回 null
     */
    public static HeadType get(byte[] head) {
        for (HeadType h : HeadType.values()) {
            if (Arrays.equals(h.bytes, head)) {
                return h;
            }
        }
        return null;
    }
}
