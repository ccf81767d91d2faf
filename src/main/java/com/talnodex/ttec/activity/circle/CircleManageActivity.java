/*
 * Hosts three tab fragments (members, dishes, activities) for the circle read from the "circle"
 * extra, starting on the tab named by the "tab" extra. Checking a radio button or calling
 * setTabSelection sets the header actions from whether userId matches the circle's master uid. It
 * also creates that tab's fragment once, with the circle as argument, and switchFragment then
 * hides the current fragment and adds or shows the new one in R.id.content, tracking it in
 * currFragTag. The invite screen runs for a result; on RESULT_OK the circle is reloaded through
 * getCircle and the member fragment reloads, and the latest result code is returned when this
 * screen closes.
 */
package com.talnodex.ttec.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.R;
import com.talnodex.ttec.custom.model.circle.CircleDetailVO;
import com.talnodex.ttec.fragment.BaseFragmentActivity;
import com.talnodex.ttec.fragment.CircleActivityFragment;
import com.talnodex.ttec.fragment.CircleDishFragment;
import com.talnodex.ttec.fragment.CircleMemberFragment;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.utils.JSONUtil;

import org.json.JSONObject;

/**
 * @category 圈子管理
 * @class CircleManageActivity
 */
public class CircleManageActivity extends BaseFragmentActivity {
    private ImageButton ib_go_back;
    private TextView tv_invite;
    private ImageView iv_search;
    private RadioGroup rg_tabs;
    private RadioButton rb_members;
    private RadioButton rb_dish;
    private RadioButton rb_activity;
    /**
     * Each is created on the first selection of its tab in setTabSelection and then reused, so
     * each tab keeps one instance.
     */
    private CircleMemberFragment fragmentOfMember;
    private CircleActivityFragment fragmentOfActivity;
    private CircleDishFragment fragmentOfDish;

    private FragmentManager fragmentManager = null;
    /**
     * Pending transaction built by switchFragment; commitTransactions commits it and resets it to
     * null.
     */
    private FragmentTransaction fragmentTransaction = null;
    /**
     * Tag of the fragment on screen; the empty string means nothing has been added yet, which
     * makes switchFragment add without hiding anything.
     */
    private String currFragTag = "";
    /**
     * Sent back through setResult on back press; starts at 0 and takes the invite screen's result
     * code in onActivityResult.
     */
    public int result_code = 0;

