package com.gensee.view;

import android.content.Context;
import android.hardware.Camera;

import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;

/**
 * Local camera preview window that captures, sizes and encodes video for an IVideoCoreInterface.
 */
public interface ILocalVideoView {
	/** 相机信息回调监听 */
	public interface OnCameraInfoListener {

		/**
		 * 预览尺寸
		 * @param width width
		 * @param height height
		 */
		public void onPreviewSize(int width, int height);
		/**
		 * manual focus
		 * @param focus manual focus true, auto focus false
		 */
		public void onManualFocus(boolean focus);
		/**
		 * 相机打开
		 * @param open 是否成功
		 */
		public void onCameraOpen(boolean open);
		
		/**
		 * 相机信息 {@link #onCameraOpen(boolean)} 代替
		 * 
		 * @param camera 相机
		 * @param cameraInfo 相机信息
		 * @param cameraId 相机id
		 */
		@Deprecated
		public void onCameraInfo(Camera camera,
								 android.hardware.Camera.CameraInfo cameraInfo, int cameraId);
	};

	/** 相机访问权限回调监听 */
	public interface OnCameraPermissionListener {

		/** 获取摄像头为空或获取摄像头信息失败 */
		public void onCameraPermission();

		/** 判断当前是否有Camera访问权限
		 * @param context 上下文对象
		 * @param permission 权限
		 * @return 检查结果
		 * */
		public int onCameraPermissionCheck(Context context, String permission);
	};
	
	/**
	 * 竖屏
	 */
	public static final int ORIENTATION_PORTRAIT = 1;
	
	/**
	 * 横屏
	 */
	public static final int ORIENTATION_LANDSCAPE = 2;

	/**
	 * 裁掉了宽度9，高度16
	 */
	public static final int ORIENTATION_PORTRAIT_9_16 = 11;// y-w
	/**
	 * 裁掉了宽度16，高度9
	 */
	public static final int ORIENTATION_LANDSCAPE_16_9 = 12;// x-w

	/**
	 * 不裁剪竖屏
	 */
	public static final int ORIENTATION_PORTRAIT_UNCROP = 10;
	
	/**
	 * Another crop mode in the same numbering as the 9:16 and 16:9 modes above.
	 */
	public static final int ORIENTATION_PORTRAIT_16_9 = 13;
	
	/**
	 * 打开该窗口
	 * @param token 窗口视图令牌 {@code SurfaceView ,TextureView}
	 * @param core 音视频模块对象 {@link IVideoCoreInterface}
	 * @return true open ,false fail
	 */
	boolean open(Object token, IVideoCoreInterface core);
	
	/**
	 * 关闭该窗口
	 * @return true 关闭成功
	 */
	boolean close();
	
	/**
	 * 设置视图输出类型
	 * @param orientation {@link #ORIENTATION_PORTRAIT, #ORIENTATION_LANDSCAPE}
	 */
	void setOrientation(int orientation);
	
	/**
	 * 输出类型
	 * @return 1-竖屏,2横屏
	 */
	public int getOrientation();
	
	/**
	 * 设置视频调用接口
	 * @param videoCore 视频模块对象
	 */
	void setVideoCore(IVideoCoreInterface videoCore);
	
	/**
	 * 设置视频宽高
	 * @param width 宽
	 * @param height 高
	 */
	void setVideoSize(int width,int height);
	
	/**
	 * 设置fps
	 * @param fps 设置fps
	 */
	void setFps(int fps);
	
	/**
	 * 设置Bitrate
	 * @param bitRate 码率
	 */
	void setBitRate(int bitRate);
	
	/**
	 * 开启硬件编码
	 * @param isHardEncode 是否使用硬件编码true 硬件编码，
	 */
	void setHardEncode(boolean isHardEncode);
	
	/**
	 * 相机是否支持闪光灯
	 * @return true or fail
	 */
	public boolean isSupportFlashOnOrOff();
	
	/**
	 * on or off
	 * @param isOn 是否打开闪光灯
	 */
	public void switchFlashOnOrOff(boolean isOn);


	/** 判断是否支持autoFocus
	 * @return 是否支持自动对焦
	 */
	public boolean isSupportFocusAuto();


	/** 让焦点跟随Touch 点击位置
	 * @param x 触摸点的x坐标
	 * @param y 触摸点的y坐标
	 * @param touchViewW 视图的宽
	 * @param touchViewH 视图的高
	 * @param cropW 准全屏的宽
	 * @param cropH 准全屏的高
	 * */
	public void focusOnTouch(double x, double y, int touchViewW, int touchViewH, int cropW, int cropH);

	/**
	 * 获取Camera 对象
	 * @return camera
	 */
	public Camera getCamera();
	
	/**
	 * 释放该窗口
	 */
	void release();
	
	/**
	 * 是否开启硬件编码
	 * @return true 硬件编码
	 */
	boolean isVideoHardEncode();
	
	/**
	 * 设置本地视频监听
	 * @param listener 相机信息监听
	 */
	public void setOnCameraInfoListener(OnCameraInfoListener listener);

	/** 设置Camera 访问权限监听
	 * @param listener 权限监听
	 */
	public void setOnCameraPermissionListener(OnCameraPermissionListener listener);
	
	/**
	 * 设置硬编码视频结果回调
	 * @param callback 硬编码数据回调
	 */
	void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback);

	/**
	 * surface 是否创建
	 * @return true 已创建
	 */
	boolean isHolderCreated();

	/**
	 * 切换摄像头
	 */
	void doCameraSwitch();

	/**
	 * Whether doCameraSwitch can be used now.
	 */
	boolean isCameraSwitchEnable();
}
