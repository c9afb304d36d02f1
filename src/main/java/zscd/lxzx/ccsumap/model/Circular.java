/*
 * Draws a partly transparent filled circle centred on a map point, on top of the map.
 * setInitPosition turns raw map coordinates into the point at zoom scale 1, using scalDensity and
 * MyApp.initScale, so setScaleDensity must be called first. Each zoom calls scalePosition, which
 * scales that point and can take a new radius. setPosition then lays the view out as a square of
 * side 2·radius·scale centred on the point, and onDraw fills it with the circle.
 */
package zscd.lxzx.ccsumap.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import zscd.lxzx.utils.MyApp;

public class Circular extends ImageView {
    public Circular(Context context, int imageW, int imageH) {
        super(context);
    }

    protected int x, y;//当前缩放到指定比例后的位置
    protected int w, h;//原始的长度
    protected int initX, initY;//ZoomScale为1时的位置
    protected int initW, initH;//ZoomScale为1时的宽高
    protected MapView mpv;
    protected AbsoluteLayout.LayoutParams layout;//布局类Layout
    protected float scale;//点的缩放比例
    protected int imageW, imageH;
    protected boolean firstFlag = true;//是否第一次


    protected float scalDensity;

    protected float radius = 100;

    public Circular(final Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);


    }

    public Circular(final Context context, MapView mpv) {
        super(context);
        this.setScaleType(ScaleType.FIT_XY);
        this.mpv = mpv;
        // Alpha 100 of 255 leaves the map visible beneath the circle.
        paint.setARGB(100, 122, 233, 255);
    }

    /*用于设置初始坐标**/
    public void setInitPosition(int x, int y) {
        // For example, scalDensity 3, initScale 1.5 and x 100 give initX 200.
        this.initX = (int) (x * scalDensity / MyApp.initScale);
        this.initY = (int) (y * scalDensity / MyApp.initScale);

    }

    public void updateMyPosition(int x, int y) {
        this.x = x;
        this.y = y;
        // The current x and y are converted to the zoom-1 frame; the next scalePosition overwrites
        // x and y.
        setInitPosition(this.x, this.y);
    }
    public void setScaleDensity(float density) {
        this.scalDensity = density;
    }

    /*每次缩放都会调用setPosition来设置控件位置*/
    public void scalePosition(int windowX, int windowY, float zoom, float... rds) {
        // When zoom equals scalDensity, scale is 1. If rds is given, its first value replaces
        // radius; otherwise the stored radius is kept.
        scale = zoom / scalDensity;
        x = (int) (initX * scale);
        y = (int) (initY * scale);
        radius = rds != null && rds.length > 0 ? rds[0] : radius;
        setPosition();
    }

    public void setWH() {
        initW = (int) (radius * 2);
        initH = (int) (radius * 2);
        layout = new AbsoluteLayout.LayoutParams(initW, initH, initX, initY);
    }

    Paint paint = new Paint();

    protected void setPosition() {
        initW = (int) (radius * 2);
        initH =  initW;
        layout = new AbsoluteLayout.LayoutParams(initW, initH, initX, initY);
        // Since the square is 2·radius·scale on a side, radius 100 and scale 0.5 give 100 px.
        layout.height = (int) (this.initW * scale);
        layout.width = (int) (this.initH * scale);
        // The square is shifted back by half its size so that its centre sits on (x, y); with a
        // 100 px square, x 400 gives a left edge of 350.
        layout.x = x - layout.width / 2;
        layout.y = y - layout.height / 2;
        setLayoutParams(layout);
    }

    @Override
    protected void onDraw(Canvas c) {
        // Reads layout, so scalePosition or setWH must run before the first draw. The circle's
        // radius, radius·scale, exactly fills the square.
        c.drawCircle(layout.width/2,layout.height/2, radius *scale, paint);
    }
}
