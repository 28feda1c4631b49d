/*
 * Drives one voice and video call at a time through the ViEAndroidJavaAPI engine wrapper, held as
 * a lazily created singleton. Callers set the context with init, store call parameters per handle
 * with setPhoneParam, and may hand over layouts for the local and remote video views before start.
 * start sets up the voice engine and then the video engine, reads the stored parameters to pick
 * codecs, ports and sizes, and opens the channels and views. All engine state lives in single
 * fields, so handles only choose which stored parameters start reads. stop tears the engines down;
 * resetVideoView detaches the views afterwards; orientation, speaker, mic and camera switches act
 * on the running call.
 */
package com.ralmenix.talkback.jni;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.ralmenix.talkback.utils.Logger;

import org.webrtc.videoengine.ViERenderer;
import org.webrtc.videoengineapp.ViEAndroidJavaAPI;

/**
 * 设置handle、摄像头
 * <p>
 * 设置本地视频显示界面
 * <p>
 * 包括view相关操作以及视频流播放
 */
@TargetApi(9)
public class MediaControl {
    //    用于调试的TAG
    private static final String TAG = "MediaControl";
    /**
     * Created on the first getInstance call and kept for the life of the process, so engine state
     * and flags carry over from one call to the next.
     */
    private static MediaControl instance;
    /**
     * Size of the params array, so valid handles are 0, 1 and 2; any other handle in setPhoneParam
     * or start throws ArrayIndexOutOfBoundsException.
     */
    private final int MAX_HANDLE = 3;

    public static final int CHANNEL_ALL = 0;
    public static final int CHANNEL_AUDIO_MIC = 1;
    public static final int CHANNEL_VIDEO_CAMERA = 2;
    public static final int CHANNEL_AUDIO_SINK = 3;
    public static final int CHANNEL_VIDEO_SINK = 4;

    private static Context context;
    private PhoneParam[] params = new PhoneParam[MAX_HANDLE];

    /**
     * 开始进入SIP
     */
    private boolean started = false;
    //    视频采集层
    private LinearLayout mLlRemoteSurface = null;
    private LinearLayout mLlLocalSurface = null;
    private ViEAndroidJavaAPI vieAndroidAPI = null;
    private SurfaceView remoteSurfaceView = null;
    private SurfaceView localSurfaceView = null;
    /**
     * Video engine channel id; it stays -1 until start creates one and goes back to -1 when stop
     * deletes it.
     */
    private int channel = -1;
    private int cameraId;
    /**
     * Voice engine channel id from VoE_CreateChannel, or -1 when there is none; start passes it to
     * CreateChannel, so voice must start first to be linked to video.
     */
    private int voiceChannel = -1;
    /**
     * These two flags tell stop and the switch methods which engines have live channels; stop
     * clears each flag before tearing that engine down.
     */
    private boolean viERunning = false;
    private boolean voERunning = false;

    private boolean enableTrace = false;
    private boolean enableVideoSend = true;
    private boolean enableVideoReceive = true;
    private boolean enableVideo = true;
    private boolean enableVoice = true;

    private String remoteIp = "";
    private int codecType = -1;
    private int codecSizeWidth = -1;
    private int codecSizeHeight = -1;
    private int receivePortVideo = -1;
    private int destinationPortVideo = -1;
    private boolean enableNack = true;

    private int voiceCodecType = -1;
    private int receivePortVoice = -1;
    private int destinationPortVoice = -1;

    private boolean enableAGC = false;
    private boolean enableAECM = true;
    private boolean enableNS = true;

    private boolean enableSpeaker = true;
    private boolean enableMute = true;
    /**
     * Taken from the video payload number and used as the last argument of SetSendCodec.
     */
    private int sendPlayload = -1;
    private static int receiveFrameRate = 30;
    private static int sendFrameRate = 30;
    /**
     * Set by parsePhoneParam to the parameter's bitRate divided by 1000, so 512000 becomes 512;
     * integer division drops any remainder.
     */
    private static int bitRate = 500;
    private int volumeLevel = 255;

