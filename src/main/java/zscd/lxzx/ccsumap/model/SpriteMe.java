/*
 * Map sprite for the user's own position. It plays the "me" frame animation, rotated by the
 * current heading on each draw. updateMyPosition stores map coordinates, and scalePosition turns
 * them into a centred screen position for the current zoom. A click asks the MapView to show the
 * info board for this sprite.
 */
package zscd.lxzx.ccsumap.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.AbsoluteLayout;

import zscd.lxzx.R;
import zscd.lxzx.ccsumap.MainActivity;

/**
 * 我所在精灵
 *
 * 需要传入两个参数，这个精灵是本人，所点击时会显示信息
 */
public class SpriteMe extends LocationTag {

	private AnimationDrawable animationDrawable;
	
	public SpriteMe(Context context, MapView mpv) {
		super(context, mpv);
		setBackgroundDrawable();
		this.setClickable(true);
		this.setOnClickListener(meclickClickListener);
	}
	/**
	 * 根据坐标系，更新我的位置
	 * @param x
	 * @param y
	 */
	public void updateMyPosition(int x, int y) {
		// Sets both the screen position (x, y) and the map position (mapx, mapy) to the same
		// values.
		this.x = x;
		this.mapx = x;
		this.y=y;
		this.mapy = y;
		setInitPosition(x, y);
	}
	
	@Override
	public void scalePosition(int windowX,int windowY,float zoom) {
		// With zoom 2 and scalDensity 2, scale is 1; initX 500 and width 40 then give x = 480.
		scale = zoom/scalDensity;
		// 将精灵的位置，想象为图上的位置，然后根据缩放比例，会相对变化
		x = (int)(initX*scale - getWidth()/2);// 以精灵中心定位，需要-width/2  -height/2
		y = (int)(initY*scale - getHeight()/2);// 只需要设置setLayoutParams的x和y，mapx,mapy不受影响
		setPosition();
	}

	public void setBackgroundDrawable(){
		// Either value of isDirect loads and starts the same animation.
		if(!MainActivity.isDirect){
			animationDrawable = (AnimationDrawable) MainActivity.ccsuMapAPP.getResources().getDrawable(R.anim.me);
			super.setBackgroundDrawable(animationDrawable);
			animationDrawable.start();
		}
		if(MainActivity.isDirect){
			animationDrawable = (AnimationDrawable) MainActivity.ccsuMapAPP.getResources().getDrawable(R.anim.me);
			super.setBackgroundDrawable(animationDrawable);
			animationDrawable.start();
		}
	}
	
	public void setWH() {
		initW = getWidth();
		initH = getHeight();
		layout = new AbsoluteLayout.LayoutParams(initW, initH, 0, 0);
	}
	
	protected void setPosition() {
		// The view size is captured once, at the first positioning; later calls reapply that size
		// so zooming does not change the sprite's size.
		if (firstFlag) {// 仅第一次运行的时候执行
			firstFlag = false;
			setWH();
		}
		layout.x = x;
		layout.y = y;
		layout.height = initH;
		layout.width = initW;
		this.setLayoutParams(layout);
	}
	
	// 按当前方向旋转后绘制动画
	protected void onDraw(Canvas canvas) {
		// Falls back to the view's own drawable if no animation was set, sizing it to the whole
		// view.
		if(animationDrawable == null){
			animationDrawable = (AnimationDrawable) getDrawable();
			animationDrawable.setBounds(0, 0, getWidth(),getHeight());
		}
		canvas.save();
		// Rotation is around the view centre, and save/restore keeps it from affecting later
		// drawing on the canvas.
		canvas.rotate(mDirection, getWidth() / 2, getHeight() / 2);
		animationDrawable.draw(canvas);
		canvas.restore();
	}
	// 更新方向
	public void updateDirection(float direction) {
		mDirection = direction;
		// Forces onDraw so the new heading shows at once.
		invalidate();
	}
	
	private float mDirection = 0f;// 当前方向

	/* 我的精灵被点击 */
	OnClickListener meclickClickListener = new OnClickListener() {
		// 显示信息
		public void onClick(View v) {
			mpv.showMyLocationInfo(SpriteMe.this);
		}
	};

	/* 精度半径 */
	private float radius;

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}
}
