// Stand-in for the Bmob SDK (not runnable here): users are rows of table "_User" in the local store;
// the logged-in user's objectId is kept in <files dir>/bmob/session, so it survives a restart.
package cn.bmob.v3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FetchUserInfoListener;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * Each call finds the logged-in user by looking up the saved session id in the "_User" table. So
 * getCurrentUser and fetchUserInfo build a new object from that row rather than returning a cached
 * one, and they give null once the row is gone. Phone and third-party logins check the code or
 * auth data locally. They reuse a matching row (for a phone, the last such row) or insert a new
 * one, then logIn saves the session and builds the result as a JSONObject or as the listener's
 * user class. Every result, even an error found at once, reaches the listener later through
 * LocalStore.post.
 */
public class BmobUser extends BmobObject {
    private String username;
    private String mobilePhoneNumber;
    private Boolean mobilePhoneNumberVerified;

    public BmobUser() {
        setTableName("_User");
    }

    public String getUsername() {
        return username;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setMobilePhoneNumberVerified(Boolean mobilePhoneNumberVerified) {
        this.mobilePhoneNumberVerified = mobilePhoneNumberVerified;
    }

    private static JsonObject current() {
        String id = LocalStore.session();
        return id == null ? null : LocalStore.find("_User", id);
    }

    public static boolean isLogin() {
        return current() != null;
    }

    /** A fresh instance read from the store; null when logged out. */
    public static <T> T getCurrentUser(Class<T> userClass) {
        JsonObject row = current();
        return row == null ? null : LocalStore.fromRow(row, userClass, LocalStore.NO_INCLUDE, "");
    }

    public static void logOut() {
        LocalStore.setSession(null);
    }

    public static <T> void fetchUserInfo(FetchUserInfoListener<T> listener) {
        JsonObject row = current();
        T user = row == null ? null : LocalStore.fromRow(row, LocalStore.typeArg(listener, BmobUser.class), LocalStore.NO_INCLUDE, "");
        BmobException e = row == null ? notLoggedIn() : null;
        LocalStore.post(() -> listener.done(user, e));
    }

    /** The code must be the last one sent to phone; logs in the user with that number or creates one. */
    public static <T> void signOrLoginByMobilePhone(String phone, String code, LogInListener<T> listener) {
        if (!BmobSMS.use(phone, code)) {
            LocalStore.post(() -> listener.done(null, new BmobException(207, "验证码错误")));
            return;
        }
        JsonObject row = null;
        for (JsonElement e : LocalStore.table("_User")) {
            if (phone.equals(LocalStore.str(e.getAsJsonObject(), "mobilePhoneNumber"))) row = e.getAsJsonObject();
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("username", phone);
            row.addProperty("mobilePhoneNumber", phone);
            row.addProperty("mobilePhoneNumberVerified", true);
            LocalStore.insert("_User", row);
        }
        logIn(row, listener);
    }

    /** Logs in the user holding this platform's uid, or creates one. */
    public static void loginWithAuthData(BmobThirdUserAuth auth, LogInListener<JSONObject> listener) {
        if (auth.userId == null || auth.userId.isEmpty() || auth.snsType == null) {
            LocalStore.post(() -> listener.done(null, new BmobException(9015, "authData is invalid")));
            return;
        }
        JsonObject row = holder(auth);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("username", LocalStore.newId());
            JsonObject authData = new JsonObject();
            authData.add(auth.snsType, auth.toJson());
            row.add("authData", authData);
            LocalStore.insert("_User", row);
        }
        logIn(row, listener);
    }

    /** Adds the auth data to the current user. */
    public static void associateWithAuthData(BmobThirdUserAuth auth, UpdateListener listener) {
        JsonObject row = current();
        JsonObject other = holder(auth);
        BmobException e = null;
        if (row == null) {
            e = notLoggedIn();
        } else if (other != null && other != row) {
            e = new BmobException(208, "该第三方账号已绑定其他用户");
        } else {
            JsonObject authData = row.has("authData") ? row.getAsJsonObject("authData") : new JsonObject();
            authData.add(auth.snsType, auth.toJson());
            JsonObject changes = new JsonObject();
            changes.add("authData", authData);
            e = LocalStore.update("_User", LocalStore.str(row, "objectId"), changes);
        }
        BmobException error = e;
        LocalStore.post(() -> listener.done(error));
    }

    private static JsonObject holder(BmobThirdUserAuth auth) {
        for (JsonElement e : LocalStore.table("_User")) {
            JsonObject authData = e.getAsJsonObject().getAsJsonObject("authData");
            JsonObject one = authData == null ? null : authData.getAsJsonObject(auth.snsType);
            if (one != null && auth.userId != null && auth.userId.equals(LocalStore.str(one, "uid"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> void logIn(JsonObject row, LogInListener<T> listener) {
        LocalStore.setSession(LocalStore.str(row, "objectId"));
        Class<?> c = LocalStore.typeArg(listener, BmobUser.class);
        Object user;
        BmobException error = null;
        try {
            user = c == JSONObject.class ? new JSONObject(row.toString()) : LocalStore.fromRow(row, c, LocalStore.NO_INCLUDE, "");
        } catch (JSONException e) {
            user = null;
            error = new BmobException(9015, e.toString());
        }
        T u = (T) user;
        BmobException e = error;
        LocalStore.post(() -> listener.done(u, e));
    }

    private static BmobException notLoggedIn() {
        return new BmobException(9024, "请先登录");
    }

    public static class BmobThirdUserAuth {
        final String snsType;
        final String accessToken;
        final String expiresIn;
        final String userId;

        public BmobThirdUserAuth(String snsType, String accessToken, String expiresIn, String userId) {
            this.snsType = snsType;
            this.accessToken = accessToken;
            this.expiresIn = expiresIn;
            this.userId = userId;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("access_token", accessToken);
            o.addProperty("expires_in", expiresIn);
            o.addProperty("uid", userId);
            return o;
        }
    }
}
