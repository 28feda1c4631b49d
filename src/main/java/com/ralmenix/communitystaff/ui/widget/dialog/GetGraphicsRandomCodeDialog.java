/*
 * Shows a dialog in which the user types the code drawn in a picture, and can tap the picture to
 * fetch a new one. Builder.create inflates the layout, stores its views in static fields, wires
 * both buttons and the image, and loads the first picture if setURL gave a URL. Tapping the image
 * calls downloadPicRandom, which asks the server for a new picture for the phone given to setPhone
 * and loads the returned URL. Every completion path ends in dealFinishAndError, which clears the
 * downloading flag and swaps the progress bar back for the image. The views, context, phone and
 * URL are static, so the dialog built most recently is the one that downloadPicRandom and
 * showKeyboard act on, and create must run before either.
 */
package com.ralmenix.communitystaff.ui.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.util.SyncImageLoader;
import com.ralmenix.communitystaff.uums.FailContinuation;
import com.ralmenix.communitystaff.uums.response.PicRandomServletUnit;
import com.ralmenix.communitystaff.uums.response.ResponseException;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 获取图形验证码的dialog
 */
public class GetGraphicsRandomCodeDialog extends Dialog {

    private static final String TAG = "GetGraphicsRandomCodeDialog";

    /**
     * Static and assigned by every constructor, so it holds the context of the dialog constructed
     * most recently; the static methods use it for toasts and drawables.
     */
    private static Context mContext;

    /**
     * Like the other static views, it stays null until Builder.create assigns it from the inflated
     * layout.
     */
    private static ProgressBar mProgressBar;

    private static ImageView mImageView;

    private static EditText mEditText;

    private static Button positiveButton, negativeButton;

    /**
     * Set by downloadPicRandom and cleared by dealFinishAndError; image taps are ignored while it
     * is true, so only one request runs at a time.
     */
    private static boolean mIsDownloading;

    /**
     * Cached per dialog instance by getInstance.
     */
    private Builder mBuilder;

    /**
     * Phone number sent with every new-picture request; set through Builder.setPhone.
     */
    private static String mPhone;

    /**
     * URL of the first picture; create loads it only when it is non-empty.
     */
    private static String mURL;


    public GetGraphicsRandomCodeDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public GetGraphicsRandomCodeDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * Returns null before create has run; afterwards it returns the current text, which may be
     * empty.
     */
    public String getGraphicsRandomCode() {
        return mEditText == null ? null : mEditText.getText().toString();
    }

    /**
     * Lazily creates one Builder per dialog; on later calls the context argument is ignored.
     */
    public Builder getInstance(Context context) {
        if (mBuilder == null) {
            mBuilder = new Builder(context);
        }
        return mBuilder;
    }

    public static class Builder {

        private Context mContext;

        private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

        public Builder(Context context) {
            mContext = context;
            // Each new Builder resets the shared flag and URL, so a URL left by an earlier dialog
            // isn't loaded again; call setURL after constructing it.
            mIsDownloading = false;
            mURL = null;
        }

        public void setPhone(String phone) {
            GetGraphicsRandomCodeDialog.mPhone = phone;
        }

        public void setURL(String url) {
            GetGraphicsRandomCodeDialog.mURL = url;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            positiveButtonClickListener = listener;
            return this;
        }

        public Builder  setNegativeButton(DialogInterface.OnClickListener listener) {
            negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Does nothing until create has assigned the edit text; otherwise it focuses the field and
         * asks the input method to show the keyboard.
         */
        public void showKeyboard() {
            if (null != mEditText) {
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager)mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditText, 0);
            }
        }

