/*
 * Stand-in for libgstplayer.so, the app's GStreamer player library, which needs the GStreamer
 * Android SDK and cannot be built for a desktop JVM. It implements the JNI functions of
 * com.zaldania.gstreamer.GStreamerPlayer plainly, without decoding or encoding video:
 * - a player runs one loop thread attached to the JVM; it reports onPlayerInitialized first;
 * - an RTSP source is "opened" by an RTSP DESCRIBE to the URI's host (port 554 unless given): a
 *   200 answer reports the size found in the SDP (a=framesize:<pt> <w>-<h> or
 *   a=x-dimensions:<w>,<h>) and data available; anything else reports a data timeout, after which
 *   the Java side plays again;
 * - a device-camera pipeline has data at once, at the size it was created with;
 * - a broadcast sends one plain RTP packet (payload type 96, the given SSRC, no SRTP protection,
 *   no real video) per frame interval to host:port, through the given descriptor or, when the
 *   descriptor is not valid (<= 0), a UDP socket of its own;
 * - a display surface is only acknowledged (display start / stop).
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define RTSP_TIMEOUT_S 3
#define DEFAULT_RTSP_PORT "554"
#define RTP_PAYLOAD_TYPE 96
#define RTP_CLOCK_RATE 90000

static JavaVM *java_vm;

/* Process-wide settings of GStreamerPlayer, recorded for the pipelines */
static pthread_mutex_t settings_lock = PTHREAD_MUTEX_INITIALIZER;
static jlong network_handle;
static char *base_address;

static jfieldID player_data_field;
static jmethodID on_player_initialized;
static jmethodID on_player_display_start;
static jmethodID on_player_display_stop;
static jmethodID on_player_display_size_changed;
static jmethodID on_player_data_available;
static jmethodID on_player_data_timeout;
static jmethodID on_player_broadcast_start;
static jmethodID on_player_broadcast_stop;

typedef struct {
    jobject player;                 /* global reference to the Java player */
    pthread_t thread;
    int thread_started;
    pthread_mutex_t lock;
    pthread_cond_t cond;
    int running;

    int camera;                     /* device-camera pipeline rather than RTSP */
    int camera_id, camera_width, camera_height;
    char *uri;
    int playing;
    int opened;                     /* the current source has been opened */
    int open_needed;

    int display;
    int display_orientation;
    int broadcast_orientation;

    int broadcasting;
    int broadcast_paused;
    int broadcast_fd;
    int broadcast_fd_owned;         /* opened here, so closed here */
    struct sockaddr_storage broadcast_addr;
    socklen_t broadcast_addr_len;
    uint32_t ssrc;
    uint16_t seq;
    uint32_t timestamp;
    int framerate;
} PlayerData;

JNIEXPORT jint JNICALL
JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) reserved;
    java_vm = vm;
    return JNI_VERSION_1_6;
}

/* Calls a void Java callback; the callbacks only post to the player's executor. */
static void call_void(JNIEnv *env, jobject obj, jmethodID method)
{
    (*env)->CallVoidMethod(env, obj, method);
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
}

static void call_size(JNIEnv *env, jobject obj, int width, int height)
{
    (*env)->CallVoidMethod(env, obj, on_player_display_size_changed, (jint) width, (jint) height);
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
}

static PlayerData *get_player_data(JNIEnv *env, jobject thiz)
{
    return (PlayerData *) (intptr_t) (*env)->GetLongField(env, thiz, player_data_field);
}

static char *copy_string(JNIEnv *env, jstring str)
{
    if (str == NULL)
        return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, str, chars);
    return copy;
}

/* Reads an SDP size attribute; leaves width and height unchanged when there is none. */
static void parse_sdp_size(const char *sdp, int *width, int *height)
{
    const char *attr;
    int w, h;
    if ((attr = strstr(sdp, "a=framesize:")) != NULL && sscanf(attr, "a=framesize:%*d %d-%d", &w, &h) == 2) {
        *width = w;
        *height = h;
    } else if ((attr = strstr(sdp, "a=x-dimensions:")) != NULL && sscanf(attr, "a=x-dimensions:%d,%d", &w, &h) == 2) {
        *width = w;
        *height = h;
    }
}

/*
 * Sends an RTSP DESCRIBE for uri. Returns 0 when the server answers 200, with the SDP size in
 * width/height if it gives one; -1 otherwise.
 */
