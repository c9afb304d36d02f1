// Stand-in for the Umeng update SDK (com.umeng.update): the callback of the update dialog's buttons.
package com.umeng.update;

/**
 * status：5 立即更新，6 以后再说。
 */
public interface UmengDialogButtonListener {
	void onClick(int status);
}
