/*
 * Screen for adding a new work-team member or editing an existing one. A Worker passed in the
 * "worker" extra puts the screen in edit mode and fills the fields; without it the screen starts
 * from an empty Worker. Tapping a row opens a dialog for the name, sex, phone or service type (the
 * types come from queryWorkPeoples), and each dialog writes into mUserInfo. The avatar goes from
 * camera or gallery to crop to upload, and the upload listener stores the returned URL on
 * mUserInfo and signals the handler to close the progress dialog. Save sends editWorkPeople or
 * addWorkPeople through UUMS and finishes the screen on code 0.
 */
package com.ralmenix.communitystaff.ui.personalcenter;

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
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.model.bean.personalcenter.Team;
import com.ralmenix.communitystaff.model.bean.taskcenter.Worker;
import com.ralmenix.communitystaff.ui.BaseInjectActivity;
import com.ralmenix.communitystaff.ui.homepage.TaskCenterFragment;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.DialogMaker;
import com.ralmenix.communitystaff.util.FileCache;
import com.ralmenix.communitystaff.util.GsonUtil;
import com.ralmenix.communitystaff.util.ImageUtil;
import com.ralmenix.communitystaff.util.ImagesUploadResult;
import com.ralmenix.communitystaff.util.PhotoUtil;
import com.ralmenix.communitystaff.util.UploadUtil;
import com.ralmenix.communitystaff.util.Validate;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.communitystaff.uums.response.ResponseJson;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * description: 编辑信息
 */
@EActivity(R.layout.activity_modify_member)
public class ModifyMemberActivity extends BaseInjectActivity implements View.OnClickListener {

    private static final String TAG = "ModifyMemberActivity";

    /**
     * Request codes for startActivityForResult; onActivityResult routes on them, and the crop
     * result comes back as PHOTO_RESULT whether the picture came from the camera or the gallery.
     */
    private static final int CAMERA_CODE = 0x65;
    private static final int GALLERY_CODE = 0x66;
    private static final int PHOTO_RESULT = 0x67;

    /**
     * Sex codes stored on Worker; the display code compares getSex() with the literal "1", so
     * changing SEX_MALE here would change which label is shown.
     */
    private static final String SEX_MALE = "1";
    private static final String SEX_FEMALE = "2";


    /**
     * Filled by ModifyMemberActivity$$InjectAdapter.injectMembers; every server call on this
     * screen goes through it.
     */
    @Inject
    UUMS mUUMS;

    @ViewById
    ImageView avatar;


    @ViewById
    TextView txt_userName;

    @ViewById
    TextView txt_sex;

    @ViewById
    TextView txt_tel;

    @ViewById
    TextView txt_serverType;

    /**
     * Working copy of the member. The edit dialogs and the upload listener write into it and Save
     * reads from it; init makes sure it is non-null.
     */
    Worker mUserInfo;

    /**
     * File handed to the camera intent; getPicFromCamera reads the photo back from it, so it must
     * be set before the camera is opened.
     */
    private File mPictureTempFile;

    //组织
    private String organizationSeq = TaskCenterFragment.organizationSeq;
    //修改后的服务类型Id,用来提交给后台
    private String newServiceTypeId = "";
    //原来的服务类型Id,用来提交给后台
    private String oldServiceTypeId = "";
    //服务类型集合
    private List<Team.LeaderType> serviceTypeList = null;

    //标识是否正在编辑成员（true:是，false：否）
    private boolean isEditting = false;

    /**
     * Spinner used only for the avatar upload; it is built in initProgressDialog and dismissed
     * from handler.
     */
    private ProgressDialog mProgDialog;
    /**
     * Cropped bitmap from the crop result; uploadPic writes it to the cache and uploads it.
     */
    Bitmap avatarBit = null;
    /**
     * Its listener is attached in init, so upload results are reported only after init has run.
     */
    private UploadUtil imagesUploadUtil = new UploadUtil();

    private Context context;

