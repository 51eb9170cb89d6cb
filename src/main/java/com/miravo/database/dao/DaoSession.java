/*
 * Builds one greenDAO session over a single SQLiteDatabase, holding a DAO for each of the page
 * cache, cache and user bean types. The constructor copies each shared DaoConfig, gives the copy
 * its own identity scope, builds the DAO on that copy and registers it by entity class. clear()
 * later empties those same scopes.
 */
package com.miravo.database.dao;

import android.database.sqlite.SQLiteDatabase;

import com.miravo.database.bean.CacheBean;
import com.miravo.database.bean.PageCacheBean;
import com.miravo.database.bean.UserBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig pageCacheBeanDaoConfig;
    private final DaoConfig cacheBeanDaoConfig;
    private final DaoConfig userBeanDaoConfig;

    private final PageCacheBeanDao pageCacheBeanDao;
    private final CacheBeanDao cacheBeanDao;
    private final UserBeanDao userBeanDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up next private to this session, so configs in the
        // shared map stay untouched and other sessions built from it get separate caches.
        pageCacheBeanDaoConfig = daoConfigMap.get(PageCacheBeanDao.class).clone();
        pageCacheBeanDaoConfig.initIdentityScope(type);

        cacheBeanDaoConfig = daoConfigMap.get(CacheBeanDao.class).clone();
        cacheBeanDaoConfig.initIdentityScope(type);

        userBeanDaoConfig = daoConfigMap.get(UserBeanDao.class).clone();
        userBeanDaoConfig.initIdentityScope(type);

        pageCacheBeanDao = new PageCacheBeanDao(pageCacheBeanDaoConfig, this);
        cacheBeanDao = new CacheBeanDao(cacheBeanDaoConfig, this);
        userBeanDao = new UserBeanDao(userBeanDaoConfig, this);

        // Registering by entity class lets the base session's generic methods find the DAO that
        // matches a bean.
        registerDao(PageCacheBean.class, pageCacheBeanDao);
        registerDao(CacheBean.class, cacheBeanDao);
        registerDao(UserBean.class, userBeanDao);
    }

    /**
     * Empties only the in-memory entity caches of the three scopes; database rows stay as they
     * are.
     */
    public void clear() {
        pageCacheBeanDaoConfig.getIdentityScope().clear();
        cacheBeanDaoConfig.getIdentityScope().clear();
        userBeanDaoConfig.getIdentityScope().clear();
    }

    public PageCacheBeanDao getPageCacheBeanDao() {
        return pageCacheBeanDao;
    }

    public CacheBeanDao getCacheBeanDao() {
        return cacheBeanDao;
    }

    public UserBeanDao getUserBeanDao() {
        return userBeanDao;
    }

}
