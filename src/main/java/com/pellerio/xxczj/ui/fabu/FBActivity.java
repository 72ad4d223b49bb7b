/*
 * Lets the current Bmob user compose an article with a title, body and up to two optional images,
 * then saves it as an Article of the type passed in the launching intent. Each image goes from the
 * gallery picker to a uCrop screen, and saveImage stores the cropped file in whichever slot
 * selectPosition names. submit validates the text, then either saves the article at once or
 * batch-uploads the chosen files behind a progress dialog and saves once every URL is back. A
 * soft-keyboard listener, registered shortly after creation and removed in onDestroy, keeps the
 * submit button above the keyboard.
 */
package com.pellerio.xxczj.ui.fabu;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadBatchListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beiyun.library.util.Apps;
import com.beiyun.library.util.Logs;
import com.beiyun.library.util.Sizes;
import com.beiyun.library.util.Times;
import com.beiyun.library.util.Windows;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.base.BaseActivity;
import com.pellerio.xxczj.entity.Article;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.view.GTextView;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

public class FBActivity extends BaseActivity {
    private EditText fb_title;
    private EditText fb_content;
    private FloatingActionButton fb;
    /**
     * Comes from the intent extra "type". It builds the toolbar title and is stored on every saved
     * article.
     */
    private String type;
    private QMUIRadiusImageView fb_image1;
    private QMUIRadiusImageView fb_image2;
    /**
     * Set to 0 or 1 by addPicture. It is read again later, across two activity results, to choose
     * the crop options and the slot saveImage fills.
     */
    private int selectPosition;
    /**
     * Stays null until a crop for slot 0 finishes. submit uses whether this and imageFile2 are
     * null to choose the upload case.
     */
    private File imageFile1;
    private GTextView addImage1;
    private GTextView addImage2;
    private File imageFile2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabu);
        Toolbar toolbar = findViewById(R.id.fb_toolbar);
        type = getIntent().getStringExtra("type");
        toolbar.setTitle("写" + type);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(FBActivity.this);
                finish();
            }
        });
        fb_title = findViewById(R.id.fb_title);
        fb_content = findViewById(R.id.fb_content);
        fb = findViewById(R.id.fb_submit);
        fb_image1 = findViewById(R.id.fb_image1);
        fb_image2 = findViewById(R.id.fb_image2);
        CoordinatorLayout rootLayout = findViewById(R.id.fb_root);
        addImage1 = findViewById(R.id.fb_add_image1);
        addImage2 = findViewById(R.id.fb_add_image2);
        // Showing the keyboard and registering the listener both run 300 ms after onCreate, not at
        // once.
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(fb_title);
                KeyboardUtils.registerSoftInputChangedListener(FBActivity.this, new KeyboardUtils.OnSoftInputChangedListener() {
                    @Override
                    public void onSoftInputChanged(int height) {
                        // The button's params are rebuilt on every keyboard change with 16 dp side
                        // and top margins. Only the bottom margin depends on the keyboard height.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.leftMargin = Sizes.dp2px(16);
                        layoutParams.rightMargin = Sizes.dp2px(16);
                        layoutParams.topMargin = Sizes.dp2px(16);
                        // A height of 0 means the keyboard is hidden, so the button rests 60 dp
                        // from the bottom. Otherwise it sits 16 dp above the keyboard. For
                        // example, an 800 px keyboard at density 3 gives 800 + 48 = 848 px.
                        if (height == 0) {
                            layoutParams.bottomMargin = Sizes.dp2px(60);
                        } else {
                            layoutParams.bottomMargin = height + Sizes.dp2px(16);
                        }
                        fb.setLayoutParams(layoutParams);
                        // Animates the change in the button's margins within the root layout.
                        TransitionManager.beginDelayedTransition(rootLayout);
                    }
                });
            }
        }, 300);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in the delayed runnable. Without this, it would stay
        // attached to the window after the activity is gone.
        KeyboardUtils.unregisterSoftInputChangedListener(getWindow());
    }

    /**
     * Bound to the submit button. Validation stops at the first failure and shows a snackbar on
     * the button.
     */
    public void submit(View view) {
        KeyboardUtils.hideSoftInput(this);
        String title = fb_title.getText().toString().trim();
        String content = fb_content.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            SnackbarUtils.with(fb).setMessage("标题不能为空").showError();
            return;
        }
        if (TextUtils.isEmpty(content)) {
            SnackbarUtils.with(fb).setMessage("内容不能为空").showError();
            return;
        }
        // The length is counted after trimming, so leading and trailing spaces do not count toward
        // the 20 characters.
        if (content.length() < 20) {
            SnackbarUtils.with(fb).setMessage("内容字数不能低于20个").showError();
            return;
        }
        // The tag tells uploadFile how to map the uploaded files back to fields. 1 means only the
        // cover-slot file, 2 means only the second slot, and 3 means both, in that order.
        if (imageFile1 != null && imageFile2 == null) {
            uploadFile(new String[]{imageFile1.getPath()}, 1);
        } else if (imageFile1 == null && imageFile2 != null) {
            uploadFile(new String[]{imageFile2.getPath()}, 2);
        } else if (imageFile1 != null && imageFile2 != null) {
            uploadFile(new String[]{imageFile1.getPath(), imageFile2.getPath()}, 3);
        } else {

            // With no images, nothing is uploaded and the article is saved straight away without a
            // dialog.
            Article article = new Article();
            article.setAuthor(BmobUser.getCurrentUser(User.class));
            article.setTitle(title);
            article.setContent(content);
            article.setType(type);
            article.save(new SaveListener<String>() {
                @Override
                public void done(String objectId, BmobException e) {
                    if (e == null) {
                        toast("发布成功");
                        // Result code 3 reports a successful post to the caller before the
                        // activity closes.
                        setResult(3);
                        finish();
                    } else {
                        toast("发布失败");
                    }
                }
            });
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, uploads all paths in one Bmob batch, then saves the
     * article from onSuccess. Every outcome ends with a message in the same dialog.
     */
    private void uploadFile(String[] filePaths, final int tag) {
        Logs.e("tag == " + tag);
        int max = 100;
        // Progress counts 100 per file, so two files give a range of 0 to 200.
        if (tag == 3) max = 200;
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("上传图文")
                .progress(false, max)
                .positiveColor(Apps.getColor(R.color.colorPrimary))
                .cancelable(false);
        MaterialDialog materialDialog = builder.show();

        BmobFile.uploadBatch(filePaths, new UploadBatchListener() {

            @Override
            public void onSuccess(List<BmobFile> files, List<String> urls) {
                //1、files-上传完成后的BmobFile集合
                //2、urls-上传文件的完整url地址
                if (urls.size() == filePaths.length) {//如果数量相等，则代表文件全部上传完毕
                    // Title and content are read from the fields again here, after the upload, not
                    // taken from the values submit checked.
                    materialDialog.setContent("上传完成，正在发布...");
                    String title = fb_title.getText().toString().trim();
                    String content = fb_content.getText().toString().trim();

                    Article article = new Article();
                    article.setAuthor(BmobUser.getCurrentUser(User.class));
                    article.setTitle(title);
                    // files follow the order of filePaths. With tag 3, index 0 is the slot 1 image
                    // and becomes FmPic, while index 1 becomes NrPic.
                    if (tag == 1) {
                        article.setFmPic(files.get(0));
                    } else if (tag == 2) {
                        article.setNrPic(files.get(0));
                    } else if (tag == 3) {
                        article.setFmPic(files.get(0));
                        article.setNrPic(files.get(1));
                    }
                    article.setContent(content);
                    article.setType(type);
                    article.save(new SaveListener<String>() {
                        @Override
                        public void done(String objectId, BmobException e) {
                            if (e == null) {
                                materialDialog.setContent("发布成功");
                                materialDialog.setActionButton(DialogAction.POSITIVE, "好的");
                                // The activity closes only when the user dismisses the dialog
                                // through its new positive button. At that point it returns code
                                // 3, the same as the no-image path.
                                materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        setResult(3);
                                        finish();
                                    }
                                });
                            } else {
                                // On failure no dismiss listener is set, so closing the dialog
                                // leaves the user on the form with their text intact.
                                materialDialog.setContent("发布失败" + e.getMessage());
                                materialDialog.setActionButton(DialogAction.POSITIVE, "我知道了");
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int statuscode, String errormsg) {
                Logs.e("错误码" + statuscode + "," + "错误描述：" + errormsg);
                // An upload error never reaches the save step. The dialog shows the message and a
                // button to close it.
                materialDialog.setContent("上传失败" + errormsg);
                materialDialog.setActionButton(DialogAction.POSITIVE, "我知道了");

            }

            @Override
            public void onProgress(int i, int progress, int total, int curPercent) {
                // 100 per file: the files before this one plus this file's percent.
                materialDialog.setProgress((i - 1) * 100 + progress);
                // For example, the second of two files at 40% sets progress to 100 + 40 = 140 of
                // 200.
                materialDialog.setContent("共上传" + total + "张图片" + "，正在上传第" + i + "张图片，" + "上传进度：" + curPercent + "%");
            }
        });

    }

    /**
     * Bound to both add-image views. The id of the tapped view decides which slot the next crop
     * result fills.
     */
    public void addPicture(View view) {
        if (view.getId() == R.id.fb_add_image1) {
            selectPosition = 0;
        } else if (view.getId() == R.id.fb_add_image2) {
            selectPosition = 1;
        }
        pickFromGallery();
    }


    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/");
        String[] mimeTypes = {"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        // Request code 7 marks the gallery pick in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 7);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled here. A crop error arrives with UCrop.RESULT_ERROR
        // and is logged by the separate check below.
        if (resultCode == RESULT_OK) {
            if (requestCode == 7) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The file takes its slot only once the crop has written it (saveImage).
                        // The millisecond timestamp in the name gives each pick its own file in
                        // the external cache.
                        File file = new File(getExternalCacheDir(), "image1" + Times.currentTimeMillis() + ".jpg");
                        Logs.e(file.getPath());
                        if (file.exists()) {
                            Logs.e("delete ==" + file.delete());
                        }
                        UCrop uCrop = UCrop.of(uri, Uri.fromFile(file));
                        UCrop.Options options = new UCrop.Options();
                        options.setToolbarTitle("裁剪图片");
                        options.setToolbarColor(Color.WHITE);
                        options.setStatusBarColor(Color.WHITE);
                        // The first slot is locked to a 3:2 crop. The second keeps uCrop's free
                        // aspect ratio with a larger bitmap size limit.
                        if (selectPosition == 0) {
                            uCrop.withAspectRatio(3, 2);
                            options.setMaxBitmapSize(100);
                        } else {
                            options.setMaxBitmapSize(800);
                        }
                        uCrop.withOptions(options);
                        uCrop.start(FBActivity.this);
                    } else {
                        ToastUtils.showShort("无法裁剪此图");
                    }

                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                Logs.e("裁剪成功" + data);
                saveImage(data);

            }
        }
        if (resultCode == UCrop.RESULT_ERROR) {
            Logs.e("裁剪失败");
            // Extracts the crop failure from the result intent. It is only logged, and the slot
            // keeps its previous image, if any.
            final Throwable cropError = UCrop.getError(data);
            if (cropError != null) {
                Logs.e(cropError.toString());
            }
        }
    }

    private void saveImage(Intent data) {
        final Uri uri = UCrop.getOutput(data);
        // Slot 0 loads straight into its view. Slot 1 loads a bitmap first so its view can be
        // resized to the image's proportions.
        if (selectPosition == 0) {
            imageFile1 = new File(uri.getPath());
            // Hiding the add control means a filled slot can no longer be picked again from this
            // screen.
            addImage1.setVisibility(View.GONE);
            Glide.with(this).load(uri).into(fb_image1);
        } else if (selectPosition == 1) {
            imageFile2 = new File(uri.getPath());
            addImage2.setVisibility(View.GONE);
            Glide.with(this).asBitmap().load(uri).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    FrameLayout.LayoutParams layoutParams = setImage(bitmap.getWidth(), bitmap.getHeight());
                    fb_image2.setLayoutParams(layoutParams);
                    fb_image2.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * Scales an image to the window width minus 30 dp, keeping its aspect ratio. For example, a
     * 1080 px window at density 3 gives w = 990. A 1980×1000 bitmap then gives a ratio of 2.0 and
     * a height of 500.
     */
    private FrameLayout.LayoutParams setImage(int width, int height) {
        int w = Windows.getWindowWidth() - Sizes.dp2px(30);
        // 原图宽与目标宽之比
        float ratio = (float) (width * 1.0 / (w * 1.0));
        // 需要加载的图片的高
        double h = height * 1.0 / ratio;
        // The computed height is truncated toward zero when cast to int.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, (int) h);
        return params;
    }

}