    @AfterViews
    public void init() {

        // Set first, because initProgressDialog, showSelectPic and loadAavatar all use this field.
        this.context = this;
        //加载标题和操作按钮布局
        View title = View.inflate(this, R.layout.title_bar_btns, null);
        titleCustom.addView(title);
        //初始化btnOne按钮
        Button dealBtn = (Button) findViewById(R.id.btn_one);
        dealBtn.setText("保存");
        dealBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        dealBtn.setOnClickListener(this);
        //设置标题
        Intent intent = getIntent();
        // Whether this extra is present decides the mode: non-null means editing an existing
        // member.
        mUserInfo = (Worker) intent.getSerializableExtra("worker");
        String title_name = intent.getStringExtra("title");
        setCustomTitle(title_name);
        //初始化界面信息
        if (mUserInfo != null) {
            isEditting = true;
            // Both ids start out equal, so a save that never touches the service type sends the
            // same old and new id.
            oldServiceTypeId = mUserInfo.getTypeId();
            newServiceTypeId = oldServiceTypeId;
            updateDisplay();
        } else {
            // In add mode the fields stay null until the dialogs fill them; addWorkPeople refuses
            // to save while any of name, sex, phone or type id is null.
            mUserInfo = new Worker();
        }
        imagesUploadUtil.setOnUploadProcessListener(new ImagesUploadListener());
        //条状框
        initProgressDialog();
    }


    private void initProgressDialog() {
        // Depends on context having been set at the top of init.
        mProgDialog = new ProgressDialog(context);
        mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的样式
        mProgDialog.setIndeterminate(false);// 设置进度条是否为不明确
        mProgDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
    }

    @Click({R.id.avatar, R.id.userNameField, R.id.sexField, R.id.telField, R.id.serverTypeField})
    void OnClickListener(View view) {
        switch (view.getId()) {
            case R.id.avatar:
                showSelectPic();
                break;
            case R.id.userNameField:
                editUserName();
                break;
            case R.id.sexField:
                editSex();
                break;
            case R.id.telField:
                editTel();

                break;
            case R.id.serverTypeField:
                //展示处理类型列表
                getServerType();
                break;
        }
    }

