/*
 * Static helpers that read and write the app's local SQLite tables through a greenDAO DaoSession,
 * covering devices, cameras, scenes stored as PATTERN rows, their ACTION rows and districts. Most
 * calls go through the session's typed DAOs. Counters and some bulk status updates instead build
 * raw SQL strings from the table-name constants and run them on dbsession.getDatabase(). Every
 * method takes the session as its first argument and keeps no state of its own, so the caller owns
 * the session and its lifetime. Several setters change the passed entity in memory before writing
 * it, so the caller's object already holds the new value even if the write then throws.
 */
package cn.pelderel.app.api;

import android.database.Cursor;

import cn.pelderel.app.bean.Action;
import cn.pelderel.app.bean.Camera;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.DeviceType;
import cn.pelderel.app.bean.District;
import cn.pelderel.app.bean.Pattern;
import cn.pelderel.app.dao.ActionDao;
import cn.pelderel.app.dao.CameraDao;
import cn.pelderel.app.dao.DaoSession;
import cn.pelderel.app.dao.DeviceDao;
import cn.pelderel.app.dao.DistrictDao;
import cn.pelderel.app.dao.PatternDao;

import java.util.List;

public class DBClient {
    
    /**
     * Table names spliced into raw SQL; a string that does not match the real table name makes
     * rawQuery or execSQL fail at run time rather than at compile time.
     */
    public static final String DEVICE = "DEVICE";
    public static final String FUNCTION = "FUNCTION";
    public static final String STATUS = "STATUS";
    public static final String ACTION = "ACTION";
    public static final String PATTERN = "PATTERN";
    public static final String DISTRICT = "DISTRICT";
    public static final String GATEWAY = "GATEWAY";
    public static final String CAMERA = "CAMERA";
    public static final String CONDITION = "CONDITION";
    
    /**
     * 获取数据表中id的最大值 
     * @param dbsession
     * @param table_name
     * @return
     */
    public static Long getMaxId(DaoSession dbsession, String table_name) {
        // max(_id) is an aggregate, so the query yields a single row; the loop keeps that row's
        // value, and cnt stays 0 only if no row is read.
        String sqlCnt = "select max(_id) from " + table_name;
        Cursor cursor = dbsession.getDatabase().rawQuery(sqlCnt, null);
        long cnt = 0;
        while (cursor.moveToNext()) {
            cnt = cursor.getLong(0);
        }
        cursor.close();
        return cnt;
    }
    
    /**
     * 获取当前控制的总设备数
     * @param dbsession
     * @return
     */
    public static int getTotalDevice(DaoSession dbsession) {
        // Counting distinct MACADDRESS instead of rows counts a unit once even when it is stored
        // as several rows, like the keys returned by getPanelKeyList; for example three key rows
        // on one MAC plus two CAMERA rows gives 1 + 2 = 3.
        String sqlCnt = "select count(distinct MACADDRESS) from " + DEVICE;
        Cursor cursor = dbsession.getDatabase().rawQuery(sqlCnt, null);
        int devices = 0;
        int cameras = 0;
        while (cursor.moveToNext()) {
            devices = cursor.getInt(0);
        }
        cursor.close();
        // The second query reuses the same cursor variable; the first cursor is closed before it
        // is reassigned.
        sqlCnt = "select count(*) from " + CAMERA;
        cursor = dbsession.getDatabase().rawQuery(sqlCnt, null);
        while (cursor.moveToNext()) {
            cameras = cursor.getInt(0);
        }
        int cnt = devices + cameras;
        cursor.close();
        return cnt;
    }
    
    /**
     * 获取数据表中下一个可插入的id
     * @param dbsession
     * @param table_name 
     * @return
     */
    public static Long getNextId(DaoSession dbsession, String table_name) {
        // Derived as the current maximum plus one, e.g. a highest _id of 7 gives 8; the id is only
        // computed, not reserved in the table.
        return getMaxId(dbsession, table_name) + 1;
    }
    
    /**
     * 根据设备的id获取设备信息
     * @param dbsession
     * @param id
     * @return
     */
    public static Device getDevice(DaoSession dbsession, long id) {
        DeviceDao dataDao = dbsession.getDeviceDao();
        // load looks the row up by primary key, so id is the _id value, and greenDAO returns null
        // when no row has that key.
        return dataDao.load(id);
    }
    
