/*
 * Unity activity that exposes camera capture and face tracking to the player: one call creates a
 * CameraFrameGrabber and starts the preview at a size picked by mode, and later calls read the
 * newest tracked frame. Each tracking call sets 2D or 3D mode and orientation for frames still to
 * come, returns the latest slot's raw result array and uploads that frame into two GL textures,
 * the Y plane and the interleaved chroma plane. Calls made before initialization return null or a
 * sentinel.
 */
package com.rennoro.magicface;

import android.opengl.GLES20;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import java.nio.ByteBuffer;

public class MagicFaceActivity extends UnityPlayerActivity {
	//=== Globals
	private static final String LOGTAG = MagicFaceActivity.class.getName();
    public CameraFrameGrabber 	mCameraFrameGrabber;

	//------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		
		Trace.d( LOGTAG, "onCreate called!" );
    }	

    //----------
    
    public void rennoroMagicFaceInitializeVideoCapture(int cameraMode, boolean isFrontal)
    {
    	Trace.d( LOGTAG, "Enter StartCameraAndInitialize function!" );
    	// Replaces any earlier grabber, which this method does not release.
    	mCameraFrameGrabber = new CameraFrameGrabber();
    	
		// Start preview
    	if(cameraMode == 0)
    		mCameraFrameGrabber.startPreview(320, 240, isFrontal);
    	else if(cameraMode == 2)
    		mCameraFrameGrabber.startPreview(1280, 720, isFrontal);
    	else
    		mCameraFrameGrabber.startPreview(640, 480, isFrontal);
    	
        // wait a bit until everything get initialized
        try {
            // Gives the camera time to start; the first frame may still come later, and tracking
            // calls return the sentinel until it does.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    public void rennoroMagicFaceReleaseVideoCapture()
    {
    	if (mCameraFrameGrabber != null ) {
    		mCameraFrameGrabber.releasePreview();
    	}
    }
    
    public byte[] rennoroGrabVideoFrame()
    {
    	if (mCameraFrameGrabber == null)
    		return null;

    	return mCameraFrameGrabber.grabVideoFrameAsByteArray();
    }
     
    public float[] rennoroMagicFaceTrackNonRigidFaces2D( int textureID_ptr, int uvTextureID_ptr, int deviceOrientation )
    {
    	// -1 marks no result in 2D; the 3D variant uses 0.
    	if (mCameraFrameGrabber == null)
    		return new float[] { -1 };

    	// The mode applies to frames tracked after this call, not to the result returned now.
    	mCameraFrameGrabber.Set3DFeatures(false);

    	float[] results = new float[1];
    	results[0] = -1;

    	int pWidth = mCameraFrameGrabber.getCameraPreviewWidth(); 
    	int pHeight = mCameraFrameGrabber.getCameraPreviewHeight();

    	// A zero size means no camera is open.
    	if ((pWidth == 0) || (pHeight == 0) || (mCameraFrameGrabber == null))
    		return results;

    	mCameraFrameGrabber.setDeviceOrientation(deviceOrientation);

    	FaceData faceData = mCameraFrameGrabber.getCurrentFaceData();

    	if (faceData != null) {
    		// The slot's own array; later frames replace it with new arrays rather than
    		// overwriting it.
    		results = faceData.getRawResults();

    		ByteBuffer frameYUV = faceData.getPtrByteBufferYUV();

    		if(frameYUV != null) {

    			// GL calls need a current GL context on the calling thread, so this runs on the
    			// render thread.
    			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID_ptr);
    			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
    			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
    			// The Y plane as a one-byte luminance texture; at 640x480 it reads bytes
    			// 0..307199.
    			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
    					pWidth,
    					pHeight,
    					0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, frameYUV);

    			// NV21 chroma follows the Y plane as interleaved V/U pairs, uploaded as a
    			// half-size two-channel texture: at 640x480, 320x240 texels of two bytes from
    			// offset 307200.
    			frameYUV.position(pWidth * pHeight);
    			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, uvTextureID_ptr);
    			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
    			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
    			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, (pWidth / 2),
    					(pHeight / 2),
    					0, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, frameYUV);
    			// Rewinding leaves the shared buffer at 0 for the other readers.
    			frameYUV.position(0);

    		} else {
    			results[0] = -1;
    		}
    	}
    	return results;
    }
    
    public float[] rennoroMagicFaceTrackNonRigidFaces3D( int textureID_ptr, int uvTextureID_ptr, int deviceOrientation ) 
    {
    	// Mirrors the 2D call with 0 as the no-result value.
    	if (mCameraFrameGrabber == null)
    		return new float[] { 0 };

    	mCameraFrameGrabber.Set3DFeatures(true);

    	float[] results = new float[1];
    	results[0] = 0;

    	int pWidth = mCameraFrameGrabber.getCameraPreviewWidth(); 
    	int pHeight = mCameraFrameGrabber.getCameraPreviewHeight();

    	if ((pWidth == 0) || (pHeight == 0) || (mCameraFrameGrabber == null))
    		return results;

    	mCameraFrameGrabber.setDeviceOrientation(deviceOrientation);

    	FaceData faceData = mCameraFrameGrabber.getCurrentFaceData();

    	if (faceData != null) {
    		results = faceData.getRawResults();

    		ByteBuffer frameYUV = faceData.getPtrByteBufferYUV();
    		if(frameYUV != null) {

    			// Same two uploads as the 2D call: luminance from offset 0, then chroma from
    			// width*height.
    			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID_ptr);
    			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
    			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
    			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
    					pWidth,
    					pHeight,
    					0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, frameYUV);

    			frameYUV.position(pWidth * pHeight);
    			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, uvTextureID_ptr);
    			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
    			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
    			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, (pWidth / 2),
    					(pHeight / 2),
    					0, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, frameYUV);
    			frameYUV.position(0);

    		}
    	}
    	return results;
    }    
}
