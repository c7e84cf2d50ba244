/*
 * Persists Root objects in a ROOT table whose only column is the autoincremented _id, through
 * greenDAO's AbstractDao. Inserting a Root with a null id leaves slot 1 NULL after clearBindings,
 * so SQLite assigns the next rowid and updateKeyAfterInsert writes it back. Reading a row yields a
 * Root that holds only that id.
 */
package cn.pelderel.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.pelderel.app.bean.Root;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ROOT".
*/
public class RootDao extends AbstractDao<Root, Long> {

    public static final String TABLENAME = "ROOT";

    /**
     * Properties of entity Root.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    };


    public RootDao(DaoConfig config) {
        super(config);
    }
    
    public RootDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT means an id once used by a deleted row is never issued again.
        db.execSQL("CREATE TABLE " + constraint + "'ROOT' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT);"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ROOT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Root entity) {
        // Clearing first leaves slot 1 NULL when the id is null, so SQLite picks the key instead
        // of reusing one bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Root readEntity(Cursor cursor, int offset) {
        Root entity = new Root( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Root entity, int offset) {
        // Refreshes an existing Root in place, setting its id to null when the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Root entity, long rowId) {
        // Writes the rowid chosen by SQLite back into the entity, so a Root inserted without an id
        // holds its key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Root entity) {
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