    /**
     * 删除指定设备
     * @param dbsession
     * @param device
     */
    public static void delDevice(DaoSession dbsession, Device device) {
        // delete matches the row by the entity's key, so the Device must carry its id.
        dbsession.getDeviceDao().delete(device);
    }
    
    /**
     * 获取指定类型设备总数
     * @param dbsession
     * @param typeList
     * @return
     */
    public static int getDeviceTotalNum(DaoSession dbsession, List<Integer> typeList) {
        DeviceDao dataDao = dbsession.getDeviceDao();
        // Type.in builds an IN (...) clause over typeList; the long count from the query is
        // narrowed to int.
        long cnt = dataDao.queryBuilder().where(DeviceDao.Properties.Type.in(typeList)).count();
        return (int) cnt;
    }

    /**
     * 根据设备类型获取所有此类型的设备
     * @param dbsession
     * @param typeList
     * @return
     */
    public static List<Device> getDeviceList(DaoSession dbsession, List<Integer> typeList) {
        DeviceDao dataDao = dbsession.getDeviceDao();
        return dataDao.queryBuilder().where(DeviceDao.Properties.Type.in(typeList)).list();
    }
    
    /**
     * 获取需要在app里显示的设备列表
     * @param dbsession
     * @return
     */
    public static List<Device> getDeviceList(DaoSession dbsession){
    	DeviceDao dataDao = dbsession.getDeviceDao();
    	// Each where call adds one more AND condition, so a device is kept only when its Type
    	// differs from all ten excluded types; hiding another type means adding one more notEq
    	// line here.
    	return dataDao.queryBuilder()
    			// 不要在app里显示的设备
    	    	.where(DeviceDao.Properties.Type.notEq(DeviceType.EQ_INFRARED_CONTROLLER))
    	    	.where(DeviceDao.Properties.Type.notEq(DeviceType.EQ_VIDEO))
    	    	.where(DeviceDao.Properties.Type.notEq(DeviceType.EQ_LIGHT_SENSOR))
    	    	.where(DeviceDao.Properties.Type.notEq(DeviceType.EQ_TEMPERATURE))
    	    	.where(DeviceDao.Properties.Type.notEq(DeviceType.EQ_HUMIDITY))
    	    	.where(DeviceDao.Properties.Type.notEq(DeviceType.EQ_AIR_QUALITY))
    	    	.where(DeviceDao.Properties.Type.notEq(DeviceType.EQ_AIR_CONDITIONER_INFRARED))
    	    	.where(DeviceDao.Properties.Type.notEq(DeviceType.EQ_PROJECTOR_INFRARED))
    	    	.where(DeviceDao.Properties.Type.notEq(DeviceType.EQ_TV_INFRARED))
    	    	.where(DeviceDao.Properties.Type.notEq(DeviceType.EQ_SCENE_PANEL))
       	.list();
    }
    
    /**
     * 获取指定房间所有设备信息
     * @param dbsession
     * @param roomid
     * @return
     */
    public static List<Device> getRoomDeviceList(DaoSession dbsession, long roomid) {
        DeviceDao dataDao = dbsession.getDeviceDao();
        // Filters only on Parent_id equal to roomid, with no type exclusions, so hidden types such
        // as sensors are included unlike in getDeviceList().
        return dataDao.queryBuilder()
                .where(DeviceDao.Properties.Parent_id.eq(roomid)).list();
    }
    
    /**
     * 获取所有设备
     * @param dbsession
     * @return
     */
    public static List<Device> getAllDeviceList(DaoSession dbsession){
    	DeviceDao dataDao = dbsession.getDeviceDao();
    	// No conditions at all: returns every DEVICE row, including the types getDeviceList()
    	// hides.
    	return dataDao.queryBuilder().list();
    }
    
