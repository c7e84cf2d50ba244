/*
 * Owns the database schema at version 1 and knows every DAO class. It can create or drop every
 * entity table in one pass, and it supplies SQLiteOpenHelper subclasses that build the tables when
 * the database file is first made. Its constructor registers each DAO so sessions can be opened
 * over one SQLiteDatabase. Usual order: open a database through an OpenHelper, wrap it in a
 * DaoMaster, then call newSession to reach the DAOs.
 */
package cn.pelderel.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This value is passed to SQLiteOpenHelper. Raising it makes existing databases go through
     * onUpgrade, which in DevOpenHelper erases every table's data.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // The same eleven DAOs are listed here, in dropAllTables and in the constructor. A new
        // entity needs an entry in all three places.
        StatusDao.createTable(db, ifNotExists);
        FunctionDao.createTable(db, ifNotExists);
        DeviceDao.createTable(db, ifNotExists);
        DistrictDao.createTable(db, ifNotExists);
        EquipTypeDao.createTable(db, ifNotExists);
        CameraDao.createTable(db, ifNotExists);
        ActionDao.createTable(db, ifNotExists);
        ConditionDao.createTable(db, ifNotExists);
        PatternDao.createTable(db, ifNotExists);
        RootDao.createTable(db, ifNotExists);
        VersionDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        StatusDao.dropTable(db, ifExists);
        FunctionDao.dropTable(db, ifExists);
        DeviceDao.dropTable(db, ifExists);
        DistrictDao.dropTable(db, ifExists);
        EquipTypeDao.dropTable(db, ifExists);
        CameraDao.dropTable(db, ifExists);
        ActionDao.dropTable(db, ifExists);
        ConditionDao.dropTable(db, ifExists);
        PatternDao.dropTable(db, ifExists);
        RootDao.dropTable(db, ifExists);
        VersionDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because onUpgrade is left to subclasses. onCreate runs only for a freshly created
     * database file, so it creates the tables without IF NOT EXISTS.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so dropping tolerates tables that were never created. onCreate then
            // rebuilds them empty, so every stored row is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Registration fills daoConfigMap, which each new session reuses to build its DAOs over this
     * db.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(StatusDao.class);
        registerDaoClass(FunctionDao.class);
        registerDaoClass(DeviceDao.class);
        registerDaoClass(DistrictDao.class);
        registerDaoClass(EquipTypeDao.class);
        registerDaoClass(CameraDao.class);
        registerDaoClass(ActionDao.class);
        registerDaoClass(ConditionDao.class);
        registerDaoClass(PatternDao.class);
        registerDaoClass(RootDao.class);
        registerDaoClass(VersionDao.class);
    }
    
    public DaoSession newSession() {
        // With the Session identity scope, a session keeps one in-memory object per key. Loading
        // the same row twice in a session returns the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the scope, for example IdentityScopeType.None to get a fresh
        // object on every load.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
