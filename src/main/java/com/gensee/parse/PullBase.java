/*
 * Base for XML pull parsers. It builds a parser from a string or a UTF-8 stream, then runs one
 * event loop that hands each event to the subclass hooks. Hooks may read ahead with nextEventType.
 * The loop uses readCount to notice such reads, so a tag the hook has already reached is still
 * dispatched and not skipped. The attribute helpers turn missing or malformed values into 0
 * instead of throwing.
 */
package com.gensee.parse;

import android.util.Xml;

import com.gensee.utils.GenseeLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.StringReader;

/**
 * XML 拉取解析的基类：逐个事件回调子类
 */
public abstract class PullBase {
    protected static final String TAG = "PullBase";

    /**
     * Counts calls to nextEventType. The loop compares it before and after a hook to tell whether
     * the hook moved the parser.
     */
    private int readCount;

    /**
     * Returns null for null input or when the parser cannot be set up; parser() then does nothing
     * on that null.
     */
    protected XmlPullParser builXmlPullParser(String xml) {
        if (xml == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            return parser;
        } catch (Exception e) {
            GenseeLog.w(TAG, e);
            return null;
        }
    }

    protected XmlPullParser builXmlPullParser(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            return parser;
        } catch (Exception e) {
            GenseeLog.w(TAG, e);
            return null;
        }
    }

    /**
     * 逐个事件回调；子类在回调里用 nextEventType 读走的事件不会再回调，
     * 读到的下一个标签则照常回调。
     */
    protected void parser(XmlPullParser parser) {
        // The end hook is not called for a null parser or after an exception, since the exception
        // skips it.
        if (parser == null) {
            return;
        }
        try {
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                int depth = parser.getDepth();
                int reads = readCount;
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        onStartDoc(parser);
                        break;
                    case XmlPullParser.START_TAG:
                        onStartTag(parser.getName(), parser);
                        break;
                    case XmlPullParser.TEXT:
                        onStartText(parser);
                        break;
                    case XmlPullParser.END_TAG:
                        onEndTag(parser.getName(), parser);
                        break;
                    default:
                        break;
                }
                int now = parser.getEventType();
                // Type and depth alone can miss a move. For example, a hook on a START_TAG at
                // depth 2 reads TEXT, END_TAG and then the sibling START_TAG: the type and depth
                // match the old ones, and only readCount shows that the parser moved.
                boolean moved = now != type || parser.getDepth() != depth || readCount != reads;
                // If the hook stopped on a tag it did not handle, that tag is dispatched next
                // instead of calling next(), which would skip it. If the hook reached the end of
                // the document, the loop ends.
                if (now == XmlPullParser.END_DOCUMENT
                        || (moved && (now == XmlPullParser.START_TAG || now == XmlPullParser.END_TAG))) {
                    type = now;
                } else {
                    type = parser.next();
                }
            }
            onEndDoc(parser);
        } catch (Exception e) {
            GenseeLog.w(TAG, e);
        }
    }

    /**
     * Returns null when xml is null. Otherwise it returns the parser after the whole document has
     * been run through the hooks.
     */
    public XmlPullParser parseXml(String xml) {
        XmlPullParser parser = builXmlPullParser(xml);
        parser(parser);
        return parser;
    }

    /**
     * An exception is logged and reported as END_DOCUMENT, which also makes the main loop stop.
     */
    protected int nextEventType(XmlPullParser parser) {
        readCount++;
        try {
            return parser.next();
        } catch (Exception e) {
            GenseeLog.w(TAG, e);
            return XmlPullParser.END_DOCUMENT;
        }
    }

    protected String getAttrStrValue(XmlPullParser parser, String name) {
        return parser.getAttributeValue(null, name);
    }

    /**
     * Parses as long and then narrows to int, so values outside the int range wrap around.
     */
    protected int getAttrIntValue(XmlPullParser parser, String name) {
        return (int) getAttrLongValue(parser, name);
    }

    /**
     * Missing, empty or non-numeric values give 0. Surrounding whitespace is ignored, so " 42 "
     * gives 42.
     */
    protected long getAttrLongValue(XmlPullParser parser, String name) {
        String value = getAttrStrValue(parser, name);
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 时间属性（毫秒），带小数的取整 */
    protected long getAttrLongMcValue(XmlPullParser parser, String name) {
        String value = getAttrStrValue(parser, name);
        if (value == null) {
            return 0;
        }
        try {
            // Rounds to the nearest whole number: "12.6" gives 13 and "12.4" gives 12.
            return Math.round(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Keeps only the low 8 bits, so "200" gives -56.
     */
    protected byte getAttrByteValue(XmlPullParser parser, String name) {
        return (byte) getAttrLongValue(parser, name);
    }

    protected abstract void onStartDoc(XmlPullParser parser);

    protected abstract void onStartTag(String tagName, XmlPullParser parser);

    protected void onStartText(XmlPullParser parser) {
    }

    protected abstract void onEndTag(String tagName, XmlPullParser parser);

    protected abstract void onEndDoc(XmlPullParser parser);

    /**
     * The entry point each subclass implements; typically it builds a parser from the stream and
     * runs it through parser().
     */
    public abstract <T> T toParse(InputStream inputStream);
}