    /**
     * 根据roomid查询所有pattern
     * @param roomid
     * @return
     */
    public static List<Pattern> getPatternList(DaoSession dbsession, long roomid) {
        PatternDao patternDao = dbsession.getPatternDao();
        List<Pattern> patterns;
        // roomid 0 is not treated as a room: it selects patterns whose EsType is the string "0",
        // the same query as getPatternList(dbsession); both branches sort by Top descending, then
        // by Id ascending among equal Top values.
        if (roomid == 0) {
            patterns = patternDao.queryBuilder()
                    .where(PatternDao.Properties.EsType.eq(String.valueOf(0)))
                    .orderDesc(PatternDao.Properties.Top)
                    .orderAsc(PatternDao.Properties.Id)
                    .list();
        } else {
            patterns = patternDao.queryBuilder()
                    .where(PatternDao.Properties.Roomid.eq(roomid))
                    .orderDesc(PatternDao.Properties.Top)
                    .orderAsc(PatternDao.Properties.Id)
                    .list();
        }
        return patterns;
    }
    
    /**
     * 获取指定房间的CAMERA，room_id为0时获取所有的CAMERA
     * @param dbsession
     * @param room_id
     * @return
     */
    public static List<Camera> getCameraList(DaoSession dbsession, long room_id){
        List<Camera> cameraList;
        CameraDao cameraDao = dbsession.getCameraDao();
        // A room_id of 0 skips the filter and returns every camera.
        if(room_id!=0)
            cameraList = cameraDao.queryBuilder().where(CameraDao.Properties.Room_id.eq(room_id)).list();
        else
            cameraList = cameraDao.queryBuilder().list();
        return cameraList;
    }
    
    /**
     * 修改指定device的常用设置属性
     * @param dbsession
     * @param device
     * @param love
     */
    public static void setCommonUse(DaoSession dbsession, Device device, boolean love) {
        // The flag is set on the caller's object and then update writes every column of the row
        // with that key, so any other unsaved edits on the same object are written too.
        DeviceDao dataDao = dbsession.getDeviceDao();
        device.setCommonuse(love);
        dataDao.update(device);
    }
    
    /**
     * 修改指定设备的开关状态
     * @param dbsession
     * @param device
     * @param op_flag
     */
    public static void setOpen(DaoSession dbsession, Device device, boolean op_flag) {
        // Same flow as setCommonUse: in-memory change first, then a full-row update by key.
        DeviceDao dataDao = dbsession.getDeviceDao();
        device.setOpen(op_flag);
        dataDao.update(device);
    }
    
    /**
     * 修改指定设备的的状态值
     * @param dbsession
     * @param device
     * @param value
     */
    public static void setDeviceValue(DaoSession dbsession, Device device, int value){
        DeviceDao dataDao = dbsession.getDeviceDao();
        device.setValue(value);
        dataDao.update(device);
    }
    
    /**
     * 更新设备的值
     * @param dbsession
     * @param deviceList
     * @param table
     */
    public static void updateDeviceList(DaoSession dbsession, List<Device> deviceList, String table) {
        // Each device gets its own UPDATE statement run directly on the database, with no
        // transaction around the loop.
        int size = deviceList.size();
        for (int i = 0; i < size; i++) {
            Device deviceData = deviceList.get(i);
            Integer open = deviceData.getValue();
            // A value of 0 or 1 is treated as an on/off state and copied into open; any other
            // value, such as 50, sets only value. Example: id 5 with value 1 gives update T set
            // value = 1 , open = 1 where _id = 5.
            if (open != 1 && open != 0) {
                open = null;
            }
            String sql = "update " + table + " set value = " + deviceData.getValue();
            if (open != null) {
                sql += " , open = " + open;
            }
            sql += " where _id = " + deviceData.getId();
            dbsession.getDatabase().execSQL(sql);
        }
    }
    
    /**
     * 更新固定设备值
     * @param dbsession
     * @param id
     * @param value
     */
    public static void updateDeviceValue(DaoSession dbsession, Long id, Integer value) {
    	// Only 0 or 1 is accepted; any other value returns without writing, and for an accepted
    	// value open is set to the same number as value.
    	if(value!=1&&value!=0)
    		return;
        String sql = "update " + DEVICE + " set value = " + value;
        	sql += " , open = " + value;
        sql += " where _id = " + id;
        dbsession.getDatabase().execSQL(sql);
    }
    
