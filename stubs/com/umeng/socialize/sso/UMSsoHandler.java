// Stand-in for the share SDK (not served by any registry here): a platform sign-in that finishes in
// the calling activity's onActivityResult.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
