// Stand-in for the Umeng social SDK (com.umeng.socialize): the share targets the app names (to take them
// off the share list). Own code, written from the app's calls.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	EMAIL, SMS
}