    /**
     * 更新device全部内容
     * @param daoSession
     * @param entity
     */
    public static void updateDevice(DaoSession daoSession, Device entity){
    	DeviceDao dao = daoSession.getDeviceDao();
    	// update writes every column of the row whose key matches entity's id.
    	dao.update(entity);
    }
    
    /**
     * 更新安防设备值
     * @param dbsession
     * @param deviceList
     * @param table
     */
    public static void updateSecurityDeviceList(DaoSession dbsession, List<Device> deviceList, String table) {
        // Unlike updateDeviceList, writes value and state and never touches open; e.g. value 1,
        // state 2 on id 9 gives update T set value = 1 , state = 2 where _id = 9.
        int size = deviceList.size();
        for (int i = 0; i < size; i++) {
            Device deviceData = deviceList.get(i);
            Integer open = deviceData.getValue();
            Integer state = deviceData.getState();
            String sql = "update " + table + " set value = " + open + " , state = " + state;
            sql += " where _id = " + deviceData.getId();
            dbsession.getDatabase().execSQL(sql);
        }
    }
    
    /**
     * 更新固定安防设备值
     * @param dbsession
     * @param id
     * @param value
     * @param state
     */
    public static void updateSecurityDeviceValue(DaoSession dbsession, Long id, Integer value, Integer state) {
        // Single-row form of updateSecurityDeviceList, always against the DEVICE table.
        String sql = "update " + DEVICE + " set value = " + value + " , state = " + state;
        sql += " where _id = " + id;
        dbsession.getDatabase().execSQL(sql);
    }
    
    /**
     * 批量更新device
     * @param daoSession
     * @param entitys
     */
    public static void updateDeviceList(DaoSession daoSession, List<Device> entitys){
    	DeviceDao dao = daoSession.getDeviceDao();
    	// updateInTx writes all entities inside one transaction; Java picks this overload when no
    	// table name is passed.
    	dao.updateInTx(entitys);
    }
    
    /**
     * 更新场景
     * @param dbsession
     * @param pattern
     */
    public static void updatePattern(DaoSession dbsession, Pattern pattern) {
        PatternDao dataDao = dbsession.getPatternDao();
        dataDao.update(pattern);
    }
    
    /**
     * 将指定类型下已启用的场景全部置为未启用
     * 
     * @param dbsession
     * @param table_name
     * @param set_type_flag
     */
    public static void updatePatternList(DaoSession dbsession, 
            String table_name, int set_type_flag) {
        // Clears enable only on rows of the given es_type; updateSceneStatus then sets a single
        // row back to 1, so running them in the opposite order on the same type would reset the
        // row just enabled.
        String cmdPattern = "update " + table_name + " set enable = 0 where enable = 1 and es_type = "
                + set_type_flag;
        dbsession.getDatabase().execSQL(cmdPattern);
    }
    
    /**
     * 修改场景的状态
     * @param dbsession
     * @param set_pattern_id
     */
    public static void updateSceneStatus(DaoSession dbsession, long set_pattern_id) {
        // Sets enable on one row without clearing any other, and names the PATTERN table directly
        // instead of taking a table name.
        String cmdPattern = "update PATTERN set enable = 1 where _id = " + set_pattern_id;
        dbsession.getDatabase().execSQL(cmdPattern);
    }
    
    /**
     * 获取DISTRICT列表
     * @param dbsession
     * @param typeId
     * @return
     */
    public static List<District> getDistrictList(DaoSession dbsession, int typeId) {
        DistrictDao dataDao = dbsession.getDistrictDao();
        // RoomType is compared as a string, so typeId is converted with String.valueOf, e.g. 2
        // becomes "2".
        return dataDao.queryBuilder()
                .where(DistrictDao.Properties.RoomType.eq(String.valueOf(typeId))).list();
    }
    
    /**
     * 保存CAMERA对象
     * @param dbsession
     * @param camera
     * @return
     */
    public static long saveCamera(DaoSession dbsession, Camera camera) {
        CameraDao dataDao = dbsession.getCameraDao();
        // Equip_id serves as the duplicate check: the camera is inserted only when no row has the
        // same Equip_id, returning the new row id; otherwise nothing is written and -1 is
        // returned.
        long camera_cnt = dataDao.queryBuilder().where(CameraDao.Properties.Equip_id.eq(camera.getEquip_id())).count();
        if(camera_cnt<=0){
            return dataDao.insert(camera);
        }else{
            return -1;
        }
    }
    
