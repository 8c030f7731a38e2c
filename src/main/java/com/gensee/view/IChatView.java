package com.gensee.view;

import com.gensee.player.IPlayerChat;
import com.gensee.player.OnChatListener;
import com.gensee.routine.UserInfo;

/**
 * 聊天视图接口
 */
public interface IChatView extends OnChatListener{
	
	/**
	 * 更新聊天消息接受者
	 * @param userInfo 接收者信息
	 * @param isClear 是否清空
	 */
	void updateChatTarget(UserInfo userInfo, boolean isClear);
	
	/**
	 * 设置对应的模块访问器
	 * @param handle 聊天封装类
	 */
	void setModuleHandle(IPlayerChat handle);
	
	/**
	 * 开始释放并且自定义一些操作
	 */
	void release();
	
}
