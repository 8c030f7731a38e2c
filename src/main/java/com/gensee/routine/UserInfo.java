/*
 * Holds one meeting participant's record as plain fields and answers questions about it. Identity
 * is the numeric id alone: equals and hashCode look only at id, and update ignores a record with
 * another id. copyUser, by contrast, overwrites the descriptive fields from any source record.
 * Role questions go to RoleType, and client-type questions compare clientType with UserType
 * values. Device, mute, hand-up and roll-call questions test single bits of status against
 * OtherType, and permission questions test bits of pri against Privilege. The custom user data is
 * kept as a hex string and decoded only when read through getStrUserData or getUserData.
 */
package com.gensee.routine;

import com.gensee.common.RoleType;
import com.gensee.utils.StringUtil;

import java.io.Serializable;

/**
 * 参会用户信息
 * 成员变量对应核心的各成员，便于同步
 *
 */
public class UserInfo implements Serializable {

	public static final long LOD_USER_ID = 0x7F00000000000000L;
	/**
	 * A fixed serialVersionUID keeps Java serialization compatible across builds; changing it
	 * makes bytes written with the old value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -5529950640501956365L;
	private long id; // id
	private String name; // 名字
	private int role; // 角色
	/**
	 * Bit set tested by the can_* methods against the Privilege masks; it is held as a long while
	 * the masks are int.
	 */
	private long pri; // 权限
	private int status; // 用户状态
	/**
	 * Holds one exact UserType value; the Is*Client and can_be_* methods compare it with ==, never
	 * as a bit mask.
	 */
	private int clientType; // 客户端类型
	/**
	 * Stored undecoded as a hex string; getStrUserData decodes it on each read, while toString,
	 * update and copyUser use the raw form.
	 */
	private String strUserData; // 用户自定义字段
	private long order; // 系统分配给主持人和讲师的权限值
	// 以下字段为旧接口保留字段
	private int chatId; // 聊天Id
	private int result; // 实时接口返回码
	private int time; // 页面刷新间隔时间(只有web端有值)

	/**
	 * Only this constructor sets the role explicitly; the numeric fields it zeroes would have that
	 * value by Java default, and name and strUserData stay null.
	 */
	public UserInfo() {
		this.id = 0;
		this.order = 0;
		this.clientType = 0;
		this.role = 8;// 初始化角色为观众
		this.pri = 0;
		this.status = 0;
		this.order = 0;
	}

	/**
	 * Leaves pri, status, clientType and order at zero, so every permission and status check
	 * returns false until those are set.
	 */
	public UserInfo(long id, String name, int role, int chatId) {
		this.id = id;
		this.name = name;
		this.role = role;
		this.chatId = chatId;
	}

	/**
	 * @param result
	 * @param id
	 * @param name
	 * @param role
	 * @param strUserData
	 * @param time
	 */
	public UserInfo(int result, long id, String name, int role,
			String strUserData, int time) {
		// Chains to the four-argument constructor with chatId 0, then fills the fields that only
		// this form carries.
		this(id, name, role, 0);
		this.strUserData = strUserData;
		this.time = time;
		this.result = result;
	}

	/**
	 * 更新用户
	 * 
	 * @param user
	 */
	public void update(UserInfo user) {
		// A null record or one with a different id is silently ignored, so an update meant for
		// another participant cannot overwrite this one; id itself is never changed here.
		if (user == null || user.getId() != id) {
			return;
		}

		name = user.getName(); // 名字
		role = user.getRole(); // 角色
		chatId = user.getChatId(); // 聊天Id
		status = user.getStatus(); // 用户状态
		// The getter decodes the hex string, so this field takes the raw stored value of the other
		// record rather than its decoded text.
		strUserData = user.strUserData; // 用户自定义字段
		clientType = user.getClientType(); // 客户端类型
		order = user.getOrder(); // 系统分配给主持人和讲师的权限值
		pri = user.getPri();// 权限
	}

	/**
	 * Alias of getId; both return the same field.
	 */
	public long getUserId() {
		return getId();
	}

	/**
	 * 获取用户id
	 * 
	 * @return
	 */
	public long getId() {
		return id;
	}

