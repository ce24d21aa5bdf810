/*
 * Parcelable record of one bound visit number with its hospital name, so it can be passed between
 * components in an Intent or Bundle.
 */
package com.dallerio.basic.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *类名: BindingBean.java
 *功能描述:已绑定的就诊号
 */
public class BindingBean implements Parcelable {

	/** 医院名称 */
	private String hspName;
	/** 就诊号 */
	private String pid;

	public static final Parcelable.Creator<BindingBean> CREATOR = new Parcelable.Creator<BindingBean>() {

		@Override
		public BindingBean createFromParcel(Parcel source) {
			// Fields are read back in the order writeToParcel writes them, hospital name first and
			// visit number second. Changing one order without the other swaps the two values.
			BindingBean bean = new BindingBean();
			bean.hspName = source.readString();
			bean.pid = source.readString();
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
		dest.writeString(hspName);
		dest.writeString(pid);
	}

	public String getHspName() {
		return hspName;
	}

	public String getPid() {
		return pid;
	}

}