static int rtsp_describe(const char *uri, int *width, int *height)
{
    char host[256], port[16];
    const char *start, *end, *colon;

    if (strncmp(uri, "rtsp://", 7) != 0)
        return -1;
    start = uri + 7;
    end = strchr(start, '/');
    if (end == NULL)
        end = start + strlen(start);
    colon = memchr(start, ':', (size_t) (end - start));
    if ((colon != NULL ? colon : end) - start >= (long) sizeof(host))
        return -1;
    if (colon != NULL) {
        snprintf(host, sizeof(host), "%.*s", (int) (colon - start), start);
        snprintf(port, sizeof(port), "%.*s", (int) (end - colon - 1), colon + 1);
    } else {
        snprintf(host, sizeof(host), "%.*s", (int) (end - start), start);
        snprintf(port, sizeof(port), "%s", DEFAULT_RTSP_PORT);
    }

    struct addrinfo hints = {0}, *res;
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0)
        return -1;
    int fd = socket(res->ai_family, res->ai_socktype, res->ai_protocol);
    if (fd < 0) {
        freeaddrinfo(res);
        return -1;
    }
    struct timeval timeout = {RTSP_TIMEOUT_S, 0};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof(timeout));
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof(timeout));
    int result = -1;
    if (connect(fd, res->ai_addr, res->ai_addrlen) == 0) {
        char request[1200];
        int len = snprintf(request, sizeof(request),
                           "DESCRIBE %s RTSP/1.0\r\nCSeq: 1\r\nAccept: application/sdp\r\n\r\n", uri);
        if (len < (int) sizeof(request) && send(fd, request, (size_t) len, 0) == len) {
            char response[8192];
            size_t total = 0;
            ssize_t n;
            char *body = NULL;
            long content_length = 0;
            /* read the header, then the announced body */
            while (total < sizeof(response) - 1 &&
                   (n = recv(fd, response + total, sizeof(response) - 1 - total, 0)) > 0) {
                total += (size_t) n;
                response[total] = '\0';
                if (body == NULL && (body = strstr(response, "\r\n\r\n")) != NULL) {
                    body += 4;
                    const char *cl = strstr(response, "Content-Length:");
                    if (cl != NULL && cl < body)
                        content_length = strtol(cl + 15, NULL, 10);
                }
                if (body != NULL && (long) (response + total - body) >= content_length)
                    break;
            }
            response[total] = '\0';
            if (strncmp(response, "RTSP/1.0 200", 12) == 0) {
                if (body != NULL)
                    parse_sdp_size(body, width, height);
                result = 0;
            }
        }
    }
    close(fd);
    freeaddrinfo(res);
    return result;
}

/* One RTP packet standing for one frame; called with the lock held. */
static void send_rtp_frame(PlayerData *data)
{
    static const unsigned char access_unit_delimiter[] = {0x09, 0xf0};
    unsigned char packet[12 + sizeof(access_unit_delimiter)];

    packet[0] = 0x80;                               /* version 2 */
    packet[1] = 0x80 | RTP_PAYLOAD_TYPE;            /* marker: last packet of the frame */
    packet[2] = (unsigned char) (data->seq >> 8);
    packet[3] = (unsigned char) data->seq;
    packet[4] = (unsigned char) (data->timestamp >> 24);
    packet[5] = (unsigned char) (data->timestamp >> 16);
    packet[6] = (unsigned char) (data->timestamp >> 8);
    packet[7] = (unsigned char) data->timestamp;
    packet[8] = (unsigned char) (data->ssrc >> 24);
    packet[9] = (unsigned char) (data->ssrc >> 16);
    packet[10] = (unsigned char) (data->ssrc >> 8);
    packet[11] = (unsigned char) data->ssrc;
    memcpy(packet + 12, access_unit_delimiter, sizeof(access_unit_delimiter));

    sendto(data->broadcast_fd, packet, sizeof(packet), 0,
           (struct sockaddr *) &data->broadcast_addr, data->broadcast_addr_len);
    data->seq++;
    data->timestamp += (uint32_t) (RTP_CLOCK_RATE / data->framerate);
}

static void close_broadcast_socket(PlayerData *data)
{
    if (data->broadcast_fd_owned && data->broadcast_fd > 0)
        close(data->broadcast_fd);
    data->broadcast_fd = -1;
    data->broadcast_fd_owned = 0;
}

