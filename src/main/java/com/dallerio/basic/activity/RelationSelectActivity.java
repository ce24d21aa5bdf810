/*
 * Lets the user pick a relationship type from a list loaded once from the server, and returns the
 * chosen item to the caller. Two parallel lists are kept: list holds the full beans and names
 * holds their display names for the ArrayAdapter. Both are filled in the same loop, so a row
 * position indexes both. Tapping a row returns that bean under "relationShip" with RESULT_OK and
 * closes the screen; leaving by the back button sets no result.
 */
package com.dallerio.basic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.bean.CommConfigRelationship;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择关系：返回所选的CommConfigRelationship（"relationShip"）
 */
public class RelationSelectActivity extends ActivitySupport {

	private ListView relationListView;
	private List<CommConfigRelationship> list = new ArrayList<CommConfigRelationship>();
	/**
	 * Always the same order and length as list; these are the strings the rows show.
	 */
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_relationship_list);
		((TextView) findViewById(R.id.title)).setText("选择关系");
		ImageButton ib_back = (ImageButton) findViewById(R.id.backImg);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		relationListView = (ListView) findViewById(R.id.relation_listview);
		// The adapter works on the names list itself, so appending to names and then calling
		// notifyDataSetChanged updates the rows.
		adapter = new ArrayAdapter<String>(this, R.layout.basic_relationship_item, R.id.relationName, names);
		relationListView.setAdapter(adapter);
		relationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// position indexes list because names was filled in the same order. For example,
				// tapping the third row returns list.get(2).
				bundle.putSerializable("relationShip", list.get(position));
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		// Loaded once in onCreate rather than on resume, so the lists do not grow each time the
		// user returns to this screen.
		initData();
	}

	private void initData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("verbId", "queryRelationship");
		map.put("deviceType", "android");
		String httpUrl = Constant.HTTP_SERVER + "/dict.do";
		new HttpGetDataTask(httpUrl, map) {
			@Override
			protected void onPreExecute() {
				startProgressDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				if (StringUtil.isEmpty(result)) {
					Toast.makeText(RelationSelectActivity.this, "查询关系失败！", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					JSONObject jo = new JSONObject(result);
					if ("0".equals(jo.getString("flag"))) {
						JSONArray array = jo.getJSONArray("data");
						// If any step in this loop throws, rows added before it stay in the lists,
						// but notifyDataSetChanged is skipped and the catch shows a toast.
						for (int i = 0; i < array.length(); i++) {
							CommConfigRelationship bean = JsonUtils.fromJson(array.getString(i), CommConfigRelationship.class);
							list.add(bean);
							names.add(bean.getItemName());
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(RelationSelectActivity.this, jo.getString("err"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(RelationSelectActivity.this, "查询关系异常", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}.execute();
	}
}
