/*
 * Personal center home page reached after login. Its buttons open PersonalInformationActivity,
 * BindingLibActivity, BindingJwcActivity and the push-message list. The logout button asks for
 * confirmation before deleting the locally stored account through PersonalCenterService. Each time
 * the page resumes it reads both binding states again, so the reminder icons reflect changes made
 * in the screens it opened.
 */
package zscd.lxzx.personalcenter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.baidu.android.pushservice.richmedia.MediaListActivity;

import zscd.lxzx.R;
import zscd.lxzx.personalcenter.service.PersonalCenterService;

/**
 * 个人中心----->主页面
 * 
 * 
 */
public class PersonalCenterActivity extends Activity {
	private ImageButton backBtn;
	private Button psnif_bt, logout_bt, lib_bt, jwc_bt;
	private ImageView binding_jwc, binding_lib;
	/**
	 * Created in onCreate and read by onResume, which runs after it, to get the binding state.
	 */
	private PersonalCenterService personalCenterService;
	private Button msg_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalcenter);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		msg_bt=(Button) findViewById(R.id.msg_bt);
		msg_bt.setOnClickListener(msgClick());
		psnif_bt = (Button) findViewById(R.id.psnif_bt);
		lib_bt = (Button) findViewById(R.id.lib_bt);
		jwc_bt = (Button) findViewById(R.id.jwc_bt);
		logout_bt = (Button) findViewById(R.id.logout_bt);
		binding_jwc = (ImageView) findViewById(R.id.binding_jwc);
		binding_lib = (ImageView) findViewById(R.id.binding_lib);
		personalCenterService = new PersonalCenterService();
		psnif_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCenterActivity.this, PersonalInformationActivity.class);
				startActivity(intent);
			}
		});
		lib_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCenterActivity.this, BindingLibActivity.class);
				startActivity(intent);
			}
		});
		jwc_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCenterActivity.this, BindingJwcActivity.class);
				startActivity(intent);
			}
		});
		// Returns false so the touch is not consumed; the confirmation dialog opens on press-down
		// rather than on release.
		logout_bt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					logout_bt.setBackgroundResource(R.drawable.login);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					logout_bt.setBackgroundResource(R.drawable.login_on);
					showLogoutAlert();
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
	
	/**
	 * 打开推送消息列表
	 */
	 private View.OnClickListener msgClick() {
	        // MediaListActivity comes from the Baidu push service library, not from this app's own
	        // screens.
	        return new View.OnClickListener() {
	            public void onClick(View v) {
	                Intent sendIntent = new Intent();
	                sendIntent.setClass(PersonalCenterActivity.this,
	                        MediaListActivity.class);
	                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                PersonalCenterActivity.this.startActivity(sendIntent);
	            }
	        };
	    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.gc();
		finish();
	}

	@Override
	protected void onResume() {
		// Checked here rather than in onCreate so that returning from either binding screen
		// updates the icons: the icon is hidden when that account is bound and shown when it is
		// not.
		super.onResume();
		if (personalCenterService.CheckBindingJwc()) {
			binding_jwc.setVisibility(View.INVISIBLE);
		} else {
			binding_jwc.setVisibility(View.VISIBLE);
		}
		if (personalCenterService.CheckBindingLib()) {
			binding_lib.setVisibility(View.INVISIBLE);
		} else {
			binding_lib.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Confirming deletes the stored account and closes this page; cancelling only closes the
	 * dialog and leaves the account in place.
	 */
	private void showLogoutAlert() {
		new AlertDialog.Builder(this).setMessage("确定要注销吗，注销后很多功能将无法正常使用,请换个账号或重新登录")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// A fresh service instance is used here instead of the field, and the
						// deletion happens before finish.
						PersonalCenterService personalCenterService = new PersonalCenterService();
						personalCenterService.deletePersonalAccount();
						System.gc();
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();
	}

}
