/*
 * Maps District objects to rows of the DISTRICT table through greenDAO's AbstractDao hooks.
 * bindValues writes an object's seven fields into a prepared statement, and the two readEntity
 * forms read them back. The positions are set by the Properties ordinals, and a null field maps to
 * SQL NULL in both directions. The boolean top is kept as INTEGER 1 or 0. After an insert the
 * generated row id is copied into the object, and DaoMaster creates and registers the table
 * alongside the others.
 */
package cn.pelderel.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.pelderel.app.bean.District;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DISTRICT".
*/
public class DistrictDao extends AbstractDao<District, Long> {

    public static final String TABLENAME = "DISTRICT";

    /**
     * Properties of entity District.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal n is the column at offset + n in a cursor row and binds at index n + 1. For
         * example, Top has ordinal 6, binds at 7 and is read at offset + 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property RoomType = new Property(2, Integer.class, "roomType", false, "ROOM_TYPE");
        public final static Property Parent_id = new Property(3, Long.class, "parent_id", false, "PARENT_ID");
        public final static Property Sort = new Property(4, Integer.class, "sort", false, "SORT");
        public final static Property Image = new Property(5, String.class, "image", false, "IMAGE");
        /**
         * Top is Boolean in Java and INTEGER in the table, so queries compare it with 1 or 0.
         */
        public final static Property Top = new Property(6, Boolean.class, "top", false, "TOP");
    };


    public DistrictDao(DaoConfig config) {
        super(config);
    }
    
    public DistrictDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT. A given id is kept as is, and a null
        // id gets a rowid chosen by SQLite. With ifNotExists false, the statement fails if
        // DISTRICT already exists.
        db.execSQL("CREATE TABLE " + constraint + "'DISTRICT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'ROOM_TYPE' INTEGER," + // 2: roomType
                "'PARENT_ID' INTEGER," + // 3: parent_id
                "'SORT' INTEGER," + // 4: sort
                "'IMAGE' TEXT," + // 5: image
                "'TOP' INTEGER);"); // 6: top
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DISTRICT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, District entity) {
        // The same statement serves many districts. Clearing makes each skipped null field bind as
        // NULL instead of the previous district's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An unbound id lets SQLite pick the key on insert.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer roomType = entity.getRoomType();
        if (roomType != null) {
            stmt.bindLong(3, roomType);
        }
 
        Long parent_id = entity.getParent_id();
        if (parent_id != null) {
            stmt.bindLong(4, parent_id);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(5, sort);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(6, image);
        }
 
        Boolean top = entity.getTop();
        if (top != null) {
            // true becomes 1 and false becomes 0. A null top is not bound and stays NULL.
            stmt.bindLong(7, top ? 1l: 0l);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns. A NULL _id returns null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public District readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinals 0 to 6. The isNull guards keep NULL columns as null instead of
        // 0 or false.
        District entity = new District( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // roomType
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // parent_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sort
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // image
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // top
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, District entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRoomType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setParent_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSort(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setImage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // getShort(...) != 0 turns 1 into true and 0 into false, and the guard keeps NULL as null.
        entity.setTop(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
     }
    
    @Override
    protected Long updateKeyAfterInsert(District entity, long rowId) {
        // The rowid returned by the insert is the same as _id here, so the District holds its new
        // id once saved.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(District entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // true lets greenDAO update DISTRICT rows and refresh loaded District objects in place.
        return true;
    }
    
}
