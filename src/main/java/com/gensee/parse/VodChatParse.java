/*
 * Builds chat messages from chat XML and applies censor removals to them. Both parse methods feed
 * a string or stream through the pull callbacks. A chat tag supplies a timestamp that is shared by
 * the ems messages after it. An ems tag of type chat appends a ChatMsg with sender data and text,
 * and a richtext tag attaches text to the current message. A chatcensor tag builds a censor record
 * and deletes matching messages already collected. Callers read the list through getChatMsgs, the
 * last built record through getCensor, and the kind of the last tag through getXmlType.
 */
package com.gensee.parse;

import android.text.TextUtils;

import com.gensee.entity.ChatMsg;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class VodChatParse extends PullBase {
    private static final String TAG_EMS = "ems";
    public static final String TAG_CHAT = "chat";
    public static final String TAG_CHATCENSOR = "chatcensor";
    private static final String TAG_RICH = "richtext";

    /**
     * Timestamp from the chat tag, copied into each message and censor record built after it.
     */
    private long ts;
    /**
     * Type attribute of the tag being handled; every end tag resets it to "".
     */
    private String type = "";
    private List<ChatMsg> chatMsgs;

    private ChatMsg msg = null;
    /**
     * Becomes "chat" after any ems tag, whatever its type, and "chatcensor" after a censor tag.
     */
    private String xmlType = "";

    public String getXmlType() {
        return xmlType;
    }

    public void parse(String vodMsg) {
        XmlPullParser xmlPullParser = builXmlPullParser(vodMsg);
        parser(xmlPullParser);
    }

    public void parse(InputStream in) {
        XmlPullParser xmlPullParser = builXmlPullParser(in);
        parser(xmlPullParser);

    }

    @Override
    protected void onStartDoc(XmlPullParser parser) {
    }

    @Override
    protected void onStartText(XmlPullParser parser) {

    }

    @Override
    protected void onStartTag(String tagName, XmlPullParser parser) {
        if (TAG_CHAT.equals(tagName)) {
            ts = getAttrLongMcValue(parser, "timestamp");
        } else if (TAG_EMS.equals(tagName)) {
            type = getAttrStrValue(parser, "type");
            xmlType = TAG_CHAT;
            if (TAG_CHAT.equals(type)) {
                msg = new ChatMsg();
                if (null == chatMsgs) {
                    chatMsgs = new ArrayList<ChatMsg>();
                }

                chatMsgs.add(msg);
                // Group is true only when the attribute is exactly "1".
                msg.setGroup("1".equals(getAttrStrValue(parser, "group")));
                msg.setSender(getAttrStrValue(parser, "sender"));
                msg.setId(getAttrStrValue(parser, "id"));
                // Example: if senderId reads as 0 and senderid="42", the fallback below gives 42.
                // A non-numeric senderid throws, the exception is swallowed, and the id stays 0.
                long senderid = getAttrLongValue(parser, "senderId");
                String senderidStr = getAttrStrValue(parser, "senderid");
                msg.setSenderid(senderidStr);
                // fall back to the lower-case attribute when "senderId" is missing
                if (senderid == 0) {
                    try {
                        senderid = Long.parseLong(senderidStr);
                    } catch (Exception e) {
                    }
                }

                msg.setSenderId(senderid);
                msg.setTimeStamp(ts);
                int senderRole = getAttrIntValue(parser, "senderRole");
                msg.setSenderRole(senderRole);
                int eventID = nextEventType(parser);
                if (XmlPullParser.TEXT == eventID) {
                    String content = parser.getText();
                    content = null == content ? "" : content.trim();
                    msg.setContent(content);
                }

            }
        } else if (TAG_RICH.equals(tagName)) {
            // Rich text goes to whatever msg holds at this point, which may be a message from an
            // earlier ems or censor tag; with no message the text is skipped.
            int eventID = nextEventType(parser);
            if (XmlPullParser.TEXT == eventID && null != msg) {
                String textString = parser.getText();
                textString = null == textString ? "" : textString.trim();
                msg.setRichText(textString);
            }
        } else if (TAG_CHATCENSOR.equals(tagName)) {
            type = getAttrStrValue(parser, "type");
            xmlType = TAG_CHATCENSOR;
            String id = getAttrStrValue(parser, "id");
            // The censor record is not added to the list; it replaces msg so that getCensor
            // returns it.
            msg = new ChatMsg();
            msg.setType(TAG_CHATCENSOR);
            msg.setTimeStamp(ts);
            msg.setId(id);
            msg.setCensorType(type);
            // Removal needs a list, so before any chat message has been collected only the record
            // is kept.
            if (null != chatMsgs) {
                chatCensor(type, id);
            }
        }
    }

    @Override
    protected void onEndTag(String tagName, XmlPullParser parser) {
        type = "";
    }

    @Override
    protected void onEndDoc(XmlPullParser parser) {
    }

    public List<ChatMsg> getChatMsgs() {
        return chatMsgs;
    }

    /**
     * Returns the last message built, which is the censor record or, if no censor tag came after
     * it, the last chat message, and clears it so the next call returns null.
     */
    public ChatMsg getCensor() {
        ChatMsg chatMsg = msg;
        msg = null;
        return chatMsg;
    }

    private void chatCensor(String type, String id) {
        // An empty type or id removes nothing.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
            return;
        }
        try {
            int size = chatMsgs.size();
            // "msg" removes the first message whose id matches.
            if ("msg".equals(type)) {
                ChatMsg msg;
                int position = -1;
                for (int i = 0; i < size; i++) {
                    msg = chatMsgs.get(i);
                    if (null == msg) {
                        continue;
                    }
                    if (id.equals(msg.getId())) {
                        position = i;
                        break;
                    }
                }
                chatMsgs.remove(position);
            } else if ("user".equals(type)) {
                ChatMsg msg;
                // "user" parses the id as a number and removes every message from that sender; a
                // non-numeric id throws into the catch below and nothing is removed. Matches are
                // gathered in toRemove first so the list is not changed while it is being indexed.
                long userId = Long.valueOf(id);
                List<ChatMsg> toRemove = new ArrayList<ChatMsg>();
                for (int i = 0; i < size; i++) {
                    msg = chatMsgs.get(i);
                    if (null == msg) {
                        continue;
                    }

                    if (msg.getSenderId() == userId) {
                        toRemove.add(msg);
                    }
                }

                chatMsgs.removeAll(toRemove);
                toRemove.clear();
            }
        } catch (Exception e) {
            // Any exception during removal is only printed, and the list keeps whatever state it
            // had reached.
            e.printStackTrace();
        }

    }

    @Override
    public <T> T toParse(InputStream xmlStream) {
        return null;
    }
}
