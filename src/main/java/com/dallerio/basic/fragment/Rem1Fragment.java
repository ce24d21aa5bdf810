/*
 * Shows the user's server-side message list in a pull-to-refresh list, ten messages per page, and
 * lets the user open, mark read and delete messages through the messageCenter.do endpoint.
 * onCreateView inflates the layout and creates the handler; onActivityCreated then runs initView,
 * which wires the title button, the refresh callbacks and the item click listener and loads page
 * 1. Pull-down and the first load call loadData("1",1), whose reply goes to initData and replaces
 * the list; pull-up calls loadData("2", currentIndex), whose reply goes to loadMore and appends.
 * The isDelete flag switches the same list between opening messages and ticking them for deletion,
 * and the back key leaves that mode. listData and currentIndex are shared by these callbacks and
 * change only on the main thread in task callbacks.
 */
package com.dallerio.basic.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dallerio.basic.activity.HttpsWebViewActivity;
import com.dallerio.basic.activity.MainActivity;
import com.dallerio.basic.adapter.RemindListViewAdapter1;
import com.dallerio.basic.bean.json.MessgeCenterList;
import com.dallerio.basic.bean.json.ReJson;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.remind.activity.RemindDetailActivity;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提醒界面
 * 
 */
public class Rem1Fragment extends BaseFragment implements Handler.Callback {

    /**
     * Root view built in onCreateView; it also carries the back key listener.
     */
    private View view;

    private TextView title;

    private TextView clear;

    private ImageButton backImg;

    private PullToRefreshListView listView;

    private RemindListViewAdapter1 adapter;

    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * Messages fetched so far: initData replaces it with a fresh list, loadMore appends to it, and
     * both then copy it into the adapter's own list.
     */
    private List<MessgeCenterList> listData = new ArrayList<MessgeCenterList>();

    /**
     * Page number the next pull-up requests: initData sets it to 2 after page 1 loads, and each
     * non-empty pull-up reply raises it by one.
     */
    private int currentIndex = 1;

    private AdapterView.OnItemClickListener selecteCheckBoxListener;

    /**
     * True while the list shows checkboxes; it decides whether the button submits, whether item
     * taps tick or open, whether pull-down may refresh and whether back is consumed.
     */
    private boolean isDelete = false;

    private Handler handler;

    public static int MORE_DATA_MAX_COUNT;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is only non-null after onCreateView has returned, so the views are looked up
        // here rather than in onCreateView.
        initView(getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.basic_rem, null);
        // The root view must be focusable in touch mode to receive the back key through its
        // OnKeyListener.
        view.setFocusable(true);
        handler = new Handler(this);
        view.setFocusableInTouchMode(true);
        /**
         * 监听手机返回键
         */
        view.setOnKeyListener(backlistener);

