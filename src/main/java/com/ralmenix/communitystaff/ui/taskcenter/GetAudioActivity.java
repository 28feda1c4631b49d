/*
 * Records a voice clip while a view is held down and hands the file path and length back to the
 * caller. jump starts the activity for a result with REQ_AUDIO_RECORD and an optional target path,
 * and parseData settles the output file before the layout loads. Pressing the recorder view starts
 * two background animations and a MediaRecorder. Releasing it stops both and returns RESULT_OK
 * with KEY_AUDIO_PATH and KEY_AUDIO_LEN. If the activity stops mid-recording, onStop finishes the
 * same way, while Back returns RESULT_CANCELED.
 */
package com.ralmenix.communitystaff.ui.taskcenter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.BaseActivity;
import com.ralmenix.communitystaff.util.FileCache;

import java.io.File;
import java.io.IOException;

public class GetAudioActivity extends Activity {
    public static final String KEY_AUDIO_PATH = "key_path";
    public static final String KEY_AUDIO_LEN = "key_len";
    public static final int REQ_AUDIO_RECORD = 1050;
    public static final String TEMP_VOICE_DIR = "temp_voice";
    private final String TAG = "GetAudioActivity";

    /**
     * Wall-clock time at which recording actually started. It stays 0 until a start succeeds, and
     * actionStopRecrod relies on that to decide whether there is anything to stop.
     */
    private long mStartTime;
    private File mOutputFile;
    /**
     * Recorded length in whole seconds, reported under KEY_AUDIO_LEN. It remains 0 when no
     * recording started.
     */
    private int mAudioDuration = 0;

    private TextView vRecorder;
    private TextView vTips;
    private TextView vRight;
    private TextView vLeft;


    AnimationDrawable leftAnimation = null;//左边录音动画
    AnimationDrawable rightAnimation = null;//右边录音动画

    private MediaRecorder mRecorder;
    private boolean isRecording;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseData();
        setContentView(R.layout.activity_free_ask_recorder);
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an active recording is finalized here, so leaving the screen keeps the partial clip
        // and reports it as a successful result instead of dropping it.
        if (isRecording) {
            this.stopRightAudioAnim(vRight);
            this.stopLeftAudioAnim(vLeft);
            actionStopRecrod();
            finishRecord();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishRecord() {
        Intent intent = new Intent();
        intent.putExtra(KEY_AUDIO_LEN, mAudioDuration);
        // An empty path is sent when no output file could be obtained.
        intent.putExtra(KEY_AUDIO_PATH, mOutputFile == null ? "" : mOutputFile.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initViews() {
        vRecorder = ((TextView) findViewById(R.id.free_ask_recorder));
        vTips = ((TextView) findViewById(R.id.free_ask_recorder_tips));
        // vRight and vLeft are looked up after this listener is attached. That works because the
        // listener reads them only when a touch arrives.
        vRecorder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        vTips.setText("松开结束");
                        vRecorder.setPressed(true);
                        vRight.setVisibility(View.VISIBLE);
                        vLeft.setVisibility(View.VISIBLE);
                        startLeftAudioAnim(vRight);
                        startRightAudioAnim(vLeft);
                        actionRecord();
                        handled = true;
                        break;
                    // Lifting the finger finishes the activity with RESULT_OK even when the
                    // recorder failed to start, in which case the reported length is 0.
                    case MotionEvent.ACTION_UP:
                        stopLeftAudioAnim(vRight);
                        stopRightAudioAnim(vLeft);
                        actionStopRecrod();
                        handled = true;
                        finishRecord();
                        break;
                }
                // Actions other than down and up are reported as unhandled.
                return handled;
            }
        });
        vRight = (TextView) findViewById(R.id.free_ask_recorder_right);
        vLeft = (TextView) findViewById(R.id.free_ask_recorder_left);
    }


    private void parseData() {
        Intent intent = getIntent();
        if (intent != null) {
            String outfilepath = intent.getStringExtra(KEY_AUDIO_PATH);
            // A caller-supplied path is reused by deleting any existing file and creating an empty
            // one. If creation throws or the new file is not writable, the path is dropped.
            if (outfilepath != null) {
                mOutputFile = new File(outfilepath);
                if (mOutputFile.exists()) {
                    mOutputFile.delete();
                }
                try {
                    mOutputFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    mOutputFile = null;
                }
                if (mOutputFile != null && !mOutputFile.canWrite()) {
                    mOutputFile = null;
                }
            }
        }
        // Reached both when no path was passed and when the passed path was rejected. The recorder
        // then writes to a file generated by FileCache.
        if (mOutputFile == null) {
            mOutputFile = FileCache.getInstance().GenerateVoiceFile(null);
        }
    }

    private void startLeftAudioAnim(View holder) {
        leftAnimation = (AnimationDrawable) holder.getBackground();
        if (!leftAnimation.isRunning()) {
            leftAnimation.start();
        }
    }


    protected void startRightAudioAnim(TextView holder) {
        rightAnimation = (AnimationDrawable) holder.getBackground();
        if (!rightAnimation.isRunning()) {
            rightAnimation.start();
        }
    }

    private void stopRightAudioAnim(TextView vLeft) {
        if (rightAnimation.isRunning()) {
            rightAnimation.stop();
        }

    }

    private void stopLeftAudioAnim(View holder) {
        if (leftAnimation.isRunning()) {
            leftAnimation.stop();
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private void actionRecord() {
        Log.i(TAG, "actionRecord");
        // A second press while already recording is ignored, so only one MediaRecorder is in use
        // at a time.
        if (!isRecording) {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // AMR narrowband is chosen from API level GINGERBREAD_MR1 on; older devices get the
            // platform default output format.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            } else {
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            }
            mRecorder.setAudioEncoder(MediaRecorder.OutputFormat.DEFAULT);
            mRecorder.setOutputFile(mOutputFile.getAbsolutePath());
            // The start time and flag are set only after both prepare and start succeed. On
            // failure the recorder is released and nulled, leaving isRecording false and
            // mStartTime unchanged.
            try {
                mRecorder.prepare();
                mRecorder.start();
                mStartTime = System.currentTimeMillis();
                isRecording = true;
                Log.i(TAG, "开始录音");
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mRecorder.release();
                mRecorder = null;
            } catch (IOException e) {
                e.printStackTrace();
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    private void actionStopRecrod() {
        Log.i(TAG, "actionStopRecrod");
        // Skipped when no recording ever started, which avoids calling stop on a null recorder.
        if (mStartTime > 0) {
            Log.i(TAG, "停止录音");
            // MediaRecorder.stop can throw, for example when almost no data was captured. Catching
            // the exception lets release still run.
            try {
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
            // Integer division truncates to whole seconds: started at 1000 ms and stopped at 4700
            // ms gives 3700 / 1000 = 3.
            mAudioDuration = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
            isRecording = false;
        }
    }

    /**
     * Passing null omits the extra, so parseData falls back to FileCache.
     */
    public static void jump(BaseActivity context, String outfilepath) {
        Intent intent = new Intent(context, GetAudioActivity.class);
        if (outfilepath != null) {
            intent.putExtra(KEY_AUDIO_PATH, outfilepath);
        }
        context.startActivityForResult(intent, REQ_AUDIO_RECORD);
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit goes through finish, so each one gets the same slide transition.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
