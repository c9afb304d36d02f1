// Stand-in for the Umeng update SDK (com.umeng.update): the callback of an update check.
package com.umeng.update;

/**
 * 检查更新的结果：0 有更新，1 没有更新，2 没有 wifi，3 超时（连不上网）。
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
