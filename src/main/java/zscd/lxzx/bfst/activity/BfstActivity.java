/*
 * Shows the category menu over a large background image, catching OutOfMemoryError from loading
 * it, and opens BfstListActivity for a tapped category.
 */
package zscd.lxzx.bfst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import zscd.lxzx.R;

public class BfstActivity extends Activity{
    private LinearLayout bg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       try {
    	   setContentView(R.layout.activity_bfst);
  	       bg=(LinearLayout)findViewById(R.id.bg);
  	       bg.setBackgroundResource(R.drawable.association_details2);
       } catch (Exception | OutOfMemoryError e) {
	       Log.d("ccsunew", "内存溢出");
	       e.printStackTrace();
		}
      
     
    }
    
    public void goBack(View v)
    {
    	System.gc();
    	finish();
    }
    
    public void toListActivity(View v)
    {
    	// The tapped view must be a LinearLayout whose first child is a TextView; its text is sent
    	// as "category", which makes the list screen query entries by that name.
    	TextView textv=(TextView)((LinearLayout)v).getChildAt(0);
    	Intent intent=new Intent(this,BfstListActivity.class);
    	intent.putExtra("category", textv.getText());
    	startActivity(intent);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}  
}
