/*
 * Maps Music entities to rows of the MUSIC table for greenDAO. The Properties order, the column
 * order in createTable, the bind slots in bindValues and the cursor offsets in readEntity form one
 * shared sequence: property i is bind slot i+1 and cursor column offset+i. Adding or moving a
 * column therefore means changing all four together. MUSIC_ID is an INTEGER PRIMARY KEY, so the
 * music id is the row's rowid, and a Music inserted without an id is given one by the database.
 */
package com.dorbedor.music.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorbedor.music.entity.Music;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MUSIC: downloaded and cached songs, keyed by the music id.
*/
public class MusicDao extends AbstractDao<Music, Long> {

    public static final String TABLENAME = "MUSIC";

    /**
     * Properties of entity Music.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 11 must match the column positions in createTable; the fourth argument
         * marks the primary key.
         */
        public final static Property IsFav = new Property(0, Integer.class, "isFav", false, "IS_FAV");
        public final static Property UserPic = new Property(1, String.class, "userPic", false, "USER_PIC");
        public final static Property UserId = new Property(2, Integer.class, "userId", false, "USER_ID");
        public final static Property MusicUrl = new Property(3, String.class, "musicUrl", false, "MUSIC_URL");
        public final static Property MusicianLocation = new Property(4, String.class, "musicianLocation", false, "MUSICIAN_LOCATION");
        public final static Property PlayTime = new Property(5, Integer.class, "playTime", false, "PLAY_TIME");
        public final static Property UserName = new Property(6, String.class, "userName", false, "USER_NAME");
        /**
         * Long rather than Integer because it is the row key; it is the only property with
         * primaryKey set to true.
         */
        public final static Property MusicId = new Property(7, Long.class, "musicId", true, "MUSIC_ID");
        public final static Property MusicName = new Property(8, String.class, "musicName", false, "MUSIC_NAME");
        public final static Property DownloadType = new Property(9, Integer.class, "downloadType", false, "DOWNLOAD_TYPE");
        public final static Property DownloadStatus = new Property(10, Integer.class, "downloadStatus", false, "DOWNLOAD_STATUS");
        public final static Property DownloadProgress = new Property(11, Integer.class, "downloadProgress", false, "DOWNLOAD_PROGRESS");
    };


    public MusicDao(DaoConfig config) {
        super(config);
    }
    
    public MusicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is kept; with false, CREATE fails on a table
        // that already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is the rowid itself, so inserting a row with a
        // NULL MUSIC_ID lets the database choose the next id.
        db.execSQL("CREATE TABLE " + constraint + "'MUSIC' (" + //
                "'IS_FAV' INTEGER," + // 0: isFav
                "'USER_PIC' TEXT," + // 1: userPic
                "'USER_ID' INTEGER," + // 2: userId
                "'MUSIC_URL' TEXT," + // 3: musicUrl
                "'MUSICIAN_LOCATION' TEXT," + // 4: musicianLocation
                "'PLAY_TIME' INTEGER," + // 5: playTime
                "'USER_NAME' TEXT," + // 6: userName
                "'MUSIC_ID' INTEGER PRIMARY KEY ," + // 7: musicId
                "'MUSIC_NAME' TEXT," + // 8: musicName
                "'DOWNLOAD_TYPE' INTEGER," + // 9: downloadType
                "'DOWNLOAD_STATUS' INTEGER," + // 10: downloadStatus
                "'DOWNLOAD_PROGRESS' INTEGER);"); // 11: downloadProgress
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS avoids an error when the table was never created; DevOpenHelper always passes
        // true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MUSIC'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Music entity) {
        // Statements are reused across rows, so clearing first stops values from the previous
        // entity leaking into slots this entity leaves null; an unbound slot is written as NULL.
        stmt.clearBindings();
        // Called before any getter, so whatever it changes on the entity is what gets saved.
        entity.onBeforeSave();
 
        // Each nullable field is bound only when it is set; the slot is the property ordinal plus
        // one, so isFav (ordinal 0) goes to slot 1.
        Integer isFav = entity.getIsFav();
        if (isFav != null) {
            stmt.bindLong(1, isFav);
        }
 
        String userPic = entity.getUserPic();
        if (userPic != null) {
            stmt.bindString(2, userPic);
        }
 
        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
 
        String musicUrl = entity.getMusicUrl();
        if (musicUrl != null) {
            stmt.bindString(4, musicUrl);
        }
 
        String musicianLocation = entity.getMusicianLocation();
        if (musicianLocation != null) {
            stmt.bindString(5, musicianLocation);
        }
 
        Integer playTime = entity.getPlayTime();
        if (playTime != null) {
            stmt.bindLong(6, playTime);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(7, userName);
        }
 
        // A null musicId leaves slot 8 unbound, so on insert SQLite assigns the id and
        // updateKeyAfterInsert copies it back to the entity.
        Long musicId = entity.getMusicId();
        if (musicId != null) {
            stmt.bindLong(8, musicId);
        }
 
        String musicName = entity.getMusicName();
        if (musicName != null) {
            stmt.bindString(9, musicName);
        }
 
        Integer downloadType = entity.getDownloadType();
        if (downloadType != null) {
            stmt.bindLong(10, downloadType);
        }
 
        Integer downloadStatus = entity.getDownloadStatus();
        if (downloadStatus != null) {
            stmt.bindLong(11, downloadStatus);
        }
 
        Integer downloadProgress = entity.getDownloadProgress();
        if (downloadProgress != null) {
            stmt.bindLong(12, downloadProgress);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 7 counted from offset, where this entity's columns start in the cursor; the
        // offset lets the same code read rows that also hold other tables' columns.
        return cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7);
    }    

    /** @inheritdoc */
    @Override
    public Music readEntity(Cursor cursor, int offset) {
        // isNull is checked before each get because getInt and getLong return primitives and
        // cannot report NULL; the arguments follow property order from offset+0 to offset+11.
        Music entity = new Music( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // isFav
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userPic
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // musicUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // musicianLocation
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // playTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userName
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // musicId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // musicName
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // downloadType
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // downloadStatus
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // downloadProgress
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Music entity, int offset) {
        // Overwrites an existing instance in place, used when greenDAO refreshes an entity, with
        // the same column mapping as the constructor form above.
        entity.setIsFav(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setUserPic(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMusicUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMusicianLocation(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPlayTime(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUserName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMusicId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setMusicName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDownloadType(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setDownloadStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setDownloadProgress(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Music entity, long rowId) {
        // The new rowid is the music id, since MUSIC_ID is the rowid; writing it into the entity
        // lets later updates and deletes find the row.
        entity.setMusicId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Music entity) {
        // Returns null both for a null entity and for one whose id is still unset.
        if(entity != null) {
            return entity.getMusicId();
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
