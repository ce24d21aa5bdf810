/*
 * Lets the user set a new password for a phone number passed in by the caller, then returns to
 * login. onCreate reads the "phone" extra and builds the views. Both password fields get a
 * TextWatcher that rejects a typed space by restoring the text saved in beforeTextChanged. The
 * confirm button requires at least 6 characters and matching entries before subPwd() sends a
 * resetPW request. On flag "0", LoginActivity starts with the same phone, and this screen
 * finishes.
 */
package com.dallerio.basic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：重置密码界面
 *
 */
public class ResetPasswordActivity extends ActivitySupport {

    /**新密码 **/
    private EditText newPassword;
    /** 再次输入密码 **/
    private EditText conferNewPassword;
    /**确认**/
    private Button btnSure;

    /**
     * Comes from the "phone" Intent extra. It is sent as mobileTel and handed back to
     * LoginActivity so the login screen receives the same number.
     */
    private String phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic_resetpassword_activity);
        // 设置标题
        TextView tvTitle = (TextView) this.findViewById(R.id.title);
        tvTitle.setText("重置密码");

        phone=getIntent().getStringExtra("phone");

        // 返回键
        ImageButton btn_back = (ImageButton) this.findViewById(R.id.backImg);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_back.setVisibility(View.VISIBLE);
        initViews();
    }

    private void initViews() {
        newPassword = (EditText) findViewById(R.id.new_password);
        newPassword.addTextChangedListener(new TextWatcher() {
            // Per-field state shared between beforeTextChanged and onTextChanged. It holds the
            // text and cursor position just before the current edit.
            String passwd = "";// 记录原始
            int location = 0;// 记录开始输入时的指针位置

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String str = s.toString();
                // This is the text inserted by the current edit. For example, typing a space after
                // "abc" gives start 3 and count 1, so input is " ". Only an insertion that is
                // exactly one space is rejected, so a paste containing spaces alongside other
                // characters is kept.
                String input = str.substring(start, start + count);
                if (null == input || input.equals(" ")) {// 检测新输入的内容是否为空格
                    newPassword.setText(passwd);
                    newPassword
                            .setSelection(location < 1 ? 0 : location - 1);
                    Toast.makeText(ResetPasswordActivity.this, "不能输入空格",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

                // An empty field resets the snapshot, so rejecting a space typed into an empty
                // field restores "".
                if (s.length() > 0) {
                    passwd = s.toString();
                    location = newPassword.getSelectionStart();
                } else {
                    passwd = "";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        conferNewPassword = (EditText) findViewById(R.id.confer_new_password);
        // Applies the same space rejection to the confirmation field, with its own independent
        // snapshot.
        conferNewPassword.addTextChangedListener(new TextWatcher() {
            String passwd = "";// 记录原始
            int location = 0;// 记录开始输入时的指针位置

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String str = s.toString();
                String input = str.substring(start, start + count);
                if (null == input || input.equals(" ")) {// 检测新输入的内容是否为空格
                    conferNewPassword.setText(passwd);
                    conferNewPassword
                            .setSelection(location < 1 ? 0 : location - 1);
                    Toast.makeText(ResetPasswordActivity.this, "不能输入空格",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

                if (s.length() > 0) {
                    passwd = s.toString();
                    location = conferNewPassword.getSelectionStart();
                } else {
                    passwd = "";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnSure = (Button) findViewById(R.id.sure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length is checked on trimmed text before the two fields are compared. For
                // example, "12345" is rejected even if both fields match.
                if (newPassword.getText().toString().trim().length() < 6) {
                    Toast.makeText(ResetPasswordActivity.this,"密码长度不能少于6位", Toast.LENGTH_SHORT).show();
                    return;
                } else if (newPassword.getText().toString().trim()
                        .equals(conferNewPassword.getText().toString().trim())) {
                    subPwd();
                } else {
                    Toast.makeText(ResetPasswordActivity.this,"两次输入密码不相同", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });
    }
    /**
     * Sends the reset request for the stored phone number. The result is handled on the UI thread
     * in onPostExecute.
     */
    private void subPwd() {
        String url = Constant.HTTP_SERVER;
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("verbId", "resetPW");
        postParams.put("mobileTel", phone);
        // The untrimmed text is sent, even though the checks above compared trimmed values.
        postParams.put("passwd", newPassword.getText().toString());
        postParams.put("deviceType", "android");
        url = url + "/changePWAction.do";
        new HttpGetDataTask(url, postParams) {

            @Override
            protected void onPreExecute() {
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(String result) {
                if (StringUtil.isEmpty(result)) {
                    Utils.show(getApplicationContext(), "修改密码失败！");
                } else {
                    // A response that JsonUtils cannot turn into a map yields null and is treated
                    // as a failure below.
                    Map<String, Object> map = JsonUtils.fromJson(result, Map.class);
                    if (null == map) {
                        Utils.show(getApplicationContext(), "修改密码失败！");
                    } else {
                        // String concatenation turns a missing flag into "null", which falls to
                        // the failure branch instead of throwing.
                        String flag = "" + map.get("flag");
                        if ("0".equals(flag)) {
                            Utils.show(getApplicationContext(), "重置密码成功！");
                            Intent in = new Intent();
                           // Login opens with the phone as an extra, and finish() removes this
                           // screen from the back stack.
                           in.setClass(ResetPasswordActivity.this, LoginActivity.class);
                            in.putExtra("phone",phone);
                            startActivity(in);
                            finish();
                        } else {
                            Utils.show(getApplicationContext(), "修改密码失败！");
                        }
                    }
                }
            }
        }.execute();
    }
}
