/*
 * Shows a grid of category menu entries loaded from the server and opens the screen or web page
 * each entry points to. onActivityCreated opens the "userInfo" preferences and calls initView,
 * which binds the views and starts loadDictMenu; that runs a request to home.do through
 * HttpGetDataTask, turns the returned maps into MenuDictDetail objects in list, and installs the
 * adapter and click handler. An empty response or empty data shows the fail view, whose click
 * clears list and reloads. Entries with loginFlag "1" send a user with no stored userId to
 * LoginActivity; otherwise the target class is started, falling back to HttpsWebViewActivity when
 * that fails.
 */
package com.dallerio.basic.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallerio.basic.activity.HttpsWebViewActivity;
import com.dallerio.basic.activity.LoginActivity;
import com.dallerio.basic.adapter.DictGridViewAdapter;
import com.dallerio.basic.bean.json.MenuDictDetail;
import com.dallerio.basic.bean.json.ReJson;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.NaNN;
import com.dallerio.util.PropertiesUtil;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* 分类fragment
 */
@SuppressLint("InflateParams")
public class DictFragment extends BaseFragment {
	// 一阶gridview
	private GridView menuFirst;
	/**
	 * Null until the first successful load; the click handler checks it before acting.
	 */
	private DictGridViewAdapter mAdapter;
	/**
	 * The same "userInfo" file BaseFragment writes; only userId is read from it, on item click.
	 */
	private SharedPreferences share;
	private ProgressBar progressBar;
	// 接后台json数据
	private List<MenuDictDetail> list;
	private LinearLayout fail;

