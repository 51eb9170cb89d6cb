/*
 * Lazily creates one accessor over the session's PageCacheBean DAO and keeps one row per data
 * type, page index and login name by looking up a match before each write, so a page that is
 * cached again replaces its earlier copy. If fetching the DAO throws at construction, the field
 * stays null and every method then does nothing or returns null.
 */
package com.miravo.database.helper;

import cn.miravo.MiravoApplication;

import com.miravo.database.bean.PageCacheBean;
import com.miravo.database.dao.PageCacheBeanDao;

import java.util.List;

public class PageCacheHelper {
    private static PageCacheHelper instance;
    private PageCacheBeanDao pageCacheBeanDao;

    private PageCacheHelper() {
        try {
            pageCacheBeanDao = MiravoApplication.getDaoSession().getPageCacheBeanDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PageCacheHelper getInstance() {
        if (instance == null) {
            instance = new PageCacheHelper();
        }
        return instance;
    }

    public void insertOrReplace(PageCacheBean pageCacheBean) {
        if (pageCacheBeanDao == null || pageCacheBean == null) {
            return;
        }
        // Reuse the id of a matching row so it is replaced instead of duplicated
        PageCacheBean tempPageCacheBean = select(pageCacheBean.getDataType(), pageCacheBean.getPageIndex(), pageCacheBean
                .getLoginName());
        // Example: caching page index "2" of type 3 for user "u" when row 5 already holds that key
        // copies id 5 onto the bean so insertOrReplace overwrites row 5; with no match a plain
        // insert adds a row.
        if (tempPageCacheBean != null) {
            pageCacheBean.setId(tempPageCacheBean.getId());
            pageCacheBeanDao.insertOrReplace(pageCacheBean);
        } else {
            pageCacheBeanDao.insert(pageCacheBean);
        }
    }

    public PageCacheBean select(Integer dataType, String pageIndex, String loginName) {
        if (pageCacheBeanDao == null) {
            return null;
        }
        List<PageCacheBean> pageCacheBeans = pageCacheBeanDao.queryBuilder().where(PageCacheBeanDao.Properties.DataType.eq
                (dataType), PageCacheBeanDao.Properties.PageIndex.eq(pageIndex), PageCacheBeanDao.Properties.LoginName.eq(loginName)).list();
        // Only the first matching row is returned; null means the page has no cached copy.
        if (pageCacheBeans != null && pageCacheBeans.size() > 0) {
            return pageCacheBeans.get(0);
        }
        return null;
    }
}
