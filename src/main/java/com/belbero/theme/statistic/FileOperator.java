/*
 * Reads a whole file into a UTF-8 string and writes a string to a path as UTF-8. Failure comes
 * back as null or false, not as an exception, and each method closes its stream through
 * StreamUtil.closeStream.
 */
package com.belbero.theme.statistic;

import com.belbero.theme.utils.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileOperator {

	/**
	 * Returns null when the file can't be read.
	 */
	public static String readFileToString(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer is sized from the file's length, and the loop keeps reading because one
			// read may return fewer bytes; only the bytes actually read are decoded.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int len = in.read(data, read, data.length - read);
				if (len == -1) {
					break;
				}
				read += len;
			}
			return new String(data, 0, read, StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			StreamUtil.closeStream(in);
		}
	}

	public static boolean writeStringToFile(String content, String path) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			out.write(content.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			StreamUtil.closeStream(out);
		}
	}
}