        return view;
    }

    private void initView(View v) {
        title = (TextView) getView().findViewById(R.id.title);
        backImg = (ImageButton) getView().findViewById(R.id.backImg);
        backImg.setVisibility(View.GONE);
        title.setText("提醒");

        clear = (TextView) v.findViewById(R.id.function_textview);
        clear.setText("删除");
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First press enters delete mode and relabels the button as submit; a second press
                // sends the checked ids. A failed submit with nothing ticked keeps delete mode on.
                if (null != adapter) {
                    if (!isDelete) {
                        isDelete = true;
                        handleDelete();
                        clear.setText("提交");
                    } else {
                        handleDeleteConfirm();
                    }
                }

            }
        });

        listView = (PullToRefreshListView) v.findViewById(R.id.listview);
        // BOTH enables pull-down and pull-up; initData and loadMore drop to PULL_FROM_START when a
        // page comes back empty, and the next pull-down restores BOTH here.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new RemindListViewAdapter1(listData, getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                listView.setLastUpdatedLabel("上次刷新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));  
                // Refreshing is refused in delete mode; the 500 ms delayed task shows a toast and
                // completes the refresh so the spinner stops.
                if (null != adapter && !isDelete) {
                	loadData("1",1);
                	
                	MainActivity main = (MainActivity)getActivity();
                	main.getNewMsgCount();
                } else if (null != adapter && isDelete) {

                    listView.postDelayed(new Runnable() {

    					@Override
    					public void run() {
    						Utils.show(getActivity(), "编辑状态不能刷新！");
    					 	// Call onRefreshComplete when the list has been refreshed.  
    					    listView.onRefreshComplete();  
    					}
                    }, 500);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                listView.setLastUpdatedLabel(null);
                // Asks for the page after the last one loaded, e.g. page 2 right after the first
                // load.
                loadData("2", currentIndex);
            }

        });
        itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

                if (null != adapter && !isDelete) {
                    // The click position counts the list's header row, so one is subtracted to get
                    // the adapter index; position 1 is the first message.
                    MessgeCenterList m = adapter.getListData().get(position - 1);
                    //修改消息表的状态
                    updateMessage(m.getMessgaeId());
                    
                    Intent intent = null;
                    // H1 content is a ';'-separated record needing at least seven fields; field 0
                    // is skipped, and for "x;A;B;C;D;E;F" dictName is A, dictCode B, dateType C,
                    // dateSort D, type E and yearDate F, all passed as query parameters.
                    if("H1".equals(m.getMsgTypeId())){
                    	String[] msgArr = m.getMessageContent().split(";");
                    	String dictName = msgArr[1];
                    	String dictCode = msgArr[2];
                    	String dateType = msgArr[3];
                    	String dateSort = msgArr[4];
                    	String type = msgArr[5];
                    	String yearDate = msgArr[6];
                    	
						intent = new Intent(getActivity(),
    							HttpsWebViewActivity.class);
						String url = new StringBuilder().append(
								Constant.SERVER_ROOT).append(
								"/healthInformation/liuXingBing/anShengMingZhouQi.html?")
								.append("dateSort=").append(dateSort)
								.append("&dateType=").append(dateType)
								.append("&dictName=").append(dictName)
								.append("&dictCode=").append(dictCode)
								.append("&type=").append(type)
								.append("&yearDate=").append(yearDate)
								.append("&deviceType=").append("android").toString();
						intent.putExtra("urlAddress", url);
                    }else if("H2".equals(m.getMsgTypeId())){
                    	// H2 and H3 use only field 1 of the content, sent as the data parameter of
                    	// the news or notice page.
                    	String id = m.getMessageContent().split(";")[1];
                    	
    					intent = new Intent(getActivity(),
    							HttpsWebViewActivity.class);
						String url = new StringBuilder().append(
								Constant.SERVER_ROOT).append(
								"/healthInformation/xinWen/xinWenMingXi.html?")
								.append("data=").append(id)
								.append("&deviceType=").append("android").toString();
						intent.putExtra("urlAddress", url);
                    	
                    }else if("H3".equals(m.getMsgTypeId())){
                    	String id = m.getMessageContent().split(";")[1];
                    	
    					intent = new Intent(getActivity(),
    							HttpsWebViewActivity.class);
						String url = new StringBuilder().append(
								Constant.SERVER_ROOT).append(
								"/healthInformation/gongGao/gongGaoMingXi.html?")
								.append("data=").append(id)
								.append("&deviceType=").append("android").toString();
						intent.putExtra("urlAddress", url);
                    }else{
                    	// Any other type opens the native detail screen, passing time, content and
                    	// id as extras.
                    	intent = new Intent(getActivity(), RemindDetailActivity.class);
                    	Log.e("类型", m.getMsgTypeId() + "");
            			intent.putExtra("time", m.getMessageTime());
            			intent.putExtra("contents", m.getMessageContent());
            			intent.putExtra("messageId", m.getMessgaeId());
                    }                
                    

                    if (intent != null) {
                        startActivity(intent);
                        // The item is marked read locally at once, independent of updateMessage's
                        // server reply; message 1 makes handleMessage redraw the list.
                        m.setIsRead("1");

                        MainActivity main = (MainActivity)getActivity();
                    	main.getNewMsgCount();
                        
                        handler.sendEmptyMessage(1);
                    } else {
                        Log.e("加载消息详细错误", "intent为空");
                    }
                }
            }
        };
        listView.setOnItemClickListener(itemClickListener);
        // 加载数据
        loadData("1",1);
        
        MainActivity main = (MainActivity)getActivity();
        main.getNewMsgCount();
    }

    /**
     * 监听手机返回键事件
     */
    private View.OnKeyListener backlistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only a back key-down in delete mode is consumed (true), restoring the normal
            // listener and button label; every other key, and back outside delete mode, returns
            // false so normal handling goes on.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                if (isDelete) {
                    isDelete = false;
                    clear.setText("删除");
                    adapter.setShowDeleteCheckBox(false);
                    listView.setOnItemClickListener(itemClickListener);
                    return true;
                }
            }
            return false;

        }
    };

    /**
     * 确定处理删除，向后台发送删除请求
     */
    private void handleDeleteConfirm() {

        // Collects ids of ticked rows as "id," pairs: ticking ids 5 and 9 gives "5,9,", trimmed to
        // "5,9" before sending.
        List<MessgeCenterList> list = adapter.getListData();

        StringBuilder idSb = new StringBuilder();
        for (MessgeCenterList info : list) {
            if (info.isChecked()) {
                idSb.append(info.getMessgaeId()).append(",");
            }
        }

        // With nothing ticked, a toast is shown and delete mode stays on.
        if (idSb.length() == 0) {

            Toast.makeText(getActivity().getApplicationContext(), "请选择需要删除的数据", Toast.LENGTH_SHORT).show();
        } else {
            // Delete mode is left before the request, so the list is back to normal while the
            // server works.
            clear.setText("删除");
            isDelete = false;
            adapter.setShowDeleteCheckBox(false);
            listView.setOnItemClickListener(itemClickListener);

            String idsStr = idSb.substring(0, idSb.length() - 1);
            Map<String, String> map = new HashMap<String, String>();
            map.put("messageIds", idsStr);
            
            map.put("verbId", "delMessage");
            map.put("deviceType", "android");
            String httpUrl = Constant.HTTP_SERVER + "/messageCenter.do";
            // On reply the server's err text is shown if the JSON parses, and page 1 is reloaded
            // plus the unread count refreshed whether or not the delete succeeded.
            new HttpGetDataTask(httpUrl, map) {

                @Override
                protected void onPreExecute() {
                	startProgressDialog(getActivity(), "删除中，请稍后...");
                }

                @Override
                protected void onPostExecute(String result) {
                	stopProgressDialog();
                    // The fragment has left its activity: there is nothing to show or reload.
                    if (getActivity() == null) {
                        return;
                    }
                    ReJson reJson = JsonUtils.fromJson(result, ReJson.class);

                    if (reJson != null) {
                        Toast.makeText(getActivity(), reJson.getErr(), Toast.LENGTH_LONG).show();
                    }

                    //更新数据
                    loadData("1",1);
                    
                    MainActivity main = (MainActivity)getActivity();
                	main.getNewMsgCount();
                }
            }.execute();

        }

    }

    /**
     * 删除处理
     */
    private void handleDelete() {

        // 将listView中的checkbox显示出来
        adapter.setShowDeleteCheckBox(true);

        // ListView设置拦截点击事件
        if (selecteCheckBoxListener == null) {

            // Built once on first entry to delete mode and reused afterwards; each tap flips the
            // checked flag of the tapped message (same header offset of one) and redraws its
            // checkbox.
            selecteCheckBoxListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> apdaterView, View view, int position, long arg3) {

                    // 获得当前点击的Item对应的Object，选中或者未选中
                    boolean isCheck = ((MessgeCenterList) adapter.getItem(position - 1)).isChecked();

                    ((MessgeCenterList) adapter.getItem(position - 1)).setChecked(!isCheck);

                    adapter.notifyDataSetChanged();
                }
            };

        }
        // Swapping the listener is what stops taps from opening messages; backlistener and
        // handleDeleteConfirm swap itemClickListener back.
        listView.setOnItemClickListener(selecteCheckBoxListener);
    }

    /**
     * Tells the server a message has been read; the reply is only logged and the list does not
     * wait for it.
     */
    private void updateMessage(String messageId){

		Map<String, String> map = new HashMap<String, String>();

		map.put("verbId", "updateMessage");
		map.put("messageId", messageId);
        map.put("deviceType", "android");

		String httpUrl = Constant.HTTP_SERVER + "/messageCenter.do";
		new HttpGetDataTask(httpUrl, map) {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected void onPostExecute(String result) {

				if (!StringUtil.isEmpty(result)) {
					
					Log.e("消息已读","消息已读");

				}

			}
		}.execute();
    }
    
    /**
     * isDropDown "1" replaces the list with the given page, "2" appends it; pageSize is fixed at
     * 10.
     */
    @SuppressLint("SimpleDateFormat")
    private void loadData(final String isDropDown, int pageNumber) {

        // A pull-up sets currentIndex before the request; a successful append then increments it past
        // the page just loaded. A pull-down leaves it to initData, so a failed one keeps the next page.
        if (isDropDown.equals("2")) {
            currentIndex = pageNumber;
        }

        String userId = getUserInfo().getUserId();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("pageSize", "10");
        map.put("pageNo", pageNumber + "");
        map.put("verbId", "getMessage");
        map.put("deviceType", "android");
        String httpUrl = Constant.HTTP_SERVER + "/messageCenter.do";
        new HttpGetDataTask(httpUrl, map) {

            @Override
            protected void onPreExecute() {
            	startProgressDialog(getActivity());
            }

            @Override
            protected void onPostExecute(String result) {
            	stopProgressDialog();
                // The fragment may have been detached while the request ran; then nothing is
                // updated.
                if (getActivity() == null) {
                    return;
                }
                // An empty reply counts as a failure: the refresh is completed and a toast shown,
                // leaving the list and currentIndex unchanged.
                if (StringUtil.isEmpty(result)) {
                    listView.onRefreshComplete();
                    Toast.makeText(getActivity(), "获取新消息失败", Toast.LENGTH_LONG).show();
                } else {

                    if (isDropDown.equals("1")) {
                        initData(result);
                    } 
                    if (isDropDown.equals("2")) {
                        // Any non-empty pull-up reply advances the page before loadMore parses it,
                        // including one that turns out empty; that case also switches off pull-up,
                        // so the next request comes from a pull-down.
                        ++currentIndex;
                        loadMore(result);
                    }
                }

            }
        }.execute();
    }

    /**
     * 上拉加载更多
     * 
     */
    @SuppressWarnings("unchecked")
    protected void loadMore(final String result) {
        // data is read as a list of maps, one per message, with each field copied by its JSON key
        // as spelled there, including "messgaeId".
        ReJson reJson = JsonUtils.fromJson(result, ReJson.class);
        if (null != reJson) {
            if (null != reJson.getData()) {
                List<Map<String, Object>> maplist = (List<Map<String, Object>>) reJson.getData();

                if (null != maplist && maplist.size() > 0) {

                    for (int i = 0; i < maplist.size(); i++) {
                        Map<String, Object> map = maplist.get(i);

                        MessgeCenterList msg = new MessgeCenterList();
                        msg.setIsRead((String) map.get("isRead"));
                        msg.setMessageContent((String) map.get("messageContent"));
                        msg.setMessageTime((String) map.get("messageTime"));
                        msg.setMessageTitle((String) map.get("messageTitle"));
                        msg.setMessgaeId((String) map.get("messgaeId"));
                        msg.setMsgTypeId((String) map.get("msgTypeId"));

                        // New messages are appended to listData, and the adapter's list is then
                        // rebuilt from all of listData, so it ends up holding every page loaded so
                        // far.
                        listData.add(msg);
                    }

                    if (listData != null && listData.size() > 0) {
                        adapter.getListData().clear();

                        for (MessgeCenterList msg : listData) {
                            adapter.getListData().add(msg);
                        }
                    }

                    // The ListView's scroll state is saved before notifyDataSetChanged and
                    // restored after it, so the view stays at the same rows after the append.
                    Parcelable listState = listView.getRefreshableView().onSaveInstanceState();// 保存listView位置
                    adapter.notifyDataSetChanged();
                    listView.getRefreshableView().onRestoreInstanceState(listState);
                    Log.e("页数", currentIndex + "");
                    listView.onRefreshComplete();
                    return;
                } else {
                    // An empty page shows one toast at once and another after 500 ms, when the
                    // refresh is completed and pull-up is switched off until the next pull-down.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "没有更多消息！", Toast.LENGTH_LONG).show();
                            listView.onRefreshComplete();
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }, 500);
                    Toast.makeText(getActivity(), "没有更多消息", Toast.LENGTH_LONG).show();
                    return;
                }

            }

        }
        // Reached when the reply does not parse or has no data; only the spinner is stopped.
        listView.onRefreshComplete();
        Toast.makeText(getActivity(), "没有更多消息", Toast.LENGTH_LONG).show();

    }

    /**
     * 列表初始化加载
     */
    @SuppressWarnings("unchecked")
    private void initData(String result) {
        ReJson reJson = JsonUtils.fromJson(result, ReJson.class);
        if (null != reJson) {
            if (null != reJson.getData()) {
                // Flag "1" marks a server error, whose err text is shown; this is only checked
                // when data is present.
                if (reJson.getFlag().equals("1")) {
                    Toast.makeText(getActivity(), reJson.getErr(), Toast.LENGTH_LONG).show();
                } else {
                    // Page 1 is now loaded, so the next pull-up asks for page 2.
                    currentIndex = 2;
                    List<Map<String, Object>> maplist = (List<Map<String, Object>>) reJson.getData();

                    if (null != maplist && maplist.size() > 0) {

                        // A fresh list, so loadMore's later appends start from this page rather
                        // than from older pages.
                        listData = new ArrayList<MessgeCenterList>();

                        for (int i = 0; i < maplist.size(); i++) {
                            Map<String, Object> map = maplist.get(i);

                            MessgeCenterList msg = new MessgeCenterList();
                            msg.setIsRead((String) map.get("isRead"));
                            msg.setMessageContent((String) map.get("messageContent"));
                            msg.setMessageTime((String) map.get("messageTime"));
                            msg.setMessageTitle((String) map.get("messageTitle"));
                            msg.setMessgaeId((String) map.get("messgaeId"));
                            msg.setMsgTypeId((String) map.get("msgTypeId"));

                            listData.add(msg);
                        }

                        if (listData != null && listData.size() > 0) {
                            adapter.getListData().clear();

                            for (MessgeCenterList msg : listData) {
                                adapter.getListData().add(msg);
                            }
                        }

                        adapter.notifyDataSetChanged();
                        listView.onRefreshComplete();
                        return;
                    } else {
                        // An empty first page clears whatever was shown before and switches off
                        // pull-up until the next pull-down.
                        adapter.getListData().clear();
                        adapter.notifyDataSetChanged();
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "没有更多消息！", Toast.LENGTH_LONG).show();
                                listView.onRefreshComplete();
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }, 500);
                        Toast.makeText(getActivity(), "你没有新消息", Toast.LENGTH_LONG).show();
                        return;
                    }

                }

            }
        }
        listView.onRefreshComplete();
        Toast.makeText(getActivity(), "你没有新消息", Toast.LENGTH_LONG).show();

    }

    @Override
    public boolean handleMessage(Message msg) {

        // Message 1, sent after a message is opened, redraws the list; false is returned whatever
        // the message.
        if (msg.what == 1) {
            adapter.notifyDataSetChanged();
        }
        return false;
    }

}
