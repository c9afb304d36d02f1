// Stand-in for the Umeng social SDK (com.umeng.socialize): the share settings of one service: the
// targets taken off the share list. Own code, written from the app's calls.
package com.umeng.socialize.bean;

import java.util.HashSet;
import java.util.Set;

public class SocializeConfig {
	private final Set<SHARE_MEDIA> removed = new HashSet<SHARE_MEDIA>();

	public void removePlatform(SHARE_MEDIA... platforms) {
		for (SHARE_MEDIA p : platforms) {
			removed.add(p);
		}
	}

	public Set<SHARE_MEDIA> getRemovedPlatforms() {
		return removed;
	}
}
