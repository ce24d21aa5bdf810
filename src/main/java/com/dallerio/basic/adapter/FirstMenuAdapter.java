/*
 * Backs a list whose rows each hold up to four first-level menu entries from one FirstMenuBean,
 * plus one panel for second-level items beneath them. Tapping an entry flips that entry's expand
 * flag, collapses the other rows when the row is now open, and starts a LoadTask that sleeps for
 * two seconds and then builds a fresh childData list. The panel shows a progress bar while
 * childData is null and a grid over childData once it exists. The adapter never calls
 * notifyDataSetChanged itself, so new flags and data show only when the list redraws.
 */
package com.dallerio.basic.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallerio.basic.bean.FirstMenuBean;
import com.dallerio.basic.bean.GridViewBean;
import com.dallerio.jzUserPhone.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 一级菜单 Adapter
 */
public class FirstMenuAdapter extends BaseAdapter {
	private List<FirstMenuBean> listData;
	private Context context;
	
	/**
	 * Null until the first LoadTask runs. All rows share this one list, so every open row shows
	 * the same items, and each task replaces the list with a new one.
	 */
	private LinkedList<GridViewBean> childData;
	
	/**
	 * LoadingCallBack is called from doInBackground, so it runs on the AsyncTask worker thread.
	 * LoadedCallBack is called from onPostExecute on the main thread after the list has been
	 * filled.
	 */
	public interface ClickCallBack{
		public void LoadingCallBack();
		public void LoadedCallBack();
	}
	
	private ClickCallBack callBack;
	
