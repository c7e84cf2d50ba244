/*
 * Helpers to take a file name from a path, total a directory's size recursively and format a byte
 * count.
 */
package cn.pelderel.app.common;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件操作工具包
 */
public class FileUtils {

	/**
	 * 从路径中取文件名
	 */
	public static String getFileName(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			return "";
		}
		// For "a/b/c.png" this returns "c.png". With no slash, lastIndexOf gives -1, so the whole
		// path is returned.
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}

	/**
	 * 获取目录大小（字节）
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return 0;
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Recurses into subdirectories, and a listing that fails counts as 0.
				size += file.isFile() ? file.length() : getDirSize(file);
			}
		}
		return size;
	}

	/**
	 * 转换文件大小
	 */
	public static String formatFileSize(long fileS) {
		// Divides by 1024 at each unit step and keeps two decimals: 1536 gives "1.50KB", while 500
		// stays "500B".
		DecimalFormat df = new DecimalFormat("#.00");
		if (fileS < 1024) {
			return fileS + "B";
		} else if (fileS < 1048576) {
			return df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			return df.format((double) fileS / 1048576) + "MB";
		}
		return df.format((double) fileS / 1073741824) + "G";
	}
}
