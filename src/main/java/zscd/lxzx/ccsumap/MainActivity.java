/*
 * Runs a campus map drawn by a local HTML page inside a WebView, with a sliding side menu, a
 * search box, zoom buttons, location and navigation toggles, and a compass that turns a marker.
 * onCreate wires the views, fills the search suggestions from SQLite, and loads the page; the page
 * calls back through the "ccsuMap" bridge to close the progress dialog and open info boards.
 * startSearch turns a typed name into map coordinates and scrolls the page there through its
 * scollTo script function. LOCATIONSTATE is shared by button2 and startGetLocation, and isopen by
 * startSearch and the focus listener. The sensor listener writes mTargetDirection, and a 20 ms
 * handler loop eases mDirection toward it between onResume and onPause.
 */
package zscd.lxzx.ccsumap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Field;
import java.util.ArrayList;

import zscd.lxzx.R;
import zscd.lxzx.ccsumap.adapter.BrayAdapter;
import zscd.lxzx.ccsumap.model.InfoBoard;
import zscd.lxzx.ccsumap.model.LocationTag;
import zscd.lxzx.ccsumap.model.MapView;
import zscd.lxzx.ccsumap.model.PopUpSlide;
import zscd.lxzx.ccsumap.service.Location;
import zscd.lxzx.utils.DbTools;
import zscd.lxzx.utils.MyApp;

/**
 * 主窗口
 * 
 */
@SuppressWarnings("deprecation")
public class MainActivity extends Activity {

	private SlidingLayout slidingLayout; // 滑动效果布局
	private Button button1, button2, button3; // 滑动窗口里的三个按钮对象
    private AutoCompleteTextView search;
	private RelativeLayout searchBar = null;
	private ImageButton bt_zoomIn;
	private ImageButton bt_zoomOut;
	private ImageButton bt_starSearch;
	private ImageButton bt_startLocation;
	private FrameLayout m_frameLayout;
	private PopUpSlide menuButton;
	private MapView m_mapv;
	private SQLiteDatabase db; 
	private Cursor cursor = null; 
	private Cursor cursor1 = null; 
	private ProgressDialog pg = null;
    private Cursor cursor2;
	/**
	 * 0 means location is off and 1 means on; button2 and startGetLocation both flip it, so either
	 * control can turn off what the other started.
	 */
	private int LOCATIONSTATE = 0;
	/**
	 * True while the search box is shown; startSearch opens the box when false and searches when
	 * true.
	 */
	boolean isopen = false;
	private Location loc;
	/**
	 * Static reference set in onCreate; button3 uses it as the context for launching Help.
	 */
	public static MainActivity ccsuMapAPP = null;
	float displayScale;
	InfoBoard infoBoard;
	
	/**
	 * Largest step, in degrees, that the compass loop treats as a small move when clamping
	 * distance.
	 */
	private final float MAX_ROATE_DEGREE = 1.0f;
	private SensorManager mSensorManager;
	private Sensor mOrientationSensor;
	/**
	 * Created during construction on the main thread, so the compass runnable it posts runs on the
	 * UI thread.
	 */
	protected final Handler mHandler = new Handler();
	/**
	 * Shown heading and latest sensor heading, both kept in [0, 360) by normalizeDegree.
	 */
	private float mDirection;
	private float mTargetDirection;
	private AccelerateInterpolator mInterpolator;
	/**
	 * Stops the compass loop; initResources sets it true so nothing turns before onResume clears
	 * it.
	 */
	private boolean mStopDrawing;
    /**
     * Set true by initServices when no orientation sensor is found.
     */
    public static boolean isDirect = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			//启动进度条控件
			pg = new ProgressDialog(this);
			// The dialog stays up until the page calls finishedLoading through the bridge.
			pg.setTitle("地图正在加载中");
			pg.setMessage("请稍侯。。。");
			pg.show();
			// Set before any listener below can use it.
			ccsuMapAPP = this;
			setContentView(R.layout.sliding_layout);
			slidingLayout = (SlidingLayout) findViewById(R.id.slidingLayout);
			// 设置左侧布局的内边距为屏幕宽度的3/4
			slidingLayout.setLeftLayoutPadding(getWindowManager()
					.getDefaultDisplay().getWidth() * 3 / 4);
	
