// Stand-in for the Umeng social SDK (com.umeng.socialize): the callbacks of social requests. Own code,
// written from the app's calls.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SocializeClientListener {
		void onStart();

		/** eCode 200 on success; entity is the item's record after the request. */
		void onComplete(int eCode, SocializeEntity entity);
	}
}
