// Stand-in for the share SDK (not served by any registry here): the service's settings; here only the
// lookup of a platform sign-in waiting for an activity result.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	/**
	 * The sign-in waiting for this activity result, or null. The stand-in starts no sign-in
	 * activity, so no request code is ever its.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
