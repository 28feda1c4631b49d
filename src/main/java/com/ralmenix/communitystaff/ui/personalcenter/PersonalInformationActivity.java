/*
 * Shows the signed-in user's profile and lets them change the nickname, sex, birthday and avatar.
 * On start, init builds mUserInfo from cached personal preferences and shows it. It then asks the
 * UUMS service for the server copy, which replaces the local one only if some field differs. Each
 * edit changes mUserInfo, redraws the screen and sends the whole record through updateUserInfo,
 * which saves preferences once the server answers ok. An avatar change goes camera or gallery,
 * then crop, then upload; the upload listener reports through the main-thread handler, which then
 * pushes the new image path and calls sendAvatarUpdatePresence on xmppService.
 */
package com.ralmenix.communitystaff.ui.personalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.google.common.base.Strings;
import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.ui.XmppBaseActivity;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDateDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.DialogMaker;
import com.ralmenix.communitystaff.util.FileCache;
import com.ralmenix.communitystaff.util.GsonUtil;
import com.ralmenix.communitystaff.util.ImageUtil;
import com.ralmenix.communitystaff.util.ImagesUploadResult;
import com.ralmenix.communitystaff.util.PhotoUtil;
import com.ralmenix.communitystaff.util.PrefUtils;
import com.ralmenix.communitystaff.util.TimeUtils;
import com.ralmenix.communitystaff.util.UploadUtil;
import com.ralmenix.communitystaff.uums.FailContinuation;
import com.ralmenix.communitystaff.uums.post.UserInfo;
import com.ralmenix.communitystaff.uums.response.ResponseException;
import com.ralmenix.communitystaff.uums.response.ResponseJson;
import com.ralmenix.communitystaff.uums.response.UserInfoResponseJson;

import java.io.File;
import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_personal_information)
public class PersonalInformationActivity extends XmppBaseActivity implements FailContinuation.PlatformExceptionListener {
    private static final String TAG = PersonalInformationActivity.class.getSimpleName();

    /**
     * Request codes that onActivityResult uses to tell apart the camera, gallery and crop results;
     * PHOTO_RESULT marks the crop step that follows either source.
     */
    private static final int CAMERA_CODE = 101;
    private static final int GALLERY_CODE = 102;
    private static final int PHOTO_RESULT = 103;
    /**
     * Sex codes stored in UserInfo and in preferences. updateDisplay shows "男" for SEX_MALE and
     * "女" for any other non-empty value.
     */
    private static final String SEX_MALE = "1";
    private static final String SEX_FEMALE = "2";
    /**
     * Values for Message.what that ImagesUploadListener posts to handler.
     */
    private static final int UPLOAD_SUCCESS_CODE = 3;
    private static final int UPLOAD_FAILED_CODE = 4;
    private static final int SAVE_SUCCEED_CODE = 5;

    @ViewById
    ImageView avatar;
    @ViewById
    LinearLayout userNameField;
    @ViewById
    TextView userName;
    @ViewById
    LinearLayout nickNameField;
    @ViewById
    TextView nickName;
    @ViewById
    LinearLayout sexField;
    @ViewById
    TextView sex;
    @ViewById
    LinearLayout birthdayField;
    @ViewById
    TextView birthday;

    /**
     * In-memory profile. Every edit changes it before sending, and searchUserInfo replaces it
     * whole when the server copy differs.
     */
    UserInfo mUserInfo;
    private Context context;
    /**
     * Output file for the camera, set in showSelectPic and read back in getPicFromCamera once the
     * camera returns.
     */
    private File mPictureTempFile;
    /**
     * Bitmap returned by the crop step; uploadPic does nothing while it is null.
     */
    Bitmap avatarBit = null;
    private ProgressDialog mProgDialog;
    private UploadUtil imagesUploadUtil = new UploadUtil();

