/*
 * Builds a home screen with three parts: a header showing the stored user's name and phone, a
 * draggable grid of menu entries fetched from the server, and a tabbed list of health information
 * items. Each menu load sends a logged-in request when the "userInfo" preferences hold a userId,
 * and an anonymous request otherwise. The raw "data" JSON of the latest menu response is kept in
 * resultJsonStr so a cancelled or failed edit can rebuild the grid. A long press by a logged-in
 * user enters an edit mode whose function bar commits the new order, restores the default menu, or
 * cancels. Grid taps, list taps and the "more" link all open a native activity or a server page in
 * HttpsWebViewActivity.
 */
package com.dallerio.basic.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.activity.HttpsWebViewActivity;
import com.dallerio.basic.activity.LoginActivity;
import com.dallerio.basic.adapter.HealthInfomationListAdapter;
import com.dallerio.basic.adapter.MyGridViewAdapter;
import com.dallerio.basic.bean.json.HealthInfo;
import com.dallerio.basic.bean.json.MenuHome;
import com.dallerio.basic.bean.json.MenuHomeDetail;
import com.dallerio.basic.bean.json.ReJson;
import com.dallerio.basic.view.DragGridView;
import com.dallerio.basic.view.RoundImageView;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.NaNN;
import com.dallerio.util.PropertiesUtil;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;
import com.dallerio.view.GridViewForScrollView;
import com.dallerio.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class HomeFragment extends BaseFragment {
	
	/**
	 * Request code checked in onActivityResult; a RESULT_OK result for it clears the grid and
	 * reloads the menus.
	 */
	private static final int ADDMENU = 10001;
	
	private View  personalInfo; //个人信息栏
	private RoundImageView  personal_head_imge; //个人信息头象
	private TextView name;
	private TextView cellphone_number;
	private TextView title;
	
	private MyGridViewAdapter mAdapter;
	private GridViewForScrollView mGridView;
	private LinearLayout function;
	/**
	 * Read once when the fragment is constructed; the click handlers below read the TENANT_ID
	 * property again instead of using this field.
	 */
	private String tenantId = PropertiesUtil.getProperty("TENANT_ID"); // 租户id
	/**
	 * Raw "data" JSON of the last menu response that parsed to a MenuHome; failToCommit parses it
	 * again to restore the server's order.
	 */
	private String resultJsonStr;
	
	/**
	 * Cached from preferences in onActivityCreated and onResume; null means nobody is logged in.
	 * It gates the header's login redirect and entry into edit mode.
	 */
	private String userId;
	private SharedPreferences userInfoShare;
	
	//---------------资讯Start-----------------------
	private RadioGroup healthInformationRadioGroup;
	private ListViewForScrollView healthListview ;
	private HealthInfomationListAdapter healthAdapter;
	private TextView moreText;//查看更多
	/**
	 * Holds "1" to "4", matching the checked tab; the list and "more" click handlers branch on it
	 * to pick the page to open.
	 */
	private String selectedStr;//选择资讯类型
	//---------------资讯End-----------------------
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// userId is read before initViews runs, so the header and long-press handlers see the
		// stored login state from the start.
		userInfoShare = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userId = userInfoShare.getString("userId", null);
		initViews(getView());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return  inflater.inflate(R.layout.basic_home, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		userInfoShare = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userId = userInfoShare.getString("userId", null);
		// A missing name shows a login prompt instead. The same preference is read twice: once for
		// the check and once for the text.
		name.setText(userInfoShare.getString("name", null) == null ? "请登录~" : userInfoShare.getString("name", null));
		loadHeadPhoto(personal_head_imge); 
		// The phone number is prefixed with a full-width comma so it reads after the name.
		// INVISIBLE, unlike GONE, keeps its space in the layout.
		if (userInfoShare.getString("mobileTel", null) != null) {
			cellphone_number.setText("，" + userInfoShare.getString("mobileTel", null));
			cellphone_number.setVisibility(View.VISIBLE);
		}else {
			cellphone_number.setVisibility(View.INVISIBLE);
		}
		// On first display this runs after initViews has already called loadMenu(0), so two menu
		// requests go out. Later resumes refresh the menu after a login or logout elsewhere.
		loadMenu(1);
	}
	
	/**
	 * 界面元素初始化
	 */
	private void initViews(View view) {
		// Matches the initial loadHealthInfomation("4", "1", "3") call further down, so the click
		// handlers agree with the list first shown.
		selectedStr = "4";//默认显示疾病资讯
		personalInfo = view.findViewById(R.id.personalInfo);
		personalInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The header only acts when nobody is logged in. Finishing the host activity means
				// Back from the login screen does not return here.
				if(userId==null){
					startActivity(new Intent(getActivity().getApplicationContext(), LoginActivity.class));
					getActivity().finish();
				}
			}
		});

		personal_head_imge = (RoundImageView) view.findViewById(R.id.personal_head_imge);
		name = (TextView) view.findViewById(R.id.name);
		cellphone_number = (TextView) view.findViewById(R.id.cellphone_number);
		
		// Same "userInfo" file and steps as in onResume, so the header is filled before the first
		// resume.
		SharedPreferences share = getActivity().getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				name.setText(share.getString("name", null) == null ? "请登录~" : share.getString("name", null));
				loadHeadPhoto(personal_head_imge);
				if (share.getString("mobileTel", null) != null) {
					cellphone_number.setText("，" + share.getString("mobileTel", null));
					cellphone_number.setVisibility(View.VISIBLE);
				}else {
					cellphone_number.setVisibility(View.INVISIBLE);
				}
		
		mGridView = (GridViewForScrollView) view.findViewById(R.id.gridview);
		
		//---------------------资讯-----------------------
		healthInformationRadioGroup = (RadioGroup) view.findViewById(R.id.healthInformationradioGroup);
		healthInformationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every tab loads page 1. The epidemic tab asks for 3 items and the others ask for
				// 10. The load's callback uses its own type argument, so setting selectedStr after
				// the call is harmless.
				switch (checkedId) {
				case R.id.healthInformationRadio:
					loadHealthInfomation("1", "1", "10");
					selectedStr = "1";
					break;
				case R.id.newsRadio:
					loadHealthInfomation("2", "1", "10");
					selectedStr = "2";
					break;
				case R.id.noticeRadio:
					loadHealthInfomation("3", "1", "10");
					selectedStr = "3";
					break;
				case R.id.epidemicRadio:
					loadHealthInfomation("4", "1", "3");
					selectedStr = "4";
					break;
				default:
					break;
				}
			}
		});
		
		loadMenu(0);
		loadHealthInfomation("4", "1", "3");
		
		function = (LinearLayout) view.findViewById(R.id.function_layout);
		initFunctionLayout(view);

		// A drag swaps the two entries in list and then redraws. While the grid is in touch (edit)
		// state, the adapter flag is set again before the redraw.
		mGridView.setOnChangeListener(new DragGridView.OnChanageListener() {

			@Override
			public void onChange(int from, int to) {
				if (list != null) {
					Collections.swap(list, from, to);
				}
				if (mGridView.isStateTouch()) {
					mAdapter.setFlag(true);
				}
				mAdapter.notifyDataSetChanged();
				
				
			}
		});
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    				// Taps are ignored in edit mode and before any menu adapter exists.
    				if(!mGridView.isStateTouch() && mAdapter != null ){
    					// A loginFlag of "1" marks entries that need a login. The user id is
    					// re-read from preferences here rather than taken from the field.
    					if("1".equals(list.get(arg2).getLoginFlag())){
        		        	String userId = userInfoShare.getString("userId", null);
        		        	if(NaNN.isNull(userId)){//未登录
            					// 未登录 进入登录界面
            					startActivity(new Intent(getActivity().getApplicationContext(), LoginActivity.class));
            					Utils.show(getActivity().getApplicationContext(), "您还未登录，请先登录后再操作");
            					getActivity().finish();
            				}else{//代表已经登陆可以直接打开应用
            					MenuHomeDetail mdd = list.get(arg2);//获取当前菜单项
            					// Entries with neither a target nor a URL do nothing when tapped.
            					if(NaNN.isNotNull(list.get(arg2).getMenuTarget())||NaNN.isNotNull(list.get(arg2).getMenuUrl())){
		            				Class<?> o;
		            				Intent intent = new Intent();
		            				try {
		            					// menuTarget must be a fully qualified activity class
		            					// name. A null or unknown name throws, and the catch below
		            					// opens menuUrl, if any, in the web view instead.
		            					o = Class.forName(mdd.getMenuTarget());
		            					intent.setClass(getActivity(), o);
		            					// Query parameters are appended with "&" when menuUrl
		            					// already has a "?" and with "?" otherwise. For example,
		            					// "/a.html?x=1" becomes SERVER_ROOT +
		            					// "/a.html?x=1&deviceType=android&tenantId=" + the
		            					// TENANT_ID property.
		            					if (StringUtil.notEmpty(mdd.getMenuUrl())) {
		            						String url ="";
		            						
		            						if(list.get(arg2).getMenuUrl().contains("?")){
		            							url = list.get(arg2).getMenuUrl()+"&deviceType="+"android"+"&tenantId="+PropertiesUtil.getProperty("TENANT_ID");
		            							intent.putExtra("urlAddress", Constant.SERVER_ROOT + url);
		            						}else{
		            							url = list.get(arg2).getMenuUrl()+"?deviceType="+"android"+"&tenantId="+PropertiesUtil.getProperty("TENANT_ID");
		            							intent.putExtra("urlAddress", Constant.SERVER_ROOT + url);
		            						}
		            					}
		            					startActivity(intent);
		            				} catch (Exception e) {
		            					e.printStackTrace();
		            					// Without a page there is nothing to fall back to.
		            					if (list.get(arg2).getMenuUrl() == null) {
		            						return;
		            					}
		            					// Fallback used when the target class cannot be loaded or
		            					// started: the same URL, built the same way, opens in the
		            					// web view.
		            					Intent in = new Intent();
		            					in.setClass(getActivity(), HttpsWebViewActivity.class);
		            					String url ="";
		            					if(list.get(arg2).getMenuUrl().contains("?")){
		            						url = list.get(arg2).getMenuUrl()+"&deviceType="+"android"+"&tenantId="+PropertiesUtil.getProperty("TENANT_ID");
		            						in.putExtra("urlAddress", Constant.SERVER_ROOT + url);
		            						startActivity(in);
		            					}else{
		            						url = list.get(arg2).getMenuUrl()+"?deviceType="+"android"+"&tenantId="+PropertiesUtil.getProperty("TENANT_ID");
		            						in.putExtra("urlAddress", Constant.SERVER_ROOT + url);
		            						startActivity(in);
		            					}
		            				} 
            					}
        		        	}
        		        }else{
								// Entries that need no login follow the same target-or-web-view
								// steps. Here the URL presence check uses NaNN.isNotNull, while
								// the login branch uses StringUtil.notEmpty.
								if(NaNN.isNotNull(list.get(arg2).getMenuTarget())||NaNN.isNotNull(list.get(arg2).getMenuUrl())){
		            Class<?> o;
        					Intent intent = new Intent();
        					try {
        						// The existing comment above Class.forName applies here too: a
        						// null or unknown menuTarget throws and falls back to the web
        						// view.
        						o = Class.forName(list.get(arg2).getMenuTarget());
        						intent.setClass(getActivity(), o);
        						if (NaNN.isNotNull(list.get(arg2).getMenuUrl())) {
        							String url ="";
        							if(list.get(arg2).getMenuUrl().contains("?")){
        								url = list.get(arg2).getMenuUrl()+"&deviceType="+"android"+"&tenantId="+PropertiesUtil.getProperty("TENANT_ID");
        								intent.putExtra("urlAddress", Constant.SERVER_ROOT + url);
        							}else{
        								url = list.get(arg2).getMenuUrl()+"?deviceType="+"android"+"&tenantId="+PropertiesUtil.getProperty("TENANT_ID");
        								intent.putExtra("urlAddress", Constant.SERVER_ROOT + url);
        							}
        						}
        						startActivity(intent);
        					} catch (Exception e) {
        						e.printStackTrace();
        						// Without a page there is nothing to fall back to.
        						if (list.get(arg2).getMenuUrl() == null) {
        							return;
        						}
        						Intent in = new Intent();
        						in.setClass(getActivity(), HttpsWebViewActivity.class);
        						String url ="";
        						if(list.get(arg2).getMenuUrl().contains("?")){
        							url = list.get(arg2).getMenuUrl()+"&deviceType="+"android"+"&tenantId="+PropertiesUtil.getProperty("TENANT_ID");
        							in.putExtra("urlAddress", Constant.SERVER_ROOT + url);
        							startActivity(in);
        						}else{
        							url = list.get(arg2).getMenuUrl()+"?deviceType="+"android"+"&tenantId="+PropertiesUtil.getProperty("TENANT_ID");
        							in.putExtra("urlAddress", Constant.SERVER_ROOT + url);
        							startActivity(in);
        						}
        					}
            				}
        				}
    				}

					
            }
        });
		
		//---------------------资讯打开内部连接-----------------------
		healthListview = (ListViewForScrollView) view.findViewById(R.id.healthListview);
		healthListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item comes from whichever adapter the last successful load installed, so
				// positions refer to the current tab's list.
				HealthInfo info = (HealthInfo) healthAdapter.getItem(position);
				// Epidemic titles are parsed for the period. The first four characters are taken
				// as the year, so a shorter title makes substring throw. The while loops keep only
				// the last match of each pattern.
				if (selectedStr.equals("4")) {
					String title = info.getTitle();
					String year = title.substring(0, 4);
					String dateSort = "";
					String dateType = "1";
					// Java's \w matches only ASCII letters, digits and underscore here, so a title
					// containing 年3月 yields dateSort "3" and dateType "3". 年第1季度 does not match
					// this pattern because 第 is not matched by \w.
					Pattern p = Pattern.compile("年(\\w+)月");
					Matcher m = p.matcher(title);
					while (m.find()) {
						dateSort = m.group(1);
						dateType = "3";
					}
					// A title with 年第1季度 matches the second pattern, giving dateSort "1" and
					// dateType "2". A title matching neither pattern keeps dateSort "" and
					// dateType "1".
					if (title.indexOf("年第") == -1) {
						p = Pattern.compile("年(\\w+)季度");
					}else {
						p = Pattern.compile("年第(\\w+)季度");
						
					}
					m = p.matcher(title);
					while (m.find()) {
						dateType = "2";
						dateSort = m.group(1);
					}
					Intent in = new Intent();
					in.setClass(getActivity(), HttpsWebViewActivity.class);
					// Parameters are concatenated without URL encoding. dictName and dictCode are
					// sent empty and type is fixed. Unlike the menu URLs, no tenantId is added.
					String url = Constant.SERVER_ROOT + "/healthInformation/liuXingBing/liuXingBing.html" + "?" +
							"dateSort=" + dateSort + "&dateType=" + dateType + "&dictName=&dictCode=&type=门诊&yearDate=" + year + "&deviceType=" +"android";
					in.putExtra("urlAddress", url);
					startActivity(in);
						// Returning here keeps the epidemic item from reaching the id-based
						// branches below.
						return;
				}
				// The other three tabs pass the item's id as the data parameter of their detail
				// page.
				if (selectedStr.equals("2")) {
					Intent in = new Intent();
					in.setClass(getActivity(), HttpsWebViewActivity.class);
					String url = Constant.SERVER_ROOT + "/healthInformation/xinWen/xinWenMingXi.html" + "?" +
							"data=" + info.getId() + "&deviceType=" +"android";
					in.putExtra("urlAddress", url);
					startActivity(in);
				}else if(selectedStr.equals("3")){
					Intent in = new Intent();
					in.setClass(getActivity(), HttpsWebViewActivity.class);
					String url = Constant.SERVER_ROOT + "/healthInformation/gongGao/gongGaoMingXi.html" + "?" +
							"data=" + info.getId() + "&deviceType=" +"android";
					in.putExtra("urlAddress", url);
					startActivity(in);
				}else if (selectedStr.equals("1")) {
					Intent in = new Intent();
					in.setClass(getActivity(), HttpsWebViewActivity.class);
					String url = Constant.SERVER_ROOT + "/healthInformation/jiankangzixun/jianKangZiXunMingXi.html" + "?" +
							"data=" + info.getId() + "&deviceType=" +"android";
					in.putExtra("urlAddress", url);
					startActivity(in);
				}
			}
		});
		//---------------------查看更多-----------------------
		moreText = (TextView) view.findViewById(R.id.moreText);
		moreText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the full list page for the current tab, with only deviceType added.
				if (selectedStr.equals("4")) {
					String url = Constant.SERVER_ROOT + "/healthInformation/liuXingBing/liuXingBing.html" + "?deviceType=" + "android";
					Intent in = new Intent();
					in.setClass(getActivity(), HttpsWebViewActivity.class);
					in.putExtra("urlAddress", url);
					startActivity(in);
				}else if (selectedStr.equals("2")) {
					Intent in = new Intent();
					in.setClass(getActivity(), HttpsWebViewActivity.class);
					String url = Constant.SERVER_ROOT + "/healthInformation/xinWen/xinWen.html" + "?deviceType=" + "android";
					in.putExtra("urlAddress", url);
					startActivity(in);
				}else if (selectedStr.equals("3")) {
					Intent in = new Intent();
					in.setClass(getActivity(), HttpsWebViewActivity.class);
					String url = Constant.SERVER_ROOT + "/healthInformation/gongGao/gongGao.html" + "?deviceType=" + "android";
					in.putExtra("urlAddress", url);
					startActivity(in);
				}else if (selectedStr.equals("1")) {
					Intent in = new Intent();
					in.setClass(getActivity(), HttpsWebViewActivity.class);
					String url = Constant.SERVER_ROOT + "/healthInformation/jiankangzixun/jianKangZiXun.html" + "?deviceType=" + "android";
					in.putExtra("urlAddress", url);
					startActivity(in);
				}
			}
		});
	}

	
	/**
	 * Shared by the grid adapter, the drag swaps and the tap handlers. Each menu response replaces
	 * it with a new list.
	 */
	private List<MenuHomeDetail> list = new ArrayList<MenuHomeDetail>();//菜单数据
	private List<HealthInfo> healthInfoList = new ArrayList<HealthInfo>();//资讯数据
	private Map<Integer, MenuHomeDetail> removedList = new HashMap<Integer, MenuHomeDetail>();
	/**
	 * 加载资讯函数
	 */
	private void loadHealthInfomation(final String type, final String pageNo, final String pageSize) {
		// Clears the old tab's rows at once, so stale items do not stay visible while the request
		// runs.
		if (healthAdapter != null && healthAdapter.getListData() != null) {
			healthAdapter.getListData().clear();
			healthAdapter.notifyDataSetChanged();
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("verbId", "findHealthInfomationList");
		map.put("type", type);
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		map.put("deviceType", "android");
		String httpUrl = Constant.HTTP_SERVER + "/healthInformation.do";
		HttpGetDataTask task = new HttpGetDataTask(httpUrl, map) {

			@Override
			protected void onPreExecute() {
				startProgressDialog(getActivity(), "数据加载中，请稍后");
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				ReJson reJson = JsonUtils.fromJson(result, ReJson.class);
				// A flag of "1", or a response JsonUtils cannot parse, counts as failure and hides
				// the "more" link.
				if (reJson == null || reJson.getFlag().equals("1")) {// 获取失败
					Toast.makeText(getActivity(), "获取失败", Toast.LENGTH_LONG).show();
					if (moreText != null) {
						moreText.setVisibility(View.GONE);
					}
				} else {
					// Each entry of data is a map whose fields are cast to String and copied into
					// a HealthInfo, in server order.
					List<Map<String, Object>> maplist = (List<Map<String, Object>>) reJson.getData();
					if (maplist != null && maplist.size() > 0) {
						if (moreText != null) {
							moreText.setVisibility(View.VISIBLE);
						}
						healthInfoList = new ArrayList<HealthInfo>();
						for (int i = 0; i < maplist.size(); i++) {
							Map<String, Object> map = maplist.get(i);
							HealthInfo h = new HealthInfo();
							h.setCreateDate((String)map.get("createDate"));
							h.setId((String)map.get("id"));
							h.setImage((String)map.get("image"));
							h.setTitle((String)map.get("title"));
							h.setType((String)map.get("type"));
							h.setUpdateUser((String)map.get("updateUser"));
							healthInfoList.add(h);
						}
						// A new adapter is built for every load. setDisease is true only for type
						// "4", the same type whose taps are parsed by title.
						healthAdapter = new HealthInfomationListAdapter(healthListview, healthInfoList, getActivity());
						if (type.equals("4")) {
							healthAdapter.setDisease(true);
						}else {
							healthAdapter.setDisease(false);
						}
						healthListview.setAdapter(healthAdapter);
					}else {
						// An empty or missing data list shows a "no messages" toast and hides
						// "more", leaving the list cleared from the start of the load.
						Toast.makeText(getActivity(), "没有消息", Toast.LENGTH_LONG).show();
						if (moreText != null) {
							moreText.setVisibility(View.GONE);
						}
					}
				}
			}
		};
		task.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only ADDMENU with RESULT_OK is handled here. Every other result goes on to the
		// superclass.
		switch (requestCode) {
		case ADDMENU:
			if (resultCode == getActivity().RESULT_OK) {
				//刷新当前页面的菜单
				if(mAdapter!=null){
					mAdapter.getListData().clear();
					mAdapter.notifyDataSetChanged();
				}
				loadMenu(2);
				return;
			}
			break;
		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Fetches the menu for a logged-in user. isRefresh and id are passed to HttpGetDataTask's
	 * constructor; nothing else here reads them.
	 */
	private void login_true(final String id,final int isRefresh){
		Map<String, String> map = new HashMap<String, String>();
		map.put("isFlatMenu", "4");
		map.put("userId", id);
		map.put("verbId", "findLoginHomeMenuList");
		map.put("displayType",PropertiesUtil.getProperty("MENU_DISPLAY_TYPE"));
		map.put("deviceType", "android");
		String httpUrl = Constant.HTTP_SERVER + "/home.do";
		HttpGetDataTask task = new HttpGetDataTask(httpUrl, map,isRefresh,id) {

			@Override
			protected void onPreExecute() {
				startProgressDialog(getActivity());
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				if (!StringUtil.isEmpty(result)) {
						try {
							JSONObject jo = new JSONObject(result);
							// The response's "data" string is parsed to a MenuHome. The raw string
							// is saved only when parsing yields an object. Unlike login_false, an
							// empty menu list still gets a new adapter.
							MenuHome mHome = JsonUtils.fromJson(jo.getString("data"), MenuHome.class);
							if (mHome != null) {
								resultJsonStr = jo.getString("data");	
									list = mHome.getHomeMenu();
									mAdapter = new MyGridViewAdapter(list, getActivity(),
											mGridView.isStateTouch(),
											new MyGridViewAdapter.RemoveItemCallBack() {								
												@Override
												public void removeCallBack(int position) {
													mGridView.removeDragImage();
												}
											});
									mGridView.setAdapter(mAdapter);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			}
		};	
		task.execute();
	}
	
	/**
	 * Fetches the anonymous menu. list is replaced before the size check, so an empty result
	 * changes list while the grid keeps its old adapter.
	 */
	private void login_false(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("isFlatMenu", "4");
		map.put("verbId", "findHomeMenuList");
		map.put("displayType",PropertiesUtil.getProperty("MENU_DISPLAY_TYPE"));
		map.put("deviceType", "android");
		String httpUrl = Constant.HTTP_SERVER + "/home.do";
		HttpGetDataTask task = new HttpGetDataTask(httpUrl, map,0,"") {

			@Override
			protected void onPreExecute() {
				startProgressDialog(getActivity(), "数据加载中，请稍后");
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				if (!StringUtil.isEmpty(result)) {
						try {
							JSONObject jo = new JSONObject(result);
							MenuHome menuHome = JsonUtils.fromJson(jo.getString("data"), MenuHome.class);
							if (menuHome != null) {
								resultJsonStr = jo.getString("data");	
								list = menuHome.getHomeMenu();
								if(list != null && list.size() > 0){
									
									mAdapter = new MyGridViewAdapter(list, getActivity(), 
																		   	 mGridView.isStateTouch(), 
																		   	new MyGridViewAdapter.RemoveItemCallBack() {
																			
																			@Override
																			public void removeCallBack(int position) {
																				mGridView.removeDragImage();
																			}
																		});
									mGridView.setAdapter(mAdapter);
								}
							}
						} catch (Exception e) {
							Log.e("查询菜单失败", "");
							e.printStackTrace();
						}
				}
			}
		};	
		task.execute();
	}
	
	/**
	 * Only the logged-in path receives isRefresh; the anonymous request always passes 0 and an
	 * empty id to its task.
	 */
	private void loadMenu(int isRefresh) {
		SharedPreferences share = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userId = share.getString("userId", null);
        if (NaNN.isNotNull(userId)) {
        	login_true(userId, isRefresh);
        } else {
        	login_false();
        }
	}
	
	private void initFunctionLayout(View view) {
		view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				function.setVisibility(View.GONE);
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_bottom_out);
				function.setAnimation(animation);
				animation.startNow();
				// Confirming leaves touch state and removes the floating drag image before the
				// order is sent.
				mGridView.setStateTouch(false);
				mGridView.removeDragImage();
				commitMenuPosition(); //提交排序信息
			}
		});

		view.findViewById(R.id.set_default).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						function.setVisibility(View.GONE);
						Animation animation = AnimationUtils.loadAnimation(getActivity(),
								R.anim.translate_bottom_out);
						function.setAnimation(animation);
						animation.startNow();
						mGridView.setStateTouch(false);
						mGridView.removeDragImage();
						setToDefault(); // 恢复为默认的布局
					}
				});

		view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				failToCommit();
			}
		});

		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a logged-in user (the cached field) can enter edit mode. The phone vibrates
				// for 50 ms, and the bar animates in only if it was hidden.
				if(StringUtil.notEmpty(userId)){
					((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
					if (function.getVisibility() != View.VISIBLE) {
						function.setVisibility(View.VISIBLE);
						Log.e("mAdapter.getListData()", mAdapter.getListData().size()+"");
						Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_buttom_in);
						function.setAnimation(animation);
						animation.startNow();
						mGridView.setStateTouch(true);
						mAdapter.setFlag(true);
						mAdapter.notifyDataSetChanged();
					}
				} 
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	/**
	 * Exits edit mode and rebuilds the grid from resultJsonStr, discarding unsaved drags. If no
	 * menu JSON was ever saved, the reordered grid stays as it is.
	 */
	private void failToCommit() {
		function.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.translate_bottom_out);
		function.setAnimation(animation);
		animation.startNow();
		mGridView.setStateTouch(false);
		mGridView.removeDragImage();
		mAdapter.setFlag(false);
		if (!StringUtil.isEmpty(resultJsonStr)) {
			MenuHome menuHome = JsonUtils.fromJson(resultJsonStr,
					MenuHome.class);
			if (menuHome != null) {
				list = menuHome.getHomeMenu();
				mAdapter = new MyGridViewAdapter(list, getActivity(), 
												 mGridView.isStateTouch(),
												 new MyGridViewAdapter.RemoveItemCallBack() {
													@Override
													public void removeCallBack(int position) {
														mGridView.removeDragImage();
													}
												});
				mGridView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Sends the current adapter order to the server. Success reloads the menus with loadMenu(2);
	 * an empty, unparseable or non-"0" response restores the last server order through
	 * failToCommit.
	 */
	private void commitMenuPosition() {
		mAdapter.setFlag(false);
		String jsonStr = getJsonStrFromList();
		Log.e("jsonStr", jsonStr+"");
		if (!StringUtil.isEmpty(jsonStr)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("menuInfo", jsonStr);
			map.put("verbId", "orderHomeMenu");
			map.put("deviceType", "android");
			String httpUrl = Constant.HTTP_SERVER + "/home.do";
			HttpGetDataTask task = new HttpGetDataTask(httpUrl, map) {

				@Override
				protected void onPreExecute() {
					startProgressDialog(getActivity(), "正在提交，请稍后~");
				}

				@Override
				protected void onPostExecute(String result) {
					stopProgressDialog();
					if (StringUtil.isEmpty(result)) {
						Utils.show(getActivity(), "保存失败");
						failToCommit();
					} else {
						ReJson baseRe = JsonUtils.fromJson(result, ReJson.class);
						if (baseRe == null) {
							Utils.show(getActivity(), "保存失败");
							failToCommit();
						} else if (baseRe.getFlag().equalsIgnoreCase("0")) {
							Utils.show(getActivity(), "保存成功");
							if(mAdapter!=null){
								loadMenu(2);
							}
						} else {
							Utils.show(getActivity(), baseRe.getErr());
							failToCommit();
						}
					}
				}
			};
			task.execute();
			// Runs right after the request starts, before its response arrives.
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Asks the server to reset this user's menu, taking the user id from getUserInfo(). Only a "0"
	 * flag reloads the grid; failures just show a message.
	 */
	private void setToDefault() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", getUserInfo().getUserId());
		map.put("verbId", "toDefaultMenu");
		map.put("deviceType", "android");

		String httpUrl = Constant.HTTP_SERVER + "/home.do";
		HttpGetDataTask task = new HttpGetDataTask(httpUrl, map) {

			@Override
			protected void onPreExecute() {
				startProgressDialog(getActivity(), "正在恢复默认，请稍后~");
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				if (StringUtil.isEmpty(result)) {
					Utils.show(getActivity(), "恢复默认失败");
				} else {
					ReJson baseRe = JsonUtils.fromJson(result, ReJson.class);
					if (baseRe == null) {
						Utils.show(getActivity(), "恢复默认失败！");
					} else if (baseRe.getFlag().equalsIgnoreCase("0")) {
						Utils.show(getActivity(), "已成功恢复默认！");
						if(mAdapter!=null){
							loadMenu(2);
						}
					} else {
						Utils.show(getActivity(), baseRe.getErr());
					}
				}

			}
		};
		task.execute();
	}
	
	/**
	 * Reads the order from the adapter's data, not from list, and returns null only when list is
	 * null. For example, menus A, B and C in that order give
	 * {"menuId":["A","B","C"],"sequence":["1","2","3"],"userId":...}.
	 */
	private String getJsonStrFromList() {
		if (list != null) {
			String[] arrayStr = new String[mAdapter.getListData().size()];
			String[] arrayInt = new String[mAdapter.getListData().size()];
			for (int i = 0; i < mAdapter.getListData().size(); i++) {
				MenuHomeDetail menuBean = mAdapter.getListData().get(i);
				arrayStr[i] = menuBean.getMenuId();
				// Evaluated left to right, so the int addition happens first: i = 0 gives "1", not
				// "01".
				arrayInt[i] = i + 1 + "";
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("menuId", arrayStr);
			map.put("sequence", arrayInt);
			map.put("userId", getUserInfo().getUserId());
			return JsonUtils.toJson(map);
		}
		return null;

	}
}