	/**
	 * Takes an int and widens it to long, so ids above Integer.MAX_VALUE can only be set through
	 * setId.
	 */
	public void setUserId(int id) {
		setId(id);
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * 获取用户姓名
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取用户角色
	 * 
	 * @return
	 */
	public int getRole() {
		return role;
	}

	/**
	 * 设置用户角色
	 * 
	 * @param role
	 */
	public void setRole(int role) {
		this.role = role;
	}

	/**
	 * 获取用户权限
	 * 
	 * @return
	 */
	public long getPri() {
		return pri;
	}

	public void setPri(long pri) {
		this.pri = pri;
	}

	/**
	 * 获取用户状态,老sdk用
	 * 
	 * @return 返回用户附加信息
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 设置用户状态，老sdk用
	 * 
	 * @param status
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 获取终端类型
	 * 
	 * @return
	 */
	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	/**
	 * 获取用户自定义字段(十六进制串解码后的内容)
	 * 
	 * @return
	 */
	public String getStrUserData() {
		// An empty stored value short-circuits to "" so hexStr2Str is only called with content; a
		// non-empty value is decoded again on every call, and the result is not cached.
		if (StringUtil.isEmpty(strUserData)) {
			return "";
		} else {
			return StringUtil.hexStr2Str(strUserData);
		}
	}

	/**
	 * 获取用户自定义字段
	 * 
	 * @return
	 */
	public String getUserData() {
		// Same result as getStrUserData, so callers get decoded text under either name.
		return getStrUserData();
	}

	public void setStrUserData(String strUserData) {
		this.strUserData = strUserData;
	}

	/**
	 * 每个角色排序编号 保证 同一角色进入会议室的顺序 方便处理主持人或者讲师传过来的排序
	 * 
	 * @param order
	 */
	public void setOrder(long order) {
		this.order = order;
	}

	public long getOrder() {
		return order;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}

	public int getChatId() {
		return chatId;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}

	public void setTime(int timeSecond) {
		this.time = timeSecond;
	}

	public int getTime() {
		return time;
	}

	@Override
	public String toString() {
		// Prints strUserData in its stored hex form and leaves out chatId, result and time.
		return "UserInfo [id="
				+ id
				+ ", name="
				+ name
				+ ", role="
				+ role
				+ ", pri="
				+ pri
				+ ", status="
				+ status
				+ ", clientType="
				+ clientType
				+ ", strUserData="
				+ strUserData
				+ ", order=" + order + "]";
	}

	/**
	 * Hashes only id, folding its high 32 bits into the low ones: for id 0x100000002, id ^ (id >>>
	 * 32) is 0x100000003, the int cast keeps 3, and the result is 31 * 1 + 3 = 34. It must stay
	 * consistent with equals, which also looks only at id.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	/**
	 * Two records are equal when they share class and id, whatever their names, roles or status,
	 * so adding a second record with the same id to a HashSet leaves the first instance in place.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing classes rather than using instanceof means a subclass instance never equals a
		// plain UserInfo with the same id.
		if (getClass() != obj.getClass()) {
			return false;
		}
		UserInfo other = (UserInfo) obj;
		if (id != other.id) {
			return false;
		}
		return true;
	}

	/**
	 * 是否PC端
	 * 
	 * @return
	 */
	public boolean IsPcClient() {
		// Each Is*Client method except IsWebClient matches exactly one UserType value, so a type
		// none of them lists, such as USER_CLIENT_TEL, makes all of them false.
		return clientType == UserType.USER_CLIENT ? true : false;
	}

	/**
	 * 是否mac端
	 * 
	 * @return
	 */
	public boolean IsMacClient() {
		return clientType == UserType.USER_CLIENT_MAC ? true : false;
	}

	/**
	 * 是否web端
	 * 
	 * @return
	 */
	public boolean IsWebClient() {
		// Counts the two player SDK types as web clients along with USER_WEB, but not
		// USER_WEB_HTTP or the pad and phone web types, which have their own checks.
		return clientType == UserType.USER_WEB
				|| clientType == UserType.USER_ANDROID_PLAYERSDK
				|| clientType == UserType.USER_IOS_PLAYERSDK ? true : false;
	}

	/**
	 * web播放端
	 * 
	 * @return
	 */
	public boolean IsWebHttpClient() {
		return clientType == UserType.USER_WEB_HTTP ? true : false;
	}

	/**
	 * ipadWeb端
	 * 
	 * @return
	 */
	public boolean IsIPadWebClient() {
		return clientType == UserType.USER_IPAD_WEB ? true : false;
	}

	/**
	 * iphoneWeb端
	 * 
	 * @return
	 */
	public boolean IsIPhoneWebClient() {
		return clientType == UserType.USER_IPHONE_WEB ? true : false;
	}

	/**
	 * andriodPadWeb端
	 * 
	 * @return
	 */
	public boolean IsAndroidPadWebClient() {
		return clientType == UserType.USER_ANDRIODPAD_WEB ? true : false;
	}

	/**
	 * andriodPhoneWeb端
	 * 
	 * @return
	 */
	public boolean IsAndroidPhoneWebClient() {
		return clientType == UserType.USER_ANDRIODPHONE_WEB ? true : false;
	}

	/**
	 * ipad端
	 * 
	 * @return
	 */
	public boolean IsIPadClient() {
		return clientType == UserType.USER_CLIENT_IPAD ? true : false;
	}

	/**
	 * andriodPad端
	 * 
	 * @return
	 */
	public boolean IsAndroidPadClient() {
		return clientType == UserType.USER_CLIENT_ANDRIOD_PAD ? true : false;
	}

	/**
	 * andriodPhone端
	 * 
	 * @return
	 */
	public boolean IsAndroidPhoneClient() {
		return clientType == UserType.USER_CLIENT_ANDRIOD_PHONE ? true : false;
	}

	/**
	 * 是否移动端
	 * 
	 * @return
	 */
    public boolean IsMobileClient() {
        return clientType == UserType.USER_MOBILE ? true : false;
    }

	/**
	 * iphone端
	 * 
	 * @return
	 */
	public boolean IsIPhoneClient() {
		return clientType == UserType.USER_CLIENT_IPHONE ? true : false;
	}

	/**
	 * 是否是主持人、主播、助教、学员
	 * 
	 * @param role
	 *            角色
	 * @return
	 */
	public boolean IsRoleGreater(int role) {
		// Passes the given role first and this user's role second; which direction counts as
		// greater is decided inside RoleType.isRoleGreater.
		return RoleType.isRoleGreater(role, this.role);
	}

	/**
	 * 判断是否为host
	 * 
	 * @return
	 */
	@Deprecated
	public boolean IsHost() {
		// Deprecated spelling that forwards to isHost; isStudentRole still calls it.
		return isHost();  
	}

	/**
	 * 判断是否为host
	 * 
	 * @return
	 */
	public boolean isHost() {
		return RoleType.isHost(role);
	}

	/***
	 * 判断是否为presentor
	 * 
	 * @return
	 */
	public boolean isPresenter() {
		return RoleType.isPresentor(role);
	}
	
	/***
	 * 判断是否为presentor
	 * 
	 * @return
	 */
	@Deprecated
	public boolean IsPresentor() {
		// Deprecated spelling that forwards to isPresenter, which asks RoleType.isPresentor.
		return isPresenter();
	}

	/**
	 * 判断是否为嘉宾, RoleType.ROLE_PANELISTS 和 RoleType.ROLE_PANELISTS_EX
	 */
	public boolean IsPanelist() {
		return RoleType.isPanelist(role);
	}
	
	/**
	 * 判断是否为助教，ROLE_PANELISTS、ROLE_PANELISTS_EX、ROLE_ASSISTANT, 不包括email和dial.
	 * 
	 * @return
	 */
	public boolean isAssistant() {
		// Returns exactly what IsPanelist returns, so changing the panelist check changes this
		// result too.
		return IsPanelist();
	}

	/**
	 * 判断是否为普通用户或游客(包括email和dial接入的)
	 * 
	 * @return
	 */
	public boolean isAttendee() {
		// The lower-case and capitalized attendee checks give the same answer; only the
		// capitalized forms call RoleType.
		return IsAttendee();
	}

	/**
	 * 判断是否为普通用户或游客(包括email和dial接入的)
	 * 
	 * @return
	 */
	public boolean IsAttendee() {
		return RoleType.isAttendee(role);
	}

	/**
	 * 判断是否为普通用户或游客(不包括email和dial)
	 * 
	 * @return
	 */
	public boolean isAttendeeWeb() {
		return IsAttendeeWeb();
	}

	/**
	 * 判断是否为普通用户或游客(不包括email和dial)
	 * 
	 * @return
	 */
	public boolean IsAttendeeWeb() {
		return RoleType.isAttendeeWeb(role);
	}
	
	/**
	 * 是否为lod流用户
	 * @return
	 */
	public boolean IsLodUser() {
		// The answer comes from the role through RoleType.isLodUser, not from comparing id with
		// LOD_USER_ID.
		return RoleType.isLodUser(role);
	}

	/**
	 * 是否有音频或视频
	 * 
	 * @return
	 */
	public boolean hasAVDevice() {
		// True when either device flag is set in status; it does not look at the open flags, which
		// isAVOpen tests.
		return hasAudioDevice() || hasVideoDevice();
	}

	/**
	 * 是否打开音频或视频
	 * 
	 * @return
	 */
	public boolean isAVOpen() {
		return IsAudioOpen() || IsVideoOpen();
	}

	/**
	 * 是否有语音设备
	 * 
	 * @return
	 */
	public boolean hasAudioDevice() {
		// Each status check masks one flag and compares the result with the flag itself. For
		// status 0x0005, hasAudioDevice (0x0001) and IsAudioOpen (0x0004) are true, while
		// hasVideoDevice is false because 0x0005 & 0x0002 is 0.
		return (status & OtherType.RT_HAVE_AUDIO) == OtherType.RT_HAVE_AUDIO;
	}

	/**
	 * 是否有摄像头
	 * 
	 * @return
	 */
	public boolean hasVideoDevice() {
		return (status & OtherType.RT_HAVE_VIDEO) == OtherType.RT_HAVE_VIDEO;
	}

	/**
	 * 是否打开语音
	 * 
	 * @return
	 */
	public boolean IsAudioOpen() {
		return (status & OtherType.RT_OPEN_AUDIO) == OtherType.RT_OPEN_AUDIO;
	}

	/**
	 * 是否禁言
	 * 
	 * @return
	 */
	public boolean IsAudioMute() {
		// The mute flag is read independently of the open flag, so status can report audio as both
		// open and muted at once.
		return (status & OtherType.RT_MUTE_AUDIO) == OtherType.RT_MUTE_AUDIO;
	}

	/**
	 * 是否打开视频
	 * 
	 * @return
	 */
	public boolean IsVideoOpen() {
		return (status & OtherType.RT_OPEN_VIDEO) == OtherType.RT_OPEN_VIDEO;
	}

	/**
	 * 是否激活视频
	 * 
	 * @return
	 */
	public boolean IsVideoActived() {
		return (status & OtherType.RT_ACTIVED_VIDEO) == OtherType.RT_ACTIVED_VIDEO;
	}

	/**
	 * 是否申请升级
	 * 
	 * @return
	 */
	public boolean IsRequestUpgrade() {
		return (status & OtherType.RT_REQUEST_UPGRADE) == OtherType.RT_REQUEST_UPGRADE;
	}

	/**
	 * 是否禁聊
	 * 
	 * @return
	 */
	public boolean IsChatMute() {
		return (status & OtherType.RT_MUTE_CHAT) == OtherType.RT_MUTE_CHAT;
	}

	/**
	 * 是否举手
	 * 
	 * @return
	 */
	public boolean IsHandup() {
		return (status & OtherType.RT_HANDUP) == OtherType.RT_HANDUP;
	}

	/**
	 * 是否正在点名
	 * 
	 * @return
	 */
	public boolean IsRollcall_1() {
		// The two roll-call checks read separate bits, 0x0200 and 0x0400, so both can be true
		// together.
		return (status & OtherType.RT_ROLLCALL1) == OtherType.RT_ROLLCALL1;
	}

	/**
	 * 是否点过名
	 * 
	 * @return
	 */
	public boolean IsRollcall_2() {
		return (status & OtherType.RT_ROLLCALL2) == OtherType.RT_ROLLCALL2;
	}

	/**
	 * 是否邀请web语音
	 * 
	 * @return
	 */
	public boolean IsWebAudioInvite() {
		return (status & OtherType.RT_WEB_AUDIO_INVITING) == OtherType.RT_WEB_AUDIO_INVITING;
	}

	/**
	 * 是否是web语音
	 * 
	 * @return
	 */
	public boolean IsWebAudio() {
		return (status & OtherType.RT_WEB_AUDIO) == OtherType.RT_WEB_AUDIO;

	}

	/**
	 * 是否正在申请web语音权限
	 * 
	 * @return
	 */
	public boolean IsRequestVoice() {
		return (status & OtherType.RT_REQUEST_WEBVOICE) == OtherType.RT_REQUEST_WEBVOICE;
	}

	/**
	 * 是否可以作为提问者的终端类型。
	 * 
	 * @return
	 */
	public boolean can_be_asker() {
		// Accepts the PC, Mac, iPad, iPhone, Android pad and Android phone client types plus
		// USER_WEB; any other type, including the web-by-device variants and the SDK types,
		// returns false.
		return (clientType == UserType.USER_CLIENT
				|| clientType == UserType.USER_WEB
				|| clientType == UserType.USER_CLIENT_IPAD
				|| clientType == UserType.USER_CLIENT_IPHONE
				|| clientType == UserType.USER_CLIENT_ANDRIOD_PAD
				|| clientType == UserType.USER_CLIENT_ANDRIOD_PHONE 
				|| clientType == UserType.USER_CLIENT_MAC)
				? true : false;
	}

	/**
	 * 是否能上麦
	 * 
	 * @return
	 */
	public boolean can_be_rostrum() {
		// Same list as can_be_asker without USER_WEB, so a USER_WEB client passes can_be_asker but
		// fails this check.
		return (clientType == UserType.USER_CLIENT
				|| clientType == UserType.USER_CLIENT_IPAD
				|| clientType == UserType.USER_CLIENT_IPHONE
				|| clientType == UserType.USER_CLIENT_ANDRIOD_PAD
				|| clientType == UserType.USER_CLIENT_ANDRIOD_PHONE 
				|| clientType == UserType.USER_CLIENT_MAC)
				? true : false;
	}

	/**
	 * 是否能创建文档
	 * 
	 * @return
	 */
	public boolean can_doc_create() {
		// Each permission check masks one Privilege bit in pri. For pri 0x0083, can_doc_create
		// (0x0001), can_doc_anno (0x0002) and can_chat_public (0x0080) are true, and every other
		// can_* check is false.
		return (pri & Privilege.CAN_DOC_CREATE) == Privilege.CAN_DOC_CREATE;
	}

	/**
	 * 是否有批注权限
	 * 
	 * @return
	 */
	public boolean can_doc_anno() {
		return (pri & Privilege.CAN_DOC_ANNO) == Privilege.CAN_DOC_ANNO;
	}

	/**
	 * 是否能同步文档
	 * 
	 * @return
	 */
	public boolean can_doc_sync_page() {
		return (pri & Privilege.CAN_DOC_SYNC_PAGE) == Privilege.CAN_DOC_SYNC_PAGE;
	}

	/**
	 * 是否能打开视频
	 * 
	 * @return
	 */
	public boolean can_video_open_self() {
		return (pri & Privilege.CAN_VIDEO_OPEN_SELF) == Privilege.CAN_VIDEO_OPEN_SELF;
	}

	/**
	 * 是否能设置为主窗口
	 * 
	 * @return
	 */
	public boolean can_video_set_main() {
		return (pri & Privilege.CAN_VIDEO_SET_MAIN) == Privilege.CAN_VIDEO_SET_MAIN;
	}

	/**
	 * 是否打开语音
	 * 
	 * @return
	 */
	public boolean can_audio_open_self() {
		return (pri & Privilege.CAN_AUDIO_OPEN_SELF) == Privilege.CAN_AUDIO_OPEN_SELF;
	}

	/**
	 * 是否能激活电脑桌面
	 * 
	 * @return
	 */
	public boolean can_as_open() {
		return (pri & Privilege.CAN_AS_OPEN) == Privilege.CAN_AS_OPEN;
	}

	/**
	 * 是否能进行自由聊天
	 * 
	 * @return
	 */
	public boolean can_chat_public() {
		return (pri & Privilege.CAN_CHAT_PUBLIC) == Privilege.CAN_CHAT_PUBLIC;
	}

	/**
	 * 是否能与用户私聊
	 * 
	 * @return
	 */
	public boolean can_chat_private() {
		return (pri & Privilege.CAN_CHAT_PRIVATE) == Privilege.CAN_CHAT_PRIVATE;
	}

	/**
	 * 是否能创建、删除投票
	 * 
	 * @return
	 */
	public boolean can_vote_create_del() {
		return (pri & Privilege.CAN_VOTE_CREATE_DEL) == Privilege.CAN_VOTE_CREATE_DEL;
	}

	/**
	 * 是否能发起投票
	 * 
	 * @return
	 */
	public boolean can_vote_publish() {
		return (pri & Privilege.CAN_VOTE_PUBLISH) == Privilege.CAN_VOTE_PUBLISH;
	}

	/**
	 * 是否能发布投票结果
	 * 
	 * @return
	 */
	public boolean can_vote_publish_result() {
		return (pri & Privilege.CAN_VOTE_PUBLISH_RESULT) == Privilege.CAN_VOTE_PUBLISH_RESULT;
	}

	/**
	 * 是否能投票
	 * 
	 * @return
	 */
	public boolean can_vote_vote() {
		return (pri & Privilege.CAN_VOTE_VOTE) == Privilege.CAN_VOTE_VOTE;
	}

	/**
	 * 是否能发布投票弹出框
	 * 
	 * @return
	 */
	public boolean can_vote_publish_popup() {
		return (pri & Privilege.CAN_VOTE_PUBLISH_POPUP) == Privilege.CAN_VOTE_PUBLISH_POPUP;
	}

	/**
	 * 是否能回答提问
	 * 
	 * @return
	 */
	public boolean can_qa_reply() {
		return (pri & Privilege.CAN_QA_REPLY) == Privilege.CAN_QA_REPLY;
	}

	/**
	 * 是否能发布问题
	 * 
	 * @return
	 */
	public boolean can_qa_publish() {
		return (pri & Privilege.CAN_QA_PUBLISH) == Privilege.CAN_QA_PUBLISH;
	}

	/**
	 * 是否能开播
	 * 
	 * @return
	 */
	public boolean can_lvod_begin_end() {
		return (pri & Privilege.CAN_LVOD_BEGIN_END) == Privilege.CAN_LVOD_BEGIN_END;
	}

	/**
	 * 是否能显示总览
	 * 
	 * @return
	 */
	public boolean can_user_show_overview() {
		return (pri & Privilege.CAN_USER_SHOW_OVERVIEW) == Privilege.CAN_USER_SHOW_OVERVIEW;
	}

	/**
	 * 是否能切换多媒体流
	 * 
	 * @return
	 */
	public boolean can_user_ctrl_other_media() {
		return (pri & Privilege.CAN_USER_CTRL_OTHER_MEDIA) == Privilege.CAN_USER_CTRL_OTHER_MEDIA;
	}

	/**
	 * 是否能授予角色
	 * 
	 * @return
	 */
	public boolean can_user_grant_role() {
		return (pri & Privilege.CAN_USER_GRANT_ROLE) == Privilege.CAN_USER_GRANT_ROLE;
	}

	/**
	 * 是否允许升级from web
	 * 
	 * @return
	 */
	public boolean can_user_allow_upgrade_from_web() {
		return (pri & Privilege.CAN_USER_ALLOW_UPGRADE_FROM_WEB) == Privilege.CAN_USER_ALLOW_UPGRADE_FROM_WEB;
	}

	/**
	 * 是否能踢出用户
	 * 
	 * @return
	 */
	public boolean can_user_kickout() {
		return (pri & Privilege.CAN_USER_KICKOUT) == Privilege.CAN_USER_KICKOUT;
	}

	/**
	 * 是否能播放
	 * 
	 * @return
	 */
	public boolean can_global_ctrl_broadcast() {
		return (pri & Privilege.CAN_GLOBAL_CTRL_BROADCAST) == Privilege.CAN_GLOBAL_CTRL_BROADCAST;
	}

	/**
	 * 是否能录制
	 * 
	 * @return
	 */
	public boolean can_global_ctrl_record() {
		return (pri & Privilege.CAN_GLOBAL_CTRL_RECORD) == Privilege.CAN_GLOBAL_CTRL_RECORD;
	}

	/**
	 * 是否能切换布局在web上
	 * 
	 * @return
	 */
	public boolean can_global_switch_layout_on_web() {
		return (pri & Privilege.CAN_GLOBAL_SWITCH_LAYOUT_ON_WEB) == Privilege.CAN_GLOBAL_SWITCH_LAYOUT_ON_WEB;
	}

	/**
	 * 是否能直播讲话功能
	 * 
	 * @return
	 */
	public boolean can_global_livetext() {
		return (pri & Privilege.CAN_GLOBAL_LIVETEXT) == Privilege.CAN_GLOBAL_LIVETEXT;
	}
	
	/**
	 * 是否能广播
	 * 
	 * @return
	 */
	public boolean can_global_message() {
		return (pri & Privilege.CAN_GLOBAL_MESSAGE) == Privilege.CAN_GLOBAL_MESSAGE;
	}
	
	/**
	 * 是否能发布摸奖
	 * 
	 * @return
	 */
	public boolean can_global_lottery() {
		return (pri & Privilege.CAN_GLOBAL_LOTTERY) == Privilege.CAN_GLOBAL_LOTTERY;
	}

	/**
	 * 是否能使用视频墙模式
	 * 
	 * @return
	 */
	public boolean can_video_watch_wall() {
		return (pri & Privilege.CAN_VIDEO_WATCH_WALL) == Privilege.CAN_VIDEO_WATCH_WALL;
	}

	/**
	 * 是否能分派提问
	 * 
	 * @return
	 */
	public boolean can_qa_dispatch_question() {
		return (pri & Privilege.CAN_QA_DISPATCH_QUESTION) == Privilege.CAN_QA_DISPATCH_QUESTION;
	}

	/**
	 * 是否能改变批注页
	 * 
	 * @return
	 */
	public boolean can_doc_change_page() {
		return (pri & Privilege.CAN_DOC_CHANGE_PAGE) == Privilege.CAN_DOC_CHANGE_PAGE;
	}

	/**
	 * 是否能语音聊天
	 * 
	 * @return
	 */
	public boolean can_voice_chat() {
		return (pri & Privilege.CAN_VOICE_CHAT) == Privilege.CAN_VOICE_CHAT;
	}

	/**
	 * Each constant is a single bit, so several permissions combine into pri with bitwise OR and
	 * are tested one at a time; as interface fields they are implicitly public, static and final.
	 */
	public interface Privilege {
		/** 是否能创建文档 */
		int CAN_DOC_CREATE = 0x0001;
		/** 是否能批注文档 */
		int CAN_DOC_ANNO = 0x0002;
		/** 是否能同步文档 */
		int CAN_DOC_SYNC_PAGE = 0x0004;
		/** 是否能打开摄像头 */
		int CAN_VIDEO_OPEN_SELF = 0x0008;
		/** 是否能设置主摄像头 */
		int CAN_VIDEO_SET_MAIN = 0x0010;
		/** 是否能打开麦克 */
		int CAN_AUDIO_OPEN_SELF = 0x0020;
		/** 是否能激活桌面共享 */
		int CAN_AS_OPEN = 0x0040;
		/** 是否能自由聊天 */
		int CAN_CHAT_PUBLIC = 0x0080;
		/** 是否能私聊 */
		int CAN_CHAT_PRIVATE = 0x0100;
		/** 创建或者删除投票 */
		int CAN_VOTE_CREATE_DEL = 0x0200;
		/** 是否能发起投票 */
		int CAN_VOTE_PUBLISH = 0x0400;
		/** 是否能发布投票结果 */
		int CAN_VOTE_PUBLISH_RESULT = 0x0800;
		/** 是否能投票 */
		int CAN_VOTE_VOTE = 0x1000;
		/** 是否能发布投票弹出框 */
		int CAN_VOTE_PUBLISH_POPUP = 0x2000;
		/** 是否能回答问题 */
		int CAN_QA_REPLY = 0x4000;
		/** 是否能问答 */
		int CAN_QA_PUBLISH = 0x8000;
		/** 是否能开播 */
		int CAN_LVOD_BEGIN_END = 0x10000;
		/** 是否能按时间展示非核心数据 */
		int CAN_USER_SHOW_OVERVIEW = 0x20000;
		/** 是否能切换多媒体流 */
		int CAN_USER_CTRL_OTHER_MEDIA = 0x40000;
		/** 是否能授予角色 */
		int CAN_USER_GRANT_ROLE = 0x80000;
		/** 是否允许升级from web */
		int CAN_USER_ALLOW_UPGRADE_FROM_WEB = 0x100000;
		/** 是否能踢出用户 */
		int CAN_USER_KICKOUT = 0x200000;
		/** 是否能播放 */
		int CAN_GLOBAL_CTRL_BROADCAST = 0x400000;
		/** 是否能录制 */
		int CAN_GLOBAL_CTRL_RECORD = 0x800000;
		/** 是否能切换模式在Web观堂中 */
		int CAN_GLOBAL_SWITCH_LAYOUT_ON_WEB = 0x1000000;
		/** 是否能直播讲话 */
		int CAN_GLOBAL_LIVETEXT = 0x2000000;
		/** 是否能广播 */
		int CAN_GLOBAL_MESSAGE = 0x4000000;
		/** 是否能摸奖 */
		int CAN_GLOBAL_LOTTERY = 0x8000000;
		/** 是否能播放视频墙 */
		int CAN_VIDEO_WATCH_WALL = 0x10000000;
		/** 是否能分派问题 */
		int CAN_QA_DISPATCH_QUESTION = 0x20000000;
		/** 是否能切换文档 */
		int CAN_DOC_CHANGE_PAGE = 0x40000000;
		/** 是否能语音聊天 */
		int CAN_VOICE_CHAT = 0x80000000;
	}

	/**
	 * Exclusive codes, not bits: clientType holds exactly one of them and every check uses ==.
	 */
	public static final class UserType {
		/** PC客户端 */
		public static final int USER_CLIENT = 0;
		/** web用户 */
		public static final int USER_WEB = 1;
		/** web http方式登陆的 */
		public static final int USER_WEB_HTTP = 2;
		/** iPadWeb登陆用户 */
		public static final int USER_IPAD_WEB = 3;
		/** iPhoneWeb登陆用户 */
		public static final int USER_IPHONE_WEB = 4;
		/** AndroidPadWeb登陆用户 */
		public static final int USER_ANDRIODPAD_WEB = 5;
		/** AndroidPhoneWeb登陆用户 */
		public static final int USER_ANDRIODPHONE_WEB = 6;
		/** iPad登陆用户 */
		public static final int USER_CLIENT_IPAD = 7;
		/** iPhone客户端 */
		public static final int USER_CLIENT_IPHONE = 8;
		/** Android平板用户 */
		public static final int USER_CLIENT_ANDRIOD_PAD = 9;
		/** Android手机用户 */
		public static final int USER_CLIENT_ANDRIOD_PHONE = 10;

		public static final int USER_CLIENT_MAC = 11;
		public static final int USER_CLIENT_TEL = 12;
		public static final int USER_CLIENT_FLASH = 13;
		public static final int USER_CLIENT_MOBILE_SDK = 14;
		public static final int USER_CLIENT_PC_SDK = 15;
		public static final int USER_IOS_PLAYERSDK = 16;
		public static final int USER_ANDROID_PLAYERSDK = 17;
		public static final int USER_MOBILE = 237;
	}

	/**
	 * 状态标示(current state flag)
	 */
	public static final class OtherType {
		/**
		 * Single-bit status flags that can be set together in status, each read by its own check
		 * through a mask-equals-mask test.
		 */
		public static final int RT_HAVE_AUDIO = 0x0001;
		public static final int RT_HAVE_VIDEO = 0x0002;
		public static final int RT_OPEN_AUDIO = 0x0004;
		public static final int RT_OPEN_VIDEO = 0x0008;
		public static final int RT_MUTE_AUDIO = 0x0010;
		public static final int RT_MUTE_VIDEO = 0x0020;
		public static final int RT_REQUEST_UPGRADE = 0x0040;
		public static final int RT_MUTE_CHAT = 0x0080;
		public static final int RT_ATTENTION = 0x0100;
		public static final int RT_ROLLCALL1 = 0x0200;
		public static final int RT_ROLLCALL2 = 0x0400;
		public static final int RT_WEB_AUDIO_INVITING = 0x0800;
		public static final int RT_WEB_AUDIO = 0x1000;
		public static final int RT_ACTIVED_VIDEO = 0x2000;
		public static final int RT_REQUEST_WEBVOICE = 0x4000;
		public static final int RT_HANDUP = 0x8000;
		public static final int RT_APPLY_MASK = 0xFFFF0000;
	}

	/**
	 * 浅拷贝
	 */
	public void copyUser(UserInfo srcUserInfo) {
		// Writes each field only when it differs from the source, using a null-aware comparison
		// for the two strings; the end state is the same as copying unconditionally. Unlike
		// update, there is no id check, so the caller must pair the records. srcUserInfo must not
		// be null, since its fields are read directly.
		if(this.name == null ? srcUserInfo.name != null : !this.name.equals(srcUserInfo.name)){
			this.name = srcUserInfo.name;
		}
		// Id, chatId, result and time are never touched here, so they keep this record's values
		// after the copy.
		if(this.role != srcUserInfo.role){
			this.role = srcUserInfo.role;
		}
		if(this.pri != srcUserInfo.pri){
			this.pri = srcUserInfo.pri;
		}
		if(this.status != srcUserInfo.status){
			this.status = srcUserInfo.status;
		}
		if(this.clientType != srcUserInfo.clientType){
			this.clientType = srcUserInfo.clientType;
		}
		// strUserData is copied in raw hex form, as in update, so decoding still happens only in
		// getStrUserData.
		if (this.strUserData == null ? srcUserInfo.strUserData != null : !this.strUserData.equals(srcUserInfo.strUserData)) { 
			this.strUserData = srcUserInfo.strUserData;
		}
		if(this.order != srcUserInfo.order){
			this.order = srcUserInfo.order;
		}
	}

	/**
	 * True for any role that both RoleType.isHost and RoleType.isPanelist reject.
	 */
	public boolean isStudentRole() {
	    // 学员
	    return !IsHost() && !IsPanelist();
	}
}
