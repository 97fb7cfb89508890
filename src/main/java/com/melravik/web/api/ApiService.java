/*
 * Dispatches API requests to the injected IApi beans by numeric apicode and records per-code
 * statistics in the shared static API_CACHE. At startup it grants the super role every registered
 * API code. callApi runs each implementation's before() gate, invokes api(), translates the
 * message, updates timing counters and can write an operation log. callApiByMelravik calls api()
 * directly, with no gate, statistics or logging.
 */
package com.melravik.web.api;

import com.alibaba.fastjson.JSON;
import com.melravik.service.LanguageService;
import com.melravik.service.MelravikService;
import com.melravik.utils.TokenUtils;
import com.melravik.utils.Utils;

import io.netty.channel.ChannelHandlerContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class ApiService {
	
	/**
	 * Static and shared across instances; entries are created lazily by getApiBean, so a code with
	 * no completed or failed call yet has no entry.
	 */
	public static ConcurrentMap<Integer,ApiBean> API_CACHE = new ConcurrentHashMap<Integer,ApiBean>();
	
	private static final Logger logger = LoggerFactory.getLogger(ApiService.class);
	
	@Resource
	private List<IApi> listApi;
	
	@Resource
	private JdbcTemplate jdbcTemplate;
	
	@Resource
	private MelravikService melravikService;
	
	@Resource
	private LanguageService languageService;
	
	/**
	 * Runs once after injection; for each API code it inserts a role-to-API row for the configured
	 * super role only when none exists, so restarts add no duplicate grants. Codes are stored as
	 * strings.
	 */
	@PostConstruct
	public void init(){
		//更新权限表
		String roleId=melravikService.getConfigValue("melravik.super.role.code", "6e0362e8-100e-11e5-b7ab-74d02b6b5f61");
		int apicode =0;
		for (IApi api : listApi) {
			apicode=api.getApiCode();
			int count = jdbcTemplate.queryForObject("select count(*) from tlingx_role_api where role_id=? and apicode=?", Integer.class,new Object[]{roleId,String.valueOf(apicode)});
			if(count==0){
				jdbcTemplate.update("insert into tlingx_role_api(id,role_id,apicode)values(?,?,?)",new Object[]{melravikService.uuid(),roleId,String.valueOf(apicode)});
			}
		}
	}
	
	/**
	 * 访接口
	 * @param params 接口参数，必须包含apicode参数
	 * @return 将返回执行结果
	 */
	public Map<String, Object> callApi(Map<String, Object> params,ChannelHandlerContext ctx) {
		// Rejects requests without apicode before any timing or lookup.
		if(!params.containsKey("apicode"))return IApi.getRetMap(-1, "请求参数apicode不可为空");
		long stime = System.currentTimeMillis();
		String token = IApi.getParamString(params,"lingxtoken",null);
		String language = IApi.getParamString(params, "language","zh-CN");
		Map<String, Object> ret = null;
		IApi apiTemp=null;
		String isLogFile = melravikService.getConfigValue("melravik.apiserver.islogfile", "false");
		try{
			for (IApi api : listApi) {
				// Parsing happens per bean inside the try, so a non-numeric apicode throws
				// NumberFormatException, is returned as an interface error, and leaves apiTemp
				// null so no statistics change.
				if(api.getApiCode()==Integer.parseInt(params.get("apicode").toString())){
					// The context is set before before() runs, so both the gate and api() see the
					// current channel.
					if(api instanceof IApiChannelHandlerContext){
						((IApiChannelHandlerContext) api).setChannelHandlerContext(ctx);
					}
					apiTemp=api;
					// A non-zero result from before() rejects the call; the loop goes on without
					// break, so the rejection stands only if no later bean with the same code
					// succeeds.
					int errorCode=api.before(params);
					if(errorCode==0){//验证成功
						if("true".equals(isLogFile)) logger.info(JSON.toJSONString(params));
						ret = api.api(params);
						ret.put("message", languageService.text(ret.get("message"), language));
						// Measured from method entry, so it covers the gate, api() and message
						// translation; entry at 1000 ms and reaching here at 1045 gives 45.
						long time = System.currentTimeMillis() - stime;
						ApiBean bean = getApiBean(api);
						bean.getTotal().addAndGet(1);
						if(time>bean.getMaxTime()){
							bean.setMaxTime(time);
						}
						bean.setLastTime(time);
						if("true".equals(isLogFile)) logger.info(JSON.toJSONString(ret));
						String ip = IApi.getParamString(params, "X-Real-IP", "");
						// The operation log is written only when the implementation asks for it
						// and a token was sent; the user id comes from that token.
						if(api.isLog()&&Utils.isNotNull(token)){ //记录操作记录
							String userid = TokenUtils.getTokenDataUserId(token);
							melravikService.logOperate("api", userid, api.getApiCode()+"-"+api.getApiName(), ip, params, JSON.toJSONString(ret), time);
						}
						// Stops at the first successful bean for this code.
						break;
					}else{
						ret = IApi.getRetMap(errorCode, "无权限");
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			ret = IApi.getRetMap(-1, "接口异常:"+e.getLocalizedMessage());
			System.out.println("接口异常:"+e.getLocalizedMessage());
			logger.info("接口异常:"+e.getLocalizedMessage(),e);
			logger.error("接口异常:"+e.getLocalizedMessage(),e);
			//记录错误（apicode不是数字时没有匹配的接口）
			if(apiTemp!=null){
				// Errors count toward total as well as errorNum, so total is successes plus
				// failures.
				ApiBean bean = getApiBean(apiTemp);
				bean.getTotal().addAndGet(1);
				bean.setErrorNum(bean.getErrorNum()+1);
			}
		}
		// Reached when no bean has the requested code.
		if(ret==null) ret = IApi.getRetMap(-1, params.get("apicode")+"接口未实现");
		return ret;
	}
	
	/*
	 * 接口的调用统计，首次调用时创建
	 * */
	private ApiBean getApiBean(IApi api) {
		// computeIfAbsent creates the bean atomically per code, so concurrent first calls share
		// one instance.
		return API_CACHE.computeIfAbsent(api.getApiCode(), k -> new ApiBean(k,api.getApiName(),api.getGroupName(),api.isLog()));
	}
	
	/**
	 * 访接口
	 * @param params 接口参数，必须包含apicode参数
	 * @return 将返回执行结果
	 */
	public Map<String, Object> callApiByMelravik(Map<String, Object> params) {
		if(!params.containsKey("apicode"))return IApi.getRetMap(-1, "请求参数apicode不可为空");
		Map<String, Object> ret = null;
		try{
			for (IApi api : listApi) {
				// No break and no before() gate: every matching bean runs and the last one's
				// result is returned.
				if(api.getApiCode()==Integer.parseInt(params.get("apicode").toString())){
					ret = api.api(params);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			ret = IApi.getRetMap(-1,params.get("apicode")+ "接口异常:"+e.getLocalizedMessage());
		}
		if(ret==null) ret = IApi.getRetMap(-1, params.get("apicode")+"接口未实现");
		return ret;
	}
	
}
