// Stand-in for the sharing SDK's request type.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
