/*
 * Downloads an APK in the background while a horizontal progress dialog shows how far it has got,
 * then hands the saved file's path to the subclass. onPreExecute shows the dialog, and
 * doInBackground picks a storage directory and runs FileDownLoader. FileDownLoader posts start,
 * progress and error messages to updateHandler, which refreshes or closes the dialog.
 * onPostExecute closes the dialog and then either deletes the partial file with a toast or calls
 * downloadSuccess.
 */
package cn.miravo.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.miravo.R;
import cn.miravo.utils.FileDownLoader;

import com.zalnolix.common.utils.ToastUtils;

import java.io.File;

public abstract class DownloadApkTask extends AsyncTask<String, Void, Integer> {
    private ProgressDialog downProgressDialog;
    private Context context;
    private File saveFile = null;
    private String apkName = "";

    /**
     * The updateHandler field is built during construction with the current thread's Looper. The
     * task must therefore be created on a thread that has one, normally the main thread, for
     * progress updates to reach the dialog.
     */
    public DownloadApkTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        showDownLoadProgress();
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Expects two params: the download URL, then the file name without extension; execute(url,
        // "app-2") saves app-2.apk.
        String downUrl = params[0];
        apkName = params[1] + ".apk";
        // External app storage is used when it is mounted, and the internal cache directory
        // otherwise. saveFile and apkName are kept in fields so onPostExecute can rebuild the same
        // path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            saveFile = context.getExternalFilesDir("apk");
        } else {
            saveFile = context.getCacheDir();
        }
        return FileDownLoader.downloadFile(updateHandler, downUrl, saveFile, apkName);
    }

    @Override
    protected void onPostExecute(Integer result) {
        closeDownLoadProgress();
        // On failure the partly written file is deleted and the user is told to retry later.
        if (result == FileDownLoader.DOWN_FILE_ERROR) {
            ToastUtils.showLongToast(context, "下载失败,请稍候重试...");
            File file = new File(saveFile + File.separator + apkName);
            if (file != null && file.exists()) {
                file.delete();
            }
        } else if (result == FileDownLoader.DOWN_FILE_SUCCESS) {
            String filePath = saveFile.getAbsolutePath() + File.separator + apkName;
            downloadSuccess(filePath);
        }
    }

    private void showDownLoadProgress() {
        try {
            // The dialog is created once and reused. closeDownLoadProgress sets it to null, so the
            // next show builds a fresh one.
            if (downProgressDialog == null) {
                downProgressDialog = new ProgressDialog(context);
                downProgressDialog.setMax(100);
                downProgressDialog.setIndeterminate(false);
                downProgressDialog.setCancelable(false);
                downProgressDialog.setIcon(R.mipmap.ic_launcher);
                downProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            }
            if (downProgressDialog != null && !downProgressDialog.isShowing()) {
                downProgressDialog.setMessage("正在下载中....");
                downProgressDialog.setProgress(0);
                downProgressDialog.show();
            }
        } catch (Exception e) {

        }
    }

    public void closeDownLoadProgress() {
        try {
            if (downProgressDialog != null) {
                downProgressDialog.dismiss();
                downProgressDialog = null;
            }
        } catch (Exception e) {

        }
    }

    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FileDownLoader.DOWN_FILE_ERROR:
                case FileDownLoader.CLOSE_PROGRESSDIALOG:
                    closeDownLoadProgress();
                    break;
                case FileDownLoader.START_DOWNLOAD:
                    if (downProgressDialog != null && downProgressDialog.isShowing()) {
                        downProgressDialog.setProgress(0);
                        downProgressDialog.setMessage("加载中...");
                    }
                    break;
                case FileDownLoader.UPDATE_DOWNLOAD_PROGRESS:
                    if (downProgressDialog != null && downProgressDialog.isShowing()) {
                        Bundle data = msg.getData();
                        long downLength = data.getLong("downLength");
                        long totalLength = data.getLong("totalLength");
                        // This message is sent only when the total length is positive, so the
                        // division cannot be by zero. For example, 512000 of 1024000 bytes sets 50
                        // and shows 500Kb / 1000Kb.
                        int progress = (int) (100 * downLength / totalLength);
                        downProgressDialog.setProgress(progress);
                        downProgressDialog.setMessage("下载中\t" + (downLength / 1024) + "Kb / "
                                + (totalLength / 1024) + "Kb");
                    }
                    break;
                default:
                    break;
            }

        }
    };

    public abstract void downloadSuccess(String filePath);
}
