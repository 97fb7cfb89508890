/*
 * Contract for producing rendered output from HTML, with access to the current Netty request.
 */
package com.melravik.web.core.renderer;

import io.netty.handler.codec.http.FullHttpRequest;

public interface IHtmlRenderer {
    /**
     * 渲染
     */
    String renderer(String html, FullHttpRequest request);
}
