/*
 * Stand-in for libandroid_videocore.so, the native half of com.gensee.convert.VideoCoreLibrary
 * (the vendor's video core library is not available). It does the work the Java callers expect:
 *
 * OnRotationCropData(frame, targetW, targetH, fmt, rotate, capture, srcW, srcH)
 *   frame is a camera YV12 picture of srcW x srcH with Android strides (Y rows align(w,16), then
 *   V and U rows align(yStride/2,16)). rotate = angle (0/90/180/270, clockwise) + mode:
 *     mode 0: centre-crop the turned picture to targetW:targetH and scale to targetW x targetH;
 *     mode 1: no crop, the whole turned picture scaled into the target box (box turned to the
 *             picture's orientation), keeping its aspect;
 *     mode 2: centre-crop to 9:16 (portrait) or 16:9 (landscape), long side max(targetW,targetH).
 *   The result (tightly packed YV12, even sizes, nearest-neighbour) goes back in a new array to
 *   capture.onSinkCropRotationData(byte[] data, int width, int height, int rotate, int fmt).
 * RGBAtoYV12 / RGBABYTEtoYV12: RGBA pixels (ints holding bytes R,G,B,A in memory order, i.e.
 *   R = v & 0xff on little-endian; or plain bytes) to tightly packed YV12, BT.601 video range,
 *   chroma averaged over each 2x2 block.
 * YUVtoARBG: tightly packed YV12 to Android ARGB ints (0xAARRGGBB).
 * YUVtoRBGA: tightly packed YV12 to RGBA ints in the same memory order as RGBAtoYV12 reads.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define ALIGN16(x) (((x) + 15) & ~15)

static int clip(int v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }

/* turned-picture coordinate (rx, ry) to source coordinate for a clockwise angle */
static void to_source(int angle, int w, int h, int rx, int ry, int *sx, int *sy) {
    switch (angle) {
    case 90:  *sx = ry;         *sy = h - 1 - rx; break;
    case 180: *sx = w - 1 - rx; *sy = h - 1 - ry; break;
    case 270: *sx = w - 1 - ry; *sy = rx;         break;
    default:  *sx = rx;         *sy = ry;         break;
    }
}

JNIEXPORT void JNICALL Java_com_gensee_convert_VideoCoreLibrary_OnRotationCropData(
        JNIEnv *env, jclass cls, jbyteArray frame, jint tw, jint th, jint fmt, jint rotate,
        jobject capture, jint w, jint h) {
    if (frame == NULL || capture == NULL || w <= 1 || h <= 1) return;
    int mode = rotate % 90, angle = (rotate - mode) % 360;
    int yStride = ALIGN16(w), uvStride = ALIGN16(yStride / 2);
    int ySize = yStride * h, uvSize = uvStride * (h / 2);
    if ((*env)->GetArrayLength(env, frame) < ySize + 2 * uvSize) return;

    int sideways = angle == 90 || angle == 270;
    int rw = sideways ? h : w, rh = sideways ? w : h;          /* turned picture */
    if (tw <= 0 || th <= 0) { tw = rw; th = rh; }
    int ow = tw, oh = th;                                       /* output size */
    double cw = rw, ch = rh;                                    /* crop size */
    if (mode != 0 && ((rw < rh) != (tw < th))) { ow = th; oh = tw; }
    if (mode == 1) {
        double s = (double) ow / rw < (double) oh / rh ? (double) ow / rw : (double) oh / rh;
        ow = (int) (rw * s); oh = (int) (rh * s);
    } else if (mode == 2) {
        int lng = tw > th ? tw : th, sht = lng * 9 / 16;
        if (rw < rh) { ow = sht; oh = lng; } else { ow = lng; oh = sht; }
    }
    ow &= ~1; oh &= ~1;
    if (ow < 2 || oh < 2) return;
    if (mode != 1) {                                            /* centre crop to ow:oh */
        if ((double) rw / rh > (double) ow / oh) cw = (double) rh * ow / oh;
        else ch = (double) rw * oh / ow;
    }
    double cx = (rw - cw) / 2, cy = (rh - ch) / 2;

    jbyte *src = (*env)->GetByteArrayElements(env, frame, NULL);
    int oySize = ow * oh, ocSize = (ow / 2) * (oh / 2);
    unsigned char *dst = malloc(oySize + 2 * ocSize);
    const unsigned char *s = (const unsigned char *) src;
    for (int y = 0; y < oh; y++) {
        int ry = (int) (cy + (y + 0.5) * ch / oh);
        for (int x = 0; x < ow; x++) {
            int rx = (int) (cx + (x + 0.5) * cw / ow), sx, sy;
            to_source(angle, w, h, rx, ry, &sx, &sy);
            dst[y * ow + x] = s[sy * yStride + sx];
        }
    }
    for (int y = 0; y < oh / 2; y++) {
        int ry = (int) (cy + (2 * y + 1) * ch / oh);
        for (int x = 0; x < ow / 2; x++) {
            int rx = (int) (cx + (2 * x + 1) * cw / ow), sx, sy;
            to_source(angle, w, h, rx, ry, &sx, &sy);
            int c = (sy / 2) * uvStride + sx / 2;
            dst[oySize + y * (ow / 2) + x] = s[ySize + c];                  /* V */
            dst[oySize + ocSize + y * (ow / 2) + x] = s[ySize + uvSize + c]; /* U */
        }
    }
    (*env)->ReleaseByteArrayElements(env, frame, src, JNI_ABORT);

    jbyteArray out = (*env)->NewByteArray(env, oySize + 2 * ocSize);
    (*env)->SetByteArrayRegion(env, out, 0, oySize + 2 * ocSize, (const jbyte *) dst);
    free(dst);
    jclass c = (*env)->GetObjectClass(env, capture);
    jmethodID m = (*env)->GetMethodID(env, c, "onSinkCropRotationData", "([BIIII)V");
    if (m == NULL) { (*env)->ExceptionClear(env); return; }
    (*env)->CallVoidMethod(env, capture, m, out, ow, oh, rotate, fmt);
    (*env)->DeleteLocalRef(env, out);
}

