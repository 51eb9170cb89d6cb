/*
 * Version check result; upgrade and force stay false when absent, and upgradeMsg is read from the
 * upgrade_msg key.
 */
package cn.miravo.presenter.model;

import com.google.gson.annotations.SerializedName;

public class VersionResultProtocol {

    public String version;// 版本号
    public boolean upgrade;// 是否有更新
    public boolean force;  // 是否强制更新
    public String url;     // 下载地址
    @SerializedName("upgrade_msg")
    public String upgradeMsg; // 升级信息
}
