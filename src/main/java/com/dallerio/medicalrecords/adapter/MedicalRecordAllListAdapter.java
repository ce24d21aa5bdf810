/*
 * Builds one list row per medical record from a shared list, filling hospital, department,
 * diagnosis and visit date, and showing a type badge and a marker. getView reads the record at the
 * given position and fills a freshly inflated row. The list and context can be swapped through
 * setters, which do not notify the adapter, so the caller must refresh it.
 */
package com.dallerio.medicalrecords.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.bean.MedicalRecordAllInfo;

import java.util.List;

public class MedicalRecordAllListAdapter extends BaseAdapter {

	private List<MedicalRecordAllInfo> listData;
	private Context mContext;

	public MedicalRecordAllListAdapter(List<MedicalRecordAllInfo> listData,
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
		// Each call inflates a new row without reusing convertView, so no view state carries over
		// from another position.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.medicalrecord_self_list_item, null);
		MedicalRecordAllInfo info = listData.get(position);

		TextView hospitalName = (TextView) view
				.findViewById(R.id.hospitalName);
		hospitalName.setText(info.getHspName());
		TextView mzImg = (TextView) view
				.findViewById(R.id.mzImg);
		TextView isSelfTextView = (TextView) view
                .findViewById(R.id.isSelfTextView);
		TextView doctypeName = (TextView) view
				.findViewById(R.id.doctypeName);
		// A null department or diagnosis becomes an empty string after the label, so such a record
		// shows just the "科室：" prefix.
		doctypeName
				.setText("科室："+(info.getDepartment() == null ? "" : info.getDepartment()));
		TextView diagnoseName = (TextView) view
				.findViewById(R.id.diagnoseName);
		diagnoseName.setText("诊断："+(info.getDiagnose() == null ? "" : info.getDiagnose()));
		TextView medicalDate = (TextView) view.findViewById(R.id.medicalDate);
		// Only the two exact type strings set the badge and date; any other value leaves the badge
		// text, background and date as they come from the layout.
		String type = info.getType();
		if (type.equals("门诊")) {
			mzImg.setText("门诊");
			mzImg.setBackgroundResource(R.drawable.u50);
			medicalDate.setText(info.getClinicDate());
		} else if (type.equals("住院")) {
			mzImg.setText("住院");
			mzImg.setBackgroundResource(R.drawable.u52);
			medicalDate.setText(info.getClinicDate());
		}
		// A missing isSelf value counts as "0", which hides the marker; every other value,
		// including an empty string, shows it.
		String isSelf = info.getIsSelf() == null ? "0" : info.getIsSelf();
        if(isSelf.equals("0")){
            isSelfTextView.setVisibility(View.GONE);
        }else{
            isSelfTextView.setVisibility(View.VISIBLE);
        }
		return view;
	}

	public List<MedicalRecordAllInfo> getListData() {
		return listData;
	}

	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so rows change only once the
	 * caller refreshes the adapter.
	 */
	public void setListData(List<MedicalRecordAllInfo> listData) {
		this.listData = listData;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

}
