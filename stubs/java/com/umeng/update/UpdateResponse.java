// Stand-in for the Umeng update SDK (com.umeng.update): what an update check found.
package com.umeng.update;

public class UpdateResponse {
	/** 新版本号 */
	public String version;
	/** 更新说明 */
	public String updateLog;
	/** 新版本的下载地址 */
	public String path;
}
