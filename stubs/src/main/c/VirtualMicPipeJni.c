/*
 * Stand-in for the mic's native pipe library VirtualMicPipeJni (a plain stand-in, not a rebuild of
 * it), loaded by com.ralsadex.virtualDevice.MicRTSPServer.ScreenSharedPipe. CreateDefaultPipe makes
 * the audio pipe <dir>/<package>/dft_a_pipe as a plain file, empty; OpenAudio, WriteAudio and
 * CloseAudio write the bytes into it for real. <dir> is the system property virtualmic.dataDir, else
 * /data/data. The video calls, which nothing calls, are left out.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static char audioPath[4096];
static int audioFd = -1;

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
	return makeEmpty(audioPath);
}

JNIEXPORT jint JNICALL Java_com_ralsadex_virtualDevice_MicRTSPServer_ScreenSharedPipe_nativeOpenAudio(JNIEnv *env, jobject self)
{
	if (audioFd < 0)
		audioFd = open(audioPath, O_WRONLY | O_APPEND);
	return audioFd;
}

JNIEXPORT void JNICALL Java_com_ralsadex_virtualDevice_MicRTSPServer_ScreenSharedPipe_nativeCloseAudio(JNIEnv *env, jobject self)
{
	if (audioFd >= 0)
		close(audioFd);
	audioFd = -1;
}

/* A size of 0 or less (a failed read of the recorder) is handed back as it is. */
JNIEXPORT jint JNICALL Java_com_ralsadex_virtualDevice_MicRTSPServer_ScreenSharedPipe_nativeWriteAudio(
		JNIEnv *env, jobject self, jbyteArray data, jint size)
{
	jbyte *bytes;
	ssize_t n;
	if (size <= 0)
		return size;
	if (audioFd < 0)
		return -1;
	if (size > (*env)->GetArrayLength(env, data))
		size = (*env)->GetArrayLength(env, data);
	bytes = (*env)->GetByteArrayElements(env, data, NULL);
	n = write(audioFd, bytes, size);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return (jint) n;
}
