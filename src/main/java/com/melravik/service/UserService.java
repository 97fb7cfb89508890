/*
 * Builds the login token data for an account and answers whether a user may call an API code or a
 * module function, reading user, role, function and org tables through JdbcTemplate and the shared
 * MelravikService helpers. Permission answers pass through two Guava caches that init() must
 * create before any check runs; each check fills its cache on a miss, and clearAuthCache() empties
 * both. It also keeps a user's org memberships in step with the org tree: adding a membership
 * walks up the parent chain, and removing one prunes parents and children.
 */
package com.melravik.service;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.melravik.bean.TokenBean;
import com.melravik.model.annotation.Keep;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component("melravikUserService")
@Keep
public class UserService {

    /**
     * Both caches store true and false answers alike; the key joins the user id and the API code,
     * or the user id, module and function, with underscores.
     */
    private Cache<String, Boolean> cacheFuncAuth;// key:userId_module_func
    private Cache<String, Boolean> cacheApiAuth; // key:userId_apicode

    @Resource
    private JdbcTemplate jdbcTemplate;
    @Resource
    private MelravikService melravikService;

    @PostConstruct
    public void init() {
        // Entries expire 30 minutes after their last read or write, so an entry that keeps being
        // read never ages out and only clearAuthCache() drops it.
        cacheFuncAuth = CacheBuilder.newBuilder().maximumSize(9999999).expireAfterAccess(30, TimeUnit.MINUTES)
                .build();
        cacheApiAuth = CacheBuilder.newBuilder().maximumSize(9999999).expireAfterAccess(30, TimeUnit.MINUTES).build();
    }

    /**
     * Call this after role grants change, or cached answers keep being returned until they expire.
     */
    public void clearAuthCache() {
        cacheApiAuth.invalidateAll();
        cacheFuncAuth.invalidateAll();
    }

    public TokenBean getTokenBean(String account) {
        TokenBean bean = new TokenBean();
        bean.setAccount(account);

        // Spring's queryForMap throws when the account matches no row or more than one, so an
        // unknown account ends here with an exception.
        Map<String, Object> user = this.jdbcTemplate.queryForMap("select id,name from tlingx_user where account=?",
                account);
        String userId = user.get("id").toString();
        bean.setUserId(userId);
        bean.setUserName(user.get("name").toString());

        StringBuilder orgids = new StringBuilder();
        StringBuilder roleids = new StringBuilder();

        // Rows come back ordered by type, which fixes the order of ids in the comma lists.
        List<Map<String, Object>> list = this.jdbcTemplate.queryForList(
                "select role_id,org_id from tlingx_user_role where user_id=? order by type asc", userId);
        for (Map<String, Object> map : list) {
            // Wrapping the list and the id in commas makes the duplicate test match whole ids:
            // with orgids "5,12," the search for ",1," in ",5,12," fails, so 1 is appended and not
            // mistaken for part of 12.
            if (("," + orgids).indexOf("," + map.get("org_id").toString() + ",") == -1) {
                orgids.append(map.get("org_id").toString()).append(",");
            }
            if (("," + roleids).indexOf("," + map.get("role_id").toString() + ",") == -1) {
                roleids.append(map.get("role_id").toString()).append(",");
            }
        }
        // Both lists gain an entry on the first row, so when orgids is non-empty roleids is too
        // and both lose their trailing comma; with no rows both stay empty strings.
        if (orgids.length() > 0) {
            orgids.deleteCharAt(orgids.length() - 1);
            roleids.deleteCharAt(roleids.length() - 1);
        }
        bean.setOrgIds(orgids.toString());
        bean.setRoleIds(roleids.toString());
        // Stored as epoch milliseconds.
        bean.setLastLoginTime(System.currentTimeMillis());
        return bean;
    }

    /**
     * Caching is on unless the config value is set to something other than "true"; a user u1
     * asking for API code save uses key "u1_save".
     */
    public boolean isAuthApi(String userId, String apicode) {
        Boolean ret = null;
        if ("true".equals(melravikService.getConfigValue("melravik.auth.api.cache", "true"))) {
            StringBuilder sb = new StringBuilder();
            sb.append(userId).append("_").append(apicode);

            // A cached false is returned as readily as a cached true, so the database is queried
            // only on a miss.
            ret = cacheApiAuth.getIfPresent(sb.toString());
            if (ret != null) {
                return ret;
            }
            ret = getApiAuthByDb(userId, apicode);
            cacheApiAuth.put(sb.toString(), ret);
        } else {
            ret = getApiAuthByDb(userId, apicode);
        }
        return ret;
    }

    /**
     * Same flow as isAuthApi with key user_module_func, for example "u1_order_save".
     */
    public boolean isAuthFunc(String userId, String module, String func) {
        Boolean ret = null;
        if ("true".equals(melravikService.getConfigValue("melravik.auth.func.cache", "true"))) {
            StringBuilder sb = new StringBuilder();
            sb.append(userId).append("_").append(module).append("_").append(func);

            ret = cacheFuncAuth.getIfPresent(sb.toString());
            if (ret != null) {
                return ret;
            }
            ret = getFuncAuthByDb(userId, module, func);
            cacheFuncAuth.put(sb.toString(), ret);
        } else {
            ret = getFuncAuthByDb(userId, module, func);
        }
        return ret;
    }

    /**
     * Grants access when at least one of the user's roles is linked to the API code.
     */
    private boolean getApiAuthByDb(String userId, String apicode) {
        boolean isAuth = false;
        String sql = "select count(*) from tlingx_user_role a,tlingx_role_api b  where  a.role_id=b.role_id and  a.user_id=? and b.apicode=? ";
        int c = melravikService.queryForInt(sql, userId, apicode);
        isAuth = c >= 1;
        return isAuth;
    }

