/*
 * Turns a broadcast-message XML string into a RewardResult. All the work happens in onStartTag: a
 * broadmessage element whose type attribute is "tip" or "hongbao" creates the result in the shared
 * reword field. Later tip or hongbao, username, tousername and comment elements then fill it in.
 * parseRedbagTipXml runs parseXml and hands back that field.
 */
package com.gensee.parse;

import com.gensee.entity.RewardResult;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class RedbagTipParse extends PullBase {

	private static final String NODE_USER_NAME = "username";
	private static final String NODE_TO_USERNAME = "tousername";
	private static final String NODE_COMMENT = "comment";
	private static final String ATTR_TYPE = "type";
	private static final String TYPE_TIP = "tip";

	/**
	 * Stays null until a matching broadmessage start tag is seen; every child branch returns early
	 * while it is null.
	 */
	private RewardResult reword;
	private static final String NODE_BROADMESSAGE = "broadmessage";
	private static final String NODE_TIP = "tip";

	@Override
	protected void onStartDoc(XmlPullParser pullParser) {

	}

	@Override
	protected void onStartTag(String tagName, XmlPullParser pullParser) {
		if (NODE_BROADMESSAGE.equals(tagName)) {

			String type = getAttrStrValue(pullParser, ATTR_TYPE);

			// A broadmessage of any other type creates nothing and leaves reword unchanged.
			if (TYPE_TIP.equals(type) || "hongbao".equals(type)) {
				reword = new RewardResult();
				reword.setMsgType(type);
			}

		} else if (TYPE_TIP.equals(tagName) || "hongbao".equals(tagName)) {
			if (reword == null) {
				return;
			}
			reword.setAmount(getAttrLongValue(pullParser, "amount"));
			reword.setId(getAttrStrValue(pullParser, "id"));
			reword.setReceiverId(getAttrLongValue(pullParser, "touser"));
			reword.setTime(getAttrLongValue(pullParser, "time"));
			reword.setTotal(getAttrLongValue(pullParser, "total"));
			reword.setUserId(getAttrLongValue(pullParser, "userid"));

			// The child's "type" attribute is read as a byte, while its "hongbaotype" attribute is
			// stored as the step string.
			reword.setHongbaoType(getAttrByteValue(pullParser, "type"));

			reword.setStep(getAttrStrValue(pullParser, "hongbaotype"));
			reword.setDuration(getAttrIntValue(pullParser, "duration"));

		} else if (NODE_USER_NAME.equals(tagName)) {

			if (reword == null) {
				return;
			}

			// Moves the parser past the start tag so getText reads the element's text; at end of
			// document the name is not set.
			int type = nextEventType(pullParser);
			if (type == XmlPullParser.END_DOCUMENT) {
				return;
			}
			String name = pullParser.getText();
			reword.setName(name);

		} else if (NODE_TO_USERNAME.equals(tagName)) {

			if (reword == null) {
				return;
			}

			int type = nextEventType(pullParser);
			if (type == XmlPullParser.END_DOCUMENT) {
				return;
			}
			String name = pullParser.getText();
			reword.setReceiver(name);

		} else if (NODE_COMMENT.equals(tagName)) {

			if (reword == null) {
				return;
			}

			int type = nextEventType(pullParser);
			if (type == XmlPullParser.END_DOCUMENT) {
				return;
			}
			String name = pullParser.getText();
			reword.setComment(name);

		}

	}

	@Override
	protected void onEndTag(String tagName, XmlPullParser pullParser) {

	}

	@Override
	protected void onEndDoc(XmlPullParser pullParser) {

	}

	/**
	 * Returns null if no broadmessage of type tip or hongbao ever created reword.
	 */
	public RewardResult parseRedbagTipXml(String xml) {
		parseXml(xml);
		return reword;
	}

	@Override
	public <T> T toParse(InputStream inputStream) {

		return null;
	}
}
