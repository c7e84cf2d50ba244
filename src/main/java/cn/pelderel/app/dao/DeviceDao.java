/*
 * Maps Device objects to rows of the DEVICE table through greenDAO's AbstractDao hooks. Fifteen
 * columns are written by bindValues and read back by the two readEntity forms, in the order fixed
 * by the Properties ordinals. The two Boolean fields are stored as INTEGER 1 or 0, and every null
 * field as SQL NULL, so a value read back matches the one saved. The id is the primary key: it is
 * written back after insert and returned by getKey. DaoMaster creates the table and registers this
 * DAO.
 */
package cn.pelderel.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.pelderel.app.bean.Device;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DEVICE".
*/
public class DeviceDao extends AbstractDao<Device, Long> {

    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is both the cursor position (offset + ordinal) and, plus one, the bind
         * index. For example, Online has ordinal 14, binds at 15 and is read at offset + 14.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property Macaddress = new Property(3, String.class, "macaddress", false, "MACADDRESS");
        public final static Property Endpoint = new Property(4, Integer.class, "endpoint", false, "ENDPOINT");
        public final static Property Facid = new Property(5, Integer.class, "facid", false, "FACID");
        public final static Property State = new Property(6, Integer.class, "state", false, "STATE");
        public final static Property Image = new Property(7, String.class, "image", false, "IMAGE");
        public final static Property Value = new Property(8, Integer.class, "value", false, "VALUE");
        public final static Property Sort = new Property(9, Integer.class, "sort", false, "SORT");
        public final static Property Parent_id = new Property(10, Long.class, "parent_id", false, "PARENT_ID");
        /**
         * Commonuse and Open are Boolean in Java but INTEGER in SQLite, so queries on them compare
         * against 1 or 0.
         */
        public final static Property Commonuse = new Property(11, Boolean.class, "commonuse", false, "COMMONUSE");
        public final static Property Remark = new Property(12, String.class, "remark", false, "REMARK");
        public final static Property Open = new Property(13, Boolean.class, "open", false, "OPEN");
        public final static Property Online = new Property(14, Integer.class, "online", false, "ONLINE");
    };


    public DeviceDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id has no AUTOINCREMENT. An explicit id is stored as given, while a null id gets a
        // rowid that may reuse the number of a deleted last row. With ifNotExists false, an
        // existing DEVICE table makes this fail.
        db.execSQL("CREATE TABLE " + constraint + "'DEVICE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'TYPE' INTEGER," + // 2: type
                "'MACADDRESS' TEXT," + // 3: macaddress
                "'ENDPOINT' INTEGER," + // 4: endpoint
                "'FACID' INTEGER," + // 5: facid
                "'STATE' INTEGER," + // 6: state
                "'IMAGE' TEXT," + // 7: image
                "'VALUE' INTEGER," + // 8: value
                "'SORT' INTEGER," + // 9: sort
                "'PARENT_ID' INTEGER," + // 10: parent_id
                "'COMMONUSE' INTEGER," + // 11: commonuse
                "'REMARK' TEXT," + // 12: remark
                "'OPEN' INTEGER," + // 13: open
                "'ONLINE' INTEGER);"); // 14: online
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DEVICE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        // The statement is reused from one device to the next, and null fields are skipped below.
        // Without clearing, a skipped slot would keep the previous device's value instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Index 1 is _id. Leaving it unbound lets SQLite choose the id on insert.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            // Strings go through bindString and integers through bindLong. An Integer widens to
            // long without loss.
            stmt.bindString(2, name);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        String macaddress = entity.getMacaddress();
        if (macaddress != null) {
            stmt.bindString(4, macaddress);
        }
 
        Integer endpoint = entity.getEndpoint();
        if (endpoint != null) {
            stmt.bindLong(5, endpoint);
        }
 
        Integer facid = entity.getFacid();
        if (facid != null) {
            stmt.bindLong(6, facid);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(7, state);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(8, image);
        }
 
        Integer value = entity.getValue();
        if (value != null) {
            stmt.bindLong(9, value);
        }
 
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(10, sort);
        }
 
        Long parent_id = entity.getParent_id();
        if (parent_id != null) {
            stmt.bindLong(11, parent_id);
        }
 
        Boolean commonuse = entity.getCommonuse();
        if (commonuse != null) {
            // true binds 1 and false binds 0. A null Boolean is skipped, so the column stays NULL,
            // and three states survive a round trip.
            stmt.bindLong(12, commonuse ? 1l: 0l);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(13, remark);
        }
 
        Boolean open = entity.getOpen();
        if (open != null) {
            // The same 1/0 mapping as commonuse, here at bind index 14 for column OPEN.
            stmt.bindLong(14, open ? 1l: 0l);
        }
 
        Integer online = entity.getOnline();
        if (online != null) {
            // online is an Integer, not a Boolean, so any number is stored unchanged.
            stmt.bindLong(15, online);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns start in the row. A NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // Arguments must follow ordinals 0 to 14 exactly. The isNull guards turn NULL into null
        // instead of getInt's 0 or getString's null.
        Device entity = new Device( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // macaddress
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // endpoint
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // facid
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // state
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // image
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // value
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // sort
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // parent_id
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // commonuse
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // remark
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // open
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14) // online
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Refills an existing Device in place, mirroring the constructor form field by field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMacaddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEndpoint(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setFacid(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setState(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setImage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setValue(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setSort(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setParent_id(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        // getShort(...) != 0 maps any non-zero value to true. For example 1 gives true, 0 gives
        // false, and NULL gives null through the guard.
        entity.setCommonuse(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setRemark(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setOpen(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setOnline(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Device entity, long rowId) {
        // The insert's rowid equals _id because _id is INTEGER PRIMARY KEY, so the entity carries
        // its key after saving.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Device entity) {
        // A null entity returns a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // true allows greenDAO to update Device rows and refresh loaded instances in place.
        return true;
    }
    
}
