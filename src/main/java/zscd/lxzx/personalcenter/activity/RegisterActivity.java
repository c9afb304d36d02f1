/*
 * Collects an email, password, name and sex choice for sign-up, checks them locally, and sends
 * them to the server's user/regist path, returning the email and password to the caller on
 * success. onCreate wires the views. The two sex buttons share isMale and isFemale, which the
 * register button's touch listener turns into the sex code before validating. The request runs
 * inside the Tools.getConnectionIp callback, and its outcome reaches the UI only as a message to
 * the handler, which dismisses the shared loading dialog and shows the server's text.
 */
package zscd.lxzx.personalcenter.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import zscd.lxzx.R;
import zscd.lxzx.utils.EncryptionDecryption;
import zscd.lxzx.utils.JSONService;
import zscd.lxzx.utils.Tools;

/**
 * 用户注册
 * @Title: RegisterActivity.java
 */
public class RegisterActivity extends Activity {

	private ImageButton backBtn, male_bt, female_bt;
	private Button register_bt;
	private EditText ed_email, ed_password, ed_name;
	private Handler handler;

	private boolean isMale, isFemale;
	private String email, password, name; // 邮箱号，密码，名字
	/**
	 * 2 means no sex chosen and blocks registration; the touch listener resets it to 2 on each
	 * press, then sets 1 for male or 0 for female.
	 */
	private int sex = 2; // 性别
	ProgressDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		male_bt = (ImageButton) findViewById(R.id.male_bt);
		female_bt = (ImageButton) findViewById(R.id.female_bt);
		register_bt = (Button) findViewById(R.id.register_bt);
		ed_email = (EditText) findViewById(R.id.email);
		ed_password = (EditText) findViewById(R.id.password);
		ed_name = (EditText) findViewById(R.id.name);
		// Created in onCreate, so handleMessage runs on the thread that owns the views. Code 307
		// carries the server's reply text or the format-error text, and 308 the no-network text;
		// both dismiss the loading dialog.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 307:
						getLoadingDialog().dismiss();
						Toast.makeText(RegisterActivity.this, msg.obj.toString(), 8000)
								.show();
						// 如果注册成功
						if (msg.obj.toString().equals("注册成功")) {
							// 传回注册的邮箱号和密码
							Intent intent = new Intent();
							// The caller receives, with RESULT_OK, the email and password captured
							// at the last press, not the current contents of the fields.
							intent.putExtra("email", email);
							intent.putExtra("password", password);
							setResult(RESULT_OK, intent);
							System.gc();
							RegisterActivity.this.finish();// 关闭当前Activity
						}
						break;
					case 308:
						getLoadingDialog().dismiss();
						Toast.makeText(RegisterActivity.this,msg.obj.toString(),8000).show();
						break;
				}
			}
		};

		// "男"标志
		male_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Selecting male clears female, and a second tap on male clears it, so at most one
				// flag is true at a time; the female listener mirrors this.
				if (!isMale) {
					male_bt.setBackgroundResource(R.drawable.male_choosed);
					female_bt.setBackgroundResource(R.drawable.female);
					isMale = true;
					isFemale = false;
				} else {
					male_bt.setBackgroundResource(R.drawable.male);
					isMale = false;
				}
			}
		});

		// "女"标志
		female_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isFemale) {
					male_bt.setBackgroundResource(R.drawable.male);
					female_bt.setBackgroundResource(R.drawable.female_choosed);
					isMale = false;
					isFemale = true;
				} else {
					female_bt.setBackgroundResource(R.drawable.female);
					isFemale = false;
				}
			}
		});

		// 注册申请
		register_bt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					register_bt.setBackgroundResource(R.drawable.login);
				}
				if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
					register_bt.setBackgroundResource(R.drawable.login);
				}
				// Registration starts on press-down, not on release or click, so each press that
				// passes validation sends one request.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					register_bt.setBackgroundResource(R.drawable.login_on);
					email = ed_email.getText().toString();
					password = ed_password.getText().toString();
					name = ed_name.getText().toString();

					sex = 2;
					if (isMale) sex = 1;
					if (isFemale) sex = 0;

					// 判断是否符合规格和是否完善
					if(email.matches("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,3}$")
							&& password.matches("^[\\da-zA-Z]{6,}$")
							&& !name.equals("")
							&& sex != 2) {
						getLoadingDialog().setTitle("用户注册");
						loading.setMessage("正在注册,马上就好..");
						loading.show();
						loading.setCanceledOnTouchOutside(false);

						// Any dismissal, including the handler's after a reply, calls
						// Tools.killConnection.
						loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								Tools.killConnection();
							}
						});

						// 判断是否连接上服务器
						Tools.getConnectionIp(new Tools.IPConnectionListener() {
							@Override
							public void getIp(String ip) {
								JSONService svr = new JSONService();
								List<NameValuePair> param = new ArrayList<NameValuePair>();
								param.add(new BasicNameValuePair("email", email));
								param.add(new BasicNameValuePair("password",password));
								param.add(new BasicNameValuePair("realName",name));
								// random is derived from the email with EncryptionDecryption keyed
								// by lxzx and is sent alongside the plain fields.
								param.add(new BasicNameValuePair("random", new EncryptionDecryption("lxzx").encrypt(email)));
								param.add(new BasicNameValuePair("sex", sex + ""));
								Log.d("ss ", ip + "user/regist");
								// A null ip is reported as a timeout with code 308, and no request
								// is made.
								if(ip==null){
									Message msg=new Message();
									msg.obj="连接超时，网络不可用";
									msg.what=308;
									handler.sendMessage(msg);
								}else{
									// The reply text is logged and then parsed for its nested msg
									// string.
									String result = svr.getResult(ip + "user/regist", param);
									Log.d("===", result);
									// A reply with no msg object holding a msg string posts 格式有误 as 307.
									String result_msg = null;
									try {
										result_msg = new JSONObject(result).getJSONObject("msg").getString("msg");
										Log.d("result_msg", result_msg);
									} catch (JSONException e) {
										e.printStackTrace();
										result_msg = "格式有误！！";
									}
									Message msg = new Message();
									msg.obj = result_msg;
									msg.what=307;
									handler.sendMessage(msg);
								}
							}
						});

					} else {
						// Shown for any failed check without saying which one; no dialog or
						// request is started.
						Toast.makeText(RegisterActivity.this, "信息填写不完全或者不合规范" +
										",账号只能是邮箱，密码只能是数字加字母并不少于6位",
								5000).show();
					}
				}
				// Returning false leaves the event to the button's own touch handling as well.
				return false;
			}
		});

		// 返回
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				System.gc();
				RegisterActivity.this.finish();
			}
		});
	}

	/**
	 * Lazily creates one dialog and returns the same instance afterwards, so the handler's dismiss
	 * closes the dialog that was shown.
	 */
	private ProgressDialog getLoadingDialog() {
		if (loading == null) loading = new ProgressDialog(this);
		return loading;
	}
}
