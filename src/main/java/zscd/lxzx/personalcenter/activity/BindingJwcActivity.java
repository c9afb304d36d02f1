/*
 * Lets the user enter and save the "jwc" binding account. The name and password fields start
 * filled from the locally stored "jwc" binding. Pressing save checks both fields are non-empty and
 * opens a VerifyDialog. Its onclick override shows the loading dialog, gets the server address
 * from Tools.getConnectionIp, posts the credentials with the dialog's code and session id to
 * "data/bindingJwc", and updates local storage when errorCode is 0. Every outcome reaches the
 * screen only as a message to handler, which dismisses the loading dialog, shows a toast and may
 * finish the activity.
 */
package zscd.lxzx.personalcenter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import zscd.lxzx.personalcenter.model.BindingAccount;
import zscd.lxzx.personalcenter.model.PersonalAccount;
import zscd.lxzx.personalcenter.service.PersonalCenterService;
import zscd.lxzx.utils.JSONService;
import zscd.lxzx.utils.Tools;
import zscd.lxzx.utils.VerifyDialog;

public class BindingJwcActivity extends Activity {

	private ImageButton backBtn;
	private Button save_bt;
	private BindingAccount bindingAccount;
	private EditText jwc_name;
	private EditText jwc_password;
	private String new_name;
	private String new_password;
	private PersonalAccount personalAccount;
	private PersonalCenterService personalCenterService;
	/**
	 * The only route back to the UI; the ip callback and the verify dialog report through it
	 * instead of touching views.
	 */
	private Handler handler;

	/**
	 * Created lazily by getLoadingDialog; later lines use this field directly, so the getter has
	 * to run first or it is still null.
	 */
	ProgressDialog loading;
	/**
	 * Replaced on each valid press; the ip callback later reads its verify code and session id.
	 */
	private VerifyDialog dialog;

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindingjwc);

		backBtn = (ImageButton) findViewById(R.id.backBtn);
		jwc_name = (EditText) findViewById(R.id.jwc_name);
		jwc_password = (EditText) findViewById(R.id.jwc_password);

		personalCenterService = new PersonalCenterService();
		// The returned object is dereferenced at once, so getBindingAccount has to return non-null
		// for "jwc".
		bindingAccount = personalCenterService.getBindingAccount("jwc");
		jwc_name.setText(bindingAccount.getAccount());
		jwc_password.setText(bindingAccount.getPassword());
		save_bt = (Button) findViewById(R.id.save_bt);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 311 carries the server's msg text or the format-error text. The screen closes
				// only on an exact match with one of the two success texts (bind or change), so
				// any other wording keeps it open.
				case 311: {
					getLoadingDialog().dismiss();
					Toast.makeText(BindingJwcActivity.this, msg.obj.toString(),
							Toast.LENGTH_LONG).show();

					if (msg.obj.toString().equals("修改教务处账号成功!")
							|| msg.obj.toString().equals("绑定教务处账号成功!")) {
						System.gc();
						BindingJwcActivity.this.finish();
					}
				}
					break;
				// 340 and 341 are never posted in this file; they can only come through the
				// setMyHandler call below.
				case 340:
					dialog.changeImageView((String) msg.obj);

					break;
				// 312 is sent when no server address was found; it only dismisses and toasts, and
				// the screen stays open.
				case 312: {
					getLoadingDialog().dismiss();
					Toast.makeText(BindingJwcActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();

				}
					break;

				// The dialog is null until the first valid press, hence the null check; the
				// missing break falls into default, which only breaks.
				case 341:
					if (null!=dialog&&dialog.isShowing()) {
						dialog.dimissDialog();
					}

					Toast.makeText(BindingJwcActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();

				default:
					break;
				}

			};
		};
		// The work runs on ACTION_DOWN rather than on a click; DOWN sets the pressed background
		// and MOVE or UP restore the normal one.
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

					new_name = jwc_name.getText().toString();
					new_password = jwc_password.getText().toString();
					// If either field is empty, a toast asks for complete input and nothing is
					// sent.
					if (new_name.equals("") || new_password.equals("")) {
						Toast.makeText(BindingJwcActivity.this, "请按规范填写完整",
								Toast.LENGTH_SHORT).show();
					} else {

						dialog = new VerifyDialog(BindingJwcActivity.this) {

							@Override
							public void onclick() {

								// This call makes sure loading exists before the next lines use
								// the field directly.
								getLoadingDialog().setTitle("账号绑定");
								loading.setMessage("正在绑定,马上就好..");
								loading.show();
								loading.setCanceledOnTouchOutside(false);
								// Every dismissal, including the one after a successful reply,
								// calls Tools.killConnection.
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
											String result = null;

											List<NameValuePair> param = new ArrayList<NameValuePair>();
											// This local service hides the field, and the personal
											// account is read fresh on each request.
											PersonalCenterService personalCenterService = new PersonalCenterService();
											personalAccount = personalCenterService
													.getpersonalAccount();
											// "email" and "password" carry the stored personal
											// account, while "pwd" and "account" carry the newly
											// typed binding credentials.
											param.add(new BasicNameValuePair(
													"email", personalAccount
															.getEmail()));
											param.add(new BasicNameValuePair(
													"pwd", new_password));
											param.add(new BasicNameValuePair(
													"account", new_name));
											param.add(new BasicNameValuePair(
													"password",
													personalAccount
															.getPassword()));


											param.add(new BasicNameValuePair("RANDOMCODE",dialog.getVerify()));
											param.add(new BasicNameValuePair("JSESSIONID",dialog.getJsessionid()));
											Log.d("ss ",ip+"data/bindingJwc");
											// With no address, only 312 is sent and no request is
											// made.
											if (ip == null) {
												Message msg=new Message();
												msg.obj="连接超时，网络不可用";
												msg.what=312;
												handler.sendMessage(msg);
											}else{

											result = svr.getResult(ip
													+ "data/bindingJwc", param);
													Log.d("===", result);
											String result_msg = null;
											// The reply must be an object whose "msg" object holds
											// a "msg" text and an int "errorCode". Bad JSON or a
											// missing key falls to the catch, which sends the
											// fixed format-error text as 311.
											try {
												JSONObject jsonMsg = new JSONObject(
														result)
														.getJSONObject("msg");
												result_msg = jsonMsg
														.getString("msg");
												// getJwc() 0 adds a new binding and 1 updates the
												// existing one. Any other value changes nothing
												// locally, even though the server reported success.
												if (jsonMsg.getInt("errorCode") == 0) {
													if (personalAccount.getJwc() == 0) {
														personalCenterService
																.addBindingAccount(
																		"jwc",
																		new_name,
																		new_password);
													}
													if (personalAccount.getJwc() == 1) {
														personalCenterService
																.updateBindingAccount(
																		"jwc",
																		new_name,
																		new_password);
													}
												}
											} catch (JSONException e) {
												e.printStackTrace();
												result_msg = "格式有误！！";
											}

											// 311 is sent whatever the errorCode, so a rejected
											// bind also dismisses the loading dialog.
											Message msg = new Message();
											msg.obj = result_msg;
											msg.what = 311;
											handler.sendMessage(msg);
										}
									}
								});

							}
						};
						dialog.setMyHandler(handler);

					}

				}

				// Returning false leaves the event to the button's own handling.
				return false;
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.gc();
				BindingJwcActivity.this.finish();
			}
		});

	};

	protected void onDestroy() {
		super.onDestroy();
		System.gc();

	}

	private ProgressDialog getLoadingDialog() {
		if (null == loading) {
			loading = new ProgressDialog(BindingJwcActivity.this);
		}
		return loading;
	}

}
