/*
 * Single shared instance that deletes a file by path.
 */
package com.quarirex.utils;

import java.io.File;

public class FileUtils {
	private static final FileUtils instance = new FileUtils();

	public static FileUtils getInstance() {
		return instance;
	}

	public boolean delFile(String path) {
		File file = new File(path);
		// False covers both a missing file and a failed delete.
		return file.exists() && file.delete();
	}
}
