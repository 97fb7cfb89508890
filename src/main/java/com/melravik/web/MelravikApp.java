/*
 * Runs the HTTP server on Netty and dispatches each request. A URI handler with an exact path
 * match takes it first; otherwise /api goes to ApiService as JSON, and anything else is served as
 * static content from the file handler or the web directory. startup binds the port and starts a
 * background thread whose run waits for the channel to close and then releases the event loops;
 * shutdown closes the channel from outside. Parameters from the query string, JSON body or form
 * body are merged into one map with the client IP added.
 */
package com.melravik.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.melravik.service.MelravikService;
import com.melravik.web.api.ApiService;
import com.melravik.web.core.filehandler.IFileHandler;
import com.melravik.web.core.renderer.IHtmlRenderer;
import com.melravik.web.core.urihanlder.IUriHandler;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;
import io.netty.util.CharsetUtil;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * HTTP服务：URI处理器、/api接口与静态文件
 */
@Component
public class MelravikApp implements IMelravikThread {

	/**
	 * A static handle to the Spring context for code without injection; it is null until startup
	 * runs.
	 */
	public static ApplicationContext SPRINGCONTEXT;

	@Resource
	private ApplicationContext spring;
	@Resource
	private ApiService apiService;
	@Resource
	private MelravikService melravikService;
	/**
	 * Checked in injection order; the first handler whose URI equals the path handles the request.
	 */
	@Resource
	private List<IUriHandler> listUriHandler;
	@Resource
	private IFileHandler fileHandler;
	@Resource
	private IHtmlRenderer htmlRenderer;

	private EventLoopGroup bossGroup;
	private EventLoopGroup workerGroup;
	private Channel channel;

	@Override
	public String getName() {
		return "MelravikApp";
	}

