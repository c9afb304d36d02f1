/*
 * Shows the stored account's email, password and name and lets the user change the password. The
 * update button toggles an edit mode, tracked only by its own label text, that either clears the
 * password field for input or restores the stored value. The save button checks the new password
 * and sends the old and new ones to "data/changePassword" at the address from
 * Tools.getConnectionIp. On errorCode 0 it writes the new password to local storage and to the
 * in-memory account. Results return through message 321, which closes the progress dialog and
 * shows the outcome.
 */
package zscd.lxzx.personalcenter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import zscd.lxzx.personalcenter.model.PersonalAccount;
import zscd.lxzx.personalcenter.service.PersonalCenterService;
import zscd.lxzx.utils.JSONService;
import zscd.lxzx.utils.Tools;

/**
 * 个人中心----->个人信息页面
 * 
 * 
 */
public class PersonalInformationActivity extends Activity {
	private ImageButton backBtn;
	private Button save_bt, update_bt;
	private EditText email, password, name;
	private PersonalCenterService personalCenterService;
	/**
	 * Read at startup; the save path compares against it and the callback refreshes it, so a
	 * second change in one session is checked against the latest saved password.
	 */
	private PersonalAccount personalAccount;
	private Handler handler;
	ProgressDialog loading;
	private String new_password;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalinformation);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		name = (EditText) findViewById(R.id.name);
		personalCenterService = new PersonalCenterService();
		personalAccount = personalCenterService.getpersonalAccount();
		email.setText(personalAccount.getEmail());
		password.setText(personalAccount.getPassword());
		name.setText(personalAccount.getName());
		update_bt = (Button) findViewById(R.id.update_bt);
		save_bt = (Button) findViewById(R.id.save_bt);

		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// 接收数据并处理
				switch (msg.what) {
				// 321 is the only code handled. Dismissing the dialog fires its listener, which
				// calls Tools.killConnection, and then the text in msg.obj is shown as a toast.
				case 321: {
					getLoadingDialog().dismiss();
					Toast.makeText(PersonalInformationActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				}
				}
			};
		};
		update_bt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					update_bt.setBackgroundResource(R.drawable.login);
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					update_bt.setBackgroundResource(R.drawable.login);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					update_bt.setBackgroundResource(R.drawable.login_on);
					// The label text is the only edit-mode flag: "更改密码" means not editing, so this
					// press enters edit mode and relabels the button "取    消". The else branch is
					// the cancel path, so both label strings must change together.
					if (update_bt.getText().toString().equals("更改密码")) {
						password.setFocusable(true);
						password.setFocusableInTouchMode(true);
						password.requestFocus();
						// Emptied so the user types a new password instead of editing the stored
						// one.
						password.setText("");
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(password, InputMethodManager.SHOW_FORCED);
						update_bt.setText("取    消");
					} else {
						password.setFocusable(false);
						password.setFocusableInTouchMode(false);
						// Cancelling puts the stored password back and makes the field
						// non-editable again.
						password.setText(personalAccount.getPassword());
						update_bt.setText("更改密码");
						Toast.makeText(PersonalInformationActivity.this, "更改已取消！", Toast.LENGTH_SHORT).show();
					}

				}
				return false;
			}
		});
		save_bt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					save_bt.setBackgroundResource(R.drawable.login);
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					save_bt.setBackgroundResource(R.drawable.login);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					save_bt.setBackgroundResource(R.drawable.login_on);
					new_password = password.getText().toString();
					name.getText().toString();
					// Same rule as the login form: at least six ASCII letters or digits, so
					// "abc123" passes and "abc-123" fails.
					if ((!new_password.matches("^[\\da-zA-Z]{6,}$"))) {
						Toast.makeText(PersonalInformationActivity.this, "密码只能是数字加字母并不少于6位", Toast.LENGTH_SHORT).show();
					} else {
						// An unchanged password is refused locally and no request is sent.
						if (!new_password.equals(personalAccount.getPassword())) {
							// Must come before the next lines, which use the loading field
							// directly and rely on it having been created.
							getLoadingDialog().setTitle("更改密码");
							loading.setMessage("正在更改密码,马上就好...");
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
									PersonalCenterService personalCenterService = new PersonalCenterService();
									// Read again from local storage so the request carries the
									// currently stored email and old password for the server to
									// check, while "pwd" carries the new one.
									personalAccount=personalCenterService.getpersonalAccount();
									param.add(new BasicNameValuePair("email", personalAccount.getEmail()));
									param.add(new BasicNameValuePair("password", personalAccount.getPassword()));
									param.add(new BasicNameValuePair("pwd", new_password));
									Log.d("ss ", ip + "data/changePassword");
									if (ip == null) {
										Message msg = new Message();
										msg.obj = "连接超时，网络不可用";
										msg.what = 321;
										handler.sendMessage(msg);
									} else {
										String result = svr.getResult(ip + "data/changePassword", param);
										Log.d("===", result);
										// Set from the reply's "msg"; a JSONException at any step
										// replaces it with the format-error text, and either way
										// one 321 message follows.
										String result_msg = null;
										try {
											JSONObject jso = new JSONObject(result);
											JSONObject jsonMsg = jso.getJSONObject("msg");
											result_msg = jsonMsg.getString("msg");
											// Local data changes only on errorCode 0; with any
											// other code the old password stays stored and only
											// the server's message is shown.
											if (0 == jsonMsg.getInt("errorCode")) {
												personalCenterService.updatePassword(new_password);
												personalAccount.setPassword(new_password);
											}
										} catch (JSONException e) {
											e.printStackTrace();
											result_msg = "格式有误！！";
										}
										Message msg = new Message();
										msg.obj = result_msg;
										msg.what = 321;
										handler.sendMessage(msg);
									}
								}
							});
							// Runs right after the request starts, not after the reply, so the
							// field locks and the label returns to "更改密码" whatever the result.
							password.setFocusable(false);
							password.setFocusableInTouchMode(false);
							update_bt.setText("更改密码");
						}else{
							Toast.makeText(PersonalInformationActivity.this, "新密码与旧密码相同！", Toast.LENGTH_SHORT).show();
						}
					}
				}
				return false;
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.gc();
		finish();
	}

	/**
	 * Created on first use and reused, so the title and dismiss listener set by the first save
	 * stay attached for later ones.
	 */
	private ProgressDialog getLoadingDialog() {
		if (loading == null) {
			loading = new ProgressDialog(this);
		}
		return loading;
	}

}
