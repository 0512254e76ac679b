/*
 * Closes a stream without throwing: null is skipped and a close failure is only printed.
 */
package com.belbero.theme.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {

	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
