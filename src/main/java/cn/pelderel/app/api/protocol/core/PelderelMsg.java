/*
 * Holds one protocol message: its command type, the generator that produced it, the command text
 * and the raw bytes. Building from a generator fills the text at once, while building from bytes
 * leaves type, generator and text for the caller to set.
 */
package cn.pelderel.app.api.protocol.core;

import cn.pelderel.app.api.protocol.core.generator.ICMDGenerator;

import java.util.logging.Logger;

/**
 * 消息对象封装<br>
 *
 */
public class PelderelMsg {

    private static final Logger LOG = Logger.getLogger(PelderelMsg.class.getName());

    /**
     * 命令类型<br>
     *
     */
    private CMDType type;

    /**
     * 命令生成器
     */
    private ICMDGenerator creator;

    /**
     * 命令数据（字符串）
     */
    private String CMD;

    /**
     * 原始数据
     */
    private byte[] data;

    public PelderelMsg() {
        super();
    }

    public PelderelMsg(byte[] data) {
        this.data = data;
    }

    /**
     * The command text is taken once here, so a later setCreator does not regenerate it; a null
     * generator throws NullPointerException.
     */
    public PelderelMsg(ICMDGenerator vCreator) {
        super();
        creator = vCreator;
        CMD = this.creator.createCMD();
    }

    public CMDType getType() {
        return type;
    }

    public void setType(CMDType type) {
        this.type = type;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Encodes with the platform default charset.
     */
    public void setData(String str) {
        this.data = str.getBytes();
    }

    public String getCMD() {
        return CMD;
    }

    public void setCMD(String CMD) {
        this.CMD = CMD;
    }


    public ICMDGenerator getCreator() {
        return creator;
    }

    public void setCreator(ICMDGenerator creator) {
        this.creator = creator;
    }

    /**
     * 构造一个空的消息对象
     *
     * @param mac 未使用
     * @return 新的消息对象
     */
    public static PelderelMsg buildMsg(String mac) {
        return new PelderelMsg();
    }
}