    /**
     * 使用前置摄像头
     */
    private boolean usingFrontCamera = true;

    RenderType renderType = RenderType.OPENGL;
    /**
     * Camera mounting angle per facing, indexed by CAMERA_FACING_BACK and CAMERA_FACING_FRONT; -1
     * means not read yet. Entries are never reset, so the first values read are kept.
     */
    private int[] cameraOrientations = new int[]{-1, -1};
    int currentDeviceOrientation = -1;
    /**
     * Last rotation sent to the engine; start sets it to -1 so the first compensation always
     * sends, since real totals lie between 0 and 359.
     */
    private int lastDisplayOrientation = -1;

    public enum RenderType {
        OPENGL, SURFACE, MEDIACODEC
    }

    /**
     * Constructor
     */
    private MediaControl() {
    }

    /**
     * Must run before start, because start builds the engine wrapper and the renderers from this
     * context.
     */
    public static void init(Context c) {
        context = c;
    }

    public static MediaControl getInstance() {
        if (instance == null) {
            instance = new MediaControl();
        }
        return instance;
    }

    /**
     * 创建句柄
     *
     * @param handle 句柄
     */
    public void createHandle(int handle) {
    }

    /**
     * 关闭句柄
     *
     * @param handle 句柄
     */
    public void closeHandle(int handle) {
    }

    /**
     * 设置SIP参数
     *
     * @param param phoneparam
     */
    public void setPhoneParam(PhoneParam param) {
        // The parameter's own handle field picks the slot, so a PhoneParam left at its default
        // handle of -1 throws here.
        params[param.handle] = param;
    }

    /**
     * 解析SIP参数，并选取音视频编码
     *
     * @param param phonparam
     */
    public void parsePhoneParam(PhoneParam param) {
        // Every flag is reset to true first, so values from an earlier call never leak into this
        // one.
        enableVoice = true;
        enableVideo = true;
        enableSpeaker = true;
        enableMute = true;
        Log.d(TAG, "parsePhoneParam()");
        Log.d(TAG, "param.audioDirect:"+param.audioDirect);
        Log.d(TAG, "param.audioPayload:"+param.audioPayload);
        Log.d(TAG, "param.bitRate:"+param.bitRate);
        Log.d(TAG, "param.frameRate:"+param.frameRate);
        Log.d(TAG, "param.handle:"+param.handle);
        Log.d(TAG, "param.localAudioPort:"+param.localAudioPort);
        Log.d(TAG, "param.localIP:"+param.localIP);
        Log.d(TAG, "param.localVideoPort:"+param.localVideoPort);
        Log.d(TAG, "param.mode:"+param.mode);
        Log.d(TAG, "param.remoteAudioPort:"+param.remoteAudioPort);
        Log.d(TAG, "param.remoteIP:"+param.remoteIP);
        Log.d(TAG, "param.remoteVideoPort:"+param.remoteVideoPort);
        Log.d(TAG, "param.videoDirect:"+param.videoDirect);
        Log.d(TAG, "param.videoHeight:"+param.videoHeight);
        Log.d(TAG, "param.videoPayload:"+param.videoPayload);
        Log.d(TAG, "param.videoWidth:"+param.videoWidth);
        // Voice is off when there is no audio payload or the audio direction is DIRECT_INACTIVE
        // (0).
        if (param.audioPayload < 0 || param.audioDirect == 0) {
            enableVoice = false;
        }
        if (param.videoPayload < 0 || param.videoDirect == 0) {
            enableVideo = false;

            // With video off the loudspeaker flag is cleared too, so an audio-only call starts
            // with the loudspeaker off when startVoiceEngine routes audio.
            enableSpeaker = false;
        }
        sendPlayload = param.videoPayload;
        receivePortVoice = param.localAudioPort;
        receivePortVideo = param.localVideoPort;
        remoteIp = param.remoteIP;
        destinationPortVoice = param.remoteAudioPort;
        destinationPortVideo = param.remoteVideoPort;

        bitRate = param.bitRate / 1000;
        sendFrameRate = param.frameRate;
        // Send and receive share one frame rate; a parameter of 15 sets both to 15.
        receiveFrameRate = param.frameRate;
        codecSizeWidth = param.videoWidth;
        codecSizeHeight = param.videoHeight;

        // Mode 99 turns voice off even when the audio payload and direction would allow it.
        if (param.mode == 99) {
            enableVoice = false;
        }
        if (enableVideo) {
            // The first codec name containing "H264" gives the index; if none matches, codecType
            // keeps its earlier value, which starts at -1. vieAndroidAPI must already exist, which
            // start ensures.
            String[] mVideoCodecsStrings = vieAndroidAPI.GetCodecs();
            Logger.d(TAG, "mVideoCodecsStrings len:" + mVideoCodecsStrings.length);
            for (int i = 0; i < mVideoCodecsStrings.length; i++) {
                if (mVideoCodecsStrings[i].contains("H264")) {
                    codecType = i;
                    break;
                }
            }
            Log.d(TAG, "set video codecType:"+codecType);
        }
        if (enableVoice) {
            String[] mVoiceCodecsStrings = vieAndroidAPI.VoE_GetCodecs();
            for (int i = 0; i < mVoiceCodecsStrings.length; i++) {
                // Picks the first engine codec whose description contains "type:" plus the payload
                // number; payload 8 searches for "type:8".
                if (mVoiceCodecsStrings[i].contains("type:" + param.audioPayload)) {
                    voiceCodecType = i;
                    break;
                }
            }
            Log.d(TAG, "set voice CodecType:"+voiceCodecType);
        }
    }


