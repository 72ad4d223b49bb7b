package com.pellerio.xxczj;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.pellerio.xxczj.entity.Article;
import com.pellerio.xxczj.entity.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.LocalStore;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** What the tests share: the main looper, phone login through the Bmob stand-in, rows, views. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs what is posted to the main looper, then lets the given time pass. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    public static void idle() {
        idle(0);
    }

    /** The last SMS code the stand-in sent to this phone, read from its log. */
    public static String smsCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BmobSMS")) {
            if (item.msg.startsWith("code for " + phone + ": ")) {
                code = item.msg.substring(item.msg.length() - 6);
            }
        }
        return code;
    }

    /** Logs in by SMS code as the app's phone login does, and answers the current user. */
    public static User login(String phone) {
        BmobSMS.requestSMSCode(phone, "", new QueryListener<Integer>() {
            @Override
            public void done(Integer id, BmobException e) {
            }
        });
        idle();
        BmobUser.signOrLoginByMobilePhone(phone, smsCode(phone), new LogInListener<User>() {
            @Override
            public void done(User user, BmobException e) {
            }
        });
        idle();
        User user = BmobUser.getCurrentUser(User.class);
        assertNotNull(user);
        return user;
    }

    public static Article article(String type, String title, String content, User author) {
        Article article = new Article();
        article.setType(type);
        article.setTitle(title);
        article.setContent(content);
        article.setAuthor(author);
        article.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
            }
        });
        idle();
        assertNotNull(article.getObjectId());
        return article;
    }

    /** A load-more that fails, as without a network, then the footer's retry once the table reads again. */
    public static void failedLoadMoreRetried(RecyclerView list, String table) throws IOException {
        File file = new File(LocalStore.dir(), table + ".json");
        byte[] saved = Files.readAllBytes(file.toPath());
        Files.write(file.toPath(), "{}".getBytes());
        Bmob.initialize(RuntimeEnvironment.getApplication(), "");
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        list.scrollToPosition(adapter.getItemCount() - 1);
        idle(100);
        assertEquals(LoadMoreStatus.Fail, adapter.getLoadMoreModule().getLoadMoreStatus());
        Files.write(file.toPath(), saved);
        list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView.performClick();
        idle(100);
    }

    /** Every visible view under root that shows exactly this text. */
    public static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    /** The first view under root that shows this text, clicked. */
    public static void click(View root, String text) {
        List<TextView> found = texts(root, text);
        if (found.isEmpty()) throw new AssertionError("no view shows " + text);
        found.get(0).performClick();
        idle();
    }

    private static void collect(View view, String text, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), text, found);
        }
    }
}
