/*
 * STAND-IN for the sensor maker's native library f3bc4usb (Android part, 002_palmsecure).
 * Not the maker's code: written from usb/PalmSecureDriver, whose JNI_initialize / JNI_cleanup it
 * implements, and whose private *_helper methods it calls. f3bc4jni (stubs/f3bc4jni.c built with
 * -DF3BC4_ANDROID) reaches the USB sensor only through the functions below, each of which calls
 * one helper of the driver object that JNI_initialize handed in.
 *
 * Sensor protocol (the stand-in's own; stubs/android/usbsensor answers it under Robolectric):
 *   OUT "CAPT" + 4 zero bytes  ->  IN width (4, LE), height (4, LE), width x height grey bytes
 *                                   (0 x 0: no palm on the sensor)
 *   OUT "INFO" + 4 zero bytes  ->  IN 32 bytes: serial, kind, firmware version, firmware level
 *                                   (4 bytes LE each), unit number (16 bytes, zero padded)
 */
#include <jni.h>
#include <string.h>

#define IOCTL_CHECK 2	/* PalmSecureDriver.USBLIB_IOCTL_CHECK */
#define IOCTL_INFO  3	/* PalmSecureDriver.USBLIB_IOCTL_INFO */

static jobject driver;			/* the PalmSecureDriver of JNI_initialize (global ref) */
static int users;				/* JNI_initialize calls (one per module load) not yet cleaned up */
static jclass   info_class;		/* PalmSecureDriver$IoctlInfo (global ref) */

JNIEXPORT jint JNICALL
Java_com_belnonex_frontech_palmsecure_usb_PalmSecureDriver_JNI_1initialize(JNIEnv *env, jobject self)
{
	jclass c;
	if (driver != NULL) (*env)->DeleteGlobalRef(env, driver);
	driver = (*env)->NewGlobalRef(env, self);
	users++;
	c = (*env)->FindClass(env, "com/belnonex/frontech/palmsecure/usb/PalmSecureDriver$IoctlInfo");
	if (c == NULL) return -1;
	if (info_class != NULL) (*env)->DeleteGlobalRef(env, info_class);
	info_class = (*env)->NewGlobalRef(env, c);
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_belnonex_frontech_palmsecure_usb_PalmSecureDriver_JNI_1cleanup(JNIEnv *env, jobject self)
{
	/* the driver stays while another loaded module still uses it */
	if (--users > 0) return 0;
	users = 0;
	if (driver != NULL) (*env)->DeleteGlobalRef(env, driver);
	driver = NULL;
	return 0;
}

static jmethodID helper(JNIEnv *env, const char *name, const char *sig)
{
	jclass c = (*env)->GetObjectClass(env, driver);
	return (*env)->GetMethodID(env, c, name, sig);
}

/* an exception thrown by a helper is cleared and counts as a failure */
static int failed(JNIEnv *env)
{
	if (!(*env)->ExceptionCheck(env)) return 0;
	(*env)->ExceptionClear(env);
	return 1;
}

int f3bc4usb_ready(void)
{
	return driver != NULL;
}

void f3bc4usb_close(JNIEnv *env);

/* open_helper: 1 when sensor number devNo was opened; the driver holds one sensor, so the one it
   holds is closed first */
int f3bc4usb_open(JNIEnv *env, int devNo)
{
	jboolean ok;
	if (driver == NULL) return 0;
	f3bc4usb_close(env);
	ok = (*env)->CallBooleanMethod(env, driver, helper(env, "open_helper", "(I)Z"), (jint) devNo);
	return !failed(env) && ok;
}

void f3bc4usb_close(JNIEnv *env)
{
	if (driver == NULL) return;
	(*env)->CallVoidMethod(env, driver, helper(env, "close_helper", "()V"));
	failed(env);
}

/* ioctl_helper(CHECK): 0 when the sensor is open */
int f3bc4usb_check(JNIEnv *env)
{
	jint r;
	if (driver == NULL) return -1;
	r = (*env)->CallIntMethod(env, driver, helper(env, "ioctl_helper", "(ILjava/lang/Object;)I"),
			(jint) IOCTL_CHECK, NULL);
	return failed(env) ? -1 : r;
}

/* ioctl_helper(INFO): the driver's version, zero terminated */
int f3bc4usb_version(JNIEnv *env, char *out, int size)
{
	jobject info;
	jbyteArray v;
	jint r, n;
	out[0] = 0;
	if (driver == NULL || info_class == NULL) return -1;
	info = (*env)->NewObject(env, info_class,
			(*env)->GetMethodID(env, info_class, "<init>", "(Lcom/belnonex/frontech/palmsecure/usb/PalmSecureDriver;)V"),
			driver);
	if (failed(env) || info == NULL) return -1;
	r = (*env)->CallIntMethod(env, driver, helper(env, "ioctl_helper", "(ILjava/lang/Object;)I"),
			(jint) IOCTL_INFO, info);
	if (failed(env) || r != 0) return -1;
	v = (*env)->GetObjectField(env, info, (*env)->GetFieldID(env, info_class, "version", "[B"));
	if (v == NULL) return -1;
	n = (*env)->GetArrayLength(env, v);
	if (n > size - 1) n = size - 1;
	(*env)->GetByteArrayRegion(env, v, 0, n, (jbyte *) out);
	out[n] = 0;
	return 0;
}

/* write_helper / read_helper over a direct buffer: the byte count, or -1 */
static long transfer(JNIEnv *env, const char *name, void *buf, long size)
{
	jobject bb;
	jlong r;
	if (driver == NULL) return -1;
	bb = (*env)->NewDirectByteBuffer(env, buf, (jlong) size);
	if (bb == NULL) return -1;
	r = (*env)->CallLongMethod(env, driver, helper(env, name, "(Ljava/nio/ByteBuffer;)J"), bb);
	(*env)->DeleteLocalRef(env, bb);
	return failed(env) ? -1 : (long) r;
}

long f3bc4usb_write(JNIEnv *env, void *buf, long size)
{
	/* the command also goes through the driver's dump() */
	jbyteArray a = (*env)->NewByteArray(env, (jsize) size);
	if (a != NULL && driver != NULL) {
		(*env)->SetByteArrayRegion(env, a, 0, (jsize) size, (const jbyte *) buf);
		(*env)->CallVoidMethod(env, driver, helper(env, "dump", "([B)V"), a);
		failed(env);
	}
	return transfer(env, "write_helper", buf, size);
}

long f3bc4usb_read(JNIEnv *env, void *buf, long size)
{
	return transfer(env, "read_helper", buf, size);
}

/* getSysInfo_helper: 40 bytes (two SHA-1 digests); 0 when filled */
int f3bc4usb_sysinfo(JNIEnv *env, unsigned char *out40)
{
	jobject bb;
	jint r;
	if (driver == NULL) return -1;
	memset(out40, 0, 40);
	bb = (*env)->NewDirectByteBuffer(env, out40, 40);
	if (bb == NULL) return -1;
	r = (*env)->CallIntMethod(env, driver, helper(env, "getSysInfo_helper", "(Ljava/nio/ByteBuffer;)I"), bb);
	return failed(env) ? -1 : r;
}
