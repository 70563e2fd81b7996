/*
 * Maps RequestCache entities to the REQUEST_CACHE table, one row per URL. Unlike MUSIC, the key
 * here is a TEXT URL rather than the rowid, so the URL must be set before saving, and
 * insertOrReplace with a URL already stored overwrites that row. Dates are stored as INTEGER
 * milliseconds since the epoch from Date.getTime and rebuilt with new Date on read; a null date
 * stays a NULL column.
 */
package com.dorbedor.music.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorbedor.music.entity.RequestCache;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table REQUEST_CACHE: the last reply to each request URL, keyed by the URL.
*/
public class RequestCacheDao extends AbstractDao<RequestCache, String> {

    public static final String TABLENAME = "REQUEST_CACHE";

    /**
     * Properties of entity RequestCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property Data = new Property(1, String.class, "data", false, "DATA");
        public final static Property Request_ts = new Property(2, java.util.Date.class, "request_ts", false, "REQUEST_TS");
        public final static Property Expired_ts = new Property(3, java.util.Date.class, "expired_ts", false, "EXPIRED_TS");
    };


    public RequestCacheDao(DaoConfig config) {
        super(config);
    }
    
    public RequestCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // URL is NOT NULL, so inserting a row without a URL fails.
        db.execSQL("CREATE TABLE " + constraint + "'REQUEST_CACHE' (" + //
                "'URL' TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "'DATA' TEXT," + // 1: data
                "'REQUEST_TS' INTEGER," + // 2: request_ts
                "'EXPIRED_TS' INTEGER);"); // 3: expired_ts
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'REQUEST_CACHE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RequestCache entity) {
        stmt.clearBindings();
        entity.onBeforeSave();
        // Bound without a null check; with a null URL, bindString throws IllegalArgumentException
        // before the statement runs.
        stmt.bindString(1, entity.getUrl());
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(2, data);
        }
 
        java.util.Date request_ts = entity.getRequest_ts();
        if (request_ts != null) {
            // getTime gives milliseconds since the epoch, the same value that new Date(long) takes
            // back in readEntity, so the round trip keeps the exact instant.
            stmt.bindLong(3, request_ts.getTime());
        }
 
        java.util.Date expired_ts = entity.getExpired_ts();
        if (expired_ts != null) {
            stmt.bindLong(4, expired_ts.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // No isNull check is needed: URL is NOT NULL, so the key column always holds a value for
        // rows of this table.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RequestCache readEntity(Cursor cursor, int offset) {
        // Only the URL is read without a guard; the other columns may be NULL and come back as
        // null fields.
        RequestCache entity = new RequestCache( //
            cursor.getString(offset + 0), // url
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // data
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // request_ts
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // expired_ts
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RequestCache entity, int offset) {
        // Overwrites every field of the given instance, the URL included.
        entity.setUrl(cursor.getString(offset + 0));
        entity.setData(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRequest_ts(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setExpired_ts(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(RequestCache entity, long rowId) {
        // The rowid is ignored: the key is the URL the entity already carries, and inserting does
        // not change it.
        return entity.getUrl();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(RequestCache entity) {
        if(entity != null) {
            return entity.getUrl();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
