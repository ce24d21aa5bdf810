/*
 * Lists relative-binding records, each with a name, an ID number and one action button. Records
 * whose validationFlag is "0" show the record's own name and ID and a release button that calls
 * releaseFocus. All others show the phone-side name and ID and an accept button that calls
 * acceptFocus. Both actions send a GET to relativeAction.do with verbId, deviceType and the record
 * id, show a progress dialog while the request runs, and toast the server's "err" text. When the
 * server returns flag "0", they also send message 2 to the Handler given through setHandler, if
 * one was set.
 */
package com.dallerio.basic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.bean.RelativeListBean;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.NaNN;
import com.dallerio.util.StringUtil;
import com.dallerio.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 亲属方关联信息 
 */
public class RelativeAdapter extends BaseAdapter {
	private List<RelativeListBean> list=new ArrayList<RelativeListBean>();
	private Context context;
	/**
	 * Overwritten on every getView call. Each row reads its own local views, so this field only
	 * holds the last row bound.
	 */
	private ViewHolder holder;
	private LayoutInflater inflater;
	/**
	 * Optional. When it is null, successful actions only show a toast.
	 */
	private Handler handler;
	
	/**
	 * Shared by both actions. It is created when it is null, shown before each request, then
	 * dismissed and set back to null, so the next request builds a fresh dialog.
	 */
	protected CustomProgressDialog progressDialog = null;
	
	public RelativeAdapter(List<RelativeListBean> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		
		inflater=LayoutInflater.from(context);
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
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
		return position;
	}

	/**
	 * The NewApi suppression covers View.setBackground(Drawable), which only exists from API 16.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call, so listeners and colours always match the current
		// record.
		convertView = inflater.inflate(R.layout.basic_relative_item, null);
		holder = new ViewHolder();
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.idNo = (TextView) convertView.findViewById(R.id.id_no);
		holder.btn = (TextView) convertView.findViewById(R.id.relative_btn);
		
		// Captured as final so the click listeners send this row's id even after the view is bound
		// again.
		final String id = list.get(position).getId();//记录id
		
		// 显示取消  记录关注人信息
		if ("0".equals(list.get(position).getValidationFlag())) {
			// The relation name, when present, is appended in full-width parentheses. For example,
			// name "A" and relation "B" give "A（B）".
			StringBuilder name = new StringBuilder(list.get(position).getName());
			if(NaNN.isNotNull(list.get(position).getRelationName())){
				name.append("（").append(list.get(position).getRelationName()).append("）");
			}
			holder.name.setText(name.toString());
			holder.idNo.setText(list.get(position).getIdNo());
			holder.btn.setText("取消绑定");
			holder.btn.setTextColor(convertView.getResources(). getColor(R.color.tomato));//字体颜色
			holder.btn.setBackground(convertView.getResources(). getDrawable(R.drawable.binding_relative_release_btn));//背景颜色
			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					releaseFocus(id);
				}
			});
		}else{
			StringBuilder name = new StringBuilder(list.get(position).getPhoneName());
			if(NaNN.isNotNull(list.get(position).getRelationName())){
				name.append("（").append(list.get(position).getRelationName()).append("）");
			}
			holder.name.setText(name.toString());
			holder.idNo.setText(list.get(position).getPhoneIdNo());
			holder.btn.setText("接受绑定");
			holder.btn.setTextColor(convertView.getResources(). getColor(R.color.limegreen));//字体颜色
			holder.btn.setBackground(convertView.getResources(). getDrawable(R.drawable.binding_relative_accept_btn));//背景颜色
			
			holder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					acceptFocus(id);
				}
			});
		}
		
		return convertView;
	}
	
	// 取消关注
	private void releaseFocus(final String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("verbId", "releaseFocus");
		map.put("deviceType","android");
		map.put("id", id);
		
		String httpUrl = Constant.HTTP_SERVER + "/relativeAction.do";
		new HttpGetDataTask(httpUrl,map){

			@Override
			protected void onPreExecute() {
				if (progressDialog == null) {
					progressDialog = CustomProgressDialog
							.createDialog(context);
					progressDialog.setMessage("正在取消关注~");
				}

				progressDialog.show();
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("取消关注", result);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				Date now = new Date();
				// An empty response counts as failure and skips JSON parsing.
				if (StringUtil.isEmpty(result)) {
					Toast.makeText(context,"取消关注失败！", Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONObject jo = new JSONObject(result);
						String flag=jo.getString("flag");
						
						// Only flag "0" counts as success and notifies the handler with what 2.
						// Both branches show the server's "err" text as the message.
						if("0".equals(flag)){
							Toast.makeText(
									context,
									jo.getString("err"),
									Toast.LENGTH_LONG).show();
							if(handler != null){
								handler.sendEmptyMessage(2);
							}
						}else{
							Toast.makeText(
									context,
									jo.getString("err"),
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(context,
								"取消关注异常", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}
			
		}.execute();
	}
	
	// 接受绑定
	protected void acceptFocus(final String id) {
		// Follows the same request, dialog and response handling as releaseFocus, but sends verbId
		// "acceptApply" and uses its own messages.
		Map<String, String> map = new HashMap<String, String>();
		map.put("verbId", "acceptApply");
		map.put("deviceType", "android");
		map.put("id", id);
		
		String httpUrl = Constant.HTTP_SERVER + "/relativeAction.do";
		new HttpGetDataTask(httpUrl,map){

			@Override
			protected void onPreExecute() {
				if (progressDialog == null) {
					progressDialog = CustomProgressDialog
							.createDialog(context);
					progressDialog.setMessage("正在接受关注~");
				}

				progressDialog.show();
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("接受关注", result);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				Date now = new Date();
				if (StringUtil.isEmpty(result)) {
					Toast.makeText(context,"接受关注失败！", Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONObject jo = new JSONObject(result);
						String flag=jo.getString("flag");
						
						if("0".equals(flag)){
							Toast.makeText(
									context,
									jo.getString("err"),
									Toast.LENGTH_LONG).show();
							if(handler != null){
								handler.sendEmptyMessage(2);
							}
						}else{
							Toast.makeText(
									context,
									jo.getString("err"),
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(context,
								"接受关注异常", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
				
			}
			
		}.execute();
	}
	
	static class ViewHolder{
		public TextView name;
		public TextView idNo;
		public TextView btn;
	}

	/**
	 * setList replaces the backing list, and the rows show the new data only after
	 * notifyDataSetChanged is called.
	 */
	public List<RelativeListBean> getList() {
		return list;
	}

	public void setList(List<RelativeListBean> list) {
		this.list = list;
	}
	
	
}
