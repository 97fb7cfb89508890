/*
 * Contract for a request handler bound to one path: getUri names the path and handler writes the
 * response for it.
 */
package com.melravik.web.core.urihanlder;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;

public interface IUriHandler {
    /**
     * 地址
     */
    String getUri();

    /**
     * 处理程序
     */
    void handler(ChannelHandlerContext ctx, FullHttpRequest request);
}
