/*
 * Holds one message-centre list entry: title, id, content, read flag, time and type id, all as
 * strings, plus a boolean checked flag; it extends BaseRe and exposes each field only through
 * plain getters and setters.
 */
package com.dallerio.basic.bean.json;

/**
 *类名: MessgeCenterList.java
 *功能描述:消息中心列表
 */
public class MessgeCenterList extends BaseRe {
	/**
	 * Unlike the other fields this one is a boolean and its accessors are isChecked/setChecked, so
	 * under JavaBeans naming its property is "checked".
	 */
	private boolean isChecked;
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * @Description：消息标题
	 */
	private String messageTitle;
	/**
	 * @Description：消息id
	 */
	private String messgaeId;
	/**
	 * @Description：消息内容
	 */
	private String messageContent;
	/**
	 * @Description：消息是否阅读标志
	 */
	private String isRead;
	/**
	 * @Description：消息时间
	 */
	private String messageTime;
	/**
	 * @Description：消息类型
	 */
	private String msgTypeId;
	public String getMessageTitle() {
		return messageTitle;
	}
	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}
	public String getMessgaeId() {
		return messgaeId;
	}
	public void setMessgaeId(String messgaeId) {
		this.messgaeId = messgaeId;
	}
	public String getMessageContent() {
		return messageContent;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	/**
	 * isRead is a String, not a boolean; nothing here limits which values it may hold.
	 */
	public String getIsRead() {
		return isRead;
	}
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
	public String getMessageTime() {
		return messageTime;
	}
	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}
	public String getMsgTypeId() {
		return msgTypeId;
	}
	public void setMsgTypeId(String msgTypeId) {
		this.msgTypeId = msgTypeId;
	}



}
