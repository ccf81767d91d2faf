/*
 * Hosts two tabs of collected items, dishes and goods, as fragments in R.id.content, chosen by a
 * radio group or by an optional "tab" extra. setTabSelection checks the matching radio button,
 * shows or hides the delete text and creates that tab's fragment on first use. switchFragment then
 * hides the current fragment and adds or shows the target, so both tabs keep their state.
 * currFragTag records the shown tab and changes only when a transaction commits. The delete text
 * switches the goods fragment between normal and delete modes.
 */
package com.talnodex.ttec.activity.person;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talnodex.ttec.R;
import com.talnodex.ttec.fragment.BaseFragmentActivity;
import com.talnodex.ttec.fragment.UserDishFragment;
import com.talnodex.ttec.fragment.UserGoodsFragment;

public class UserCollectActivity extends BaseFragmentActivity {
	private ImageButton ib_go_back;
	private TextView tv_del_goods;

	private RadioGroup rg_tabs;
	private RadioButton rb_dish,rb_goods;

	private UserDishFragment fragmentOfDish;
	private UserGoodsFragment fragmentOfGoods;

	private FragmentManager fragmentManager = null;
	/**
	 * Shared pending transaction. It is set by switchFragment or ensureTransaction and cleared to
	 * null after each commit.
	 */
	private FragmentTransaction fragmentTransaction = null;

