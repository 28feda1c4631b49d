/*
 * Plays one audio file given by path and closes itself when playback ends or fails. onCreate reads
 * the path and finishes at once with an error toast if it is missing; otherwise playAudio prepares
 * a MediaPlayer asynchronously. onPrepared starts playback and two side animations, and
 * onCompletion stops them, releases the player and finishes. closePlayer nulls mPlayer, and
 * onDestroy checks for null, so the player is released once across the back, completion and
 * destroy paths.
 */
package com.ralmenix.communitystaff.ui.taskcenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.BaseActivity;
import com.ralmenix.communitystaff.ui.widget.dialog.TipsToast;

public class PlayAudioAcitity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    public static final String KEY_AUDIO_PATH = "key_path";
    public static final String KEY_AUDIO_LONG = "key_long";
    public static final int REQ_AUDIO_RECORD = 1050;
    private final String TAG = "PlayAudioAcitity";

    private TextView vRecorder;
    private TextView vTips;
    private TextView vRight;
    private TextView vLeft;


    private String mSourceFile =null;
    private int mSourceLong;

    private CountDownTimer mCountDownTimer = null;
    private MediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playaudio);
        mSourceFile = getPlayData();
        mSourceLong = getPlayLong();
        if (mSourceFile == null) {
            TipsToast.showLong(this, "播放失败", R.drawable.tips_error);
            finish();
            return;
        }
        initViews();
        playAudio(mSourceFile);
    }

    private int getPlayLong() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing length and a non-positive length both come back as 0.
            int result = intent.getIntExtra(KEY_AUDIO_LONG, 0);
            if (result > 0) {
                return result;
            }
        }
        return 0;
    }

    private String getPlayData() {
        Intent intent = getIntent();
        if (intent != null) {
            String result = intent.getStringExtra(KEY_AUDIO_PATH);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    private void initViews() {
        vRecorder = ((TextView) findViewById(R.id.free_ask_recorder));
        vTips = ((TextView) findViewById(R.id.free_ask_recorder_tips));
        vRight = (TextView) findViewById(R.id.free_ask_recorder_right);
        vLeft = (TextView) findViewById(R.id.free_ask_recorder_left);
    }


    private void playAudio(String string) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        } else {
            mPlayer.reset();
            mPlayer.release();
        }
        // Listeners are set before prepareAsync so that the prepared or error callback reaches
        // this activity.
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            // If setDataSource or prepareAsync throws, the exception is only logged and no
            // callback follows, so the screen stays open without playback.
            mPlayer.setDataSource(string);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPlayer.start();
        vRecorder.setPressed(true);
        vRight.setVisibility(View.VISIBLE);
        vLeft.setVisibility(View.VISIBLE);
        startAudioAnim(vRight);
        startAudioAnim(vLeft);
    }

    @Override
    public void onBackPressed() {
        // closePlayer nulls mPlayer, so the onDestroy that follows skips a second release.
        closePlayer();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mPlayer != null) {
            closePlayer();
        }
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopAudioAnim(vRight);
        stopAudioAnim(vLeft);
        closePlayer();
        finish();
    }

    private void closePlayer() {
        try {
            // stop throws IllegalStateException when playback never started, for example when Back
            // is pressed before preparation finishes. Catching it lets reset and release still
            // run.
            mPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPlayer.reset();
        mPlayer.release();
        mPlayer = null;
    }


    private void startAudioAnim(View holder) {
        // The side views must have an AnimationDrawable background. The running check avoids
        // restarting an animation that is already playing.
        AnimationDrawable animation = (AnimationDrawable) holder.getBackground();
        if (!animation.isRunning()) {
            animation.start();
        }
    }

    private void stopAudioAnim(View holder) {

        AnimationDrawable animation = (AnimationDrawable) holder.getBackground();
        if (animation.isRunning()) {
            animation.stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        finish();
        // Returning false makes MediaPlayer also call onCompletion, which releases the player and
        // calls finish again.
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void jump(BaseActivity context, String outfilepath) {
        Intent intent = new Intent(context, GetAudioActivity.class);
        if (outfilepath != null) {
            intent.putExtra(KEY_AUDIO_PATH, outfilepath);
        }
        context.startActivityForResult(intent, REQ_AUDIO_RECORD);
    }
}
