/*
 * Parses JSON, taken as the argument's String.valueOf text, into a string-keyed map through Gson.
 */
package net.tallatia.newutils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class CommonUtils {

	/**
	 * json转map
	 */
	public static Map<String, Object> gsonToMap(Object json) {
		return new Gson().fromJson(String.valueOf(json), new TypeToken<Map<String, Object>>() {
		}.getType());
	}
}
