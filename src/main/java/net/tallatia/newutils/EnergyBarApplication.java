/*
 * Keeps the running Application in a static field set in onCreate, so static helpers can write or
 * remove strings in the default shared preferences without being passed a Context.
 */
package net.tallatia.newutils;

import android.app.Application;
import android.preference.PreferenceManager;

public class EnergyBarApplication extends Application {

	private static EnergyBarApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static EnergyBarApplication getInstance() {
		return instance;
	}

	/**
	 * 写入系统缓存（与HttpUtils_2读取token_ticket的是同一个）
	 */
	public static void writeToPreference(String key, String value) {
		// Depends on instance, so it must not run before onCreate; commit writes synchronously
		// before returning.
		PreferenceManager.getDefaultSharedPreferences(instance).edit().putString(key, value).commit();
	}

	public static void removeFromPreference(String key) {
		PreferenceManager.getDefaultSharedPreferences(instance).edit().remove(key).commit();
	}
}
