/*
 * Lazily creates one accessor over the session's CacheBean DAO and keeps one row per data id, data
 * type and login name by looking up a match before each write. If fetching the DAO throws at
 * construction, the field stays null and every method then does nothing or returns null.
 */
package com.miravo.database.helper;

import cn.miravo.MiravoApplication;

import com.miravo.database.bean.CacheBean;
import com.miravo.database.dao.CacheBeanDao;

import java.util.List;

public class CacheHelper {
    private static CacheHelper instance;
    private CacheBeanDao cacheBeanDao;

    private CacheHelper() {
        try {
            cacheBeanDao = MiravoApplication.getDaoSession().getCacheBeanDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static CacheHelper getInstance() {
        if (instance == null) {
            instance = new CacheHelper();
        }
        return instance;
    }

    public void insertOrReplace(CacheBean cacheBean) {
        if (cacheBeanDao == null || cacheBean == null) {
            return;
        }
        // Reuse the id of a matching row so it is replaced instead of duplicated
        CacheBean tempCacheBean = select(cacheBean.getDataId(), cacheBean.getDataType(), cacheBean.getLoginName());
        // Example: a bean for data id "a", type 1 and user "u", where a row with id 7 already
        // matches, takes id 7 so insertOrReplace overwrites row 7; with no match a plain insert
        // adds a row.
        if (tempCacheBean != null) {
            cacheBean.setId(tempCacheBean.getId());
            cacheBeanDao.insertOrReplace(cacheBean);
        } else {
            cacheBeanDao.insert(cacheBean);
        }
    }

    public CacheBean select(String dataId, Integer dataType, String loginName) {
        if (cacheBeanDao == null) {
            return null;
        }
        List<CacheBean> cacheBeans = cacheBeanDao.queryBuilder().where(CacheBeanDao.Properties.DataId.eq(dataId),
                CacheBeanDao.Properties.DataType.eq(dataType), CacheBeanDao.Properties.LoginName.eq(loginName)).list();
        // Only the first of the matching rows is returned.
        if (cacheBeans != null && cacheBeans.size() > 0) {
            return cacheBeans.get(0);
        }
        return null;
    }
}
