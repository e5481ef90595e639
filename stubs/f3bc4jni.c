/*
 * STAND-IN for the sensor maker's JNI library f3bc4jni and the palm vein sensor behind it.
 * Not the maker's code and not its matching engine: written from the native declarations of
 * PalmSecureIf and the Java code around them, so that both parts run here.
 *
 * Built twice from this one source:
 *   001_palmsecure (desktop): the sensor is the file that F3BC4_PALM names, holding one frame
 *     (missing or empty: no palm). Its serial number and unit number come from
 *     F3BC4_SENSOR_SERIAL (default 1) and F3BC4_SENSOR_UNIT (default "UNIT0001").
 *   002_palmsecure (-DF3BC4_ANDROID): the sensors are the USB devices that usb/PalmSecureDriver
 *     accepts, reached only through its helpers (stubs/f3bc4usb.c); no GetExData, and the
 *     Android forms of GetTemplateInfoEx, F3BC4AndInit, SetLogPath, SetPvAPITrace, SetLogCallback.
 *
 * Frame: width (4 bytes LE), height (4 bytes LE), width x height grey bytes.
 * BIR (util/PalmSecureHelper's layout): Length (4, = 16 + data), HeaderVersion 1, Type 4,
 *   FormatOwner 0x0F3B, FormatID = sensor kind, Quality = share of palm pixels (non-zero, 0..100),
 *   Purpose as given, FactorsMask 0, extra size 0, signature 0, then the frame's pixels.
 * Matching: score = 1000 x equal pixels / the longer pixel count; a match from 900 up;
 *   FARAchieved is reported as the score.
 *
 * Return codes (also ErrorCode of GetErrorInfo, ErrorDetail = the API number below):
 *   0 OK, 101 bad argument, 102 module not loaded, 103 unknown module handle,
 *   104 unknown BIR handle, 105 no such sensor, 106 no palm on the sensor, 107 cancelled,
 *   108 Sense timed out, 109 ApAuthenticate refused (always), 110 buffer too small,
 *   111 sensor I/O failed, 112 no preset population.
 * GUI state callback steps (the Feedback argument; Result, ResultType and Action are 0):
 *   1 capture started, 2 frame taken (with the bitmap), 3 no palm. On Android a state callback that
 *   implements JAVA_BioAPI_GUI_STATE_CALLBACK_EX_IF also gets step 2 with a JAVA_PvAPI_GUI_GUIDE
 *   whose Pos is the centre (x, y) of the palm's (non-zero) pixels.
 * Android log: f3bc4_standin.log in the SetLogPath folder (and android.util.Log, tag F3BC4, once
 *   SetLogCallback was called); API trace: pvapi_trace.log in the SetPvAPITrace folder.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define OK               0
#define ERR_PARAM        101
#define ERR_NOT_LOADED   102
#define ERR_MODULE       103
#define ERR_BIR          104
#define ERR_NO_SENSOR    105
#define ERR_NO_PALM      106
#define ERR_CANCELLED    107
#define ERR_TIMEOUT      108
#define ERR_AUTH         109
#define ERR_BUFFER       110
#define ERR_IO           111
#define ERR_NO_POPULATION 112

#define STEP_START   1
#define STEP_CAPTURE 2
#define STEP_NO_PALM 3

enum { API_LOAD = 1, API_UNLOAD, API_ATTACH, API_DETACH, API_FREEBIR, API_GETBIR, API_SETGUI,
	API_CAPTURE, API_VERIFYMATCH, API_IDENTIFYMATCH, API_ENROLL, API_VERIFY, API_IDENTIFY,
	API_AUTH, API_SETPROFILE, API_GETEXDATA, API_SENSE, API_CANCEL, API_PRESETPROFILE,
	API_PRESETPOPULATION, API_SENSORINFO, API_LIBINFO, API_TEMPLATEINFO, API_INIT };

#define LIB_VERSION   1
#define MATCH_SCORE   900
#define MAX_AREA      513
#define MAX_MODULES   64
#define MAX_BIRS      1024
#define MAX_LOADED    16
#define MAX_SENSORS   8
#define MAX_RESULTS   30

#define JNIFN(name) JNIEXPORT jlong JNICALL Java_com_belnonex_frontech_palmsecure_PalmSecureIf_##name
#define PKG "com/belnonex/frontech/palmsecure/"

typedef struct { int w, h; unsigned char *px; } frame_t;

typedef struct {
	long serial, kind, fw_version, fw_level;
	char unit[17];
} sensor_t;

typedef struct { int n; unsigned char **bir; int *len; short type; int set; } population_t;

typedef struct {
	int used;
	jlong handle;
	int sensor_no;
	sensor_t sensor;
	jobject stream_cb, state_cb;		/* LOCAL_GUI_STREAMING_CB / LOCAL_GUI_STATE_CB */
	volatile int running, cancel;
	frame_t last;
	population_t pop;
	long prof_select, prof_value, prof_shared;
	char prof_text[64];
} module_t;

typedef struct { long level, code, detail, module; } errinfo_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct { char name[64]; int len, count; } loaded[MAX_LOADED];
static module_t modules[MAX_MODULES];
static jlong next_module = 1;
static struct { unsigned char *data; int len; } birs[MAX_BIRS];
static errinfo_t errors[MAX_AREA];
static jlong last_attached;
/* PreSetProfile: 0 none, 1 by serial and unit number, 2 by number; used by the next attach */
static struct { int mode; long serial, number; char unit[17]; } preset;
static char log_dir[512], trace_dir[512];
#ifdef F3BC4_ANDROID
static int log_callback;
#endif

/* ---------------------------------------------------------------- small helpers */

static void put32(unsigned char *p, unsigned long v)
{
	p[0] = v & 0xff; p[1] = (v >> 8) & 0xff; p[2] = (v >> 16) & 0xff; p[3] = (v >> 24) & 0xff;
}

static unsigned long get32(const unsigned char *p)
{
	return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned long) p[3] << 24);
}

static void set_long(JNIEnv *env, jobject box, jlong v)
{
	if (box == NULL) return;
	(*env)->SetLongField(env, box, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, box), "value", "J"), v);
}