			menuButton = (PopUpSlide) findViewById(R.id.menuButton);
			button1 = (Button) findViewById(R.id.slidingMenu_button1);
			button2 = (Button) findViewById(R.id.slidingMenu_button2);
			button3 = (Button) findViewById(R.id.slidingMenu_button3);
			m_mapv = (MapView) findViewById(R.id.wb_map);
			m_frameLayout = (FrameLayout) findViewById(R.id.frameLayout_wbv);
			bt_zoomIn = (ImageButton) findViewById(R.id.bt_zoomIn);
			bt_zoomOut = (ImageButton) findViewById(R.id.bt_zoomOut);
			bt_startLocation = (ImageButton) findViewById(R.id.bt_startLocation);
			searchBar = (RelativeLayout) findViewById(R.id.searchBar);
			bt_starSearch = (ImageButton) findViewById(R.id.bt_startSearch);
			search = (AutoCompleteTextView)findViewById(R.id.search);
			search.setOnTouchListener(searchListener);
			search.setOnFocusChangeListener(searchFocusListener);
			initResources();
			initServices();
			ArrayList<String> name = new ArrayList<String>();
			DbTools dt = new DbTools();
			db = dt.getDatabase();
			// UNION drops duplicate names across the three tables, so each suggestion appears
			// once.
			cursor2 = db.rawQuery("select name from locationInfo union select name from departmentInfo union select name from conectionInfo", null);
			// Only handed to the activity below Honeycomb; the cursor is closed right after
			// reading either way.
			startManagingCursor(cursor2);
			while(cursor2.moveToNext()){
				name.add(cursor2.getString(0));
			}
			cursor2.close();
			BrayAdapter<String> adapter = new BrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, name);
            search.setAdapter(adapter);

			menuButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the menu and swaps the arrow image so it points the way the next tap
					// will move.
					if (slidingLayout.isLeftLayoutVisible()) {
						// 如果主菜单显示则隐藏
						slidingLayout.scrollToRightLayout();
						menuButton.setImageResource(R.drawable.bt_right);
					} else {
						// 如果主菜单隐藏则显示
						slidingLayout.scrollToLeftLayout();
						menuButton.setImageResource(R.drawable.bt_left);
					}
				}
			});

			button1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 0);
				}
			});
			button2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Starts both location and navigation. loc is created once, lazily, and stored
					// on MyApp so onDestroy can stop it whichever button created it.
					if(LOCATIONSTATE==0){
						TextView temp = (TextView)findViewById(R.id.txtv_temp);
						if(loc==null){
							loc = new Location();
							((MyApp) getApplication()).loc = loc;
							loc.setMapView(m_mapv);
						}
						loc.startLocation();
						loc.startNavigation();
						//将动态小圆点显示
						m_mapv.circular.setVisibility(View.VISIBLE);
						LOCATIONSTATE = 1;
						button2.setBackgroundResource(R.drawable.navigator_on);
					}else {
						// Turning off also resets the location button icon, since startGetLocation
						// shares LOCATIONSTATE.
						loc.onDestroy();
						loc.stopNavigation();
						m_mapv.circular.setVisibility(View.INVISIBLE);
						LOCATIONSTATE = 0;
						button2.setBackgroundResource(R.drawable.navigator_off);
						bt_startLocation.setImageResource(R.drawable.gunsight);
					}
				}
			});
			
			button3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.ccsuMapAPP,Help.class);
					MainActivity.ccsuMapAPP.startActivity(intent);
				}
			});
			
			// Pinch zoom stays on; only the on-screen zoom buttons are hidden below.
			m_mapv.getSettings().setBuiltInZoomControls(true);
			// 不支持setDisplayZoomControls时用反射隐藏缩放按钮
			try{
				m_mapv.getSettings().setDisplayZoomControls(false);
			}catch(NoSuchMethodError e){
				setZoomControlGone(m_mapv);
			}
			
			WebSettings webSetting = m_mapv.getSettings();
			webSetting.setJavaScriptEnabled(true);
			m_mapv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView v, String url, Bitmap favicon) {
				// Keeps the map hidden while the page loads so a half-drawn page is not shown.
				m_mapv.setVisibility(View.INVISIBLE);
				m_mapv.loadLocation();
				super.onPageStarted(v, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				m_mapv.setVisibility(View.VISIBLE);
				m_mapv.zoomIn();
				// Opens at a fixed start point; scollTo takes x, y and a location id, as
				// startSearch builds it.
				m_mapv.loadUrl("javascript:scollTo(2692,5315,0)");
				super.onPageFinished(view, url);
			}
		});
			// 设置滚动条样式
			m_mapv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			
			
			// Exposes this object to page script under the name ccsuMap.
			m_mapv.addJavascriptInterface(new Object(){
				//原始网页加载完毕时
				public void finishedLoading(){
					// The null check makes repeated calls harmless; only the first dismisses the
					// dialog.
					if(pg!=null){
						pg.dismiss();//关闭ProgressDialog
						pg.cancel();
						pg = null;
						}
				}
				 //回显infoboard
				public void popupInfoBoard(int locationId){
					// Bridge calls arrive off the UI thread, so the id is passed to
					// mapViewHandler instead of touching views here.
					Message msg = new Message();
					msg.what = MapView.POPUP_SEARCH_INFOWINDOW;
					msg.arg1 = locationId;
					m_mapv.mapViewHandler.sendMessage(msg);
				}
	         }, "ccsuMap");
			
			
			// Only forwards console messages to the default handling.
			m_mapv.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onConsoleMessage(String message, int lineNumber, String sourceID) {
					super.onConsoleMessage(message,lineNumber,sourceID);
				}
				
	        });
			// Loading starts last, so the clients and the bridge are already in place for the
			// first page events.
			m_mapv.loadUrl("file:///android_asset/mapHtml/ccsumap.html");//加载地图html
	}

	@Override
	public void startManagingCursor(Cursor c) {
		// Cursors are handed to the activity only below Honeycomb. On newer systems, cursors
		// passed here are not managed; each is closed once read.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		super.startManagingCursor(c);
		}
	}

	@Override
	protected void onDestroy() {
		// The map is detached from its parent before it is destroyed.
		m_frameLayout.removeView(m_mapv);
		if (m_mapv != null) { 
			m_mapv.removeAllViews(); 
			m_mapv.clearMapView(); 
			m_mapv.destroy(); 
			System.gc();
		}
		// Stops location through the MyApp reference, covering a loc created by either button.
		if(((MyApp) getApplication()).loc!=null)
			((MyApp) getApplication()).loc.onDestroy();
		super.onDestroy();
	}

	/**
	 * The first call opens the search box and the next one searches. A name is tried as an exact
	 * LocationTag name, then as a departmentInfo name, then as a conectionInfo name mapped through
	 * its department. A hit scrolls the map and closes the box; a miss leaves the box open with
	 * the text.
	 */
	public void startSearch(View v) {
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard, hiding it when the search is submitted.
		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		if(isopen){
			float x = 0;
			float y = 0;
		    String str = search.getText().toString();
		    Log.d("````````````str="+"",str);
			LocationTag lt = null;
			// If several tags share the name, the last one in the list wins.
			for(LocationTag loc:m_mapv.getLocationTags()){
				if (loc.getLocationName().equals(str)) {
					lt = loc;
					x = lt.getX();
					y = lt.getY();
				}
			}
			if(lt!=null){
				// For example, x=120.5, y=300.0 and id 7 build
				// "javascript:scollTo(120.5,300.0,7)", since float concatenation keeps the decimal
				// part.
				m_mapv.loadUrl("javascript:scollTo(" + x + "," + y + ","+ lt.getLocationId() + ")");
				search.setVisibility(View.INVISIBLE);
				search.setText("");
				// An alpha of 00 makes the bar transparent; the open state uses the opaque
				// 0xff2e3641.
				searchBar.setBackgroundColor(0x00ffffff);
				isopen = false;
			}else{
				//非教室的名称
				DbTools dt = new DbTools();
				db = dt.getDatabase();
				// The name is bound as a query argument, so quotes in user text do not break the
				// SQL.
				cursor = db.rawQuery(
					"select locationId from departmentInfo where name = ?",
					new String[] { str });
				startManagingCursor(cursor);
				// Only the first matching row is used.
				if(cursor.moveToNext()){
					for(LocationTag loc:m_mapv.getLocationTags()){
						if(loc.getLocationId() == cursor.getInt(0)){
							lt = loc;
							x = lt.getX(); 
							y = lt.getY();
						}
					}
					if(lt!=null){
						m_mapv.loadUrl("javascript:scollTo(" + x + "," + y + ","+ lt.getLocationId() + ")");
						search.setVisibility(View.INVISIBLE);
						search.setText("");
						searchBar.setBackgroundColor(0x00ffffff);
						isopen = false;
					}
				}else{
					// The inner select finds the department of the connection entry named str. If
					// it finds no row, the comparison with NULL matches nothing and the outer
					// query is empty.
					cursor1 = db.rawQuery(
							  "SELECT LocationId FROM departmentInfo WHERE id=(select departmentId from conectionInfo where name = ? )",
							  new String[] { str });
					startManagingCursor(cursor1);
					if(cursor1.moveToNext()){
						for(LocationTag loc:m_mapv.getLocationTags()){
							if (loc.getLocationId() == cursor1.getInt(0)){
								lt = loc;
								x = lt.getX();
								y = lt.getY();
							}
						}
						if(lt!=null){
							m_mapv.loadUrl("javascript:scollTo(" + x + "," + y + ","+ lt.getLocationId() + ")");
							search.setVisibility(View.INVISIBLE);
							search.setText("");
							searchBar.setBackgroundColor(0x00ffffff);
							isopen = false;
						}
					}
					// cursor1 only exists on this branch; cursor is closed after both branches.
					cursor1.close();
				}
				cursor.close();
			}
		}else{
			// Opening the box requests focus so the focus listener can close it again when focus
			// leaves.
			search.setVisibility(View.VISIBLE);
			search.setFocusable(true);
    	    search.requestFocus();
    	    search.setFocusableInTouchMode(true);
    	    searchBar.setBackgroundColor(0xff2e3641);
    	    isopen = true;
		}
	} 
		
	private View.OnTouchListener searchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A touch outside the box hides it. Returning false lets the event continue to default
			// handling.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				v.setVisibility(View.INVISIBLE);
				search.setFocusable(false);
				return false;
			}
			return false;
		}
	};

	private View.OnFocusChangeListener searchFocusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Losing focus closes the box and clears isopen, so the next startSearch reopens it
			// instead of searching.
			if (!hasFocus) {
				search.setVisibility(View.INVISIBLE);
				searchBar.setBackgroundColor(0x00ffffff);
				isopen = false;
			}
		}
	};
	
	/**
	 * Toggles location only, without navigation. Turning off still calls stopNavigation and resets
	 * button2's icon, because both share LOCATIONSTATE.
	 */
	public void startGetLocation(View v) {
		if(LOCATIONSTATE==0){
			if(loc==null){
				loc = new Location();
				((MyApp) getApplication()).loc = loc;
				loc.setMapView(m_mapv);
			}
			loc.startLocation();
			LOCATIONSTATE = 1;
			m_mapv.circular.setVisibility(View.VISIBLE);
			bt_startLocation.setImageResource(R.drawable.gunsight_opend);
		}else {
			loc.onDestroy();
			loc.stopNavigation();
			m_mapv.circular.setVisibility(View.INVISIBLE);
			LOCATIONSTATE = 0;
			bt_startLocation.setImageResource(R.drawable.gunsight);
			button2.setBackgroundResource(R.drawable.navigator_off);
				
		}
	}
	
	public void zoomOut(View v){
		// The ratio is the zoom relative to the base display scale. For example, 1.5 allows
		// zooming out while 1.0 shows the limit toast.
		if(m_mapv.getScale()/m_mapv.getDisplayScale()>1){//放大倍数是否大于最小倍数
			m_mapv.zoomOut();
		}else{
			Toast.makeText(this, "已经缩小到最小了", 1000).show();
		}
	}
	
	public void zoomIn(View v){
		// Zooming in is allowed while the ratio is below 4.
		if(m_mapv.getScale()/m_mapv.getDisplayScale()<4){//放大倍数是否小于最大倍数
			m_mapv.zoomIn();
		}else{
			Toast.makeText(this, "已经放大到最大了", 1000).show();
		}
	}
	
	@SuppressWarnings("unused")
	public  void setZoomControlGone(View view){
		   Class classType;
		   Field field;
		   try {
		        classType = WebView.class;
		        field = classType.getDeclaredField("mZoomButtonsController");
		        field.setAccessible(true);
		        ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
		                view);
		        mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
		        try {
		            field.set(view, mZoomButtonsController);
		        } catch (IllegalArgumentException e) {
		            e.printStackTrace();
		        } catch (IllegalAccessException e) {
		            e.printStackTrace();
		        }
		    } catch (SecurityException e) {
		        e.printStackTrace();
		    } catch (NoSuchFieldException e) {
		        e.printStackTrace();
		    }
	   }
	
	@Override
    protected void onResume() {
	    super.onResume();
	    // mOrientationSensor is null when initServices found no sensor, so nothing is registered
	    // then.
	    if(mOrientationSensor != null){
	        mSensorManager.registerListener(mOrientationSensorEventListener, mOrientationSensor, SensorManager.SENSOR_DELAY_GAME);
	    }
	    mStopDrawing = false;
	    // Restarts the compass loop that onPause stopped by setting mStopDrawing.
	    mHandler.postDelayed(mCompassViewUpdater, 20);
    }
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // With mStopDrawing true the runnable does not repost itself, so the loop ends after at
	    // most one more tick.
	    mStopDrawing = true;
		if(mOrientationSensor != null){
		    mSensorManager.unregisterListener(mOrientationSensorEventListener);  
		}
	}
	
	protected Runnable mCompassViewUpdater = new Runnable() {  
		@Override  
		public void run() {  
			if (m_mapv.me != null && !mStopDrawing) {  
				if(mDirection != mTargetDirection){  
                
					float to = mTargetDirection;  
					// Picks the shorter way round. For example, mDirection 350 and target 10 give
					// -340, so to becomes 370 and the gap is +20 instead of -340.
					if (to - mDirection > 180) {  
						to -= 360;  
					}else if(to - mDirection < -180){  
						to += 360;  
					}  

					float distance = to - mDirection;
					if(Math.abs(distance) > MAX_ROATE_DEGREE){
						distance = distance > 0 ? MAX_ROATE_DEGREE : (-1.0f*MAX_ROATE_DEGREE);
					}
                
					// After the clamp above, |distance| is at most MAX_ROATE_DEGREE, so the input
					// is 0.3f. The default AccelerateInterpolator squares it, so each tick closes
					// 9% of the gap, e.g. 350 plus 20*0.09 gives 351.8.
					mDirection = normalizeDegree(mDirection 
                         + ((to - mDirection) * mInterpolator
					.getInterpolation(Math.abs(distance) 
                            > MAX_ROATE_DEGREE ? 0.4f : 0.3f)));//插值器   
					// The negated heading is passed on, so the marker turns opposite to the
					// device.
					m_mapv.me.updateDirection(-mDirection);
				}       
			}  
			// The loop reposts itself every 20 ms while drawing is allowed, and turns me once it
			// exists. Once drawing stops, it stops until onResume posts it again.
			if (!mStopDrawing) mHandler.postDelayed(mCompassViewUpdater, 20);  
		}  
	};  
	
	private SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {  
		@Override  
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
  
		@Override  
		public void onSensorChanged(SensorEvent event) {  
			// values[0] is the azimuth in degrees. For example, 90 becomes -90 and normalizes to
			// 270.
			float direction = event.values[0] * -1.0f;  //方向角
			mTargetDirection = normalizeDegree(direction);  
         
		}  
	};  
	
	private float normalizeDegree(float degree){  
		// Java's float % keeps the dividend's sign, so adding 720 keeps results non-negative for
		// inputs down to -720. For example, -90 gives 270 and 370 gives 10.
		return(degree + 720)%360;  
	}  
	
	/**
	 * Sets the starting headings to 0 and leaves the loop stopped until onResume.
	 */
	public void initResources(){
		mDirection = 0f;			// 当前方向
		mTargetDirection  = 0f;	// 目标方向
		mInterpolator = new AccelerateInterpolator();  
		mStopDrawing = true;
	}
	  
	private void initServices() {  
		// Get an instance of the SensorManager  
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);  
		// Find the compass Sensor
		try {
			// With no orientation sensor the list is empty and get(0) throws. mOrientationSensor
			// then stays null, and onResume and onPause skip the listener.
			mOrientationSensor = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION).get(0); //得到方向传感器
		}catch (Exception ex){
			Log.e("lxzxmap", "该机器没有方向传感器");
			isDirect = true;
			ex.printStackTrace();
		}
	}

}
