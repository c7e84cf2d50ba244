/*
 * Holds one parsed gateway reply: its command type, its operation type, the raw text, a copy of
 * that text passed through XmlUtils.removeResultFlag, string attributes keyed by the ATTRS_
 * constants, and an optional item list. It implements Serializable, which lets CallReveiverChain
 * put it into broadcast intents.
 */
package cn.pelderel.app.api.protocol.core.resolve;

import cn.pelderel.app.api.protocol.core.CMDType;
import cn.pelderel.app.api.protocol.core.OperaterType;
import cn.pelderel.app.common.StringUtils;
import cn.pelderel.app.common.XmlUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 指令应答实体对象(完全解析后的应答对象)
 */
public class CMDResult implements Serializable {
    public final static String RESULT = "result";

    public final static String ATTRS_ID = "id";
    public final static String ATTRS_IP = "ip";
    public final static String ATTRS_STATE = "state";
    public final static String ATTRS_VAL = "value";
    public final static String ATTRS_DATA = "data";
    public final static String ATTRS_TYPE = "type";
    public final static String ATTRS_TOTAL = "total";
    public final static String ATTRS_FUNC = "func";
    public final static String ATTRS_SN = "sn";
    public final static String ATTRS_DEVICEID = "deviceid";
    public final static String ATTRS_SCENEID = "sceneid";
    public final static String ATTRS_MACADDRESS = "macaddress";
    public final static String ATTRS_TICK = "tick";

    public Map<String, String> attrs = new HashMap<String, String>();

    public CMDType cmdtype;

    public OperaterType otype;

    /**
     * These fields are public, but writing originalCMD directly leaves changeCMD unchanged;
     * setOriginalCMD keeps the two in step.
     */
    public String originalCMD;

    public String changeCMD;

    public List itemlist;

    public CMDResult() {
    }

    public CMDResult(CMDType cmdtype, OperaterType otype, String originalCMD) {
        this.cmdtype = cmdtype;
        this.otype = otype;
        // Uses the setter so that changeCMD is derived here as well.
        setOriginalCMD(originalCMD);
    }

    public OperaterType.Result getResult() {
        // Reads the attribute stored under "result" and maps it with OperaterType.Result.get.
        return OperaterType.Result.get(attrs.get(RESULT));
    }

    public String getAttrs(String key) {
        String s = attrs.get(key);
        // An attribute that StringUtils.isEmpty reports as empty comes back as "", and any other
        // value is trimmed, so a stored " 13 " is returned as "13".
        return (StringUtils.isEmpty(s)) ? "" : s.trim();
    }

    public void setAttr(String key, String val) {
        attrs.put(key, val);
    }

    public void setAttrs(Map<String, String> maps) {
        // putAll merges the maps: matching keys are overwritten and all other keys are kept.
        attrs.putAll(maps);
    }

    public CMDType getCmdtype() {
        return cmdtype;
    }

    public void setCmdtype(CMDType cmdtype) {
        this.cmdtype = cmdtype;
    }

    public OperaterType getOtype() {
        return otype;
    }

    public void setOtype(OperaterType otype) {
        this.otype = otype;
    }

    public String getOriginalCMD() {
        return originalCMD;
    }

    public CMDResult setOriginalCMD(String originalCMD) {
        // Returns this, which lets FirstParseChain pass the updated object straight to
        // chain.execute.
        this.originalCMD = originalCMD;
        this.changeCMD = XmlUtils.removeResultFlag(originalCMD);
        return this;
    }

    public String getRemoveFlagCMD() {
        return this.changeCMD;
    }

    public void setItemlist(List itemlist) {
        this.itemlist = itemlist;
    }

    public List getItemlist() {
        // When no list is set, a new empty list is returned, so items added to that returned list
        // are not kept in this object.
        return itemlist == null ? new ArrayList(0) : itemlist;
    }
}
