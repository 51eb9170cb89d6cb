/*
 * Lazily creates one accessor over the session's UserBean DAO and keys stored users by login name,
 * looking up an existing row before each write so one user keeps one row. If fetching the DAO
 * throws at construction, the field stays null and the methods then do nothing, return null or
 * return an empty list.
 */
package com.miravo.database.helper;

import cn.miravo.MiravoApplication;

import com.miravo.database.bean.UserBean;
import com.miravo.database.dao.UserBeanDao;

import java.util.ArrayList;
import java.util.List;

public class UserHelper {
    private static UserHelper instance;
    private UserBeanDao userBeanDao;

    private UserHelper() {
        try {
            userBeanDao = MiravoApplication.getDaoSession().getUserBeanDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static UserHelper getInstance() {
        if (instance == null) {
            instance = new UserHelper();
        }
        return instance;
    }

    public void insertOrReplace(UserBean userBean) {
        if (userBeanDao == null || userBean == null) {
            return;
        }
        // Reuse the id of a matching row so it is replaced instead of duplicated
        UserBean tempUserBean = select(userBean.getLoginName());
        // A stored row for the same login name lends its id, so the write overwrites it instead of
        // adding a second user.
        if (tempUserBean != null) {
            userBean.setId(tempUserBean.getId());
            userBeanDao.insertOrReplace(userBean);
        } else {
            userBeanDao.insert(userBean);
        }
    }

    public UserBean select(String loginName) {
        if (userBeanDao == null) {
            return null;
        }
        List<UserBean> userBeans = userBeanDao.queryBuilder().where(UserBeanDao.Properties.LoginName.eq(loginName)).list();
        if (userBeans != null && userBeans.size() > 0) {
            return userBeans.get(0);
        }
        return null;
    }

    /**
     * Returns every stored user, with no filter or ordering added by the query.
     */
    public List<UserBean> select() {
        if (userBeanDao == null) {
            // A fresh empty list rather than null, so callers can iterate without a null check.
            return new ArrayList<>();
        }
        return userBeanDao.queryBuilder().list();
    }
}
