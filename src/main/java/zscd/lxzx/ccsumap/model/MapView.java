/*
 * A WebView showing the campus map, with child views laid over it: one LocationTag per row of
 * locationInfo, a SpriteMe for the user's position and a Circular ring. loadLocation must run
 * before any scroll, zoom or touch-up, since updateLocation and showLocations use locationTags, me
 * and circular directly. A scroll repositions every overlay. zoomIn and zoomOut hide the overlays,
 * let the WebView zoom, and after 200 ms a private handler message (305) repositions them and
 * shows the tags whose showScale fits the zoom. Markers, searches and the user sprite ask for
 * popups by posting to mapViewHandler, which opens the reused InfoBoard or MyInfoBoard.
 */
package zscd.lxzx.ccsumap.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import zscd.lxzx.R;
import zscd.lxzx.ccsumap.MainActivity;
import zscd.lxzx.utils.DbTools;
import zscd.lxzx.utils.MyApp;

public class MapView extends WebView {
    public SpriteMe me;
    public Circular circular;

    /**
     * This is the scaledDensity of the app's display metrics. Dividing getScale by it gives the
     * zoom relative to the device, which showLocations compares with each showScale.
     */
    public float getDisplayScale() {
        return displayScale;
    }

    private float displayScale;
    private List<LocationTag> locationTags;
    private InfoBoard infoBoard;
    private MyInfoBoard myInfoBoard;

    /**
     * Does nothing until loadLocation has created me. The raw map point is converted to the zoom-1
     * frame and placed at the current zoom, and the radius passed to circular replaces its stored
     * one.
     */
    public void goToMyposition(int x, int y, float radius) {
        if (me != null) {
            me.updateMyPosition(x, y);
            me.scalePosition(this.getScrollX(), this.getScrollY(), this.getScale());
            me.setRadius(radius);
            circular.updateMyPosition(x, y);
            circular.scalePosition(this.getScrollX(), this.getScrollY(), this.getScale(), radius);
        }
    }

