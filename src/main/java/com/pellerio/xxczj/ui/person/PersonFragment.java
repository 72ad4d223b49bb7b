/*
 * Shows the logged-in user's profile (nickname, sign, avatar) and routes each menu row to its
 * screen, sending guests to login first for the personal ones. Changing the avatar runs as a chain
 * through onActivityResult. pickFromGallery opens an image picker, its result starts a square
 * UCrop crop into a cache file, and the crop result goes to saveHeadImage. That method shows the
 * image, uploads it to Bmob, writes it to the user record and refreshes the cached user. The user
 * field is read by setUserInfo and later supplies the object id for that write. Results from the
 * settings screen also arrive in onActivityResult.
 */
package com.pellerio.xxczj.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FetchUserInfoListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.beiyun.library.util.AppCaches;
import com.beiyun.library.util.Logs;
import com.beiyun.library.util.Sizes;
import com.beiyun.library.util.Times;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.base.BaseFragment;
import com.pellerio.xxczj.entity.User;
import com.pellerio.xxczj.ui.home.SearchActivity;
import com.pellerio.xxczj.update.UpdateListener;
import com.pellerio.xxczj.update.UpdateResponse;
import com.pellerio.xxczj.update.UpdateStatus;
import com.pellerio.xxczj.update.UpdateUtil;
import com.pellerio.xxczj.util.LoginUtil;
import com.pellerio.xxczj.view.GImageView;
import com.pellerio.xxczj.view.GTextView;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;