    /**
     * Runs the upload outcome on the thread that created the activity, so views and dialogs are
     * touched there. On success it redraws with the new image path, then sends the record with
     * updateAvatar true. On failure it shows the "reason" string from the message bundle.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_SUCCESS_CODE:
                    mProgDialog.dismiss();
                    updateDisplay();
                    updateUserInfo(true);
                    break;
                case UPLOAD_FAILED_CODE:
                    T.showLong(context, msg.getData().getString("reason"));
                    mProgDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @AfterViews
    public void init() {
        // Must be set first, because initProgressDialog, savePrefs and the toasts below all use
        // context.
        context = this;
        setCustomTitle("个人资料");

        // Cached profile values default to empty strings, so the screen has something to show
        // before the server replies.
        String email = PrefUtils.getPersonalString(context, "Email", "");
        String userName = PrefUtils.getPersonalString(context, "UserName", "");
        String nickName = PrefUtils.getPersonalString(context, "NickName", "");
        String bd = PrefUtils.getPersonalString(context, "Birthday", "");
        String sx = PrefUtils.getPersonalString(context, "Sex", "");
        String avatarUrl = PrefUtils.getPersonalString(context, "USER_AVATAR_URL", "");
        this.userName.setText(userName);
        mUserInfo = new UserInfo(userName, nickName, bd, sx, avatarUrl, email);
        // The listener has to be registered before any upload starts, or upload results would
        // never reach handler.
        imagesUploadUtil.setOnUploadProcessListener(new ImagesUploadListener());
        initProgressDialog();
        updateDisplay();

        // Runs after the cached values are drawn; the reply overwrites them only when it differs.
        searchUserInfo();
    }

    @Click
    void nickNameFieldClicked() {
        CustomDialog.OnInputClickListner onInputClickListner = new CustomDialog.OnInputClickListner() {
            @Override
            public void onClick(Dialog dialog, String text) {
                // The input is trimmed and then checked. An empty value or one over 10 characters
                // shows a toast and returns without dismissing, so the user can retry.
                String s = text.trim();
                if (TextUtils.isEmpty(s)) {
                    T.showLong(mContext, "昵称不能为空");
                    return;
                }

                if (s.length() > 10) {
                    T.showLong(mContext, "昵称长度不能超过10个字符");
                    return;
                }

                Log.d(TAG, "text:" + s);
                Log.d(TAG, "mUserInfo.getObj().getNickName():" + mUserInfo.getObj().getNickName());
                boolean isDirty = false;
                // Only a changed nickname is saved and sent. The dismiss call sits inside this
                // branch, so an unchanged nickname leaves the dialog open.
                if (!mUserInfo.getObj().getNickName().equals(s)) {
                    isDirty = true;
                }
                Log.d(TAG, "isDirty:" + isDirty);
                if (isDirty) {
                    mUserInfo.getObj().setNickName(s);
                    updateDisplay();
                    // Preferences are not written here; updateUserInfo saves them after the server
                    // accepts the record.
                    updateUserInfo(false);
                    dialog.dismiss();
                }
            }
        };
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("昵称");
        builder.setInputButton(getString(R.string.ok),onInputClickListner);
        builder.setInputDefaultText(nickName.getText().toString());
        builder.setInputMaxLength(10);
        builder.setSingleLine(true);
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    @Click
    void userNameFieldClicked() {
    }

    @Click
    void sexFieldClicked() {
        // List index 0 maps to SEX_MALE and index 1 to SEX_FEMALE.
        String[] actions = new String[]{"男", "女"};
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String sex = null;
                if (which == 0) {
                    sex = SEX_MALE;
                } else if (which == 1) {
                    sex = SEX_FEMALE;
                }

                // The record is sent even when the same sex is picked again, because no dirty
                // check is made here.
                mUserInfo.getObj().setSex(sex);
                updateDisplay();
                updateUserInfo(false);
                dialog.dismiss();
            }
        };
        DialogMaker.getInstance(mContext).showListDialog("性别", actions, onClickListener);
    }

    @Click
    void birthdayFieldClicked() {
        // With no birthday stored, the picker opens at 1970-01-01.
        String bd = mUserInfo.getObj().getBirthday();
        if (Strings.isNullOrEmpty(bd)) {
            bd = "1970-01-01";
        }

        Calendar c = Calendar.getInstance();
        c.setTime(TimeUtils.parse(bd, "yyyy-MM-dd"));
        CustomDateDialog.CustomDateOnClickedInterface onClickedListener = new CustomDateDialog.CustomDateOnClickedInterface() {
            @Override
            public void customDateOnClicked(int year, int month, int day) {
                String bd = String.format("%d-%02d-%02d", year, month, day);
                Log.d("DatePickerDialog", bd);
                long selectedTime = TimeUtils.timestampToMillis(bd, 0L);
                long currentTime = System.currentTimeMillis();
                // A date after the current time shows a toast and changes nothing.
                if (selectedTime > currentTime) {
                    T.showShort(PersonalInformationActivity.this, "生日选择有误，不能大于当前日期！");
                    return;
                }
                boolean isDirty = !bd.equals(mUserInfo.getObj().getBirthday());
                if (isDirty) {
                    // Birthday goes to preferences right away, before the server replies;
                    // savePrefs writes it again on success.
                    PrefUtils.putPersonalString(context, "Birthday", bd);
                    mUserInfo.getObj().setBirthday(bd);
                    updateDisplay();
                    updateUserInfo(false);
                }
            }
        };
        showDateDialog("生日", onClickedListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
    }

    @Click
    void avatarClicked() {
        showSelectPic();
    }

    private void showSelectPic() {
        new AlertDialog.Builder(context).setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // The temp file is kept in a field so getPicFromCamera can find the photo the
                    // camera writes into it.
                    mPictureTempFile = FileCache.getInstance().GenerateImageFile("upload_tem_file");
                    PhotoUtil.openCamera(PersonalInformationActivity.this, CAMERA_CODE, mPictureTempFile);
                } else if (which == 1) {
                    PhotoUtil.openPhotos(PersonalInformationActivity.this, GALLERY_CODE);
                }
            }
        }).show();
    }

    /**
     * Sex is left untouched when the value is empty. The avatar is reloaded with a placeholder on
     * every call.
     */
    private void updateDisplay() {
        userName.setText(mUserInfo.getObj().getUserName());
        nickName.setText(mUserInfo.getObj().getNickName());
        birthday.setText(mUserInfo.getObj().getBirthday());

        String sexValue = mUserInfo.getObj().getSex();
        if (!TextUtils.isEmpty(sexValue)) {
            sex.setText(SEX_MALE.equals(mUserInfo.getObj().getSex()) ? "男" : "女");
        }

        loadAavatar();
    }

