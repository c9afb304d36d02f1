/*
 * Fetches one introduce record by the "id" intent extra and shows its title and HTML body.
 * onCreate shows a progress dialog, then the listener given to Tools.getConnectionIp posts the id
 * to ip+url and hands the response string to myHandler as message 329, where getData parses it and
 * the views are filled. A null ip sends 327, which shows a toast and closes the screen; 328 only
 * changes the dialog text. Cancelling the dialog calls Tools.killConnection.
 */
package zscd.lxzx.bfst.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import zscd.lxzx.R;
import zscd.lxzx.bfst.model.Introduce;
import zscd.lxzx.utils.JSONService;
import zscd.lxzx.utils.MyApp;
import zscd.lxzx.utils.Tools;

public class BfstContentActivity extends Activity{
	private TextView titleView;
    private WebView contentView;
    private Handler myHandler;
    private ProgressDialog loadingProgressDialog; 
    private int id;
    private String url="mobile/showIntroduce";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bfst_content);
        titleView=(TextView)findViewById(R.id.title);
        contentView=(WebView)findViewById(R.id.content);
        id=getIntent().getExtras().getInt("id");
        // getInt returns 0 when the extra is missing, so a missing or zero id closes the screen
        // before any dialog or handler is created.
        if(id==0)
        {
        	finish();
        }
        else
        {
        	  myHandler=new Handler()
   	       {
   	    	   public void handleMessage(Message msg) {
   				switch (msg.what) {
   				case 327:
   					Toast.makeText(MyApp.MAINACITVITY, "网络连接失败", Toast.LENGTH_LONG).show();
   					finish();
   					break;
   				case 328:
   					loadingProgressDialog.setMessage("正在加载中,请稍侯。。。");
   					break;
   				case 329:
   					loadingProgressDialog.dismiss();
   					String result =(String)msg.obj;
   					Introduce introduce=getData(result);
   					titleView.setText(introduce.getTitle());
   					System.out.println(MyApp.ip+"  "+introduce.getContent());
   	   		        // Passing MyApp.ip as the base URL lets relative links and image paths inside
   	   		        // the HTML resolve against the server address.
   	   		        contentView.loadDataWithBaseURL(MyApp.ip,introduce.getContent(), "text/html", "utf-8", null);
   					break;
   				}
   			};
   	       };
   	       loadingProgressDialog =new ProgressDialog(this);
		   loadingProgressDialog.setCanceledOnTouchOutside(false);
		   loadingProgressDialog.setTitle("缤纷社团");
		   loadingProgressDialog.setMessage("获取内容中,请稍侯。。。");
		   loadingProgressDialog.show();
		   
		   loadingProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	           @Override
	           public void onCancel(DialogInterface dialog) {
	               Tools.killConnection();
	           }
	       });

		  
		   Tools.getConnectionIp(new Tools.IPConnectionListener(){
				@Override
				public void getIp(String ip) {
					if(ip==null)
					{
						myHandler.sendEmptyMessage(327);
					}
					else
					{
						myHandler.sendEmptyMessage(328);
						 JSONService js=new JSONService();
						 List<NameValuePair> param=new ArrayList<NameValuePair>();
						 param.add(new BasicNameValuePair("id",id+""));
				         String result=js.getResult(ip+url,param);
				         
				         Message msg=new Message();
						 msg.what=329;
						 msg.obj=result;
						 myHandler.sendMessage(msg);
					}
				}
		   });
        }
	}

	/**
	 * Expects {"introduce":{"title":...,"content":...}}; on malformed JSON or a missing key the
	 * trace is printed and the Introduce is returned with only the fields set before the failure.
	 */
	public Introduce getData(String result)
   {
   	Introduce introduce=new Introduce();
   	try {
			JSONObject jobj=new JSONObject(result);
			JSONObject json=jobj.getJSONObject("introduce");
			introduce.setTitle(json.getString("title"));
			introduce.setContent(json.getString("content"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	return introduce;
   }

	@Override
	protected void onDestroy() {
		// The dialog exists only when the id was nonzero, hence the null check; dismissing it here
		// keeps it from outliving the window.
		if(loadingProgressDialog!=null)
		{
			loadingProgressDialog.dismiss();
			loadingProgressDialog.cancel();
		}
		super.onDestroy();
	}

	public void goBack(View v)
	{
		System.gc();
		finish();
	}
    
}
