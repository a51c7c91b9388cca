/*
 * Copies the bytes at a URL into a named file under a folder, creating the folder when needed. The
 * copy runs on the calling thread, and the result goes to the caller's Handler as an empty message
 * whose what is 1 on success and -1 on any IOException.
 */
package net.tallatia.newutils;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageUtils {

	private static final ImageUtils instance = new ImageUtils();

	public static ImageUtils getInsence() {
		return instance;
	}

	/**
	 * 下载图片到dir/fileName，成功发送1，失败发送-1
	 */
	public void downloadImage(Context context, Handler handler, String fileName, String dir, String url) {
		int what = 1;
		File folder = new File(dir);
		// If the folder can't be made, opening the file throws an IOException and the call reports
		// -1.
		folder.mkdirs();
		try (InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(new File(folder, fileName))) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			what = -1;
		}
		handler.sendEmptyMessage(what);
	}
}
