/*
 * Holds one tracked frame: its YUV pixels in a direct buffer plus the face count, six pose values,
 * feature points and triangle indices parsed from the native tracker's flat float array.
 * CameraFrameGrabber keeps one per ring slot, writing pixels with put and results with
 * setFaceData; the getters hand out the internal arrays themselves.
 */
package com.rennoro.magicface;

import java.nio.ByteBuffer;

public class FaceData 
{
	private float[] mFacePose = new float[6];

	private float[] mFaceFeatures2D = new float[200];
	private int 	mFaceFeatureSize;
	

	private int 	mNbrFaceDetected;
	private int 	mNbrTriangles;
	private int[] 	mTriangles = new int[300];	

	private ByteBuffer	mYuvFrame;
	
	/**
	 * Starts as a single 0, so a slot read before any tracking reports zero faces.
	 */
	public float[] mRawResults = new float[1];
			
	FaceData() 
	{ 
		this.mRawResults[0] = 0; 
	}
	
	public float[] 	getCurrentPose()
	{
		return mFacePose;
	}
	
	public void 	setCurrentPose(float[] facePose)
	{
		System.arraycopy(facePose, 0, mFacePose, 0, facePose.length);
	}	

	public float[] 	getFaceFeatures2D()
	{
		return mFaceFeatures2D;
	}
	
	public void 	setFaceFeatures2D(float[] faceFeatures2D)
	{		
		System.arraycopy(faceFeatures2D, 0, mFaceFeatures2D, 0, faceFeatures2D.length);
	}
	
	public int 		getFaceFeatureSize()
	{
		return mFaceFeatureSize;
	}
	
	public void 	setFaceFeatureSize(int faceFeatureSize)
	{
		this.mFaceFeatureSize = faceFeatureSize;
	}	
	
	public int 		getNbrFaceDetected()
	{
		return mNbrFaceDetected;
	}	
	
	public void 	setNbrFaceDetected(int nbrFaceDetected)
	{
		this.mNbrFaceDetected = nbrFaceDetected;
	}
	
	public int 		getNbrTriangles()
	{
		return mNbrTriangles;
	}	
	
	public void 	setNbrTriangles(int nbrTriangles)
	{
		this.mNbrTriangles = nbrTriangles;
	}
	
	public int[] 		getTriangles()
	{
		return mTriangles;
	}	
	
	public void 		setTriangles(int[] newTriangles)
	{
		this.mTriangles = newTriangles;
	}		

	public ByteBuffer	getPtrByteBufferYUV()
	{
		return this.mYuvFrame;
	}	

	public void	setPtrByteBufferYUV(ByteBuffer yuvFrame)
	{
		this.mYuvFrame = yuvFrame;
	}
	
	public void put(byte[] data)
	{
		// put writes from the current position; resetting to 0 keeps the next put from overflowing
		// and gives the tracker the frame from its start.
		mYuvFrame.put(data);
		mYuvFrame.position(0);
	}	
	
	public float[] getRawResults()
	{
		return this.mRawResults;
	}
	
	void setFaceData(float[] newRawResults, boolean is3D)
	{
		// copy raw results
		this.mRawResults = new float[newRawResults.length];
		System.arraycopy(newRawResults, 0, this.mRawResults, 0, newRawResults.length);
		
		int offset = 0;
		// Layout is count, six pose values, feature size, features, triangle count, three indices
		// per triangle; with one face and 68 2D points, features fill 8..143, the triangle count
		// sits at 144 and indices start at 145.
		mNbrFaceDetected = (int) newRawResults[offset]; offset += 1;
		for (int i = 0; i < 6; ++i) {
			mFacePose[i] = newRawResults[i + offset]; 
		}
		offset += 6;
		
		mFaceFeatureSize = (int) newRawResults[offset]; offset += 1;
		
		// With no face, features and triangles keep the previous frame's values.
		if (this.mNbrFaceDetected > 0 && this.mFaceFeatureSize > 0) {
			int nbPoints = mFaceFeatureSize * ((is3D) ? 3 : 2);
			// Arrays only grow; in 3D mode this array holds x, y, z triples.
			if ((mFaceFeatures2D == null) || (mFaceFeatures2D.length < nbPoints)) {
				this.mFaceFeatures2D = new float[nbPoints];
			}
			for(int i = 0; i < nbPoints; ++i) {
				mFaceFeatures2D[i] = newRawResults[offset + i]; 
			}
			offset += nbPoints;
			
			mNbrTriangles = (int) newRawResults[offset]; ++offset;

			if ((mTriangles == null) || (mTriangles.length < mNbrTriangles * 3)) {
				this.mTriangles = new int[mNbrTriangles * 3];
			}
			for (int i = 0; i < mNbrTriangles * 3; ++i) {
				this.mTriangles[i] = (int) newRawResults[offset + i]; 
			}
		}
	}
	
}
