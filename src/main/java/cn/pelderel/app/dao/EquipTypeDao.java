/*
 * Maps EquipType objects to and from the EQUIP_TYPE SQLite table through greenDAO's AbstractDao,
 * keyed by the Long _id column. createTable and dropTable manage the schema, bindValues fills an
 * insert or update statement from an entity, and readKey and the two readEntity methods turn a
 * cursor row back into values. All of them depend on one column order, id, name, enable, type,
 * file, shared by Properties, the CREATE statement, the 1-based bind slots and the 0-based cursor
 * offsets, so a new column has to take the same position in each.
 */
package cn.pelderel.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.pelderel.app.bean.EquipType;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EQUIP_TYPE".
*/
public class EquipTypeDao extends AbstractDao<EquipType, Long> {

    public static final String TABLENAME = "EQUIP_TYPE";

    /**
     * Properties of entity EquipType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's 0-based position and the last its SQL name; true
         * marks this column as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Enable = new Property(2, Boolean.class, "enable", false, "ENABLE");
        public final static Property Type = new Property(3, Integer.class, "type", false, "TYPE");
        public final static Property File = new Property(4, String.class, "file", false, "FILE");
    };


    public EquipTypeDao(DaoConfig config) {
        super(config);
    }
    
    public EquipTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so calling it when
        // the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EQUIP_TYPE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'ENABLE' INTEGER," + // 2: enable
                "'TYPE' INTEGER," + // 3: type
                "'FILE' TEXT);"); // 4: file
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EQUIP_TYPE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EquipType entity) {
        // Clearing first makes every field that is null in this entity go in as SQL NULL, rather
        // than keeping a value bound for an earlier entity on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite picks a new rowid on insert, which
        // updateKeyAfterInsert then copies into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Boolean enable = entity.getEnable();
        if (enable != null) {
            // Booleans are stored as INTEGER 1 or 0, and readEntity turns any nonzero value back
            // into true.
            stmt.bindLong(3, enable ? 1l: 0l);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(4, type);
        }
 
        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(5, file);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public EquipType readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so in a joined query with
        // offset 3 the name is read from index 4.
        EquipType entity = new EquipType( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // enable
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // file
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EquipType entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEnable(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setFile(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected Long updateKeyAfterInsert(EquipType entity, long rowId) {
        // rowId is the value SQLite assigned on insert, so an entity saved with a null id holds
        // its new key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EquipType entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
