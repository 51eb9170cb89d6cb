/*
 * Streams a URL into a file, reports progress through an Android Handler, and returns a result
 * code the caller switches on. The five constants serve both as Message.what values and as return
 * codes. createHandlerMessage packs the byte counts into each message's Bundle.
 */
package cn.miravo.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownLoader {
	/** 下载文件 失败 */
	public static final int DOWN_FILE_ERROR = 25;
	/** 下载文件 成功 */
	public static final int DOWN_FILE_SUCCESS = 26 ;
	/** 关闭进度条 */
	public static final int CLOSE_PROGRESSDIALOG = 27;
	/** 更新下载进度 */
	public static final int UPDATE_DOWNLOAD_PROGRESS = 28;
	/** 开始下载 */
	public static final int START_DOWNLOAD = 29;

	/**
	 * Returns DOWN_FILE_SUCCESS when the bytes written equal the advertised length or the length
	 * is unknown. An exception or a short read gives DOWN_FILE_ERROR.
	 */
	public static Integer downloadFile( Handler updateHandler , String downUrl,
			File saveFile , String apkName){
		HttpURLConnection httpURLConnection = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			updateHandler.sendMessage(createHandlerMessage(START_DOWNLOAD, 0, 0));
			if (saveFile != null && !saveFile.exists()) {
				saveFile.mkdirs();
			}
			// Removing any existing file with this name first means a failed download leaves no
			// earlier APK at this path.
			File apkFile = new File(saveFile,apkName);
			if( apkFile.exists() ){
				apkFile.delete();
			}
			URL url = new URL(downUrl);
			httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setConnectTimeout(5000);
			inputStream = httpURLConnection.getInputStream();
			fileOutputStream = new FileOutputStream(apkFile);
			byte[] buffer = new byte[1024];
			int byteread = 0;
			long bytesum = 0;
			int oldProgress = 0;
			httpURLConnection.connect();
			long bytetotal = httpURLConnection.getContentLength();
			// Error responses skip the copy loop, which leaves bytesum at 0 for the final length
			// check.
			if (httpURLConnection.getResponseCode() < 400) {
				while ((byteread = inputStream.read(buffer)) != -1) {
					bytesum = bytesum + byteread;
					fileOutputStream.write(buffer, 0, byteread);
					// Without a content length (chunked) the total is -1: no progress is reported.
					int progress = bytetotal > 0 ? (int) (bytesum * 100 / bytetotal) : 0;
					// Messages go out only when the whole percentage changes, so at most 100
					// updates reach the dialog. For example, 1024 bytes of 204800 is still 0% and
					// sends nothing.
					if (progress != oldProgress) {
						updateHandler.sendMessage(createHandlerMessage(UPDATE_DOWNLOAD_PROGRESS, bytesum, bytetotal));
					}
					oldProgress = progress;
				}
			}
			httpURLConnection.disconnect();
			fileOutputStream.close();
			inputStream.close();
			// A stream of unknown length read to its end is complete; a cut chunked stream throws.
			if (bytesum == bytetotal || bytetotal < 0) {
				return DOWN_FILE_SUCCESS;
			}
		} catch (Exception e) {
		} finally {
			// A read that failed part way left these open: release them (closing again does nothing).
			try {
				if (fileOutputStream != null) fileOutputStream.close();
				if (inputStream != null) inputStream.close();
			} catch (Exception e) {
			}
			if (httpURLConnection != null) httpURLConnection.disconnect();
		}
		return DOWN_FILE_ERROR;
	}

	/**
	 * Message.obtain reuses pooled messages. Both lengths are stored under downLength and
	 * totalLength, the keys the dialog handler reads.
	 */
	public static Message createHandlerMessage(int what, long downLength,
			long totalLength) {
		Message message = Message.obtain();
		Bundle bundle = message.getData();
		bundle.putLong("downLength", downLength);
		bundle.putLong("totalLength", totalLength);
		message.setData(bundle);
		message.what = what;
		return message;
	}

}