    public void prepare(int handle) {
    }

    /**
     * 开始，如果没有就创建
     */
    public int start(int handle) {
        // Stays -1 if any engine setup step fails; with video enabled it ends as the EnableNACK
        // result, otherwise 0.
        int ret = -1;
        if (started) {
            Log.d(TAG, "can not start again, stop first");
        } else {
            // started is set before any engine call, so a failed start still needs stop before
            // start can run again.
            started = true;
            Log.d(TAG, "start()");
            lastDisplayOrientation = -1;
            // The wrapper is kept after stop and reused by later starts.
            if (vieAndroidAPI == null) {
                vieAndroidAPI = new ViEAndroidJavaAPI(context);
            }
            // Voice engine creation, video engine creation and Init run in this order; the voice
            // engine must exist before the video channel can be tied to a voice channel.
            if (setupVoE() >= 0) {
                if (vieAndroidAPI.GetVideoEngine() >= 0) {
                    if (vieAndroidAPI.Init(enableTrace) >= 0) {
                        // setPhoneParam must have stored a PhoneParam for this handle, otherwise
                        // parsePhoneParam gets null.
                        PhoneParam param = params[handle];
                        parsePhoneParam(param);
                        ret = 0;
                        // Voice starts before the video channel is created, so voiceChannel holds
                        // a real id when it is passed to CreateChannel.
                        if (enableVoice) {
                            startVoiceEngine();
                        }
                        if (enableVideo) {
                            // Camera angles are needed by compensateCameraRotation at the end of
                            // this branch.
                            populateCameraOrientations();
                            if (enableVideoSend) {
                                // A new local view is made on each start; it is added to the
                                // layout only near the end, after sending has started.
                                localSurfaceView = ViERenderer.CreateLocalRenderer(context);
                            }

                            channel = vieAndroidAPI.CreateChannel(voiceChannel);
                            vieAndroidAPI.SetLocalReceiver(channel, receivePortVideo);
                            vieAndroidAPI.SetSendDestination(channel, destinationPortVideo, remoteIp);

                            if (enableVideoReceive) {
                                if (renderType == RenderType.OPENGL) {
                                    Log.v(TAG, "Create OpenGL Render");
                                    remoteSurfaceView = ViERenderer.CreateRenderer(context, true);
                                } else if (renderType == RenderType.SURFACE) {
                                    Log.v(TAG, "Create SurfaceView Render");
                                    remoteSurfaceView = ViERenderer.CreateRenderer(context, false);
                                } else if (renderType == RenderType.MEDIACODEC) {
                                    Log.v(TAG, "Create MediaCodec Decoder/Renderer");
                                    remoteSurfaceView = new SurfaceView(context);
                                }
                                // The remote view is shown only if setRemoteVideoSurface gave a
                                // layout; the engine still renders into the view either way.
                                if (mLlRemoteSurface != null) mLlRemoteSurface.addView(remoteSurfaceView);
                                // MediaCodec mode hands the plain SurfaceView to the engine's
                                // decoder; the other modes attach the renderer view made above.
                                if (renderType == RenderType.MEDIACODEC) {
                                    vieAndroidAPI.SetExternalMediaCodecDecoderRenderer(
                                            channel, remoteSurfaceView);
                                } else {
                                    vieAndroidAPI.AddRemoteRenderer(channel, remoteSurfaceView);
                                }
                                vieAndroidAPI.SetReceiveCodec(channel, codecType, bitRate, codecSizeWidth,
                                        codecSizeHeight, receiveFrameRate,99);
                                vieAndroidAPI.StartRender(channel);
                                vieAndroidAPI.StartReceive(channel);
                            }
                            if (enableVideoSend) {
                                vieAndroidAPI.SetSendCodec(channel, codecType, bitRate, codecSizeWidth,
                                        codecSizeHeight, sendFrameRate, sendPlayload);

                                // A negative result leaves cameraId at its earlier value, which
                                // stop and SetRotation then use.
                                int camId = vieAndroidAPI.StartCamera(channel,
                                        usingFrontCamera ? 1 : 0);
                                if (camId >= 0) {
                                    cameraId = camId;
                                }
                                vieAndroidAPI.StartSend(channel);
                            }
                            vieAndroidAPI.EnablePLI(channel, true);
                            ret = vieAndroidAPI.EnableNACK(channel, enableNack);

                            // Z-order is set before the view joins the layout, since Android
                            // applies setZOrderMediaOverlay only to a view not yet attached to a
                            // window.
                            if (enableVideoSend && mLlLocalSurface != null) {
                                localSurfaceView.setZOrderMediaOverlay(true);
                                mLlLocalSurface.addView(localSurfaceView);
                                localSurfaceView.setZOrderMediaOverlay(true);
                                localSurfaceView.bringToFront();
                            }
                            // Must be set before compensateCameraRotation, which only sends a
                            // rotation while video is running.
                            viERunning = true;

                            if (enableVideoSend) {
                                compensateCameraRotation();
                            }
                        }

                    }
                }
            }
        }
        return ret;
    }

