/*
 * Shows a chat message either as plain text with one outer span tag pair stripped, or as rich text
 * built by SpanResource. The GIF drawables in rich text repaint this view through updateUI. When
 * the window goes GONE, the view stops listening to those GIFs and drops its drawable list.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.gensee.chat.gif.GifDrawalbe;
import com.gensee.chat.gif.SpanResource;

import java.util.Vector;

public class MyTextViewEx extends TextView implements
        GifDrawalbe.UpdateUIListen {
	private final static String SPAN_UPER_START = "<SPAN>";
	private final static String SPAN_UPER_END = "</SPAN>";
	private final static String SPAN_LOWER_START = "<span>";
	private final static String SPAN_LOWER_END = "</span>";
	private Vector<Drawable> drawables = new Vector<>();

	public MyTextViewEx(Context context) {
		this(context, null);
	}

	public MyTextViewEx(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

    public MyTextViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setRichText(String chatMessage) {

		insertGif(chatMessage);
	}

	/**
	 * 设置聊天内容，判断是富文本还是文字
	 * @param message 聊天内容
	 * @param info 富文本信息
	 */
	public void setChatContent(String message, String info) {
		// When both are null nothing changes. A null info, or info equal to message, gives plain
		// text; otherwise info is rendered as rich text.
		if (null == message && null == info) {
			return;
		}

		if (null == info) {
			setChatText(message);
		} else if (info.equals(message)) {
			setChatText(message);
		} else {
			setRichText(info);
		}
	}

	private void setChatText(String message) {
		String text = message == null ? "" : message;

		// Strips the wrapper only when both ends match in the same case, e.g. "<span>hi</span>"
		// becomes "hi". Tags in both cases have equal length, so the lowercase lengths serve for
		// either.
		if ((text.startsWith(SPAN_LOWER_START) && text
				.endsWith(SPAN_LOWER_END))
				|| (text.startsWith(SPAN_UPER_START) && text
						.endsWith(SPAN_UPER_END))) {
			text = text.substring(SPAN_LOWER_START.length(), text.length()
					- SPAN_LOWER_END.length());
		}

		setText(text);
	}

	private void insertGif(String chatMessage) {
		if (null == chatMessage) {
            Log.w("Gensee", "MyTextViewEx insertGif chat message is null");
			return;
		}
		// destroy nulls the vector after the window goes GONE, so it is rebuilt here before reuse.
		if (null == drawables) {
			drawables = new Vector<>();
		}
		setText(SpanResource.convetRichToExpression(getContext(), chatMessage,
				drawables));

		// Walks the vector handed to the conversion. Each leading GIF drawable gets this view as
		// listener and starts reading frames, and the walk stops at the first drawable that is not
		// a GIF.
		for (Drawable draw : drawables) {
			if (draw instanceof GifDrawalbe) {
				GifDrawalbe gifDrawalbe = (GifDrawalbe) draw;
				gifDrawalbe.addListen(this);
				gifDrawalbe.readFrames(true);
			} else {
				break;
			}
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		if (View.GONE == visibility && null != drawables) {
			for (Drawable draw : drawables) {
				if (draw instanceof GifDrawalbe) {
					GifDrawalbe gifDrawalbe = (GifDrawalbe) draw;
					gifDrawalbe.removeListen(this);
				} else {
					break;
				}
			}

			destroy();
		}
	}

	/**
	 * Leaves drawables null; insertGif and onWindowVisibilityChanged both check for that.
	 */
	private void destroy() {
		drawables.clear();
		drawables = null;
	}

	@Override
	public void updateUI() {
		// postInvalidate can be called from any thread and queues a redraw on the UI thread.
		postInvalidate();
	}
}