	@Override
	public void startup() {
		SPRINGCONTEXT = spring;
		// The port comes from melravik.apiserver.port, or 8080 when unset; a non-numeric value
		// throws NumberFormatException.
		int port = Integer.parseInt(melravikService.getConfigValue("melravik.apiserver.port", "8080"));
		// One boss thread accepts connections; the worker group uses Netty's default thread count.
		bossGroup = new NioEventLoopGroup(1);
		workerGroup = new NioEventLoopGroup();
		channel = new ServerBootstrap().group(bossGroup, workerGroup).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						// The codec parses HTTP, and the aggregator joins each request into one
						// FullHttpRequest of up to 100 MiB (104857600 bytes), so HttpHandler only
						// sees complete requests and larger ones never reach it.
						ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(100 * 1024 * 1024), new HttpHandler());
					}
				}).bind(port).syncUninterruptibly().channel();
		// bind is synchronous, so a port that is already in use fails startup; the thread started
		// here only waits for the channel to close.
		new Thread(this, getName()).start();
	}

	@Override
	public void run() {
		// Blocks until the channel closes, whether through shutdown or otherwise, and then
		// releases both event loop groups.
		channel.closeFuture().syncUninterruptibly();
		bossGroup.shutdownGracefully();
		workerGroup.shutdownGracefully();
	}

	@Override
	public void shutdown() {
		// The null check and the reset make a second shutdown, or one before startup, do nothing.
		if (channel != null) {
			channel.close().syncUninterruptibly();
			bossGroup.shutdownGracefully().syncUninterruptibly();
			workerGroup.shutdownGracefully().syncUninterruptibly();
			channel = null;
		}
	}

	/**
	 * An inner class so it can use the injected beans; SimpleChannelInboundHandler releases the
	 * request after channelRead0 returns, so handlers must not keep it.
	 */
	private class HttpHandler extends SimpleChannelInboundHandler<FullHttpRequest> {

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) throws Exception {
			// The decoded path excludes the query string, so /api?x=1 still routes as /api.
			QueryStringDecoder decoder = new QueryStringDecoder(request.uri());
			String path = decoder.path();
			for (IUriHandler handler : listUriHandler) {
				if (path.equals(handler.getUri())) {
					handler.handler(ctx, request);
					return;
				}
			}
			if ("/api".equals(path)) {
				Map<String, Object> ret = apiService.callApi(getParams(ctx, request, decoder), ctx);
				// With circular-reference detection off, repeated objects are written out in full
				// rather than as $ref references.
				write(ctx, HttpResponseStatus.OK, JSON.toJSONString(ret, SerializerFeature.DisableCircularReferenceDetect).getBytes(CharsetUtil.UTF_8), "application/json; charset=UTF-8");
				return;
			}
			// The file handler is tried first, and the disk is only a fallback.
			byte[] bytes = fileHandler.readBytes(path);
			// The web root comes from melravik.web.path and defaults to the web folder under the
			// working directory.
			File file = new File(melravikService.getConfigValue("melravik.web.path", System.getProperty("user.dir") + "/web/"), path);
			// The disk is read only when no bytes came back, the path contains no "..", and the
			// target is a regular file.
			if (bytes == null && !path.contains("..") && file.isFile()) {
				bytes = Files.readAllBytes(file.toPath());
			}
			if (bytes == null) {
				write(ctx, HttpResponseStatus.NOT_FOUND, "404".getBytes(CharsetUtil.UTF_8), "text/plain; charset=UTF-8");
			} else if (path.endsWith(".html")) {
				// HTML is decoded as UTF-8 and passed through the renderer together with the
				// request before it is sent.
				String html = htmlRenderer.renderer(new String(bytes, CharsetUtil.UTF_8), request);
				write(ctx, HttpResponseStatus.OK, html.getBytes(CharsetUtil.UTF_8), "text/html; charset=UTF-8");
			} else {
				// The MIME type is guessed from the extension, falling back to
				// application/octet-stream when unknown.
				String type = URLConnection.guessContentTypeFromName(path);
				write(ctx, HttpResponseStatus.OK, bytes, type == null ? "application/octet-stream" : type);
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			// No response is sent; the connection is closed.
			cause.printStackTrace();
			ctx.close();
		}

		private Map<String, Object> getParams(ChannelHandlerContext ctx, FullHttpRequest request, QueryStringDecoder decoder) throws Exception {
			Map<String, Object> params = new HashMap<String, Object>();
			// Only the first value of a repeated query key is kept.
			for (Map.Entry<String, List<String>> entry : decoder.parameters().entrySet()) {
				params.put(entry.getKey(), entry.getValue().get(0));
			}
			String contentType = request.headers().get("Content-Type", "");
			// Fields from a JSON or form body override query parameters of the same name; a blank
			// JSON body is skipped.
			if (contentType.contains("json")) {
				String body = request.content().toString(CharsetUtil.UTF_8);
				if (!body.trim().isEmpty()) {
					params.putAll(JSON.parseObject(body));
				}
			} else if (request.method() == HttpMethod.POST) {
				HttpPostRequestDecoder postDecoder = new HttpPostRequestDecoder(request);
				try {
					for (InterfaceHttpData data : postDecoder.getBodyHttpDatas()) {
						// Only plain attributes are taken; file uploads are skipped.
						if (data instanceof Attribute) {
							params.put(data.getName(), ((Attribute) data).getValue());
						}
					}
				} finally {
					// destroy releases the decoder's buffered data even when reading fails.
					postDecoder.destroy();
				}
			}
			String ip = request.headers().get("X-Real-IP");
			// Put last, so a client parameter named X-Real-IP is overwritten by the header or by
			// the socket's address.
			params.put("X-Real-IP", ip != null ? ip : ((InetSocketAddress) ctx.channel().remoteAddress()).getAddress().getHostAddress());
			return params;
		}

		private void write(ChannelHandlerContext ctx, HttpResponseStatus status, byte[] bytes, String contentType) {
			FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.wrappedBuffer(bytes));
			response.headers().set("Content-Type", contentType);
			// Content-Length is set from the byte array, since the whole body is known up front.
			response.headers().set("Content-Length", bytes.length);
			// Any origin may read the response, and GET and POST are allowed.
			response.headers().set("Access-Control-Allow-Origin", "*");
			response.headers().add("Access-Control-Allow-Methods", "GET,POST");
			// The connection is left open after the response is written.
			ctx.writeAndFlush(response);
		}
	}
}
