/*
 * Checks that linking a user to an org also links every ancestor up to org-root, and that
 * unlinking removes the ancestors no other linked org still needs. After each step the user's org
 * ids are read back as a sorted set and compared with the expected one.
 */
package com.melravik.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melravik.TestServer;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

public class UserServiceTest {

	private Set<String> orgs() {
		return new TreeSet<String>(TestServer.jdbc().queryForList("select org_id from tlingx_user_org where user_id='t_org'", String.class));
	}

	@Test
	void userOrgLinksFollowTheOrgTree() {
		UserService service = TestServer.start().getBean(UserService.class);
		// Starts from no links so each set below holds only what this test added.
		TestServer.jdbc().update("delete from tlingx_user_org where user_id='t_org'");
		service.addUserOrg("t_org", "org-dev-1");
		assertEquals(Set.of("org-root", "org-dev", "org-dev-1"), orgs());
		service.delUserOrg("t_org", "org-dev-1");
		assertEquals(Set.of(), orgs());
		service.addUserOrg("t_org", "org-dev-1");
		// Unlinking the root after linking a leaf empties the whole chain as well.
		service.delUserOrg("t_org", "org-root");
		assertEquals(Set.of(), orgs());
		// a parent that another linked child keeps stays
		TestServer.jdbc().update("replace into tlingx_org(id,fid,name) values('org-dev-2','org-dev','研发二组')");
		service.addUserOrg("t_org", "org-dev-1");
		service.addUserOrg("t_org", "org-dev-2");
		service.delUserOrg("t_org", "org-dev-1");
		assertEquals(Set.of("org-root", "org-dev", "org-dev-2"), orgs());
	}
}
