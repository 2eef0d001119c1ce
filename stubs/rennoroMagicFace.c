/*
 * Stand-in for the native face tracker "rennoroMagicFace" that MagicFaceApi loads (no registry
 * serves it). It finds the bright pixels (>= 128) of the frame's Y plane and answers in the layout
 * that FaceData.setFaceData reads: [0] face count, [1..6] pose, [7] feature count, 2 or 3 floats a
 * feature, the triangle count, then 3 indices a triangle. A frame with bright pixels gives one
 * face whose 4 features are the corners of their bounding box, its centre at pose [4] and [5],
 * and the triangles 0,1,2 and 0,2,3; a frame without any gives face count 0 and feature count 0.
 * Initialize and release keep nothing: each call passes its frame's size.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_rennoro_magicface_MagicFaceApi_rennoroMagicFaceInitialize(
        JNIEnv *env, jclass cls, jint width, jint height, jdouble fovx, jint nbLandmarks) {
}

JNIEXPORT void JNICALL Java_com_rennoro_magicface_MagicFaceApi_rennoroMagicFaceRelease(
        JNIEnv *env, jclass cls) {
}

static jfloatArray track(JNIEnv *env, jobject frame, jint width, jint height, int dims) {
    const unsigned char *y = (*env)->GetDirectBufferAddress(env, frame);
    jlong size = (*env)->GetDirectBufferCapacity(env, frame);
    int minX = width, minY = height, maxX = -1, maxY = -1;
    for (jlong i = 0; y != NULL && i < (jlong) width * height && i < size; i++) {
        if (y[i] >= 128) {
            int px = (int) (i % width), py = (int) (i / width);
            if (px < minX) minX = px;
            if (px > maxX) maxX = px;
            if (py < minY) minY = py;
            if (py > maxY) maxY = py;
        }
    }
    float out[8 + 4 * 3 + 1 + 6] = {0};
    int n = 8;
    if (maxX >= 0) {
        float corners[4][2] = {{minX, minY}, {maxX, minY}, {maxX, maxY}, {minX, maxY}};
        out[0] = 1;
        out[4] = (minX + maxX) / 2.0f;
        out[5] = (minY + maxY) / 2.0f;
        out[7] = 4;
        for (int c = 0; c < 4; c++) {
            out[n++] = corners[c][0];
            out[n++] = corners[c][1];
            if (dims == 3) out[n++] = 0;
        }
        int triangles[] = {2, 0, 1, 2, 0, 2, 3};
        for (int t = 0; t < 7; t++) out[n++] = triangles[t];
    }
    jfloatArray result = (*env)->NewFloatArray(env, n);
    (*env)->SetFloatArrayRegion(env, result, 0, n, out);
    return result;
}

JNIEXPORT jfloatArray JNICALL Java_com_rennoro_magicface_MagicFaceApi_rennoroMagicFaceDetectNonRigidFaces2D(
        JNIEnv *env, jclass cls, jobject frame, jint orientation, jint width, jint height, jint flags) {
    return track(env, frame, width, height, 2);
}

JNIEXPORT jfloatArray JNICALL Java_com_rennoro_magicface_MagicFaceApi_rennoroMagicFaceTrackNonRigidFaces2D(
        JNIEnv *env, jclass cls, jobject frame, jint orientation, jint width, jint height) {
    return track(env, frame, width, height, 2);
}

JNIEXPORT jfloatArray JNICALL Java_com_rennoro_magicface_MagicFaceApi_rennoroMagicFaceTrackNonRigidFaces3D(
        JNIEnv *env, jclass cls, jobject frame, jint orientation, jint width, jint height) {
    return track(env, frame, width, height, 3);
}
