/*
 * Lists benefit messages in a plain ListView, fetching one page of Constants.REQUEST_NUMBER items
 * when initData runs (pageNo stays 1). The reply, received under the "getBenefitsList" tag,
 * replaces maList outright and passes it to the adapter. Tapping an item opens the launch screen
 * with a CircleActivity that carries only the message's object id.
 */
package com.talnodex.ttec.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.circle.CircleBenefitsLaunchActivity;
import com.talnodex.ttec.adapter.ActiveAdapter;
import com.talnodex.ttec.custom.model.GetBenefitsListVo;
import com.talnodex.ttec.model.CircleActivity;
import com.talnodex.ttec.model.MsgInfo;
import com.talnodex.ttec.utils.JSONUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgBenefitsFragment extends BaseFragment {
	private ListView lvActive;

	private ActiveAdapter activeAdapter;
	/**
	 * Replaced by each successful reply; it is null until the first one arrives, and the click
	 * handler indexes into it.
	 */
	private List<MsgInfo> maList;
	private int pageNo = 1;

	@Override
	protected int getContentLayout() {
		return R.layout.fragment_msg_active;
	}

	@Override
	protected void initView() {
		lvActive = (ListView) contentView.findViewById(R.id.lvActive);
	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void initData() {
		activeAdapter = new ActiveAdapter(getActivity(), maList);
		lvActive.setAdapter(activeAdapter);
		lvActive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						CircleBenefitsLaunchActivity.class);
				CircleActivity circleActivity = new CircleActivity();
				// The list's header rows come before the items. Only the object id is passed on, also
				// under the name the launch screen reads it by.
				circleActivity.setId(maList.get(position - lvActive.getHeaderViewsCount()).getObjectId());
				intent.putExtra("circleActivity", circleActivity);
				intent.putExtra("objectId", circleActivity.getId());
				startActivity(intent);
			}
		});

		request();

	}

	private void request() {
		createDialog(getString(R.string.waiting));
		GetBenefitsListVo vo = new GetBenefitsListVo(userId, pageNo,
				Constants.REQUEST_NUMBER,
				"http://m.foodapp.example/foodtime/message/getMsgBenefits");
		vo.request(getActivity().getApplication(), "getBenefitsList", this);
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getBenefitsList")
	public void getBenefitsList(JSONObject json) {
		dismissDialog();
		// A null reply only shows the network hint; a result other than "0" or "1" is ignored.
		if (json == null) {
			showToast(getString(R.string.chect_net));
			return;
		}
		String result;
		try {
			result = json.getString("result");
			if ("1".equals(result)) {
				String desc = json.getString("desc");
				showToast(desc);
			} else if ("0".equals(result)) {
				JSONArray listdata = json.getJSONObject("data")
						.getJSONObject("sysMessage").getJSONArray("listdata");

				// The new list replaces the old one rather than being appended, since only one
				// page is ever fetched.
				maList = JSONUtil.toBeans(listdata, MsgInfo.class);
				activeAdapter.setmData(maList);
				activeAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
