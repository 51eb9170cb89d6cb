package cn.miravo;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.miravo.database.dao.DaoMaster;
import com.miravo.database.dao.DaoSession;
import com.zalnolix.common.http.ZalnolixHttpClient;

import java.io.File;
import java.io.IOException;

public class MiravoApplication extends Application {

	/**
	 * Static and set once in onCreate, so getDaoSession returns null before that.
	 */
	private static DaoSession daoSession;

	/**
	 * @return the daoSession
	 */
	public static DaoSession getDaoSession() {
		return daoSession;
	}

	@Override
	public void onCreate() {
		// The user agent is set first, so every later ZalnolixHttpClient request carries it.
		super.onCreate();
		// 设置网络请求的UserAgent
		initUserAgent();
		// 初始化图片加载框架
		initImageLoader();
		// 初始化信鸽推送
		initXGPush();
		// 初始化数据库
		initDatabases();
	}

	/**
	 * 初始化数据库
	 */
	private void initDatabases() {
		// A schema version upgrade keeps the stored rows: it only creates the tables that are
		// missing (greenDAO's DevOpenHelper would drop and recreate them all).
		DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(this,
				"miravo.db", null) {
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				DaoMaster.createAllTables(db, true);
			}
		};
		// Opens or creates miravo.db on the main thread during application start.
		SQLiteDatabase db = helper.getWritableDatabase();

		DaoMaster daoMaster = new DaoMaster(db);

		daoSession = daoMaster.newSession();

	}

	/**
	 * 初始化信鸽推送
	 */
	private void initXGPush() {
		XGPushConfig.enableDebug(this, false);
		XGPushManager.registerPush(this);
	}

	/**
	 * 初始化图片加载框架
	 */
	public void initImageLoader() {
		Context context = getApplicationContext();

		// 设定内存缓存大小为最大可用内存的1/8
		int maxCacheMemorySize = (int) (Runtime.getRuntime().maxMemory() / 8);

		ImageLoaderConfiguration config = null;
		try {
			File saveFile = null;
			String state = Environment.getExternalStorageState();
			// The external cache is used only when storage is mounted; otherwise the internal
			// cache dir is used.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				saveFile = context.getExternalCacheDir();
			} else {
				saveFile = context.getCacheDir();
			}
			DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
					.cacheOnDisk(true).cacheInMemory(true).build();
			// The disk cache is 30 * 1024 * 1024 = 31457280 bytes. Downloads use a 5 s connect
			// timeout and a 30 s read timeout on three threads.
			config = new ImageLoaderConfiguration.Builder(context)
					.threadPoolSize(3)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new LruMemoryCache(maxCacheMemorySize))
					.diskCache(
							new LruDiskCache(saveFile, new Md5FileNameGenerator(),
									(30 * 1024 * 1024)))
					.defaultDisplayImageOptions(displayImageOptions)
					.imageDownloader(
							new BaseImageDownloader(context, 5 * 1000,
									30 * 1000)).build();
		} catch (IOException e) {
			// LruDiskCache can throw IOException while setting up its directory; the default
			// configuration is then used.
			config = ImageLoaderConfiguration.createDefault(this);
		}

		if (config != null) {
			ImageLoader.getInstance().init(config);

		}

	}

	/**
	 * 设置网络请求的UserAgent
	 */
	private void initUserAgent() {
		String httpAgent = System.getProperty("http.agent", Build.FINGERPRINT);
		// Everything before the first space is dropped and the leading space is kept, so "A/B
		// (Linux; U)" becomes "MIRAVO/1.0.6.1357 (Linux; U)". With no space, the whole string is
		// appended directly.
		int index = httpAgent.indexOf(" ");
		if (index != -1) {
			httpAgent = httpAgent.substring(index);
		}
		String userAgent = BuildConfig.USER_AGENT_PREFIX + File.separator + BuildConfig.VERSION_NAME + httpAgent;
		ZalnolixHttpClient.setUserAgent(userAgent);
	}

}
