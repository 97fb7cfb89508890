/*
 * Exercises two scheduled jobs. The clean-up job must delete link rows that point at a user, role,
 * function, org or menu that does not exist. The backup job is run in fresh contexts built from a
 * rewritten config.properties, to see when it writes dumps and in what form. The private start
 * helper points user.dir at the test folder only while such a context is built, so the rest of the
 * run keeps its original working directory.
 */
package com.melravik.service.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melravik.TestServer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class JobsTest {

	@TempDir
	Path dir;

	@Test
	void clearDataDeletesOrphanRows() {
		JdbcTemplate jdbc = TestServer.jdbc();
		// Rows j1 to j8 each name the missing id ghost on one side; j9 links two existing ids and
		// is the only row expected to survive.
		String[] rows = { "tlingx_user_role(id,user_id,role_id) values('j1','ghost','role-user')",
				"tlingx_user_role(id,user_id,role_id) values('j2','user-admin','ghost')",
				"tlingx_role_func(id,role_id,func_id) values('j3','ghost','func-category')",
				"tlingx_role_func(id,role_id,func_id) values('j4','role-user','ghost')",
				"tlingx_user_org(id,user_id,org_id) values('j5','ghost','org-root')",
				"tlingx_user_org(id,user_id,org_id) values('j6','user-admin','ghost')",
				"tlingx_role_menu(id,role_id,menu_id) values('j7','ghost','menu-system')",
				"tlingx_role_menu(id,role_id,menu_id) values('j8','role-user','ghost')",
				"tlingx_role_menu(id,role_id,menu_id) values('j9','role-user','menu-system')" };
		for (String row : rows) {
			jdbc.update("replace into " + row);
		}
		TestServer.start().getBean(ClearDataJob.class).execute();
		for (String table : new String[] { "tlingx_user_role", "tlingx_role_func", "tlingx_user_org", "tlingx_role_menu" }) {
			// tlingx_role_menu must keep one j-row (j9) and the other three tables none; the
			// pattern j_ matches j plus exactly one character, so only these seeded rows are
			// counted.
			assertEquals(table.equals("tlingx_role_menu") ? 1 : 0,
					jdbc.queryForObject("select count(*) from " + table + " where id like 'j_'", Integer.class), table);
		}
		// The existing admin role link must not be removed along with the orphans.
		assertEquals(1, jdbc.queryForObject("select count(*) from tlingx_user_role where id='ur-admin'", Integer.class));
		// Removes j9 so a later run starts from the same rows.
		jdbc.update("delete from tlingx_role_menu where id='j9'");
	}

	/** Starts a context whose config.properties has the given backup and islinux switches, isinit on and this test's folder. */
	private ClassPathXmlApplicationContext start(String enabled, String islinux, Path folder) throws Exception {
		Files.createDirectories(folder);
		// Each replace changes the copy only if the project's config.properties holds exactly the
		// given text; otherwise that line is copied unchanged.
		String config = Files.readString(Path.of("config.properties"))
				.replace("database.backup.enabled=false", "database.backup.enabled=" + enabled)
				.replace("database.backup.isinit=false", "database.backup.isinit=true")
				.replace("database.backup.islinux=false", "database.backup.islinux=" + islinux)
				.replace("database.backup.savepath=/tmp", "database.backup.savepath=" + folder)
				.replace("database.backup.tables=tlingx_operate_log,tlingx_user", "database.backup.tables=tlingx_role");
		Files.writeString(folder.resolve("config.properties"), config);
		String userDir = System.getProperty("user.dir");
		// Set only around construction and put back in finally, even when construction throws, so
		// other tests see the original directory.
		System.setProperty("user.dir", folder.toString());
		try {
			return new ClassPathXmlApplicationContext("spring_bak.xml");
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}

	/** The dumps in the folder, a gzipped one read back through gzip. */
	private List<String> dumps(Path folder, String suffix) throws Exception {
		try (Stream<Path> files = Files.list(folder)) {
			return files.filter(f -> f.toString().endsWith(suffix)).map(f -> {
				// File names must be melravik- plus 14 digits plus the suffix, with dots escaped
				// so that ".sql.gz" only matches literally.
				assertTrue(f.getFileName().toString().matches("melravik-\\d{14}" + suffix.replace(".", "\\.")), f.toString());
				// A .gz dump is read through GZIPInputStream so the assertions see the SQL text.
				try (InputStream in = suffix.endsWith(".gz") ? new GZIPInputStream(Files.newInputStream(f)) : Files.newInputStream(f)) {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				} catch (Exception e) {
					// Wrapped because the lambda passed to map cannot throw a checked exception.
					throw new IllegalStateException(e);
				}
			}).collect(Collectors.toList());
		}
	}

	@Test
	void backupAtStartWhenEnabledAndOnDemand() throws Exception {
		try (ClassPathXmlApplicationContext context = start("true", "false", dir.resolve("on"))) {
			// Backup enabled with isinit on: exactly one plain dump right after start, containing
			// tlingx_role and not tlingx_user.
			List<String> dumps = dumps(dir.resolve("on"), ".sql");
			assertEquals(1, dumps.size());
			assertTrue(dumps.get(0).contains("CREATE TABLE `tlingx_role`"));
			assertFalse(dumps.get(0).contains("`tlingx_user`"));
		}
		// With islinux on, the single dump is expected gzipped and to hold both the table
		// definition and its rows.
		try (ClassPathXmlApplicationContext context = start("true", "true", dir.resolve("gz"))) {
			List<String> dumps = dumps(dir.resolve("gz"), ".sql.gz");
			assertEquals(1, dumps.size());
			assertTrue(dumps.get(0).contains("CREATE TABLE `tlingx_role`"));
			assertTrue(dumps.get(0).contains("INSERT INTO `tlingx_role`"));
			assertTrue(dumps.get(0).contains("超级管理员"));
		}
		try (ClassPathXmlApplicationContext context = start("false", "false", dir.resolve("off"))) {
			assertEquals(0, dumps(dir.resolve("off"), ".sql").size());
			// With backup disabled, execute1 writes nothing, while a direct backup of one table
			// still writes a dump.
			context.getBean(BackupJob.class).execute1();
			assertEquals(0, dumps(dir.resolve("off"), ".sql").size());
			context.getBean(BackupJob.class).backup("tlingx_org");
			List<String> dumps = dumps(dir.resolve("off"), ".sql");
			assertEquals(1, dumps.size());
			assertTrue(dumps.get(0).contains("INSERT INTO `tlingx_org`"));
		}
	}
}
