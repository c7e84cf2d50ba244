/*
 * Stores Function objects in the FUNCTION SQLite table through greenDAO's AbstractDao, keyed by
 * the Long _id column. Writing goes through bindValues, which places each non-null field in the
 * bind slot one above its Property ordinal. Reading goes through readKey and the two readEntity
 * methods, which take columns from the cursor at offset plus the same ordinal. PARENT_ID holds a
 * Long, but the table declares no foreign key, so SQLite does not check it against any other row.
 * Keeping Properties, the CREATE statement, the bind slots and the cursor offsets in the same
 * order is what makes these methods agree.
 */
package cn.pelderel.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.pelderel.app.bean.Function;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FUNCTION".
*/
public class FunctionDao extends AbstractDao<Function, Long> {

    public static final String TABLENAME = "FUNCTION";

    /**
     * Properties of entity Function.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal, 0 here, is the column's place in the table and in every cursor read; the
         * final string is the SQL column name used in queries.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FunId = new Property(1, Long.class, "funId", false, "FUN_ID");
        public final static Property Endpoint = new Property(2, Integer.class, "endpoint", false, "ENDPOINT");
        public final static Property Type = new Property(3, Integer.class, "type", false, "TYPE");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Value = new Property(5, String.class, "value", false, "VALUE");
        public final static Property Parent_id = new Property(6, Long.class, "parent_id", false, "PARENT_ID");
    };


    public FunctionDao(DaoConfig config) {
        super(config);
    }
    
    public FunctionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column other than _id is declared NOT NULL, so any field may be stored as NULL;
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "'FUNCTION' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'FUN_ID' INTEGER," + // 1: funId
                "'ENDPOINT' INTEGER," + // 2: endpoint
                "'TYPE' INTEGER," + // 3: type
                "'NAME' TEXT," + // 4: name
                "'VALUE' TEXT," + // 5: value
                "'PARENT_ID' INTEGER);"); // 6: parent_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FUNCTION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Function entity) {
        // Clearing first means a null field is bound as SQL NULL rather than keeping the value
        // left on the statement by a previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long funId = entity.getFunId();
        if (funId != null) {
            // Bind slots are 1-based, one above the Property ordinal: funId, ordinal 1, goes to
            // slot 2, and parent_id, ordinal 6, to slot 7.
            stmt.bindLong(2, funId);
        }
 
        Integer endpoint = entity.getEndpoint();
        if (endpoint != null) {
            stmt.bindLong(3, endpoint);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(4, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(6, value);
        }
 
        Long parent_id = entity.getParent_id();
        if (parent_id != null) {
            stmt.bindLong(7, parent_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary key column at offset, so the base class can get a row's key
        // without building the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Function readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before it is read, so a NULL column becomes a null
        // field instead of a numeric default.
        Function entity = new Function( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // funId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // endpoint
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // value
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // parent_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Function entity, int offset) {
        // Overwrites every field of an existing Function in place, setting a field to null where
        // its column is NULL, instead of creating a new object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFunId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setEndpoint(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setValue(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setParent_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Function entity, long rowId) {
        // Copies the rowid that SQLite assigned into the entity, so a Function inserted with a
        // null id holds its key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Function entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that Function objects may be changed after creation,
        // for example by having their id set after insert.
        return true;
    }
    
}