static void set_int(JNIEnv *env, jobject box, jint v)
{
	if (box == NULL) return;
	(*env)->SetIntField(env, box, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, box), "value", "I"), v);
}

/* a Java byte[] as a malloc'd copy (NULL for null) */
static unsigned char *copy_bytes(JNIEnv *env, jbyteArray a, int *len)
{
	unsigned char *p;
	*len = 0;
	if (a == NULL) return NULL;
	*len = (*env)->GetArrayLength(env, a);
	p = malloc(*len + 1);
	(*env)->GetByteArrayRegion(env, a, 0, *len, (jbyte *) p);
	p[*len] = 0;
	return p;
}

static void copy_text(JNIEnv *env, jbyteArray a, char *out, int size)
{
	int n = 0;
	unsigned char *p = copy_bytes(env, a, &n);
	out[0] = 0;
	if (p == NULL) return;
	snprintf(out, size, "%s", (char *) p);
	free(p);
}

static void sleep_ms(long ms)
{
	struct timespec t = { ms / 1000, (ms % 1000) * 1000000L };
	nanosleep(&t, NULL);
}

static long now_ms(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000L + t.tv_nsec / 1000000L;
}

/* ---------------------------------------------------------------- log and trace */

static void append(const char *dir, const char *file, const char *line)
{
	char path[600];
	FILE *f;
	if (dir[0] == 0) return;
	snprintf(path, sizeof path, "%s/%s", dir, file);
	f = fopen(path, "a");
	if (f == NULL) return;
	fprintf(f, "%s\n", line);
	fclose(f);
}

static void log_line(JNIEnv *env, const char *fmt, ...)
{
	char line[256];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	append(log_dir, "f3bc4_standin.log", line);
#ifdef F3BC4_ANDROID
	if (log_callback) {
		jclass c = (*env)->FindClass(env, "android/util/Log");
		jstring tag = (*env)->NewStringUTF(env, "F3BC4");
		jstring msg = (*env)->NewStringUTF(env, line);
		if (c != NULL)
			(*env)->CallStaticIntMethod(env, c,
				(*env)->GetStaticMethodID(env, c, "i", "(Ljava/lang/String;Ljava/lang/String;)I"), tag, msg);
		if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
	}
#endif
}

/* every call ends here: the trace line, and the error kept for the native area handle */
static jlong done(JNIEnv *env, jint area, int api, jlong module, long ret)
{
	char line[128];
	snprintf(line, sizeof line, "api=%d area=%d module=%lld ret=%ld", api, (int) area, (long long) module, ret);
	append(trace_dir, "pvapi_trace.log", line);
	if (ret != OK) {
		errinfo_t *e = &errors[(area >= 0 && area < MAX_AREA) ? area : 0];
		pthread_mutex_lock(&lock);
		e->level = 1; e->code = ret; e->detail = api; e->module = (long) module;
		pthread_mutex_unlock(&lock);
		log_line(env, "error %ld in api %d", ret, api);
	}
	return ret;
}

/* ---------------------------------------------------------------- the sensor */

#ifdef F3BC4_ANDROID
int  f3bc4usb_ready(void);
int  f3bc4usb_open(JNIEnv *env, int devNo);
void f3bc4usb_close(JNIEnv *env);
int  f3bc4usb_check(JNIEnv *env);
int  f3bc4usb_version(JNIEnv *env, char *out, int size);
long f3bc4usb_write(JNIEnv *env, void *buf, long size);
long f3bc4usb_read(JNIEnv *env, void *buf, long size);
int  f3bc4usb_sysinfo(JNIEnv *env, unsigned char *out40);

static int open_sensor = -1;	/* the sensor number the driver holds open */

static int usb_command(JNIEnv *env, const char *op, void *reply, long size)
{
	unsigned char cmd[8] = { 0 };
	memcpy(cmd, op, 4);
	if (f3bc4usb_check(env) != 0) return ERR_IO;
	if (f3bc4usb_write(env, cmd, sizeof cmd) != (long) sizeof cmd) return ERR_IO;
	if (f3bc4usb_read(env, reply, size) != size) return ERR_IO;
	return OK;
}

static int sensor_info(JNIEnv *env, sensor_t *s)
{
	unsigned char r[32];
	int ret = usb_command(env, "INFO", r, sizeof r);
	if (ret != OK) return ret;
	s->serial = get32(r); s->kind = get32(r + 4); s->fw_version = get32(r + 8); s->fw_level = get32(r + 12);
	memcpy(s->unit, r + 16, 16); s->unit[16] = 0;
	return OK;
}

static int sensor_open(JNIEnv *env, int no, sensor_t *s)
{
	if (!f3bc4usb_open(env, no)) return ERR_NO_SENSOR;
	open_sensor = no;
	return sensor_info(env, s);
}

static void sensor_close(JNIEnv *env, int no)
{
	f3bc4usb_close(env);
	open_sensor = -1;
}

/* the sensors there are: each one is opened, asked for its INFO and closed */
static int sensor_list(JNIEnv *env, sensor_t *out)
{
	int n = 0, no, held = open_sensor;
	for (no = 0; no < MAX_SENSORS; no++) {
		if (!f3bc4usb_open(env, no)) continue;
		if (sensor_info(env, &out[n]) == OK) n++;
		f3bc4usb_close(env);
	}
	if (held >= 0) f3bc4usb_open(env, held);
	open_sensor = held;
	return n;
}

static int sensor_frame(JNIEnv *env, int no, frame_t *f)
{
	unsigned char hdr[8];
	long n;
	int ret;
	/* the driver holds one sensor open: another module's sensor is opened again */
	if (open_sensor != no) {
		if (!f3bc4usb_open(env, no)) return ERR_NO_SENSOR;
		open_sensor = no;
	}
	ret = usb_command(env, "CAPT", hdr, sizeof hdr);
	if (ret != OK) return ret;
	f->w = get32(hdr); f->h = get32(hdr + 4);
	n = (long) f->w * f->h;
	if (n <= 0) return ERR_NO_PALM;
	f->px = malloc(n);
	if (f3bc4usb_read(env, f->px, n) != n) { free(f->px); f->px = NULL; return ERR_IO; }
	return OK;
}

