/*
 * A TextView that, when inflated from XML, takes one of four opaque background colors chosen at
 * random.
 */
package zscd.lxzx.life.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 随机设置背景色
 * 
 */
public class MyTextView extends TextView {
	/**
	 * Four entries, matching the multiplier of 4 used in the constructor.
	 */
	int mColor[] = new int[] { Color.argb(255, 255, 243, 174),
			Color.argb(255, 255, 222, 222), Color.argb(255, 195, 224, 254),
			Color.argb(255, 208, 253, 218) };

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Math.random() is in [0,1), so multiplying by 4 and truncating gives an index from 0 to
		// 3; for example, 0.62 gives 2.
		this.setBackgroundColor(mColor[(int) (Math.random() * 4)]);
	}

}
