/*
 * Maps Condition objects to rows of the CONDITION table in SQLite through greenDAO's AbstractDao,
 * keyed by a Long id held in the _id column. The column ordinals 0 to 7 in Properties are the
 * positions used when creating the table, when binding insert and update values, and when reading
 * a cursor row from an offset, so all four places must change together. Statement parameters start
 * at 1, so binding shifts every ordinal up by one. A cached query returns the conditions whose
 * PARENT_ID equals a given id, serving the condition list of a Pattern.
 */
package cn.pelderel.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.pelderel.app.bean.Condition;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "CONDITION".
*/
public class ConditionDao extends AbstractDao<Condition, Long> {

    /**
     * The create and drop SQL below spell the table name as a literal, so changing this constant
     * alone does not rename the table.
     */
    public static final String TABLENAME = "CONDITION";

    /**
     * Properties of entity Condition.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key property, as the true flag marks, stored in SQLite's _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceId = new Property(1, Long.class, "deviceId", false, "DEVICE_ID");
        public final static Property Funid = new Property(2, Integer.class, "funid", false, "FUNID");
        public final static Property Op = new Property(3, String.class, "op", false, "OP");
        public final static Property CType = new Property(4, Integer.class, "cType", false, "C_TYPE");
        public final static Property Relation_id = new Property(5, Long.class, "relation_id", false, "RELATION_ID");
        public final static Property Parent_id = new Property(6, Long.class, "parent_id", false, "PARENT_ID");
        public final static Property Value = new Property(7, Integer.class, "value", false, "VALUE");
    };

    /**
     * Built on the first call of _queryPattern_ConditionList under a lock on this DAO, then reused
     * for every later call.
     */
    private Query<Condition> pattern_ConditionListQuery;

    public ConditionDao(DaoConfig config) {
        super(config);
    }
    
    public ConditionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'CONDITION' (...),
        // so calling it when the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id the SQLite rowid, so a row inserted with a NULL id is
        // given one by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'CONDITION' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'DEVICE_ID' INTEGER," + // 1: deviceId
                "'FUNID' INTEGER," + // 2: funid
                "'OP' TEXT," + // 3: op
                "'C_TYPE' INTEGER," + // 4: cType
                "'RELATION_ID' INTEGER," + // 5: relation_id
                "'PARENT_ID' INTEGER," + // 6: parent_id
                "'VALUE' INTEGER);"); // 7: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists likewise keeps the drop from failing when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONDITION'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Condition entity) {
        // The statement is reused, and a null field is simply left unbound; clearing first makes
        // that field NULL rather than a value bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // The parameter index is the column ordinal plus one, e.g. deviceId at ordinal 1 binds
            // to parameter 2; a null id leaves _id NULL so SQLite assigns it.
            stmt.bindLong(1, id);
        }
 
        Long deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindLong(2, deviceId);
        }
 
        Integer funid = entity.getFunid();
        if (funid != null) {
            // Integer fields are widened and bound through bindLong, as SQLiteStatement has no int
            // binding.
            stmt.bindLong(3, funid);
        }
 
        String op = entity.getOp();
        if (op != null) {
            stmt.bindString(4, op);
        }
 
        Integer cType = entity.getCType();
        if (cType != null) {
            stmt.bindLong(5, cType);
        }
 
        Long relation_id = entity.getRelation_id();
        if (relation_id != null) {
            stmt.bindLong(6, relation_id);
        }
 
        Long parent_id = entity.getParent_id();
        if (parent_id != null) {
            stmt.bindLong(7, parent_id);
        }
 
        Integer value = entity.getValue();
        if (value != null) {
            stmt.bindLong(8, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the key sits at offset
        // + 0; a NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Condition readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first so a NULL column becomes a null field rather
        // than whatever the primitive getter would return.
        Condition entity = new Condition( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // deviceId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // funid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // op
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // cType
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // relation_id
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // parent_id
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // value
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Condition entity, int offset) {
        // Same column order as the constructor read above, but writing into the given entity
        // instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFunid(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setOp(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setRelation_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setParent_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setValue(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Condition entity, long rowId) {
        // Copies the new rowid into the entity, e.g. a Condition inserted with a null id and given
        // rowid 12 afterwards reports getId() as 12.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Condition entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets update calls write an existing row back by its key.
        return true;
    }
    
    /** Internal query to resolve the "_ConditionList" to-many relationship of Pattern. */
    public List<Condition> _queryPattern_ConditionList(Long id) {
        // The lock covers only the lazy build, so threads racing on the first call still end up
        // sharing a single built query.
        synchronized (this) {
            if (pattern_ConditionListQuery == null) {
                QueryBuilder<Condition> queryBuilder = queryBuilder();
                // Passing null here only reserves parameter 0 as a placeholder; its value is set
                // on each call below.
                queryBuilder.where(Properties.Parent_id.eq(null));
                pattern_ConditionListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own query instance, so setting the
        // parameter does not disturb other threads using the shared query.
        Query<Condition> query = pattern_ConditionListQuery.forCurrentThread();
        query.setParameter(0, id);
        // Loads every matching row into a list, which is empty when no condition has this parent
        // id.
        return query.list();
    }

}
