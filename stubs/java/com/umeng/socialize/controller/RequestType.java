// Stand-in for the Umeng social SDK (com.umeng.socialize): the kind of service asked for. Own code,
// written from the app's calls.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
