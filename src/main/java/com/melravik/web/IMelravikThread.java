/*
 * Named runnable worker contract with explicit startup and shutdown hooks.
 */
package com.melravik.web;

public interface IMelravikThread extends Runnable{
	
	public String getName();
	
	public void startup();
	
	public void shutdown();

}