static void driver_version(JNIEnv *env, char *out, int size)
{
	if (f3bc4usb_version(env, out, size) != 0) out[0] = 0;
}
#else
static void desktop_sensor(sensor_t *s)
{
	const char *serial = getenv("F3BC4_SENSOR_SERIAL"), *unit = getenv("F3BC4_SENSOR_UNIT");
	memset(s, 0, sizeof *s);
	s->serial = serial ? atol(serial) : 1;
	snprintf(s->unit, sizeof s->unit, "%s", unit ? unit : "UNIT0001");
	s->kind = 1; s->fw_version = 1; s->fw_level = 0;
}

static int sensor_open(JNIEnv *env, int no, sensor_t *s)
{
	if (no != 0) return ERR_NO_SENSOR;
	desktop_sensor(s);
	return OK;
}

static void sensor_close(JNIEnv *env, int no) {}

static int sensor_list(JNIEnv *env, sensor_t *out)
{
	desktop_sensor(&out[0]);
	return 1;
}

static int sensor_frame(JNIEnv *env, int no, frame_t *f)
{
	const char *path = getenv("F3BC4_PALM");
	unsigned char hdr[8];
	long n;
	FILE *in = path ? fopen(path, "rb") : NULL;
	if (in == NULL) return ERR_NO_PALM;
	if (fread(hdr, 1, 8, in) != 8) { fclose(in); return ERR_NO_PALM; }
	f->w = get32(hdr); f->h = get32(hdr + 4);
	n = (long) f->w * f->h;
	if (n <= 0) { fclose(in); return ERR_NO_PALM; }
	f->px = malloc(n);
	if ((long) fread(f->px, 1, n, in) != n) { fclose(in); free(f->px); f->px = NULL; return ERR_IO; }
	fclose(in);
	return OK;
}

static void driver_version(JNIEnv *env, char *out, int size)
{
	snprintf(out, size, "DESKTOP");
}
#endif

/* ---------------------------------------------------------------- modules, BIRs */

static int is_loaded(const unsigned char *name, int len)
{
	int i;
	for (i = 0; i < MAX_LOADED; i++)
		if (loaded[i].count > 0 && loaded[i].len == len && memcmp(loaded[i].name, name, len) == 0) return i;
	return -1;
}

static module_t *find_module(jlong handle)
{
	int i;
	for (i = 0; i < MAX_MODULES; i++)
		if (modules[i].used && modules[i].handle == handle) return &modules[i];
	return NULL;
}

static void free_population(population_t *p)
{
	int i;
	for (i = 0; i < p->n; i++) free(p->bir[i]);
	free(p->bir); free(p->len);
	memset(p, 0, sizeof *p);
}

static void copy_population(JNIEnv *env, population_t *p, short type, jint n, jobjectArray a)
{
	int i;
	p->type = type; p->set = 1;
	p->n = (a == NULL) ? 0 : n;
	p->bir = calloc(p->n + 1, sizeof *p->bir);
	p->len = calloc(p->n + 1, sizeof *p->len);
	for (i = 0; i < p->n; i++)
		p->bir[i] = copy_bytes(env, (jbyteArray) (*env)->GetObjectArrayElement(env, a, i), &p->len[i]);
}

static jint keep_bir(unsigned char *data, int len)
{
	int i;
	pthread_mutex_lock(&lock);
	for (i = 1; i < MAX_BIRS; i++) {
		if (birs[i].data == NULL) {
			birs[i].data = data; birs[i].len = len;
			pthread_mutex_unlock(&lock);
			return i;
		}
	}
	pthread_mutex_unlock(&lock);
	free(data);
	return -1;
}

/* the pixels of a BIR in PalmSecureHelper's layout, or NULL */
static const unsigned char *bir_data(const unsigned char *bir, int len, long *n)
{
	if (bir == NULL || len < 24) return NULL;
	*n = (long) get32(bir) - 16;
	if (*n < 0 || 24 + *n > len) return NULL;
	return bir + 24;
}

static int quality(const frame_t *f)
{
	long i, n = (long) f->w * f->h, palm = 0;
	for (i = 0; i < n; i++) if (f->px[i]) palm++;
	return n ? (int) (palm * 100 / n) : 0;
}

static unsigned char *make_bir(const frame_t *f, int purpose, long kind, int *len)
{
	long n = (long) f->w * f->h;
	unsigned char *b = calloc(24 + n, 1);
	put32(b, 16 + n);
	b[4] = 1;				/* HeaderVersion */
	b[5] = 4;				/* Type */
	b[6] = 0x3b; b[7] = 0x0f;		/* FormatOwner */
	b[8] = kind & 0xff; b[9] = (kind >> 8) & 0xff;	/* FormatID */
	b[10] = (unsigned char) quality(f);
	b[11] = (unsigned char) purpose;
	memcpy(b + 24, f->px, n);
	*len = (int) (24 + n);
	return b;
}

static int score(const unsigned char *a, long na, const unsigned char *b, long nb)
{
	long i, same = 0, m = na < nb ? na : nb, n = na > nb ? na : nb;
	if (n == 0) return 0;
	for (i = 0; i < m; i++) if (a[i] == b[i]) same++;
	return (int) (same * 1000 / n);
}

/* ---------------------------------------------------------------- GUI callbacks */

