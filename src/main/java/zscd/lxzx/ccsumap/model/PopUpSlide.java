/*
 * Image button that gets the bt_right background only when built in code.
 */
package zscd.lxzx.ccsumap.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import zscd.lxzx.R;

public class PopUpSlide extends ImageButton {
	public PopUpSlide(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PopUpSlide(Context context) {
		super(context);
		// Only this constructor sets the background; the XML (two-argument) constructor keeps
		// whatever the layout gives.
		this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bt_right));
	}
}