    private void searchUserInfo() {
        // The continuation runs only if the request task succeeds, and it runs on the UI thread. A
        // non-ok reply throws ResponseException, which faults the returned task.
        MerchantApp.getInstance().getUUMS().searchUserInfo().onSuccess(new Continuation<UserInfoResponseJson, Object>() {
            @Override
            public Object then(Task<UserInfoResponseJson> task) throws Exception {
                UserInfoResponseJson rsp = task.getResult();
                if (!rsp.ok()) {
                    throw new ResponseException(rsp.getReason());
                }
                // A reply with an empty user name is treated as having no data, and the local copy
                // is kept.
                if (!Strings.isNullOrEmpty(rsp.getObj().getUserName())) {
                    UserInfo userInfo = new UserInfo(rsp.getObj());
                    // theSame compares six fields. Any difference makes the server copy win: it is
                    // stored, saved to preferences and redrawn.
                    if (!theSame(userInfo, mUserInfo)) {
                        Log.d(TAG, "个人资料需要更新");
                        mUserInfo = userInfo;
                        savePrefs(mUserInfo);
                        updateDisplay();
                    }else{
                        Log.d(TAG, "个人资料无更新");
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * Sends the whole mUserInfo. An ok reply saves preferences and, when updateAvatar is true,
     * sends an avatar-update presence with the new image path. A non-ok reply or a faulted request
     * is rethrown and reaches FailContinuation, which gets this activity as its
     * PlatformExceptionListener.
     */
    private void updateUserInfo(boolean updateAvatar) {
        final boolean canUpdate = true;
        if (canUpdate) {
            MerchantApp.getInstance().getUUMS().updateUserInfo(mUserInfo).continueWithTask(new Continuation<ResponseJson, Task<Void>>() {
                @Override
                public Task<Void> then(Task<ResponseJson> responseJsonTask) throws Exception {
                    if (!responseJsonTask.isFaulted()) {
                        if (responseJsonTask.getResult().ok()) {
                            T.showShort(context, "更新信息成功");
                            savePrefs(mUserInfo);
                            if (updateAvatar)
                                xmppService.getSmack().sendAvatarUpdatePresence(mUserInfo.getObj().getImagePath());
                        } else {
                            throw new ResponseException(responseJsonTask.getResult().getReason());
                        }
                    } else {
                        responseJsonTask.getError().printStackTrace();
                        throw responseJsonTask.getError();
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR).continueWith(new FailContinuation<Void, Void>(0, PersonalInformationActivity.this), Task.UI_THREAD_EXECUTOR);
        }
    }

    private void loadAavatar() {
        String avatarUrl = mUserInfo.getObj().getImagePath();
        ImageUtil.loadHeadImageFromServer(avatarUrl, avatar, R.drawable.avatar_placeholder, context);
    }


    /**
     * Only RESULT_OK results are handled; cancelling any step leaves the profile as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        System.out.println("intent=====" + intent);
        if (resultCode == Activity.RESULT_OK) {
            if (CAMERA_CODE == requestCode) {
                getPicFromCamera(intent);
            } else if (GALLERY_CODE == requestCode) {
                getPicFromGallery(intent);
            } else if (PHOTO_RESULT == requestCode) {
                getPicFromCrop(intent);
            }
        }
    }

    /**
     * The intent is not read, because the camera wrote into mPictureTempFile. getSuitablePhoto
     * returns the file that is passed on to crop.
     */
    private void getPicFromCamera(Intent intent) {
        if (mPictureTempFile != null) {
            File file = PhotoUtil.getSuitablePhoto(mContext, mPictureTempFile);
            startPhotoCrop(Uri.fromFile(file));
        }
    }

    /**
     * With "return-data" set to true, the crop result carries the bitmap in the "data" extra.
     * uploadPic runs either way but acts only on a non-null avatarBit.
     */
    private void getPicFromCrop(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            avatarBit = (Bitmap) extras.getParcelable("data");
            avatar.setImageBitmap(avatarBit);
        }
        uploadPic();
    }

    /**
     * A content: URI is resolved to a path through PhotoUtil, and a file: URI uses its path
     * directly. Any other scheme keeps the raw URI string.
     */
    private void getPicFromGallery(Intent intent) {
        String selectFilename = intent.getData().toString();
        Log.e(TAG, "original selectFilename = " + selectFilename);
        if (selectFilename.startsWith("content:")) {
            selectFilename = PhotoUtil.getPhotoPathByLocalUri(mContext, intent);
        } else if (selectFilename.startsWith("file:")) {
            selectFilename = intent.getData().getPath();
        }
        Log.e(TAG, "selectFilename = " + selectFilename);
        // An empty path skips the crop step.
        if (!"".equals(selectFilename)) {
            File file = PhotoUtil.getSuitablePhoto(mContext, new File(selectFilename));
            Log.e(TAG, "file = " + file.getAbsolutePath());
            startPhotoCrop(Uri.fromFile(file));
        }
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 100×100 pixels and returned inline as
     * a bitmap, with the result tagged PHOTO_RESULT.
     */
    public void startPhotoCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_RESULT);
    }

    /**
     * Writes the bitmap to the cache as "<account>.jpg" and uploads it under that account. The
     * progress dialog cannot be cancelled and stays up until handler dismisses it.
     */
    private void uploadPic() {
        if (avatarBit != null) {
            String userAccount = Global.sLoginUser.getAccount();
            File file = FileCache.getInstance().putAvatar(userAccount + ".jpg", avatarBit);
            imagesUploadUtil.uploadFile(file.getAbsolutePath(), userAccount, MerchantApp.getInstance().getImagesUplodUrl(), null);
            mProgDialog.setMessage("正在上传头像，请稍等...");
            mProgDialog.show();
        }
    }


    private void initProgressDialog() {
        mProgDialog = new ProgressDialog(context);
        mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgDialog.setIndeterminate(false);
        mProgDialog.setCancelable(false);
    }

    /**
     * UploadUtil callbacks. Only onUploadDone acts, and it posts to handler instead of touching
     * views, whichever thread calls it.
     */
    public class ImagesUploadListener implements UploadUtil.OnUploadProcessListener {
        @Override
        public void initUpload(String sourceFilePath, int fileSize) {
        }

        @Override
        public void onUploadProcess(String sourceFilePath, int uploadSize) {
        }

        @Override
        public void onUploadDone(String sourceFilePath, String serverFilePath, int responseCode, String message) {
            Bundle bundle = new Bundle();
            // the upload utility reports success with response code 1
            if (responseCode == 1) {
                // The first entry's o_path becomes the new image path. mUserInfo is changed here,
                // before handler redraws and sends it.
                ImagesUploadResult result = (ImagesUploadResult) GsonUtil.json2bean(message, ImagesUploadResult.class);
                // A null or empty list counts as a failed upload.
                if (result.getList() != null && result.getList().size() > 0) {
                    String avatarUrl = ((ImagesUploadResult.ImageUpload) result.getList().get(0)).getO_path();
                    System.out.println("本用户--avatarUrl----" + avatarUrl);
                    mUserInfo.getObj().setImagePath(avatarUrl);
                    handler.sendEmptyMessage(UPLOAD_SUCCESS_CODE);
                } else {
                    bundle.putString("reason", "上传图片失败，服务器返回空");
                    Message msg = handler.obtainMessage();
                    msg.what = UPLOAD_FAILED_CODE;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            } else {
                bundle.putString("reason", message);
                Message msg = handler.obtainMessage();
                msg.what = UPLOAD_FAILED_CODE;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }

    }

    /**
     * Returns false if either side is null. TextUtils.equals counts two nulls as equal, so fields
     * missing on both sides match.
     */
    private boolean theSame(UserInfo u1, UserInfo u2) {
        return u1 != null && u2 != null && TextUtils.equals(u1.getObj().getEmail(), u2.getObj().getEmail()) && TextUtils.equals(u1.getObj().getBirthday(), u2.getObj().getBirthday()) && TextUtils.equals(u1.getObj().getImagePath(), u2.getObj().getImagePath()) && TextUtils.equals(u1.getObj().getUserName(), u2.getObj().getUserName()) && TextUtils.equals(u1.getObj().getNickName(), u2.getObj().getNickName()) && TextUtils.equals(u1.getObj().getSex(), u2.getObj().getSex());
    }

    /**
     * Writes the same six keys that init reads.
     */
    private void savePrefs(UserInfo userInfo) {
        PrefUtils.putPersonalString(context, "Sex", userInfo.getObj().getSex());
        PrefUtils.putPersonalString(context, "NickName", userInfo.getObj().getNickName());
        PrefUtils.putPersonalString(context, "UserName", userInfo.getObj().getUserName());
        PrefUtils.putPersonalString(context, "Birthday", userInfo.getObj().getBirthday());
        PrefUtils.putPersonalString(context, "USER_AVATAR_URL", userInfo.getObj().getImagePath());
        PrefUtils.putPersonalString(context, "Email", userInfo.getObj().getEmail());
    }

    /**
     * Shows the failure message; the action code is ignored.
     */
    @Override
    public void onPlatformException(int action, String msg) {
        T.showLong(this, "更新信息失败:" + msg);
    }
}