static void *player_loop(void *arg)
{
    PlayerData *data = arg;
    JNIEnv *env;
    JavaVMAttachArgs attach_args = {JNI_VERSION_1_6, "gstplayer-loop", NULL};

    if ((*java_vm)->AttachCurrentThreadAsDaemon(java_vm, (void **) &env, &attach_args) != JNI_OK)
        return NULL;

    call_void(env, data->player, on_player_initialized);

    pthread_mutex_lock(&data->lock);
    while (data->running) {
        /* a camera is live on its own; an RTSP source is opened once playing */
        if (data->open_needed && (data->camera || (data->playing && data->uri != NULL))) {
            int camera = data->camera;
            int width = camera ? data->camera_width : 0;
            int height = camera ? data->camera_height : 0;
            char *uri = camera ? NULL : strdup(data->uri);
            data->open_needed = 0;
            pthread_mutex_unlock(&data->lock);

            int opened = camera || rtsp_describe(uri, &width, &height) == 0;
            if (opened) {
                if (width > 0 && height > 0)
                    call_size(env, data->player, width, height);
                call_void(env, data->player, on_player_data_available);
            } else {
                call_void(env, data->player, on_player_data_timeout);
            }
            free(uri);

            pthread_mutex_lock(&data->lock);
            data->opened = opened;
            continue;
        }

        struct timespec wake;
        clock_gettime(CLOCK_REALTIME, &wake);
        if (data->broadcasting && !data->broadcast_paused && data->broadcast_fd > 0) {
            send_rtp_frame(data);
            long interval_ns = 1000000000L / data->framerate;
            wake.tv_nsec += interval_ns;
        } else {
            wake.tv_sec += 1;
        }
        if (wake.tv_nsec >= 1000000000L) {
            wake.tv_sec++;
            wake.tv_nsec -= 1000000000L;
        }
        pthread_cond_timedwait(&data->cond, &data->lock, &wake);
    }
    pthread_mutex_unlock(&data->lock);

    (*java_vm)->DetachCurrentThread(java_vm);
    return NULL;
}

