/*
 * Shows one subject's grade result in a HauntegView and reports back to the caller when it closes.
 * The caller's extras supply the subject, grade and list position. finish() returns that position
 * with code 100, or with 200 once the view has signalled completion, and then stops the view.
 */
package zscd.lxzx.grade.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import zscd.lxzx.R;
import zscd.lxzx.grade.widget.HauntegView;

public class GradeTigerActivity extends Activity {
	HauntegView hv;
	ImageButton backBtn;
	String subject,result;
	int position;
	/**
	 * Stays 100 unless the view's onComplete callback fires, which raises it to 200.
	 */
	int resultCode=100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiger_main);
		backBtn=(ImageButton)findViewById(R.id.backBtn);
		Intent i=getIntent();
		subject=i.getExtras().getString("subject");
		result=i.getExtras().getString("grade");
		// Sent back in finish() so the caller can tell which entry was shown.
		position=i.getExtras().getInt("position");
		hv=(HauntegView)findViewById(R.id.hv_haunteg);
		hv.setupResult(subject, result);
		hv.setListener(new HauntegView.CJListener() {
			
			@Override
			public void onComplete() {
				resultCode=200;
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.gc();
				GradeTigerActivity.this.finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
	@Override
	public void finish() {
		Intent data=new Intent();
		data.putExtra("position", position);
		setResult(resultCode,data);
		super.finish();
		hv.setStop(true);
		hv.onStop();
	}
}
