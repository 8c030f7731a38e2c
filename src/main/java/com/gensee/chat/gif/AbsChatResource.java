/*
 * Builds the emoticon tables that SpanResource uses to render and send chat text. initResource
 * first sets GifDrawalbe.ration from the screen density, then asks the subclass for text tips and
 * for Items (built-in ones first, then extra ones). Each Item becomes a key string, display text,
 * drawable, drawable resource id and send path, stored in four maps keyed by that string and
 * handed to SpanResource. GIF keys also register an animated GifDrawalbe, or a subclass-supplied
 * drawable, with SpanResource.
 */
package com.gensee.chat.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 核心点：保存表情
 * 
 */

public abstract class AbsChatResource {

	/**
	 * A null getter is replaced by one that only logs the source and returns null, so SpanResource
	 * receives a non-null getter from this method.
	 */
	public static void setImageGetter(Html.ImageGetter iamgeGetter) {
		if (iamgeGetter == null) {
			iamgeGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Log.d("AbsChatResource", " getDrawable " + source);
					return null;
				}
			};
		}
		SpanResource.setExtraImageGetter(iamgeGetter);
	}

	@SuppressWarnings({ "deprecation", "unused" })
	protected void initResource(final Context context) {
		initResource(context, null);
	}

	/**
	 * The scale is set before any drawable is built, because zoomDrawable and the GifDrawalbe
	 * constructor both read GifDrawalbe.ration.
	 */
	@SuppressWarnings("deprecation")
	protected void initResource(final Context context,
			final Runnable runnable) {
		DisplayMetrics dm = new DisplayMetrics();
		GifDrawalbe.ration = context.getResources().getDisplayMetrics().density;
		initTextTipList(context);
		initSourceMaps(context);
	}

	/**
	 * The subclass fills an empty list, and SpanResource receives it as filled.
	 */
	private void initTextTipList(Context context) {
		List<String> list = new ArrayList<String>();
		onInitTextTips(context, list);
		SpanResource.initTextTipList(list);
	}

	/**
	 * drawable转bitmap
	 */
	private static Bitmap drawableToBitmap(Context context, Drawable drawable) {
		// The drawable needs a positive intrinsic size, or createBitmap throws. A drawable that is
		// not opaque gets ARGB_8888 to keep alpha; an opaque one gets the smaller RGB_565.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/*
	 * 根据图片的比例，缩放drawable大小
	 */
	private static Drawable zoomDrawable(Context context, Drawable drawable) {
		// Scales by the screen density, for example a 24x24 frame at density 2.0 becomes a 48x48
		// bitmap. The bounds come from the scaled bitmap's size.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap oldbmp = drawableToBitmap(context, drawable);
		Matrix matrix = new Matrix();
		matrix.postScale((float) GifDrawalbe.ration, (float) GifDrawalbe.ration);
		Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, width, height,
				matrix, true);
		Drawable newDrawabe = new BitmapDrawable(context.getResources(), newbmp);
		newDrawabe.setBounds(0, 0, newDrawabe.getIntrinsicWidth(),
				newDrawabe.getMinimumHeight());
		// createBitmap can return the source itself when the matrix does not change it, as at
		// density 1.0, so only a distinct source bitmap is recycled.
		if (newbmp != oldbmp) {
			oldbmp.recycle();
		}
		return newDrawabe;
	}

	// 方便加载资源
	public String getString(Context context, int id) {
		return context.getString(id);
	}

	private void initSourceMaps(Context context) {
		List<Item> items = getItems();
		int size = items.size();

		HashMap<String, String> map = new HashMap<String, String>(size);
		// for brow
		LinkedHashMap<String, Integer> browMap = new LinkedHashMap<String, Integer>(
				size);
		// for send rich
		HashMap<String, String> sendRichMap = new HashMap<String, String>(size);

		HashMap<String, Drawable> uiMap = new LinkedHashMap<String, Drawable>(
				size);

		// Keys are unique per map, so a later item with the same key overwrites the earlier
		// values. In the two LinkedHashMaps it keeps the first item's position.
		for (Item item : items) {
			Drawable resou = null;
			String strKey = null;
			String strValue = null;

			// A null stream marks a resource-id item, whose key and text are read from string
			// resources; otherwise the item's own strings are used.
			if (null == item.stream) {
				strKey = getString(context, item.key);
				resou = getDrawableByResource(context, strKey, item.drawale);
				strValue = getString(context, item.textId);
			} else {
				strKey = item.strKey;
				resou = getDrawableByStream(context, strKey, item.stream);
				strValue = item.strText;
			}

			map.put(strKey, strValue);
			// Stream-based items never set drawale, so their entry here is 0.
			browMap.put(strKey, item.drawale);
			uiMap.put(strKey, resou);
			sendRichMap.put(strKey, item.path);
		}

		items.clear();

		SpanResource.initTextMap(map);
		SpanResource.initUiMap(uiMap);
		SpanResource.initBrowSource(browMap);
		SpanResource.initSendRichMap(sendRichMap);
	}

	private Drawable getDrawableByResource(Context context, String strKey,
			int id) {
		Drawable resou = null;
		// The first and last characters are dropped before checking the extension, so
		// "[smile.gif]" counts as a GIF. A key of one character makes substring throw.
		if (strKey.substring(1, strKey.length() - 1).endsWith(".gif")) {
			// A non-null replacement from the subclass is registered in place of an animated
			// GifDrawalbe. Otherwise the UI map gets only a scaled copy of frame 0.
			resou = getPngDrawableForGif(context, strKey, id);
			if (null == resou) {
				GifDrawalbe gd = new GifDrawalbe(context, id);
				SpanResource.putGifDrawable(strKey, gd);
				resou = zoomDrawable(context, gd.getFrame(0));
			} else {
				SpanResource.putGifDrawable(strKey, resou);
			}
		} else {
			resou = context.getResources().getDrawable(id);
			resou.setBounds(0, 0, resou.getIntrinsicWidth(),
					resou.getIntrinsicWidth());
		}
		return resou;
	}

	private Drawable getDrawableByStream(Context context, String strKey,
			InputStream stream) {
		Drawable resou = null;
		if (strKey.substring(1, strKey.length() - 1).endsWith(".gif")) {
			// Id 0 tells getPngDrawableForGif that the GIF comes from a stream rather than a
			// resource.
			resou = getPngDrawableForGif(context, strKey, 0);
			if (null == resou) {
				GifDrawalbe gd = new GifDrawalbe(context, stream);
				SpanResource.putGifDrawable(strKey, gd);
				resou = zoomDrawable(context, gd.getFrame(0));
			} else {
				SpanResource.putGifDrawable(strKey, resou);
			}

		} else {
			// Non-GIF streams are decoded, scaled by the density like GIF frames, and then closed
			// here.
			BitmapDrawable bd = new BitmapDrawable(stream);
			bd.setTargetDensity(context.getResources().getDisplayMetrics());
			bd.setBounds(0, 0, bd.getMinimumWidth(), bd.getMinimumHeight());
			resou = zoomDrawable(context, bd);
			GifHelper.closeStream(stream);
		}
		return resou;
	}

	private List<Item> getItems() {
		// Built-in items are added before extra ones, and this order sets the iteration order of
		// the ordered maps.
		List<Item> items = new ArrayList<Item>(36);
		onGenseeBrowInit(items);
		onExtraBrowInit(items);
		return items;
	}

	/**
	 * 子类可为gif表情返回替代的drawable，返回null时解析gif
	 * 
	 * @param context
	 * @param strKey
	 *            表情key
	 * @param id
	 *            资源id，来自流时为0
	 * @return
	 */
	protected Drawable getPngDrawableForGif(Context context, String strKey,
			int id) {
		return null;
	}

	/**
	 * Holds one emoticon in one of two forms: string and drawable resource ids, or a key, text and
	 * open stream. Both forms share the send path.
	 */
	public class Item {
		private int key;
		private int drawale;
		private int textId;
		private String path;

		private InputStream stream;
		private String strKey;
		private String strText;

		/**
		 * @param key
		 *            表情key的字符串资源id
		 * @param textId
		 *            表情文本的字符串资源id
		 * @param drawale
		 *            表情图片的资源id
		 * @param path
		 *            发送富文本时使用的路径
		 */
		public Item(int key, int textId, int drawale, String path) {
			super();
			this.key = key;
			this.drawale = drawale;
			this.textId = textId;
			this.path = path;
		}

		public Item(String strKey, String strText, InputStream stream,
				String path) {
			super();
			this.strKey = strKey;
			this.strText = strText;
			this.path = path;
			this.stream = stream;
		}

		/**
		 * The copy shares the same stream object rather than opening a new one.
		 */
		public Item(Item item) {
			super();
			this.key = item.key;
			this.drawale = item.drawale;
			this.textId = item.textId;
			this.path = item.path;
			this.strKey = item.strKey;
			this.strText = item.strText;
			this.stream = item.stream;
		}

	}

	protected abstract void onInitTextTips(Context context, List<String> tips);

	protected abstract void onExtraBrowInit(List<Item> items);

	protected abstract void onGenseeBrowInit(List<Item> items);

}
