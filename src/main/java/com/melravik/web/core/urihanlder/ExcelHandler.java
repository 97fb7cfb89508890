/*
 * Serves the /excel path by reading ecode, userid, token and language from the query string and
 * checking that the token is valid and belongs to the given user. It then fetches the report's
 * SQL, caps its row count with a configured limit, and sends the result back as a GBK-encoded CSV
 * download. Any exception, including a missing parameter, is printed and answered with a 500 that
 * closes the connection.
 */
package com.melravik.web.core.urihanlder;

import com.melravik.service.MelravikService;
import com.melravik.service.ReportService;
import com.melravik.utils.TokenUtils;
import com.melravik.utils.Utils;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class ExcelHandler implements IUriHandler {
    @Resource
    private ReportService reportService;
    @Resource
    private MelravikService melravikService;

    @Override
    public String getUri() {
        return "/excel";
    }

    @Override
    public void handler(ChannelHandlerContext ctx, FullHttpRequest request) {
        try {
            QueryStringDecoder queryStringDecoder = new QueryStringDecoder(request.uri());
            Map<String, List<String>> map = queryStringDecoder.parameters();
            // A missing parameter makes get return null, so the following get(0) throws and the
            // catch block sends a 500.
            String ecode = map.get("ecode").get(0);
            String userId = map.get("userid").get(0);
            String token = map.get("token").get(0);

            // A bad token, or a token issued for another user, ends the request with no response
            // written at all.
            if (!TokenUtils.verifyToken(token) || !userId.equals(TokenUtils.getTokenDataUserId(token))) {
                return;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("ecode", map.get("ecode").get(0));
            params.put("userid", map.get("userid").get(0));
            params.put("language", map.get("language").get(0));
            params.put("token", map.get("token").get(0));

            String sql = reportService.getSqlBySession(ecode, userId);
            // Any trailing limit clause is cut off before the configured one is appended; for
            // example "select * from t LIMIT 50" becomes "select * from t limit 10000" with the
            // default setting. Only the last occurrence is found, ignoring case.
            int index = sql.toLowerCase().lastIndexOf(" limit ");
            if (index != -1) {
                sql = sql.substring(0, index);
            }
            sql = sql + " limit " + melravikService.getConfigValue("melravik.grid.excel.limit", "10000");
            System.out.println("Excel:" + sql);
            String content = reportService.createCsvBySQL(sql, ecode, params);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(content.getBytes("GBK"));
            // Content-Length must be the encoded byte count rather than the string length, because
            // GBK uses two bytes for many characters.
            int length = bos.size();

            FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.wrappedBuffer(bos.toByteArray()));
            response.headers().set("Content-Disposition", "attachment;filename=" + Utils.getTime() + ".csv");
            response.headers().set("Content-Length", Integer.toString(length));
            response.headers().set("Content-Type", "application/vnd.ms-excel;charset=gb2312");
            response.headers().set("Access-Control-Allow-Origin", "*");
            response.headers().add("Access-Control-Allow-Methods", "GET,POST");
            ctx.writeAndFlush(response);

        } catch (Exception e) {
            e.printStackTrace();
            ctx.writeAndFlush(new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.INTERNAL_SERVER_ERROR)).addListener(ChannelFutureListener.CLOSE);
        }
    }
}