    /**
     * Request code for the invite screen, matched in onActivityResult.
     */
    private final int requestCode_invite_member = 0x0;
    public Circle circle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_manage);
        // The fragments and the invite and search screens all receive this same object as their
        // "circle" argument or extra.
        circle = (Circle) getIntent().getSerializableExtra("circle");
        String tab = getIntent().getStringExtra("tab");
        // The manager must be set before the setTabSelection call at the end, since switchFragment
        // uses it.
        fragmentManager = getSupportFragmentManager();
        ib_go_back = (ImageButton) findViewById(R.id.ib_go_back);
        tv_invite = (TextView) findViewById(R.id.tv_invite);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        rg_tabs = (RadioGroup) findViewById(R.id.rg_tabs);
        rb_members = (RadioButton) findViewById(R.id.rb_members);
        rb_dish = (RadioButton) findViewById(R.id.rb_dish);
        rb_activity = (RadioButton) findViewById(R.id.rb_activity);
        ib_go_back.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 onBackPressed();
             }
         });

        rg_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.rb_members:
                    setTabSelection("FRAGMENT_FLAG_CIRCLE_MEMBERS");
                    break;
                case R.id.rb_dish:
                	setTabSelection("FRAGMENT_FLAG_CIRCLE_DISH");
                    break;
                case R.id.rb_activity:
                	setTabSelection("FRAGMENT_FLAG_CIRCLE_ACTIVITY");
                    break;
                }
            }
        });
        tv_invite.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // 邀请好友加入
            	 Intent intent = new Intent();
            	 intent.putExtra("circle", circle);
                 intent.setClass(CircleManageActivity.this, CircleInviteMemberActivity.class);
                 startActivityForResult(intent, requestCode_invite_member);
             }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
            	 Intent intent = new Intent();
            	 intent.putExtra("circle", circle);
                 intent.setClass(CircleManageActivity.this, CircleDishSearchActivity.class);
                 startActivity(intent);
             }
        });
        // An absent or empty "tab" extra falls back to the members tab.
        if(TextUtils.isEmpty(tab)) tab = "FRAGMENT_FLAG_CIRCLE_MEMBERS";
        setTabSelection(tab);
 	}

    public void setTabSelection(String tag) {
    	// With no "circle" extra, no tab is marked and no fragment is added.
    	if(circle == null) return;
        if(TextUtils.equals(tag, "FRAGMENT_FLAG_CIRCLE_MEMBERS")){
        	// Checking the button can fire the group listener, which re-enters this method with
        	// the same tag; that inner call commits the switch, and the outer switchFragment then
        	// finds currFragTag equal to tag and does nothing.
        	rb_members.setChecked(true);
            // The invite action is shown only when the logged-in userId equals the circle's master
            // uid; circle is known to be non-null here.
            if (circle != null && !userId.equals(circle.getMasterUid())) {
				tv_invite.setVisibility(View.GONE);
			} else {
				tv_invite.setVisibility(View.VISIBLE);
			}
        	iv_search.setVisibility(View.GONE);
            if(fragmentOfMember == null){
                fragmentOfMember = new CircleMemberFragment();
                Bundle bundle = new Bundle();
         	    bundle.putSerializable("circle", circle);
         	    fragmentOfMember.setArguments(bundle);
            }
        } else if (TextUtils.equals(tag,
                "FRAGMENT_FLAG_CIRCLE_DISH")) {
            rb_dish.setChecked(true);
            tv_invite.setVisibility(View.GONE);
            // Dish search follows the same rule: it is visible only to the circle's master.
            if (circle != null && !userId.equals(circle.getMasterUid())) {
				iv_search.setVisibility(View.GONE);
			} else {
				iv_search.setVisibility(View.VISIBLE);
			}
            if(fragmentOfDish == null){
            	fragmentOfDish = new CircleDishFragment();
                Bundle bundle = new Bundle();
         	    bundle.putSerializable("circle", circle);
         	    fragmentOfDish.setArguments(bundle);
            }
        } else if (TextUtils.equals(tag,
                "FRAGMENT_FLAG_CIRCLE_ACTIVITY")) {
            // The activities tab shows neither header action.
            rb_activity.setChecked(true);
            tv_invite.setVisibility(View.GONE);
        	iv_search.setVisibility(View.GONE);
            if(fragmentOfActivity == null){
            	fragmentOfActivity = new CircleActivityFragment();
                Bundle bundle = new Bundle();
         	    bundle.putSerializable("circle", circle);
         	    fragmentOfActivity.setArguments(bundle);
            }
        }
        switchFragment(tag);
    }

    /**
     * Does nothing when tag is already current. Example: the first call with the members tag while
     * currFragTag is "" just adds members; switching to dish then hides members and adds dish;
     * returning to members finds it already added, so it hides dish and shows members.
     */
    private void switchFragment(String tag) {
        if (!TextUtils.equals(tag, currFragTag)) {
            fragmentTransaction = fragmentManager.beginTransaction();
            if (currFragTag != null && !currFragTag.equals("")) {
                Fragment from = getFragment(currFragTag);
                Fragment to = getFragment(tag);
                try {
                    if (!to.isAdded()) {
                        fragmentTransaction.hide(from).add(R.id.content, to, tag);
                    } else {
                        fragmentTransaction.hide(from).show(to);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                fragmentTransaction.add(R.id.content, getFragment(tag), tag);
            }
            commitTransactions(tag);
        }
    }

    /**
     * Commits only a non-empty transaction, and only then records tag as current, so a switch that
     * queued nothing leaves currFragTag as it was.
     */
    private void commitTransactions(String tag) {
        if (fragmentTransaction != null && !fragmentTransaction.isEmpty()) {
            fragmentTransaction.commit();
            currFragTag = tag;
            fragmentTransaction = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currFragTag = "";
    }

	@Override
	public void onBackPressed() {
		// Returns result_code, which stays 0 unless the invite screen has reported a result, and
		// then closes the screen.
		setResult(result_code);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case requestCode_invite_member:
			if(resultCode == RESULT_OK){
				// On a successful invite, the circle details are requested again (the answer comes
				// back in getCircle) and the member fragment reloads its list.
				getCircleDetails();
				fragmentOfMember.onLoadMore();
			}
			// This is stored for every result of this request, including cancels, so the caller of
			// this screen sees the latest one.
			result_code = resultCode;
			break;
		}
	}

    /**
     * Reuses the pending transaction or starts a new one with a fade transition; attachFragment
     * and detachFragment queue their steps onto it.
     */
    private FragmentTransaction ensureTransaction() {
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        return fragmentTransaction;
    }

    /**
     * Queues an attach for a detached fragment, or an add into layout for one never added; a null
     * or already attached fragment queues nothing, and the caller still has to commit.
     */
    private void attachFragment(int layout, Fragment f, String tag) {
        if (f != null) {
            if (f.isDetached()) {
                ensureTransaction();
                fragmentTransaction.attach(f);
            } else if (!f.isAdded()) {
                ensureTransaction();
                fragmentTransaction.add(layout, f, tag);
            }
        }
    }

    /**
     * Prefers the fragment the manager already holds under tag and falls back to the matching
     * field; an unknown tag yields null.
     */
    private Fragment getFragment(String tag) {
        Fragment f = fragmentManager.findFragmentByTag(tag);
        if (f == null) {
            if (TextUtils.equals(tag, "FRAGMENT_FLAG_CIRCLE_MEMBERS")) {
                f = fragmentOfMember;
            } else if (TextUtils.equals(tag, "FRAGMENT_FLAG_CIRCLE_DISH")) {
                f = fragmentOfDish;
            } else if (TextUtils.equals(tag, "FRAGMENT_FLAG_CIRCLE_ACTIVITY")) {
                f = fragmentOfActivity;
            }
        }
        return f;
    }

    /**
     * Queues a detach unless f is null or already detached.
     */
    private void detachFragment(Fragment f) {
        if (f != null && !f.isDetached()) {
            ensureTransaction();
            fragmentTransaction.detach(f);
        }
    }

    /**
     * Requests the circle's details by id; the answer arrives in getCircle on the UI thread.
     */
    private void getCircleDetails() {
		CircleDetailVO vo = new CircleDetailVO(circle.getId());
		vo.request(getApplication(), "getCircle", this);
	}

	/**
	 * With no network this only shows a toast; result "1" shows the server's desc, and result "0"
	 * takes the circle from data. Parse errors are printed and leave circle unchanged.
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getCircle")
	public void getCircle(JSONObject json) {
		if (!isNetWorkAvailable())
		{
			showToast(getString(R.string.check_net));
		}else if (json != null) {
			try {
				String result = json.getString("result");
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					JSONObject data = json.getJSONObject("data");
					// A response without "group" keeps the current circle.
					if (data.has("group")) {
						circle = (Circle) JSONUtil.toBean(data.getJSONObject("group"), Circle.class);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
