/*
 * Holds call statistics for one API code: name, group, logging flag, call count, slowest and most
 * recent elapsed time in milliseconds, and error count. ApiService creates one per code on first
 * use and updates it after each call.
 */
package com.melravik.web.api;

import com.melravik.model.annotation.Keep;

import java.util.concurrent.atomic.AtomicLong;

@Keep
public class ApiBean {
	
	private int apicode;
	
	private String name;
	
	private String groupName;
	
	private boolean isLog;
	
	/**
	 * Atomic so concurrent calls can increment the count without losing updates; the other
	 * counters are plain fields.
	 */
	private AtomicLong total;
	
	/**
	 * Largest elapsed milliseconds seen; starts at 0, so any positive first timing replaces it.
	 */
	private long maxTime;
	
	private long lastTime;
	
	private long errorNum;
	
	public ApiBean(int apicode, String name,String groupName,boolean islog){
		this.apicode=apicode;
		this.total=new AtomicLong();
		this.maxTime=0;
		this.lastTime=0;
		this.errorNum=0;
		this.name=name;
		this.groupName=groupName;
		this.isLog=islog;
	}

	public int getApicode() {
		return apicode;
	}

	public void setApicode(int apicode) {
		this.apicode = apicode;
	}

	public AtomicLong getTotal() {
		return total;
	}

	public void setTotal(AtomicLong total) {
		this.total = total;
	}

	public long getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(long maxTime) {
		this.maxTime = maxTime;
	}

	public long getErrorNum() {
		return errorNum;
	}

	public void setErrorNum(long errorNum) {
		this.errorNum = errorNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean getIsLog() {
		return isLog;
	}

	public void setIsLog(boolean isLog) {
		this.isLog = isLog;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

}
