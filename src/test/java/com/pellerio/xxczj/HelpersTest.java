/*
 * Robolectric tests cover helper classes: the version check in UpdateUtil fed by AppVersion rows
 * in the Bmob store, the circular reveal between activities, time formatting in BmobUtil and
 * DateUtil, KeyboardUtil, the toasts in UpdateImpl, and the cached typeface in FontUtil. version()
 * saves an AppVersion row and waits for the save. check() registers a listener, runs
 * UpdateUtil.update, and returns the status and response it captured. The @After hook clears the
 * listener set through the static setter, so a listener from one test does not hear checks from
 * the next.
 */
package com.pellerio.xxczj;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.beiyun.library.util.Sps;
import com.pellerio.xxczj.entity.Location;
import com.pellerio.xxczj.impl.UpdateImpl;
import com.pellerio.xxczj.ui.MainActivity;
import com.pellerio.xxczj.ui.home.ArticleDetailActivity;
import com.pellerio.xxczj.ui.home.SearchActivity;
import com.pellerio.xxczj.update.UpdateResponse;
import com.pellerio.xxczj.update.UpdateStatus;
import com.pellerio.xxczj.update.UpdateUtil;
import com.pellerio.xxczj.util.BmobUtil;
import com.pellerio.xxczj.util.DateUtil;
import com.pellerio.xxczj.util.FontUtil;
import com.pellerio.xxczj.util.KeyboardUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * The timestamp pattern fed to BmobUtil.parseTime and DateUtil.ConverToDate.
     */
    private static final String FULL = "yyyy-MM-dd HH:mm:ss";
    /**
     * Durations in milliseconds, used to place times at chosen distances before now.
     */
    private static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetListener() {
        UpdateUtil.setUpdateListener(null);
    }

    /** A newer version is offered at start; the person tab's check says "当前已是最新版本". */
    @Test
    public void versionCheckAtStartAndFromPersonTab() {
        // A row with code 2 counts as newer, so starting MainActivity shows the update dialog with
        // the saved log text.
        version(2, "1024", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View box = dialog.getWindow().getDecorView();
        assertFalse(TestSupport.texts(box, "发现新版本").isEmpty());
        assertFalse(TestSupport.texts(box, "修复问题").isEmpty());
        dialog.dismiss();

        // A row with code 1 is not newer, so the check started from the person tab, opened through
        // third_layout, reports the latest version.
        version(1, null, null);
        main.findViewById(R.id.third_layout).performClick();
        TestSupport.idle();
        main.findViewById(R.id.person_checkVersion).performClick();
        TestSupport.idle(100);
        assertFalse(TestSupport.texts(main.getWindow().getDecorView(), "当前已是最新版本").isEmpty());
    }

    /** ERROR on a failed query or a row without size, YES with the file. */
    @Test
    public void versionCheckStatuses() throws Exception {
        // An unreadable table gives ERROR. The table is then deleted, so the next rows start it
        // afresh.
        File table = new File(app.getFilesDir(), "bmob/AppVersion.json");
        Files.write(table.toPath(), "{".getBytes());
        check(UpdateStatus.ERROR, "查询出错或查询超时");
        table.delete();
        BmobFile apk = new BmobFile("a.apk", null, "file:///a.apk");
        // This row has a file but no target_size, so the check fails on the required fields rather
        // than offering the update.
        version(2, null, apk);
        check(UpdateStatus.ERROR, "请检查你AppVersion表的必填项");
        version(3, "2048", apk);
        // With every field present the result is YES. The response carries the version code, the
        // file URL as its path, and the size string.
        UpdateResponse yes = check(UpdateStatus.YES, null);
        assertEquals(Integer.valueOf(3), yes.getVersionCode());
        assertEquals("file:///a.apk", yes.getPath());
        assertEquals("2048", yes.getTargetSize());
    }

    /** The started screen shows the shot behind and reveals its content from the view's centre. */
    @Test
    public void circularRevealFromViewCentre() {
        Intent intent = new Intent(app, ArticleDetailActivity.class);
        ArticleDetailActivity from = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        TestSupport.idle(100);
        // The screenshot is written to screen.jpg in the cache directory, and the started screen
        // uses it as its backdrop.
        from.takeScreenShot();
        TestSupport.idle();
        File shot = new File(app.getCacheDir(), "screen.jpg");
        assertTrue(shot.isFile());
        View title = from.findViewById(R.id.article_detail_title);
        from.startActivityWithCircularReveal(title, new Intent(intent));
        int[] at = new int[2];
        title.getLocationOnScreen(at);
        Location centre = Sps.get(Location.class);
        // The stored centre is the view's screen position plus half its size, in both x and y.
        assertEquals(at[0] + title.getWidth() / 2, centre.getCenterX());
        assertEquals(at[1] + title.getHeight() / 2, centre.getCenterY());

        Intent next = shadowOf(from).getNextStartedActivity();
        ArticleDetailActivity to = Robolectric.buildActivity(ArticleDetailActivity.class, next).setup().get();
        // In the started activity's content frame, child 0 is the backdrop holding the screenshot
        // bitmap and child 1 is the real content.
        ViewGroup frame = (ViewGroup) ((ViewGroup) to.findViewById(android.R.id.content)).getChildAt(0);
        View backdrop = frame.getChildAt(0), content = frame.getChildAt(1);
        assertNotNull(((BitmapDrawable) backdrop.getBackground()).getBitmap());
        // Once the reveal has run, the content is visible, the backdrop is gone and the screenshot
        // file is deleted.
        TestSupport.idle(2500);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, backdrop.getVisibility());
        assertFalse(shot.exists());
    }

    /** BmobUtil's time bands, dates, 30-day rule, server time; DateUtil's durations and dates. */
    @Test
    public void timeHelpers() {
        long now = System.currentTimeMillis();
        // The offsets sit 30 seconds or half a day inside each band, so the time that passes
        // during the test cannot push one across a boundary. Under 5 minutes, including a time 1
        // minute in the future, the label is 刚刚. Then come minutes up to 60, hours up to 24 and
        // days up to 7. Weeks run until 30 days, so 29.5 days gives 4周前. Months follow, so 359
        // days gives 11个月前, and 361 days gives 1年前.
        long[] ago = {-MIN, 4 * MIN + 30_000, 5 * MIN + 30_000, 59 * MIN + 30_000, 60 * MIN + 30_000,
                23 * HOUR + 30 * MIN, 24 * HOUR + 30 * MIN, 6 * DAY + 12 * HOUR, 7 * DAY + 12 * HOUR,
                29 * DAY + 12 * HOUR, 30 * DAY + 12 * HOUR, 359 * DAY, 361 * DAY};
        String[] shown = {"刚刚", "刚刚", "5分钟前", "59分钟前", "1小时前", "23小时前", "1天前", "6天前", "1周前",
                "4周前", "1个月前", "11个月前", "1年前"};
        for (int i = 0; i < ago.length; i++) assertEquals(shown[i], BmobUtil.parseTime(format(FULL, now - ago[i])));
        // Null input and input that does not parse both give an empty string.
        assertEquals("", BmobUtil.parseTime(null));
        assertEquals("", BmobUtil.parseTime("昨天"));

        // A date in the current year shows month and day. One 400 days back is always in an
        // earlier year, so it also shows the year.
        assertEquals(format("MM月dd日", now), BmobUtil.parseTime2(new BmobDate(new Date(now))));
        long old = now - 400 * DAY;
        assertEquals(format("yyyy年MM月dd日", old), BmobUtil.parseTime2(new BmobDate(new Date(old))));

        // compareUpdateDate is true for null and for times more than 30 days ago. It is false at
        // 29 days.
        assertTrue(BmobUtil.compareUpdateDate(null));
        assertFalse(BmobUtil.compareUpdateDate(now - 29 * DAY));
        assertTrue(BmobUtil.compareUpdateDate(now - 30 * DAY - MIN));

        BmobUtil.getServerTime();
        TestSupport.idle();
        String day = format("yyyy-MM-dd", now);
        // getServerTime logs under the tag "bmob", and the logged time must begin with today's
        // date.
        assertTrue(ShadowLog.getLogsForTag("bmob").get(0).msg.startsWith("当前服务器时间为:" + day));

        assertEquals("", DateUtil.parseLongTime(null));
        // Milliseconds are truncated to whole seconds, so 999 gives 00:00. Below an hour the
        // format is mm:ss; from an hour it is hh:mm:ss. For example, 3,725,000 ms is 3725 s, or 1
        // h 2 min 5 s, giving 01:02:05. Hours are not capped, so 100 h prints as 100.
        assertEquals("00:00", DateUtil.parseLongTime(999L));
        assertEquals("00:45", DateUtil.parseLongTime(45_000L));
        assertEquals("01:00", DateUtil.parseLongTime(60_000L));
        assertEquals("59:59", DateUtil.parseLongTime(3_599_000L));
        assertEquals("01:00:00", DateUtil.parseLongTime(3_600_000L));
        assertEquals("01:02:05", DateUtil.parseLongTime(3_725_000L));
        assertEquals("100:00:00", DateUtil.parseLongTime(360_000_000L));
        assertEquals(1_000L, DateUtil.ConverToDate(format(FULL, 1_000L)).getTime());
        // A string in a different format gives null instead of throwing.
        assertNull(DateUtil.ConverToDate("2020/01/01"));
    }

    /** KeyboardUtil, UpdateImpl's toast per status code and FontUtil's one shared typeface. */
    @Test
    public void keyboardToastsAndFont() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ShadowInputMethodManager imm = shadowOf(search.getSystemService(InputMethodManager.class));
        KeyboardUtil.controlKeyboard(true, search);
        assertTrue(imm.isSoftInputVisible());
        KeyboardUtil.controlKeyboard(false, search);
        assertFalse(imm.isSoftInputVisible());

        UpdateImpl update = new UpdateImpl(app);
        String[] toasts = {"查询出错或查询超时", "版本有更新", "版本无更新", "请检查你AppVersion表的必填项",
                "该版本已被忽略更新", "请检查target_size填写的格式"};
        // Statuses -1 to 4 map to the toasts array at index status + 1.
        for (int status = -1; status <= 4; status++) {
            update.onUpdateReturned(status, null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(toasts[status + 1]));
        }
        update.onUpdateReturned(5, null);
        // Six toasts after seven calls shows that status 5 produces no toast.
        assertEquals(6, ShadowToast.shownToastCount());

        // The same instance comes back for an application context and for an activity context, so
        // the typeface is created once and shared.
        assertSame(FontUtil.getTypeface(app), FontUtil.getTypeface(search));
        assertNotNull(FontUtil.getTypeface(app));
    }

    private UpdateResponse check(UpdateStatus expected, String error) {
        // The lambda cannot assign locals, so it stores the status and response in this array. The
        // idle waits for the query to answer.
        Object[] heard = new Object[2];
        UpdateUtil.setUpdateListener((status, response) -> {
            heard[0] = status;
            heard[1] = response;
        });
        UpdateUtil.update();
        TestSupport.idle();
        assertEquals(expected, heard[0]);
        UpdateResponse response = (UpdateResponse) heard[1];
        // Only the start of the error text is compared, so anything appended after it does not
        // matter.
        if (error != null) assertTrue(response.getError().startsWith(error));
        return response;
    }

    private static String format(String pattern, long millis) {
        // Uses Locale.CHINA and the default time zone, so the expected strings are built the same
        // way the helpers format them.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    private static void version(int code, String size, BmobFile file) {
        BmobObject v = new BmobObject("AppVersion");
        v.setValue("version_i", code);
        v.setValue("update_log", "修复问题");
        // target_size is left out when size is null, which makes the row fail the required-field
        // check.
        if (size != null) v.setValue("target_size", size);
        // A file goes into path; without one, the row gets android_url instead.
        if (file != null) v.setValue("path", file);
        else v.setValue("android_url", "http://127.0.0.1/a.apk");
        // The save callback ignores its result, and the idle only lets the save finish before the
        // next step reads the table.
        v.save(new SaveListener<String>() {
            @Override
            public void done(String id, BmobException e) {
            }
        });
        TestSupport.idle();
    }
}
