/*
 * Robolectric tests of MagicFaceActivity's capture and tracking, of MagicFaceApi called directly,
 * and of how FaceData parses a result. Tests push NV21 frames through the shadow camera's preview
 * callback, then check the grabbed frame, the returned arrays or the parsed FaceData. Result
 * arrays hold a face count at index 0, six pose values, a feature count at index 7, the
 * coordinates, a triangle count, and then three indices per triangle.
 */
package com.rennoro.magicface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.opengl.GLES20;

import com.vw.plugins.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

/** All in one Robolectric configuration: the tracker's native library loads into one class loader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MagicFaceTest.Uploads.class)
public class MagicFaceTest {
    /** The GPU: keeps where the chroma (LUMINANCE_ALPHA) texture upload starts reading. */
    @Implements(GLES20.class)
    public static class Uploads {
        /**
         * Stays -1 until a LUMINANCE_ALPHA upload is seen, and nothing here resets it.
         */
        static int chromaStart = -1;

        @Implementation
        protected static void glTexImage2D(int target, int level, int internalformat, int width, int height,
                int border, int format, int type, Buffer pixels) {
            // The position is read at the moment the chroma upload is made.
            if (format == GLES20.GL_LUMINANCE_ALPHA) chromaStart = pixels.position();
        }
    }

    private static final int WIDTH = 640, HEIGHT = 480;
    /** What the stand-in tracker finds in face(): the box 100..200 x 50..150. */
    private static final float[] FACE_2D = {1, 0, 0, 0, 150, 100, 0, 4, 100, 50, 200, 50, 200, 150, 100, 150, 2, 0, 1, 2, 0, 2, 3};
    /**
     * A face count of 0, which FaceData treats as no face.
     */
    private static final float[] NO_FACE = new float[8];

    private MagicFaceActivity activity;

    @Before
    public void launch() {
        // Cameras 0 and 1 exist, so capture can open camera 1.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        activity = UnityHost.launch(MagicFaceActivity.class, null).get();
    }

    /** An NV21 frame whose Y plane is dark but for a bright box. */
    private static byte[] face() {
        // A 640 x 480 Y plane of 307200 bytes plus 153600 interleaved chroma bytes.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int y = 50; y <= 150; y++) {
            // Rows 50..150 and columns 100..200 get luminance 200; both ranges are inclusive
            // because the fill's end index is exclusive.
            Arrays.fill(frame, y * WIDTH + 100, y * WIDTH + 201, (byte) 200);
        }
        return frame;
    }

    /** The device's camera hands the preview one frame. */
    private void deliver(byte[] frame) {
        shadowOf(activity.mCameraFrameGrabber.mCamera).invokePreviewCallback(frame);
    }

    @Test
    public void videoCaptureGivesLatestFrame() {
        activity.rennoroMagicFaceInitializeVideoCapture(1, false);
        byte[] frame = face();
        deliver(frame);

        byte[] grabbed = activity.rennoroGrabVideoFrame();
        // The grabbed buffer may be longer, so only the frame's length is compared.
        assertArrayEquals(frame, Arrays.copyOf(grabbed, frame.length));
        activity.rennoroMagicFaceReleaseVideoCapture();
        assertEquals(0, activity.mCameraFrameGrabber.getCameraPreviewWidth());
    }

    @Test
    public void trackingReturnsTrackerResultAndParsesIt() {
        activity.rennoroMagicFaceInitializeVideoCapture(1, false);
        deliver(face());

        // The 2D result is the tracker's array, unchanged.
        assertArrayEquals(FACE_2D, activity.rennoroMagicFaceTrackNonRigidFaces2D(1, 2, 1), 0f);
        // NV21's interleaved V and U bytes follow the Y plane.
        assertEquals(WIDTH * HEIGHT, Uploads.chromaStart);
        FaceData data = activity.mCameraFrameGrabber.getCurrentFaceData();
        assertEquals(1, data.getNbrFaceDetected());
        // The box's four corners, as x, y pairs starting at result index 8.
        assertArrayEquals(new float[] {100, 50, 200, 50, 200, 150, 100, 150}, Arrays.copyOf(data.getFaceFeatures2D(), 8), 0f);
        // The buffer is left rewound at 0, even though the chroma upload began at 307200.
        assertEquals(0, data.getPtrByteBufferYUV().position());

        // 3D is chosen for the next frame; its features have z = 0.
        activity.rennoroMagicFaceTrackNonRigidFaces3D(1, 2, 1);
        deliver(face());
        float[] result3D = activity.rennoroMagicFaceTrackNonRigidFaces3D(1, 2, 1);
        // Starting at index 7: the count 4, then four x, y, z triples, then the triangle count 2,
        // which makes 14 values.
        assertArrayEquals(new float[] {4, 100, 50, 0, 200, 50, 0, 200, 150, 0, 100, 150, 0, 2},
                Arrays.copyOfRange(result3D, 7, 21), 0f);
        assertEquals(WIDTH * HEIGHT, Uploads.chromaStart);
    }

    @Test
    public void trackerCalls() {
        MagicFaceApi api = new MagicFaceApi();
        api.initialize(WIDTH, HEIGHT, 60.0, 68);
        ByteBuffer frame = ByteBuffer.allocateDirect(WIDTH * HEIGHT * 3 / 2);
        // A direct, all-zero frame finds no face.
        assertArrayEquals(NO_FACE, MagicFaceApi.rennoroMagicFaceDetectNonRigidFaces2D(frame, 1, WIDTH, HEIGHT, 0), 0f);
        frame.put(face()).rewind();
        assertArrayEquals(FACE_2D, MagicFaceApi.rennoroMagicFaceDetectNonRigidFaces2D(frame, 1, WIDTH, HEIGHT, 0), 0f);
        api.release();
        assertEquals(1, api.getOrientation());
    }

    @Test
    public void cameraModesOpenTheirSizes() {
        // Each row is mode, width, height; mode 7 lies outside 0..2 and opens 640 x 480, like mode
        // 1.
        int[][] sizes = {{0, 320, 240}, {1, 640, 480}, {2, 1280, 720}, {7, 640, 480}};
        for (int[] size : sizes) {
            activity.rennoroMagicFaceInitializeVideoCapture(size[0], true);
            assertEquals(size[1], activity.mCameraFrameGrabber.getCameraPreviewWidth());
            assertEquals(size[2], activity.mCameraFrameGrabber.getCameraPreviewHeight());
            activity.rennoroMagicFaceReleaseVideoCapture();
        }
        // The last capture opened camera 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void resultsBeforeCaptureAndBeforeAnyFrame() {
        // Before capture, and again after capture but before any frame, the 2D call gives {-1},
        // the 3D call gives {0}, and no frame is grabbed.
        assertArrayEquals(new float[] {-1}, activity.rennoroMagicFaceTrackNonRigidFaces2D(1, 2, 1), 0f);
        assertArrayEquals(new float[] {0}, activity.rennoroMagicFaceTrackNonRigidFaces3D(1, 2, 1), 0f);
        assertNull(activity.rennoroGrabVideoFrame());

        activity.rennoroMagicFaceInitializeVideoCapture(1, false);
        assertArrayEquals(new float[] {-1}, activity.rennoroMagicFaceTrackNonRigidFaces2D(1, 2, 1), 0f);
        assertArrayEquals(new float[] {0}, activity.rennoroMagicFaceTrackNonRigidFaces3D(1, 2, 1), 0f);
    }

    @Test
    public void ringAdvancesAndWraps() {
        activity.rennoroMagicFaceInitializeVideoCapture(0, false);
        CameraFrameGrabber grabber = activity.mCameraFrameGrabber;
        // Mode 0 is 320 x 240, so a frame is 115200 bytes.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        for (int i = 1; i <= 6; i++) {
            deliver(frame);
            // The i-th frame leaves the index at i mod the ring size, so it wraps to 0 after the
            // last buffer.
            assertEquals(i % grabber.maxByteBuffer, grabber.curByteBuffer);
        }
        assertEquals(6, grabber.mFrameNbr);
    }

    @Test
    public void faceDataLayout() {
        FaceData data = new FaceData();
        data.setFaceData(FACE_2D, false);
        // The feature count comes from index 7, and the triangle count 2 from index 16, which
        // follows the 8 coordinates.
        assertEquals(4, data.getFaceFeatureSize());
        assertEquals(2, data.getNbrTriangles());
        assertArrayEquals(new int[] {0, 1, 2, 0, 2, 3}, Arrays.copyOf(data.getTriangles(), 6));
        // Pose index 3 reads result index 4, whose value is 150.
        assertEquals(150, data.getCurrentPose()[3], 0f);

        // A frame with no face keeps the previous features and triangles.
        data.setFaceData(NO_FACE, false);
        assertEquals(0, data.getNbrFaceDetected());
        // The raw results take the new array, while the features and triangles are kept.
        assertArrayEquals(NO_FACE, data.getRawResults(), 0f);
        assertArrayEquals(new float[] {100, 50, 200, 50}, Arrays.copyOf(data.getFaceFeatures2D(), 4), 0f);
        assertEquals(2, data.getNbrTriangles());

        // One face, a zero pose, one 3D feature (5, 6, 7) and one triangle 0, 0, 0.
        float[] face3D = {1, 0, 0, 0, 0, 0, 0, 1, 5, 6, 7, 1, 0, 0, 0};
        data.setFaceData(face3D, true);
        assertArrayEquals(new float[] {5, 6, 7}, Arrays.copyOf(data.getFaceFeatures2D(), 3), 0f);
        assertEquals(1, data.getNbrTriangles());
    }
}
