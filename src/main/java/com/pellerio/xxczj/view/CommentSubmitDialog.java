/*
 * Bottom popup where the user types a comment on an article and posts it to Bmob. A text watcher
 * enables submit only when the trimmed text is longer than 5 characters. Submit saves a Comment,
 * then raises plTimes both on the stored article and on the Article instance passed in, and
 * finally dismisses the popup and calls SubmitListener.success. A soft-keyboard listener
 * registered in onCreate dismisses the popup when the keyboard closes; onDismiss unregisters it
 * and hides the keyboard if it was still up.
 */
package com.pellerio.xxczj.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.beiyun.library.util.Apps;
import com.beiyun.library.util.Logs;
import com.beiyun.library.util.Sizes;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.BottomPopupView;
import com.pellerio.xxczj.R;
import com.pellerio.xxczj.entity.Article;
import com.pellerio.xxczj.entity.Comment;
import com.pellerio.xxczj.entity.User;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;

public class CommentSubmitDialog extends BottomPopupView implements View.OnClickListener {
    private TextInputEditText input;
    private GImageView biaoqing, editChange;
    /**
     * true means the input area is 360 dp tall and false means 130 dp; the change-edit button
     * flips it.
     */
    private boolean isOpen = false;//false是默认最小状态
    private ConstraintLayout editArea, root;
    private TextView submit;
    private QMUIAlphaTextView title;
    private Article article;
    /**
     * Last height reported by the keyboard listener; 0 means hidden, and onDismiss uses it to
     * decide whether to hide the keyboard.
     */
    private int keyboardHeight;
    /**
     * Optional; checked for null before use.
     */
    private SubmitListener submitListener;

    public void setOnSubmitListener(SubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    public CommentSubmitDialog(Context context, Article article) {
        super(context);
        this.article = article;
    }

    /**
     * Drives only the submit button: enabled at full alpha, or disabled at half alpha.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // More than 5 characters (at least 6) are required, counted on the trimmed text that
            // is saved.
            if (s.toString().trim().length() > 5) {
                submit.setAlpha(1f);
                submit.setEnabled(true);
            } else {
                submit.setEnabled(false);
                submit.setAlpha(0.5f);
            }
        }
    };

    @Override
    protected void onCreate() {
        super.onCreate();
        input = findViewById(R.id.dialog_comment_submit_edit);
        biaoqing = findViewById(R.id.dialog_comment_submit_biaoqing);
        submit = findViewById(R.id.dialog_comment_submit_submit);
        editArea = findViewById(R.id.dialog_comment_submit_input_area);
        editChange = findViewById(R.id.dialog_comment_submit_change_edit);
        root = findViewById(R.id.dialog_comment_submit_root);
        title = findViewById(R.id.dialog_comment_submit_title2);

        // Uses the author's nickname, or the username when the nickname is null; the article must
        // carry a non-null author, or this line throws a NullPointerException.
        String s = "评论给" + (article.getAuthor().getNickName() == null ? article.getAuthor().getUsername() : article.getAuthor().getNickName()) + "(作者)";
        title.setText(s);
        editChange.setOnClickListener(this);
        biaoqing.setOnClickListener(this);
        submit.setOnClickListener(this);

        input.addTextChangedListener(watcher);
        // The keyboard is requested open as soon as the popup is created.
        KeyboardUtils.showSoftInput(input);
        // Registered on the activity that is current at creation. onDismiss unregisters through
        // the window of whichever activity is current then, so the two match only while the same
        // activity stays current.
        KeyboardUtils.registerSoftInputChangedListener(Apps.getCurrentActivity(), new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                keyboardHeight = height;
                Logs.e("键盘高度" + height);
                // A height of 0 means the keyboard closed, and this also closes the popup; the
                // isShow check keeps an already dismissed popup from being dismissed again.
                if (height == 0) {
                    if (isShow()) {
                        dismiss();
                    }
                }
            }
        });
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }

    @Override
    protected int getPopupWidth() {
        return super.getPopupWidth();
    }

    @Override
    protected int getPopupHeight() {
        return super.getPopupHeight();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        KeyboardUtils.unregisterSoftInputChangedListener(Apps.getCurrentActivity().getWindow());
        if (keyboardHeight != 0) {
            KeyboardUtils.hideSoftInput(Apps.getCurrentActivity().getWindow());
        }
    }

    @Override
    protected void dismissOrHideSoftInput() {
        super.dismissOrHideSoftInput();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_comment_submit_biaoqing:
                ToastUtils.showShort("表情");
                break;
            case R.id.dialog_comment_submit_change_edit:
                // Switches the input area between 130 dp and 360 dp and swaps the icon between the
                // biger and smaller drawables.
                if (isOpen) {
                    editChange.setImageResource(R.drawable.biger);
                    editArea.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Sizes.dp2px(130)));
                } else {
                    editChange.setImageResource(R.drawable.smaller);
                    editArea.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Sizes.dp2px(360)));
                }
                isOpen = !isOpen;
                break;
            case R.id.dialog_comment_submit_submit:
                // Disabled before saving so a second tap cannot post twice. It is re-enabled only
                // when the save fails, because success dismisses the popup.
                submit.setEnabled(false);
                Comment comment = new Comment();
                comment.setDzTimes(0);
                // The trimmed text is saved, the same text the watcher measured.
                comment.setContent(String.valueOf(input.getText()).trim());
                comment.setArticle(article);
                // The current Bmob user, read as User, becomes the author.
                comment.setAuthor(BmobUser.getCurrentUser(User.class));
                comment.save(new SaveListener<String>() {
                    @Override
                    public void done(String s, BmobException e) {
                        Logs.d("done: " + s + "====" + e);
                        if (e == null) {
                            // The stored count goes up by one, whatever this copy holds. The shared
                            // article shows its plTimes + 1, with null treated as 0, so a next
                            // comment from the same dialog counts on.
                            Article author = new Article();
                            int plTimes = article.getPlTimes() == null ? 0 : article.getPlTimes();
                            author.increment("plTimes");
                            article.setPlTimes(plTimes + 1);
                            // The update targets the article by objectId and sends only the
                            // increment. A failure is only logged: the comment is already saved,
                            // so the success toast, dismiss and listener still run. Example: a
                            // null plTimes leaves the shared article at 1.
                            author.update(article.getObjectId(), new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e != null) {
                                        Logs.e(e.toString());
                                    }
                                    ToastUtils.showShort("发布成功");
                                    dismiss();
                                    if (submitListener != null) {
                                        // The caller receives the saved comment and can read the
                                        // raised plTimes from the shared article straight away.
                                        submitListener.success(comment);
                                    }
                                }
                            });
                        } else {
                            ToastUtils.showShort("发布失败");
                            submit.setEnabled(true);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_submit_comment;
    }

    /**
     * success is called once for each posted comment, after the article update returns, whether or
     * not that update succeeded.
     */
    public interface SubmitListener {
        void success(Comment comment);
    }
}