#ifdef F3BC4_ANDROID
/* the seven-argument method of a state callback that implements JAVA_BioAPI_GUI_STATE_CALLBACK_EX_IF */
static void guide_callback(JNIEnv *env, jobject state_cb, long step, const frame_t *f, jbyteArray data)
{
	jclass lc = (*env)->GetObjectClass(env, state_cb);
	jobject cb = (*env)->GetObjectField(env, state_cb,
			(*env)->GetFieldID(env, lc, "stateCB", "L" PKG "JAVA_BioAPI_GUI_STATE_CALLBACK_IF;"));
	jobject ctx = (*env)->GetObjectField(env, state_cb, (*env)->GetFieldID(env, lc, "stateCBCtx", "Ljava/lang/Object;"));
	jclass ex = (*env)->FindClass(env, PKG "JAVA_BioAPI_GUI_STATE_CALLBACK_EX_IF");
	jclass bc, dc, gc;
	jobject bitmap, bdata, guide;
	jdoubleArray pos;
	jdouble xy[2] = { 0, 0 };
	long x, y, count = 0;
	if (cb == NULL || ex == NULL || !(*env)->IsInstanceOf(env, cb, ex)) return;

	for (y = 0; y < f->h; y++)
		for (x = 0; x < f->w; x++)
			if (f->px[y * f->w + x]) { xy[0] += x; xy[1] += y; count++; }
	if (count) { xy[0] /= count; xy[1] /= count; }

	bc = (*env)->FindClass(env, PKG "JAVA_BioAPI_GUI_BITMAP");
	dc = (*env)->FindClass(env, PKG "JAVA_BioAPI_DATA");
	gc = (*env)->FindClass(env, PKG "JAVA_PvAPI_GUI_GUIDE");
	bitmap = (*env)->AllocObject(env, bc);
	bdata = (*env)->AllocObject(env, dc);
	guide = (*env)->AllocObject(env, gc);
	(*env)->SetLongField(env, bdata, (*env)->GetFieldID(env, dc, "Length", "J"), (jlong) f->w * f->h);
	(*env)->SetObjectField(env, bdata, (*env)->GetFieldID(env, dc, "Data", "[B"), data);
	(*env)->SetLongField(env, bitmap, (*env)->GetFieldID(env, bc, "Width", "J"), f->w);
	(*env)->SetLongField(env, bitmap, (*env)->GetFieldID(env, bc, "Height", "J"), f->h);
	(*env)->SetObjectField(env, bitmap, (*env)->GetFieldID(env, bc, "Bitmap", "L" PKG "JAVA_BioAPI_DATA;"), bdata);
	pos = (*env)->NewDoubleArray(env, 2);
	(*env)->SetDoubleArrayRegion(env, pos, 0, 2, xy);
	(*env)->SetObjectField(env, guide, (*env)->GetFieldID(env, gc, "Pos", "[D"), pos);
	(*env)->SetLongField(env, guide, (*env)->GetFieldID(env, gc, "State", "J"), step);

	(*env)->CallLongMethod(env, cb, (*env)->GetMethodID(env, ex, "JAVA_BioAPI_GUI_STATE_CALLBACK",
			"(Ljava/lang/Object;JSJSL" PKG "JAVA_BioAPI_GUI_BITMAP;L" PKG "JAVA_PvAPI_GUI_GUIDE;)J"),
			ctx, (jlong) 0, (jshort) 0, (jlong) step, (jshort) 0, bitmap, guide);
}
#endif

static void gui_state(JNIEnv *env, module_t *m, long step, const frame_t *f)
{
	jobject cb = m->state_cb;
	jbyteArray data = NULL;
	if (cb == NULL) return;
	if (f != NULL) {
		data = (*env)->NewByteArray(env, f->w * f->h);
		(*env)->SetByteArrayRegion(env, data, 0, f->w * f->h, (const jbyte *) f->px);
	}
	(*env)->CallLongMethod(env, cb, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cb), "CALLBACK", "(JSJSJJ[B)J"),
			(jlong) 0, (jshort) 0, (jlong) step, (jshort) 0,
			(jlong) (f ? f->w : 0), (jlong) (f ? f->h : 0), data);
	if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
#ifdef F3BC4_ANDROID
	if (f != NULL) guide_callback(env, cb, step, f, data);
	if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
#endif
}

static void gui_stream(JNIEnv *env, module_t *m, const frame_t *f)
{
	jobject cb = m->stream_cb;
	jbyteArray data;
	if (cb == NULL) return;
	data = (*env)->NewByteArray(env, f->w * f->h);
	(*env)->SetByteArrayRegion(env, data, 0, f->w * f->h, (const jbyte *) f->px);
	(*env)->CallLongMethod(env, cb, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cb), "CALLBACK", "(JJ[B)J"),
			(jlong) f->w, (jlong) f->h, data);
	if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

/* one capture: a frame from the module's sensor, shown to the GUI callbacks and kept as the last one */
static int capture(JNIEnv *env, module_t *m, frame_t *f)
{
	int ret;
	memset(f, 0, sizeof *f);
	gui_state(env, m, STEP_START, NULL);
	ret = sensor_frame(env, m->sensor_no, f);
	if (ret != OK) {
		gui_state(env, m, STEP_NO_PALM, NULL);
		return ret;
	}
	gui_stream(env, m, f);
	gui_state(env, m, STEP_CAPTURE, f);
	free(m->last.px);
	m->last = *f;
	m->last.px = malloc((long) f->w * f->h);
	memcpy(m->last.px, f->px, (long) f->w * f->h);
	log_line(env, "capture %dx%d module %lld", f->w, f->h, (long long) m->handle);
	return OK;
}

/* ---------------------------------------------------------------- BioAPI */

JNIFN(BioAPI_1ModuleLoad)(JNIEnv *env, jobject self, jint area, jbyteArray path)
{
	int len, i;
	unsigned char *name = copy_bytes(env, path, &len);
	long ret = ERR_PARAM;
	if (name != NULL && len > 0 && len <= 64) {
		pthread_mutex_lock(&lock);
		i = is_loaded(name, len);
		if (i < 0) for (i = 0; i < MAX_LOADED && loaded[i].count > 0; i++);
		ret = ERR_BUFFER;
		if (i < MAX_LOADED) {
			memcpy(loaded[i].name, name, len);
			loaded[i].len = len;
			loaded[i].count++;
			ret = OK;
		}
		pthread_mutex_unlock(&lock);
	}
	log_line(env, "ModuleLoad %s ret %ld", name ? (char *) name : "", ret);
	free(name);
	return done(env, area, API_LOAD, 0, ret);
}

JNIFN(BioAPI_1ModuleUnload)(JNIEnv *env, jobject self, jint area, jbyteArray path)
{
	int len, i;
	unsigned char *name = copy_bytes(env, path, &len);
	long ret = ERR_NOT_LOADED;
	pthread_mutex_lock(&lock);
	i = name ? is_loaded(name, len) : -1;
	if (i >= 0) { loaded[i].count--; ret = OK; }
	pthread_mutex_unlock(&lock);
	free(name);
	return done(env, area, API_UNLOAD, 0, ret);
}