    /**
     * 停止发送rtp的数据，即SIP的停止
     */
    public int stop(int handle) {
        // Saved because started is cleared at once; it shows whether a voice engine was created by
        // setupVoE even when no voice channel was started.
        boolean wasStarted = started;
        started = false;
        Log.d(TAG, "stopAll");
        if (vieAndroidAPI != null) {
            // A running voice channel is shut down by stopVoiceEngine, which also terminates the
            // voice engine.
            if (voERunning) {
                voERunning = false;
                stopVoiceEngine();
            } else if (wasStarted) {
                // Only setupVoE ran for voice, so only the engine needs terminating.
                if (vieAndroidAPI.VoE_Terminate() != 0) {
                    Log.d(TAG, "VoE terminate failed");
                }
            }
            // Render, receive and send stop before the renderer is removed and the channel
            // deleted; the camera stops last, then the video engine terminates. Views stay in
            // their layouts until resetVideoView.
            if (viERunning) {
                viERunning = false;
                vieAndroidAPI.StopRender(channel);
                vieAndroidAPI.StopReceive(channel);
                vieAndroidAPI.StopSend(channel);
                vieAndroidAPI.RemoveRemoteRenderer(channel);
                vieAndroidAPI.ViE_DeleteChannel(channel);
                channel = -1;
                vieAndroidAPI.StopCamera(cameraId);

                vieAndroidAPI.Terminate();
            }
        }
        return 0;
    }

