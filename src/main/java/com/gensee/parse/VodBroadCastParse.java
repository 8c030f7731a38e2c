/*
 * Turns broadcast XML into a list of BroadCastMsg objects through the pull callbacks onStartTag
 * and onEndTag. A broadcast tag stores its timestamp in a field. Each publicMsg ems tag inside it
 * becomes a message that carries that timestamp, its own time and sender, and the trimmed text
 * that directly follows the tag. Messages pile up across parses until getMsgs hands them off.
 */
package com.gensee.parse;

import com.gensee.entity.BroadCastMsg;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class VodBroadCastParse extends PullBase {

    private static final String EMS_ATTR_TYPE = "type";
    private static final String EMS_ATTR_TYPE_PUBLICMSG = "publicMsg";
    private static final String EMS_ATTR_TYPE_SENDER = "sender";
    private static final String EMS_ATTR_TYPE_TIME = "time";
    private static final String TAG_EMS = "ems";
    private static final String TAG_BROADCAST = "broadcast";

    /**
     * Set by the enclosing broadcast tag and copied into every message built until the next
     * broadcast tag replaces it.
     */
    private long timestamp;
    private BroadCastMsg msg;

    /**
     * Hands the collected list to the caller and clears the field, so a second call returns null
     * and the next parse starts a fresh list.
     */
    public List<BroadCastMsg> getMsgs() {
        List<BroadCastMsg> vodMsgs = msgs;
        msgs = null;
        return vodMsgs;
    }

    private List<BroadCastMsg> msgs;

    @Override
    public XmlPullParser parseXml(String xmlString) {
        return super.parseXml(xmlString);
    }

    /**
     * <broadcast timestamp="1365499889740">
     * <ems type="publicMsg" sender="ABC" time=
     * "1365499889740">ABC joined the conference.</ems>
     * </broadcast>
     */
    @Override
    protected void onStartTag(String tagName, XmlPullParser parser) {
        if (TAG_BROADCAST.equals(tagName)) {
            timestamp = getAttrLongMcValue(parser, "timestamp");
        } else if (TAG_EMS.equals(tagName)) {
            String type = getAttrStrValue(parser, EMS_ATTR_TYPE);
            // An ems tag of any other type is ignored and produces no message.
            if (EMS_ATTR_TYPE_PUBLICMSG.equals(type)) {
                String sender = getAttrStrValue(parser, EMS_ATTR_TYPE_SENDER);
                long time = getAttrLongValue(parser, EMS_ATTR_TYPE_TIME);
                msg = new BroadCastMsg(timestamp, time, sender);
                if (null == msgs) {
                    msgs = new ArrayList<BroadCastMsg>(1);
                }

                msgs.add(msg);
                // Content is set only when the very next event is text; an empty element or a
                // nested tag leaves it unset.
                int eventID = nextEventType(parser);
                if (XmlPullParser.TEXT == eventID) {
                    String content = parser.getText();
                    content = null == content ? "" : content.trim();
                    msg.setContent(content);
                }

            }
        }
    }

    @Override
    protected void onEndTag(String tagName, XmlPullParser parser) {
        if (TAG_BROADCAST.equals(tagName)) {
            // Only the current message reference is dropped; the list and the timestamp are kept.
            msg = null;
        }
    }

    @Override
    protected void onStartDoc(XmlPullParser parser) {

    }

    @Override
    protected void onStartText(XmlPullParser parser) {

    }


    @Override
    protected void onEndDoc(XmlPullParser parser) {

    }

    @Override
    public <T> T toParse(InputStream stream) {
        return null;
    }
}
