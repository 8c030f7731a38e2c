/*
 * Carries one video frame or one encoder command between callers as plain fields with getters.
 * Each constructor fills only its own subset of fields and leaves the rest at zero or null, so
 * readers must know which constructor built an instance.
 */
package com.gensee.media;

public class VideoData {
	/**
	 * Command codes held in cmd. Only the constructors that take a cmd argument set it.
	 */
	public static final int CMD_ENCODER_CREATE = 1;
	public static final int CMD_ENCODER_DESTROTY = 2;
	public static final int CMD_ENCODER_ENCODE = 3;
	public static final int CMD_ENCODER_FORCE_KEYFRAME = 4;

	protected byte[] data;
	protected long userId;
	protected int length;
	protected int cmd;
	protected int bitRate;
	protected int fps;
	protected int width;
	protected int height;
	protected int displayW;
	protected int displayH;
	protected int flag;

	public VideoData(byte[] data, int width, int height, long userId, int length, int cmd, int flag) {
		this.data = data;
		this.userId = userId;
		this.length = length;
		this.cmd = cmd;
		this.width = width;
		this.height = height;
		this.flag = flag;
	}

	/**
	 * Leaves userId, width and height at zero.
	 */
	public VideoData(byte[] data, int length, int flag, int cmd) {
		this.data = data;
		this.length = length;
		this.flag = flag;
		this.cmd = cmd;
	}

	/**
	 * Leaves cmd, length and flag at zero. The display size is kept apart from the frame size.
	 */
	public VideoData(byte[] data, long userId, int width, int height, int displayW, int displayH) {
		this.data = data;
		this.userId = userId;
		this.width = width;
		this.height = height;
		this.displayW = displayW;
		this.displayH = displayH;
	}

	/**
	 * A command-only instance: data stays null, so getData returns null.
	 */
	public VideoData(int cmd) {
		this.cmd = cmd;
	}

	@Override  
	public String toString() {
		// Leaves out the data bytes and the display size.
		return "VideoData [userId=" + userId + ", length=" + length + ", cmd=" + cmd + ", width=" + width + ", height="
				+ height + ", flag=" + flag + "]";
	}

	public byte[] getData() {
		return data;
	}

	public long getUserId() {
		return userId;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	
	public int getDisplayW() {
		return displayW;
	}
	
	public int getDisplayH() {
		return displayH;
	}
	
}
