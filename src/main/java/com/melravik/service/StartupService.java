/*
 * Starts and stops every IMelravikThread bean injected as a list, calling them in the same list
 * order for both startup and shutdown.
 */
package com.melravik.service;

import com.melravik.web.IMelravikThread;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class StartupService {

	@Resource
	private List<IMelravikThread> listThread;

	public void startup() {
		for (IMelravikThread thread : listThread) {
			thread.startup();
		}
	}

	public void shutdown() {
		for (IMelravikThread thread : listThread) {
			thread.shutdown();
		}
	}
}
