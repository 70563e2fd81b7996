/*
 * Builds one DAO per entity over a shared database. Each DAO gets its own clone of the config that
 * DaoMaster registered, with a fresh identity scope of the requested type, so two sessions never
 * share cached entities.
 */
package com.dorbedor.music.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import com.dorbedor.music.entity.Music;
import com.dorbedor.music.entity.RequestCache;
import com.dorbedor.music.entity.User;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds one DAO per entity, all sharing one database and identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig musicDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig requestCacheDaoConfig;

    private final MusicDao musicDao;
    private final UserDao userDao;
    private final RequestCacheDao requestCacheDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so the identity scope set next belongs to this session alone; get returns null,
        // and the clone call then throws, if DaoMaster did not register MusicDao.
        musicDaoConfig = daoConfigMap.get(MusicDao.class).clone();
        musicDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        requestCacheDaoConfig = daoConfigMap.get(RequestCacheDao.class).clone();
        requestCacheDaoConfig.initIdentityScope(type);

        // Every config gets its scope before any DAO is built, so each DAO is created from a
        // config that already holds it.
        musicDao = new MusicDao(musicDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        requestCacheDao = new RequestCacheDao(requestCacheDaoConfig, this);

        // Registers each DAO under its entity class, so the session's generic insert, load and
        // delete calls can find it.
        registerDao(Music.class, musicDao);
        registerDao(User.class, userDao);
        registerDao(RequestCache.class, requestCacheDao);
    }
    
    public MusicDao getMusicDao() {
        return musicDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public RequestCacheDao getRequestCacheDao() {
        return requestCacheDao;
    }

}
