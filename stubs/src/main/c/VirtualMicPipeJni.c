/*
 * Stand-in for the mic's native pipe library VirtualMicPipeJni (a plain stand-in, not a rebuild of
 * it), loaded by com.ralsadex.virtualDevice.MicRTSPServer.ScreenSharedPipe. CreateDefaultPipe makes
 * the audio and video pipes <dir>/<package>/dft_a_pipe and dft_v_pipe as plain files, empty; Open,
 * Write and Close write the bytes into them for real. <dir> is the system property
 * virtualmic.dataDir, else /data/data.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static char audioPath[4096];
static char videoPath[4096];
static int audioFd = -1;
static int videoFd = -1;

static void dataDir(JNIEnv *env, char *out, size_t size)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jstring dir = (jstring) (*env)->CallStaticObjectMethod(env, system, get,
			(*env)->NewStringUTF(env, "virtualmic.dataDir"), (*env)->NewStringUTF(env, "/data/data"));
	const char *s = (*env)->GetStringUTFChars(env, dir, NULL);
	snprintf(out, size, "%s", s);
	(*env)->ReleaseStringUTFChars(env, dir, s);
}

static int makeEmpty(const char *path)
{
	int fd = open(path, O_WRONLY | O_CREAT | O_TRUNC, 0644);
	if (fd < 0)
		return -1;
	close(fd);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ralsadex_virtualDevice_MicRTSPServer_ScreenSharedPipe_nativeCreateDefaultPipe(
		JNIEnv *env, jobject self, jstring pkgName)
{
	char dir[4096];
	char pkgDir[4096];
	const char *pkg = (*env)->GetStringUTFChars(env, pkgName, NULL);
	dataDir(env, dir, sizeof dir);
	snprintf(pkgDir, sizeof pkgDir, "%s/%s", dir, pkg);
	(*env)->ReleaseStringUTFChars(env, pkgName, pkg);
	mkdir(pkgDir, 0755);
	snprintf(audioPath, sizeof audioPath, "%s/dft_a_pipe", pkgDir);
	snprintf(videoPath, sizeof videoPath, "%s/dft_v_pipe", pkgDir);
	return (makeEmpty(audioPath) == 0 && makeEmpty(videoPath) == 0) ? 0 : -1;
}

static jint openPipe(const char *path, int *fd)
{
	if (*fd < 0)
		*fd = open(path, O_WRONLY | O_APPEND);
	return *fd;
}

static void closePipe(int *fd)
{
	if (*fd >= 0)
		close(*fd);
	*fd = -1;
}

static jint writePipe(JNIEnv *env, int fd, jbyteArray data, jint size)
{
	if (fd < 0 || size <= 0)
		return size <= 0 ? size : -1;
	if (size > (*env)->GetArrayLength(env, data))
		size = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	ssize_t n = write(fd, bytes, size);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return (jint) n;
}

JNIEXPORT jint JNICALL Java_com_ralsadex_virtualDevice_MicRTSPServer_ScreenSharedPipe_nativeOpenVideo(JNIEnv *env, jobject self)
{
	return openPipe(videoPath, &videoFd);
}

JNIEXPORT void JNICALL Java_com_ralsadex_virtualDevice_MicRTSPServer_ScreenSharedPipe_nativeCloseVideo(JNIEnv *env, jobject self)
{
	closePipe(&videoFd);
}

JNIEXPORT jint JNICALL Java_com_ralsadex_virtualDevice_MicRTSPServer_ScreenSharedPipe_nativeWriteVideo(
		JNIEnv *env, jobject self, jbyteArray data, jint size)
{
	return writePipe(env, videoFd, data, size);
}

JNIEXPORT jint JNICALL Java_com_ralsadex_virtualDevice_MicRTSPServer_ScreenSharedPipe_nativeOpenAudio(JNIEnv *env, jobject self)
{
	return openPipe(audioPath, &audioFd);
}

JNIEXPORT void JNICALL Java_com_ralsadex_virtualDevice_MicRTSPServer_ScreenSharedPipe_nativeCloseAudio(JNIEnv *env, jobject self)
{
	closePipe(&audioFd);
}

JNIEXPORT jint JNICALL Java_com_ralsadex_virtualDevice_MicRTSPServer_ScreenSharedPipe_nativeWriteAudio(
		JNIEnv *env, jobject self, jbyteArray data, jint size)
{
	return writePipe(env, audioFd, data, size);
}
