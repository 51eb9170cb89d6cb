/*
 * Holds one row of the USER_BEAN table as UserBeanDao reads and writes it. Every field is a boxed
 * type, so null stands for an SQL NULL in both directions.
 */
package com.miravo.database.bean;

/**
 * Entity mapped to table "USER_BEAN".
 */
public class UserBean {

    /**
     * When null, UserBeanDao leaves the _id parameter unbound, so SQLite assigns a row id that
     * updateKeyAfterInsert writes back here.
     */
    private Long id;
    private String loginName;
    private String headUrl;
    private Long lastTime;

    public UserBean() {
    }

    public UserBean(Long id, String loginName, String headUrl, Long lastTime) {
        this.id = id;
        this.loginName = loginName;
        this.headUrl = headUrl;
        this.lastTime = lastTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public Long getLastTime() {
        return lastTime;
    }

    public void setLastTime(Long lastTime) {
        this.lastTime = lastTime;
    }

}
