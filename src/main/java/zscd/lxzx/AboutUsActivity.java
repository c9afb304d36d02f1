/*
 * Shows the about screen: the label reads 版本号: followed by Tools.getVersionName(), and the back
 * button closes the activity.
 */
package zscd.lxzx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import zscd.lxzx.utils.Tools;

public class AboutUsActivity extends Activity {
	TextView versionTV;
	ImageButton backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		versionTV = (TextView) findViewById(R.id.versionView);
		backButton = (ImageButton) findViewById(R.id.backBtn);
		// Concatenation turns a null version name into the text null.
		versionTV.setText("版本号:"+ Tools.getVersionName());
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