        public GetGraphicsRandomCodeDialog create() {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final GetGraphicsRandomCodeDialog dialog = new GetGraphicsRandomCodeDialog(mContext, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_get_graphics_random_code, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // These assignments overwrite the static fields, so the static methods stop reaching
            // views of any earlier dialog.
            mEditText = (EditText) layout.findViewById(R.id.editText);
            mProgressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
            mImageView = (ImageView) layout.findViewById(R.id.imageView);

            positiveButton = (Button) layout.findViewById(R.id.btn_confirm);
            negativeButton = (Button) layout.findViewById(R.id.btn_cancal);

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input only shows a toast; the positive listener is called only with
                    // text, and it must have been set before the button is clicked.
                    if (TextUtils.isEmpty(mEditText.getText().toString())) {
                        Toast.makeText(mContext, "请输入验证码！", Toast.LENGTH_SHORT).show();
                    } else {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the negative listener directly, so setNegativeButton must have been
                    // called before a click.
                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });

            mImageView.setOnClickListener(new View.OnClickListener() {

                @SuppressLint("LongLogTag")
                @Override
                public void onClick(View v) {

                    // 如果正在下载就再次点击的话，就不在下载
                    if (mIsDownloading) {
                        Log.v(TAG, "downloading！！！can not inject again");
                    } else {
                        downloadPicRandom();
                    }
                }
            });

            // Without a URL no first load starts, and the image keeps its layout content until the
            // user taps it.
            if (!TextUtils.isEmpty(mURL)) {
                SyncImageLoader.getInstance(mContext)
                        .displayImage(mImageView, mURL, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                // Both load callbacks reset state before setting the image, so a
                                // failed load still leaves the image tappable again.
                                dealFinishAndError();
                                mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.graphics_random_code_error));
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                dealFinishAndError();
                                mImageView.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
            }

            dialog.setContentView(layout);
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            // Dialog width is 80% of the screen width, e.g. 1080 px wide gives (int)(1080 * 0.8) =
            // 864 px.
            p.width = (int) (width * 0.8);
            dialogWindow.setAttributes(p);

            return dialog;
        }

    }


    /**
     * 下载图形验证码
     */
    public static void downloadPicRandom() {

        // The request runs asynchronously; both continuations run on the main thread through
        // Task.UI_THREAD_EXECUTOR.
        MerchantApp.getInstance().getUUMS().getPicRandomServlet(mPhone)
                .onSuccess(new Continuation<PicRandomServletUnit, Void>() {

                    @SuppressLint("LongLogTag")
                    @Override
                    public Void then(Task<PicRandomServletUnit> task) throws Exception {

                        PicRandomServletUnit rsp = task.getResult();
                        // A non-ok response shows the error picture and resets state, then throws
                        // so the task faults and the failure reaches the FailContinuation below.
                        if (!rsp.ok()) {
                            Log.v(TAG, "获取图形验证码失败……");
                            // 需要设置一个图片，获取失败的图片
                            mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.graphics_random_code_error));
                            dealFinishAndError();
                            throw new ResponseException(rsp.getReason());
                        }
                        Log.v(TAG, "获取图形验证码成功！！");

                        // Unlike the first load in create, completion here only restores
                        // visibility and does not call setImageBitmap itself.
                        SyncImageLoader.getInstance(mContext)
                                .displayImage(mImageView, rsp.getPicRandomUrl(), new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                                        dealFinishAndError();
                                        mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.graphics_random_code_error));
                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                                        dealFinishAndError();
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {

                                    }
                                });
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR)
                .continueWith(new FailContinuation(0, new FailContinuation.PlatformExceptionListener() {
                    @Override
                    public void onPlatformException(int code, String errorMsg) {

                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                        dealFinishAndError();
                    }
                }), Task.UI_THREAD_EXECUTOR);

        // 只要开始下载，edittext中的内容就必须清楚
        mEditText.setText("");
        mIsDownloading = true;
        // 设置进度条可见，图片设置为不可见
        mProgressBar.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.GONE);
        // A plain background is set while the image is hidden, so the old picture doesn't flash
        // when the view becomes visible again.
        mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_mid_white));
    }

    /**
     * Called on success, on load failure and on server error; it turns off the flag, shows the
     * image and hides the progress bar.
     */
    private static void dealFinishAndError() {
        mIsDownloading = false;
        // 图形验证码加载完毕，隐藏进度条，显示图片出来
        mImageView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

}
