/*
 * Names the four sides as constants: left, top, right, bottom.
 */
package zscd.lxzx.main.slidemenu;

public enum Position {
	LEFT, TOP, RIGHT, BOTTOM;
}
