/*
 * Shows the user's clinic records from the server as a paged list of 10 per page, with
 * pull-to-refresh, load-more and a radio group that picks the date range. queryData builds each
 * request from the visit number, today's year and month, the chosen range and a page number. Its
 * callback either starts a new list (modes "1" and "3") or adds to the current one (mode "2").
 * currentPage, list and adapter are shared by the load, refresh, filter and row-click listeners,
 * and the click handler reads rows from the adapter that the callback builds.
 */
package com.dallerio.medicalrecords.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.basic.activity.HttpsWebViewActivity;
import com.dallerio.basic.bean.json.ReJson;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.adapter.MedicalRecordAllListAdapter;
import com.dallerio.medicalrecords.bean.MedicalRecordAllInfo;
import com.dallerio.util.DateUtil;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;
import com.dallerio.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看就诊病历
 */
public class MedicalRecordsAllActivity extends ActivitySupport {
	// 返回按钮
	private ImageButton back;
	private TextView title;
	private PullRefreshListView listView;
	private MedicalRecordAllListAdapter adapter;
	// 当前页码
	private int currentPage = 1;
	// 查询方式
	private String selectedType = "3";
	/**
	 * Shown rows; modes "1" and "3" swap in a new list, while mode "2" adds new rows to this one.
	 */
	private List<MedicalRecordAllInfo> list = new ArrayList<MedicalRecordAllInfo>();
	/**
	 * year and month are overwritten from today's date before every request.
	 */
	private String year = "";
	private String month = "";
	private RadioGroup radioGroup;
	/**
	 * Built once, on the first call to setItemClickListenerTodetailData.
	 */
	private AdapterView.OnItemClickListener dataDetailListener = null;

