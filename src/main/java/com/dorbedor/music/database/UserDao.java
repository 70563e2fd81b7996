/*
 * Maps User entities to the USER table, which has no primary key column, so greenDAO's key type
 * here is Void. USER_ID is the only constraint: a second plain insert with the same id fails,
 * while rows whose USER_ID is NULL never clash, because SQLite treats NULLs in a UNIQUE column as
 * distinct. getKey and readKey always return null, so calls that need a key have none to use, and
 * rows are found through queries on the properties instead.
 */
package com.dorbedor.music.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorbedor.music.entity.User;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table USER: the logged-in user. The table has no key column; USER_ID is unique, so
 * insertOrReplace replaces the row of the same user.
*/
public class UserDao extends AbstractDao<User, Void> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is USER_ID, yet no property here is marked as the primary key.
         */
        public final static Property UserId = new Property(0, Integer.class, "userId", false, "USER_ID");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property IsMusician = new Property(2, Integer.class, "isMusician", false, "IS_MUSICIAN");
        public final static Property UserPic = new Property(3, String.class, "userPic", false, "USER_PIC");
        public final static Property UserEmail = new Property(4, String.class, "userEmail", false, "USER_EMAIL");
    };


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID gets a UNIQUE index, not a PRIMARY KEY, so every row still has an internal rowid
        // that this DAO never reads.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'USER_ID' INTEGER UNIQUE ," + // 0: userId
                "'USER_NAME' TEXT," + // 1: userName
                "'IS_MUSICIAN' INTEGER," + // 2: isMusician
                "'USER_PIC' TEXT," + // 3: userPic
                "'USER_EMAIL' TEXT);"); // 4: userEmail
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Clears the slots left from the previous user, so a null field here is stored as NULL and
        // not as the old value.
        stmt.clearBindings();
        entity.onBeforeSave();
 
        // Binds follow property order, from userId in slot 1 through userEmail in slot 5.
        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(1, userId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        Integer isMusician = entity.getIsMusician();
        if (isMusician != null) {
            stmt.bindLong(3, isMusician);
        }
 
        String userPic = entity.getUserPic();
        if (userPic != null) {
            stmt.bindString(4, userPic);
        }
 
        String userEmail = entity.getUserEmail();
        if (userEmail != null) {
            stmt.bindString(5, userEmail);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Always null, because the table has no key column to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Reads columns offset+0 to offset+4 in property order; each one is null-checked because
        // every column is nullable.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // isMusician
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userPic
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // userEmail
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsMusician(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUserPic(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(User entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(User entity) {
        // Always null, as is updateKeyAfterInsert, so saving a User never gives back a key.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
