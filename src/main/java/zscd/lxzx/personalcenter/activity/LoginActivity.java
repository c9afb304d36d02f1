/*
 * Email-and-password sign-in screen. On creation it asks PersonalCenterService whether a local
 * account already exists and, if so, opens PersonalCenterActivity instead. Otherwise, pressing the
 * login button checks both fields, shows a progress dialog, gets a server address from
 * Tools.getConnectionIp and posts the credentials to "user/login". Outcomes come back as messages
 * to a Handler built in onCreate, which closes the dialog and shows the text. A successful reply
 * stores the binding accounts and the local account before the personal center opens.
 */
package zscd.lxzx.personalcenter.activity;

import android.annotation.SuppressLint;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zscd.lxzx.R;
import zscd.lxzx.personalcenter.service.PersonalCenterService;
import zscd.lxzx.utils.JSONService;
import zscd.lxzx.utils.Tools;

/**
 * 个人中心----->登录页面
 * 
 * 
 */
public class LoginActivity extends Activity {
	private Button login_bt, register_bt, retrieve_bt;
	private ImageButton backBtn;
	private EditText ed_email, ed_password;
	private String email, password;
	private Handler handler;
	/**
	 * Created lazily by getLoadingDialog, so any code that reads this field directly must call
	 * getLoadingDialog first.
	 */
	ProgressDialog loading;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PersonalCenterService personalCenterService = new PersonalCenterService();
		// When a local account exists this screen finishes and opens the personal center, but
		// onCreate still goes on below and inflates the layout.
		if (personalCenterService.CheckLocalAccount()) {
			System.gc();
			finish();
			Intent intent = new Intent(this, PersonalCenterActivity.class);
			startActivity(intent);
		}
		setContentView(R.layout.activity_login);
		register_bt = (Button) findViewById(R.id.register_bt);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		login_bt = (Button) findViewById(R.id.login_bt);
		ed_email = (EditText) findViewById(R.id.email);
		ed_password = (EditText) findViewById(R.id.password);
		retrieve_bt = (Button) findViewById(R.id.retrieve_bt);
		// Built on the thread running onCreate, so the network callback passes its results here as
		// messages instead of touching the dialog or toasts itself.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// 接收数据并处理
				switch (msg.what) {
				// Final outcome of a login attempt. Dismissing the dialog also fires its dismiss
				// listener, which calls Tools.killConnection, and then the text in msg.obj is
				// shown.
				case 309: {
					getLoadingDialog().dismiss();
					Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				}
				case 310: {
					getLoadingDialog().setMessage((String) msg.obj);
					break;
				}
				}
			};
		};
		// Every branch returns false, so the touch is not consumed and the button keeps its normal
		// handling; the background swap only gives press feedback.
		login_bt.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					login_bt.setBackgroundResource(R.drawable.login);
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					login_bt.setBackgroundResource(R.drawable.login);
				}
				// Login starts on press-down, not on release. The password must be at least six
				// ASCII letters or digits, so "abc123" passes while "abc12" and "abc_123" are
				// refused with a toast.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					login_bt.setBackgroundResource(R.drawable.login_on);
					email = ed_email.getText().toString();
					password = ed_password.getText().toString();
					if (email.matches("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,3}$") && password.matches("^[\\da-zA-Z]{6,}$")) {
						// This call has to come first because it creates the dialog that the next
						// lines reach through the loading field.
						getLoadingDialog().setTitle("用户登录");
						loading.setMessage("正在登录,马上就好..");
						loading.show();
						loading.setCanceledOnTouchOutside(false);
						loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								Tools.killConnection();
							}
						});
						Tools.getConnectionIp(new Tools.IPConnectionListener() {
							@Override
							public void getIp(String ip) {
								JSONService svr = new JSONService();
								List<NameValuePair> param = new ArrayList<NameValuePair>();
								param.add(new BasicNameValuePair("email", email));
								param.add(new BasicNameValuePair("password", password));
								Log.d("ss ", ip + "user/login");
								// A null address is treated as no network: the same 309 message
								// closes the dialog and reports a timeout.
								if (ip == null) {
									Message msg = new Message();
									msg.obj = "连接超时，网络不可用";
									msg.what = 309;
									handler.sendMessage(msg);
								} else {
									String result = svr.getResult(ip + "user/login", param);
									try {
										JSONObject jso = new JSONObject(result);
										JSONObject jsonMsg = jso.getJSONObject("msg");
										Log.d("result_msg", jsonMsg.getString("msg"));
										// The server's message is shown whether or not the login
										// succeeded; errorCode is checked only afterwards.
										Message msg = new Message();
										msg.obj = jsonMsg.getString("msg");
										msg.what = 309;
										handler.sendMessage(msg);
										// Needs both a non-null "user" and errorCode 0; otherwise
										// nothing is stored and the screen stays open.
										if (!jso.isNull("user") && 0 == jsonMsg.getInt("errorCode")) {
											JSONObject jsonUser = jso.getJSONObject("user");
											PersonalCenterService personalCenterService = new PersonalCenterService();
											JSONArray jsonBinding = jsonUser.getJSONArray("bindings");
											 // Each flag becomes 1 if any binding has that origin,
											 // so bindings with origins "jwc" and "other" give
											 // jwc=1 and lib=0.
											 int jwc=0;
											 int lib=0;
											for (int i = 0; i < jsonBinding.length(); i++) {
												JSONObject jsonBindingAccout = (JSONObject) jsonBinding.opt(i);
												personalCenterService.addBindingAccount(jsonBindingAccout.getInt("id"), jsonBindingAccout.getString("origin"),
														jsonBindingAccout.getString("account"), jsonBindingAccout.getString("password"));
												if(jsonBindingAccout.getString("origin").equals("jwc")){
													jwc=1;
												}
												if(jsonBindingAccout.getString("origin").equals("lib")){
													lib=1;
												}
											}
											personalCenterService.addLocalAccout(jsonUser.getInt("id"), jsonUser.getString("email"),
													jsonUser.getString("password"), jsonUser.getInt("sex"), jsonUser.getString("realName"),jwc,lib);
											System.gc();
											finish();
											Intent intent = new Intent(LoginActivity.this, PersonalCenterActivity.class);
											startActivity(intent);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										handler.obtainMessage(309, "格式有误！！").sendToTarget();
									}
								}
							}
						});
					} else {
						Toast.makeText(LoginActivity.this, "信息填写不正确或者不合规范,请输入正确的邮箱和密码", Toast.LENGTH_SHORT).show();
					}

				}
				return false;
			}
		});
		register_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		retrieve_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RetrieveActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.gc();
				finish();
			}
		});
	}

	/**
	 * Creates the dialog on first use and reuses it afterwards, so the title and dismiss listener
	 * from earlier presses stay set.
	 */
	private ProgressDialog getLoadingDialog() {
		if (loading == null) {
			loading = new ProgressDialog(this);
		}
		return loading;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled: the register and retrieve screens return "email" and
		// "password" extras, which are copied into the fields.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			String email = bundle.getString("email");
			String password = bundle.getString("password");
			Log.d("email", email);
			ed_email.setText(email);
			ed_password.setText(password);
			break;

		default:
			break;
		}
	}

}
