/*
 * Abstract verification-code dialog. Construction inflates the layout and shows an AlertDialog
 * whose OK button calls the subclass's onclick. setMyHandler fetches a code image from the server
 * address found by Tools.getConnectionIp, keeps the returned JSESSIONID, and posts either the
 * Base64 image or an error text to the given Handler. changeImageView decodes such an image into
 * the view, and getVerify returns what the user typed.
 */
package zscd.lxzx.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import zscd.lxzx.R;

/**
 * 验证码对话框
 */
public abstract class VerifyDialog {

	/**
	 * 记录取得的sessionId
	 */
	private String jsessionid = null;
	
	private AlertDialog alertDialog;

	private View dialogView;

	ImageView imageView;

	/**
	 * Constructing the object shows the dialog at once; the cancel button only dismisses it.
	 */
	public VerifyDialog(Context context) {
		LayoutInflater factory = LayoutInflater.from(context);

		dialogView = factory.inflate(R.layout.dialog, null);
		imageView = (ImageView) dialogView.findViewById(R.id.verifyImage);
		alertDialog = new AlertDialog.Builder(  context   )
		.setView(
				dialogView)
		.setPositiveButton(
				"确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// Hands control to the subclass, which can then read getVerify and
						// getJsessionid.
						onclick();
					}
				})
		.setNegativeButton("取消", null).show();
		

	}
	
	public boolean isShowing(){
		return alertDialog.isShowing();
	}

	/**
	 * Runs on the thread started by Tools.getConnectionIp, so results reach myHandler only as
	 * messages: what 340 carries the image string, and 341 carries an error text.
	 */
	public void setMyHandler(final Handler myHandler) {
		Tools.getConnectionIp(new Tools.IPConnectionListener() {		
			@Override
			public void getIp(String ip) {
				JSONService jsonSvr = new JSONService();
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userName", "temp"));

				// No reachable server address leads to 341 with a timeout notice.
				if( ip == null  ){
					Message msg = new Message();
					msg.obj = "网络连接超时，请检查网络";
					msg.what = 341; // 获取失败
					myHandler.sendMessage( msg );
				} else{			
					String result = jsonSvr.getResult(ip+"data/getCodeAndImage",
							param);
					Log.d("test", result);
					try {
						JSONObject jsonObj = new JSONObject(result);
						int errorCode = jsonObj.getJSONObject("msg").getInt(
								"errorCode");
	
						if (errorCode == 0) {
							jsonObj = jsonObj.getJSONObject("codeHash");
							// Kept for later reads through getJsessionid; it stays unchanged when
							// the fetch fails.
							jsessionid = jsonObj.getString("JSESSIONID");
							Message msg = new Message();
							msg.what = 340; // 验证码图片获取成功
							msg.obj = jsonObj.getString("image");
							myHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.obj = jsonObj.getJSONObject("msg").getString("msg");
							msg.what = 341; // 获取失败
							myHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Malformed JSON or missing fields also end as 341.
						myHandler.obtainMessage(341, "格式有误！！").sendToTarget();
					}
				}
			}
		});
		
	}

	public void changeImageView(String imageResource) {

		// imageResource is Base64 text, such as the string carried by message 340; the decoded
		// bytes become the drawable shown in the view.
		byte[] imageBytes = Base64.decode(imageResource.getBytes(),
				Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(imageBytes);
		imageView.setImageDrawable(Drawable.createFromStream(bais, "image"));
		try {
			bais.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public abstract void onclick();

	/**
	 * Reads the field's text at call time, so call it after the user has typed.
	 */
	public String getVerify() {

		EditText editText = (EditText) dialogView
				.findViewById(R.id.verify);
		return editText.getText().toString();
	}

	public AlertDialog getDialog() {
		return alertDialog;
	}

	public void dimissDialog() {
		alertDialog.dismiss();
	}

	public String getJsessionid() {
		return jsessionid;
	}

	public void setJsessionid(String jsessionid) {
		this.jsessionid = jsessionid;
	}

}
