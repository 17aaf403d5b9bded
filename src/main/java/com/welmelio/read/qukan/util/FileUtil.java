package com.welmelio.read.qukan.util;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * Total bytes of all files under the folder, counted recursively; a plain file gives its own
	 * length.
	 */
	public static long getFolderSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		// listFiles gives null when the folder can't be read.
		if (files != null) {
			for (File child : files) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * Deletes the folder together with everything in it.
	 */
	public static void deleteFolderFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					deleteFolderFile(child);
				}
			}
		}
		file.delete();
	}

}
