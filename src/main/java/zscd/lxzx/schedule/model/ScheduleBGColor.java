/*
 * Gives each subject name a fixed background color, handing out eight preset colors in the order
 * names are first requested.
 */
package zscd.lxzx.schedule.model;

import android.graphics.Color;

import java.util.HashMap;

public class ScheduleBGColor {

	int[] mColor = { Color.argb(0xff, 0xe8, 0x66, 0x96),
			Color.argb(0xff, 0x86, 0xbd, 0x23),
			Color.argb(0xff, 0xf2, 0x8e, 0x2c),
			Color.argb(0xff, 0x40, 0xad, 0xd8),
			Color.argb(0xff, 0x96, 0x21, 0xbc),
			Color.argb(0xff, 0xb0, 0x87, 0x27),
			Color.argb(0xff, 0x3d, 0x7d, 0x52),
			Color.argb(0xff, 0x7c, 0x50, 0x9d) };

	HashMap<String, Integer> colorHash = new HashMap<String, Integer>();

	/**
	 * The next color is chosen by how many names are already stored, so the ninth distinct name
	 * gets the first color again, while a repeated name keeps its stored color.
	 */
	public int getColor(String subjectName) {
		if (colorHash.get(subjectName) == null)
			colorHash.put(subjectName, mColor[colorHash.size() % mColor.length]);
		return colorHash.get(subjectName);
	}

}