    /**
     * 打开某个通道，不做任何处理
     *
     * @param handle
     * @param channelId 通道
     */
    @Deprecated
    public int enableChannel(int handle, int channelId) {
        return 0;
    }

    /**
     * 关闭某个通道，不做任何处理
     *
     * @param handle
     * @param channelId 通道
     */
    @Deprecated
    public int disableChannel(int handle, int channelId) {
        return 0;
    }

    /**
     * 抓图，不做任何处理
     *
     * @param handle 句柄
     * @return 0
     */
    @Deprecated
    public int snapshot(int handle) {
        return 0;
    }

    /**
     * 开始录制，不做任何处理
     *
     * @param handle      句柄
     * @param recordSound 是否录音
     * @param filename    文件名
     */
    @Deprecated
    public int startTakeRecord(int handle, int recordSound, String filename) {
        return 0;
    }

    /**
     * 停止录制，不做任何处理
     *
     * @param handle
     */
    @Deprecated
    public int stopTakeRecord(int handle) {
        return 0;
    }

    /**
     * 设置本地视频显示容器
     */
    public int setLocalVideoSurface(int handle, LinearLayout mLlLocalSurface) {
        this.mLlLocalSurface = mLlLocalSurface;
        return 0;
    }

    @Deprecated
    public int setLocalVideoSurface(int handle, SurfaceHolder mSurfaceHolder, int width, int height) {
        return 0;
    }

    /**
     * 设置对端视频显示容器
     */
    public int setRemoteVideoSurface(int handle, LinearLayout mLlRemoteSurface) {
        this.mLlRemoteSurface = mLlRemoteSurface;
        return 0;
    }

    @Deprecated
    public int setRemoteVideoSurface(int handle, SurfaceHolder mSurfaceHolder, int width, int height) {
        return 0;
    }

    /**
     * 将对端和本地的视频视图从容器中移除
     */
    public int resetVideoView(int handle) {
        // Each view is removed only if its layout was set; the views are set to null, and start
        // creates new ones.
        if (mLlRemoteSurface != null && remoteSurfaceView != null) {
            mLlRemoteSurface.removeView(remoteSurfaceView);
            remoteSurfaceView = null;
        }
        if (mLlLocalSurface != null && localSurfaceView != null) {
            mLlLocalSurface.removeView(localSurfaceView);
            localSurfaceView = null;
        }
        return 0;
    }

    /**
     * 设置摄像头的ID，不做任何处理
     */
    public int setCamera(int handle, int cameraId) {
        // The camera used by start and switchCamera comes from usingFrontCamera, not from this
        // argument.
        return 0;
    }

    /**
     * @param handle
     * @return 0
     */
    @Deprecated
    public int startRemotePreview(int handle) {
        return 0;
    }

    public void onOrientation(int orientation) {
        // A value of -1 is ignored and keeps the last known orientation.
        if (orientation == -1) {
            return;
        }
        currentDeviceOrientation = orientation;
        compensateCameraRotation();
    }

    public void switchSpeaker() {
        enableSpeaker = !enableSpeaker;
        routeAudio(enableSpeaker);
    }

    public void switchMic() {
        // The current flag is sent before it flips, so the first call passes true, the next false,
        // and so on; it acts on voiceChannel, so voice must be running.
        vieAndroidAPI.VoE_SetInputMuteStatus(voiceChannel, enableMute);
        enableMute = !enableMute;
    }

