/*
 * Builds and parses the phone heartbeat packet. A received packet has a 4-byte head, 2 reserved
 * bytes, the phone address, the host address and an 11-byte app id, 29 bytes in all. The string
 * constructor sets the head to HEAD_HEART_PHONE and sets both addresses for buildData. The byte
 * constructor reads a received packet through loadData, after which getSrcMac returns the phone
 * address and getDesMac returns the host address.
 */
package cn.pelderel.app.api.protocol.core.server;

import java.util.ArrayList;

public class HeartPhonePkg extends BasePkg {

    private byte[] _reserve = new byte[2];
    private byte[] _serial_phone = new byte[6];
    private byte[] _serial_host = new byte[6];
    private byte[] _appid = new byte[11];

    public HeartPhonePkg(String phonemac, String hostmac, String appid) {
        this.head = HeadType.HEAD_HEART_PHONE;
        // These calls replace the 6-byte arrays with whatever arrays the hex converter returns.
        _serial_phone = HexStrToBytes(phonemac);
        _serial_host = HexStrToBytes(hostmac);
        //TODO 此处应该补全appid
    }

    public HeartPhonePkg(byte[] data) {
        loadData(data);
    }


    public String getSrcMac() {
        return this.parserMac(_serial_phone);
    }

    public String getDesMac() {
        return this.parserMac(_serial_host);
    }


    @Override
    public void loadData(byte[] data) {
        // Requires 18 + 11 = 29 bytes, which ends the app id field; anything longer is ignored.
        if (data == null || data.length < 18 + _appid.length) {
            throw new IllegalArgumentException("heart package too short");
        }
        byte[] _head = new byte[4];
        System.arraycopy(data, 0, _head, 0, 4);
        this.head = HeadType.get(_head);
        // The offsets are head 0-3, reserved 4-5, phone 6-11, host 12-17 and app id 18-28.
        System.arraycopy(data, 4, this._reserve, 0, _reserve.length);
        System.arraycopy(data, 6, this._serial_phone, 0, _serial_phone.length);
        System.arraycopy(data, 12, this._serial_host, 0, _serial_host.length);
        System.arraycopy(data, 18, this._appid, 0, _appid.length);
    }

    @Override
    public byte[] buildData() {
        ArrayList<byte[]> al = new ArrayList<byte[]>();
        al.add(this.head.getBytes());
        al.add(_reserve);
        al.add(_serial_phone);
        al.add(_serial_host);
        al.add(_appid);
        _finalData = writeData(al);
        return _finalData;
    }

    /**
     * Parses a hand-built 29-byte packet and prints the head and both addresses.
     */
    public static void main(String[] args) {
        byte[] data = new byte[29];
        data[0] = -86;
        data[1] = 85;
        data[2] = 2;
        data[6] = 57;
        data[7] = 48;
        data[8] = 54;
        data[9] = 55;
        data[10] = 49;
        data[11] = 99;
        data[12] = 100;
        data[13] = 48;
        data[14] = 102;
        data[15] = 48;
        data[16] = 56;
        data[17] = 49;
        data[18] = 48;
        data[19] = 48;
        data[20] = 54;
        data[21] = 48;
        data[22] = 54;
        data[23] = 69;
        data[24] = 49;
        data[25] = 52;
        data[26] = 54;
        data[27] = 50;
        data[28] = 49;
        HeartPhonePkg hpp = new HeartPhonePkg(data);
        System.out.println(hpp.getHead());
        System.out.println(hpp.getSrcMac());
        System.out.println(hpp.getDesMac());
    }
}
