// Stand-in for the Bmob SDK's SMS gateway (a sign-in service, not reachable here): each request makes
// a random 6-digit code for the phone and "sends" it to the log, tag "BmobSMS":
// "code for 13800000000: 123456". A code is good once, and only the last one sent to that phone.
package cn.bmob.v3;

import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobSMS {
    private static final Map<String, String> codes = new HashMap<>();
    private static final Random random = new SecureRandom();
    private static int smsId;

    public static void requestSMSCode(String phone, String template, QueryListener<Integer> listener) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            LocalStore.post(() -> listener.done(null, new BmobException(10010, "手机号码格式不正确")));
            return;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(phone, code);
        Log.i("BmobSMS", "code for " + phone + ": " + code);
        int id = ++smsId;
        LocalStore.post(() -> listener.done(id, null));
    }

    public static void verifySmsCode(String phone, String code, UpdateListener listener) {
        BmobException e = use(phone, code) ? null : new BmobException(207, "验证码错误");
        LocalStore.post(() -> listener.done(e));
    }

    static boolean use(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }
}
