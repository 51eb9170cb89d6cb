/*
 * Maps the app version check response: a success flag, an error message, and an update record that
 * says whether updating is mandatory, gives the new version's name and notes, and tells where to
 * download it.
 */
package cn.miravo.protocol;

import com.google.gson.annotations.SerializedName;

public class VersionResultProtocol {
    @SerializedName("success")
    public boolean success;
    @SerializedName("errorMsg")
    public String errorMsg;
    public UpdateEntityItem data;

    public static class UpdateEntityItem{
        @SerializedName("must_update")
        public boolean mustUpdate;
        @SerializedName("version_name")
        public String versionName;
        @SerializedName("version_desc")
        public String versionDesc;
        @SerializedName("download_link")
        public String downloadLink;
        @SerializedName("random_num")
        public String randomNum;
    }
}