JNIFN(BioAPI_1ModuleAttach)(JNIEnv *env, jobject self, jint area, jbyteArray path, jobject handle)
{
	int len, i, no = 0, n;
	unsigned char *name = copy_bytes(env, path, &len);
	long ret = OK;
	module_t *m = NULL;
	sensor_t found[MAX_SENSORS], s;

	if (name == NULL || is_loaded(name, len) < 0) ret = ERR_NOT_LOADED;
	free(name);
	if (ret == OK && preset.mode == 1) {
		n = sensor_list(env, found);
		for (no = 0; no < n; no++)
			if (found[no].serial == preset.serial && strcmp(found[no].unit, preset.unit) == 0) break;
		if (no == n) ret = ERR_NO_SENSOR;
	}
	else if (ret == OK && preset.mode == 2) {
		no = (int) preset.number;
	}
	if (ret != ERR_NOT_LOADED) preset.mode = 0;	/* used by this attach, found or not */
	if (ret == OK) ret = sensor_open(env, no, &s);
	if (ret == OK) {
		pthread_mutex_lock(&lock);
		for (i = 0; i < MAX_MODULES && m == NULL; i++) if (!modules[i].used) m = &modules[i];
		if (m != NULL) {
			memset(m, 0, sizeof *m);
			m->used = 1; m->handle = next_module++; m->sensor_no = no; m->sensor = s;
			last_attached = m->handle;
		}
		pthread_mutex_unlock(&lock);
		if (m == NULL) { sensor_close(env, no); ret = ERR_BUFFER; }
	}
	if (m != NULL) {
		set_long(env, handle, m->handle);
		log_line(env, "ModuleAttach sensor %d serial %ld module %lld", no, s.serial, (long long) m->handle);
	}
	return done(env, area, API_ATTACH, 0, ret);
}

JNIFN(BioAPI_1ModuleDetach)(JNIEnv *env, jobject self, jint area, jlong handle)
{
	module_t *m = find_module(handle);
	if (m == NULL) return done(env, area, API_DETACH, handle, ERR_MODULE);
	sensor_close(env, m->sensor_no);
	if (m->stream_cb) (*env)->DeleteGlobalRef(env, m->stream_cb);
	if (m->state_cb) (*env)->DeleteGlobalRef(env, m->state_cb);
	free(m->last.px);
	free_population(&m->pop);
	m->used = 0;
	return done(env, area, API_DETACH, handle, OK);
}

JNIFN(BioAPI_1FreeBIRHandle)(JNIEnv *env, jobject self, jint area, jlong module, jint bir)
{
	long ret = OK;
	if (find_module(module) == NULL) return done(env, area, API_FREEBIR, module, ERR_MODULE);
	pthread_mutex_lock(&lock);
	if (bir <= 0 || bir >= MAX_BIRS || birs[bir].data == NULL) ret = ERR_BIR;
	else { free(birs[bir].data); birs[bir].data = NULL; }
	pthread_mutex_unlock(&lock);
	return done(env, area, API_FREEBIR, module, ret);
}

JNIFN(BioAPI_1GetBIRFromHandle)(JNIEnv *env, jobject self, jint area, jlong module, jint bir, jbyteArray out)
{
	long ret = OK;
	if (find_module(module) == NULL) return done(env, area, API_GETBIR, module, ERR_MODULE);
	pthread_mutex_lock(&lock);
	if (bir <= 0 || bir >= MAX_BIRS || birs[bir].data == NULL) ret = ERR_BIR;
	else if (out == NULL || (*env)->GetArrayLength(env, out) < birs[bir].len) ret = ERR_BUFFER;
	else (*env)->SetByteArrayRegion(env, out, 0, birs[bir].len, (const jbyte *) birs[bir].data);
	pthread_mutex_unlock(&lock);
	return done(env, area, API_GETBIR, module, ret);
}

JNIFN(BioAPI_1SetGUICallbacks)(JNIEnv *env, jobject self, jint area, jlong module, jobject stream, jobject state)
{
	module_t *m = find_module(module);
	if (m == NULL) return done(env, area, API_SETGUI, module, ERR_MODULE);
	if (m->stream_cb) (*env)->DeleteGlobalRef(env, m->stream_cb);
	if (m->state_cb) (*env)->DeleteGlobalRef(env, m->state_cb);
	m->stream_cb = stream ? (*env)->NewGlobalRef(env, stream) : NULL;
	m->state_cb = state ? (*env)->NewGlobalRef(env, state) : NULL;
	return done(env, area, API_SETGUI, module, OK);
}

/* Capture and Enroll: a new BIR handle for the frame on the sensor */
static jlong capture_bir(JNIEnv *env, jint area, int api, jlong module, jshort purpose, jobject out)
{
	frame_t f;
	int len, ret;
	jint bir;
	unsigned char *data;
	module_t *m = find_module(module);
	if (m == NULL) return done(env, area, api, module, ERR_MODULE);
	ret = capture(env, m, &f);
	if (ret != OK) return done(env, area, api, module, ret);
	data = make_bir(&f, purpose, m->sensor.kind, &len);
	bir = keep_bir(data, len);
	free(f.px);
	if (bir < 0) return done(env, area, api, module, ERR_BUFFER);
	set_int(env, out, bir);
	return done(env, area, api, module, OK);
}

JNIFN(BioAPI_1Capture)(JNIEnv *env, jobject self, jint area, jlong module, jshort purpose, jobject out)
{
	return capture_bir(env, area, API_CAPTURE, module, purpose, out);
}

JNIFN(BioAPI_1Enroll)(JNIEnv *env, jobject self, jint area, jlong module, jshort purpose, jobject out)
{
	return capture_bir(env, area, API_ENROLL, module, purpose, out);
}

/* the pixels to match: a full BIR (Form 3) only */
static unsigned char *input_bir(JNIEnv *env, jshort form, jbyteArray bir, int *len)
{
	if (form != 3) return NULL;
	return copy_bytes(env, bir, len);
}

static jlong verify(JNIEnv *env, jint area, int api, jlong module, const unsigned char *live, long nlive,
		jshort form, jbyteArray stored, jobject result, jobject far)
{
	int len, s;
	long n;
	unsigned char *bir = input_bir(env, form, stored, &len);
	const unsigned char *data = bir_data(bir, len, &n);
	if (data == NULL) { free(bir); return done(env, area, api, module, ERR_PARAM); }
	s = score(live, nlive, data, n);
	free(bir);
	set_long(env, result, s >= MATCH_SCORE ? 1 : 0);
	set_int(env, far, s);
	return done(env, area, api, module, OK);
}

