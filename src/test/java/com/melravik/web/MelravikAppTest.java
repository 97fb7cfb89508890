/*
 * Runs the HTTP side of the server against temporary folders: uploads posted as hand-built
 * multipart bodies, and static files served from a web path set for the test. The nested handler
 * bean is marked Primary so the test can show that a file handler and an HTML renderer are
 * consulted before the web folder. Each test points a property at its temporary folder and resets
 * it in finally.
 */
package com.melravik.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melravik.TestServer;
import com.melravik.utils.PropUtils;
import com.melravik.web.core.filehandler.IFileHandler;
import com.melravik.web.core.renderer.IHtmlRenderer;

import io.netty.handler.codec.http.FullHttpRequest;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

public class MelravikAppTest {

	/** Serves one path itself and marks what it renders, to show that the server asks both first. */
	@Component
	@Primary
	public static class MarkingHandler implements IFileHandler, IHtmlRenderer {
		/**
		 * Returns null for every other path, so those paths are expected to be read from the web
		 * folder.
		 */
		public byte[] readBytes(String path) {
			return "/handled.html".equals(path) ? "<p>{mark}</p>".getBytes(StandardCharsets.UTF_8) : null;
		}

		public String readString(String path) {
			return null;
		}

		/**
		 * Writes the request URI where {mark} stands, e.g. the file text <p>页{mark}</p> requested
		 * as /index.html comes back as <p>页/index.html</p>.
		 */
		public String renderer(String html, FullHttpRequest request) {
			return html.replace("{mark}", request.uri());
		}
	}

	@TempDir
	Path dir;

	private HttpResponse<byte[]> get(String path) throws Exception {
		TestServer.start();
		return TestServer.send(HttpRequest.newBuilder(URI.create(TestServer.url(path))));
	}

	/**
	 * Parts are separated by --b1 lines and the body ends with --b1--; a null token leaves out
	 * both the token and note parts, so only the file part is sent.
	 */
	private String upload(String token, String filename) throws Exception {
		StringBuilder body = new StringBuilder();
		if (token != null) {
			body.append("--b1\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n").append(token).append("\r\n");
			// another field after the token leaves the token as it is
			body.append("--b1\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhi\r\n");
		}
		body.append("--b1\r\nContent-Disposition: form-data; name=\"file\"; filename=\"").append(filename)
				.append("\"\r\nContent-Type: text/plain\r\n\r\nhello\r\n--b1--\r\n");
		// the handler closes the connection after its reply, so each upload takes a new client
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(TestServer.url("/upload")))
				.header("Content-Type", "multipart/form-data; boundary=b1").POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(),
				HttpResponse.BodyHandlers.ofString()).body();
	}

	/**
	 * Lists the regular files under the temporary folder at any depth, so files in nested upload
	 * folders are found.
	 */
	private List<Path> saved() throws Exception {
		try (Stream<Path> files = Files.walk(dir)) {
			return files.filter(Files::isRegularFile).collect(Collectors.toList());
		}
	}

	@Test
	void uploadSavesTheFileAndItsRow() throws Exception {
		TestServer.start();
		PropUtils.setProp("melravik.file.save.path", dir + "/");
		try {
			String token = TestServer.admin();
			// The refusals are checked in order: missing token, invalid token, then a disallowed
			// extension; none may leave a file behind.
			assertEquals("上传失败,token为空", upload(null, "a.txt"));
			assertEquals("上传失败,token无效", upload("bad", "a.txt"));
			assertEquals("上传失败,不允许上传的文件格式", upload(token, "a.exe"));
			assertEquals(List.of(), saved());
			// A successful upload replies with an empty body.
			assertEquals("", upload(token, "a.txt"));
			Path file = saved().get(0);
			assertEquals("hello", Files.readString(file));
			// The row id is the path relative to the save folder: upload/, then folders of four,
			// two and two digits, then a numeric name with the original extension.
			String id = dir.relativize(file).toString();
			assertTrue(id.matches("upload/\\d{4}/\\d{2}/\\d{2}/\\d+\\.txt"), id);
			// length=5 is the byte count of the uploaded content hello.
			assertEquals(1, TestServer.jdbc().queryForObject(
					"select count(*) from tlingx_file where id=? and name='a.txt' and length=5 and user_id='user-admin'", Integer.class, id));
		} finally {
			PropUtils.setProp("melravik.file.save.path", "");
		}
	}

	@Test
	void staticFilesFromTheWebPath() throws Exception {
		TestServer.start();
		Path web = Files.createDirectory(dir.resolve("web"));
		PropUtils.setProp("melravik.web.path", web.toString());
		try {
			Files.writeString(web.resolve("a.txt"), "text");
			Files.writeString(web.resolve("index.html"), "<p>页{mark}</p>");
			HttpResponse<byte[]> response = get("/a.txt");
			assertEquals(200, response.statusCode());
			assertEquals("text", new String(response.body(), StandardCharsets.UTF_8));
			response = get("/index.html");
			// HTML is sent with a UTF-8 content type and is passed through the renderer.
			assertEquals("text/html; charset=UTF-8", response.headers().firstValue("Content-Type").get());
			assertEquals("<p>页/index.html</p>", new String(response.body(), StandardCharsets.UTF_8));
			// handled.html does not exist on disk, so its body can only come from MarkingHandler,
			// and the renderer is applied to it as well.
			assertEquals("<p>/handled.html</p>", new String(get("/handled.html").body(), StandardCharsets.UTF_8));
			assertEquals(404, get("/missing.txt").statusCode());
			Files.writeString(dir.resolve("secret.txt"), "secret");
			// %2e%2e is an encoded ..; secret.txt sits one level above the web folder, and the
			// reply must be 404 instead of its content.
			assertEquals(404, get("/%2e%2e/secret.txt").statusCode());
		} finally {
			// Reset to the web folder under the working directory.
			PropUtils.setProp("melravik.web.path", System.getProperty("user.dir") + "/web/");
		}
	}
}
