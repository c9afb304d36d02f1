/*
 * Sends a password-recovery request for the entered email to the server's user/findPwd path and
 * shows the server's reply. The send button's touch listener disables the button, validates the
 * email and calls the server inside the Tools.getConnectionIp callback. The handler then shows the
 * outcome and re-enables the button, closing the activity when the reply text is the mail-sent
 * success message.
 */
package zscd.lxzx.personalcenter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import zscd.lxzx.utils.JSONService;
import zscd.lxzx.utils.Tools;

public class RetrieveActivity extends Activity {

	private ImageButton backBtn;
	private Button ok_bt;
	private EditText ed_email;
	private Handler handler;
	private String email;
	ProgressDialog loading;
	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve);
		backBtn=(ImageButton)findViewById(R.id.backBtn);
		ed_email=(EditText)findViewById(R.id.email);
		ok_bt=(Button)findViewById(R.id.send_bt);
		// Code 0 carries the no-network text and code 1 the server reply or format-error text.
		// Every message, whatever its code, ends by re-enabling ok_bt, which undoes the disable
		// done on press-down.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					getLoadingDialog().dismiss();
					Toast.makeText(RetrieveActivity.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
					break;
				case 1:
					getLoadingDialog().dismiss();
					Toast.makeText(RetrieveActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
					// Only this exact reply text closes the screen; any other reply leaves the
					// form open for another try.
					if (msg.obj.toString().equals("邮件发送成功！")){
						Intent intent = new Intent();
						RetrieveActivity.this.setResult(RESULT_CANCELED, intent);
						System.gc();
						RetrieveActivity.this.finish();//关闭当前Activity
					}
					break;
				}
				ok_bt.setEnabled(true);
			}
		};
		
		
		ok_bt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					ok_bt.setBackgroundResource(R.drawable.login);
				}
				if(event.getAction()==MotionEvent.ACTION_MOVE){
					ok_bt.setBackgroundResource(R.drawable.login);
				}
				
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					ok_bt.setBackgroundResource(R.drawable.login_on);
					ok_bt.setEnabled(false);
					email=ed_email.getText().toString();
					
					if(!email.matches("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,3}$")){
						
							Toast.makeText(RetrieveActivity.this,"邮箱格式不正确！", Toast.LENGTH_SHORT).show();
							ok_bt.setEnabled(true);
					}else {
						//网络请求
						Tools.getConnectionIp(new Tools.IPConnectionListener() {
							@Override
							public void getIp(String ip) {
								JSONService svr = new JSONService();
								List<NameValuePair> param = new ArrayList<NameValuePair>();
								param.add(new BasicNameValuePair("email", email));
								// A null ip means no server was reached, so code 0 is sent and no
								// request is made.
								if(ip==null){
									Message msg=new Message();
									msg.obj="连接超时，网络不可用";
									msg.what=0;
									handler.sendMessage(msg);
								}else{
									// The reply text is logged and then parsed for its nested msg
									// string.
									String result = svr.getResult(ip+ "user/findPwd", param);
									Log.d("result",result);
									// A reply with no msg object holding a msg string posts 格式有误.
									String result_msg = null;
									try {
										result_msg = new JSONObject(result).getJSONObject("msg").getString("msg");
										Log.d("result_msg", result_msg);
									} catch (JSONException e) {
										e.printStackTrace();
										result_msg = "格式有误！！";
									}
									Message msg=new Message();
									msg.obj=result_msg;
									msg.what=1;
									handler.sendMessage(msg);
								}
							}
						});
					}
				}
				// Returning false leaves the event to the button's own touch handling as well.
				return false;
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.gc();
				RetrieveActivity.this.finish();
			}
		});
}
	/**
	 * Lazily creates one dialog and returns the same instance on later calls.
	 */
	private ProgressDialog getLoadingDialog(){
		if(loading==null){
			loading = new ProgressDialog(this);
		}
		return loading;
	}
}
