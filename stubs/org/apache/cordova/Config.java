// Stand-in for the Cordova 3 Config: the start page named by <content src="..."/> in res/xml/config.xml.
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;

public class Config {

	private static String startUrl;

	static void init(Activity activity) {
		int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
		XmlResourceParser parser = activity.getResources().getXml(id);
		try {
			for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlResourceParser.START_TAG && parser.getName().equals("content")) {
					startUrl = "file:///android_asset/www/" + parser.getAttributeValue(null, "src");
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("res/xml/config.xml can't be read", e);
		} finally {
			parser.close();
		}
	}

	/**
	 * Null here when config.xml has no content tag; Cordova 3 returns its www/index.html default
	 * instead.
	 */
	public static String getStartUrl() {
		return startUrl;
	}
}