	public FirstMenuAdapter(List<FirstMenuBean> listData, Context context, ClickCallBack callBack) {
		this.listData = listData;
		this.context = context;
		this.callBack = callBack;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView, so views and listeners are
		// rebuilt from the bean's current flags each time.
		convertView = LayoutInflater.from(context).inflate(R.layout.basic_menu_gridview_adapter, null);
		final FirstMenuBean fb = listData.get(position);
		View item1 = convertView.findViewById(R.id.item1);
		View item2 = convertView.findViewById(R.id.item2);
		View item3 = convertView.findViewById(R.id.item3);
		View item4 = convertView.findViewById(R.id.item4);
		
		View gridView = convertView.findViewById(R.id.mGridView);
		ProgressBar progressbar = (ProgressBar) gridView.findViewById(R.id.progressbar);
		
		gridView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.gridview_in));
		// The panel opens if any one of the bean's four flags is set. For example, expand1 true
		// with the other three false still shows it.
		gridView.setVisibility((fb.isExpand() || fb.isExpand1() || fb.isExpand2() || fb.isExpand3())?View.VISIBLE : View.GONE);
		
		ImageView image1 = (ImageView) convertView.findViewById(R.id.image);
		TextView tv1 = (TextView)convertView.findViewById(R.id.menu_name);
		
		ImageView image2 = (ImageView) convertView.findViewById(R.id.image1);
		TextView tv2 = (TextView)convertView.findViewById(R.id.menu_name1);
		
		ImageView image3 = (ImageView) convertView.findViewById(R.id.image2);
		TextView tv3 = (TextView)convertView.findViewById(R.id.menu_name2);
		
		ImageView image4 = (ImageView) convertView.findViewById(R.id.image3);
		TextView tv4 = (TextView)convertView.findViewById(R.id.menu_name3);
		
		// A visible panel has two states: the progress bar while childData is null, and the grid
		// once childData has been assigned.
		if(gridView.getVisibility() == View.VISIBLE){
			
			GridView gv = (GridView) convertView.findViewById(R.id.gridview);
			if(childData != null){
				gv.setAdapter(new ArrayAdapter<GridViewBean>(context, android.R.layout.simple_list_item_1, childData));
				gv.setVisibility(View.VISIBLE);
				progressbar.setVisibility(View.GONE);
				
			}
			else{//加载中......
				
				gv.setVisibility(View.GONE);
				progressbar.setVisibility(View.VISIBLE);
			}
			
		}
		
		// A slot is filled and made clickable only when its name is non-null. Otherwise it keeps
		// the layout's default look and gets no listener.
		if(fb.getMenuName() != null){
			image1.setBackgroundResource(listData.get(position).getImageId());
			tv1.setText(listData.get(position).getMenuName());
			
			
			this.addOnClickListenner(gridView,item1,fb,1);

		}
		
		if(fb.getMenuName1() != null){
			image2.setBackgroundResource(listData.get(position).getImageId1());
			tv2.setText(listData.get(position).getMenuName1());
			
			
			this.addOnClickListenner(gridView,item2,fb,2);
		}
		
		if(fb.getMenuName2() != null){
			image3.setBackgroundResource(listData.get(position).getImageId2());
			tv3.setText(listData.get(position).getMenuName2());
			
			this.addOnClickListenner(gridView,item3,fb,3);
		}
		
		if(fb.getMenuName3() != null){
			image4.setBackgroundResource(listData.get(position).getImageId3());
			tv4.setText(listData.get(position).getMenuName3());
			
			this.addOnClickListenner(gridView,item4,fb,4);
		}
		
		return convertView;
	}
	/**
	 * The value of mark (1 to 4) picks which of the bean's four expand flags the click flips.
	 */
	private void addOnClickListenner(final View gridView, View v,
			final FirstMenuBean fb, final int mark) {
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (mark) {
				case 1:
					fb.setExpand(!fb.isExpand());//伸展菜单1
					Log.e("点击view1", "点击view1");
					FirstMenuAdapter.this.setExpand(fb,1);
					break;
				case 2:
					fb.setExpand1(!fb.isExpand1());//伸展菜单2
					Log.e("点击view2", "点击view2");
					FirstMenuAdapter.this.setExpand(fb,2);
					break;
				case 3:
					fb.setExpand2(!fb.isExpand2());//伸展菜单3
					Log.e("点击view3", "点击view3");
					FirstMenuAdapter.this.setExpand(fb,3);
					break;
				case 4:
					fb.setExpand3(!fb.isExpand3());//伸展菜单4
					Log.e("点击view4", "点击view4");
					FirstMenuAdapter.this.setExpand(fb,4);
					break;
				}
				
				
				// Starts a new load on every click, including one that closes the panel.
				new LoadTask().execute();
				
			}
		});
		
	}
	
	// 当前菜单展开时，收起其余菜单
	private void setExpand(FirstMenuBean fb, int mark) {
		// Other rows are collapsed only when this bean still has at least one flag set after the
		// toggle. For example, if row 0 slot 2 is open and row 3 slot 1 is tapped, row 3 is now
		// open, so setExpandableAll runs on row 0. Tapping a row's only open slot again leaves
		// every other row untouched.
		boolean temp = (fb.isExpand() || fb.isExpand1() || fb.isExpand2() || fb.isExpand3());
		if(temp)
			for(FirstMenuBean fb1 : listData){
				if(fb1 != fb)
					fb1.setExpandableAll();
			}
	}

	/**
	 * Builds the second-level data in the background. The String result is always "", and
	 * onPostExecute ignores it apart from the super call.
	 */
	class LoadTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				callBack.LoadingCallBack();
				Thread.sleep(2000);//模拟耗时操作......
				
				childData = new LinkedList<GridViewBean>();
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Adds ten items whose descriptions run from "二级菜单0" to "二级菜单9", each with the same
			// activity name.
			for(int i=0;i<10;i++){//模拟生成二级菜单数据......
				GridViewBean gb = new GridViewBean();
				gb.setActivityName(".....");
				gb.setDescribe("二级菜单"+i);
				childData.add(gb);
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Runs only after doInBackground has returned, so childData is already filled when the
			// host is told loading finished.
			callBack.LoadedCallBack();
			
		}
		
	}
	
}
