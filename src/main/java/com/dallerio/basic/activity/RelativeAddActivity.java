/*
 * Collects a relative's name, ID number, mobile number and relationship, checks them, and posts a
 * follow request to the server. Tapping the relationship field opens RelationSelectActivity for a
 * result. onActivityResult wraps the returned relationship in a Message, and handleMessage copies
 * it into relation, relationId and the field's text. The submit button validates the inputs in a
 * fixed order and, only when every check passes, calls submit(). submit() sends the form in a
 * background HttpGetDataTask, and the activity closes only when the server answers with flag "0".
 */
package com.dallerio.basic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.bean.CommConfigRelationship;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.NaNN;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;
import com.dallerio.util.VerifyIdCard;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * @类名: RelativeAddActivity.java
 * @描述: 添加关注亲友
 */
public class RelativeAddActivity extends ActivitySupport implements Handler.Callback,
		View.OnClickListener {

	// 姓名
	private EditText nameView;
	/**
	 * Holds the trimmed input read on submit; submit() sends these copies rather than re-reading
	 * the views.
	 */
	private String name;
	
	// 身份证号
	private EditText idNoView;
	private String idNo;
	
	// 手机号
	private EditText telView;
	private String tel;
	
	// 关系
	private TextView relationView;
	/**
	 * relationId and relation are written only by handleMessage, and submitting requires both to
	 * be non-empty.
	 */
	private String relationId;
	private String relation;
	
	// 提交关注
	private Button addBtn;
	
	/** 选择关系 */
	private static final int RELATION_SELECT = 2131230944;

	/**
	 * Built with this activity as callback, so relationship results reach handleMessage through
	 * the thread that ran onCreate.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_relative_add);
		
		TextView tvTitle = (TextView) this.findViewById(R.id.title);
		tvTitle.setText("关注亲友");
		
		// 返回键
		ImageButton ib_back = (ImageButton) this.findViewById(R.id.backImg);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must be assigned before any activity result can arrive, or onActivityResult would send
		// to null.
		handler = new Handler(this);
		initViews();
		initData();
	}
	
	private void initData() {
	}
	
	private void initViews() {
		nameView = (EditText) findViewById(R.id.re_ed_name);
		idNoView = (EditText) findViewById(R.id.re_ed_id_no);
		telView = (EditText) findViewById(R.id.re_ed_mobiletel);
		relationView = (TextView) findViewById(R.id.re_ed_relation);
		relationView.setOnClickListener(this);
		addBtn = (Button) findViewById(R.id.submit_focus);
		addBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_ed_relation:
			Intent hspIntent = new Intent(RelativeAddActivity.this,
					RelationSelectActivity.class);
			// The same request code is matched in onActivityResult to recognise the relationship
			// result.
			startActivityForResult(hspIntent, RELATION_SELECT);
			break;
		case R.id.submit_focus:
			// Checks run as name, ID number, mobile number, relationship. The first failure shows
			// a message and returns, so only fully valid input reaches submit().
			name = nameView.getText().toString().trim();
			if (NaNN.isNull(name)) {
				Utils.show(getApplicationContext(), "姓名不能为空！");
				return;
			}
			
			idNo = idNoView.getText().toString().trim();
			if(NaNN.isNotNull(idNo)) {
				if (! VerifyIdCard.verify(idNo)) {
					Utils.show(getApplicationContext(), "身份证号码格式不正确！");
					return;
				}
			} else {
				Utils.show(getApplicationContext(), "身份证号不能为空！");
				return;
			}
			
			tel = telView.getText().toString().trim();
			if(NaNN.isNull(tel)) {
				Utils.show(getApplicationContext(), "请输入手机号码！");
				return;
			} else {
				if(!isMobileNO(tel)) {
					Utils.show(getApplicationContext(), "手机号码格式不正确！");
					return;
				}
			}
			
			// Both the display name and the code are required, since the request sends
			// relationName and relationId together.
			if(NaNN.isNull(relation) || NaNN.isNull(relationId)) {
				Utils.show(getApplicationContext(), "请选择关系！");
				return;
			}
			submit();
			break;
		default:
			break;
		}
	}


	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			CommConfigRelationship info = new CommConfigRelationship();
			// The empty instance made on the line above is replaced at once by the selection
			// carried in msg.obj.
			info = (CommConfigRelationship) msg.obj;

			// Both fields are overwritten unconditionally, so a selection with an empty name or
			// code clears the stored value and blocks submission. Only the view text and tag are
			// guarded.
			this.relation = info.getItemName();
			if (NaNN.isNotNull(relation)) {
				relationView.setText(this.relation);
			}

			this.relationId= info.getItemCode();
			if (NaNN.isNotNull(relationId)) {
				relationView.setTag(relationId);
			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RELATION_SELECT: // 选择关系
			// Cancelled or failed selections are ignored and keep any earlier choice.
			if (Activity.RESULT_OK == resultCode) {
				try {
					// A missing result Intent, missing extras or an object of the wrong type
					// throws here and is only logged by the catch below.
					CommConfigRelationship hsp = (CommConfigRelationship) data
							.getExtras().getSerializable("relationShip");
					if (hsp != null) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = hsp;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Log.e("选择关系返回异常", "");
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	private void submit() {
		//获取请求服务器地址
		String url = Constant.HTTP_SERVER;
				
		Map<String, String> postParams =new HashMap<String, String>();
		postParams.put("verbId", "focusApply");
		postParams.put("deviceType", "android");
		
		postParams.put("idNo", idNo);
		postParams.put("mobileTel", tel);
		postParams.put("name", name);
		postParams.put("relationName", relation);
		postParams.put("relationId", relationId);
		// The user id comes from the logged-in user returned by getUserInfo().
		postParams.put("userId", getUserInfo().getUserId());
		
		url = url + "/relativeAction.do";
		new HttpGetDataTask(url, postParams) {
			@Override
			protected void onPreExecute() {
				startProgressDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("关注申请", result);
				stopProgressDialog();
				Date date = new Date();
				if(StringUtil.isEmpty(result)) {
					Toast.makeText(RelativeAddActivity.this, "关注申请失败！", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						String flag = jo.getString("flag");
						if("0".equals(flag)) {
							Toast.makeText(RelativeAddActivity.this, jo.getString("err"), Toast.LENGTH_LONG).show();
							finish();
						} else {
							Toast.makeText(RelativeAddActivity.this, jo.getString("err"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(RelativeAddActivity.this, "关注申请异常", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}
	
	/**  
     * 验证手机号码  
     */  
    private boolean isMobileNO(String mobiles) {          
        // Matches an 11-digit number whose first three digits fit one of the listed groups. For
        // example, "13812345678" matches 13[0-9] followed by eight digits, while "15412345678"
        // fails because 4 is excluded after 15.
        Pattern p =Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(14[5,7])|(17[6-8]))\\d{8}$");          
        Matcher m =p.matcher(mobiles);          
        return m.matches();          
    }
}