    public MapView(Context context, AttributeSet attr) {
        super(context, attr);

        displayScale = ((MyApp) context.getApplicationContext()).displayMetrics.scaledDensity;
        // Only zoomIn and zoomOut send message 305, each delayed 200 ms.
        _updateLocationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // 缩放结束后刷新地点位置
                    case 305: {
                        updateLocation();
                        showLocations();
                        // The circle hidden by the zoom comes back.
                        if (zoomHidCircular) circular.setVisibility(VISIBLE);
                        // Reset so that the next zoom decides again from the circle's state at
                        // that time.
                        zoomHidCircular = false;
                        break;
                    }
                    default:
                        break;
                }

            }

        };
    }

    public Handler mapViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Message codes differ, so at most one branch runs per message.
            if (msg.what == UPDATE_LOCATION_SCALE) {
                updateLocation();
                showLocations();
            }
            if (msg.what == POPUP_INFOWINDOW) {

                LocationTag location = (LocationTag) msg.obj;
                showInfoBoard(location);
            }
            if (msg.what == POPUP_SEARCH_INFOWINDOW) {
                // A nonzero arg1 is a location id to look up; otherwise the tag is taken from obj.
                if (msg.arg1 != 0) {
                    seachInfoBoard(msg.arg1);
                } else if (msg.obj != null) {
                    LocationTag location = (LocationTag) msg.obj;
                    showInfoBoard(location);
                }
            }
            if (msg.what == POPUP_MY_LOCATION_INFOWINDOW) {

                // The sprite in the message replaces the field me before its board is shown.
                me = (SpriteMe) msg.obj;
                showMyLocationInfo(me);
            }

        }
    };
    private Handler _updateLocationHandler;
    private boolean zoomHidCircular;


    public void loadLocation() {

        locationTags = getLocationTags();

        circular = new Circular(MainActivity.ccsuMapAPP, this);
        circular.setScaleDensity(displayScale);
        // The ring and the sprite start at the same map point, and goToMyposition moves them
        // together later.
        circular.setInitPosition(2692, 5315);
        addView(circular);


        me = new SpriteMe(MainActivity.ccsuMapAPP, this);
        me.setScaleDensity(displayScale);
        me.setInitPosition(2692, 5315);
        addView(me);

    }

    public List<LocationTag> getLocationTags() {

        List<LocationTag> tags = new ArrayList<LocationTag>();
        // One decoded bitmap is shared by every tag.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) MainActivity.ccsuMapAPP.getResources().getDrawable(R.drawable.location);

        DbTools dt=new DbTools();
        SQLiteDatabase db=dt.getDatabase();
        Cursor cursor = db.rawQuery("select id,name," +
                "x,y,showScale,direction from locationInfo ", null);
        MainActivity.ccsuMapAPP.startManagingCursor(cursor);
        while (cursor.moveToNext()) {

            LocationTag tag = new LocationTag(MainActivity.ccsuMapAPP, this);
            tag.setImageBitmap(bitmapDrawable.getBitmap());
            // Density is set before setBaseInfo because setBaseInfo converts the coordinates with
            // it.
            tag.setScaleDensity(displayScale);
            tag.setBaseInfo(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getString(5));
            tags.add(tag);
            // Tags start hidden; showLocations reveals them according to zoom.
            tag.setVisibility(INVISIBLE);
            addView(tag);
        }
        db.close();
        return tags;
    }

    @Override
    public void setOnTouchListener(OnTouchListener infoBoardTouch) {
        Log.d("test", "kkk");
    }

    /*展示infoBoard**/
    public void showInfoBoard(LocationTag location) {
        // A null location does nothing. The board is inflated and added once, then reused. It is
        // refocused on every call because it hides itself when it loses focus.
        if (location != null) {
            if (infoBoard == null) {
                infoBoard = (InfoBoard) View.inflate(MainActivity.ccsuMapAPP, R.layout.info_board, null);
                addView(infoBoard);
                infoBoard.setFocusable(true);
                infoBoard.requestFocus();
                infoBoard.setFocusableInTouchMode(true);
            }
            infoBoard.setBackgroundResource(R.drawable.lib);
            if (!infoBoard.isShown()) {

                infoBoard.setVisibility(VISIBLE);
            }

            Log.d("x", location.x + "");
            infoBoard.popup(location);

            infoBoard.setFocusable(true);
            infoBoard.requestFocus();
            infoBoard.setFocusableInTouchMode(true);

        }



    }

    public void seachInfoBoard(int id) {
        LocationTag location = null;
        // No match does nothing; if ids repeat, the last matching tag wins.
        for (LocationTag l : locationTags) {
            if (l.getLocationId() == id) {
                location = l;
            }
        }
        if (location != null) {
            // Marked as searching so that showLocations will not hide it while the zoom is below
            // its showScale.
            location.setVisibility(VISIBLE);
            location.setSearching(true);
            if (infoBoard == null) {
                infoBoard = (InfoBoard) View.inflate(MainActivity.ccsuMapAPP, R.layout.info_board, null);
                addView(infoBoard);
                infoBoard.setFocusable(true);
                infoBoard.requestFocus();
                infoBoard.setFocusableInTouchMode(true);
            }
            infoBoard.setBackgroundResource(R.drawable.lib);
            if (!infoBoard.isShown()) {

                infoBoard.setVisibility(VISIBLE);
            }

            Log.d("x", location.x + "");
            infoBoard.popup(location);

            infoBoard.setFocusable(true);
            infoBoard.requestFocus();
            infoBoard.setFocusableInTouchMode(true);

        }
    }

    public void showMyLocationInfo(SpriteMe me) {
        // Inflated and added once, then reused for every later request.
        if (myInfoBoard == null) {
            myInfoBoard = (MyInfoBoard) View.inflate(MainActivity.ccsuMapAPP, R.layout.myinfo_board, null);
            myInfoBoard.setFocusable(true);
            myInfoBoard.requestFocus();
            myInfoBoard.setFocusableInTouchMode(true);
            addView(myInfoBoard);

        }

        if (!myInfoBoard.isShown()) {
            myInfoBoard.setVisibility(VISIBLE);
        }

        myInfoBoard.popup(me);

        myInfoBoard.setFocusable(true);
        myInfoBoard.requestFocus();
        myInfoBoard.setFocusableInTouchMode(true);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {

            case MotionEvent.ACTION_UP:
                // Visibility is checked again after each pan or tap ends. The super call is still
                // returned, so the WebView keeps its own panning and zooming.
                showLocations();
                break;
            case MotionEvent.ACTION_CANCEL:
                break;

            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean hideInfoBoard() {


        return false;
    }

    /*移动或缩放时调用*/
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Every scroll step repositions all tags, the sprite and the circle.
        updateLocation();


        super.onScrollChanged(l, t, oldl, oldt);
    }


    /**
     * 放大缩小时刷新每个地点的位置和缩放
     */
    public void updateLocation() {
        for (int i = 0; i < locationTags.size(); i++) {
            // scalePosition converts each zoom-1 point by getScale divided by that view's density.
            locationTags.get(i).scalePosition(this.getScrollX(), this.getScrollY(), this.getScale());
        }
        me.scalePosition(this.getScrollX(), this.getScrollY(), this.getScale());
        circular.scalePosition(this.getScrollX(), this.getScrollY(), this.getScale());


    }

    @Override
    public boolean zoomIn() {
        // Overlays are hidden while the WebView changes scale, and message 305 restores them 200
        // ms later. This method always returns true, not the result of super.zoomIn; zoomOut
        // always returns false.
        hideLocations();


        super.zoomIn();

        _updateLocationHandler.sendEmptyMessageDelayed(305, 200);


        return true;
    }

    @Override
    public boolean zoomOut() {
        hideLocations();
        super.zoomOut();
        _updateLocationHandler.sendEmptyMessageDelayed(305, 200);

        return false;

    }

    /**
     * Codes for mapViewHandler; 305 is used only by the private zoom handler.
     */
    public static final int POPUP_INFOWINDOW = 293;//弹出InfoBoard
    // 搜索的时候弹出infoWindow
    public static final int POPUP_SEARCH_INFOWINDOW = 295;
    // 弹出自己位置的infoBoard
    public static final int POPUP_MY_LOCATION_INFOWINDOW = 294;

    public static final int UPDATE_LOCATION_SCALE = 291;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    public void showLocations() {

        for (int i = 0; i < locationTags.size(); i++) {

            // Example: displayScale 2 and getScale 4 give relative zoom 2. Tags with showScale 1
            // or 2 show; a tag with showScale 3 is hidden unless it is searching.
            if (locationTags.get(i).getShowScale() <= (this.getScale() / this.getDisplayScale())) {
                locationTags.get(i).setVisibility(VISIBLE);
            } else {
                if(!locationTags.get(i).isSearching())
                locationTags.get(i).setVisibility(INVISIBLE);
            }

        }
        // The sprite is shown on every call, whatever the zoom.
        me.setVisibility(VISIBLE);
    }

    public void hideLocations() {

        for (int i = 0; i < locationTags.size(); i++) {

            locationTags.get(i).setVisibility(INVISIBLE);
        }
        me.setVisibility(INVISIBLE);
        // Remembers whether the circle was showing, so message 305 brings it back only then; a
        // circle hidden before the zoom stays hidden.
        if (circular.getVisibility() == VISIBLE) zoomHidCircular = true;
        circular.setVisibility(INVISIBLE);

    }

    /*清空**/
    public void clearMapView() {
        System.gc();
    }


    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
