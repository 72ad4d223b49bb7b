/*
 * Tests WeChat login and binding end to end without WeChat or its servers. serve starts a local
 * HTTP server and, once per JVM, routes https requests for api.weixin.qq.com to it, recording each
 * request URI; weChatCallsBack imitates WeChat answering the app by starting the entry activity
 * with an auth response. weChatDone polls until the current Bmob user shows the served avatar, and
 * authData reads the single _User row's WeChat auth data from the local store. The tests check the
 * order of the token, check, refresh and user-info requests, and what ends up on the user.
 */
package com.pellerio.xxczj;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.ui.login.LoginChooseActivity;
import com.pellerio.xxczj.ui.login.LoginResultActivity;
import com.pellerio.xxczj.ui.person.SettingActivity;
import com.pellerio.xxczj.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * Token-check answer meaning the token is valid; a non-zero errcode makes the client refresh
     * the token.
     */
    private static final String OK = "{\"errcode\":0,\"errmsg\":\"ok\"}";
    /**
     * The server handler adds from its own thread while the test thread reads, hence a concurrent
     * list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /**
     * Filled by the findObjectsByTable callback in authData, which runs when the looper idles.
     */
    private JSONArray rows;
    /**
     * Served for paths ending in /userinfo; a test may replace it before calling serve.
     */
    private String userInfo = "{\"headimgurl\":\"head.png\",\"nickname\":\"微信昵称\",\"sex\":1,\"province\":\"\",\"city\":\"\",\"country\":\"\",\"unionid\":\"union-1\"}";

    @After
    public void stopServer() {
        // Stopping after each test frees the port; the next serve binds a new one and republishes
        // it.
        server.stop(0);
    }

    /** WeChat's auth code → token → check → user info → Bmob login with auth data → profile → result screen. */
    @Test
    public void weChatLoginFillsProfile() throws Exception {
        serve(OK);
        LoginChooseActivity choose = Robolectric.buildActivity(LoginChooseActivity.class).setup().get();
        TestSupport.click(choose.getWindow().getDecorView(), "微信登录");
        // Robolectric has no WeChat app installed, so the click only toasts; the test then
        // simulates WeChat's callback itself.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        weChatCallsBack("code-14");
        User me = weChatDone();
        assertTrue(requests.get(0).contains("code=code-14"));
        // Three requests: the code-for-token exchange, the token check and the user info.
        assertEquals(3, requests.size());
        assertEquals("微信昵称", me.getNickName());
        assertEquals("union-1", me.getUnionid());
        assertEquals("head.png", me.getAvatarUrl());
        assertEquals("openid-1", authData().getString("uid"));
        assertEquals(LoginResultActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        assertTrue(choose.isFinishing());
    }

    /** Rules: a cancelled auth asks nothing; a token that fails the check is refreshed before the user info, which may lack a unionid. */
    @Test
    public void ignoresCancelAndRefreshesBadToken() throws Exception {
        // User info without a unionid.
        userInfo = "{\"headimgurl\":\"head.png\",\"nickname\":\"谱\",\"sex\":1,\"province\":\"\",\"city\":\"\",\"country\":\"\"}";
        // The check fails with errcode 42001, so the token must be refreshed.
        serve("{\"errcode\":42001,\"errmsg\":\"access_token expired\"}");
        TestSupport.click(Robolectric.buildActivity(LoginChooseActivity.class).setup().get().getWindow().getDecorView(), "微信登录");
        weChatCallsBack(null);
        // A null code is sent as a user cancel; the sleep gives a background request time to
        // arrive, and none does.
        Thread.sleep(300);
        TestSupport.idle();
        assertTrue(requests.isEmpty());
        weChatCallsBack("code-15");
        assertEquals("谱", weChatDone().getNickName());
        // With a failed check the order becomes: 0 token, 1 check, 2 refresh, 3 user info using
        // the refreshed token-2.
        assertTrue(requests.get(2).startsWith("/sns/oauth2/refresh_token"));
        assertTrue(requests.get(3).startsWith("/sns/userinfo?access_token=token-2"));
        assertEquals("token-2", authData().getString("access_token"));
    }

    /** Settings bind WeChat: auth data on the phone user, profile filled, own nickname kept, "已绑定". */
    @Test
    public void bindsWeChatFromSettings() throws Exception {
        serve(OK);
        User me = TestSupport.login("13800000024");
        me.setNickName("自己的名字");
        me.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
            }
        });
        TestSupport.idle();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The middle four digits are masked: 13800000024 shows as 138****0024.
        assertEquals("138****0024", ((TextView) settings.findViewById(R.id.setting_mobile_text)).getText().toString());
        settings.findViewById(R.id.setting_weChat_layout).performClick();
        weChatCallsBack("code-24");
        User after = weChatDone();
        // Same objectId: the WeChat data is bound to the phone user rather than creating a new
        // account.
        assertEquals(me.getObjectId(), after.getObjectId());
        assertEquals("自己的名字", after.getNickName());
        assertEquals("head.png", after.getAvatarUrl());
        assertEquals("openid-1", authData().getString("uid"));
        assertEquals("已绑定", ((TextView) settings.findViewById(R.id.setting_weChat_text)).getText().toString());
    }

    private void serve(String tokenCheck) throws IOException {
        // Port 0 lets the system pick a free port, read back at 494.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestURI().toString());
            // Paths ending in /auth get the token check, /userinfo gets userInfo, and anything
            // else gets a token answer whose access_token is token-2 for refresh_token and token-1
            // otherwise.
            String body = path.endsWith("/auth") ? tokenCheck : path.endsWith("/userinfo")
                    ? userInfo
                    : "{\"openid\":\"openid-1\",\"access_token\":\"" + (path.endsWith("refresh_token") ? "token-2" : "token-1")
                    + "\",\"refresh_token\":\"r\",\"scope\":\"s\",\"expires_in\":7200}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Published as a property because the handler installed below, once per JVM, reads the
        // port on each connection and must see the current test's server.
        System.setProperty("tc.wechat.port", String.valueOf(server.getAddress().getPort()));
        // URL.setURLStreamHandlerFactory may be set only once per JVM and throws on a second call,
        // so the property guards it across tests.
        if (System.getProperty("tc.wechat.routed") == null) {
            System.setProperty("tc.wechat.routed", "yes");
            // Made before the factory is installed, so it keeps the default https handler; URLs
            // built against it at 501 reuse that handler instead of recursing into the factory.
            URL https = new URL("https://127.0.0.1/");
            // Returning null for other protocols leaves their default handlers in place.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    // WeChat API calls go over plain http to the local server with the same path
                    // and query; any other https host is opened normally.
                    return "api.weixin.qq.com".equals(u.getHost())
                            ? new URL("http://127.0.0.1:" + System.getProperty("tc.wechat.port") + u.getFile()).openConnection()
                            : new URL(https, u.toString()).openConnection();
                }
            });
        }
    }

    private void weChatCallsBack(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = code == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The extras imitate an intent sent by the WeChat app, carrying the serialized response,
        // so the entry activity accepts it and hands the response to the app.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(null, Build.SDK_INT, "com.tencent.mm"))).setup();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), idling the looper each time, until the
     * current user carries the served avatar, which both userInfo bodies give as head.png;
     * otherwise it fails, listing the requests made.
     */
    private User weChatDone() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            TestSupport.idle();
            User user = BmobUser.getCurrentUser(User.class);
            if (user != null && "head.png".equals(user.getAvatarUrl())) return user;
            Thread.sleep(50);
        }
        throw new AssertionError("unfinished: " + requests);
    }

    private JSONObject authData() throws Exception {
        new BmobQuery<>("_User").findObjectsByTable(new QueryListener<JSONArray>() {
            @Override
            public void done(JSONArray result, BmobException e) {
                rows = result;
            }
        });
        TestSupport.idle();
        // Exactly one _User row shows that login or binding added no second account.
        assertEquals(1, rows.length());
        return rows.getJSONObject(0).getJSONObject("authData").getJSONObject("weixin");
    }
}
