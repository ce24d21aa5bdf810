/*
 * Renders folder rows from a layout whose checkbox is always present, with each box reflecting its
 * folder's checked flag. The adapter only reads that flag and nothing in it changes the flag, so
 * ticking a box here does not alter the folder unless other code handles it.
 */
package com.dallerio.medicalrecords.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.bean.SelfMedicalFolder;

import java.util.List;

public class SelfMedicalFolderDeleteAdapter extends BaseAdapter {

	private List<SelfMedicalFolder> listData;
	private Context mContext;

	public SelfMedicalFolderDeleteAdapter(List<SelfMedicalFolder> listData,
			Context mContext) {
		super();
		this.listData = listData;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated per call, so the box state must be set from the model every
		// time.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.medicalrecord_self_list_delete_item, null);

		SelfMedicalFolder smf = listData.get(position);

		CheckBox deleteSMF = (CheckBox) view
				.findViewById(R.id.selfSMFCheckBox_delete);
		TextView hospitalName = (TextView) view
				.findViewById(R.id.hospitalName);
		hospitalName.setText(smf.getHospital());
        TextView mzImg = (TextView) view.findViewById(R.id.mzImg);
		TextView doctypeName = (TextView) view
				.findViewById(R.id.doctypeName);
		doctypeName.setText(smf.getDept());
        TextView diagnoseName = (TextView) view
                .findViewById(R.id.diagnoseName);
        diagnoseName.setText(smf.getDiagnoseName());
		TextView medicalDate = (TextView) view.findViewById(R.id.medicalDate);
        String type = smf.getType();
        // Accepts both the text labels and the codes "0" and "1"; any other type leaves the badge
        // and date unset.
        if (type.equals("门诊") || type.equals("0")) {
            mzImg.setText("门诊");
            mzImg.setBackgroundResource(R.drawable.u50);
            medicalDate.setText(smf.getClinicDate());
        } else if (type.equals("住院") || type.equals("1")) {
            mzImg.setText("住院");
            mzImg.setBackgroundResource(R.drawable.u52);
            medicalDate.setText(smf.getClinicDate());
        }

		// Restores the box from the folder's flag; for an unchecked folder this explicitly clears
		// the box.
		if (listData != null && listData.size() > 0) {
			deleteSMF.setChecked(smf.isChecked() ? true : false);
		}
		return view;
	}

	public List<SelfMedicalFolder> getListData() {
		return listData;
	}

	/**
	 * Swaps the data without notifying, so the caller must refresh the adapter.
	 */
	public void setListData(List<SelfMedicalFolder> listData) {
		this.listData = listData;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

}
