/*
 * Stand-in for the game's native library under Robolectric: shadows PlatformInfo's native callbacks,
 * prints each call to standard output and keeps the calls in order.
 */
package org.cocos2dx.lua;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PlatformInfo.class)
public class ShadowPlatformInfo {

	public static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected static void LoginCallback(String s) {
		call("LoginCallback " + s);
	}

	@Implementation
	protected static void LogoutCallback(String s) {
		call("LogoutCallback " + s);
	}

	@Implementation
	protected static void PayCallback(String s) {
		call("PayCallback " + s);
	}

	private static void call(String line) {
		System.out.println(line);
		calls.add(line);
	}
}
