/*
 * Stores app settings in a private SharedPreferences file named zscd_config and reads them back as
 * strings or booleans. getInstance keeps one shared Config built on the main activity's
 * application context, and rebuilds it when that context changes, so MyApp.MAINACITVITY must be
 * set before the first call. put stores a Boolean as a boolean and anything else as its
 * String.valueOf text, and commits each write synchronously.
 */
package zscd.lxzx.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description 程序配置，保存在SharedPreferences里
 * 
 */
public class Config {
	private static Config instance;
	private Context context;
	private SharedPreferences preferences;

	public Config(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("zscd_config",
				Context.MODE_PRIVATE);
	}

	public static synchronized Config getInstance() {
		Context appContext = MyApp.MAINACITVITY.getApplicationContext();
		if (instance == null || instance.context != appContext) {
			instance = new Config(appContext);
		}
		return instance;
	}

	public Object get(String key) {
		// getAll returns every stored entry, so a missing key gives null here.
		return preferences.getAll().get(key);
	}

	public String getStringValue(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public boolean getBooleanValue(String key) {
		Object value = get(key);
		// A stored Boolean true and a stored string "true" in any letter case both read as true. A
		// missing key or any other text reads as false.
		return value != null && Boolean.parseBoolean(value.toString());
	}

	public void put(String key, Object value) {
		SharedPreferences.Editor editor = preferences.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// A null value is stored as the text "null", so getStringValue later returns "null",
			// not null.
			editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}
}