    /**
     * 获取所有的pattern
     * @param dbsession
     * @return
     */
    public static List<Pattern> getPatternList(DaoSession dbsession) {
        PatternDao patternDao = dbsession.getPatternDao();
        // Same filter and order as getPatternList(dbsession, 0).
        return patternDao.queryBuilder()
                .where(PatternDao.Properties.EsType.eq(String.valueOf(0)))
                .orderDesc(PatternDao.Properties.Top)
                .orderAsc(PatternDao.Properties.Id)
                .list();
    }

    /**
     * 获取特定房间下除指定场景外已启用的场景
     * 
     * @param dbsession
     * @param roomid
     * @param id
     * @return
     */
    public static Pattern getSceneByRoomId(DaoSession dbsession, long roomid, long id) {
        PatternDao dataDao = dbsession.getPatternDao();
        // unique() returns null when nothing matches and throws when more than one enabled pattern
        // in the room has a different id, so it expects at most one such row.
        return dataDao.queryBuilder().where(PatternDao.Properties.Roomid.eq(roomid))
                .where(PatternDao.Properties.Enable.eq(true))
                .where(PatternDao.Properties.Id.notEq(id))
                .unique();
    }
    
    /**
     * 保存PATTERN
     * @param dbsession
     * @param pattern
     * @return
     */
    public static long savePattern(DaoSession dbsession, Pattern pattern){
        PatternDao dataDao = dbsession.getPatternDao();
        // insert returns the row id given to the new pattern.
        return dataDao.insert(pattern);
    }
    
    /**
     * 删除指定PATTERN
     * @param dbsession
     * @param id
     */
    public static void delPattern(DaoSession dbsession, long id){
        PatternDao dataDao = dbsession.getPatternDao();
        // deleteByKey removes only this PATTERN row; the ACTION rows that getActionsByParentId
        // finds for it are not touched here.
        dataDao.deleteByKey(id);
    }
    
    /**
     * 获取指定PATTERN
     * @param dbsession
     * @param id
     */
    public static Pattern getPattern(DaoSession dbsession, long id){
        PatternDao dataDao = dbsession.getPatternDao();
        return dataDao.load(id);
    }

    /**
     * 批量保存ACTION
     * @param dbsession
     * @param actionDataList
     */
    public static void saveActions(DaoSession dbsession, List<Action> actionDataList){
        ActionDao actionDao = dbsession.getActionDao();
        // insertInTx stores the whole list inside one transaction.
        actionDao.insertInTx(actionDataList);
    }
    
    /**
     * 获取指定场景的执行动作
     * @param dbsession
     * @param sceneId
     * @return
     */
    public static List<Action> getActionsByParentId(DaoSession dbsession, long sceneId){
        ActionDao actionDao = dbsession.getActionDao();
        // Returns every ACTION row whose Parent_id equals sceneId, with no ordering applied.
        return actionDao.queryBuilder().where(ActionDao.Properties.Parent_id.eq(sceneId)).list();
    }
    
    /**
     * 批量删除动作信息
     * @param dbsession
     * @param actionDataList
     */
    public static void delActions(DaoSession dbsession, List<Action> actionDataList){
        ActionDao actionDao = dbsession.getActionDao();
        // deleteInTx deletes each entity by its key inside one transaction.
        actionDao.deleteInTx(actionDataList);
    }
    
    /**
     * 获取开关面板下的按键
     * @param dbsession
     * @param macaddress
     */
    public static List<Device> getPanelKeyList(DaoSession dbsession, String macaddress){
        DeviceDao deviceDao = dbsession.getDeviceDao();
        // All rows sharing one MAC address, ordered by Endpoint so keys come back in endpoint
        // order; getTotalDevice counts these rows as a single device.
        return deviceDao.queryBuilder()
        .where(DeviceDao.Properties.Macaddress.eq(macaddress))
        .orderAsc(DeviceDao.Properties.Endpoint)
        .list();
    }
}
