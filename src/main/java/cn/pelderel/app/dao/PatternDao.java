/*
 * Persists Pattern objects in the PATTERN SQLite table through greenDAO's AbstractDao, with
 * fourteen columns, from the Long _id key to DAY. bindValues copies each non-null field into the
 * bind slot one above its Property ordinal. readEntity and readKey read the same columns back from
 * a cursor starting at a caller-given offset. The enable and top flags are stored as INTEGER 0 or
 * 1 and read back as Booleans that can also be null. Unlike a table declared with AUTOINCREMENT,
 * _id here is a plain INTEGER PRIMARY KEY, so SQLite may give a deleted row's id to a later
 * insert.
 */
package cn.pelderel.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.pelderel.app.bean.Pattern;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PATTERN".
*/
public class PatternDao extends AbstractDao<Pattern, Long> {

    public static final String TABLENAME = "PATTERN";

    /**
     * Properties of entity Pattern.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which matches both the cursor offset used in
         * readEntity and, plus one, the bind slot used in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property EsType = new Property(2, Integer.class, "esType", false, "ES_TYPE");
        public final static Property Mode = new Property(3, Integer.class, "mode", false, "MODE");
        public final static Property Interval = new Property(4, Integer.class, "interval", false, "INTERVAL");
        public final static Property Week = new Property(5, Integer.class, "week", false, "WEEK");
        public final static Property Date = new Property(6, String.class, "date", false, "DATE");
        public final static Property Time = new Property(7, String.class, "time", false, "TIME");
        public final static Property Roomid = new Property(8, Long.class, "roomid", false, "ROOMID");
        public final static Property Enable = new Property(9, Boolean.class, "enable", false, "ENABLE");
        public final static Property Image = new Property(10, String.class, "image", false, "IMAGE");
        public final static Property Top = new Property(11, Boolean.class, "top", false, "TOP");
        public final static Property Year = new Property(12, Integer.class, "year", false, "YEAR");
        public final static Property Day = new Property(13, Integer.class, "day", false, "DAY");
    };


    public PatternDao(DaoConfig config) {
        super(config);
    }
    
    public PatternDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A plain INTEGER PRIMARY KEY gives an insert with a NULL id one more than the largest
        // current rowid, so after the row with the top id is deleted, that id can be issued again.
        db.execSQL("CREATE TABLE " + constraint + "'PATTERN' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'ES_TYPE' INTEGER," + // 2: esType
                "'MODE' INTEGER," + // 3: mode
                "'INTERVAL' INTEGER," + // 4: interval
                "'WEEK' INTEGER," + // 5: week
                "'DATE' TEXT," + // 6: date
                "'TIME' TEXT," + // 7: time
                "'ROOMID' INTEGER," + // 8: roomid
                "'ENABLE' INTEGER," + // 9: enable
                "'IMAGE' TEXT," + // 10: image
                "'TOP' INTEGER," + // 11: top
                "'YEAR' INTEGER," + // 12: year
                "'DAY' INTEGER);"); // 13: day
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PATTERN'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Pattern entity) {
        // Clearing first leaves every slot whose field is null as SQL NULL, instead of keeping a
        // value bound for a previous entity on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // When id is null, slot 1 stays NULL and SQLite picks the rowid; updateKeyAfterInsert then
        // writes it back to the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer esType = entity.getEsType();
        if (esType != null) {
            stmt.bindLong(3, esType);
        }
 
        Integer mode = entity.getMode();
        if (mode != null) {
            stmt.bindLong(4, mode);
        }
 
        Integer interval = entity.getInterval();
        if (interval != null) {
            stmt.bindLong(5, interval);
        }
 
        Integer week = entity.getWeek();
        if (week != null) {
            stmt.bindLong(6, week);
        }
 
        String date = entity.getDate();
        if (date != null) {
            // DATE and TIME are stored as TEXT exactly as the entity holds them; nothing here
            // parses them or checks their format.
            stmt.bindString(7, date);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(8, time);
        }
 
        Long roomid = entity.getRoomid();
        if (roomid != null) {
            // roomid is ordinal 8, so it goes to slot 9; the schema declares no foreign key, so
            // its value is not checked against any other table.
            stmt.bindLong(9, roomid);
        }
 
        Boolean enable = entity.getEnable();
        if (enable != null) {
            // enable is bound as 1 for true and 0 for false; a null enable leaves the column NULL,
            // which readEntity turns back into null.
            stmt.bindLong(10, enable ? 1l: 0l);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(11, image);
        }
 
        Boolean top = entity.getTop();
        if (top != null) {
            // top is bound the same way as enable, as 1 or 0, in slot 12 for ordinal 11.
            stmt.bindLong(12, top ? 1l: 0l);
        }
 
        Integer year = entity.getYear();
        if (year != null) {
            stmt.bindLong(13, year);
        }
 
        Integer day = entity.getDay();
        if (day != null) {
            // day is the last column, ordinal 13 in slot 14; a column added after it would take
            // slot 15 here and offset + 14 in both readEntity methods.
            stmt.bindLong(14, day);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, so the base class can get a row's id without
        // building a Pattern.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Pattern readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of the first PATTERN column; with offset 0, top is read at
        // index 11 and day at index 13.
        Pattern entity = new Pattern( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // esType
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // mode
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // interval
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // week
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // date
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // time
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // roomid
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // enable
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // image
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // top
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // year
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13) // day
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Pattern entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEsType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMode(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setInterval(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setWeek(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRoomid(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        // getShort(...) != 0 maps 1 to true and 0 to false, and the isNull check maps NULL to
        // null, so the flag has three states.
        entity.setEnable(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setImage(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTop(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setYear(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setDay(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Pattern entity, long rowId) {
        // rowId is the id SQLite assigned on insert, stored into the entity so that later updates
        // and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Pattern entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that Pattern objects may be changed after creation,
        // for example by having their id set after insert.
        return true;
    }
    
}
