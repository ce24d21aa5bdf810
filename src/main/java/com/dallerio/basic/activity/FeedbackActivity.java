/*
 * Lets the user pick a feedback category and send feedback text to the server. Tapping the
 * category field fetches the category list over HTTP and shows it in a drop-down popup. Choosing
 * an entry stores it in feedBack, which the commit button requires before it posts the text, the
 * category id and the current user. Both requests go to baseFunctionAction.do, told apart by
 * verbId, and both treat a JSON flag of "0" as success. A counter shows how many of 50 characters
 * remain.
 */
package com.dallerio.basic.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.adapter.FeedBackAdapter;
import com.dallerio.basic.bean.PhoneFeedbackDetail;
import com.dallerio.basic.bean.PhoneFeedbackMaster;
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
 * 意见反馈
 */
public class FeedbackActivity extends ActivitySupport implements
		View.OnClickListener {
	/**
	 * Shows the chosen category's name; tapping it opens the category popup, and its width also
	 * sizes that popup.
	 */
	private TextView feedbackKind;// 选择反馈意见
	private EditText feedbackContent;// 反馈意见内容
	private EditText mobilNumber;// 手机号码
	private TextView tableTextView;// 反馈意见提示信息
	private Button commit;
	private PopupWindow popupWindow;

	/**
	 * Category chosen in the popup; it stays null until one is picked, and doCommitFeedBack will
	 * not submit while it is null.
	 */
	private PhoneFeedbackMaster feedBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_feedback_actvity);
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.title)).setText("意见反馈");
		ImageButton back = (ImageButton) findViewById(R.id.backImg);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);

		feedbackKind = (TextView) findViewById(R.id.feedback_kinds);
		feedbackKind.setOnClickListener(this);

		feedbackContent = (EditText) findViewById(R.id.feedbackcontent);

		tableTextView = (TextView) findViewById(R.id.tableTextView);

		commit = (Button) findViewById(R.id.commit);
		commit.setOnClickListener(this);

		// Only afterTextChanged does any work; the other two callbacks are required by TextWatcher
		// and left empty.
		feedbackContent.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			// 显示剩余可输入字数
			public void afterTextChanged(Editable s) {
				// Remaining count is 50 minus the current length, e.g. 12 characters typed shows
				// 38; nothing here clamps it, so text longer than 50 shows a negative number.
				int count = 50 - s.length();
				tableTextView.setText(count + "");
			}
		});
	}

	/**
	 * 显示弹出框
	 * 
	 * @param view
	 */
	private void showPopupWindow(View view) {
		// Each tap sends a fresh request and, on success, builds a new popup, so the category list
		// is not kept between taps.
		Map<String, String> map = new HashMap<String, String>();
		map.put("verbId", "queryFeedBack");
		map.put("deviceType", "android");
		String httpUrl = Constant.HTTP_SERVER + "/baseFunctionAction.do";
		new HttpGetDataTask(httpUrl, map) {
			protected void onPreExecute() {
				FeedbackActivity.this.startProgressDialog();
			}

			protected void onPostExecute(String result) {
				FeedbackActivity.this.stopProgressDialog();
				if (StringUtil.isEmpty(result)) {
					Toast.makeText(FeedbackActivity.this, "获取反馈类形失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					Log.e("result", result);
					try {
						JSONObject jo = new JSONObject(result);
						// getString throws when flag is absent, which lands in the catch below and
						// shows the same failure toast.
						String flag = jo.getString("flag");
						if ("0".equals(flag)) {
							JSONArray array = jo.getJSONArray("data");
							List<PhoneFeedbackMaster> list = new ArrayList<PhoneFeedbackMaster>();
							// An empty data array is reported as a failure instead of opening an
							// empty popup.
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									// Each element is read as a JSON string and mapped onto
									// PhoneFeedbackMaster; one element that fails to parse sends
									// the whole list to the catch.
									PhoneFeedbackMaster qfm = JsonUtils
											.fromJson(array.getString(i),
													PhoneFeedbackMaster.class);
									list.add(qfm);
								}
								initPopupWindow(list);
							} else {
								Toast.makeText(FeedbackActivity.this,
										"获取反馈类形失败", Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(FeedbackActivity.this, "获取反馈类形失败", Toast.LENGTH_SHORT)
									.show();
						}

					} catch (Exception e) {
						Toast.makeText(FeedbackActivity.this, "获取反馈类形失败", Toast.LENGTH_SHORT)
								.show();
						Log.e("获取反馈类形失败", e.getMessage());
						e.printStackTrace();
					}
				}
			}

		}.execute();
	}

	/**
	 * Builds the drop-down from the fetched categories and anchors it under feedbackKind; its item
	 * listener is the only place feedBack gets set.
	 */
	private void initPopupWindow(List<PhoneFeedbackMaster> listData) {
		popupWindow = new PopupWindow();
		View view = LayoutInflater.from(FeedbackActivity.this).inflate(
				R.layout.basic_push_down_popup_layout, null);
		ListView listView = (ListView) view.findViewById(R.id.popup_listview);
		final FeedBackAdapter adapter = new FeedBackAdapter(listData,
				FeedbackActivity.this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A selection counts only while the popup is visible, and the item is read back
				// from the adapter's own list by position.
				if (popupWindow != null && popupWindow.isShowing()) {
					feedBack = adapter.getListData().get(
							position);
					feedbackKind.setText(feedBack.getPhoneFeedbackType());
					popupWindow.dismiss();
				}
			}
		});

		popupWindow.setContentView(view);
		// Width is copied from feedbackKind so the list lines up under it; height is a fixed 300
		// pixels.
		popupWindow.setWidth(feedbackKind.getWidth());
		popupWindow.setHeight(300);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom1);
		// ARGB colour: alpha 0xb0 over black gives a dimmed, partly see-through backdrop.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(true);
		popupWindow.showAsDropDown(feedbackKind);
	}

	/**
	 * Checks that a category was chosen, then posts the feedback; the text is sent as typed, with
	 * no length or emptiness check here.
	 */
	private void doCommitFeedBack() {
		if (feedBack == null) {
			Toast.makeText(this, "请选择反馈类型", Toast.LENGTH_SHORT).show();
			Log.e("反馈意见失败", "反馈意见失败");
		} else {
			PhoneFeedbackDetail detail = new PhoneFeedbackDetail();
			detail.setPhoneFeedbackTypeId(feedBack.getId());
			detail.setFeedbackContent(feedbackContent.getText().toString());
			Map<String, String> map = new HashMap<String, String>();
			map.put("verbId", "saveFeedBack");
			map.put("deviceType", "android");
			map.put("phoneFeedbackTypeId", feedBack.getId());
			map.put("feedbackContent", feedbackContent.getText().toString());
			// Author fields come from getUserInfo(), so a user record must be available when
			// feedback is submitted.
			map.put("createUserId", getUserInfo().getUserId());
			map.put("createUserName", getUserInfo().getName());
			String httpUrl = Constant.HTTP_SERVER + "/baseFunctionAction.do";
			new HttpGetDataTask(httpUrl, map) {
				protected void onPreExecute() {
					FeedbackActivity.this.startProgressDialog("正在提交~");
				}

				protected void onPostExecute(String result) {
					FeedbackActivity.this.stopProgressDialog();
					if (StringUtil.isEmpty(result)) {
						Toast.makeText(FeedbackActivity.this, "反馈意见失败", Toast.LENGTH_SHORT)
								.show();
					} else {
						Log.e("result", result);
						try {
							JSONObject jo = new JSONObject(result);
							String flag = jo.getString("flag");
							// The activity closes only on success; on failure or error it stays
							// open, so the typed text is kept for another try.
							if ("0".equals(flag)) {
								Toast.makeText(FeedbackActivity.this,
										"反馈意见提交成功", Toast.LENGTH_SHORT).show();
								FeedbackActivity.this.finish();
							} else {
								Toast.makeText(FeedbackActivity.this,
										"反馈意见提交失败", Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							Toast.makeText(FeedbackActivity.this, "反馈意见提交异常", Toast.LENGTH_SHORT)
									.show();
							e.printStackTrace();
						}
					}
				}

			}.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_kinds:
			showPopupWindow(v);
			break;
		case R.id.commit:
			doCommitFeedBack();
			break;
		case R.id.backImg:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