/* pixel i of an RGBA source as r, g, b */
typedef void (*rgb_at)(const void *src, int i, int *r, int *g, int *b);
static void rgb_int(const void *src, int i, int *r, int *g, int *b) {
    unsigned int v = ((const unsigned int *) src)[i];
    *r = v & 0xff; *g = (v >> 8) & 0xff; *b = (v >> 16) & 0xff;
}
static void rgb_byte(const void *src, int i, int *r, int *g, int *b) {
    const unsigned char *p = (const unsigned char *) src + 4 * i;
    *r = p[0]; *g = p[1]; *b = p[2];
}

static void rgba_to_yv12(const void *src, rgb_at at, int w, int h, unsigned char *yuv) {
    int ySize = w * h, cw = w / 2, cSize = cw * (h / 2);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int r, g, b;
            at(src, y * w + x, &r, &g, &b);
            yuv[y * w + x] = (unsigned char) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
        }
    for (int y = 0; y < h / 2; y++)
        for (int x = 0; x < cw; x++) {
            int rs = 0, gs = 0, bs = 0;
            for (int k = 0; k < 4; k++) {
                int r, g, b;
                at(src, (2 * y + k / 2) * w + 2 * x + k % 2, &r, &g, &b);
                rs += r; gs += g; bs += b;
            }
            rs /= 4; gs /= 4; bs /= 4;
            yuv[ySize + y * cw + x] = (unsigned char) clip(((112 * rs - 94 * gs - 18 * bs + 128) >> 8) + 128);
            yuv[ySize + cSize + y * cw + x] = (unsigned char) clip(((-38 * rs - 74 * gs + 112 * bs + 128) >> 8) + 128);
        }
}

static void yv12_to_rgb(const unsigned char *yuv, int w, int h, jint *out, int argb) {
    int ySize = w * h, cw = w / 2, cSize = cw * (h / 2);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            int ci = (y / 2) * cw + x / 2;
            int c = yuv[y * w + x] - 16, d = yuv[ySize + cSize + ci] - 128, e = yuv[ySize + ci] - 128;
            int r = clip((298 * c + 409 * e + 128) >> 8);
            int g = clip((298 * c - 100 * d - 208 * e + 128) >> 8);
            int b = clip((298 * c + 516 * d + 128) >> 8);
            out[y * w + x] = argb ? (jint) (0xff000000u | (r << 16) | (g << 8) | b)
                                  : (jint) (0xff000000u | (b << 16) | (g << 8) | r);
        }
}

static int sizes_ok(JNIEnv *env, jarray a, int need, jarray b, int needB) {
    return a != NULL && b != NULL && (*env)->GetArrayLength(env, a) >= need
           && (*env)->GetArrayLength(env, b) >= needB;
}

JNIEXPORT void JNICALL Java_com_gensee_convert_VideoCoreLibrary_RGBAtoYV12(
        JNIEnv *env, jclass cls, jintArray rgba, jint w, jint h, jbyteArray yuv) {
    if (w < 2 || h < 2 || !sizes_ok(env, rgba, w * h, yuv, w * h * 3 / 2)) return;
    jint *src = (*env)->GetIntArrayElements(env, rgba, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, yuv, NULL);
    rgba_to_yv12(src, rgb_int, w, h, (unsigned char *) dst);
    (*env)->ReleaseIntArrayElements(env, rgba, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, yuv, dst, 0);
}

JNIEXPORT void JNICALL Java_com_gensee_convert_VideoCoreLibrary_RGBABYTEtoYV12(
        JNIEnv *env, jclass cls, jbyteArray rgba, jint w, jint h, jbyteArray yuv) {
    if (w < 2 || h < 2 || !sizes_ok(env, rgba, w * h * 4, yuv, w * h * 3 / 2)) return;
    jbyte *src = (*env)->GetByteArrayElements(env, rgba, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, yuv, NULL);
    rgba_to_yv12(src, rgb_byte, w, h, (unsigned char *) dst);
    (*env)->ReleaseByteArrayElements(env, rgba, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, yuv, dst, 0);
}

static void yuv_to(JNIEnv *env, jbyteArray yuv, jint w, jint h, jintArray rgba, int argb) {
    if (w < 2 || h < 2 || !sizes_ok(env, yuv, w * h * 3 / 2, rgba, w * h)) return;
    jbyte *src = (*env)->GetByteArrayElements(env, yuv, NULL);
    jint *dst = (*env)->GetIntArrayElements(env, rgba, NULL);
    yv12_to_rgb((const unsigned char *) src, w, h, dst, argb);
    (*env)->ReleaseByteArrayElements(env, yuv, src, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, rgba, dst, 0);
}

JNIEXPORT void JNICALL Java_com_gensee_convert_VideoCoreLibrary_YUVtoARBG(
        JNIEnv *env, jclass cls, jbyteArray yuv, jint w, jint h, jintArray rgba) {
    yuv_to(env, yuv, w, h, rgba, 1);
}

JNIEXPORT void JNICALL Java_com_gensee_convert_VideoCoreLibrary_YUVtoRBGA(
        JNIEnv *env, jclass cls, jbyteArray yuv, jint w, jint h, jintArray rgba) {
    yuv_to(env, yuv, w, h, rgba, 0);
}
