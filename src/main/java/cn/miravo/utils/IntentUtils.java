package cn.miravo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import cn.miravo.StockInfoActivity;

import java.io.File;

/**
 * Starts the screens the app opens from several places: a stock's detail, the APK installer and the dialer.
 */
public class IntentUtils {

    public static void startStockInfo(Context context, String stockId) {
        Intent intent = new Intent(context, StockInfoActivity.class);
        intent.putExtra("stock_id", stockId);
        context.startActivity(intent);
    }

    /**
     * Asks the system to install the downloaded APK, handed on as the app's FileProvider content Uri.
     */
    public static void startInstallAPK(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apk = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
        intent.setDataAndType(apk, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void startDIAL(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }
}
