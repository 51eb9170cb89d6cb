/*
 * Holds three HttpApi endpoint sets that differ only in base address and exposes one of them as
 * the static httpApi, which starts as the dev set. changeLive, changeDev and changeTest swap it.
 * The callers shown read httpApi each time they build a request, so a switch affects later
 * requests only.
 */
package com.zalnolix.open.sdk.constants;

import android.support.annotation.NonNull;

public class HttpConstant {

    private HttpConstant() {

    }

    private static final HttpApi liveApi = new HttpApi() {
        @Override
        public String getPrefixUrl() {
            return "https://api.open.sdkvendor.example";
        }
    };

    private static final HttpApi devApi = new HttpApi() {
        @Override
        public String getPrefixUrl() {
            return "https://api.open.dev.sdkvendor.example";
        }
    };

    private static final HttpApi testApi = new HttpApi() {
        @Override
        public String getPrefixUrl() {
            return "https://api.open.test.sdkvendor.example";
        }
    };

    @NonNull
    public static HttpApi httpApi = devApi;

    public static void changeLive() {
        httpApi = liveApi;
    }

    public static void changeDev() {
        httpApi = devApi;
    }

    public static void changeTest() {
        httpApi = testApi;
    }
}