    /**
     * Empty until the first commit; switchFragment reads empty as nothing shown yet, and
     * commitTransactions sets it.
     */
    private String currFragTag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_collect);
		String defaultFrag = this.getIntent().getStringExtra("tab");
		fragmentManager = getSupportFragmentManager();

		ib_go_back = (ImageButton) findViewById(R.id.ib_go_back);
		tv_del_goods = (TextView) findViewById(R.id.tv_del_goods);

		rg_tabs = (RadioGroup) findViewById(R.id.rg_tabs);
		rb_dish = (RadioButton) findViewById(R.id.rb_dish);
		rb_goods = (RadioButton) findViewById(R.id.rb_goods);

		ib_go_back.setOnClickListener(new View.OnClickListener() {
			/**
			 *  返回页面
			 */
			@Override
			public void onClick(View v) {
				UserCollectActivity.this.finish();
			}
		});
		tv_del_goods.setText("删除");
		tv_del_goods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text doubles as state: 删除 turns delete mode on and becomes 取消, and 取消 turns
				// it off. fragmentOfGoods is non-null here because the text is visible only after
				// setTabSelection picked the goods tab, which creates that fragment.
				if(tv_del_goods.getText().equals("删除")){
					fragmentOfGoods.toggleOperation(true);
					tv_del_goods.setText("取消");
				}else if(tv_del_goods.getText().equals("取消")){
					fragmentOfGoods.toggleOperation(false);
					tv_del_goods.setText("删除");
				}
			}
		});

		rg_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
                    case R.id.rb_dish:
                        setTabSelection("FRAGMENT_FLAG_USER_COLLECT_DISH");
                        break;
                    case R.id.rb_goods:
                        setTabSelection("FRAGMENT_FLAG_USER_COLLECT_GOODS");
                        break;
                    default:
                        break;
				}
			}

		});

		// A missing or empty tab extra falls back to the dish tab.
		if(TextUtils.isEmpty(defaultFrag)){
			defaultFrag = "FRAGMENT_FLAG_USER_COLLECT_DISH";
		}
		// Runs after the radio listener is attached. Trace for the dish tab: setChecked(true)
		// fires onCheckedChanged, which calls setTabSelection again with the same tag. That inner
		// call's setChecked does nothing because the button is already checked, so it commits and
		// sets currFragTag. The outer switchFragment then sees the same tag and returns.
		setTabSelection(defaultFrag);
	}


	/**
	 * 根据传入的tag来设置选中的tab页。
	 */

    public void setTabSelection(String tag){
        // Each fragment field is created once and reused, while getFragment prefers any fragment
        // the manager already holds under that tag.
        if(TextUtils.equals(tag, "FRAGMENT_FLAG_USER_COLLECT_DISH")){
			rb_dish.setChecked(true);
			tv_del_goods.setVisibility(View.GONE);
            if(fragmentOfDish == null){
				fragmentOfDish = new UserDishFragment();
            }

        }else if(TextUtils.equals(tag, "FRAGMENT_FLAG_USER_COLLECT_GOODS")){
			rb_goods.setChecked(true);
			tv_del_goods.setVisibility(View.VISIBLE);
            if(fragmentOfGoods == null){
				fragmentOfGoods = new UserGoodsFragment();
            }
        }
        switchFragment(tag);
    }

    /**
     * 切换到tag对应的fragment，加载至content中
     * @param tag
     */
    private void switchFragment(String tag) {
        // Selecting the tab that is already shown does nothing.
        if (!TextUtils.equals(tag, currFragTag)) {
            fragmentTransaction = fragmentManager.beginTransaction();
            // The first fragment is added, or re-shown with any other restored one hidden when the
            // fragment manager already restored it. After that, the current one is hidden and the
            // target is added or re-shown, so both fragments stay alive and keep their state
            // across tab changes.
            if (null == currFragTag || currFragTag.equals("")) {
                Fragment first = getFragment(tag);
                if (!first.isAdded()) {
                    fragmentTransaction.add(R.id.content, first, tag);
                } else {
                    Fragment other = fragmentManager.findFragmentByTag(TextUtils.equals(tag, "FRAGMENT_FLAG_USER_COLLECT_DISH")
                            ? "FRAGMENT_FLAG_USER_COLLECT_GOODS" : "FRAGMENT_FLAG_USER_COLLECT_DISH");
                    if (other != null && other != first) {
                        fragmentTransaction.hide(other);
                    }
                    fragmentTransaction.show(first);
                }
            } else {
	            Fragment from = getFragment(currFragTag);
	            Fragment to = getFragment(tag);
                // Errors from hide, add or show are only logged, and commitTransactions then
                // commits whatever was queued.
                try {
                    if (!to.isAdded()) {
                        fragmentTransaction.hide(from).add(R.id.content, to, tag);
                    } else {
                        fragmentTransaction.hide(from).show(to);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            commitTransactions(tag);
        }
    }


    private void commitTransactions(String tag) {
        // An empty transaction is skipped, so currFragTag moves only when something was queued.
        // The field is nulled so the next switch begins a fresh transaction.
        if (null != fragmentTransaction && !fragmentTransaction.isEmpty()) {
            fragmentTransaction.commit();
            currFragTag = tag;
            fragmentTransaction = null;
        }
    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
		currFragTag="";
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Begins a transaction with a fade transition only when none is pending. Later attach or
	 * detach calls queue into that same transaction until commitTransactions commits it.
	 */
	private FragmentTransaction ensureTransaction() {
		if (fragmentTransaction == null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}
		return fragmentTransaction;
	}

	/***
	 * 加载 fragment
	 * @param layout
	 * @param fragment
	 * @param tag
	 */
	private void attachFragment(int layout, Fragment fragment, String tag) {
		// A detached fragment is reattached and one never added is added under tag; a fragment
		// that is added and attached queues nothing.
		if (fragment != null) {
			if (fragment.isDetached()) {
				ensureTransaction();
				fragmentTransaction.attach(fragment);
			} else if (!fragment.isAdded()) {
				ensureTransaction();
				fragmentTransaction.add(layout, fragment, tag);
			}
		}
	}

	/***
	 * 根据tag获取 fragment
	 * @param tag
	 * @return
	 */
	private Fragment getFragment(String tag) {
		// The manager's copy wins, which matters after recreation when the manager has restored
		// fragments but the fields hold new instances. Otherwise the field is used, and an unknown
		// tag returns null.
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			if (TextUtils.equals(tag, "FRAGMENT_FLAG_USER_COLLECT_DISH")) {
				fragment = (UserDishFragment)fragmentOfDish;
			}else if (TextUtils.equals(tag, "FRAGMENT_FLAG_USER_COLLECT_GOODS")) {
				fragment = (UserGoodsFragment)fragmentOfGoods;
			}
		}
		return fragment;
	}

	/**
	 * Detach fragment
	 */
	private void detachFragment(Fragment fragment) {
		// Queues a detach, which keeps the fragment in the manager but removes its view; a
		// fragment that is already detached is skipped.
		if (fragment != null && !fragment.isDetached()) {
			ensureTransaction();
			fragmentTransaction.detach(fragment);
		}
	}
}
