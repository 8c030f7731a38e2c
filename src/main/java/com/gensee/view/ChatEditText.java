/*
 * An input field for chat messages that rejects any insertion that would exceed 20 avatars or 512
 * effective characters, and turns its content into a SendText carrying both plain chat text and
 * rich text. getSendText is the single conversion path. It caches the result against the raw field
 * text, and it applies the optional sensitive-word filter before both conversions. The deprecated
 * getters just read from that result.
 */
package com.gensee.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.gensee.chat.gif.SpanResource;
import com.gensee.entity.SendText;

public class ChatEditText extends EditText {
    private SendText mSendText;
    private OnSensitiveWordFilter mfilter;

    public ChatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatEditText(Context context) {
        super(context);
        init();
    }

    public void insertAvatar(String msg, int avatarId) {
        // The message is converted to a span by SpanResource and inserted at the selection start,
        // so it replaces nothing when text is selected.
        getText().insert(getSelectionStart(), SpanResource.convetToSpan(msg.toString(), getContext()));
    }

    private void init() {

        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The effective size subtracts element 1 of the count array from the raw length
                // and adds element 0. For example, a 30-character string with counts {2, 12}
                // counts as 30 - 12 + 2 = 20.
                int[] length1 = SpanResource.getAvatarCount(dest.toString());
                int size1 = dest.toString().length() - length1[1] + length1[0];

                int[] length2 = SpanResource.getAvatarCount(source.toString());
                int size2 = source.toString().length() - length2[1] + length2[0];
                // Both limits are checked against the whole current text plus the whole insertion.
                // On failure, returning an empty string drops the entire insertion rather than
                // truncating it.
                if (length1[0] + length2[0] <= 20 && size1 + size2 <= 512) {
                    return source;
                }
                return "";
            }
        }});
    }

    /**
     * 获取聊天文本
     */
    @Deprecated
    public String getChatText() {
        return getSendText().getChatText();
    }

    /**
     * 获取富文本
     */
    @Deprecated
    public String getRichText() {
        return getSendText().getRichText();
    }

    public SendText getSendText() {
        if (null == mSendText) {
            mSendText = new SendText();
        }

        String src = this.getText().toString();
        // The cache key is the raw, unfiltered text, so unchanged text returns the same SendText
        // object without running the filter or the conversions again.
        if (src.equals(mSendText.getSrc())) {
            return mSendText;
        }
        // The raw text is stored before filtering, so later cache checks keep comparing against
        // what the user typed.
        mSendText.setSrc(src);

        String chatText = "";
        String richText = "";
        // Empty input skips the filter and stores empty strings for both the chat text and the
        // rich text.
        if (!"".equals(src)) {
            if (null != mfilter) {
                src = mfilter.onFilter(src);
            }
            chatText = SpanResource.convertToSendText(src);
            richText = SpanResource.convertToSendRichText(src);
        }
        mSendText.setRichText(richText);
        mSendText.setChatText(chatText);

        return mSendText;
    }

    /**
     * Callback that may rewrite the text before it is converted. Its return value replaces the
     * source used for both outputs.
     */
    public interface OnSensitiveWordFilter {
        String onFilter(String src);
    }

    public void setOnSensitiveWordFilter(OnSensitiveWordFilter filter) {
        mfilter = filter;
    }

}