    /**
     * 1:公开，2：默认，有权限控制，3：禁止
     */
    private boolean getFuncAuthByDb(String userId, String entityCode, String methodCode) {
        // A function with no row in tlingx_func is denied outright. Otherwise type 1 grants and
        // type 3 denies without looking at roles, and any other type falls through to the role
        // check.
        boolean isAuth = false;
        if (this.jdbcTemplate.queryForObject("select count(*) from tlingx_func where module=? and func=?",
                Integer.class, entityCode, methodCode) == 0) {
            return false;
        }
        int type = this.jdbcTemplate.queryForObject("select type from tlingx_func where module=? and func=? limit 1",
                Integer.class, entityCode, methodCode);
        if (type == 1) {
            return true;
        } else if (type == 3) {
            return false;
        }
        // Access needs at least one role of the user linked to a function row with this module and
        // func.
        String sql = "select count(*) from tlingx_user_role a,tlingx_role_func b,tlingx_func c where  a.role_id=b.role_id and b.func_id=c.id and c.module=? and c.func=? and a.user_id=?";
        int c = melravikService.queryForInt(sql, entityCode, methodCode, userId);

        isAuth = c >= 1;

        return isAuth;
    }

    private boolean get_bak(String userId, String entityCode, String methodCode) {
        String sql = "select type from tlingx_func where module=? and func=?";
        boolean isAuth = false;
        if (melravikService.queryForInt("select count(1) from tlingx_func where module=? and func=?", entityCode,
                methodCode) == 0) {
            return false;
        }
        try {
            int c = melravikService.queryForInt(sql, entityCode, methodCode);
            switch (c) {
                case 1:
                    // 1:公开
                    isAuth = true;
                    break;
                case 2:
                    // 2：默认，有权限控制

                    // 先获取用户的所有角色，并且根据角色获取权限
                    sql = "select count(*) from tlingx_user t,tlingx_user_role a,tlingx_role_func b,tlingx_func c where t.id=a.user_id and a.role_id=b.role_id and b.func_id=c.id and c.module=? and c.func=? and t.id=?";
                    c = melravikService.queryForInt(sql, entityCode, methodCode, userId);

                    //再查用户是否有被单独授权
                    sql = "select count(*) from tlingx_user_func t,tlingx_func a where t.user_id=? and t.func_id=a.id and a.module=? and a.func=? ";
                    c += melravikService.queryForInt(sql, userId, entityCode, methodCode);

                    isAuth = c >= 1;
                    break;
                case 3:
                    // 3：禁止
                    isAuth = false;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAuth;
    }

    /**
     * Inserts the membership, then recurses to the org's parent until the parent id is "0", so
     * adding org C under B under A adds C, B and A. An existing membership stops the walk early,
     * and any exception ends it without being rethrown.
     */
    public void addUserOrg(Object userId, Object orgId) {
        try {
            if (isExistsUserOrg(userId, orgId)) {
                return;
            }
            String sql = "insert into tlingx_user_org(id,org_id,user_id) values(uuid(),?,?)";
            this.jdbcTemplate.update(sql, orgId, userId);

            String fid = this.jdbcTemplate.queryForObject("select fid from tlingx_org where id=?", String.class, orgId);
            if (!"0".equals(fid)) {
                addUserOrg(userId, fid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The child orgs the user still belongs to are read before this membership is deleted. After
     * the delete, the parent is removed too (recursively upward) once none of its children hold
     * the user, and then each child read earlier is removed recursively.
     */
    public void delUserOrg(Object userId, Object orgId) {
        if (!isExistsUserOrg(userId, orgId)) {
            return;
        }
        List<Map<String, Object>> list;
        // 从数据库中读取子org
        list = this.jdbcTemplate.queryForList(
                "select t.id from tlingx_org t where t.fid=? and exists (select 1 from tlingx_user_org where org_id=t.id and user_id=?)",
                orgId, userId);
        String fid = this.jdbcTemplate.queryForObject("select fid from tlingx_org where id=?", String.class, orgId);
        this.jdbcTemplate.update("delete from tlingx_user_org where org_id=? and user_id=?", orgId, userId);

        if (!"0".equals(fid)) {
            if (melravikService.queryForInt(
                    "select count(*) from tlingx_user_org where user_id=? and org_id in ( select id from tlingx_org where fid=?)",
                    userId, fid) == 0) {
                delUserOrg(userId, fid);
            }
        }
        for (Map<String, Object> map : list) {
            delUserOrg(userId, map.get("id"));

        }
    }

    private boolean isExistsUserOrg(Object userId, Object orgId) {
        return melravikService.queryForInt("select count(*) from tlingx_user_org where user_id=? and org_id=?", userId,
                orgId) != 0;
    }

    /**
     * Returns the configured page, or "/main/home" by default, without using userId, so every user
     * gets the same page.
     */
    public String getHomePage(Object userId) {
        return melravikService.getConfigValue("melravik.main.home", "/main/home");
    }

    /**
     * Returns the code of each role linked to the user; the list is empty when the user has no
     * roles.
     */
    public List<String> getRoleCodeByUserId(Object userId) {
        List<String> listRoleCode = new ArrayList<>();
        List<Map<String, Object>> list = this.jdbcTemplate.queryForList(
                "select code from tlingx_role where id in (select role_id from tlingx_user_role where user_id=?)",
                userId);
        for (Map<String, Object> m : list) {
            listRoleCode.add(m.get("code").toString());
        }
        return listRoleCode;
    }
}
