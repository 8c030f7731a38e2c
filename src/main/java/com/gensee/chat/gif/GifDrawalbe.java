/*
 * Looping AnimationDrawable decoded from a GIF stream. The constructor reads only the image size
 * to set bounds scaled by ration, rewinds the stream, and has GifHelper decode every frame with
 * its delay. Each frame step in run() redraws and notifies registered UpdateUIListen objects.
 * scheduleSelf stops playback when none is registered, so a listener must be added for the
 * animation to advance. The listener list is guarded by this object's monitor.
 */
package com.gensee.chat.gif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GifDrawalbe extends AnimationDrawable{
	private Context context;
	/**
	 * AbsChatResource.initResource overwrites this with the screen density, so a GIF created
	 * before that call uses the default.
	 */
	public static double ration = 1.3333333333333333;
	private AtomicBoolean bParsing = null;
	GifHelper helper;
	private List<UpdateUIListen> updateUIListenList;
	public GifDrawalbe(Context ctx, InputStream is){
		super();
		context= ctx;
		bParsing = new AtomicBoolean(false);
		updateUIListenList = new ArrayList<UpdateUIListen>();
		this.setOneShot(false);
		
		  
	        
	    	// Reads only the dimensions, and the cast truncates the scaled size. For example, 25
	    	// pixels at ration 1.5 give 37.
	    	BitmapFactory.Options opts = new BitmapFactory.Options();
	    	opts.inJustDecodeBounds = true;
	    	BitmapFactory.decodeStream(is, null, opts);
	    	int w = (int) ((double)opts.outWidth * ration);
	    	int h = (int) ((double)opts.outHeight * ration);
	    	
	    	
	    	this.setBounds(0, 0,w, h);
	    	
	    	// The bounds pass consumed part of the stream, so it is rewound before full decoding.
	    	// A failed reset is only logged.
	    	try {
				is.reset();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	
	    	this.parseFrame(is);
	    	this.invalidateSelf();
		
	}
	
	public boolean isParsing(){
		return bParsing.get();
	}
	
	public GifDrawalbe(Context ctx, int resId) {

	    this(ctx, ctx.getResources().openRawResource(resId));
	}

	public void readFrames(boolean autoPlay) {
		
	    bParsing.get();
	    
	    if (autoPlay) {
	    	this.start();
		}
	}

	/**
	 * Read gif stream content into frames.
	 * 
	 * @param is
	 */
	private void parseFrame(final InputStream is){
		// bParsing becomes true only after frames are added, and a true value makes later calls
		// skip decoding. A GIF with no frames leaves it false and adds nothing.
		synchronized (GifDrawalbe.this) {
			if (!bParsing.get()) {//只解析一次
				GifHelper helper = new GifHelper();
				helper.read(is);
				
				if (helper.getFrameCount() <= 0) {
					bParsing.set(false);
					return;
				}
				Resources res = GifDrawalbe.this.context.getResources();
				addFrame(new BitmapDrawable(res, helper.getImage()),
				helper.getDelay(0));// 第一张

				for (int i = 1; i < helper.getFrameCount(); i++) {
					addFrame(new BitmapDrawable(res, helper.nextBitmap()),
					helper.getDelay(i));
				}
				bParsing.set(true);
			}
			
		}
	}
	
	
	 /**
     * 重写run方法
     */
    @Override public void run() {
        // 每次更新一帧即可，必须调用该方法放过一帧图片显示
        super.run();
        GifDrawalbe.this.invalidateSelf();
        synchronized(GifDrawalbe.this){
        	// Listeners run while the lock is held, so an updateUI that calls addListen or
        	// removeListen changes the list mid-iteration and throws.
        	for(UpdateUIListen up:updateUIListenList){
				up.updateUI();
			}
        }
    }

    public static interface UpdateUIListen{
		 void updateUI();
	 }
    
    public void addListen(UpdateUIListen up){
    	synchronized (GifDrawalbe.this) {
    		if (!updateUIListenList.contains(up)) {
			updateUIListenList.add(up);
    		}
		}
    	
    }
 
    public void removeListen(UpdateUIListen up){
    	synchronized (GifDrawalbe.this) {
			updateUIListenList.remove(up);
		}
    	
    }
    
    @Override
    public void scheduleSelf(Runnable what, long when) {
    	 
    	synchronized (GifDrawalbe.this) {
			// With no listeners the next frame is never posted, which halts the animation until it
			// is started again.
			if (updateUIListenList.size()<=0) {
				this.stop();
				return;
			}
		}
    	// 每隔一定的时间，就更新视图
        handler.postAtTime(what, when);
    }

    @Override
    public void unscheduleSelf(Runnable what) {
    	// The handler is still null only while the superclass constructor runs, since field
    	// initializers run after it.
    	if (handler != null) {
    		handler.removeCallbacks(what);
    	}
    	super.unscheduleSelf(what);
    }
    
    
    // 供handler.postAtTime()使用，消息内容为true时开始播放
    private Handler handler = new Handler(new Handler.Callback() {

        @Override public boolean handleMessage(Message msg) {
  
                // Runnables posted by scheduleSelf run directly and never reach this callback. A
                // sent message whose obj is not a Boolean would fail this cast.
                if ((Boolean)msg.obj)
                GifDrawalbe.this.start();
            return false;
        }
    });
   
    

}