    public void switchCamera() {
        // The flag flips even when video is stopped, so the next start opens the chosen camera.
        usingFrontCamera = !usingFrontCamera;
        if (viERunning) {
            vieAndroidAPI.StopCamera(cameraId);
            // The local view leaves the layout while the camera restarts on the same channel and
            // is added again afterwards.
            if (mLlLocalSurface != null) mLlLocalSurface.removeView(localSurfaceView);
            int camId = vieAndroidAPI.StartCamera(channel, usingFrontCamera ? 1 : 0);
            if (camId >= 0) {
                cameraId = camId;
            }
            if (mLlLocalSurface != null) mLlLocalSurface.addView(localSurfaceView);
            // The new facing has its own mounting angle, so the total rotation is worked out
            // again.
            compensateCameraRotation();
        }
    }

    public int enableVoice() {
        // Only acts between start and stop, and only when no voice channel is running; it reuses
        // the ports and codec from the last parse.
        if (!voERunning && started) {
            enableVoice = true;
            startVoiceEngine();
        }
        return 0;
    }

    // tools ---------
    private int setupVoE() {
        // 音频配置
        vieAndroidAPI.VoE_Create(context);
        // The VoE_Create result is not checked; only a VoE_Init failure gives -1, which makes
        // start return -1.
        int ret = 0;
        // 语音引擎
        if (vieAndroidAPI.VoE_Init(enableTrace) != 0) {
            Log.d(TAG, "VoE init failed");
            ret = -1;
        }
        return ret;
    }

    private int startVoiceEngine() {
        int ret = 0;
        // Create channel
        voiceChannel = vieAndroidAPI.VoE_CreateChannel();
        // Only a failed channel creation returns -1; later steps that fail are logged and the
        // setup goes on, so voERunning still becomes true.
        if (voiceChannel < 0) {
            Log.d(TAG, "VoE create channel failed");
            ret = -1;
        } else {
            // Initialize local receive(play), do it first!
            if (vieAndroidAPI.VoE_SetLocalReceiver(voiceChannel, receivePortVoice) != 0) {
                Log.d(TAG, "VoE set local receiver failed");
            }
            if (vieAndroidAPI.VoE_StartListen(voiceChannel) != 0) {
                Log.d(TAG, "VoE start listen failed");
            }
            // route audio to speaker or earpiece
            routeAudio(enableSpeaker);

            // scale the current call volume to 0..255
            AudioManager mAudioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = mAudioManager.getStreamMaxVolume(0);
            int currentVolume = mAudioManager.getStreamVolume(0);
            // Integer math maps the call stream volume to 0..255; 3 of 5 gives 3 * 255 / 5 = 153.
            volumeLevel = currentVolume * 255 / maxVolume;

            if (vieAndroidAPI.VoE_SetSpeakerVolume(volumeLevel) != 0) {
                Log.d(TAG, "VoE set speaker volume failed");
            }
            if (vieAndroidAPI.VoE_StartPlayout(voiceChannel) != 0) {
                Log.d(TAG, "VoE start playout failed");
            }
            if (vieAndroidAPI.VoE_SetSendDestination(voiceChannel, destinationPortVoice,
                    remoteIp) != 0) {
                Log.d(TAG, "VoE set send  destination failed");
            }
            if (vieAndroidAPI.VoE_SetSendCodec(voiceChannel, voiceCodecType) != 0) {
                Log.d(TAG, "VoE set send codec failed");
            }
            if (vieAndroidAPI.VoE_SetECStatus(enableAECM) != 0) {
                Log.d(TAG, "VoE set EC Status failed");
            }
            if (vieAndroidAPI.VoE_SetAGCStatus(enableAGC) != 0) {
                Log.d(TAG, "VoE set AGC Status failed");
            }
            if (vieAndroidAPI.VoE_SetNSStatus(enableNS) != 0) {
                Log.d(TAG, "VoE set NS Status failed");
            }

            if (vieAndroidAPI.VoE_StartSend(voiceChannel) != 0) {
                Log.d(TAG, "VoE start send failed");
            }
            voERunning = true;
        }
        return ret;
    }

