/*
 * Tests the person tab inside MainActivity and the screens it leads to. openTab() builds the main
 * screen, switches to the person tab, and stores the activity and the tab's view in fields that
 * tap() and pickCropAndSave() rely on, so it must run first. Taps are checked through the intents
 * the main activity starts, and results are fed back with receiveResult. The tests cover the
 * entries shown when logged in and logged out, the head image pick-crop-upload path and its
 * failure, clearing the cache, and the mail link on the about page.
 */
package com.pellerio.xxczj;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.FileUtils;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.ui.MainActivity;
import com.pellerio.xxczj.ui.home.SearchActivity;
import com.pellerio.xxczj.ui.login.LoginChooseActivity;
import com.pellerio.xxczj.ui.person.*;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import static com.pellerio.xxczj.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonTest {

    /**
     * Both fields are set by openTab(); tab stays null if no PersonFragment is attached.
     */
    private MainActivity main;
    private View tab;

    private void openTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.third_layout).performClick();
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonFragment) tab = f.getView();
        }
    }

    /**
     * Taps a view on the tab, idles, and returns the intent it started, which is null if nothing
     * was started.
     */
    private Intent tap(int id) {
        tab.findViewById(id).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Runs the head image flow: the picker result yields a crop intent, whose output file is
     * written by hand to stand for the crop, and the crop result then triggers the save. With
     * sessionLost the user is logged out just before that result, so the save fails.
     */
    private void pickCropAndSave(byte[] picture, boolean sessionLost) throws Exception {
        Intent chooser = tap(R.id.person_head);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File picked = new File(main.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), picture);
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), target(crop));
        // The X/Y aspect ratio extras must divide to exactly 1, which makes the crop square.
        assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0) / crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        // The maximum bitmap size option must be at least as large as the maximum output width.
        assertTrue(crop.getIntExtra(UCrop.Options.EXTRA_MAX_BITMAP_SIZE, 0) >= crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.write(new File(out.getPath()).toPath(), picture);
        if (sessionLost) BmobUser.logOut();
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        idle(500);
    }

    /** The person tab shows the user and opens its entries; result 5 refreshes, 6 opens login. */
    @Test
    public void personTabShowsUserAndOpensEntries() {
        User user = login("13800000021");
        openTab();
        // A user without a nickname shows the unset-nickname text.
        assertEquals("未设置昵称", ((TextView) tab.findViewById(R.id.person_name)).getText().toString());
        assertEquals(MyArticleActivity.class.getName(), target(tap(R.id.person_my_zp)));
        assertEquals(MyStoreActivity.class.getName(), target(tap(R.id.person_my_sc)));
        assertEquals(MyCommentActivity.class.getName(), target(tap(R.id.person_my_pl)));
        assertEquals(AboutUsActivity.class.getName(), target(tap(R.id.person_about_us)));
        assertEquals(SearchActivity.class.getName(), target(tap(R.id.person_search)));
        Intent settings = tap(R.id.person_settings);
        assertEquals(SettingActivity.class.getName(), target(settings));
        user.setNickName("小诗");
        user.setSign("春眠不觉晓");
        // The profile is updated before result 5 is delivered, so the refresh that result triggers
        // reads the new nickname and sign.
        user.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
            }
        });
        shadowOf(main).receiveResult(settings, 5, null);
        idle();
        assertEquals("小诗", ((TextView) tab.findViewById(R.id.person_name)).getText().toString());
        assertEquals("春眠不觉晓", ((TextView) tab.findViewById(R.id.person_sign)).getText().toString());
        // Result 6 from the settings screen makes the tab open the login choice screen.
        shadowOf(main).receiveResult(tap(R.id.person_settings), 6, null);
        idle();
        assertEquals(LoginChooseActivity.class.getName(), target(shadowOf(main).getNextStartedActivity()));
    }

    /** Logged out, the own lists, settings and head open the login screen instead. */
    @Test
    public void loggedOutEntriesOpenLogin() {
        openTab();
        // Each of these entries, including the head image, leads to login when no user is logged
        // in.
        for (int id : new int[]{R.id.person_my_zp, R.id.person_my_sc, R.id.person_my_pl, R.id.person_settings, R.id.person_head}) {
            assertEquals(LoginChooseActivity.class.getName(), target(tap(id)));
        }
    }

    /** A picked picture is cropped square, uploaded and saved as the user's head image. */
    @Test
    public void headImageIsCroppedUploadedAndSaved() throws Exception {
        login("13800000022");
        openTab();
        pickCropAndSave("a cropped head".getBytes(), false);
        String url = BmobUser.getCurrentUser(User.class).getHeadImage().getUrl();
        // The head image URL points at a local file that holds the cropped bytes, which proves
        // those bytes were uploaded and saved.
        assertEquals("a cropped head", new String(Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath())));
    }

    /** When saving fails a snackbar offers a retry, which opens the picker again. */
    @Test
    public void headImageFailureOffersRetry() throws Exception {
        login("13800000023");
        openTab();
        pickCropAndSave("head".getBytes(), true);
        View root = main.getWindow().getDecorView();
        assertEquals(1, texts(root, "头像保存失败").size());
        click(root, "重试");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    /** Clearing the cache asks with its size, then empties the cache folders. */
    @Test
    public void clearCacheAsksThenClears() throws Exception {
        // External storage is marked mounted so that getExternalCacheDir() returns a folder that
        // can be filled and counted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openTab();
        // Both cache folders are emptied first, so the size shown counts only the two files
        // written next.
        FileUtils.deleteAllInDir(main.getCacheDir());
        FileUtils.deleteAllInDir(main.getExternalCacheDir());
        File a = new File(main.getCacheDir(), "a.tmp");
        File b = new File(main.getExternalCacheDir(), "b.tmp");
        Files.write(a.toPath(), new byte[2048]);
        Files.write(b.toPath(), new byte[1024]);
        tab.findViewById(R.id.person_clearCache).performClick();
        idle();
        View root = main.getWindow().getDecorView();
        // 2048 + 1024 = 3072 bytes, and 3072 / 1024 gives the 3.00KB shown in the prompt.
        assertEquals(1, texts(root, "即将清理应用缓存3.00KB").size());
        click(root, "确定");
        assertFalse(a.exists());
        assertFalse(b.exists());
    }

    /** Tapping the mail link in about us copies the address. */
    @Test
    public void aboutUsMailLinkCopiesAddress() {
        openTab();
        Activity about = Robolectric.buildActivity(AboutUsActivity.class, tap(R.id.person_about_us)).setup().get();
        idle();
        TextView link = about.findViewById(R.id.about_us_link);
        String text = link.getText().toString();
        // Three characters past the start of the address lands the tap inside the link span rather
        // than on its edge.
        int at = text.indexOf("contact@example.com") + 3;
        Layout layout = link.getLayout();
        int line = layout.getLineForOffset(at);
        // x adds the glyph's horizontal position to the left padding; y takes the middle of that
        // line plus the top padding.
        float x = link.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at);
        float y = link.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN followed by an UP at the same point 50 ms later makes a tap on the link.
        link.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        link.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("contact@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, texts(about.getWindow().getDecorView(), "邮箱已复制").size());
    }
}