	private TextView title;
	private ImageButton backImg;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Opened before initView so it is ready by the time a click reads it.
		share = getActivity().getApplicationContext().getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		initView(getView());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the root element's layout params are not applied against a
		// parent; the class-level SuppressLint covers that warning.
		return inflater.inflate(R.layout.basic_dict, null);
	}

	private void initView(View v) {
		// getView() is usable here because onActivityCreated runs after onCreateView has returned
		// the view.
		fail = (LinearLayout) getView().findViewById(R.id.fail_load_img);
		title = (TextView) getView().findViewById(R.id.title);
		progressBar = (ProgressBar) getView().findViewById(R.id.dict_progress);
		backImg = (ImageButton) getView().findViewById(R.id.backImg);

		backImg.setVisibility(View.GONE);
		title.setText("分类");

		menuFirst = (GridView) v.findViewById(R.id.menuFirst);

		// 加载分类菜单
		loadDictMenu();
	}

	/**
	 * 加载分类
	 */
	private void loadDictMenu() {
		// 一阶菜单
		fail.setVisibility(View.GONE);
		// Request parameters sent as given: verbId selects findAllMenuList, and the display type
		// comes from the properties file.
		Map<String, String> map = new HashMap<String, String>();
		map.put("isFlatMenu", "4");
		map.put("verbId", "findAllMenuList");
		map.put("displayType", PropertiesUtil.getProperty("MENU_DISPLAY_TYPE"));
		map.put("deviceType", "android");
		String httpUrl = Constant.SERVER_ROOT + "/home.do";
		new HttpGetDataTask(httpUrl, map) {
			@Override
			protected void onPreExecute() {
				// The spinner shows only when nothing is loaded yet; a retry shows it because
				// showLoadMenu empties list first.
				if (list == null || list.size() == 0) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// Hidden on every outcome before the result is examined.
				progressBar.setVisibility(View.GONE);
				if (StringUtil.isEmpty(result)) {
					showLoadMenu();
				} else {
					// data is taken as a list of maps, one map per menu entry.
					ReJson reJson = JsonUtils.fromJson(result, ReJson.class);
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> maplist = (List<Map<String, Object>>) reJson.getData();
					if(maplist!=null && maplist.size()>0){
					// A new list each time, so the adapter built below always holds the list the
					// click handler indexes.
					list = new ArrayList<MenuDictDetail>();
					for (int i = 0; i < maplist.size(); i++) {
						Map<String, Object> map = maplist.get(i);
						MenuDictDetail m = new MenuDictDetail();
						m.setMenuId((String) map.get("menuId"));
						m.setMenuDetail((String) map.get("menuDetail"));
						m.setMenuIcon((String) map.get("menuIcon"));
						m.setMenuTarget((String) map.get("menuTarget"));
						m.setMenuUrl((String) map.get("menuUrl"));
						// endLevelFlag is cast to Long while the other fields are cast to String;
						// a value of another type throws ClassCastException.
						m.setEndLevelFlag((Long) map.get("endLevelFlag"));
						m.setMenuLevel((String) map.get("menuLevel"));
						m.setParentId((String) map.get("parentId"));
						m.setLoginFlag((String) map.get("loginFlag"));
						list.add(m);
					}
					mAdapter = new DictGridViewAdapter(list, getActivity());
					menuFirst.setAdapter(mAdapter);
					menuFirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// arg2 is the clicked position, which indexes list directly because
							// the adapter was built from that same list.
							if (mAdapter != null) {
								if ("1".equals(list.get(arg2).getLoginFlag())) {
									// NaNN.isNull on the stored userId decides whether the user
									// counts as logged in.
									String userId = share.getString("userId", null);
									if (NaNN.isNull(userId)) {
										// Target class and URL go to LoginActivity's static
										// setters before it is started, so the chosen entry is
										// known to that screen.
										LoginActivity.setClazz(list.get(arg2).getMenuTarget());
										LoginActivity.setUrl(list.get(arg2).getMenuUrl());
										startActivity(new Intent(getActivity().getApplicationContext(), LoginActivity.class));
										Utils.show(getActivity().getApplicationContext(), "您还未登录，请先登录后再操作");
									} else {
										MenuDictDetail mdd = list.get(arg2);
										// Continues when either the target class name or the URL
										// is set; with neither, the click does nothing.
										if (NaNN.isNotNull(list.get(arg2).getMenuTarget())|| NaNN.isNotNull(list.get(arg2).getMenuUrl())) {
											Intent intent = new Intent();
											String url = null;
											try {
												@SuppressWarnings("rawtypes")
												Class o = Class.forName(mdd.getMenuTarget());
												intent.setClass(getActivity(), o);
												if (StringUtil.notEmpty(mdd.getMenuUrl())) {
													// For "/a.do" the URL becomes
													// "/a.do?deviceType=android&tenantId=T"; for
													// "/a.do?x=1" it becomes
													// "/a.do?x=1&deviceType=android&tenantId=T". Either
													// way it is appended to SERVER_ROOT, so menuUrl is a
													// path relative to it.
													if (list.get(arg2).getMenuUrl().contains("?")) {
														url = list.get(arg2).getMenuUrl() + "&deviceType=" + "android" + "&tenantId=" + PropertiesUtil.getProperty("TENANT_ID");
													} else {
														url = list.get(arg2).getMenuUrl() + "?deviceType=" + "android" + "&tenantId=" + PropertiesUtil.getProperty("TENANT_ID");
													}
													intent.putExtra("urlAddress", Constant.SERVER_ROOT + url);
												}
												// Started whether or not the urlAddress extra was
												// set.
												startActivity(intent);
											} catch (Exception e) {
												// Any exception from loading the class or starting
												// the activity lands here.
												e.printStackTrace();
												// Without a page there is nothing to fall back to.
												if (list.get(arg2).getMenuUrl() == null) {
													return;
												}
												// Fallback opens the same URL, built by the same
												// query rule, in HttpsWebViewActivity.
												Intent in = new Intent();
												in.setClass(getActivity(),
														HttpsWebViewActivity.class);
												if (list.get(arg2).getMenuUrl()
														.contains("?")) {
													url = list.get(arg2)
															.getMenuUrl()
															+ "&deviceType="
															+ "android"
															+ "&tenantId="
															+ PropertiesUtil
																	.getProperty("TENANT_ID");
												} else {
													url = list.get(arg2)
															.getMenuUrl()
															+ "?deviceType="
															+ "android"
															+ "&tenantId="
															+ PropertiesUtil
																	.getProperty("TENANT_ID");
												}
												in.putExtra("urlAddress",
														Constant.SERVER_ROOT
																+ url);
												startActivity(in);
											}
										}
									}
								} else {
									// Entries without the login flag follow the same
									// launch-and-fallback path with no userId check.
									if (NaNN.isNotNull(list.get(arg2).getMenuTarget())|| NaNN.isNotNull(list.get(arg2).getMenuUrl())) {
										Intent intent = new Intent();
										String url = null;
										try {

											@SuppressWarnings("rawtypes")
											Class o = Class.forName(list.get(arg2).getMenuTarget());
											intent.setClass(getActivity(), o);
											if (StringUtil.notEmpty(list.get(arg2).getMenuUrl())) {
												if (list.get(arg2).getMenuUrl().contains("?")) {
													url = list.get(arg2).getMenuUrl()
															+ "&deviceType="+ "android"
															+ "&tenantId=" + PropertiesUtil.getProperty("TENANT_ID");
												} else {
													url = list.get(arg2).getMenuUrl()
															+ "?deviceType="+ "android" 
															+ "&tenantId=" + PropertiesUtil.getProperty("TENANT_ID");
												}
												intent.putExtra("urlAddress" ,Constant.SERVER_ROOT + url);
											}
											startActivity(intent);
										} catch (Exception e) {
											// Same fallback as the logged-in branch.
											e.printStackTrace();
											// Without a page there is nothing to fall back to.
											if (list.get(arg2).getMenuUrl() == null) {
												return;
											}
											Intent in = new Intent();
											in.setClass(getActivity(),
													HttpsWebViewActivity.class);
											if (list.get(arg2).getMenuUrl()
													.contains("?")) {
												url = list.get(arg2).getMenuUrl()
														+ "&deviceType="
														+ "android"
														+ "&tenantId="
														+ PropertiesUtil
																.getProperty("TENANT_ID");
											} else {
												url = list.get(arg2).getMenuUrl()
														+ "?deviceType="
														+ "android"
														+ "&tenantId="
														+ PropertiesUtil
																.getProperty("TENANT_ID");
											}
											in.putExtra("urlAddress",Constant.SERVER_ROOT + url);
											startActivity(in);
										}
									}
								}
							}
						}
					});
				}else{
					// A non-empty response whose data list is null or empty is treated like a
					// failed load.
					showLoadMenu();
				}
				}
			};
		}.execute();
	}

	/**
	 * Called after each failed load; it shows the fail view and sets a fresh retry listener that
	 * replaces the previous one.
	 */
	private void showLoadMenu() {
		fail.setVisibility(View.VISIBLE);
		fail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying list makes onPreExecute show the spinner again during the retry.
				if (list != null && list.size() > 0) {
					list.clear();
				}
				// loadDictMenu hides the fail view again before the new request.
				loadDictMenu();
			}
		});
	}


}
