/*
 * Builds one DAO for each entity type over a single SQLiteDatabase and registers each under its
 * entity class, so the base session can route generic calls to the right DAO. The constructor
 * clones each DaoConfig from the shared map and gives the copy an identity scope of the requested
 * type. It then builds the DAO from that copy and this session. clear() empties those identity
 * scopes without touching the database, and the getters return the same DAO instances for the
 * session's whole life.
 */
package cn.pelderel.app.dao;

import android.database.sqlite.SQLiteDatabase;

import cn.pelderel.app.bean.Action;
import cn.pelderel.app.bean.Camera;
import cn.pelderel.app.bean.Condition;
import cn.pelderel.app.bean.Device;
import cn.pelderel.app.bean.District;
import cn.pelderel.app.bean.EquipType;
import cn.pelderel.app.bean.Function;
import cn.pelderel.app.bean.Pattern;
import cn.pelderel.app.bean.Root;
import cn.pelderel.app.bean.Status;
import cn.pelderel.app.bean.Version;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config copy per DAO, owned by this session; these copies hold the identity scopes that
     * clear() empties.
     */
    private final DaoConfig statusDaoConfig;
    private final DaoConfig functionDaoConfig;
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig districtDaoConfig;
    private final DaoConfig equipTypeDaoConfig;
    private final DaoConfig cameraDaoConfig;
    private final DaoConfig actionDaoConfig;
    private final DaoConfig conditionDaoConfig;
    private final DaoConfig patternDaoConfig;
    private final DaoConfig rootDaoConfig;
    private final DaoConfig versionDaoConfig;

    /**
     * Each DAO is created once in the constructor and handed out unchanged by its getter.
     */
    private final StatusDao statusDao;
    private final FunctionDao functionDao;
    private final DeviceDao deviceDao;
    private final DistrictDao districtDao;
    private final EquipTypeDao equipTypeDao;
    private final CameraDao cameraDao;
    private final ActionDao actionDao;
    private final ConditionDao conditionDao;
    private final PatternDao patternDao;
    private final RootDao rootDao;
    private final VersionDao versionDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps the database handle used for this session.
        super(db);

        // The map entry is cloned so that initIdentityScope changes only this session's copy and
        // leaves the shared map entry as it was; a map with no entry for a DAO class fails here
        // with a NullPointerException.
        statusDaoConfig = daoConfigMap.get(StatusDao.class).clone();
        // The scope type decides caching: with IdentityScopeType.Session, loading the same key
        // twice in this session gives back the same object, and with None no cache is kept.
        statusDaoConfig.initIdentityScope(type);

        functionDaoConfig = daoConfigMap.get(FunctionDao.class).clone();
        functionDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        districtDaoConfig = daoConfigMap.get(DistrictDao.class).clone();
        districtDaoConfig.initIdentityScope(type);

        equipTypeDaoConfig = daoConfigMap.get(EquipTypeDao.class).clone();
        equipTypeDaoConfig.initIdentityScope(type);

        cameraDaoConfig = daoConfigMap.get(CameraDao.class).clone();
        cameraDaoConfig.initIdentityScope(type);

        actionDaoConfig = daoConfigMap.get(ActionDao.class).clone();
        actionDaoConfig.initIdentityScope(type);

        conditionDaoConfig = daoConfigMap.get(ConditionDao.class).clone();
        conditionDaoConfig.initIdentityScope(type);

        patternDaoConfig = daoConfigMap.get(PatternDao.class).clone();
        patternDaoConfig.initIdentityScope(type);

        rootDaoConfig = daoConfigMap.get(RootDao.class).clone();
        rootDaoConfig.initIdentityScope(type);

        versionDaoConfig = daoConfigMap.get(VersionDao.class).clone();
        versionDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config is prepared, and each receives this session,
        // which ConditionDao, for one, passes on to AbstractDao.
        statusDao = new StatusDao(statusDaoConfig, this);
        functionDao = new FunctionDao(functionDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        districtDao = new DistrictDao(districtDaoConfig, this);
        equipTypeDao = new EquipTypeDao(equipTypeDaoConfig, this);
        cameraDao = new CameraDao(cameraDaoConfig, this);
        actionDao = new ActionDao(actionDaoConfig, this);
        conditionDao = new ConditionDao(conditionDaoConfig, this);
        patternDao = new PatternDao(patternDaoConfig, this);
        rootDao = new RootDao(rootDaoConfig, this);
        versionDao = new VersionDao(versionDaoConfig, this);

        // Registration maps each entity class to its DAO, so base-session calls given an entity or
        // its class, such as insert or load, find the matching DAO.
        registerDao(Status.class, statusDao);
        registerDao(Function.class, functionDao);
        registerDao(Device.class, deviceDao);
        registerDao(District.class, districtDao);
        registerDao(EquipType.class, equipTypeDao);
        registerDao(Camera.class, cameraDao);
        registerDao(Action.class, actionDao);
        registerDao(Condition.class, conditionDao);
        registerDao(Pattern.class, patternDao);
        registerDao(Root.class, rootDao);
        registerDao(Version.class, versionDao);
    }
    
    /**
     * Drops the cached entity objects of every DAO so later loads read rows from the database
     * again; no rows are deleted.
     */
    public void clear() {
        statusDaoConfig.getIdentityScope().clear();
        functionDaoConfig.getIdentityScope().clear();
        deviceDaoConfig.getIdentityScope().clear();
        districtDaoConfig.getIdentityScope().clear();
        equipTypeDaoConfig.getIdentityScope().clear();
        cameraDaoConfig.getIdentityScope().clear();
        actionDaoConfig.getIdentityScope().clear();
        conditionDaoConfig.getIdentityScope().clear();
        patternDaoConfig.getIdentityScope().clear();
        rootDaoConfig.getIdentityScope().clear();
        versionDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the single StatusDao built in the constructor; every call gives the same instance.
     */
    public StatusDao getStatusDao() {
        return statusDao;
    }

    public FunctionDao getFunctionDao() {
        return functionDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public DistrictDao getDistrictDao() {
        return districtDao;
    }

    public EquipTypeDao getEquipTypeDao() {
        return equipTypeDao;
    }

    public CameraDao getCameraDao() {
        return cameraDao;
    }

    public ActionDao getActionDao() {
        return actionDao;
    }

    /**
     * ConditionDao's cached parent-id query lives on this instance, so it is built once per
     * session.
     */
    public ConditionDao getConditionDao() {
        return conditionDao;
    }

    public PatternDao getPatternDao() {
        return patternDao;
    }

    public RootDao getRootDao() {
        return rootDao;
    }

    /**
     * Like the other getters, returns the instance fixed at construction.
     */
    public VersionDao getVersionDao() {
        return versionDao;
    }

}
