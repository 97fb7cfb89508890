/*
 * Spring component renderer that returns the given HTML unchanged and ignores the request.
 */
package com.melravik.web.core.renderer;

import io.netty.handler.codec.http.FullHttpRequest;

import org.springframework.stereotype.Component;

@Component
public class EmptyRenderer implements IHtmlRenderer {
    @Override
    public String renderer(String html, FullHttpRequest request) {
        return html;
    }
}
