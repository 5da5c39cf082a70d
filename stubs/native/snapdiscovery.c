/*
 * Stand-in for libsnapdiscovery.so, which CommandApplication loads by name. Snap discovery itself
 * is done in Java (com.zaldania.snap.SnapDevicePoll, a UDP request to the discovery address set in
 * the system properties snap.discovery.address / snap.discovery.port), so this library has nothing
 * to export but its load hook.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
