/*
 * Backs up database tables by running mysqldump and streaming its standard output into a file
 * named after the database and Utils.getTime. On Linux, the command runs through sh -c and is
 * piped through gzip, and the file gets a .gz suffix. Elsewhere the command string is executed
 * directly.
 */
package com.melravik.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;

/**
 * 文件备份
 */
public class DataSyncTransfer {

	/**
	 * Public and non-final, so another executable path can be set before calling backupTable.
	 */
	public static String mysqldump = "mysqldump";

	/**
	 * 备份表(多表逗号分隔)
	 */
	public static boolean backupTable(String clientIp, int port, String userName, String password, String database, String tableNames,
			String backupPath, boolean islinux) throws Exception {
		String backupFileName = database + "-" + Utils.getTime() + ".sql" + (islinux ? ".gz" : "");
		String backupFilePath = Paths.get(backupPath, backupFileName).toFile().getPath();
		String command = mysqldump + " -u" + userName + " -p" + password + " " + database + " " + tableNames.replace(",", " ") + " --hex-blob "
				+ (islinux ? "| gzip" : "");
		// 调用外部执行exe文件的javaAPI
		Process process = islinux ? Runtime.getRuntime().exec(new String[] { "sh", "-c", command }) : Runtime.getRuntime().exec(command);
		// The output is drained before waitFor. A full, unread pipe could block the child process,
		// and then waitFor would never return.
		readStringFromInputStream(process.getInputStream(), backupFilePath); // 读取输出并写入备份文件
		int processComplete = process.waitFor();
		if (processComplete == 0) {
			// 备份成功
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 读取输入流管道的内容并写入备份文件
	 */
	@SuppressWarnings("resource")
	private static void readStringFromInputStream(InputStream in, String backupFilePath) throws IOException {
		byte[] buff = new byte[2048];
		FileOutputStream fileOutputStream = null;
		int n;
		try {
			fileOutputStream = new FileOutputStream(new File(backupFilePath));
			while ((n = in.read(buff)) != -1) {
				fileOutputStream.write(buff, 0, n);
			}
		} finally {
			fileOutputStream.close();
			in.close();
		}
	}
}
