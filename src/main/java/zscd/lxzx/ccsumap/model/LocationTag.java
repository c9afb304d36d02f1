/*
 * An image marker for one campus location on the map view. setBaseInfo stores the id, name, raw
 * map coordinates (kept in mapx/mapy), minimum zoom showScale and direction, and converts the
 * point to the zoom-1 frame. It also makes a click post POPUP_INFOWINDOW to the MapView's handler.
 * On each scroll or zoom, MapView calls scalePosition, which places the icon so its bottom centre
 * rests on the scaled point. The first placement fixes the icon size to its measured width and
 * height, so zoom moves the icon but never resizes it.
 */
package zscd.lxzx.ccsumap.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import zscd.lxzx.utils.MyApp;
import zscd.lxzx.utils.Tools;

public class LocationTag extends ImageView {
    protected boolean firstFlag = true;//是否第一次
    protected String locationName;
    private int locationId;
    protected int x, y;//当前缩放到指定比例后的位置
    protected int w, h;//原始的长度
    /**
     * The raw coordinates from the database are kept apart from x and y, which scalePosition
     * overwrites.
     */
    protected int mapx, mapy;
    protected String direction;
    protected float scalDensity;
    protected int initX, initY;//ZoomScale为1时的位置
    protected int initW, initH;//ZoomScale为1时的宽高
    protected MapView mpv;
    protected Bitmap iconBg;//图标的背景
    protected Message popupMsg;
    protected AbsoluteLayout.LayoutParams layout;//布局类Layout
    protected float scale;//点的缩放比例
    protected Bitmap[] mBitmap = new Bitmap[2];
    /**
     * The least zoom, relative to display density, at which MapView.showLocations shows this tag.
     */
    protected int showScale;//显示的手机比例
    protected boolean visible = true;//是否可见
    protected int imageW, imageH;
    /**
     * While true, showLocations leaves the tag visible even when the zoom is below showScale.
     */
    protected boolean isSearching = false;
    protected int moveCounter = 0;


    public LocationTag(Context context, int imageW, int imageH) {
        super(context);
    }

    public LocationTag(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
    }

    public LocationTag(final Context context, MapView mpv) {
        super(context);
        this.setScaleType(ScaleType.FIT_XY);
        this.mpv = mpv;
    }

    /*设置初始数据**/
    public void setBaseInfo(int id, String locationName1, int x, int y, int showScale, String direction1) {
        this.locationId = id;
        this.locationName = locationName1;
        this.x = x;
        this.mapx = x;
        this.y = y;
        this.mapy = y;
        this.showScale = showScale;
        direction = direction1;
        // Uses scalDensity, so setScaleDensity must be called before setBaseInfo; if the density
        // is still 0, initX and initY are both 0.
        setInitPosition(x, y);

        this.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sendMsgToPopWindow();
            }
        });
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setX(int x) {
        this.x =x;
    }
    public void setY(int y) { this.y =y;
    }

    /**
     * The icon background is loaded at most once and cached. The message carries this tag and is
     * handled by mapViewHandler on its own thread.
     */
    public void sendMsgToPopWindow() {
        popupMsg = null;
        System.gc();
        if (iconBg == null)
            iconBg = Tools.getIconBgFirst(locationId);
        popupMsg = new Message();
        popupMsg.obj = this;
        // The handler casts obj back to LocationTag.
        popupMsg.what = MapView.POPUP_INFOWINDOW;
        mpv.mapViewHandler.sendMessage(popupMsg);
    }

    public void sendMsgToSeachPopWindow() {
        popupMsg = null;
        System.gc();
        if (iconBg == null)
            iconBg = Tools.getIconBgFirst(locationId);
        popupMsg = new Message();
        popupMsg.obj = this;
        // arg1 stays 0, so the handler takes the tag from obj.
        popupMsg.what = MapView.POPUP_SEARCH_INFOWINDOW;
        mpv.mapViewHandler.sendMessage(popupMsg);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }


    protected void setPosition() {

        // Runs only on the first placement. If the view has not been measured yet, getWidth and
        // getHeight read 0 and that becomes the fixed size.
        if (firstFlag) {

            firstFlag = false;
            setWH();
        }
        // Only the position follows zoom; the width and height stay as first captured.
        layout.x = x;
        layout.y = y;
        layout.height = this.initH;
        layout.width = this.initW;
        setLayoutParams(layout);

    }

    public void scalePosition(int windowX,int windowY,float zoom) {

        //设置缩放比例
        //如果ZoomScale和scalDensity一样那么此时scale=1应该显示实际大小
        scale = zoom / scalDensity;
        //设置x轴位置
        x = (int) (initX * scale) - getWidth() / 2;
        y = (int) (initY * scale) - getHeight();
        setPosition();
    }

    public void setWH() {
        initW = getWidth();
        initH = getHeight();

        layout = new AbsoluteLayout.LayoutParams(initW, initH, 0, 0);
    }

    public void setScaleDensity(float density) {
        scalDensity = density;
    }


    /*用于设置初始坐标**/
    public void setInitPosition(int x, int y) {
        this.initX = (int) (x * scalDensity / MyApp.initScale);
        this.initY = (int) (y * scalDensity / MyApp.initScale);
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public Bitmap getIconBg() {
        if (iconBg == null)
            iconBg = Tools.getIconBgFirst(locationId);
        return iconBg;
    }

    /**
     * The flag tracks only calls to setVisible. MapView changes visibility through setVisibility
     * directly, so getVisible can differ from what is shown.
     */
    public void setVisible(boolean flag) {
        visible = flag;
        if (visible == true) this.setVisibility(View.VISIBLE);
        else this.setVisibility(View.INVISIBLE);
    }

    public boolean getVisible() {
        return visible;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }


    public int getShowScale() {
        return showScale;
    }

    public void setShowScale(int showScale) {
        this.showScale = showScale;
    }


    public boolean isSearching() {
        return isSearching;
    }

    /**
     * Set by MapView.seachInfoBoard and cleared by InfoBoard when it loses focus.
     */
    public void setSearching(boolean searching) {
        isSearching = searching;
    }

    public int getMapx() {
        return mapx;
    }

    public int getMapy() {
        return mapy;
    }

    public void setMapx(int mapx) {
        this.mapx = mapx;
    }

    public void setMapy(int mapy) {
        this.mapy = mapy;
    }
}
