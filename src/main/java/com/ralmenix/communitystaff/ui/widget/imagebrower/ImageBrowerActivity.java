/*
 * Lets the user pick images from external storage and returns the chosen paths to the caller.
 * onCreate reads the selection limit, builds the views, and getAllImage queries MediaStore on a
 * background thread, making one ImageFloder per distinct parent directory. When the scan ends,
 * mHandler runs on the main thread: it closes the progress dialog, lists every image file of those
 * folders into mList, adds an "all images" entry and binds the grid, then builds the folder popup.
 * Choosing a folder refills mList in place and refreshes the adapter. The done button returns the
 * static mSelectImageList under INTENT_KEY_RESULT with RESULT_OK.
 */
package com.ralmenix.communitystaff.ui.widget.imagebrower;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.BaseActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 图片浏览器
 * */
public class ImageBrowerActivity extends BaseActivity implements View.OnClickListener,
        ImageBrowerAdapter.OnImageBrowerSelectListener, ImageBrowerPopupWindow.OnFloderSelectListener {

    private final String TAG = "ImageBrowerActivity";

    /**
     * Callers put the maximum number of selectable images under this key; 5 is used when it is
     * absent.
     */
    public static final String INTENT_KEY_COUNT = "ImageBrower_intent_key_num";
    public static final String INTENT_KEY_RESULT = "ImageBrower_intent_key_result";
    public static final int REQUEST_CODE = 99;

    /**
     * 第一张图片的地址
     */
    private String mFirstImage = null;

    /**
     * Selection limit read from the intent and passed to the adapter and the done label.
     */
    private int mImageCount;
    //选中的图片列表
    public static ArrayList<String> mSelectImageList = null;
    //GridView
    GridView gv = null;
    //根布局
    RelativeLayout rl = null;
    //完成按钮
    Button btn_OK;
    //选择文件夹
    TextView tv_choose_dir, tv_total_count;
    //所有文件夹
    private HashSet<String> mDirPaths = null;
    //sd卡存储的图片
    private List<String> mList = null;
    //所有图片列表的副本
    private List<String> mAllList = null;
    //文件夹ImageFloder集合
    private List<ImageFloder> mImageFloders = null;
    //图片适配器
    private ImageBrowerAdapter mImageBrowerAdapter = null;
    //完成btn资源id
    private final int DEFINE_BTN_OK_ID = 1;
    //文件夹弹出框
    private ImageBrowerPopupWindow mImageBrowerPopupWindow = null;
    //所有图片
    public static final String DEFINE_ALL_IMAGE = "所有图片";
    //等待框
    private ProgressDialog mProgressDialog;
    //屏幕高度
    private int mScreenHeight;

    /**
     * Created on the main thread with the activity, so handleMessage runs on the UI thread; it
     * ignores the message contents, and its order builds the grid before the popup so the "all
     * images" entry is already in the folder list.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //隐藏进度框
            mProgressDialog.dismiss();
            //数据填充
            data2View();
            //填充文件夹
            initListDirPopupWindw();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_brower);

        //获取intent传递参数 一定需要
        getIntentData();

        //获得屏幕的高度
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;

        //初始化界面
        init();

        //获取所有图片
        getAllImage();
    }


    /*********************************************************************************************
     * 初始化数据
     ************************************************************************************************/

    /**
     * 获取intent传递的参数
     */
    private void getIntentData() {
        // Falls back to 5 when the caller put no count.
        mImageCount = getIntent().getIntExtra(INTENT_KEY_COUNT, 5);
    }

    /**
     * 界面初始化
     */
    private void init() {
        mImageFloders = new ArrayList<ImageFloder>();
        mList = new ArrayList<String>();
        // The static selection list is replaced on each create, so a new launch starts with
        // nothing selected.
        mSelectImageList = new ArrayList<String>();

        setCustomTitle("图片");
        gv = (GridView) findViewById(R.id.gv);
        rl = (RelativeLayout) findViewById(R.id.rl);
        tv_choose_dir = (TextView) findViewById(R.id.tv_choose_dir);
        tv_choose_dir.setOnClickListener(this);
        tv_total_count = (TextView) findViewById(R.id.tv_total_count);

        View v = View.inflate(this, R.layout.title_bar_btns,null);
        titleCustom.addView(v);

        btn_OK = (Button) titleCustom.findViewById(R.id.btn_one);
        // The title button is given id DEFINE_BTN_OK_ID so onClick can switch on it; generated
        // resource ids are large values, so 1 doesn't match R.id.tv_choose_dir.
        btn_OK.setId(DEFINE_BTN_OK_ID);
        btn_OK.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        btn_OK.setOnClickListener(this);
        // With nothing selected and the default limit the label reads "完成(0/5)".
        btn_OK.setText(new StringBuilder().append("完成(").append(
                mSelectImageList.size()).append("/").append(mImageCount).append(")"));
    }

    /**
     * 增加显示所有图片的文件夹
     * @param cout 文件夹中图片数量
     */
    private void addAllImageFloder(int cout) {
        // Pseudo-folder whose count is the size of the full list and whose cover is mFirstImage;
        // OnFloderSelect tells it apart by comparing getName() with DEFINE_ALL_IMAGE.
        ImageFloder firstFloder = new ImageFloder();
        firstFloder.setDir(DEFINE_ALL_IMAGE);
        firstFloder.setCount(cout);
        firstFloder.setFirstImagePath(mFirstImage);
        // Added after the scanned folders, so it is the last entry of the list given to the popup.
        mImageFloders.add(firstFloder);
    }

    /**
     * 扫描拿到所有的图片文件夹
     */
    private void getAllImage() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            // Without mounted storage there is no scan, progress dialog, grid or popup, and the
            // folder click does nothing because the popup stays null.
            return;
        }

        //显示进度条
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

        // Runs the scan off the main thread; mImageFloders and mFirstImage are read on the main
        // thread only after the handler message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mDirPaths = new HashSet<String>();

                //扫描图片
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();

                //只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png", "image/jpg"},
                        MediaStore.Images.Media.DATE_MODIFIED);

                Log.v(TAG, "图片总数" + mCursor.getCount());

                while (mCursor.moveToNext()) {
                    //获取图片路径
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    //存储第一张图片，用于全部图片显示
                    if (mFirstImage == null) {
                        mFirstImage = path;
                    }

                    //获取该图片的父路径
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null) {
                        Log.v(TAG, "parentFile == null");
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();

                    //利用一个HashSet防止多次扫描同一个文件夹
                    if (mDirPaths.contains(dirPath)) {
                        continue;
                    }
                    mDirPaths.add(dirPath);
                    //初始化文件夹数据
                    ImageFloder imageFloder = new ImageFloder();
                    imageFloder.setDir(dirPath);
                    imageFloder.setFirstImagePath(path);
                    //获取该文件夹下的所有图片
                    String[] strings = parentFile.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".jpg") || filename.endsWith(".png")
                                    || filename.endsWith(".jpeg") || filename.endsWith(".JPG")
                                    || filename.endsWith(".JPEG") || filename.endsWith(".PNG"))
                                return true;
                            return false;
                        }
                    });
                    // File.list returns null when the directory cannot be read; that folder is
                    // then left out.
                    if (strings == null) {
                        Log.v(TAG, "过滤文件失败");
                        continue;
                    }

                    int picSize = strings.length;
                    //获取文件下图片数量
                    imageFloder.setCount(picSize);
                    mImageFloders.add(imageFloder);
                }
                mCursor.close();
                //置空，帮助GC回收
                mDirPaths = null;
                //扫描完图片，发送消息通知
                mHandler.sendEmptyMessage(0x110);
            }
        }).start();
    }

    /**
     * 当图片扫描完成后，调用
     */
    private void data2View() {
        // With no folders it only shows a toast, leaving the grid without an adapter, though the
        // handler still builds the popup.
        if (mImageFloders == null || mImageFloders.isEmpty()) {
            Toast.makeText(getApplicationContext(), "擦，一张图片没扫描到", Toast.LENGTH_SHORT).show();
            return;
        }
        // Runs before the "all images" entry is added, so every real folder is listed exactly
        // once.
        for (ImageFloder imageFloder : mImageFloders) {
            if (imageFloder.getDir() == null) {
                continue;
            }
            File tempFloder = new File(imageFloder.getDir());
            if (!tempFloder.exists()) {
                continue;
            }
            //获取该文件夹下的所有图片
            List<String> nameList = new ArrayList<String>(Arrays.asList(tempFloder.list(
                    new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".jpg") || filename.endsWith(".png")
                                    || filename.endsWith(".jpeg") || filename.endsWith(".JPG")
                                    || filename.endsWith(".JPEG") || filename.endsWith(".PNG"))
                                return true;
                            return false;
                        }
                    })));
            List<String> fileList = new ArrayList<String>();
            for (String name : nameList) {
                // Builds full paths, e.g. "/sdcard/DCIM" + "/" + "a.jpg" gives
                // "/sdcard/DCIM/a.jpg".
                fileList.add(tempFloder.getAbsolutePath() + File.separator + name);
            }
            mList.addAll(fileList);
        }

        //把sd卡下图片的List复制一份，用于全部展示选择时候
        mAllList = new ArrayList<String>();
        mAllList.addAll(mList);
        //当图片扫描完毕后，添加显示所有图片的文件夹
        addAllImageFloder(mList.size());
        tv_total_count.setText(String.valueOf(mList.size()));

        //GridView
        mImageBrowerAdapter = new ImageBrowerAdapter(this, mList, mImageCount,
                R.layout.item_image_brower);
        mImageBrowerAdapter.setOnImageBrowerSelectListener(this);
        gv.setAdapter(mImageBrowerAdapter);
    }

    /**
     * 打印数据
     */
    private void logData(List<String> list) {
        Log.v(TAG, "----打印路径----");
        int i = 0;
        // Positions start at 1 because of the pre-increment.
        for (String path : list)
            Log.v(TAG, "位置" + (++i) + "路径：" + path);
        Log.v(TAG, "----打印路径END----");
    }

    /**
     * 初始化弹出框
     */
    private void initListDirPopupWindw() {
        // Popup height is 70% of the screen, e.g. 1920 px gives (int)(1920 * 0.7) = 1344 px.
        mImageBrowerPopupWindow = new ImageBrowerPopupWindow(this, mImageFloders,
                (int) (mScreenHeight * 0.7), R.layout.list_dir);

        // Restores full opacity that the folder click lowered to 0.3.
        mImageBrowerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        //监听弹出框文件目录选择
        mImageBrowerPopupWindow.setOnFloderSelectListener(this);
    }


    /*********************************************************************************************
     * 点击事件回调
     ************************************************************************************************/

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the static selection so it doesn't carry over after the activity ends.
        mSelectImageList.clear();
        dismissCustomDialog(mProgressDialog);
        dismissPopupWindow(mImageBrowerPopupWindow);
    }

     /*
      * OnClick接口方法
      */

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case DEFINE_BTN_OK_ID:
                Toast.makeText(mContext, "处理中，请等待…", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // Returns the static selection list; its size is never more than what the adapter
                // allowed.
                intent.putStringArrayListExtra(ImageBrowerActivity.INTENT_KEY_RESULT, mSelectImageList);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_choose_dir:
                // The popup exists only after the scan finished, so clicks before that are
                // ignored.
                if (mImageBrowerPopupWindow == null) {
                    break;
                }
                mImageBrowerPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                mImageBrowerPopupWindow.showAsDropDown(rl, 0, 0);
                mImageBrowerPopupWindow.setOnFloderSelectListener(this);
                //设置背景灰色
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the activity to 30% while the popup is open; the dismiss listener sets it
                // back to 1.0.
                lp.alpha = 0.3f;
                getWindow().setAttributes(lp);
                break;
            default:
                break;
        }
    }

    /*
     * OnImageBrowerSelectListener接口方法
     */
    @Override
    public void OnImageBrowerSelect(int count) {
        // The count argument is ignored; the label is rebuilt from the static list's size, e.g.
        // "完成(2/5)".
        btn_OK.setText(new StringBuilder().append("完成(").append(
                mSelectImageList.size()).append("/").append(mImageCount).append(")"));
    }


    /*
     * OnFloderSelectListener接口方法
     */
    @Override
    public void OnFloderSelect(ImageFloder imageFloder) {
        Log.v(TAG, "ImageFloder 名字：" + imageFloder.getName());
        // Cleared in place because the adapter holds this same list, refreshed below.
        mList.clear();

        //如果是全部
        if (DEFINE_ALL_IMAGE.equals(imageFloder.getName())) {
            Log.v(TAG, "全部图片");
            // Restores every scanned path from the copy made in data2View.
            mList.addAll(mAllList);
            tv_total_count.setText(mAllList.size() + "张");
            tv_choose_dir.setText(imageFloder.getName());
        } else {
            Log.v(TAG, "非全部图片");
            File imgDir = new File(imageFloder.getDir());

            //获取该文件夹下面的所有图片
            @SuppressWarnings("ConstantConditions")
            List<String> tempList = new ArrayList<>(Arrays.asList(imgDir.list(
                    new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".jpg") || filename.endsWith(".png")
                                    || filename.endsWith(".jpeg") || filename.endsWith(".JPG")
                                    || filename.endsWith(".JPEG") || filename.endsWith(".PNG"))
                                return true;
                            return false;
                        }
                    })));

            List<String> fileList = new ArrayList<>();
            for (String name : tempList) {
                fileList.add(imageFloder.getDir() + File.separator + name);
            }

            mList.addAll(fileList);
            tv_total_count.setText(imageFloder.getCount() + "张");
            //跟随选中文件夹更改
            tv_choose_dir.setText(imageFloder.getName());
        }
        mImageBrowerAdapter.notifyDataSetChanged();
        // Dismissing fires the dismiss listener, which restores the window alpha.
        mImageBrowerPopupWindow.dismiss();
    }

}
