package com.dallerio.basic.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *类名: BindingBean.java
 *功能描述:已绑定的就诊号
 */
public class BindingBean implements Parcelable {

	private String id;
	/** 医院机构id */
	private String authorityId;
	/** 医院名称 */
	private String hspName;
	/** 就诊号 */
	private String pid;
	/** 就诊人姓名 */
	private String name;

	public static final Parcelable.Creator<BindingBean> CREATOR = new Parcelable.Creator<BindingBean>() {

		@Override
		public BindingBean createFromParcel(Parcel source) {
			BindingBean bean = new BindingBean();
			bean.id = source.readString();
			bean.authorityId = source.readString();
			bean.hspName = source.readString();
			bean.pid = source.readString();
			bean.name = source.readString();
			return bean;
		}

		@Override
		public BindingBean[] newArray(int size) {
			return new BindingBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(authorityId);
		dest.writeString(hspName);
		dest.writeString(pid);
		dest.writeString(name);
	}

	public String getId() {
		return id;
	}

	public String getAuthorityId() {
		return authorityId;
	}

	public String getHspName() {
		return hspName;
	}

	public String getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

}
