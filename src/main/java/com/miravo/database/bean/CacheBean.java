/*
 * Plain data holder for one row of CACHE_BEAN with seven nullable columns: id, dataId, dataType,
 * loginName, content, version and lastTime. The empty constructor leaves every column null, the
 * id-only one sets just the id, and the full one takes every column in field order. The getters
 * and setters do no checks or conversion.
 */
package com.miravo.database.bean;

/**
 * Entity mapped to table "CACHE_BEAN".
 */
public class CacheBean {

    private Long id;
    private String dataId;
    private Integer dataType;
    private String loginName;
    private String content;
    private String version;
    private Long lastTime;

    public CacheBean() {
    }

    /**
     * Sets only id; the other columns stay null until their setters run.
     */
    public CacheBean(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field order. dataId, loginName, content and version are all Strings, so a
     * swapped order still compiles and silently stores values in the wrong columns.
     */
    public CacheBean(Long id, String dataId, Integer dataType, String loginName, String content, String version, Long lastTime) {
        this.id = id;
        this.dataId = dataId;
        this.dataType = dataType;
        this.loginName = loginName;
        this.content = content;
        this.version = version;
        this.lastTime = lastTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Long getLastTime() {
        return lastTime;
    }

    public void setLastTime(Long lastTime) {
        this.lastTime = lastTime;
    }

}