JNIFN(BioAPI_1Verify)(JNIEnv *env, jobject self, jint area, jlong module, jint maxfrr, jshort form,
		jbyteArray stored, jobject result, jobject far)
{
	frame_t f;
	jlong ret;
	int r;
	module_t *m = find_module(module);
	if (m == NULL) return done(env, area, API_VERIFY, module, ERR_MODULE);
	if (form != 3 || stored == NULL) return done(env, area, API_VERIFY, module, ERR_PARAM);
	r = capture(env, m, &f);
	if (r != OK) return done(env, area, API_VERIFY, module, r);
	ret = verify(env, area, API_VERIFY, module, f.px, (long) f.w * f.h, form, stored, result, far);
	free(f.px);
	return ret;
}

JNIFN(BioAPI_1VerifyMatch)(JNIEnv *env, jobject self, jint area, jlong module, jint maxfrr,
		jshort form1, jbyteArray bir1, jshort form2, jbyteArray bir2, jobject result, jobject far)
{
	int len;
	long n;
	jlong ret;
	unsigned char *first;
	const unsigned char *data;
	if (find_module(module) == NULL) return done(env, area, API_VERIFYMATCH, module, ERR_MODULE);
	first = input_bir(env, form1, bir1, &len);
	data = bir_data(first, len, &n);
	if (data == NULL) { free(first); return done(env, area, API_VERIFYMATCH, module, ERR_PARAM); }
	ret = verify(env, area, API_VERIFYMATCH, module, data, n, form2, bir2, result, far);
	free(first);
	return ret;
}

/* the members of the population that match, in order, up to the maximum asked */
static jlong identify(JNIEnv *env, jint area, int api, module_t *m, const unsigned char *live, long nlive,
		short type, jint count, jobjectArray members, jlong max, jobject found,
		jshortArray types, jlongArray index, jintArray far)
{
	population_t given = { 0 }, *p = &m->pop;
	long limit = max, hits = 0;
	int i;
	if (type == 2) {
		if (members == NULL || count <= 0) return done(env, area, api, m->handle, ERR_PARAM);
		copy_population(env, &given, type, count, members);
		p = &given;
	}
	else if (!p->set) return done(env, area, api, m->handle, ERR_NO_POPULATION);
	if (limit > MAX_RESULTS) limit = MAX_RESULTS;
	if (types && limit > (*env)->GetArrayLength(env, types)) limit = (*env)->GetArrayLength(env, types);
	for (i = 0; i < p->n && hits < limit; i++) {
		long n;
		const unsigned char *data = bir_data(p->bir[i], p->len[i], &n);
		int s = data ? score(live, nlive, data, n) : 0;
		if (s >= MATCH_SCORE) {
			jshort t = p->type;
			jlong at = i;
			jint fa = s;
			(*env)->SetShortArrayRegion(env, types, hits, 1, &t);
			(*env)->SetLongArrayRegion(env, index, hits, 1, &at);
			(*env)->SetIntArrayRegion(env, far, hits, 1, &fa);
			hits++;
		}
	}
	free_population(&given);
	set_long(env, found, hits);
	return done(env, area, api, m->handle, OK);
}

JNIFN(BioAPI_1Identify)(JNIEnv *env, jobject self, jint area, jlong module, jint maxfrr, jshort type,
		jint count, jobjectArray members, jlong max, jobject found, jshortArray types, jlongArray index, jintArray far)
{
	frame_t f;
	jlong ret;
	int r;
	module_t *m = find_module(module);
	if (m == NULL) return done(env, area, API_IDENTIFY, module, ERR_MODULE);
	r = capture(env, m, &f);
	if (r != OK) return done(env, area, API_IDENTIFY, module, r);
	ret = identify(env, area, API_IDENTIFY, m, f.px, (long) f.w * f.h, type, count, members, max, found, types, index, far);
	free(f.px);
	return ret;
}

JNIFN(BioAPI_1IdentifyMatch)(JNIEnv *env, jobject self, jint area, jlong module, jint maxfrr, jshort form,
		jbyteArray bir, jshort type, jint count, jobjectArray members, jlong max, jobject found,
		jshortArray types, jlongArray index, jintArray far)
{
	int len;
	long n;
	jlong ret;
	unsigned char *input;
	const unsigned char *data;
	module_t *m = find_module(module);
	if (m == NULL) return done(env, area, API_IDENTIFYMATCH, module, ERR_MODULE);
	input = input_bir(env, form, bir, &len);
	data = bir_data(input, len, &n);
	if (data == NULL) { free(input); return done(env, area, API_IDENTIFYMATCH, module, ERR_PARAM); }
	ret = identify(env, area, API_IDENTIFYMATCH, m, data, n, type, count, members, max, found, types, index, far);
	free(input);
	return ret;
}

/* ---------------------------------------------------------------- PvAPI */

JNIFN(PvAPI_1ApAuthenticate)(JNIEnv *env, jobject self, jint area, jbyteArray key)
{
#ifdef F3BC4_ANDROID
	unsigned char sys[40];
	if (f3bc4usb_ready()) f3bc4usb_sysinfo(env, sys);
#endif
	/* a licence check: the stand-in refuses every key */
	return done(env, area, API_AUTH, 0, ERR_AUTH);
}

JNIFN(PvAPI_1SetProfile__IJJJ)(JNIEnv *env, jobject self, jint area, jlong module, jlong select, jlong value)
{
	module_t *m = find_module(module);
	if (m == NULL) return done(env, area, API_SETPROFILE, module, ERR_MODULE);
	m->prof_select = (long) select; m->prof_value = (long) value;
	log_line(env, "SetProfile %ld = %ld", m->prof_select, m->prof_value);
	return done(env, area, API_SETPROFILE, module, OK);
}