	private String userId;// 用户ID
	private String securityUserBaseinfoId;// 就诊号

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicalrecord_all_activity);
		userId = getUserInfo().getUserId();
		// Without a visit number, every query shows a binding toast instead of sending a request.
		securityUserBaseinfoId = getUserInfo().getSecurityUserBaseinfoId();
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("查看就诊病历");
		listView = (PullRefreshListView) findViewById(R.id.allMedicalListview);
		back = (ImageButton) findViewById(R.id.backImg);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setItemClickListenerTodetailData();
		// The first load uses mode "1" for page 1.
		queryData("1", currentPage, true, true);

		listView.setOnLoadListener(new PullRefreshListView.OnLoadListener() {
			public void onLoad() {
				// Example: load-more from page 2 sets page 3, and queryData stores 3. If the reply
				// is empty, the callback drops it back to 2, so the next pull asks for page 3
				// again.
				currentPage++;
				queryData("2", currentPage, true, true);
			}
		});

		listView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				// A refresh always restarts at page 1 in mode "3"; queryData resets currentPage to
				// match.
				queryData("3", 1, true, true);
			}

		});
		radioGroup = (RadioGroup) findViewById(R.id.EMRRadioGroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Old rows are cleared at once so rows from the previous range are not
						// shown while the new query runs. adapter is still null until a reply
						// first brings rows.
						if (adapter != null) {
							list.clear();
							adapter.setListData(list);
							adapter.notifyDataSetChanged();
						}
						// Range codes sent as dateType: monthButton "3", noticeButton "2",
						// yearButton "1", allButton "0". Each choice reloads page 1 in mode "1".
						if (checkedId == R.id.monthButton) {
							selectedType = "3";
							queryData("1", 1, true, true);
						} else if (checkedId == R.id.noticeButton) {
							selectedType = "2";
							queryData("1", 1, true, true);
						} else if (checkedId == R.id.yearButton) {
							selectedType = "1";
							queryData("1", 1, true, true);
						} else if (checkedId == R.id.allButton) {
							selectedType = "0";
							queryData("1", 1, true, true);
						}
					}
				});
	}

	private void setItemClickListenerTodetailData() {
		if (dataDetailListener == null) {
			dataDetailListener = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// The click position is one more than the adapter index, so position 1 reads
					// list index 0.
					MedicalRecordAllInfo info = adapter.getListData().get(
							position - 1);
					// Only rows whose isSelf is "0" open the server page in a web view; every
					// other row opens the detail screen with its record as "smf".
					if (info.getIsSelf() != null
							&& info.getIsSelf().equals("0")) {
						Intent in = new Intent();
						in.setClass(MedicalRecordsAllActivity.this,
								HttpsWebViewActivity.class);
						String clinicDate = info.getClinicDate();
						// The clinic date is reformatted by DateUtil.stringDate1 before it goes
						// into the URL.
						clinicDate = DateUtil.stringDate1(clinicDate);
						String url = Constant.SERVER_ROOT
								+ "/medicalRecord/jiuzhenbingli/chaKanJiuZhenBingLiLeiXing.html?"
								+ "securityUserBaseInfoId="
								+ securityUserBaseinfoId + "&authorityId="
								+ info.getAuthorityId() + "&type="
								+ info.getType() + "&clinicDate=" + clinicDate
								+ "&department=" + info.getDepartment()
								+ "&hspName=" + info.getHspName() + "&hspId="
								+ info.getHspId() + "&deviceType=" + "android";
						Log.e("url", url);
						in.putExtra("urlAddress", url);
						startActivity(in);

					} else {

						Intent intent = new Intent(
								MedicalRecordsAllActivity.this,
								MedicalRecordInfoDetailActivity.class);
						// The detail screen takes the row converted to a SelfMedicalFolder under
						// the same "smf" key that the self-maintenance list uses.
						intent.putExtra("smf", info.toSelfMedicalFolder());
						startActivity(intent);
					}
				}
			};

		}
		listView.setOnItemClickListener(dataDetailListener);
	}

	/**
	 * 
	 * 【描述】请求数据
	 * 
	 * @param dropDownStr
	 * @param currentPageNum
	 * @param isShowProgress
	 * @param isCleanData
	 */
	private void queryData(final String dropDownStr,
			final int currentPageNum, final boolean isShowProgress,
			final boolean isCleanData) {
		currentPage = currentPageNum;
		// getStringDate is split on "-", and the first two parts are taken as year and month.
		String[] arr = DateUtil.getStringDate().split("-");
		year = arr[0];
		month = arr[1];
		if (securityUserBaseinfoId != null
				&& !securityUserBaseinfoId.equals("")) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("securityUserBaseInfoId", securityUserBaseinfoId);
			// pageNo is the page number as a decimal string; pageSize is fixed at 10.
			map.put("pageNo", new StringBuilder(String.valueOf(currentPageNum))
					.toString());
			map.put("month", month);
			map.put("year", year);
			map.put("dateType", selectedType);
			map.put("pageSize", "10");
			map.put("verbId", "findEMRList");
			map.put("deviceType", "android");
			String httpUrl = Constant.HTTP_SERVER + "/medicalRecord.do";
			new HttpGetDataTask(httpUrl, map) {
				protected void onPreExecute() {
					MedicalRecordsAllActivity.this
							.startProgressDialog("数据查询中，请稍后~");
				}

				@Override
				protected void onPostExecute(String result) {
					// Both pull states are ended on every reply, whichever mode started the
					// request.
					MedicalRecordsAllActivity.this.stopProgressDialog();
					listView.onLoadComplete();
					listView.onRefreshComplete();
					if (StringUtil.isEmpty(result)) {
						Toast.makeText(MedicalRecordsAllActivity.this,
								"查询列表失败！", Toast.LENGTH_LONG).show();
						// A failed load-more asks for the same page next time.
						if (dropDownStr.equals("2")) {
							currentPage--;
						}
					} else {
						// Modes "1" and "3" start a new list; mode "2" keeps the current one so
						// new rows are added after the old ones.
						if (dropDownStr.equals("1")) {
							list = new ArrayList<MedicalRecordAllInfo>();
						} else if (dropDownStr.equals("3")) {
							list = new ArrayList<MedicalRecordAllInfo>();
						}
						ReJson reJson = JsonUtils.fromJson(result, ReJson.class);
						// A flag of "1" only shows a toast; the data is still parsed. A null parse
						// shows the toast and then stops.
						if (reJson == null || reJson.getFlag().equals("1")) {
							Toast
									.makeText(MedicalRecordsAllActivity.this,
											"查询就诊病历列表失败！",
											Toast.LENGTH_LONG).show();
						}
						if (reJson == null) {
							return;
						}
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> maplist = (List<Map<String, Object>>) reJson
								.getData();
						if (maplist != null && maplist.size() > 0) {
							for (int i = 0; i < maplist.size(); i++) {
								Map<String, Object> map = maplist.get(i);
								MedicalRecordAllInfo info = new MedicalRecordAllInfo();
								info.setClinicDate((String) map.get("clinicDate"));
								info.setDepartment((String) map.get("department"));
								info.setDiagnose((String) map.get("diagnose"));
								info.setHspName((String) map.get("hspName"));
								info.setHspId((String) map.get("hspId"));
								info.setIsSelf((String) map.get("isSelf"));
								info.setType((String) map.get("type"));
								info.setAuthorityId((String) map.get("authorityId"));
								info.setId((String) map.get("id"));
								list.add(info);
							}
							if (dropDownStr.equals("1")
									|| dropDownStr.equals("3") || adapter == null) {
								// Replace modes build a new adapter. Load-more reuses the adapter
								// built by an earlier replace, or builds one if none was.
								adapter = new MedicalRecordAllListAdapter(list,
										MedicalRecordsAllActivity.this);
								listView.setAdapter(adapter);
							} else if (dropDownStr.equals("2")) {
								// The adapter is given the same list, which now holds the added
								// rows.
								adapter.setListData(list);
								adapter.notifyDataSetChanged();
							}
						} else {
							// An empty page means "no more records" when loading more, and "no
							// records" otherwise, which empties the shown list.
							if (dropDownStr.equals("2")) {
								Toast.makeText(MedicalRecordsAllActivity.this,
										"没有更多就诊病历", Toast.LENGTH_LONG).show();
							} else {
								// In replace modes the adapter gets the new empty list, so no rows
								// remain.
								if (adapter != null) {
									adapter.setListData(list);
									adapter.notifyDataSetChanged();
								}
								Toast.makeText(MedicalRecordsAllActivity.this,
										"没有就诊病历", Toast.LENGTH_LONG).show();
							}
						}

					}

				}
			}.execute();
		} else {
			Toast.makeText(this, "居民ID为空，请在个人中心绑定就诊号！", Toast.LENGTH_LONG)
					.show();
		}
	}

}
