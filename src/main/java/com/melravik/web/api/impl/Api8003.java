/*
 * Handles user login without a token gate, since it inherits the permissive before() from
 * AbstractApi. The flow runs required-parameter checks, the IP whitelist, a per-account failure
 * lockout held in a static in-memory cache, user lookup, status and password check, then token
 * creation with the configured session length. Unknown-account, wrong-password and successful
 * attempts write a login-log row, and success also publishes a LoginSuccessEvent.
 */
package com.melravik.web.api.impl;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.melravik.bean.TokenBean;
import com.melravik.event.LoginSuccessEvent;
import com.melravik.service.LanguageService;
import com.melravik.service.MelravikService;
import com.melravik.service.StartupService;
import com.melravik.service.UserService;
import com.melravik.utils.TokenUtils;
import com.melravik.utils.Utils;
import com.melravik.web.api.IApi;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class Api8003 extends AbstractApi implements IApi {
	
	/**
	 * Failure counts per trimmed account; each write restarts the 10-minute expiry, so a lock
	 * lasts 10 minutes from the last counted failure. At most 100,000 accounts are tracked.
	 */
	private static Cache<String, Integer> LOGIN_CACHE = CacheBuilder.newBuilder().maximumSize(100000).expireAfterWrite(10, TimeUnit.MINUTES).build();
	@Resource
	private JdbcTemplate jdbcTemplate;
	@Resource
	private UserService userService;
	@Resource
	private MelravikService melravikService;
	@Resource
	private StartupService startupService;
	@Resource
	private LanguageService languageService;
	@Autowired
	private ApplicationContext spring ;
	
	public int getApiCode() {
		return 8003;
	}
	
	public String getApiName() {
		return "用户登录";
	}
	
	public Map<String, Object> api(Map<String, Object> param) {
		Map<String, Object> ret = IApi.getRetMap(1, "操作成功");
		if(checkIsNull(param, "account", ret)) return ret;
		if(checkIsNull(param, "password", ret)) return ret;
		String account = IApi.getParamString(param, "account", "");
		String password = IApi.getParamString(param, "password", "");
		String whiteIps = melravikService.getConfigValue("melravik.login.white.ips", "");
		String isMainCommentAccount = melravikService.getConfigValue("melravik.main.comment.accounts", "");
		String ip = IApi.getParamString(param, "X-Real-IP", "");
		// Session length in minutes, converted to milliseconds when the token is made.
		String sessionTime = melravikService.getConfigValue("melravik.login.session.time", "30");//会话有效期
		String language = IApi.getParamString(param, "language","zh-CN");//获取语言
		String single = melravikService.getConfigValue("melravik.login.session.single", "false");//是否单点会话
		if(Utils.isNotNull(whiteIps)){//如果登录IP白名单不为空，判断此次IP是否在白名单内
			if(!(","+whiteIps+",").contains(","+ip+",")&&!",127.0.0.1,localhost,".contains(","+ip+",")){//不在名单内
				ret.put("code", -91);
				ret.put("message", languageService.text("登录失败，IP不在白名单之内", language));
				return ret;
			}
		}
		if("".equals(account)||"".equals(password)){//参数为空
			ret.put("code", -1);
			ret.put("message", languageService.text("登录失败，参数不可为空", language));
			return ret;
		}
		// The trimmed values are used for lookup, the failure cache and the password hash.
		account=account.trim();
		password=password.trim();
		// Lockout is checked before any database access: after 20 counted failures within the
		// window, even a correct password is refused until the entry expires or is cleared.
		if(LOGIN_CACHE.getIfPresent(account)!=null&&LOGIN_CACHE.getIfPresent(account)>=20){//登录次数
			ret.put("code", -1);
			ret.put("message", languageService.text("登录次数过多，锁定账号10分钟", language));
			return ret;
		}
		boolean b = false;
		String sql = "select * from tlingx_user where account=?";
		// Unknown accounts are logged but not counted in LOGIN_CACHE.
		int count = melravikService.queryForInt("select count(*) from tlingx_user where account=?", account);
		if(count==0){//用户不存在
			ret.put("code", -1);
			ret.put("message", languageService.text("登录失败，账号或密码错误", language));
			jdbcTemplate.update("insert into tlingx_login_log(userid,ip,message,ts) values(?,?,?,?)",new Object[]{account,ip,"账号或密码错误",Utils.getTime()});
			return ret;
		}
		Map<String, Object> map = jdbcTemplate.queryForMap(sql, new Object[]{account.trim()});
		if(map!=null){
			// Only status 1 may log in; disabled users are refused without a log row or failure
			// count.
			if(!"1".equals(map.get("status").toString())){
				ret.put("code", -1);
				ret.put("message", languageService.text("登录失败，用户禁止登录", language));
				return ret;
			}
			// The stored value is compared with Utils.md5 of the input followed by whatever the
			// stored value holds after its first 32 characters, so a match needs the md5 result to
			// equal those first 32 characters.
			String p = map.get("password").toString();
			String r=p.substring(32);
			password=Utils.md5(password)+r;
			b=password.equals(p);
			if(!b){//登录失败
				// Counter example: the 20th wrong password stores 20 and the message ends with
				// :20; the next attempt hits the lockout check above.
				if(LOGIN_CACHE.getIfPresent(account)==null){
					LOGIN_CACHE.put(account, 1);
				}else{
					LOGIN_CACHE.put(account, LOGIN_CACHE.getIfPresent(account)+1);
				}
				ret.put("code", -1);
				ret.put("message", languageService.text("登录失败，账号或密码错误。超过20次将被锁定", language)+":"+LOGIN_CACHE.getIfPresent(account));
				jdbcTemplate.update("insert into tlingx_login_log(userid,ip,message,ts) values(?,?,?,?)",new Object[]{account,ip,"账号或密码错误",Utils.getTime()});
				return ret;
			}else{
				jdbcTemplate.update("update tlingx_user set login_count=login_count+1,last_login_time=?,last_login_ip=? where account=?",new Object[]{Utils.getTime(),ip,account});
			}
		}else{
			return ret;
		}
		//登录成功返回TOKEN
		TokenBean bean = userService.getTokenBean(account);
		// With single sessions enabled, this account's existing sessions are ended before the new
		// token is issued.
		if("true".equals(single)){//单点会话，删除之前的会话
			TokenUtils.logout(account);
		}
		// The default of 30 minutes gives 30*60*1000 = 1,800,000 ms.
		String token = TokenUtils.getToken(bean,Integer.parseInt(sessionTime)*60*1000);
		ret.put("id", bean.getUserId());
		ret.put("name", bean.getUserName());
		ret.put("token", token);
		// True when no main-comment accounts are configured; otherwise a substring test against
		// the configured string.
		ret.put("isMainComment", Utils.isNull(isMainCommentAccount)||isMainCommentAccount.contains(account));//判断是不是主评论账号
		ret.put("homePage", userService.getHomePage(bean.getUserId()));//获取用户首页
		ret.put("roleCode", userService.getRoleCodeByUserId(bean.getUserId()));//获取用户角色code
		jdbcTemplate.update("insert into tlingx_login_log(userid,ip,message,ts) values(?,?,?,?)",new Object[]{account,ip,"登录成功",Utils.getTime()});
		// Listeners receive the user id after the success row is written.
		LoginSuccessEvent event = new LoginSuccessEvent(spring, bean.getUserId());
		spring.publishEvent(event);
		// A success clears the failure count, so the 20-failure limit starts again.
		LOGIN_CACHE.invalidate(account); //登录成功，清除失败次数缓存
		return ret;
	}
}