JNIFN(PvAPI_1SetProfile__IJJ_3B)(JNIEnv *env, jobject self, jint area, jlong module, jlong select, jbyteArray text)
{
	module_t *m = find_module(module);
	if (m == NULL) return done(env, area, API_SETPROFILE, module, ERR_MODULE);
	m->prof_select = (long) select;
	copy_text(env, text, m->prof_text, sizeof m->prof_text);
	log_line(env, "SetProfile %ld = \"%s\"", m->prof_select, m->prof_text);
	return done(env, area, API_SETPROFILE, module, OK);
}

JNIFN(PvAPI_1SetProfile__IJJJ_3B)(JNIEnv *env, jobject self, jint area, jlong module, jlong select, jlong mode, jbyteArray key)
{
	module_t *m = find_module(module);
	if (m == NULL) return done(env, area, API_SETPROFILE, module, ERR_MODULE);
	m->prof_select = (long) select; m->prof_shared = (long) mode;
	copy_text(env, key, m->prof_text, sizeof m->prof_text);
	log_line(env, "SetProfile %ld shared %ld \"%s\"", m->prof_select, m->prof_shared, m->prof_text);
	return done(env, area, API_SETPROFILE, module, OK);
}

#ifndef F3BC4_ANDROID
JNIFN(PvAPI_1GetExData)(JNIEnv *env, jobject self, jint area, jlong module, jlong index, jobject length, jbyteArray out)
{
	unsigned char hdr[8];
	long n;
	module_t *m = find_module(module);
	if (m == NULL) return done(env, area, API_GETEXDATA, module, ERR_MODULE);
	if (m->last.px == NULL) return done(env, area, API_GETEXDATA, module, ERR_NO_PALM);
	n = (long) m->last.w * m->last.h;
	if (out == NULL || (*env)->GetArrayLength(env, out) < 8 + n) return done(env, area, API_GETEXDATA, module, ERR_BUFFER);
	put32(hdr, m->last.w); put32(hdr + 4, m->last.h);
	(*env)->SetByteArrayRegion(env, out, 0, 8, (const jbyte *) hdr);
	(*env)->SetByteArrayRegion(env, out, 8, n, (const jbyte *) m->last.px);
	set_long(env, length, 8 + n);
	return done(env, area, API_GETEXDATA, module, OK);
}
#endif

static void fill_error(JNIEnv *env, const errinfo_t *e, jobject level, jobject code, jobject detail, jobject module,
		jobject opt1, jobject opt2, jlongArray api, jobject info1, jobject info2, jlongArray info3)
{
	jlong a = e->detail;
	set_long(env, level, e->level); set_long(env, code, e->code);
	set_long(env, detail, e->detail); set_long(env, module, e->module);
	set_long(env, opt1, 0); set_long(env, opt2, 0);
	set_long(env, info1, 0); set_long(env, info2, 0);
	if (api != NULL && (*env)->GetArrayLength(env, api) > 0) (*env)->SetLongArrayRegion(env, api, 0, 1, &a);
}

JNIFN(PvAPI_1GetErrorInfo)(JNIEnv *env, jobject self, jint area, jobject level, jobject code, jobject detail,
		jobject module, jobject opt1, jobject opt2, jlongArray api, jobject info1, jobject info2, jlongArray info3)
{
	errinfo_t e;
	pthread_mutex_lock(&lock);
	e = errors[(area >= 0 && area < MAX_AREA) ? area : 0];
	pthread_mutex_unlock(&lock);
	fill_error(env, &e, level, code, detail, module, opt1, opt2, api, info1, info2, info3);
	return OK;
}

JNIFN(PvAPI_1Sense)(JNIEnv *env, jobject self, jint area, jlong module, jlong wait, jlong retry, jlong a3, jlong a4)
{
	long start = now_ms(), ret = ERR_TIMEOUT, step = retry > 0 ? retry * 100 : 10;
	module_t *m = find_module(module);
	if (m == NULL) return done(env, area, API_SENSE, module, ERR_MODULE);
	m->cancel = 0;
	m->running = 1;
	for (;;) {
		frame_t f = { 0 };
		long waited;
		int r = sensor_frame(env, m->sensor_no, &f);
		free(f.px);
		if (m->cancel) { ret = ERR_CANCELLED; break; }
		if (r == OK) { ret = OK; break; }
		if (r != ERR_NO_PALM) { ret = r; break; }
		if (now_ms() - start >= wait * 100) break;
		for (waited = 0; waited < step && !m->cancel; waited += 10) sleep_ms(10);
		if (m->cancel) { ret = ERR_CANCELLED; break; }
	}
	m->running = 0;
	m->cancel = 0;
	return done(env, area, API_SENSE, module, ret);
}

JNIFN(PvAPI_1Cancel)(JNIEnv *env, jobject self, jint area, jlong module, jobject level, jobject code, jobject detail,
		jobject emodule, jobject opt1, jobject opt2, jlongArray api, jobject info1, jobject info2, jlongArray info3)
{
	errinfo_t e = { 1, ERR_CANCELLED, API_CANCEL, (long) module };
	module_t *m = find_module(module);
	if (m == NULL) return done(env, area, API_CANCEL, module, ERR_MODULE);
	if (m->running) m->cancel = 1;
	fill_error(env, &e, level, code, detail, emodule, opt1, opt2, api, info1, info2, info3);
	return done(env, area, API_CANCEL, module, OK);
}

JNIFN(PvAPI_1PreSetProfile_11)(JNIEnv *env, jobject self, jint area, jlong flag, jlong serial, jbyteArray unit)
{
	if (unit == NULL) return done(env, area, API_PRESETPROFILE, 0, ERR_PARAM);
	preset.mode = 1;
	preset.serial = (long) serial;
	copy_text(env, unit, preset.unit, sizeof preset.unit);
	return done(env, area, API_PRESETPROFILE, 0, OK);
}

JNIFN(PvAPI_1PreSetProfile_12)(JNIEnv *env, jobject self, jint area, jlong flag, jlong number)
{
	preset.mode = 2;
	preset.number = (long) number;
	return done(env, area, API_PRESETPROFILE, 0, OK);
}

JNIFN(PvAPI_1PresetIdentifyPopulation)(JNIEnv *env, jobject self, jint area, jlong module, jshort type,
		jint count, jobjectArray members)
{
	module_t *m = find_module(module);
	if (m == NULL) return done(env, area, API_PRESETPOPULATION, module, ERR_MODULE);
	free_population(&m->pop);
	copy_population(env, &m->pop, type, count, members);
	return done(env, area, API_PRESETPOPULATION, module, OK);
}

