package com.rennoro.magicface;

import java.nio.ByteBuffer;

public class MagicFaceApi {

	/**
	 * Loads the native library the first time this class is used. If it is missing,
	 * UnsatisfiedLinkError is thrown and every native call here fails.
	 */
	static
	{
		System.loadLibrary("rennoroMagicFace");
	}
	
	private static final String LOGTAG = MagicFaceApi.class.getName();
	
	/**
	 * Initialize MagicFace.
	 * @param width image width
	 * @param height	image height
	 * @param fovx_degree horizontal field of view (in degree)
	 * @param nbLandmarks number of landmarks
	 */	
	public static native void rennoroMagicFaceInitialize(int width, 
														int height,
														double fovx_degree,
														int nbLandmarks
														);
	/*
	 *	Result layout:
	 *	mNbrFaceDetected
	 *	pose (6 values)
	 *	mFaceFeatureSize
	 *	mFaceFeatures2D + mNbrTriangles + triangles
 	 *
	 */
	
	public static native float[] rennoroMagicFaceDetectNonRigidFaces2D( ByteBuffer imgYUVData, int deviceOrientation, int pWidth, int pHeight, int flags);

	/**
	 * Release MagicFace
	 */	
	public static native void rennoroMagicFaceRelease();
	
	/**
	 * Track previously detected faces
	 * 	 
	 * @return tracking results
	 */	
	public static native float[] rennoroMagicFaceTrackNonRigidFaces2D(ByteBuffer imgGrayData, int deviceOrientation, int pWidth, int pHeight);
	
	
	/**
	 * Track previously detected faces
	 * 	 
	 * @return tracking results
	 */	
	public static native float[] rennoroMagicFaceTrackNonRigidFaces3D(ByteBuffer imgGrayData, int deviceOrientation, int pWidth, int pHeight);

	//====================================================
	static int 			sOrientationLandscape = 0; 			//"Landscape orientation";
	/**
	 * These indices are the deviceOrientation values passed to tracking. CameraFrameGrabber's
	 * default of 1 equals sOrientationPortrait.
	 */
	static int 			sOrientationPortrait = 1; 			//"Upright (portrait mode) orientation";
	static int 			sOrientationReverseLandscape = 2; 	//"Landscape orientation rotate180";  
	static int 			sOrientationReversePortrait = 3; 	//"Portrait orientation rotate180";
		
	/**
	 * Nothing in this class changes it, so getOrientation always returns 1.
	 */
	private int mOrientation = sOrientationPortrait;

	//====================================================

	public int getOrientation() 
	{ 
		return mOrientation; 
	}
	
	/**
	 * Instance wrappers over the static natives. The instance itself holds no native state.
	 */
	public void initialize( int imgWidth, int imgHeight, double fovxInDegree, int nbLandmarks ) 
	{
		rennoroMagicFaceInitialize( imgWidth, imgHeight, fovxInDegree, nbLandmarks );
	}
		
	public void release() 
	{
		rennoroMagicFaceRelease();
	}
	
}
