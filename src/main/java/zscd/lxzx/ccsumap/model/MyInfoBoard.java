/*
 * Floating panel positioned in an AbsoluteLayout just above the "me" sprite. It shows the sprite's
 * accuracy radius and has a button that opens JJActivity with the sprite's initial coordinates
 * rescaled. popup must run before the button can be used, since that is where the sprite is stored
 * and the click listener is attached. The panel's visibility follows its focus.
 */
package zscd.lxzx.ccsumap.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import zscd.lxzx.R;
import zscd.lxzx.ccsumap.JJActivity;
import zscd.lxzx.utils.MyApp;

/**
 * 点击我所在位置，在结晶上显示信息
 * 
 */
public class MyInfoBoard extends LinearLayout {
	/* 窗口的宽度和高度 */
	private int WIDTH = 380;
	private int HEIGH = 160;
	private AbsoluteLayout.LayoutParams layoutParams;
	private SpriteMe me;

	public MyInfoBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* 先添加到布局中，再判定隐藏或显示 */

	public void popup(SpriteMe me) {
		this.me = me;
		// Params and the button listener are created only on the first popup; later calls just
		// move the same params.
		if (layoutParams == null) {
			// 生成框
			layoutParams = new AbsoluteLayout.LayoutParams(
					(int) (WIDTH / 2 * me.scalDensity),
					(int) (HEIGH / 2 * me.scalDensity), me.x - WIDTH / 2,
					me.y - HEIGH);

			/* 点击按钮监听事件 */
			ImageButton ibtn = (ImageButton) this.findViewById(R.id.ibtnJiejing);
			ibtn.setOnClickListener(jiejingClick);
		}

		// Centres the panel over the sprite's centre: with scalDensity 2 the width is
		// (int)(190*2)=380, so x = me.x - 190 + initW/2.
		layoutParams.x = me.x -(int)(WIDTH/2*me.scalDensity)/2 + me.initW / 2;
		// Puts the panel's bottom edge at the sprite's top: with scalDensity 2 the height is 160,
		// so y = me.y - 160.
		layoutParams.y = me.y - (int) (HEIGH / 2 * me.scalDensity);

		this.setLayoutParams(layoutParams);

		TextView tx = (TextView) this.findViewById(R.id.text_jingdu);
		// The radius is truncated, so 35.8 shows as "35".
		tx.setText("" + (int) me.getRadius());
	
	}

	// 焦点发生改变
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		if (gainFocus == false) {
			this.setVisibility(View.INVISIBLE);
		} else {
			this.setVisibility(View.VISIBLE);
		}
	};

	/* 结晶按钮点击事件 */
	View.OnClickListener jiejingClick = new OnClickListener() {

		public void onClick(View v) {
			// 点击后跳转该结晶活动
			Intent intent = new Intent(getContext(), JJActivity.class);
			// With initX 1000, initScale 1 and scalDensity 2 this passes x = 500.
			intent.putExtra("x",
					(int) (me.initX * MyApp.initScale / me.scalDensity));
			intent.putExtra("y",
					(int) (me.initY * MyApp.initScale / me.scalDensity));
			intent.putExtra("name", "我在这里");
			getContext().startActivity(intent);
		}
	};
}
