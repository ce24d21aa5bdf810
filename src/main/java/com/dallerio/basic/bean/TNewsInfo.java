/*
 * Serializable data holder for a news or message record: platform and user codes, a rule and
 * action name, keyword, message mode, type, description and content, a title with picture and jump
 * URLs, a current flag and a creation time. It holds no logic beyond getters and setters, each of
 * which reads or assigns one field directly. The three constructors fill no fields, a seven-field
 * subset, or every field.
 */
package com.dallerio.basic.bean;

import java.io.Serializable;
import java.util.Date;

public class TNewsInfo implements Serializable {

	private String id;
	private String platCode;
	private String userCode;
	private String rulename;
	private String actionname;
	private String keyword;
	private String msgmode;
	private String description;
	private String msgcontent;
	private String msgtype;
	private String title;
	private String picurl;
	private String jumpurl;
	private String curFlag;
	/**
	 * The getter and setter pass this Date object itself, so a caller who later changes that Date
	 * also changes this record.
	 */
	private Date createDatetime;

	/**
	 * Leaves every field null; values are expected to arrive through the setters.
	 */
	public TNewsInfo() {
		super();
	}

	/**
	 * Fills id, platCode, userCode, keyword, msgmode, description and msgtype only; rulename,
	 * actionname, msgcontent, title, picurl, jumpurl, curFlag and createDatetime stay null.
	 */
	public TNewsInfo(String id, String platCode, String userCode, String keyword,
			String msgmode, String description, String msgtype) {
		super();
		this.id = id;
		this.platCode = platCode;
		this.userCode = userCode;
		this.keyword = keyword;
		this.msgmode = msgmode;
		this.description = description;
		this.msgtype = msgtype;
	}

	/**
	 * Assigns each of the fifteen arguments to the field of the same name; argument order matches
	 * the field declaration order, so two adjacent Strings swapped at a call site are not caught
	 * by the compiler.
	 */
	public TNewsInfo(String id, String platCode, String userCode,
			String rulename, String actionname, String keyword, String msgmode,
			String description, String msgcontent, String msgtype,
			String title, String picurl, String jumpurl, String curFlag,
			Date createDatetime) {
		super();
		this.id = id;
		this.platCode = platCode;
		this.userCode = userCode;
		this.rulename = rulename;
		this.actionname = actionname;
		this.keyword = keyword;
		this.msgmode = msgmode;
		this.description = description;
		this.msgcontent = msgcontent;
		this.msgtype = msgtype;
		this.title = title;
		this.picurl = picurl;
		this.jumpurl = jumpurl;
		this.curFlag = curFlag;
		this.createDatetime = createDatetime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPlatCode() {
		return platCode;
	}

	public void setPlatCode(String platCode) {
		this.platCode = platCode;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getRulename() {
		return rulename;
	}

	public void setRulename(String rulename) {
		this.rulename = rulename;
	}

	public String getActionname() {
		return actionname;
	}

	public void setActionname(String actionname) {
		this.actionname = actionname;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getMsgmode() {
		return msgmode;
	}

	public void setMsgmode(String msgmode) {
		this.msgmode = msgmode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMsgcontent() {
		return msgcontent;
	}

	public void setMsgcontent(String msgcontent) {
		this.msgcontent = msgcontent;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getJumpurl() {
		return jumpurl;
	}

	public void setJumpurl(String jumpurl) {
		this.jumpurl = jumpurl;
	}

	public String getCurFlag() {
		return curFlag;
	}

	public void setCurFlag(String curFlag) {
		this.curFlag = curFlag;
	}

	public Date getCreateDatetime() {
		return createDatetime;
	}

	public void setCreateDatetime(Date createDatetime) {
		this.createDatetime = createDatetime;
	}

}
