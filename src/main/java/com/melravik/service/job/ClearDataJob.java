/*
 * Deletes link rows in the user-role, role-function, user-org and role-menu tables whose user,
 * role, function, org or menu id no longer exists in its parent table. It runs once at startup and
 * daily at 04:30.
 */
package com.melravik.service.job;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ClearDataJob {

	@Resource
	private JdbcTemplate jdbcTemplate;

	@PostConstruct
	public void init() {
		execute();
	}

	@Scheduled(cron = "0 30 4 * * ?")
	public void execute() {
		// All deletes share one try block, so the first failing statement skips the rest until the
		// next run.
		try {
			jdbcTemplate.update("delete from tlingx_user_role where user_id not in (select id from tlingx_user)");
			jdbcTemplate.update("delete from tlingx_user_role where role_id not in (select id from tlingx_role)");
			jdbcTemplate.update("delete from tlingx_role_func where role_id not in (select id from tlingx_role)");
			jdbcTemplate.update("delete from tlingx_role_func where func_id not in (select id from tlingx_func)");
			jdbcTemplate.update("delete from tlingx_user_org  where user_id not in (select id from tlingx_user)");
			jdbcTemplate.update("delete from tlingx_user_org  where  org_id not in (select id from tlingx_org)");
			jdbcTemplate.update("delete from tlingx_role_menu where role_id not in (select id from tlingx_role)");
			jdbcTemplate.update("delete from tlingx_role_menu where menu_id not in (select id from tlingx_menu)");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