public class PersonFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for the gallery chooser, checked in onActivityResult to start cropping.
     */
    private static final int GALLERY_REQUEST_CODE = 7;

    private QMUIRoundLinearLayout zp, sc, pl, settings, aboutUs, clear, update;
    private GImageView search;
    private QMUIRadiusImageView head;
    private GTextView name, sign;
    /**
     * Current Bmob user as setUserInfo last read it; null when nobody is logged in, which makes
     * saveHeadImage skip the upload.
     */
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_person, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        zp = view.findViewById(R.id.person_my_zp);
        sc = view.findViewById(R.id.person_my_sc);
        pl = view.findViewById(R.id.person_my_pl);
        settings = view.findViewById(R.id.person_settings);
        aboutUs = view.findViewById(R.id.person_about_us);
        head = view.findViewById(R.id.person_head);
        name = view.findViewById(R.id.person_name);
        sign = view.findViewById(R.id.person_sign);
        search = view.findViewById(R.id.person_search);
        clear = view.findViewById(R.id.person_clearCache);
        update = view.findViewById(R.id.person_checkVersion);

        // Filled before the listeners are set; with no logged-in user the views keep their layout
        // values.
        setUserInfo();

        search.setOnClickListener(this);
        zp.setOnClickListener(this);
        sc.setOnClickListener(this);
        pl.setOnClickListener(this);
        settings.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        head.setOnClickListener(this);
        clear.setOnClickListener(this);
        update.setOnClickListener(this);

    }

    /**
     * Reads the cached Bmob user and fills the name, sign and avatar views; it runs at view
     * creation and again when result code 5 arrives.
     */
    private void setUserInfo() {
        user = BmobUser.getCurrentUser(User.class);
        if (user == null) {
            return;
        }

        name.setText(user.getNickName() == null ? "未设置昵称" : user.getNickName());
        sign.setText(user.getSign() == null ? "" : user.getSign());
        // An uploaded head image wins over the avatar URL; if neither is set, the avatar view is
        // left as it was.
        if (user.getHeadImage() != null) {
            Glide.with(this).load(user.getHeadImage().getUrl()).into(head);
            head.setCircle(true);
        } else if (user.getAvatarUrl() != null) {
            Glide.with(this).load(user.getAvatarUrl()).into(head);
            head.setCircle(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_my_zp:
                if (!LoginUtil.isLogin()) {
                    LoginUtil.goToLogin();
                    return;
                }
                startActivity(new Intent(mainActivity, MyArticleActivity.class));
                break;
            case R.id.person_my_sc:
                if (!LoginUtil.isLogin()) {
                    LoginUtil.goToLogin();
                    return;
                }
                startActivity(new Intent(mainActivity, MyStoreActivity.class));
                break;
            case R.id.person_my_pl:
                if (!LoginUtil.isLogin()) {
                    LoginUtil.goToLogin();
                    return;
                }
                startActivity(new Intent(mainActivity, MyCommentActivity.class));
                break;
            case R.id.person_settings:
                if (!LoginUtil.isLogin()) {
                    LoginUtil.goToLogin();
                    return;
                }
                // Settings is started for a result so its result code, 5 or 6, reaches
                // onActivityResult; the request code 4 is not checked there.
                startActivityForResult(new Intent(mainActivity,
                        SettingActivity.class), 4);
                break;
            case R.id.person_about_us:
                startActivity(new Intent(mainActivity, AboutUsActivity.class));
                break;
            case R.id.person_search:
                startActivity(new Intent(mainActivity, SearchActivity.class), search);
                break;
            case R.id.person_head:
                if (!LoginUtil.isLogin()) {
                    LoginUtil.goToLogin();
                    return;
                }
                pickFromGallery();
                break;
            case R.id.person_clearCache:
                try {
                    // The cache size is read when the dialog opens, and clearing only happens on
                    // confirm; any exception here is logged and no dialog is shown.
                    String message = "即将清理应用缓存" + AppCaches.getTotalCacheSize();
                    new XPopup.Builder(mainActivity).asConfirm("清理缓存", message, new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            AppCaches.clearAllCache();
                        }
                    }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.person_checkVersion:
                UpdateUtil.update();
                UpdateUtil.setUpdateListener(new UpdateListener() {
                    @Override
                    public void onResponse(UpdateStatus updateStatus, UpdateResponse updateResponse) {
                        // Only the NO status is surfaced, as a snackbar with the response's error
                        // text; other statuses show nothing here.
                        if (updateStatus == UpdateStatus.NO) {
                            SnackbarUtils.with(update).setBgResource(R.color.colorPrimary)
                                    .setMessageColor(Color.WHITE)
                                    .setMessage(updateResponse.getError())
                                    .show();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Opens a chooser for an image pick limited to JPEG and PNG; the result returns with
     * GALLERY_REQUEST_CODE.
     */
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        startActivityForResult(Intent.createChooser(intent, "选择头像"), GALLERY_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logs.e("-----" + requestCode + "----" + resultCode + "-----" + data);
        // Result codes 5 and 6 are checked apart from the request code, so they act for any screen
        // this fragment starts.
        if (resultCode == 5) {//个人信息修改成功
            setUserInfo();
        } else if (resultCode == 6) {
            LoginUtil.goToLogin();
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GALLERY_REQUEST_CODE) {
                if (data != null) {
                    Uri sourceUri = data.getData();
                    if (sourceUri != null) {
                        // Each crop gets a new millisecond-stamped file in the external cache, so
                        // earlier avatars are not overwritten; a same-named leftover is deleted
                        // first.
                        File file = new File(mainActivity.getExternalCacheDir(), "headImage" + Times.currentTimeMillis() + ".jpg");
                        Logs.e(file.getPath());
                        if (file.exists()) {
                            Logs.e("delete ==" + file.delete());
                        }
                        final Uri uri = Uri.fromFile(file);
                        // The crop result is written to this file Uri, which UCrop.getOutput later
                        // hands to saveHeadImage.
                        UCrop uCrop = UCrop.of(sourceUri, uri);
                        uCrop.withAspectRatio(1f, 1f);
                        UCrop.Options options = new UCrop.Options();
                        options.setToolbarTitle("裁剪头像");
                        options.setToolbarColor(Color.WHITE);
                        options.setHideBottomControls(true);
                        options.setStatusBarColor(Color.WHITE);
                        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
                        options.setFreeStyleCropEnabled(false);
                        options.setShowCropFrame(false);
                        options.setShowCropGrid(false);
                        options.setCompressionQuality(80);
                        // The picture is decoded as wide as the screen, which the crop view fills.
                        options.setMaxBitmapSize(getResources().getDisplayMetrics().widthPixels);
                        uCrop.withOptions(options);
                        // The saved crop is capped at 50 dp square, e.g. 150 px at a density of 3,
                        // with the 1:1 aspect set above.
                        uCrop.withMaxResultSize(Sizes.dp2px(50), Sizes.dp2px(50));
                        // Started from this fragment so the crop result comes back here with
                        // UCrop.REQUEST_CROP.
                        uCrop.start(mainActivity, this);
                    } else {
                        ToastUtils.showShort("无法裁剪此图");
                    }
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                Logs.e("裁剪成功" + data);
                saveHeadImage(data);
            }
        }

        // Checked apart from RESULT_OK, so a failed crop is only logged.
        if (resultCode == UCrop.RESULT_ERROR) {
            Logs.e("裁剪失败");
            Throwable throwable = UCrop.getError(data);
            if (throwable != null)
                Logs.e(throwable.toString());
        }
    }

    /**
     * Shows the cropped image at once, then uploads it and stores it on the user; the view changes
     * even if the user is null or the upload later fails.
     */
    private void saveHeadImage(Intent data) {
        if (null == data) return;
        Uri output = UCrop.getOutput(data);
        Glide.with(this).load(output).into(head);
        head.setCircle(true);
        if (user == null || output == null) {
            return;
        }
        Logs.e(output.getPath());
        String path = output.getPath();
        if (path == null) return;
        // The Uri came from Uri.fromFile, so its path names the cache file directly.
        final BmobFile headImage = new BmobFile(new File(path));
        headImage.uploadblock(new UploadFileListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    Logs.e("上传文件成功:" + headImage.getFileUrl());
                    User newUser = new User();
                    newUser.setHeadImage(headImage);
                    // A fresh User with only the head image set is used, so the update sends just
                    // that field for the current user's object id.
                    newUser.update(user.getObjectId(), new cn.bmob.v3.listener.UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            if (e != null) {
                                saveImageFail();
                            } else {
                                // Refreshes the locally cached user so a later setUserInfo sees
                                // the new head image; only a failure is reported.
                                BmobUser.fetchUserInfo(new FetchUserInfoListener<BmobUser>() {
                                    @Override
                                    public void done(BmobUser bmobUser, BmobException e) {
                                        if (e != null) {
                                            saveImageFail();
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    Logs.e("上传文件失败：" + e);
                    // An upload failure gives a toast, not the retry snackbar used for the later
                    // steps.
                    ToastUtils.showLong(e.getMessage());
                }
            }

            @Override
            public void onProgress(Integer value) {
                Logs.e("上传进度" + value);
            }
        });
    }

    /**
     * Snackbar on the avatar whose retry action starts the whole pick, crop and upload chain again
     * from the gallery.
     */
    private void saveImageFail() {
        SnackbarUtils.with(head).setBgResource(R.color.white)
                .setMessage("头像保存失败")
                .setAction("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickFromGallery();
                    }
                }).setDuration(0).showError();
    }


}
