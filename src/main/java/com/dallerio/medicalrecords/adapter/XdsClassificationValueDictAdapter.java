/*
 * Shows each picture-type dictionary entry as one row of text: the layout, the text view id and
 * each entry's codedisplayname go to TextListAdapter, which builds and fills the rows.
 */
package com.dallerio.medicalrecords.adapter;

import android.content.Context;

import com.dallerio.basic.adapter.TextListAdapter;
import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.bean.XdsClassificationValueDict;

import java.util.List;

/**
 * 病历图片类型列表
 */
public class XdsClassificationValueDictAdapter extends TextListAdapter<XdsClassificationValueDict> {

	public XdsClassificationValueDictAdapter(List<XdsClassificationValueDict> listData, Context mContext) {
		super(listData, mContext, R.layout.medicalrecord_xcvd_list_item, R.id.doctTypeNameText);
	}

	@Override
	protected String getText(XdsClassificationValueDict item) {
		return item.getCodedisplayname();
	}
}
