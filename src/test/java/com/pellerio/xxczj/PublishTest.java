/*
 * Tests publishing an article, from the plus panel on the main screen through the editor, the
 * optional cover pick and crop, and the upload and save, and checks what the main screen does with
 * the editor's result. The saved rows are read back with a table query in articles(), which stores
 * them in the rows field. The test object registers itself on the Events bus to record the Integer
 * event posted after a publish. Invalid input is checked through the snackbar text that submit()
 * reads.
 */
package com.pellerio.xxczj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beiyun.library.anot.Subscribe;
import com.beiyun.library.util.Events;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.ui.MainActivity;
import com.pellerio.xxczj.ui.fabu.AddArticleFragment;
import com.pellerio.xxczj.ui.fabu.FBActivity;
import com.pellerio.xxczj.ui.login.LoginChooseActivity;
import com.yalantis.ucrop.UCrop;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import static com.pellerio.xxczj.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * Filled by onEvent once the test object is registered with Events.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Set by the query callback in articles(); later reads of rows depend on articles() having run
     * first.
     */
    private JSONArray rows;

    @Subscribe
    public void onEvent(Integer event) {
        events.add(event);
    }

    /** Panel → 诗词 → FBActivity with a cropped 3:2 cover → upload and save → result 3 closes the panel, posts 3. */
    @Test
    public void publishesPoemWithCover() throws Exception {
        User me = TestSupport.login("13800000011");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddArticleFragment panel = openPanel(main);
        panel.requireView().findViewById(R.id.xs_layout).performClick();
        idle();
        // getNextStartedActivityForResult returns the editor's intent together with its request
        // code, and that intent is later used to deliver result 3.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        FBActivity fb = editor(open, "春晓", "春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。");

        TestSupport.click(fb.getWindow().getDecorView(), "+ 添加封面（可选）");
        Intent pick = shadowOf(fb).getNextStartedActivityForResult().intent;
        File photo = new File(fb.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 30×20 bitmap already has the 3:2 shape the crop asks for.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(fb).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(fb).getNextStartedActivityForResult().intent;
        assertEquals(3f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(2f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Copying the photo to the crop's output path stands for the cropper's result.
        java.nio.file.Files.copy(photo.toPath(), new File(cropped.getPath()).toPath());
        shadowOf(fb).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        // Once a cover is set, the add-cover button is gone.
        assertEquals(View.GONE, fb.findViewById(R.id.fb_add_image1).getVisibility());

        fb.findViewById(R.id.fb_submit).performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("发布成功", dialog.getContentView().getText().toString());
        // Confirming the success dialog finishes the editor with result code 3.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertTrue(fb.isFinishing());
        assertEquals(3, shadowOf(fb).getResultCode());
        JSONObject row = articles().getJSONObject(0);
        // rows was filled by articles() in the line above, so its length is one saved article.
        assertEquals(1, rows.length());
        assertEquals("诗词", row.getString("type"));
        assertEquals("春晓", row.getString("title"));
        assertEquals(me.getObjectId(), row.getJSONObject("author").getString("objectId"));
        assertTrue(new File(Uri.parse(row.getJSONObject("fmPic").getString("url")).getPath()).isFile());

        // Registration happens only now, so the first recorded event comes from the main screen
        // handling result 3.
        Events.register(this);
        shadowOf(main).receiveResult(open, 3, null);
        idle();
        assertTrue(panel.isHidden());
        assertEquals(3, events.get(0));
    }

    /** A crop cancelled after the pick leaves no cover, and the article is published without one. */
    @Test
    public void cancelledCropPublishesWithoutCover() throws Exception {
        TestSupport.login("13800000013");
        FBActivity fb = editor(new Intent(RuntimeEnvironment.getApplication(), FBActivity.class).putExtra("type", "随笔"),
                "题", "一二三四五六七八九十一二三四五六七八九十");
        TestSupport.click(fb.getWindow().getDecorView(), "+ 添加封面（可选）");
        Intent pick = shadowOf(fb).getNextStartedActivityForResult().intent;
        // The content URI is never read, because the crop it leads to is cancelled.
        shadowOf(fb).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        shadowOf(fb).receiveResult(shadowOf(fb).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        fb.findViewById(R.id.fb_submit).performClick();
        idle();
        assertEquals(1, articles().length());
        assertFalse(rows.getJSONObject(0).has("fmPic"));
    }

    /** Rules: login first; empty title, empty content and content under 20 characters are refused. */
    @Test
    public void refusesIncompleteArticles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openPanel(main).requireView().findViewById(R.id.sw_layout).performClick();
        idle();
        assertEquals(LoginChooseActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        TestSupport.login("13800000012");
        Intent open = new Intent(main, FBActivity.class).putExtra("type", "随笔");
        // Titles and content made only of spaces count as empty. The third content has 19
        // characters plus a trailing space; after trimming it is 19, below the 20 allowed.
        assertEquals("标题不能为空", submit(editor(open, " ", "一二三四五六七八九十一二三四五六七八九十")));
        assertEquals("内容不能为空", submit(editor(open, "题", "  ")));
        assertEquals("内容字数不能低于20个", submit(editor(open, "题", "一二三四五六七八九十一二三四五六七八九 ")));
        assertEquals(0, articles().length());
    }

    /**
     * Taps the plus button and returns the attached AddArticleFragment, or fails the test if none
     * is attached.
     */
    private AddArticleFragment openPanel(MainActivity main) {
        main.findViewById(R.id.fb_image).performClick();
        idle();
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddArticleFragment) return (AddArticleFragment) f;
        }
        throw new AssertionError("no panel");
    }

    /**
     * Builds a fresh editor from the given intent each time, so one intent can open several
     * editors.
     */
    private FBActivity editor(Intent open, String title, String content) {
        FBActivity fb = Robolectric.buildActivity(FBActivity.class, open).setup().get();
        ((EditText) fb.findViewById(R.id.fb_title)).setText(title);
        ((EditText) fb.findViewById(R.id.fb_content)).setText(content);
        return fb;
    }

    /**
     * Taps submit and returns the snackbar message, looked up by the Material library's
     * snackbar_text id.
     */
    private String submit(FBActivity fb) {
        fb.findViewById(R.id.fb_submit).performClick();
        idle();
        return ((TextView) fb.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /**
     * The callback stores the result in rows, and the idle lets it run before rows is returned; a
     * failed query leaves rows as it was.
     */
    private JSONArray articles() {
        new BmobQuery<>("Article").findObjectsByTable(new QueryListener<JSONArray>() {
            @Override
            public void done(JSONArray result, BmobException e) {
                rows = result;
            }
        });
        idle();
        return rows;
    }
}
