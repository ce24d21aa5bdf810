/*
 * Feedback submission built by the caller through its two setters, one for the feedback type id
 * and one for the text. No getters are defined.
 */
package com.dallerio.basic.bean;

/**
 *类名: PhoneFeedbackDetail.java
 *功能描述:意见反馈内容
 */
public class PhoneFeedbackDetail {

	/** 反馈类型id */
	private String phoneFeedbackTypeId;
	/** 反馈内容 */
	private String feedbackContent;

	public void setPhoneFeedbackTypeId(String phoneFeedbackTypeId) {
		this.phoneFeedbackTypeId = phoneFeedbackTypeId;
	}

	public void setFeedbackContent(String feedbackContent) {
		this.feedbackContent = feedbackContent;
	}

}
