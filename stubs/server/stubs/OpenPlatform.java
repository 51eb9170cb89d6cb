package stubs;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static stubs.StubServer.m;
import static stubs.StubServer.newId;
import static stubs.StubServer.on;

/**
 * The stand-in's side for the Zalnolix SDK: the open platform's sign-in (authorize, grant, token,
 * openid), user info, token refresh, SMS, register, forgotten password and events. It shares the
 * passport's users. Billing is a plain stand-in: no payment is ever completed, every order
 * answers unpaid.
 */
final class OpenPlatform {

    /** What a code or token was granted for: a user and the client app. */
    static final class Grant {
        final Market.User user;
        final String client;

        Grant(Market.User user, String client) {
            this.user = user;
            this.client = client;
        }

        String openid() {
            return UUID.nameUUIDFromBytes((client + "/" + user.id).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        }
    }

    static final Map<String, String> STATES = new HashMap<>();
    static final Map<String, Grant> CODES = new HashMap<>();
    static final Map<String, Grant> TOKENS = new HashMap<>();
    static final Map<String, Market.User> FORGET = new HashMap<>();
    static int events;

    private OpenPlatform() {
    }

    static Map<String, Object> answer(boolean success, String msg) {
        return m("success", success, "msg", msg);
    }

    static Map<String, Object> token(Grant g) {
        String token = "AT-" + newId();
        TOKENS.put(token, g);
        return m("success", true, "msg", "", "access_token", token, "expires_in", 7200);
    }

    static StubServer.Raw unauthorized() {
        return StubServer.raw(401, "application/json;charset=UTF-8",
                "{\"success\":false,\"msg\":\"access_token 无效\"}".getBytes(StandardCharsets.UTF_8));
    }

    static void routes() {
        on("/oauth/authorize/sdk", r -> {
            if (r.s("client_id").isEmpty() || !"code".equals(r.s("response_type"))) {
                return answer(false, "应用信息不完整");
            }
            String state = newId();
            STATES.put(state, r.s("client_id"));
            return m("success", true, "msg", "", "data", m("oauth20_state", state, "appName", "应用 " + r.s("client_id"),
                    "auths", new Object[]{m("des", "获得你的公开信息(昵称、头像)", "code", 1), m("des", "获得你的手机号码", "code", 2)}));
        });
        on("/oauth/grant-sdk", r -> {
            String client = STATES.get(r.s("oauth20_state"));
            Market.User u = Market.byMobile(r.s("username"));
            if (client == null) {
                return m("success", false, "code", "-1", "msg", "授权已过期, 请重新打开");
            } else if (u == null || !u.password.equals(r.raw("password"))) {
                return m("success", false, "code", "-1", "msg", "帐号或密码错误");
            }
            String code = "C-" + newId();
            CODES.put(code, new Grant(u, client));
            return m("success", true, "code", code, "msg", "登录成功");
        });
        on("/oauth/token", r -> {
            Grant g = CODES.remove(r.s("code"));
            if (g == null || !g.client.equals(r.s("client_id")) || !"authorization_code".equals(r.s("grant_type"))) {
                return answer(false, "授权码无效");
            }
            return token(g);
        });
        on("/oauth/token/me", r -> {
            Grant g = TOKENS.get(r.s("access_token"));
            return g == null ? answer(false, "access_token 无效") : m("success", true, "msg", "", "openid", g.openid());
        });
        on("/oauth/token/refresh", r -> {
            Grant g = TOKENS.get(r.s("refresh_token"));
            return g == null || !g.client.equals(r.s("client_id")) ? unauthorized() : token(g);
        });
        on("/user/get_user_info", r -> {
            Grant g = TOKENS.get(r.s("access_token"));
            if (g == null || !g.openid().equals(r.s("openid"))) {
                return unauthorized();
            }
            return m("success", true, "msg", "", "openid", g.openid(), "nickname", g.user.nick,
                    "mobile", g.user.mobile.substring(0, 3) + "****" + g.user.mobile.substring(7),
                    "figureurl", "http://cdn.app.example/picture/userphoto/" + g.user.id + "_B.jpg");
        });
        on("/v1/passport/send-sms-code", r -> {
            if (!r.s("username").matches("1\\d{10}")) {
                return answer(false, "请输入正确的手机号码");
            }
            StubServer.sendSms(r.s("username"));
            return answer(true, "验证码已发送");
        });
        on("/v1/passport/register", r -> {
            String err = StubServer.register(r.s("username"), r.raw("password"), r.s("sms_code"));
            return answer(err == null, err == null ? "注册成功" : err);
        });
        on("/v1/passport/forget-password", r -> {
            Market.User u = Market.byMobile(r.s("username"));
            if (u == null) {
                return answer(false, "该手机号未注册");
            } else if (!StubServer.smsOk(u.mobile, r.s("sms_code"))) {
                return answer(false, "短信验证码错误");
            }
            StubServer.smsUsed(u.mobile);
            String id = newId();
            FORGET.put(id, u);
            return m("success", true, "msg", "验证成功", "data", m("forget_id", id));
        });
        on("/v1/passport/update-password", r -> {
            String pw = r.raw("password");
            if (!FORGET.containsKey(r.s("forget_id"))) {
                return answer(false, "请重新验证手机号");
            } else if (pw.length() < 6 || pw.length() > 18 || pw.matches(".*\\s.*")) {
                return answer(false, "密码须为6-18位, 不能含空格");
            }
            FORGET.remove(r.s("forget_id")).password = pw;
            return answer(true, "密码已修改, 请登录");
        });
        on("/api/v1/event", r -> {
            boolean ok = StubServer.isJsonObject(r.raw("utouusdk"));
            events += ok ? 1 : 0;
            System.setProperty("stubs.event", r.raw("utouusdk"));
            return m("success", ok, "code", ok ? 0 : 400);
        });
        on("/v1/pay/ali-pay-order/sdk", r -> TOKENS.containsKey(r.s("access_token"))
                ? m("success", false, "code", "402", "msg", "订单 " + r.s("pay_item_code") + " x" + r.s("amount") + " 未支付")
                : m("success", false, "code", "401", "msg", "access_token 无效"));
        // The user agreement the register screen opens (agreement_url).
        on("/agreement.html", r -> StubServer.page(200, "用户协议", "注册即表示同意本用户协议."));
        // The pages the payment, charge and cash screens open: the order is shown unpaid.
        StubServer.PREFIXES.put("/v1/pay/", r -> StubServer.raw(200, "text/html;charset=UTF-8",
                ("<html><body><p>" + r.path.substring(8) + ": 未支付</p>"
                        + "<a href='data:{\"success\":false,\"msg\":\"未支付\"}'>返回</a></body></html>").getBytes(StandardCharsets.UTF_8)));
    }
}
