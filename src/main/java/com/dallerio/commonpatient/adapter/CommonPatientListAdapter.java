/*
 * Binds a list of common-patient records to list-view rows, one row per record, inflating the row
 * layout once and caching its four text views in a holder stored as the view's tag. Each bind
 * reads the record at that position and writes the name, ID number, phone and sex, using a
 * placeholder or blank text when a field is null or only whitespace.
 */
package com.dallerio.commonpatient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallerio.commonpatient.bean.CommonPatientBean;
import com.dallerio.jzUserPhone.R;

import java.util.List;

public class CommonPatientListAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Kept by reference, not copied; the count, the items and every row read from it, so it must
	 * not be null.
	 */
	private List<CommonPatientBean> list;
	private LayoutInflater inflater;
	
	public CommonPatientListAdapter(Context context,List<CommonPatientBean> list){
		this.context = context;
		this.list = list;
		inflater= LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order rather than the record itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.common_patient_list_item,null);
			holder = new ViewHolder();
			holder.common_patient_name = (TextView)convertView.findViewById(R.id.common_patient_name);
			holder.common_patient_idNo = (TextView)convertView.findViewById(R.id.common_patient_idNo);
			holder.common_mobel = (TextView)convertView.findViewById(R.id.common_mobel);
			holder.common_patient_sex = (TextView)convertView.findViewById(R.id.common_patient_sex);
			convertView.setTag(holder);
		}else{
			// A recycled row already carries its holder from the first inflate, so its views are
			// not looked up again.
			holder = (ViewHolder)convertView.getTag();
		}
		if(list.get(position).getName()!=null&&list.get(position).getName().trim().length()>0){
			if(list.get(position).getRelationshipName()!=null&&
					list.get(position).getRelationshipName().trim().length()>0){
				// With both present, a name of Li and a relationship of Son shows as Li(Son).
				holder.common_patient_name.setText(list.get(position).
						getName()+"("+list.get(position).getRelationshipName()+")");
			}else{
				holder.common_patient_name.setText(list.get(position).getName());
			}
		}else{
			// Set explicitly so a recycled row does not keep the previous patient's name.
			holder.common_patient_name.setText("");
		}
		// The ID and phone rows always get text, either the label with the value or the label with
		// a none-yet placeholder, so a recycled row never keeps another patient's numbers.
		StringBuilder idNoSb = new StringBuilder();
		if(list.get(position).getIdNo()!=null&&list.get(position).getIdNo().trim().length()>0){
			idNoSb.append("身份证: "+list.get(position).getIdNo());
			
		}else{
			idNoSb.append("身份证: 暂无");
		}
		holder.common_patient_idNo.setText(idNoSb.toString());
		StringBuilder phoneSb = new StringBuilder();
		if(list.get(position).getMobelPhone()!=null&&list.get(position).getMobelPhone().trim().length()>0){
			phoneSb.append("手机号: "+list.get(position).getMobelPhone());
		}else{
			phoneSb.append("手机号: 暂无");
		}
		holder.common_mobel.setText(phoneSb.toString());
		if(list.get(position).getSexName()!=null && list.get(position).getSexName()
				.trim().length()>0){
			holder.common_patient_sex.setText(list.get(position).getSexName());
		}else{
			// Cleared for the same reason as the name, so a reused row does not show another
			// patient's sex.
			holder.common_patient_sex.setText("");
		}
		
		return convertView;
	}
	static class ViewHolder{
		TextView common_patient_name;
		TextView common_patient_idNo;
		TextView common_mobel;
		TextView common_patient_sex;
	}

}
