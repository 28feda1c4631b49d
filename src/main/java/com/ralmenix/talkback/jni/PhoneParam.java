package com.ralmenix.talkback.jni;

/**
 * SIP信令信息参数类
 *
 */
public class PhoneParam {
    /**
     * 不激活
     */
    public final static int DIRECT_INACTIVE = 0;
    /**
     * 仅接收
     */
    public final static int DIRECT_RECVONLY = 1;
    /**
     * 仅发送
     */
    public final static int DIRECT_SENDONLY = 2;
    /**
     * 收发
     */
    public final static int DIRECT_SENDRECV = 3;
    /**
     * 句柄
     */
    public int handle = -1;
    /**
     * 远程IP
     */
    public String remoteIP = "";
    /**
     * 本地IP
     */
    public String localIP = "";
    /**
     * 本地 audio port
     */
    public int localAudioPort = -1;
    /**
     * 本地 video port
     */
    public int localVideoPort = -1;
    /**
     * 远程 audio port
     */
    public int remoteAudioPort = -1;
    /**
     * 远程 video port
     */
    public int remoteVideoPort = -1;

    /**
     * 音频格式
     */
    public int audioPayload = -1;
    /**
     * 视频格式
     */
    public int videoPayload = -1;

    /**
     * 音频传送方向
     */
    public int audioDirect = 0;
    /**
     * 视频传送方向
     */
    public int videoDirect = 0;

    /**
     * 包时间
     */
    public int packettime = 20;
    /**
     * 带宽
     */
    public int bandWidth = 30;
    /**
     * 会话模式
     */
    public int mode = -1;
    /**
     * spec
     */
    public String spec = "";
    /**
     * 本地session id
     */
    public String localSessionid = "";
    /**
     * 远程session id
     */
    public String remoteSessionid = "";

    /**
     * 分辨率
     */
    public int resulotion = -1;
    /**
     * 视频宽
     */
    public int videoWidth = -1;
    /**
     * 视频高
     */
    public int videoHeight = -1;
    /**
     * 帧率
     */
    public int frameRate = -1;
    /**
     * 比特率
     */
    public int bitRate = -1;
    /**
     * 比特率类型
     */
    public int rateType = -1;
    /**
     * DTMF
     */
    public int dtmfInband = 0;

}
