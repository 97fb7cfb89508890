/*
 * Spring application event that carries the id of a user who logged in. The ApplicationContext
 * passed to the constructor becomes the event source.
 */
package com.melravik.event;

import com.melravik.model.annotation.Keep;

import org.springframework.context.ApplicationContext;
import org.springframework.context.event.ApplicationContextEvent;

/*
 * 应用程序事件。可以传递一些信息
 * */

@Keep
public class LoginSuccessEvent  extends ApplicationContextEvent{

	private static final long serialVersionUID = 2174774958598418514L;
	
	/**
	 * Stored exactly as passed, with no null check.
	 */
	private String userId;
	public LoginSuccessEvent(ApplicationContext source,String userId) {
		super(source);
		this.userId=userId;
	}
	public String getUserId() {
		return userId;
	}

}
