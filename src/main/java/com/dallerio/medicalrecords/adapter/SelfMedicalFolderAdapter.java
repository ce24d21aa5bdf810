/*
 * Lists the user's own medical folders as rows showing hospital, department, diagnosis, a type
 * badge and the visit date, with an optional checkbox per row for picking folders to delete. The
 * checkbox writes straight into each folder's checked flag, so the selection lives in the data
 * items rather than in the views and survives re-inflation. setShowDeleteCheckBox switches the
 * mode and refreshes the list.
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

public class SelfMedicalFolderAdapter extends BaseAdapter {

	private List<SelfMedicalFolder> listData;
	private Context mContext;

	public SelfMedicalFolderAdapter(List<SelfMedicalFolder> listData,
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
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.medicalrecord_self_list_item1, null);

		final SelfMedicalFolder smf = listData.get(position);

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
		// Type matches either the text labels or the codes "0" and "1"; other values leave the
		// badge and date as in the layout.
		if (type.equals("门诊") || type.equals("0")) {
			mzImg.setText("门诊");
			mzImg.setBackgroundResource(R.drawable.u50);
			medicalDate.setText(smf.getClinicDate());
		} else if (type.equals("住院") || type.equals("1")) {
			mzImg.setText("住院");
			mzImg.setBackgroundResource(R.drawable.u52);
			medicalDate.setText(smf.getClinicDate());
		}

		// Flips the folder's own flag on each click, keeping the model in step with the box's
		// checked state.
		deleteSMF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				smf.setChecked(smf.isChecked() ? false : true);

			}
		});

		// In delete mode the box is made clickable and focusable, and its checked state is
		// restored from the folder, since every row is freshly inflated.
		if (showDeleteCheckBox) {
			deleteSMF.setFocusable(true);
			deleteSMF.setClickable(true);
			deleteSMF.setFocusableInTouchMode(true);
			deleteSMF.setVisibility(View.VISIBLE);
			if (listData != null && listData.size() != 0) {
				deleteSMF.setChecked(smf.isChecked() ? true : false);
			}
		} else {
			// Outside delete mode the box is hidden and made non-focusable and non-clickable, so
			// it cannot take focus or clicks from the row.
			deleteSMF.setFocusable(false);
			deleteSMF.setClickable(false);
			deleteSMF.setFocusableInTouchMode(false);
			deleteSMF.setVisibility(View.GONE);
		}
		return view;
	}

	public List<SelfMedicalFolder> getListData() {
		return listData;
	}

	public void setListData(List<SelfMedicalFolder> listData) {
		this.listData = listData;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Starts false, so rows show no checkbox until setShowDeleteCheckBox(true) is called.
	 */
	private Boolean showDeleteCheckBox = false;

	public Boolean getShowDeleteCheckBox() {
		return showDeleteCheckBox;
	}

	/**
	 * Refreshes right away so every visible row re-renders with or without its checkbox.
	 */
	public void setShowDeleteCheckBox(Boolean showDeleteCheckBox) {
		this.showDeleteCheckBox = showDeleteCheckBox;
		notifyDataSetChanged();
	}

}
