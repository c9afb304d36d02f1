/*
 * Grade query screen: the user picks one of eight recent terms, enters an account and password
 * (prefilled from the stored "jwc" binding) and presses search, which opens a verification-code
 * dialog. Confirming a code posts account, password, term, code and the dialog's session id to ip
 * + "data/getGrade", with ip from Tools.getConnectionIp. The JSON reply becomes
 * "subject#credit#grade" strings, and outcomes reach the Handler as message codes: 325 opens
 * GradeResultActivity, 326 closes the loading dialog and shows a toast, 340 and 341 update or
 * close the verification dialog.
 */
package zscd.lxzx.grade.activity;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zscd.lxzx.R;
import zscd.lxzx.personalcenter.model.BindingAccount;
import zscd.lxzx.personalcenter.service.PersonalCenterService;
import zscd.lxzx.utils.JSONService;
import zscd.lxzx.utils.MyApp;
import zscd.lxzx.utils.Tools;
import zscd.lxzx.utils.VerifyDialog;

public class GradeActivity extends Activity {
	private ImageButton backBtn;
	private Button search_bt;
	private EditText jwc_account;
	private EditText jwc_password;
	private Handler handler;
	private PersonalCenterService personalCenterService;

	private String new_name;
	private String new_password;
	/**
	 * Set only by SpinnerSelectedListener; sent both in the request and to GradeResultActivity.
	 */
	private String xnxqh;
	private BindingAccount bindingAccount;

	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	private String[] terms;

	private TextView grade_result;
	// 加载等待标记
	ProgressDialog loading;

	private VerifyDialog dialog;

