/*
 * Plain data holder for one row of PAGE_CACHE_BEAN: id, dataType, pageIndex, loginName, content,
 * version and lastTime, all nullable. It mirrors CacheBean, but it has pageIndex where CacheBean
 * has dataId and no id-only constructor. The accessors do no checks or conversion.
 */
package com.miravo.database.bean;

/**
 * Entity mapped to table "PAGE_CACHE_BEAN".
 */
public class PageCacheBean {

    private Long id;
    private Integer dataType;
    /**
     * Held as a String, so a numeric page index has to be converted when it is set or read.
     */
    private String pageIndex;
    private String loginName;
    private String content;
    private String version;
    private Long lastTime;

    public PageCacheBean() {
    }

    /**
     * Arguments follow field order. pageIndex, loginName, content and version are all Strings, so
     * a swapped order still compiles and silently stores values in the wrong columns.
     */
    public PageCacheBean(Long id, Integer dataType, String pageIndex, String loginName, String content, String version, Long lastTime) {
        this.id = id;
        this.dataType = dataType;
        this.pageIndex = pageIndex;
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

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public String getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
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
