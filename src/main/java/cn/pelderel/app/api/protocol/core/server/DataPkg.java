/*
 * Builds and parses the data packet. A received packet has a 4-byte head, 6-byte destination and
 * source addresses, a 2-byte sequence number, a 247-byte command field and a trailing length byte.
 * The string constructor fills the fields for sending, and buildData serializes them. The byte
 * constructor reads a received packet through loadData, after which getData, getSrcmac and
 * getDesmac decode it. The length byte holds the command text length plus 8, and getData subtracts
 * that 8 again.
 */
package cn.pelderel.app.api.protocol.core.server;

import java.util.ArrayList;
import java.util.Arrays;

public class DataPkg extends BasePkg {

    /**
     * loadData copies into these arrays, so their sizes fix how many bytes each field takes; the
     * string constructor replaces the address and sequence arrays with whatever the converters
     * return.
     */
    private byte[] _des_serial = new byte[6];
    private byte[] _src_serial = new byte[6];
    private byte[] _seq = new byte[2];//2bytes
    /**
     * This array is never replaced, so buildData always writes all 247 bytes, zeros included.
     */
    private byte[] _cmd_data = new byte[BUF_MAX];
    private byte[] _cmd_len = new byte[1];

    public DataPkg(String des, String src, int iseq, String cmdData) {
        this.head = HeadType.HEAD_DATA;
        _des_serial = HexStrToBytes(des);
        _src_serial = HexStrToBytes(src);
        _seq = StringKit.toByteArray(iseq, 2);

        // Text longer than 247 bytes in the platform default charset makes arraycopy throw
        // IndexOutOfBoundsException, and shorter text leaves the rest of the field zero.
        System.arraycopy(cmdData.getBytes(), 0, _cmd_data, 0, cmdData.getBytes().length);

        // A 20-byte command stores 28. At the 247-byte limit the value is 255, which wraps to a
        // negative byte but reads back as 255 when masked as unsigned.
        this._cmd_len[0] = (byte) (cmdData.getBytes().length + 6 + 2);
    }

    /**
     * Parses a received packet; loadData throws IllegalArgumentException when the array is too
     * short.
     */
    public DataPkg(byte[] data) {
        loadData(data);
    }


    public String getData() {//cmdData,0~247
        // the length byte is unsigned
        int len = ((_cmd_len[0] & 0xFF) - 6 - 2);
        // The length is clamped to 0..247, so a length byte below 8 gives an empty string and a
        // large value cannot read past the field. A stored 28 gives 20.
        len = Math.max(0, Math.min(len, _cmd_data.length));
        // Decodes with the platform default charset, the same charset getBytes uses in the string
        // constructor.
        return new String(Arrays.copyOf(_cmd_data, len));
    }

    public String getSrcmac() {
        return this.parserMac(_src_serial);
    }

    public String getDesmac() {
        return this.parserMac(_des_serial);
    }

    @Override
    public void loadData(byte[] data) {
        // Needs at least 18 + 247 + 1 = 266 bytes; any bytes after offset 265 are ignored.
        if (data == null || data.length < 18 + _cmd_data.length + 1) {
            throw new IllegalArgumentException("data package too short");
        }
        byte[] _head = new byte[4];
        System.arraycopy(data, 0, _head, 0, 4);
        this.head = HeadType.get(_head);
        // The offsets follow the layout: head 0-3, destination 4-9, source 10-15, sequence 16-17,
        // command 18-264 and length 265.
        System.arraycopy(data, 4, this._des_serial, 0, _des_serial.length);
        System.arraycopy(data, 10, this._src_serial, 0, _src_serial.length);
        System.arraycopy(data, 16, this._seq, 0, _seq.length);
        System.arraycopy(data, 18, this._cmd_data, 0, _cmd_data.length);
        System.arraycopy(data, 265, this._cmd_len, 0, 1);
    }

    @Override
    public byte[] buildData() {
        // The fields are appended in the same order that loadData reads them.
        ArrayList<byte[]> al = new ArrayList<byte[]>();
        al.add(this.head.getBytes());
        al.add(this._des_serial);
        al.add(this._src_serial);
        al.add(this._seq);
        al.add(this._cmd_data);
        al.add(this._cmd_len);
        _finalData = writeData(al);
        return this._finalData;
    }

