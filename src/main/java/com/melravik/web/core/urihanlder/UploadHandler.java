/*
 * Handles multipart uploads on /upload by decoding the POST body parts in order. It takes the
 * token from a form field, then saves each file with an allowed suffix under a dated folder
 * beneath a configured root and records it in tlingx_file. The token field must come before the
 * files, because each file is checked against the token seen so far. The reply carries an error
 * message, which is empty on success, and closes the connection; an IOException yields a 500
 * instead. LAST_TIME is shared across requests to keep stored names distinct.
 */
package com.melravik.web.core.urihanlder;

import com.melravik.service.MelravikService;
import com.melravik.utils.TokenUtils;
import com.melravik.utils.Utils;
import com.melravik.web.MelravikApp;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;
import io.netty.util.CharsetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class UploadHandler implements IUriHandler {

    /**
     * Last number used in a stored file name; it is static and atomic, so concurrent uploads on
     * any thread get increasing values.
     */
    private static final AtomicLong LAST_TIME = new AtomicLong();

    @Override
    public String getUri() {
        return "/upload";
    }

    /**
     * 处理
     */
    @Override
    public void handler(ChannelHandlerContext ctx, FullHttpRequest request) {
        // The service is looked up from the application context on each call rather than injected.
        MelravikService melravik = MelravikApp.SPRINGCONTEXT.getBean(MelravikService.class);
        HttpPostRequestDecoder httpDecoder = null;
        try {
            String pathRoot = melravik.getConfigValue("melravik.file.save.path", "");
            String allowed = melravik.getConfigValue("melravik.upload.allowed", "png,jpg,jpeg,gif,bpmn,zip,doc,docx,xls,xlsx,rar,lwf,txt,pdf");
            if (Utils.isNull(pathRoot)) {
                // An empty setting falls back to a files folder under the working directory. The
                // root is joined to relative paths by plain concatenation, so a configured root
                // needs its trailing separator.
                pathRoot = System.getProperty("user.dir") + "/files/";
            }
            System.out.println("Upload:" + pathRoot);
            String token = null;
            String errMsg = "";
            httpDecoder = new HttpPostRequestDecoder(request);
            List<InterfaceHttpData> interfaceHttpDataList = httpDecoder.getBodyHttpDatas();
            for (InterfaceHttpData data : interfaceHttpDataList) {
                if (data.getHttpDataType() == InterfaceHttpData.HttpDataType.FileUpload) {
                    // A file that arrives before the token field fails here, and break ends the
                    // whole loop, so all later parts are skipped.
                    if (Utils.isNull(token)) {
                        errMsg = "上传失败,token为空";
                        System.out.println(errMsg);
                        break;
                    }
                    if (!TokenUtils.verifyToken(token)) {
                        errMsg = "上传失败,token无效";
                        System.out.println(errMsg);
                        break;
                    }
                    FileUpload fileUpload = (FileUpload) data;
                    // A disallowed suffix only sets the message and the loop continues, so later
                    // files can still be saved while the reply still reports the failure.
                    if (isAllowedSuffix(allowed, getSuffix(fileUpload.getFilename()))) {
                        // Create file object and write content to it
                        String path = saveFile(fileUpload.getFilename(), fileUpload.get().length, token, pathRoot);
                        try (FileOutputStream fileOutputStream = new FileOutputStream(pathRoot + path)) {
                            fileOutputStream.write(fileUpload.get());
                            fileOutputStream.flush();
                        }
                    } else {
                        errMsg = "上传失败,不允许上传的文件格式";
                        System.out.println(errMsg);
                    }
                }
                // If it is an Attribute type, obtain and print the information; the token field gives the token.
                if (data.getHttpDataType() == InterfaceHttpData.HttpDataType.Attribute) {
                    Attribute attribute = (Attribute) data;
                    if ("token".equals(attribute.getName())) {
                        token = attribute.getValue();
                    }
                    System.out.println(attribute.getName() + ":" + attribute.getValue());
                }
            }
            // Release the decoder and clear the data list
            httpDecoder.destroy();
            interfaceHttpDataList.clear();

            FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.copiedBuffer(errMsg, CharsetUtil.UTF_8));
            response.headers().set("Access-Control-Allow-Origin", "*");
            response.headers().add("Access-Control-Allow-Methods", "GET,POST");
            response.headers().set("Content-Type", "application/json; charset=UTF-8");
            // The length is taken from the UTF-8 encoded buffer, so Chinese messages are counted
            // by their multibyte size.
            response.headers().set("Content-Length", response.content().readableBytes());
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
            return;

        } catch (IOException ex) {
            ex.printStackTrace();
            // Release the decoder and answer, so the client does not wait
            if (httpDecoder != null) {
                httpDecoder.destroy();
            }
            ctx.writeAndFlush(new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.INTERNAL_SERVER_ERROR)).addListener(ChannelFutureListener.CLOSE);
        }
    }

    /**
     * 保存文件
     */
    private String saveFile(String filename, long length, String token, String pathRoot) throws IOException {
        String t_ext = getSuffix(filename);
        // A number above the last one given, so files saved in the same millisecond get their own path
        String path = "upload/" + getDate() + LAST_TIME.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis())) + "." + t_ext;
        try {
            File dir = new File(pathRoot + "upload/" + getDate());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String userId = TokenUtils.getTokenDataUserId(token);
            JdbcTemplate jdbc = MelravikApp.SPRINGCONTEXT.getBean(JdbcTemplate.class);
            // The relative path also serves as the row id, and Utils.getTime() supplies the
            // timestamp.
            jdbc.update("insert into tlingx_file(id,name,length,user_id,ts) values(?,?,?,?,?)", path, filename, length, userId, Utils.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including the database insert, is wrapped so that the caller's
            // IOException handler answers with a 500.
            throw new IOException(e);
        }
        return path;
    }

    /**
     * 后缀是否在允许列表中
     */
    private boolean isAllowedSuffix(String allowed, String suffix) {
        // A name without a usable dot has an empty suffix and is always rejected.
        if (suffix.isEmpty()) {
            return false;
        }
        for (String item : allowed.split(",")) {
            // Entries are trimmed and compared ignoring case, so "PNG" matches "png" in "png,
            // jpg".
            if (item.trim().equalsIgnoreCase(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取文件后缀名
     */
    private String getSuffix(String name) {
        String suffix = "";
        // The check indexOf > 0 ignores a dot at position 0, so ".bashrc" yields "" while
        // "a.tar.gz" yields "gz".
        if (name.indexOf(".") > 0) {
            suffix = name.substring(name.lastIndexOf(".") + 1);
        }
        return suffix;
    }

    /**
     * 获取日期路径字符串
     */
    private String getDate() {
        // Formats today's date with a trailing slash, giving a three-level year/month/day folder
        // path.
        return MessageFormat.format("{0,date,yyyy/MM/dd/}", new Date(System.currentTimeMillis()));
    }
}