JNIFN(PvAPI_1GetConnectSensorInfoEx)(JNIEnv *env, jobject self, jint area, jobject count, jlongArray serial,
		jobjectArray unit, jlongArray kind, jlongArray fwver, jlongArray fwlevel, jobjectArray reserve)
{
	sensor_t s[MAX_SENSORS];
	int i, n = sensor_list(env, s);
	if (n > (*env)->GetArrayLength(env, serial)) n = (*env)->GetArrayLength(env, serial);
	for (i = 0; i < n; i++) {
		jlong v;
		jbyteArray u = (*env)->NewByteArray(env, 16);
		(*env)->SetByteArrayRegion(env, u, 0, 16, (const jbyte *) s[i].unit);
		(*env)->SetObjectArrayElement(env, unit, i, u);
		v = s[i].serial; (*env)->SetLongArrayRegion(env, serial, i, 1, &v);
		v = s[i].kind; (*env)->SetLongArrayRegion(env, kind, i, 1, &v);
		v = s[i].fw_version; (*env)->SetLongArrayRegion(env, fwver, i, 1, &v);
		v = s[i].fw_level; (*env)->SetLongArrayRegion(env, fwlevel, i, 1, &v);
	}
	set_long(env, count, n);
	return done(env, area, API_SENSORINFO, 0, OK);
}

JNIFN(PvAPI_1GetLibraryInfo)(JNIEnv *env, jobject self, jint area, jobject libver, jobject liblevel, jobject libsub,
		jbyteArray drv, jobject fwver, jobject fwlevel, jobject kind, jobject extkind, jobject serial,
		jbyteArray unit, jobject loop, jobject compress, jobject drvkind, jobject edition, jbyteArray reserve)
{
	char version[16];
	sensor_t s;
	module_t *m = find_module(last_attached);
	memset(&s, 0, sizeof s);
	if (m != NULL) s = m->sensor;
	memset(version, 0, sizeof version);
	driver_version(env, version, sizeof version);
	set_long(env, libver, LIB_VERSION); set_long(env, liblevel, 0); set_long(env, libsub, 0);
	if (drv != NULL) (*env)->SetByteArrayRegion(env, drv, 0, 16, (const jbyte *) version);
	set_long(env, fwver, s.fw_version); set_long(env, fwlevel, s.fw_level);
	set_long(env, kind, s.kind); set_long(env, extkind, 0); set_long(env, serial, s.serial);
	if (unit != NULL) (*env)->SetByteArrayRegion(env, unit, 0, 16, (const jbyte *) s.unit);
	set_long(env, loop, 0); set_long(env, compress, 0); set_long(env, drvkind, 0); set_long(env, edition, 0);
	return done(env, area, API_LIBINFO, 0, OK);
}

/* GetTemplateInfoEx: read back from the BIR header */
static jlong template_info(JNIEnv *env, jint area, jlong module, jshort form, jbyteArray bir,
		jobject version, jobject kind, jobject guide, jobject compress, jobject extract, jobject index,
		jobject extkind, jobject m2, jobject dataext, jobject gmode)
{
	int len;
	long n;
	unsigned char *b;
	if (find_module(module) == NULL) return done(env, area, API_TEMPLATEINFO, module, ERR_MODULE);
	b = input_bir(env, form, bir, &len);
	if (bir_data(b, len, &n) == NULL) { free(b); return done(env, area, API_TEMPLATEINFO, module, ERR_PARAM); }
	set_long(env, version, b[4]);
	set_long(env, kind, b[8] | (b[9] << 8));
	set_long(env, guide, 0); set_long(env, compress, 0);
	set_long(env, extract, b[5]); set_long(env, index, b[11]);
	set_long(env, extkind, 0); set_long(env, m2, 0);
	set_long(env, dataext, b[10]); set_long(env, gmode, 0);
	free(b);
	return done(env, area, API_TEMPLATEINFO, module, OK);
}

#ifndef F3BC4_ANDROID
JNIFN(PvAPI_1GetTemplateInfoEx)(JNIEnv *env, jobject self, jint area, jlong module, jshort form, jbyteArray bir,
		jobject version, jobject kind, jobject guide, jobject compress, jobject extract, jobject index,
		jobject extkind, jobject m2, jobject dataext, jobject gmode, jbyteArray reserve)
{
	return template_info(env, area, module, form, bir, version, kind, guide, compress, extract, index,
			extkind, m2, dataext, gmode);
}
#else
JNIFN(PvAPI_1GetTemplateInfoEx)(JNIEnv *env, jobject self, jint area, jlong module, jshort form, jbyteArray bir,
		jobject version, jobject kind, jobject guide, jobject compress, jobject extract, jobject index,
		jobject extkind, jobject m2, jobject dataext, jobject gmode, jobject rext, jlongArray reserve,
		jlongArray multi, jbyteArray reserve2)
{
	set_long(env, rext, 0);
	return template_info(env, area, module, form, bir, version, kind, guide, compress, extract, index,
			extkind, m2, dataext, gmode);
}

/* ---------------------------------------------------------------- Android set-up */

JNIFN(PvAPI_1F3BC4AndInit)(JNIEnv *env, jobject self, jint area, jbyteArray path)
{
	char dir[512];
	copy_text(env, path, dir, sizeof dir);
	log_line(env, "F3BC4AndInit %s", dir);
	return done(env, area, API_INIT, 0, OK);
}

JNIFN(SetLogPath)(JNIEnv *env, jobject self, jint area, jbyteArray path)
{
	copy_text(env, path, log_dir, sizeof log_dir);
	log_line(env, "log in %s", log_dir);
	return OK;
}

JNIFN(SetPvAPITrace)(JNIEnv *env, jobject self, jint area, jbyteArray path)
{
	copy_text(env, path, trace_dir, sizeof trace_dir);
	log_line(env, "trace in %s", trace_dir);
	return OK;
}

JNIFN(SetLogCallback)(JNIEnv *env, jobject self, jint area)
{
	log_callback = 1;
	log_line(env, "log callback set");
	return OK;
}
#endif
