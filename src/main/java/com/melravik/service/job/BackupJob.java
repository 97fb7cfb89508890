/*
 * Backs up the configured MySQL tables with mysqldump through DataSyncTransfer, daily at 00:01 by
 * the cron and once at startup when both enabled and isinit are "true". backup(tables1) runs the
 * same dump for a caller-given table list and skips the enabled check. Host, port and database
 * name are taken from the JDBC URL, and the static mysqldump path is set before each dump.
 */
package com.melravik.service.job;

import com.melravik.utils.DataSyncTransfer;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component("melravikBackUpJob")
public class BackupJob {

	@Value("#{configs['database.backup.enabled']}")
	private String enabled = "false";// 是否打开

	@Value("#{configs['database.url']}")
	private String url;
	@Value("#{configs['database.username']}")
	private String username;
	@Value("#{configs['database.password']}")
	private String password;

	@Value("#{configs['database.backup.tables']}")
	private String tables = "tlingx_operate_log,tlingx_user";// 需要备份的表

	@Value("#{configs['database.backup.savepath']}")
	private String savePath = "D:/003/backup";

	@Value("#{configs['database.backup.mysqlpath']}")
	private String mysqlPath = "C:/java/mysql/bin";

	@Value("#{configs['database.backup.islinux']}")
	private String islinux = "false";

	@Value("#{configs['database.backup.isinit']}")
	private String isinit = "false";

	@PostConstruct
	public void init() {
		if ("true".equals(enabled) && "true".equals(isinit)) {
			execute1();
		}
	}

	@Scheduled(cron = "0 1 0 * * ?")
	public void execute1() {
		if (!"true".equals(enabled)) {
			return;
		}
		String temp = url.replace("\\", ":").replace("/", ":").replace("?", ":");
		String[] array = temp.split(":");
		String ip = array[4];
		int port = Integer.parseInt(array[5]);
		String dbname = array[6];
		try {
			// Collapsing "//" keeps the path right when mysqlPath ends with a slash.
			DataSyncTransfer.mysqldump = (mysqlPath + "/mysqldump").replace("//", "/");
			DataSyncTransfer.backupTable(ip, port, username, password, dbname, tables, savePath, "true".equals(islinux));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void backup(String tables1) {
		String temp = url.replace("\\", ":").replace("/", ":").replace("?", ":");
		String[] array = temp.split(":");
		String ip = array[4];
		int port = Integer.parseInt(array[5]);
		String dbname = array[6];
		try {
			DataSyncTransfer.mysqldump = (mysqlPath + "/mysqldump").replace("//", "/");
			DataSyncTransfer.backupTable(ip, port, username, password, dbname, tables1, savePath, "true".equals(islinux));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
