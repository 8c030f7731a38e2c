/*
 * Java front end to native frame conversion: rotating and cropping RGBA frames, RGBA to YV12, and
 * YUV to ARGB or RGBA, with every conversion implemented in the android_videocore library.
 */
package com.gensee.convert;

public class VideoCoreLibrary {

	/** 旋转并裁剪数据 */
	public static native void OnRotationCropData(byte[] rgba, int w, int h, int rot, int srcX, Object rgb, int dstX, int dstY);

	public static native void RGBAtoYV12(int[] argb, int w, int h, byte[] yuv);
	
	public static native void RGBABYTEtoYV12(byte[] argb, int w, int h, byte[] yuv);
	
	/** YUV转换成ARGB */
	public static native void YUVtoARBG(byte[] yuv, int w, int h, int[] rgba);
	/** YUV转换成RGBA */
	public static native void YUVtoRBGA(byte[] yuv, int w, int h, int[] rgba);
	   
	static{
		 // Both libraries load once, when the class is first initialized; if either load fails,
		 // none of the native methods here can be used.
		 System.loadLibrary("stlport_shared");
		System.loadLibrary("android_videocore");
	}
	

	
}
