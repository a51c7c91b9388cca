/*
 * True for null, empty, or only characters that trim removes, such as spaces.
 */
package net.tallatia.newutils;

public class StringUtils {

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
