/*
 * Lists the protocol commands, each paired with the string sent on the wire, and maps incoming
 * strings back to a command through get. Several constants share one wire string, so get can only
 * return the first of them in declaration order, and equals treats such constants as equal.
 */
package cn.pelderel.app.api.protocol.core;

/**
 * 命令枚举<br>
 *
 */
public enum CMDType {

    AddDevice("AddDevice"),
    CloseScene("CloseScene"),
    DeleteBuilding("DeleteBuilding"),
    DeleteDevice("DeleteDevice"),
    DeleteEvent("DeleteEvent"),
    DeleteFloor("DeleteFloor"),
    DeleteRoom("DeleteRoom"),
    DeleteScene("DeleteScene"),
    DeleteSchedule("DeleteSchedule"),
    ExecScene("ExecScene"),
    GetAudioSource("GetAudioSource"),//获取音源列表
    GetBuildingAttri("GetBuildingAttri"),
    /**
     * Shares "CloseScene" with CloseScene, so get("CloseScene") returns CloseScene and never this
     * constant.
     */
    GetCloseScene("CloseScene"),
    GetDeviceAttri("GetDeviceAttri"),
    GetDeviceOnlineStatus("GetDeviceOnlineStatus"),//查询已添加设备在线状态
    GetDeviceValue("GetDeviceValue"),
    GetDevicesInfo("GetDevicesInfo"),
    GetDevicesValue("GetDevicesValue"),
    GetEnabledScene("GetEnabledScene"),
    GetFloorAttri("GetFloorAttri"),
    GetIRDeviceInfo("GetIRDeviceInfo"),
    GetRoomAttri("GetRoomAttri"),
    GetRootConfig("GetRootConfig"),
    GetVedioSource("GetVedioSource"),//获取视源列表
    GetVersion("GetVersion"),
    GetTime("GetTime"),//取网关系统时间
    SyncTime("SyncTime"),//设置网关时间
    GetWarning("GetWarning"),
    GetZigbeeTopology("ZigbeeTopology"),
    IRStudyCancel("IRStudyCancel"),
    IRStudyEnter("IRStudyEnter"),
    IRStudyResult("IRStudyResult"),
    KeyEvent("KeyEvent"),//键值
    NewDevice("NewDevice"),
    PermitJoinNet("PermitJoinNet"),
    ReadPlayLists("ReadPlayLists"),//读播放列表
    ReportKeyValue("ReportKeyValue"),
    ReportMac("ReportMac"),//路由器上报mac地址
    SetAllOnOff("SetAllOnOff"),
    SetBuildingAttri("SetBuildingAttri"),
    SetDeviceAttri("SetDeviceAttri"),
    SetDeviceColor("SetColor"),//设置设备颜色
    SetDeviceFactoryNew("FactoryNew"),
    SetDeviceValue("SetDeviceValue"),
    SetDevicesInfo("SetDevicesInfo"),
    SetDevicesValue("SetDevicesValue"),
    SetDoorPasswordModify("DoorPwd"),//电子门锁
    SetEvent("SetEvent"),
    SetFloorAttri("SetFloorAttri"),
    SetIdentifyDevice("IdentifyDevice"),//鉴定设备
    SetOpenDoor("OpenDoor"),//电子门锁
    SetPlayLists("SetPlayLists"),//写播放列表
    SetRemoveItem("RemoveItem"),
    SetRoomAttri("SetRoomAttri"),
    SetRootConfig("SetRootConfig"),
    SetScene("SetScene"),
    SetSchedule("SetSchedule"),
    SetSelectDevice("SelectDevice"),
    SetTransparentData("TransparentData"),
    /**
     * Shares "TransparentData" with SetTransparentData, which get finds first for that string.
     */
    GetTransparentData("TransparentData"),
    SetWifiConfig("SetWifiConfig"),
    UpdateControlTable("UpdateControlTable"),//更新控制表
    SearchGateWay("SearchGateWay"),//扫描网关
    NULLTYPE("NULLTYPE");


    private String stringVal;

    CMDType(String strval) {
        this.stringVal = strval;
    }

    public String getStrVal() {
        return stringVal;
    }

    /**
     * Overloads rather than overrides Object.equals and compares wire strings, so
     * GetCloseScene.equals(CloseScene) is true; a null argument throws NullPointerException.
     */
    public boolean equals(CMDType cmd) {
        return (this.stringVal.equals(cmd.getStrVal()));
    }

    /**
     * Scans in declaration order and ignores case, so "addDevice" yields AddDevice; unknown or
     * null input returns null rather than NULLTYPE, so callers must check for null.
     */
    public static CMDType get(String str) {
        for (CMDType c : CMDType.values()) {
            if (c.getStrVal().equalsIgnoreCase(str)) {
                return c;
            }
        }
        return null;
    }
}
