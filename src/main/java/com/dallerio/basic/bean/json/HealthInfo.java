/*
 * Health news item with an id, title, creation date, image, type and updating user, all kept as
 * strings. Only id, title and createDate can be read back. Image, type and updateUser have setters
 * but no getters.
 */
package com.dallerio.basic.bean.json;

/**
 *类名: HealthInfo.java
 *功能描述:健康资讯
 */
public class HealthInfo {

	private String id;
	private String title;
	private String createDate;
	private String image;
	private String type;
	private String updateUser;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

}
