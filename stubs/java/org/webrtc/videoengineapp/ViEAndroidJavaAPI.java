// Stand-in for the WebRTC video/voice engine JNI API (native library absent): one camera, one channel of each, every call succeeds.
package org.webrtc.videoengineapp;

import android.content.Context;
import android.view.SurfaceView;

public class ViEAndroidJavaAPI {
	/** What the app asked of the engine (mute, loudspeaker, camera), for tests to read. */
	public static final java.util.List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<String>();

	/**
	 * Loads no native library and ignores the context, unlike the WebRTC demo class, whose
	 * constructor loads its JNI library.
	 */
	public ViEAndroidJavaAPI(Context context) {
	}

	// video engine

	public int GetVideoEngine() {
		return 0;
	}

	public int Init(boolean enableTrace) {
		return 0;
	}

	public int Terminate() {
		return 0;
	}

	/**
	 * A fixed list, whereas the native method reports the codecs the engine actually supports.
	 */
	public String[] GetCodecs() {
		return new String[] { "VP8", "H264" };
	}

	public int CreateChannel(int voiceChannel) {
		return 0;
	}

	public int SetLocalReceiver(int channel, int port) {
		return 0;
	}

	public int SetSendDestination(int channel, int port, String ipaddr) {
		return 0;
	}

	public int SetExternalMediaCodecDecoderRenderer(int channel, SurfaceView view) {
		return 0;
	}

	public int AddRemoteRenderer(int channel, SurfaceView view) {
		return 0;
	}

	public int RemoveRemoteRenderer(int channel) {
		return 0;
	}

	public int SetReceiveCodec(int channel, int codecNum, int intbitRate, int width, int height, int frameRate, int payload) {
		return 0;
	}

	public int SetSendCodec(int channel, int codecNum, int intbitRate, int width, int height, int frameRate, int payload) {
		return 0;
	}

	public int StartRender(int channel) {
		return 0;
	}

	public int StopRender(int channel) {
		return 0;
	}

	public int StartReceive(int channel) {
		return 0;
	}

	public int StopReceive(int channel) {
		return 0;
	}

	public int StartSend(int channel) {
		return 0;
	}

	public int StopSend(int channel) {
		return 0;
	}

	public int ViE_DeleteChannel(int channel) {
		return 0;
	}

	/** Returns the camera id: 1 front, 0 back. */
	public int StartCamera(int channel, int cameraNum) {
		// Records the request for tests, then returns the number it was given, where the native
		// method starts a real camera.
		calls.add("camera " + cameraNum);
		return cameraNum;
	}

	public int StopCamera(int cameraId) {
		return 0;
	}

	public int SetRotation(int cameraId, int degrees) {
		return 0;
	}

	public int EnablePLI(int channel, boolean enable) {
		return 0;
	}

	public int EnableNACK(int channel, boolean enable) {
		return 0;
	}

	// voice engine

	public boolean VoE_Create(Context context) {
		return true;
	}

	public int VoE_Init(boolean enableTrace) {
		return 0;
	}

	public int VoE_Terminate() {
		return 0;
	}

	public String[] VoE_GetCodecs() {
		return new String[] { "PCMU type:0 freq:8000", "PCMA type:8 freq:8000", "telephone-event type:101 freq:8000" };
	}

	public int VoE_CreateChannel() {
		return 0;
	}

	public int VoE_DeleteChannel(int channel) {
		return 0;
	}

	public int VoE_SetLocalReceiver(int channel, int port) {
		return 0;
	}

	public int VoE_SetSendDestination(int channel, int port, String ipaddr) {
		return 0;
	}

	public int VoE_StartListen(int channel) {
		return 0;
	}

	public int VoE_StopListen(int channel) {
		return 0;
	}

	public int VoE_StartPlayout(int channel) {
		return 0;
	}

	public int VoE_StopPlayout(int channel) {
		return 0;
	}

	public int VoE_StartSend(int channel) {
		return 0;
	}

	public int VoE_StopSend(int channel) {
		return 0;
	}

	public int VoE_SetSendCodec(int channel, int index) {
		return 0;
	}

	public int VoE_SetSpeakerVolume(int volume) {
		return 0;
	}

	public int VoE_SetLoudspeakerStatus(boolean enable) {
		calls.add("speaker " + enable);
		return 0;
	}

	public int VoE_SetInputMuteStatus(int channel, boolean enable) {
		calls.add("mute " + enable);
		return 0;
	}

	public int VoE_SetECStatus(boolean enable) {
		return 0;
	}

	public int VoE_SetAGCStatus(boolean enable) {
		return 0;
	}

	public int VoE_SetNSStatus(boolean enable) {
		return 0;
	}
}
