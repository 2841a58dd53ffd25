/*
 * Stand-in for the mic's native RTSP server library VirtualMicRTSPServiceJni (a plain stand-in, not
 * a rebuild of it), loaded by com.ralsadex.virtualDevice.MicRTSPServer.ScreenSharedServiceStub. It
 * serves no stream: once LunchAudioVideo has named an audio source, GetRemoteURL reports
 * rtsp://127.0.0.1:8554/<audio file name>, and "" again after Stop.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char audio[4096];
static int running = 0;

static void copy(JNIEnv *env, jstring from, char *to, size_t size)
{
	const char *s;
	if (from == NULL)
		return;
	s = (*env)->GetStringUTFChars(env, from, NULL);
	snprintf(to, size, "%s", s);
	(*env)->ReleaseStringUTFChars(env, from, s);
}

JNIEXPORT jint JNICALL Java_com_ralsadex_virtualDevice_MicRTSPServer_ScreenSharedServiceStub_nativeLunchAudioVideo(
		JNIEnv *env, jobject self, jstring videoName, jstring videoParam, jstring audioName, jstring audioParam)
{
	if (audioName == NULL)
		return -1;
	copy(env, audioName, audio, sizeof audio);
	running = 1;
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_ralsadex_virtualDevice_MicRTSPServer_ScreenSharedServiceStub_nativeGetRemoteURL(
		JNIEnv *env, jobject self)
{
	char url[4500] = "";
	if (running) {
		const char *name = strrchr(audio, '/');
		snprintf(url, sizeof url, "rtsp://127.0.0.1:8554/%s", name ? name + 1 : audio);
	}
	return (*env)->NewStringUTF(env, url);
}

JNIEXPORT jint JNICALL Java_com_ralsadex_virtualDevice_MicRTSPServer_ScreenSharedServiceStub_nativeStop(JNIEnv *env, jobject self)
{
	running = 0;
	return 0;
}