    private void showSelectPic() {
        // which is the tapped index: 0 opens the camera and 1 opens the gallery.
        new AlertDialog.Builder(context).setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // A fresh target file is made on each camera pick.
                    mPictureTempFile = FileCache.getInstance().GenerateImageFile("upload_tem_file");
                    PhotoUtil.openCamera(ModifyMemberActivity.this, CAMERA_CODE, mPictureTempFile);
                } else if (which == 1) {
                    PhotoUtil.openPhotos(ModifyMemberActivity.this, GALLERY_CODE);
                }
            }
        }).show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        System.out.println("intent=====" + intent);
        // Non-OK results are ignored, so backing out of the camera, the gallery or the crop simply
        // ends the flow.
        if (resultCode == RESULT_OK) {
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
     * 从相机中获取照片
     *
     * @param data 返回的结果
     */
    private void getPicFromCamera(Intent data) {
        // The intent is not used, because the camera wrote the photo into mPictureTempFile;
        // without that file nothing happens.
        if (null != mPictureTempFile) {
            File file = PhotoUtil.getSuitablePhoto(mContext, mPictureTempFile);
            startPhotoCrop(Uri.fromFile(file));
        }

    }

    /**
     * 获取裁剪后的图片并上传
     *
     * @param data 返回的数据
     */
    private void getPicFromCrop(Intent data) {

        // The crop returns the bitmap inline in the "data" extra because startPhotoCrop sets
        // return-data to true.
        Bundle extras = data.getExtras();
        //获取系统返回的照片的Bitmap
        if (extras != null) {
            avatarBit = extras.getParcelable("data");
            //设置到ImageView上
            avatar.setImageBitmap(avatarBit);
        }

        // 上传修改后的图片
        uploadPic();
    }

    /**
     * 从相册中选中图片来
     *
     * @param data 返回的数据
     */
    private void getPicFromGallery(Intent data) {
        // The gallery URI is resolved to a file path and then goes through the same crop step as a
        // camera photo.
        String selectFilename = PhotoUtil.getPhotoPathByLocalUri(mContext, data);
        startPhotoCrop(Uri.fromFile(new File(selectFilename)));
    }

    /**
     * 剪切图片
     *
     * @param localUri
     */
    public void startPhotoCrop(Uri localUri) {

        // System crop action with a 1:1 ratio and a 100×100 output; the result comes back to
        // onActivityResult under PHOTO_RESULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(localUri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY : 裁剪图片宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, PHOTO_RESULT);
    }

    /**
     * 上传图片
     */
    private void uploadPic() {
        if (avatarBit != null) {
            String userAccount = Global.sLoginUser.getAccount();
            // The cache file is named after the logged-in account, so account abc gives abc.jpg;
            // the account is also the second upload argument.
            File cacheFile = FileCache.getInstance().putAvatar(userAccount + ".jpg", avatarBit);
            imagesUploadUtil.uploadFile(cacheFile.getAbsolutePath(), userAccount, MerchantApp.getInstance().getImagesUplodUrl(), null);

            // The spinner opens after the upload starts and stays up until ImagesUploadListener
            // posts a success or failure message to handler.
            mProgDialog.setMessage("正在上传头像，请稍等...");
            mProgDialog.show();

        }

    }

    private void getServerType() {
        // Fetches the team for organizationSeq. The onSuccess body handles the reply, and
        // UUMS.REQUEST_FAILED_CONTINUATION is chained after it.
        mUUMS.queryWorkPeoples(organizationSeq).onSuccess(new Continuation<Team, Void>() {
            @Override
            public Void then(Task<Team> teamTask) throws Exception {
                Team team = teamTask.getResult();
                if (team.ok()) {
                    // Code 1 (duplicate contact) and code 2 (member has tasks) block editing; only
                    // code 0 stores the type list and opens the picker.
                    if (team.getCodeInt() == 1) {
                        showMsg("小区内已存在该联系方式，无法编辑!");
                    } else if (team.getCodeInt() == 2) {
                        showMsg("该人员有处理任务，无法编辑成员信息!");
                    } else if (team.getCodeInt() == 0) {
                        serviceTypeList = team.getLeaderTypeList();
                        // editServerType is marked @UiThread because this continuation may not run
                        // on the main thread.
                        editServerType();
                    }

                } else {
                    showMsg(team.getReason());
                }
                return null;
            }
        }).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
    }

    @UiThread
    void editServerType() {
        // Labels are built in list order, so the dialog index which maps straight back into
        // serviceTypeList.
        String[] actions = new String[serviceTypeList.size()];
        for (int i = 0; i < serviceTypeList.size(); i++) {
            Team.LeaderType serviceType = serviceTypeList.get(i);
            String content = serviceType.getName();
            actions[i] = content;
        }

        //操作dialog的处理
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Team.LeaderType serviceType = serviceTypeList.get(which);
                String typeId = serviceType.getId();
                // Only the new id changes; oldServiceTypeId keeps its value from init so the
                // server receives both.
                newServiceTypeId = typeId;
                String type = serviceType.getName();
                mUserInfo.setTypeId(typeId);
                mUserInfo.setTypeName(type);
                // Edit mode redraws every field, while add mode updates only this one label.
                if (isEditting) {
                    updateDisplay();
                } else {
                    setTxt(txt_serverType, type);
                }
                dialog.dismiss();
            }
        };

        DialogMaker.getInstance(mContext)
                .showListDialog("服务类型", actions, clickListener);
    }

    private void editTel() {
        //保存处理的点击事件
        CustomDialog.OnInputClickListner onInputClickListner = new CustomDialog.OnInputClickListner() {
            @Override
            public void onClick(Dialog dialog, String text) {
                // An empty value returns without dismissing, which leaves the dialog open for
                // another try.
                String STR = text.trim();
                if (TextUtils.isEmpty(STR)) {
                    T.showLong(mContext, "联系电话不能为空");
                } else {
                    try {
                        // validatePSTNPhone throws on an invalid number; its message is shown and
                        // the return keeps the dialog open.
                        Validate.validatePSTNPhone(STR);
                    } catch (Exception e) {
                        T.showLong(mContext, e.getMessage());
                        return;
                    }

                    Log.d(TAG, "text:" + STR);
                    if (isEditting) {
                        // In edit mode the display refreshes only when the phone number actually
                        // changed.
                        boolean isDirty = !mUserInfo.getPhone().equals(STR);
                        Log.d(TAG, "isDirty:" + isDirty);
                        if (isDirty) {
                            mUserInfo.setPhone(STR);
                            updateDisplay();
                        }
                    } else {
                        mUserInfo.setPhone(STR);
                        setTxt(txt_tel, STR);
                    }
                    dialog.dismiss();
                }

            }

        };
        //对话框构造器
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("联系电话");

        builder.setInputButton(getString(R.string.ok), onInputClickListner);
        // The input is prefilled with the phone number shown on screen and limited to 15
        // characters.
        builder.setInputDefaultText(txt_tel.getText().toString());
        builder.setInputMaxLength(15);
        builder.setSingleLine(true);
        builder.setInputType(InputType.TYPE_CLASS_PHONE);
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    private void editSex() {
        String[] actions = {"男", "女"};
        //操作dialog的处理
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String sex = null;
                // Index 0 maps to SEX_MALE and index 1 to SEX_FEMALE, matching the order of
                // actions.
                if (which == 0) {
                    sex = SEX_MALE;
                } else if (which == 1) {
                    sex = SEX_FEMALE;
                }
                mUserInfo.setSex(sex);
                if (isEditting) {
                    updateDisplay();
                } else {
                    // Any code other than "1" is shown as 女.
                    setTxt(txt_sex, mUserInfo.getSex().equals("1") ? "男" : "女");
                }
                dialog.dismiss();
            }
        };

        DialogMaker.getInstance(mContext)
                .showListDialog("性别", actions, clickListener);
    }

    private void editUserName() {

        //保存处理的点击事件
        CustomDialog.OnInputClickListner onInputClickListner = new CustomDialog.OnInputClickListner() {
            @Override
            public void onClick(Dialog dialog, String text) {
                String STR = text.trim();
                if (TextUtils.isEmpty(STR)) {
                    T.showLong(mContext, "姓名不能为空");
                } else {
                    if (STR.length() > 10) {
                        T.showLong(mContext, "姓名长度不能超过10个字符");
                    }
                    Log.d(TAG, "text:" + STR);
                    if (isEditting) {
                        // As with the phone number, edit mode refreshes only when the name differs
                        // from the stored one.
                        boolean isDirty = !mUserInfo.getName().equals(STR);
                        Log.d(TAG, "isDirty:" + isDirty);
                        if (isDirty) {
                            mUserInfo.setName(STR);
                            updateDisplay();
                        }
                    } else {
                        mUserInfo.setName(STR);
                        setTxt(txt_userName, STR);
                    }
                    dialog.dismiss();
                }

            }

        };
        //对话框构造器
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("姓名");

        builder.setInputButton(getString(R.string.ok), onInputClickListner);
        builder.setInputDefaultText(txt_userName.getText().toString());
        // The dialog input itself caps the name at 10 characters.
        builder.setInputMaxLength(10);
        builder.setSingleLine(true);
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Redraws every field from mUserInfo, including reloading the avatar, so the edit-mode dialogs
     * call it after each change.
     */
    private void updateDisplay() {
        setTxt(txt_userName, mUserInfo.getName());
        setTxt(txt_sex, mUserInfo.getSex().equals("1") ? "男" : "女");
        setTxt(txt_tel, mUserInfo.getPhone());
        setTxt(txt_serverType, mUserInfo.getTypeName());
        loadAavatar();
    }

    private void loadAavatar() {
        String avatarUrl = mUserInfo.getUrl();
        // The placeholder drawable is used for the avatar image view.
        ImageUtil.loadHeadImageFromServer(avatarUrl, avatar, R.drawable.avatar_placeholder, context);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_one:
                // Edit mode shows the spinner here. Add mode shows it inside addWorkPeople only
                // after its null check passes, so an incomplete form opens no spinner.
                if (isEditting) {
                    showProgress("数据上传中......");
                    editWorkPeople();
                } else {
                    addWorkPeople();
                }
                break;
        }
    }

    //编辑成员信息
    private void editWorkPeople() {
        String id = mUserInfo.getId();
        String name = mUserInfo.getName();
        String sex = mUserInfo.getSex();
        String phone = mUserInfo.getPhone();
        String organizationId = organizationSeq;
        String typeId = newServiceTypeId;
        String oldTypeId = oldServiceTypeId;
        // An empty string is sent when no avatar URL is set.
        String url = mUserInfo.getUrl() != null ? mUserInfo.getUrl() : "";
        // Reply codes: 0 saves and closes the screen, 1 means the phone already exists, 2 means
        // the member has tasks.
        mUUMS.editWorkPeople(id, name, sex, phone, organizationId, typeId, oldTypeId, url).onSuccess(new Continuation<ResponseJson, Void>() {
            @Override
            public Void then(Task<ResponseJson> task) throws Exception {
                ResponseJson result = task.getResult();
                if (result.ok()) {
                    if (result.getCodeInt() == 0) {
                        showMsg("保存成功！");
                        finish();
                    } else if (result.getCodeInt() == 1) {
                        showMsg("小区内已存在该联系方式，无法编辑!");
                    } else if (result.getCodeInt() == 2) {
                        showMsg("该人员有处理任务，无法编辑成员信息!");
                    }
                } else {
                    showMsg(result.getReason());
                }
                // Runs after every branch of an ok or failed reply, so the spinner closes whatever
                // the outcome.
                hidProgress();
                return null;
            }
        }).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
    }

    //添加成员信息
    private void addWorkPeople() {
        if (mUserInfo.getName() != null && mUserInfo.getSex() != null && mUserInfo.getPhone() != null && mUserInfo.getTypeId() != null) {
            String name = mUserInfo.getName();
            String sex = mUserInfo.getSex();
            String phone = mUserInfo.getPhone();
            String organizationId = organizationSeq;
            String typeId = mUserInfo.getTypeId();
            // Unlike the edit path, the URL is passed unchanged and is null when no avatar was
            // uploaded.
            String url = mUserInfo.getUrl();
            showProgress("数据上传中......");
            mUUMS.addWorkPeople(name, sex, phone, organizationId, typeId, url).onSuccess(new Continuation<ResponseJson, Void>() {
                @Override
                public Void then(Task<ResponseJson> task) throws Exception {
                    ResponseJson result = task.getResult();
                    if (result.ok()) {
                        // Code 0 closes the screen and code 1 reports a duplicate phone.
                        if (result.getCodeInt() == 0) {
                            showMsg("添加成功！");
                            finish();
                        } else if (result.getCodeInt() == 1) {
                            showMsg("小区内已存在该联系方式，无法添加!");
                        }
                    } else {
                        showMsg(result.getReason());
                    }
                    hidProgress();
                    return null;
                }
            }).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
        } else {
            showMsg("请输入完整的用户信息再保存！");
        }

    }


    /**
     * Upload callbacks; only onUploadDone acts. It reports results to handler through messages
     * instead of touching the dialog directly.
     */
    public class ImagesUploadListener implements UploadUtil.OnUploadProcessListener {

        @Override
        public void initUpload(String uploadList, int count) {

        }

        /**
         * @param code    上传状态码，1表示成功，其他值表示有错
         * @param message 上传结果消息，成功的时候是结果的json 串，错误的时候是服务器错误提示
         */
        @Override
        public void onUploadDone(String responseMsg, String count, int code, String message) {
            Bundle bundle = new Bundle();
            // Code 1 is success; message is JSON, and the first image's o_path becomes the
            // member's avatar URL.
            if (code == 1) {
                ImagesUploadResult result = GsonUtil.json2bean(message, ImagesUploadResult.class);
                // A success reply with an empty or missing list is treated as a failure with its
                // own reason.
                if (result.getList() != null && result.getList().size() > 0) {
                    ImagesUploadResult.ImageUpload image = result.getList().get(0);
                    String avatarUrl = image.getO_path();
                    System.out.println("本用户--avatarUrl----" + avatarUrl);
                    mUserInfo.setUrl(avatarUrl);
                    handler.sendEmptyMessage(UPLOAD_SUCCESS_CODE);
                } else {
                    bundle.putString("reason", "上传图片失败，服务器返回空");
                    Message msg = handler.obtainMessage();
                    msg.what = UPLOAD_FAILED_CODE;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            } else {
                // On failure the server's message is passed on as the reason.
                bundle.putString("reason", message);
                Message msg = handler.obtainMessage();
                msg.what = UPLOAD_FAILED_CODE;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onUploadProcess(String uploadSize, int count) {
        }
    }

    private static final int UPLOAD_SUCCESS_CODE = 3;
    private static final int UPLOAD_FAILED_CODE = 4;
    private static final int SAVE_SUCCEED_CODE = 5;

    /**
     * Created during construction on the main thread, so the dialog work in handleMessage runs on
     * the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_SUCCESS_CODE:
                    mProgDialog.dismiss();
                    break;
                case UPLOAD_FAILED_CODE:
                    // Reads the reason that onUploadDone put in the bundle under the key "reason".
                    T.showLong(context, msg.getData().getString("reason"));

                    mProgDialog.dismiss();
                    break;
                case SAVE_SUCCEED_CODE:
                    break;
            }
        }
    };

}