    private void stopVoiceEngine() {
        // Stop send
        if (vieAndroidAPI.VoE_StopSend(voiceChannel) != 0) {
            Log.d(TAG, "VoE stop send failed");
        }
        // Stop listen
        if (vieAndroidAPI.VoE_StopListen(voiceChannel) != 0) {
            Log.d(TAG, "VoE stop listen failed");
        }
        // Stop playout
        if (vieAndroidAPI.VoE_StopPlayout(voiceChannel) != 0) {
            Log.d(TAG, "VoE stop playout failed");
        }
        if (vieAndroidAPI.VoE_DeleteChannel(voiceChannel) != 0) {
            Log.d(TAG, "VoE delete channel failed");
        }
        // Cleared before the engine terminates, so later calls see no voice channel.
        voiceChannel = -1;
        // Terminate
        if (vieAndroidAPI.VoE_Terminate() != 0) {
            Log.d(TAG, "VoE terminate failed");
        }
    }

    private void routeAudio(boolean enableSpeaker) {
        if (vieAndroidAPI.VoE_SetLoudspeakerStatus(enableSpeaker) != 0) {
            Log.d(TAG, "VoE set louspeaker status failed");
        }
    }


    /**
     * Compensate for camera rotation.
     * <p>
     * Combines the camera's mounting orientation with the device orientation
     * (rounded to a multiple of 90 degrees, inverted for the front camera) and
     * passes the result to the engine when it changes.
     */
    public void compensateCameraRotation() {
        // Example: front camera mounted at 270 with the device at 90 gives inverse 270 and total
        // (270 + 270) % 360 = 180; a back camera at 90 with the device at 90 gives 180.
        int cameraOrientation = cameraOrientations[facingOf(usingFrontCamera)];
        // Before any onOrientation call the value is -1, which rounds to 0.
        int cameraRotation = roundRotation(currentDeviceOrientation);
        int totalCameraRotation;
        if (usingFrontCamera) {
            int inverseCameraRotation = (360 - cameraRotation) % 360;
            totalCameraRotation = (inverseCameraRotation + cameraOrientation) % 360;
        } else {
            totalCameraRotation = (cameraRotation + cameraOrientation) % 360;
        }

        // The engine is called only while video runs and the total differs from the last one sent,
        // so repeated sensor readings at the same angle send nothing.
        if (viERunning && totalCameraRotation != lastDisplayOrientation) {
            lastDisplayOrientation = totalCameraRotation;
            vieAndroidAPI.SetRotation(cameraId, totalCameraRotation);
        }
    }

    private static int facingOf(boolean usingFrontCamera) {
        // The facing constants double as indexes into cameraOrientations, 0 for back and 1 for
        // front.
        return usingFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    private static int roundRotation(int orientation) {
        // Rounds to the nearest quarter turn and wraps 360 to 0; 135 gives 1.5, rounded to 2, so
        // 180, while 315 gives 4 * 90 = 360, so 0.
        return (int) (Math.round(orientation / 90.0) * 90) % 360;
    }

    private void populateCameraOrientations() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, info);
            // Only the first camera found for each facing is recorded; later cameras with the same
            // facing are skipped.
            if (cameraOrientations[info.facing] == -1) {
                Log.d(TAG, "摄像头" + i + ":" + info.orientation);
                cameraOrientations[info.facing] = info.orientation;
            }
        }
    }

    public int sendDTMF(int handle, int dtmfKey) {
        // Returns 0 without calling the engine, whatever key is passed.
        return 0;
    }
}
