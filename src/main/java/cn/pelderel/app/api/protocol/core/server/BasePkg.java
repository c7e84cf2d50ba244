/*
 * Base for fixed-layout binary packets. A subclass fills its byte-array fields either from a
 * received buffer through loadData or from its constructor arguments. buildData then joins those
 * fields in order through writeData and keeps the bytes in _finalData.
 */
package cn.pelderel.app.api.protocol.core.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 应用层协议，基础包类
 */
public abstract class BasePkg {
    public final static byte[] CMD_ONE = new byte[]{0x01};
    public final static byte[] CMD_TWO = new byte[]{0x02};
    public final static byte[] CMD_THREE = new byte[]{0x03};

    /**
     * Size of the command data field in DataPkg; a received DataPkg has 18 leading bytes, this
     * field and one length byte, 266 bytes in all.
     */
    public final static int BUF_MAX = 247;
    public byte[] cmd = new byte[1];
    public byte[] cmdId = new byte[1];
    public HeadType head;
    public byte[] _finalData;

    public HeadType getHead() {
        return head;
    }

    public void setHead(HeadType head) {
        this.head = head;
    }

    public abstract void loadData(byte[] data);

    public abstract byte[] buildData();

    public String parserMac(byte[] bts) {
        // Gives hex text with the spaces removed for a non-empty address, and a fixed default
        // string for an empty one.
        return (bts.length != 0) ? StringKit.toHexString(bts).replaceAll(" ", "") : "AABBCCDDEEFF";
    }

    public byte[] HexStrToBytes(String str) {
        return DigitalTransKit.hex2byte(str);
    }

    public String BytesToHexStr(byte[] bts) {
        return StringKit.toHexString(bts);
    }

    /**
     * Concatenates the arrays in list order. A null element throws outside the catch, and an
     * IOException makes the method return null.
     */
    public byte[] writeData(ArrayList<byte[]> datalist) {
        //创建输出流
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] destAray = null;
        try {
            Iterator<byte[]> iterator = datalist.iterator();
            while (iterator.hasNext()) {
                byte[] srcArray = iterator.next();
                bos.write(srcArray);
            }
            bos.flush();
            //将当前缓冲区全部转换成一个新的byte数组
            destAray = bos.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {

            }

        }
        return destAray;
    }

    public static void main(String[] args) {

    }

}
