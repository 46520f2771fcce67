/*
 * The project's native libjadbd (net.fennora.sytaren.JAdbd loads it): the colour conversion the
 * projection calls, RGBA_8888 (srcFmt 1, srcStride in pixels) to YUV 4:2:0 for the encoder, dstFmt 3 =
 * planar I420 (Y, U, V) and 4 = semi-planar NV12 (Y, then U/V interleaved); BT.601 studio range,
 * chroma from the top-left pixel of each 2x2 block. checkself answers that no adb helper runs.
 */
#include <jni.h>

static unsigned char clamp(int v) {
    return (unsigned char) (v < 0 ? 0 : (v > 255 ? 255 : v));
}

JNIEXPORT jint JNICALL Java_net_fennora_sytaren_JAdbd_convertFormatNeon(JNIEnv *env, jclass cls, jint w, jint h,
        jint stride, jbyteArray srcArr, jint srcFmt, jbyteArray dstArr, jint dstFmt) {
    if (srcFmt != 1 || (dstFmt != 3 && dstFmt != 4) || w <= 0 || h <= 0 || stride < w || srcArr == NULL || dstArr == NULL) {
        return -1;
    }
    if ((*env)->GetArrayLength(env, srcArr) < (jsize) stride * h * 4 || (*env)->GetArrayLength(env, dstArr) < (jsize) w * h * 3 / 2) {
        return -2;
    }
    unsigned char *src = (unsigned char *) (*env)->GetByteArrayElements(env, srcArr, NULL);
    unsigned char *dst = (unsigned char *) (*env)->GetByteArrayElements(env, dstArr, NULL);
    unsigned char *yPlane = dst;
    unsigned char *uvPlane = dst + w * h;
    int cw = w / 2;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            const unsigned char *p = src + ((long) y * stride + x) * 4;
            int r = p[0], g = p[1], b = p[2];
            yPlane[y * w + x] = clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
            if ((x & 1) == 0 && (y & 1) == 0 && x / 2 < cw) {
                unsigned char u = clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                unsigned char v = clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                int ci = (y / 2) * cw + x / 2;
                if (dstFmt == 3) {
                    uvPlane[ci] = u;
                    uvPlane[(w / 2) * (h / 2) + ci] = v;
                } else {
                    uvPlane[ci * 2] = u;
                    uvPlane[ci * 2 + 1] = v;
                }
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, srcArr, (jbyte *) src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dstArr, (jbyte *) dst, 0);
    return 0;
}

JNIEXPORT jboolean JNICALL Java_net_fennora_sytaren_JAdbd_checkself(JNIEnv *env, jclass cls, jint virtualKeyMode) {
    return JNI_FALSE;
}