/* ---- GStreamerPlayer ---- */

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerClassInit(JNIEnv *env, jclass klass)
{
    player_data_field = (*env)->GetFieldID(env, klass, "player_data_ptr", "J");
    on_player_initialized = (*env)->GetMethodID(env, klass, "onPlayerInitialized", "()V");
    on_player_display_start = (*env)->GetMethodID(env, klass, "onPlayerDisplayStart", "()V");
    on_player_display_stop = (*env)->GetMethodID(env, klass, "onPlayerDisplayStop", "()V");
    on_player_display_size_changed = (*env)->GetMethodID(env, klass, "onPlayerDisplaySizeChanged", "(II)V");
    on_player_data_available = (*env)->GetMethodID(env, klass, "onPlayerDataAvailable", "()V");
    on_player_data_timeout = (*env)->GetMethodID(env, klass, "onPlayerDataTimeout", "()V");
    on_player_broadcast_start = (*env)->GetMethodID(env, klass, "onPlayerBroadcastStart", "()V");
    on_player_broadcast_stop = (*env)->GetMethodID(env, klass, "onPlayerBroadcastStop", "()V");
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerNewData(JNIEnv *env, jobject thiz)
{
    PlayerData *data = calloc(1, sizeof(PlayerData));
    data->player = (*env)->NewGlobalRef(env, thiz);
    pthread_mutex_init(&data->lock, NULL);
    pthread_cond_init(&data->cond, NULL);
    data->broadcast_fd = -1;
    (*env)->SetLongField(env, thiz, player_data_field, (jlong) (intptr_t) data);
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerNewPipeline(JNIEnv *env, jobject thiz)
{
    PlayerData *data = get_player_data(env, thiz);
    pthread_mutex_lock(&data->lock);
    data->camera = 0;
    pthread_mutex_unlock(&data->lock);
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerNewCameraPipeline(JNIEnv *env, jobject thiz,
                                                                          jint camera_id, jint width, jint height)
{
    PlayerData *data = get_player_data(env, thiz);
    pthread_mutex_lock(&data->lock);
    data->camera = 1;
    data->camera_id = camera_id;
    data->camera_width = width;
    data->camera_height = height;
    data->open_needed = 1;
    pthread_mutex_unlock(&data->lock);
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerStartLoop(JNIEnv *env, jobject thiz)
{
    PlayerData *data = get_player_data(env, thiz);
    pthread_mutex_lock(&data->lock);
    data->running = 1;
    pthread_mutex_unlock(&data->lock);
    data->thread_started = pthread_create(&data->thread, NULL, player_loop, data) == 0;
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerStopLoop(JNIEnv *env, jobject thiz)
{
    PlayerData *data = get_player_data(env, thiz);
    pthread_mutex_lock(&data->lock);
    data->running = 0;
    pthread_cond_signal(&data->cond);
    pthread_mutex_unlock(&data->lock);
    if (data->thread_started) {
        pthread_join(data->thread, NULL);
        data->thread_started = 0;
    }
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerSetURI(JNIEnv *env, jobject thiz, jstring uri)
{
    PlayerData *data = get_player_data(env, thiz);
    char *copy = copy_string(env, uri);
    pthread_mutex_lock(&data->lock);
    free(data->uri);
    data->uri = copy;
    data->opened = 0;
    data->open_needed = 1;
    pthread_cond_signal(&data->cond);
    pthread_mutex_unlock(&data->lock);
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerPlay(JNIEnv *env, jobject thiz)
{
    PlayerData *data = get_player_data(env, thiz);
    pthread_mutex_lock(&data->lock);
    data->playing = 1;
    /* playing again after a timeout retries the source */
    if (!data->opened)
        data->open_needed = 1;
    pthread_cond_signal(&data->cond);
    pthread_mutex_unlock(&data->lock);
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerPause(JNIEnv *env, jobject thiz)
{
    PlayerData *data = get_player_data(env, thiz);
    pthread_mutex_lock(&data->lock);
    data->playing = 0;
    pthread_mutex_unlock(&data->lock);
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerStop(JNIEnv *env, jobject thiz)
{
    PlayerData *data = get_player_data(env, thiz);
    pthread_mutex_lock(&data->lock);
    data->playing = 0;
    data->opened = 0;
    pthread_mutex_unlock(&data->lock);
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerSetDisplaySurface(JNIEnv *env, jobject thiz, jobject surface)
{
    PlayerData *data = get_player_data(env, thiz);
    pthread_mutex_lock(&data->lock);
    data->display = surface != NULL;
    pthread_mutex_unlock(&data->lock);
    if (surface != NULL)
        call_void(env, thiz, on_player_display_start);
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerFinalizeDisplaySurface(JNIEnv *env, jobject thiz)
{
    PlayerData *data = get_player_data(env, thiz);
    pthread_mutex_lock(&data->lock);
    int had_display = data->display;
    data->display = 0;
    pthread_mutex_unlock(&data->lock);
    if (had_display)
        call_void(env, thiz, on_player_display_stop);
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerSetDisplayOrientation(JNIEnv *env, jobject thiz, jint orientation)
{
    PlayerData *data = get_player_data(env, thiz);
    pthread_mutex_lock(&data->lock);
    data->display_orientation = orientation;
    pthread_mutex_unlock(&data->lock);
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerSetBroadcastOrientation(JNIEnv *env, jobject thiz, jint orientation)
{
    PlayerData *data = get_player_data(env, thiz);
    pthread_mutex_lock(&data->lock);
    data->broadcast_orientation = orientation;
    pthread_mutex_unlock(&data->lock);
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerStartBroadcast(JNIEnv *env, jobject thiz, jint fd, jboolean send_sps,
                                                                       jlong ssrc, jshortArray srtp_key, jint bitrate_kbps,
                                                                       jint framerate, jint orientation, jint width, jint height,
                                                                       jstring address, jint port)
{
    (void) send_sps; (void) srtp_key; (void) bitrate_kbps; (void) width; (void) height;
    PlayerData *data = get_player_data(env, thiz);
    char *host = copy_string(env, address);
    char service[16];
    struct addrinfo hints = {0}, *res = NULL;

    snprintf(service, sizeof(service), "%d", (int) port);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_DGRAM;
    int resolved = host != NULL && getaddrinfo(host, service, &hints, &res) == 0;
    free(host);
    if (!resolved) {
        fprintf(stderr, "gstplayer: cannot resolve broadcast address\n");
        return;
    }

    pthread_mutex_lock(&data->lock);
    close_broadcast_socket(data);
    if (fd > 0) {
        data->broadcast_fd = fd;
    } else {
        data->broadcast_fd = socket(res->ai_family, SOCK_DGRAM, 0);
        data->broadcast_fd_owned = 1;
    }
    memcpy(&data->broadcast_addr, res->ai_addr, res->ai_addrlen);
    data->broadcast_addr_len = res->ai_addrlen;
    freeaddrinfo(res);
    int started = data->broadcast_fd > 0;
    if (started) {
        data->broadcasting = 1;
        data->broadcast_paused = 0;
        data->ssrc = (uint32_t) ssrc;
        data->seq = (uint16_t) rand();
        data->timestamp = (uint32_t) rand();
        data->framerate = framerate > 0 ? framerate : 30;
        data->broadcast_orientation = orientation;
        pthread_cond_signal(&data->cond);
    }
    pthread_mutex_unlock(&data->lock);

    if (started)
        call_void(env, thiz, on_player_broadcast_start);
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerStopBroadcast(JNIEnv *env, jobject thiz)
{
    PlayerData *data = get_player_data(env, thiz);
    pthread_mutex_lock(&data->lock);
    int was_broadcasting = data->broadcasting;
    data->broadcasting = 0;
    close_broadcast_socket(data);
    pthread_mutex_unlock(&data->lock);
    if (was_broadcasting)
        call_void(env, thiz, on_player_broadcast_stop);
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerRestartBroadcastSink(JNIEnv *env, jobject thiz, jint fd, jboolean resync)
{
    (void) resync;
    PlayerData *data = get_player_data(env, thiz);
    pthread_mutex_lock(&data->lock);
    /* a new valid descriptor replaces the current one; otherwise the current one stays */
    if (fd > 0 && fd != data->broadcast_fd) {
        close_broadcast_socket(data);
        data->broadcast_fd = fd;
    }
    pthread_mutex_unlock(&data->lock);
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerRestartBroadcastEncoder(JNIEnv *env, jobject thiz)
{
    /* there is no encoder to restart */
    (void) env; (void) thiz;
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerPauseBroadcast(JNIEnv *env, jobject thiz)
{
    PlayerData *data = get_player_data(env, thiz);
    pthread_mutex_lock(&data->lock);
    data->broadcast_paused = 1;
    pthread_mutex_unlock(&data->lock);
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerResumeBroadcast(JNIEnv *env, jobject thiz)
{
    PlayerData *data = get_player_data(env, thiz);
    pthread_mutex_lock(&data->lock);
    data->broadcast_paused = 0;
    pthread_cond_signal(&data->cond);
    pthread_mutex_unlock(&data->lock);
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerSetNetwork(JNIEnv *env, jclass klass, jlong handle)
{
    (void) env; (void) klass;
    pthread_mutex_lock(&settings_lock);
    network_handle = handle;
    pthread_mutex_unlock(&settings_lock);
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerSetBaseAddress(JNIEnv *env, jclass klass, jstring address)
{
    (void) klass;
    char *copy = copy_string(env, address);
    pthread_mutex_lock(&settings_lock);
    free(base_address);
    base_address = copy;
    pthread_mutex_unlock(&settings_lock);
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerDumpGraph(JNIEnv *env, jobject thiz, jstring filename)
{
    /* there is no pipeline graph to dump */
    (void) env; (void) thiz; (void) filename;
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerFinalizePipeline(JNIEnv *env, jobject thiz)
{
    PlayerData *data = get_player_data(env, thiz);
    pthread_mutex_lock(&data->lock);
    free(data->uri);
    data->uri = NULL;
    data->camera = 0;
    data->opened = 0;
    data->open_needed = 0;
    data->broadcasting = 0;
    close_broadcast_socket(data);
    pthread_mutex_unlock(&data->lock);
}

JNIEXPORT void JNICALL
Java_com_zaldania_gstreamer_GStreamerPlayer_nativePlayerFinalizeData(JNIEnv *env, jobject thiz)
{
    PlayerData *data = get_player_data(env, thiz);
    if (data == NULL)
        return;
    (*env)->SetLongField(env, thiz, player_data_field, 0);
    (*env)->DeleteGlobalRef(env, data->player);
    pthread_cond_destroy(&data->cond);
    pthread_mutex_destroy(&data->lock);
    free(data->uri);
    free(data);
}
