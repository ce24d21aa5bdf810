/*
 * Feedback type with its id and display name. FeedBackAdapter shows the name.
 */
package com.dallerio.basic.bean;

/**
 *类名: PhoneFeedbackMaster.java
 *功能描述:意见反馈类型
 */
public class PhoneFeedbackMaster {

	private String id;
	/** 反馈类型名称 */
	private String phoneFeedbackType;

	public String getId() {
		return id;
	}

	public String getPhoneFeedbackType() {
		return phoneFeedbackType;
	}

}
