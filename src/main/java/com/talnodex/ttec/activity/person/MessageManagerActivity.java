/*
 * Each tab check goes to switchFragment. It keeps one fragment per tab in the fragment manager
 * under a tag derived from the radio id, hides the visible fragment, and then either adds the
 * chosen one the first time or shows it again. currFragment is the only record of which fragment
 * is visible, and the next switch hides it.
 */
package com.talnodex.ttec.activity.person;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.fragment.BaseFragmentActivity;
import com.talnodex.ttec.fragment.MsgActiveFragment;
import com.talnodex.ttec.fragment.MsgBenefitsFragment;
import com.talnodex.ttec.fragment.MsgInterFragment;
import com.talnodex.ttec.fragment.MsgMessageFragment;

/**
 * 消息中心：系统、活动、福利、互动四个消息列表，每个 tab 第一次选中时才建 fragment，
 * 之后只隐藏/显示，保留已加载的列表。
 */
public class MessageManagerActivity extends BaseFragmentActivity {
	private ImageButton ibBack;
	private TextView tvTitle;
	private RadioGroup rgTabs;

	private FragmentManager fragmentManager;
	private Fragment currFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_manager);
		fragmentManager = getSupportFragmentManager();

		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("消息中心");

		rgTabs = (RadioGroup) findViewById(R.id.rgTabs);
		// The listener must be set before the default check below, because that check is what
		// creates and shows the first fragment.
		rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switchFragment(checkedId);
			}
		});
		// 默认显示系统消息
		rgTabs.check(R.id.rbMessage);
	}

	/**
	 * 切换到选中 tab 对应的 fragment，加载至 content 中
	 */
	private void switchFragment(int checkedId) {
		// The tag is built from the radio button id, so reselecting a tab finds the same fragment
		// it created before.
		String tag = "FRAGMENT_FLAG_MSG_" + checkedId;
		Fragment to = fragmentManager.findFragmentByTag(tag);
		// Checking the tab that is already visible changes nothing.
		if (to != null && to == currFragment) {
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (currFragment != null) {
			transaction.hide(currFragment);
		}
		if (to == null) {
			switch (checkedId) {
			case R.id.rbActive:
				to = new MsgActiveFragment();
				break;
			case R.id.rbBenefits:
				to = new MsgBenefitsFragment();
				break;
			case R.id.rbInter:
				to = new MsgInterFragment();
				break;
			// The default branch covers rbMessage and any other id.
			default:
				to = new MsgMessageFragment();
				break;
			}
			// The fragment is added under its tag so that findFragmentByTag returns it on later
			// switches.
			transaction.add(R.id.content, to, tag);
		} else {
			transaction.show(to);
		}
		transaction.commit();
		// currFragment is updated right after commit, so the next switch hides this fragment even
		// before the transaction has run.
		currFragment = to;
	}
}
