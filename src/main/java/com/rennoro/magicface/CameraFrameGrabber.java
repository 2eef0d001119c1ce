/*
 * Opens an Android camera, streams NV21 preview frames into a callback, runs each frame through
 * the native face tracker and keeps the frame and its result in a ring of FaceData slots.
 * startPreview must run first: it opens the camera, sizes the slots from the preview size the
 * camera accepted and queues one callback buffer. The callback fills the slot after curByteBuffer,
 * tracks it in 2D or 3D per m3DFeatures, then advances curByteBuffer and sets mNewFrameAvailable,
 * which the getters read. stopPreview releases the camera and its texture.
 */
package com.rennoro.magicface;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CameraFrameGrabber 
{
	private static final String LOGTAG = CameraFrameGrabber.class.getName();
	/**
	 * Null whenever no camera is open; the size getters then report 0.
	 */
	protected Camera mCamera;
	protected ByteBuffer[] mByteBufferCameraFrame;
	/**
	 * Index of the slot holding the newest tracked frame; the callback moves it only after that
	 * slot is fully written.
	 */
	protected int curByteBuffer = 0;
	/**
	 * Ring size and the length of mFaceData, so it sets how many recent frames stay intact.
	 */
	protected int maxByteBuffer = 5;
	protected boolean mRGB_Mode = false;
	private FaceData[] mFaceData; 	// tracking result
	private int mCameraWidth = 0;
	private int mCameraHeight = 0; 
	private boolean m3DFeatures = false;
	private SurfaceTexture mSurfaceTexture;
	
	public void Set3DFeatures(boolean mode) { m3DFeatures = mode; }
	
	/**
	 * The only buffer given to the camera; startPreview allocates it and surfaceChanged queues it
	 * again.
	 */
	byte[] buffer1 = null;
	byte[] buffer2 = null;
	byte[] buffer3 = null;
	
	//Statistics
	public int mFrameNbr=0;
	/**
	 * False until the first frame is tracked, so the getters that check it return null before
	 * then; stopPreview leaves it set.
	 */
	boolean mNewFrameAvailable = false;
	private int mIdxOrientation = 1;

	public void setDeviceOrientation(int idxOrientation)
	{
		mIdxOrientation = idxOrientation;
	}
	
	/** 
	 * Get the camera instance
	 */
	public static Camera getCameraInstance(boolean useFrontal)
	{
		Trace.d(LOGTAG, "Opening Camera");
		Camera c = null;
		int idx;
		// Front maps to index 1 and back to index 0, without querying which way each camera faces.
		if (useFrontal) {
			idx = 1; // open front camera
		} else {
			idx = 0;
		}
	    try { 
	        c = Camera.open(idx);
	        Trace.i(LOGTAG, "Camera opened");
	    } catch (Exception e)
	    {
	    	// Failure is only logged and null is returned, so callers must check the result.
	    	Trace.e(LOGTAG, "failed to open Camera");	    	
	    }
	    return c; 
	}

	/** 
	 * Initialize the camera preview
	 */	
	public void startPreview(int width,int height,boolean useFrontal) {
		Trace.d(LOGTAG, "Enter surfaceCreated function!");
		if(Camera.getNumberOfCameras() < 1)
			return;
		// A camera opened earlier is released first, since opening a camera this process still
		// holds fails.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	    // Create a Camera instance
	    mCamera = CameraFrameGrabber.getCameraInstance(useFrontal);
	    if ( mCamera == null  ) {
	    	return;
	    }
		
		//Set size and format for Camera Preview
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setPreviewSize(width,height);

		parameters.setPreviewFormat(ImageFormat.NV21);
		try {
			mCamera.setParameters(parameters);
		}catch (Exception e) {
			Trace.i(LOGTAG, "Exception when setting camera parameters : " + e.toString());
			return;
		}
		
		// Read back so slot sizes and tracker dimensions use the size the camera actually
		// accepted.
		parameters = mCamera.getParameters();
		Trace.d(LOGTAG, "Camera Parameters: " + parameters.getPreviewSize().width);
		Trace.d(LOGTAG, "Camera Parameters: " + parameters.getPreviewSize().height);
		// NV21 is 12 bits per pixel, so 640x480 needs 640*480*12/8 = 460800 bytes; each buffer
		// gets one extra byte.
		int bitsPerPixel = ImageFormat.getBitsPerPixel(parameters.getPreviewFormat());
		Trace.d(LOGTAG, "Camera Parameters: " + bitsPerPixel);
		
		
		mCameraWidth = parameters.getPreviewSize().width;
		mCameraHeight = parameters.getPreviewSize().height;
		
		mFaceData = new FaceData[maxByteBuffer];
		for(int i=0;i<maxByteBuffer;i++)
		{
			mFaceData[i] = new FaceData();
			// A direct buffer in native byte order per slot, which the native tracker reads.
			ByteBuffer bb = ByteBuffer.allocateDirect(mCameraWidth*mCameraHeight*bitsPerPixel/8+1);
			bb.order(ByteOrder.nativeOrder());
			mFaceData[i].setPtrByteBufferYUV(bb);
		}				

        try {
        	
        	// The camera needs a preview target before startPreview; a texture on name 0 serves
        	// until surfaceChanged passes the caller's texture.
        	mSurfaceTexture = new SurfaceTexture(0);
        	mCamera.setPreviewTexture(mSurfaceTexture);
           	        	
	  	    // With only this buffer queued, the camera delivers a frame only after the callback
	  	    // hands it back, so frames are tracked one at a time.
	  	    buffer1 = new byte[width*height*bitsPerPixel/8+1];
			mCamera.addCallbackBuffer(buffer1);
			
	        try {
				mCamera.setPreviewCallbackWithBuffer(bufPreviewCallback);
			} catch (Exception e) {
				Trace.e(LOGTAG, "Exception when calling setPreviewCallbackWithBuffers : " + e.toString());
				return;
			}

	        //Start preview
	        mCamera.startPreview();
	        
			Trace.d(LOGTAG, "setPreviewCallbackWithBuffers Done");

        } 
        catch ( IOException ioe ) 
        {
            Trace.d( LOGTAG,  "Error setting camera preview: " + ioe.getMessage() );
        }	    	
	}
	
	/** 
	 * Restart the camera preview on the given texture
	 */	
	public void surfaceChanged(int pluginTextureID_ptr) 
	{
		Trace.d(LOGTAG,"Enter surfaceChanged function!");
	    // Stopping first lets the preview target be replaced; any exception here is ignored.
	    try {
	    	mCamera.stopPreview();
		} catch (Exception e) {
			// ignore: preview may not be running
		}

        try {
        	
        	// Preview is redirected to the caller's GL texture, and the same buffer1 is queued
        	// again. The texture it replaces is released.
        	if (mSurfaceTexture != null)
        		mSurfaceTexture.release();
        	mSurfaceTexture = new SurfaceTexture(pluginTextureID_ptr);
        	mCamera.setPreviewTexture(mSurfaceTexture);
        	
			Camera.Parameters parameters = mCamera.getParameters();
			int bitsPerPixel = ImageFormat.getBitsPerPixel(parameters.getPreviewFormat());
			Trace.d(LOGTAG, "Camera Parameters: " + parameters.getPreviewSize().width);
			Trace.d(LOGTAG, "Camera Parameters: " + parameters.getPreviewSize().height);
			Trace.d(LOGTAG, "Camera Parameters: " + bitsPerPixel);								
        	
			// Queued again so frames resume once the preview restarts.
			mCamera.addCallbackBuffer(buffer1);
			
	        try {
				mCamera.setPreviewCallbackWithBuffer(bufPreviewCallback);
			} catch (Exception e) {
				Trace.d(LOGTAG, "Exception when calling setPreviewCallbackWithBuffers : " + e.toString());
				return;
			}

	        //Start preview
	        mCamera.startPreview();

        } 
        catch ( IOException ioe ) 
        {
            Trace.d( LOGTAG,  "Error setting camera preview: " + ioe.getMessage() );
        }	    	
	}	

	/** 
	 * Release the camera preview
	 */	
	public void releasePreview() 
	{
		Trace.d(LOGTAG,"Enter releasePreview function!");		
		// Stop if we are already running capture
		stopPreview();		
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
	}

	/**
	 * Stops a camera preview
	 */
	public void stopPreview() 
	{
		// Stop camera access
		if ( mCamera != null)
		{
			// The callback is cleared before release so no frame reaches onPreviewFrame
			// afterwards; the texture goes after the camera that fed it.
			mCamera.stopPreview();
			mCamera.setPreviewCallbackWithBuffer(null);
			mCamera.release();
			mCamera = null;
		}
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
	}
	
	public int getCameraPreviewWidth()
	{
		// The stored width survives a stop, but 0 is returned while no camera is open, which
		// callers treat as not started.
		if ( mCamera != null ) 
		{
			return  mCameraWidth;
		}
		else
		{
			return 0;	
		}
	}
	
	public int getCameraPreviewHeight()
	{
		if ( mCamera != null ) 
		{
			return  mCameraHeight;
		}
		else
		{
			return 0;	
		}
	}
	
	public FaceData getCurrentFaceData()
	{
		FaceData result = null;

		try
		{
			if ( mNewFrameAvailable ) {
				// The callback writes the next slot, so this one is only refilled after four more
				// frames.
				result = mFaceData[curByteBuffer];
			} else {
				mNewFrameAvailable = false;
			}
		}
		catch(Exception e)
		{
		}
		
		return result;
	}
	
	public ByteBuffer grabVideoFrameAsByteBuffer()
	{
		ByteBuffer result = null;

		try
		{
			if ( mNewFrameAvailable ) {
				// The shared buffer itself; callers that move its position must reset it, as the
				// activity does.
				result = mFaceData[curByteBuffer].getPtrByteBufferYUV();
			} else {
				mNewFrameAvailable = false;
			}
		}
		catch(Exception e)
		{
		}
		
		return result;
	}
	
	public byte[] grabVideoFrameAsByteArray()
	{
		// Stays null before startPreview, because the exception from the unallocated slots is
		// swallowed.
		byte[] result = null;

		try
		{
			// The slots are direct buffers, which have no array, so the latest slot is copied.
			ByteBuffer frame = mFaceData[curByteBuffer].getPtrByteBufferYUV().duplicate();
			frame.rewind();
			result = new byte[frame.remaining()];
			frame.get(result);
		}
		catch(Exception e)
		{
		}
		
		return result;
	}	
	
	//=== Camera Callback
	Camera.PreviewCallback bufPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) 
		{   
			mFrameNbr++;
			
			// With five slots, index 4 wraps to 0.
			int nextBufferIdx = (curByteBuffer+1)%maxByteBuffer;
			
			float[] results;
						
			// Copies the camera bytes into the slot and rewinds it so the tracker reads from the
			// start.
			mFaceData[nextBufferIdx].put(data);

			if (!m3DFeatures) {

				results = MagicFaceApi.rennoroMagicFaceTrackNonRigidFaces2D(
						mFaceData[nextBufferIdx].getPtrByteBufferYUV(),
						mIdxOrientation,
						mCameraWidth,
						mCameraHeight);
			} else {

				results = MagicFaceApi.rennoroMagicFaceTrackNonRigidFaces3D(
						mFaceData[nextBufferIdx].getPtrByteBufferYUV(),
						mIdxOrientation,
						mCameraWidth,
						mCameraHeight);
			}

			mFaceData[nextBufferIdx].setFaceData(results, m3DFeatures);
						
			// The index moves only after the slot is complete, and the flag is set after that.
			curByteBuffer = nextBufferIdx;

			mNewFrameAvailable = true;
			
			// Returning the array lets the camera deliver the next frame; since it is the only
			// queued buffer, frames stop without this.
			camera.addCallbackBuffer(data);
		}
	};
	
}