	// 判断看的是本学期还是以前的
	private boolean isThisTerm = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grade);

		backBtn = (ImageButton) findViewById(R.id.backBtn);

		search_bt = (Button) findViewById(R.id.search_bt);
		jwc_account = (EditText) findViewById(R.id.jwc_account);
		jwc_password = (EditText) findViewById(R.id.jwc_password);

		personalCenterService = new PersonalCenterService();

		spinner = (Spinner) findViewById(R.id.spinner);
		int year = Tools.getYear();
		int month = Tools.getMonth();

		// A non-null MyApp.dateNow takes precedence over the values from Tools; Calendar.MONTH is
		// zero-based, so +1 gives 1 to 12 and month <= 6 below means January to June.
		if (MyApp.dateNow != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(MyApp.dateNow);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH) + 1;
		}
		// Eight terms, newest first, two per academic year. Example with year 2015, month 9 (flag
		// 0): i=0 gives 2014-2015-2, i=1 gives 2014-2015-1, i=2 gives 2013-2014-2. With year 2016,
		// month 3 (flag 1): i=0 gives 2015-2016-1, i=1 gives 2014-2015-2, i=2 gives 2014-2015-1.
		terms = new String[8];
		int flag = 0;
		if (month <= 6)// 当前处于下半学年
			flag = 1;
		for (int i = 0; i < 8; i++) {
			if (i % 2 == flag) {
				terms[i] = (year - 1 - (i + flag) / 2) + "-" + (year - (i + flag)
						/ 2) + "-2";
			} else {
				terms[i] = (year - 1 - (i + flag) / 2) + "-" + (year - (i + flag)
						/ 2) + "-1";
			}
		}
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, terms);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner.setVisibility(View.VISIBLE);

		bindingAccount = personalCenterService.getBindingAccount("jwc");
		// The returned object is used without a null check; the fields are prefilled only when it
		// holds an account.
		if (bindingAccount.getAccount() != null) {
			jwc_account.setText(bindingAccount.getAccount());
			jwc_password.setText(bindingAccount.getPassword());
		}

		// Created in onCreate on the main thread, so messages are handled there; the network
		// callback below reports through it instead of touching views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 查询成功，跳转到成绩页面
				case 325:

					// A successful query sends 325 and then 326, so this case only opens the
					// result screen, and the 326 that follows dismisses the loading dialog and
					// shows the server's message.
					Intent intent = new Intent(GradeActivity.this,
							GradeResultActivity.class);
					intent.putStringArrayListExtra("grade_result",
							(ArrayList<String>) msg.obj);
					intent.putExtra("xnxqh", xnxqh);
					intent.putExtra("isThisTerm", isThisTerm);

					startActivity(intent);

					break;
				// 显示查询结果提示
				case 326:
					// Goes through getLoadingDialog() rather than the field, so a dialog object
					// exists even if none was created before.
					getLoadingDialog().dismiss();
					Toast.makeText(GradeActivity.this, msg.obj.toString(),
							Toast.LENGTH_LONG).show();
					break;
				// 更新验证码图片
				case 340:
					dialog.changeImageView((String) msg.obj);
					break;
				// 输入错误验证码
				case 341:
					if (dialog != null && dialog.isShowing()) {
						dialog.dimissDialog();// 取消验证码等待
					}
					Toast.makeText(GradeActivity.this, msg.obj.toString(), 5000)
							.show();
					break;
				default:
					break;
				}
			}
		};
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.gc();
				finish();
			}
		});

		// The query starts on ACTION_DOWN, as soon as the button is touched, not on release;
		// ACTION_UP only restores the normal background.
		search_bt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					search_bt.setBackgroundResource(R.drawable.login);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					search_bt.setBackgroundResource(R.drawable.login_on);

					new_name = jwc_account.getText().toString();
					new_password = jwc_password.getText().toString();

					// 填写规范
					if (new_name.equals("") || new_password.equals("")) {
						Toast.makeText(GradeActivity.this, "请按规范填写完整", 5000)
								.show();
						return false;
					}

					// Each press creates a new VerifyDialog; its onclick override runs when the
					// user confirms, and an empty code only shows a toast.
					dialog = new VerifyDialog(GradeActivity.this) {
						@Override
						public void onclick() {
							// 填写验证码
							if ("".equals(GradeActivity.this.dialog.getVerify())) {
								Toast.makeText(GradeActivity.this, "请输入验证码",
										Toast.LENGTH_SHORT).show();
							} else {
								// getLoadingDialog() must come first: it creates loading when
								// null, and the next lines use the field directly.
								getLoadingDialog().setTitle("正在查询");
								GradeActivity.this.loading.setMessage("正在查询,马上就好..");
								GradeActivity.this.loading.show();
								GradeActivity.this.loading.setCanceledOnTouchOutside(false);
								GradeActivity.this.loading.setOnDismissListener(new DialogInterface.OnDismissListener(){
									@Override
									public void onDismiss(DialogInterface dialog) {
									}
								});

								Tools.getConnectionIp(new Tools.IPConnectionListener() {

									@Override
									public void getIp(String ip) {
										JSONService svr = new JSONService();
										List<NameValuePair> param = new ArrayList<NameValuePair>();
										param.add(new BasicNameValuePair(
												"userName", new_name));
										param.add(new BasicNameValuePair(
												"password", new_password));
										param.add(new BasicNameValuePair(
												"xnxqh", xnxqh));
										param.add(new BasicNameValuePair(
												"RANDOMCODE", GradeActivity.this.dialog.getVerify()));
										param.add(new BasicNameValuePair(
												"JSESSIONID", GradeActivity.this.dialog
														.getJsessionid()));

										Log.d("ss ", ip + "data/getGrade");
										// A null ip means no server address was obtained; the user
										// gets the timeout toast and no request is made.
										if (ip == null) {
											Message msg = new Message();
											msg.obj = "连接超时，网络不可用";
											msg.what = 326;
											GradeActivity.this.handler.sendMessage(msg);
										} else {
											String result = svr.getResult(ip
													+ "data/getGrade", param);

											Log.d("===", result);

											String result_msg = null;

											try {
												JSONObject jso = new JSONObject(
														result);
												JSONObject jsonMsg = jso
														.getJSONObject("msg");
												result_msg = jsonMsg
														.getString("msg");

												// Only errorCode 0 produces results; any other code
												// falls through to the 326 message carrying the
												// server's text.
												if (jsonMsg.getInt("errorCode") == 0) {
													JSONArray grades = jso
															.getJSONArray("grades");

													ArrayList<String> results = new ArrayList<String>();
													for (int i = 0; i < grades
															.length(); i++) {
														JSONObject grade = (JSONObject) grades
																.opt(i);
														// Example:
														// {"subject":"Math","credit":"4","grade":"85"}
														// becomes "Math#4#85"; GradeResultActivity splits on
														// "#" and reads the three fields in this order.
														results.add(grade
																.getString("subject")
																+ "#"
																+ grade.getString("credit")
																+ "#"
																+ grade.getString("grade"));
													}

													Message msg = new Message();
													msg.obj = results;
													msg.what = 325;
													GradeActivity.this.handler.sendMessage(msg);
												}
											} catch (JSONException e) {
												e.printStackTrace();
												// A parse error replaces the server's text, even one
												// already read, with the format error message.
												result_msg = "格式有误！！";
											}
											// Sent in every case once ip is non-null, after 325 on
											// success.
											Message msg = new Message();
											msg.obj = result_msg;
											msg.what = 326;
											GradeActivity.this.handler.sendMessage(msg);
										}
									}
								});
							}
						}
					};
					// Gives the dialog the activity's handler so it can post to it; codes 340 and
					// 341 are handled in the cases above.
					dialog.setMyHandler(handler);
				}
				return false;
			}
		});
	}

	// 创建提示对话框
	private ProgressDialog getLoadingDialog() {
		if (loading == null) {
			loading = new ProgressDialog(this);
		}
		return loading;
	}

	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes terms directly; only position 0, the newest term, counts as the
			// current term, which GradeResultActivity uses to mask and save grades.
			xnxqh = terms[position];
			if (position != 0) {
				isThisTerm = false;
			} else {
				isThisTerm = true;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