    /**
     * Parses a hand-built 266-byte packet and prints both addresses, the head and the command text
     * that getData decodes through the final length byte.
     */
    public static void main(String[] args) {
        byte[] data = new byte[266];
        data[0] = 81;
        data[1] = -95;
        data[2] = 1;
        data[4] = -112;
        data[5] = 103;
        data[6] = 28;
        data[7] = -48;
        data[8] = -16;
        data[9] = -127;
        data[11] = 96;
        data[12] = 110;
        data[13] = 20;
        data[14] = 98;
        data[15] = 19;
        data[17] = -117;
        data[18] = 76;
        data[19] = 85;
        data[20] = 88;
        data[21] = 67;
        data[22] = 79;
        data[23] = 78;
        data[24] = 95;
        data[25] = 83;
        data[26] = 84;
        data[27] = 65;
        data[28] = 82;
        data[29] = 84;
        data[30] = 60;
        data[31] = 114;
        data[32] = 101;
        data[33] = 97;
        data[34] = 100;
        data[35] = 32;
        data[36] = 102;
        data[37] = 117;
        data[38] = 110;
        data[39] = 99;
        data[40] = 61;
        data[41] = 34;
        data[42] = 71;
        data[43] = 101;
        data[44] = 116;
        data[45] = 68;
        data[46] = 101;
        data[47] = 118;
        data[48] = 105;
        data[49] = 99;
        data[50] = 101;
        data[51] = 86;
        data[52] = 97;
        data[53] = 108;
        data[54] = 117;
        data[55] = 101;
        data[56] = 34;
        data[57] = 32;
        data[58] = 100;
        data[59] = 101;
        data[60] = 118;
        data[61] = 105;
        data[62] = 99;
        data[63] = 101;
        data[64] = 105;
        data[65] = 100;
        data[66] = 61;
        data[67] = 34;
        data[68] = 49;
        data[69] = 51;
        data[70] = 34;
        data[71] = 32;
        data[72] = 102;
        data[73] = 117;
        data[74] = 110;
        data[75] = 105;
        data[76] = 100;
        data[77] = 61;
        data[78] = 34;
        data[79] = 48;
        data[80] = 34;
        data[81] = 32;
        data[82] = 118;
        data[83] = 97;
        data[84] = 108;
        data[85] = 117;
        data[86] = 101;
        data[87] = 61;
        data[88] = 34;
        data[89] = 49;
        data[90] = 34;
        data[91] = 47;
        data[92] = 62;
        data[93] = 76;
        data[94] = 85;
        data[95] = 88;
        data[96] = 67;
        data[97] = 79;
        data[98] = 78;
        data[99] = 95;
        data[100] = 69;
        data[101] = 78;
        data[102] = 68;
        data[103] = 51;
        data[104] = 56;
        data[105] = 49;
        data[106] = 69;
        data[107] = 52;
        data[108] = 66;
        data[109] = 67;
        data[110] = 65;
        data[111] = 48;
        data[112] = 69;
        data[113] = 54;
        data[114] = 56;
        data[115] = 52;
        data[116] = 57;
        data[117] = 70;
        data[118] = 69;
        data[119] = 53;
        data[120] = 57;
        data[121] = 57;
        data[122] = 65;
        data[123] = 56;
        data[125] = 8;
        data[126] = 124;
        data[127] = -27;
        data[129] = 104;
        data[138] = 39;
        data[142] = -34;
        data[143] = 38;
        data[144] = 10;
        data[146] = -55;
        data[147] = 8;
        data[148] = -74;
        data[149] = 4;
        data[151] = 75;
        data[152] = 18;
        data[154] = 66;
        data[156] = 1;
        data[158] = 3;
        data[162] = -1;
        data[163] = -1;
        data[164] = -1;
        data[165] = -1;
        data[166] = -1;
        data[167] = -1;
        data[168] = 24;
        data[169] = 110;
        data[171] = 104;
        data[172] = 4;
        data[173] = 110;
        data[175] = 104;
        data[176] = -104;
        data[177] = 109;
        data[179] = 104;
        data[180] = -75;
        data[181] = -78;
        data[183] = 8;
        data[184] = 48;
        data[185] = 107;
        data[187] = 32;
        data[188] = 1;
        data[193] = 110;
        data[195] = 104;
        data[196] = -41;
        data[197] = 109;
        data[199] = 104;
        data[200] = -64;
        data[201] = 109;
        data[203] = 104;
        data[208] = 1;
        data[216] = 1;
        data[220] = -1;
        data[221] = -1;
        data[222] = -1;
        data[223] = -1;
        data[231] = 32;
        data[232] = -12;
        data[233] = -108;
        data[235] = 32;
        data[240] = 32;
        data[244] = 48;
        data[245] = 50;
        data[246] = -1;
        data[247] = -1;
        data[248] = -40;
        data[249] = 107;
        data[251] = 32;
        data[252] = 56;
        data[253] = 110;
        data[254] = 49;
        data[255] = 49;
        data[256] = -60;
        data[259] = 104;
        data[260] = 24;
        data[261] = 110;
        data[263] = 104;
        data[264] = 64;
        data[265] = 93;
        DataPkg dp = new DataPkg(data);
        System.out.println(dp.getDesmac());
        System.out.println(dp.getSrcmac());
        System.out.println(dp.getHead());
        System.out.println(dp.getData());
    }
}
