/*
 * Activity with no members beyond what BaseActivity already supplies.
 */
package com.talnodex.ttec.activity.person;

import com.talnodex.ttec.activity.BaseActivity;

public class SafetyMgrActivity extends BaseActivity {

}
