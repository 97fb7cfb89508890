package com.melravik.web.api;

import io.netty.channel.ChannelHandlerContext;

/**
 * 需要获取ChannelHandlerContext的接口实现此接口
 *
 */
public interface IApiChannelHandlerContext {
	
	/**
	 * 设置ChannelHandlerContext
	 */
	void setChannelHandlerContext(ChannelHandlerContext ctx);

}
