// Stand-in for the Umeng social SDK (com.umeng.socialize): whether this user likes an entity. Own code,
// written from the app's calls.
package com.umeng.socialize.bean;

public enum LIKESTATUS {
	LIKE, UNLIKE
}
