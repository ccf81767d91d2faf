/*
 * Lets the user search circles by name, showing a paged result list and a paged list of earlier
 * search keywords. onCreate reads the saved keywords from ConfigInfo, sorts them and shows them 20
 * at a time; tapping one fills the box and runs toSearch. toSearch resets paging and calls
 * onLoadMore, which calls searchCircle to request the next page. The getCircles response arrives
 * on the UI thread, updates the paging fields, appends circles and then saves the keyword with a
 * timestamp through saveKeywords. A null data list marks a search that has shown no results yet.
 */
package com.talnodex.ttec.activity.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.NoDataAdapter;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.adapter.Circle.CircleSearchListAdapter;
import com.talnodex.ttec.adapter.SearchKeywordAdapter;
import com.talnodex.ttec.custom.model.circle.SearchCircleVO;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.model.SearchKeyword;
import com.talnodex.ttec.utils.JSONUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleSearchActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private EditText et_search;
	private LinearLayout ll_search_result; // 搜索结果
	private TextView tv_cancel_search;
	private TextView tv_search_text; // 搜索 显示结果
	private XListView lv_circle_list; // 搜索结果列表
	/**
	 * Null until the first non-empty page of the current search; getCircles then creates it and
	 * appends later pages to it.
	 */
	private ArrayList<Circle> data;
	private CircleSearchListAdapter adapter;
	/**
	 * pageNo holds the last page received (0 before the first); both values are overwritten from
	 * each server response.
	 */
	private int pageNo, pageSize;
	private int totalCount;
	private String searchName; // 当前搜索的圈名称
	/**
	 * All saved keywords, sorted once in onCreate; saveKeywords updates or appends entries here,
	 * but the visible history list is not rebuilt from it.
	 */
	private ArrayList<SearchKeyword> searchKeywords;
	private int historyCount = 0;
	private int historyPageSize = 20;
	private int historyPageNo = 1;
	private int historyTotalPage = 0;
	private SearchKeywordAdapter searchKeywordAdapter;
	/**
	 * The prefix of searchKeywords shown in lv_history; the adapter holds this same list, so
	 * appended slices appear after notifyDataSetChanged.
	 */
	private ArrayList<SearchKeyword> searchKeywordsForPaging = new ArrayList<SearchKeyword>();
	private XListView lv_history;
	private LinearLayout ll_history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_search);
		et_search = (EditText) findViewById(R.id.et_search);
		ll_search_result = (LinearLayout) findViewById(R.id.ll_search_result);
		tv_cancel_search = (TextView) findViewById(R.id.tv_cancel_search);
		tv_search_text = (TextView) findViewById(R.id.tv_search_text);
		lv_circle_list = (XListView) findViewById(R.id.lv_circle_list);
		ll_history = (LinearLayout) findViewById(R.id.ll_history);
		lv_history = (XListView) findViewById(R.id.lv_history);
		// 读取搜索历史信息
		try {
			// The stored text is a JSON array of objects with keyword and inputTime, the format
			// saveKeywords writes; any parse failure jumps to the catch and skips the whole
			// history setup.
			JSONArray jsonArray = new JSONArray(ConfigInfo.getInstance()
					.getSearchKeyword(CircleSearchActivity.class.getName()));
			searchKeywords = (ArrayList<SearchKeyword>) JSONUtil.toBeans(
					jsonArray, SearchKeyword.class);

			if (searchKeywords != null && searchKeywords.size() > 0) {
				// Pages follow SearchKeyword's own ordering, applied once here before any slice is
				// taken.
				Collections.sort(searchKeywords);
				historyCount = searchKeywords.size();
				// Rounded up; for example, 45 keywords give 3 pages and 40 give 2.
				historyTotalPage = (historyCount + historyPageSize - 1) / historyPageSize;
				// historyPageNo starts at 1, so pull-up is enabled only when there are two or more
				// pages; for example, 45 keywords give 3 pages and enable it.
				if (historyPageNo >= historyTotalPage) {
					lv_history.setPullLoadEnable(false);
				} else {
					lv_history.setPullLoadEnable(true);
				}
				if (historyTotalPage == 1) {
					searchKeywordsForPaging.addAll(searchKeywords);
				} else {
					// More than one page means at least 21 keywords, so the first slice of 20 is
					// in range.
					searchKeywordsForPaging.addAll(searchKeywords.subList(0,
							historyPageSize));
				}
				searchKeywordAdapter = new SearchKeywordAdapter(
						CircleSearchActivity.this, searchKeywordsForPaging);
				lv_history.setAdapter(searchKeywordAdapter);
				lv_history.setPullRefreshEnable(false);
				lv_history.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {

					}

					@Override
					public void onLoadMore() {
						// 加载更多
						if (historyPageNo >= historyTotalPage) {
							lv_history.stopRefresh();
							lv_history.stopLoadMore();
							lv_history.setRefreshTime("刚刚");
						} else {
							// For 45 keywords, page 2 adds indexes 20 to 40 and page 3 adds 40 to
							// min(45, 60) = 45; clamping to historyCount lets the last page be
							// short.
							historyPageNo++;
							searchKeywordsForPaging.addAll(searchKeywords
									.subList(
											(historyPageNo - 1)
													* historyPageSize,
											historyCount < historyPageNo
													* historyPageSize ? historyCount
													: historyPageNo
															* historyPageSize));
							searchKeywordAdapter.notifyDataSetChanged();
							lv_history.stopLoadMore();
							if (historyPageNo >= historyTotalPage) {
								lv_history.setPullLoadEnable(false);
							} else {
								lv_history.setPullLoadEnable(true);
							}
						}
					}
				});
				lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (searchKeywordsForPaging != null
								&& searchKeywordsForPaging.size() >= 0) {
							// Row positions are one ahead of list indexes, so position 1 maps to
							// index 0.
							et_search.setText(searchKeywordsForPaging.get(
									position - 1).getKeyword());
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(
											getCurrentFocus().getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
							// Fills the box first, because toSearch reads the query from
							// et_search.
							toSearch();
						}
					}
				});
				ll_history.setVisibility(View.VISIBLE);
			} else {
				ll_history.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设置点击软键盘上的搜索 不换行的情况下
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Enter, Done and Search return true so the editor does no further handling; other
				// actions return false and fall through.
				boolean ret = false;
				if (actionId == EditorInfo.IME_NULL
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Hardware Enter reports IME_NULL on key down and again on key up; only the
					// down starts a search.
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
						toSearch();
					}
					ret = true;
				}
				return ret;
			}
		});
		// 取消搜索
		tv_cancel_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

				finish();
				setResult(RESULT_CANCELED);
			}
		});
		lv_circle_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (data != null) {
					// Same one-off mapping as the history list: position 1 is the first circle.
					startCircleHomeActivity(data.get(position - 1));
				}
			}
		});
		// Pull-up calls this activity's onLoadMore, which fetches the next page of the query saved
		// in searchName.
		lv_circle_list.setPullLoadEnable(true);
		lv_circle_list.setPullRefreshEnable(false);
		lv_circle_list.setXListViewListener(this);
	}

	// 搜索
	private void toSearch() {
		// An empty query only hides the results panel; previous data and paging stay as they were.
		String txt = et_search.getText().toString().trim();
		if (TextUtils.isEmpty(txt)) {
			ll_search_result.setVisibility(View.GONE);

		} else {
			data = null;
			searchName = txt;
			// 显示搜索结果
			if (txt.length() > 8) {
				// Only the label is shortened; searchName keeps the full text, so a 10-character
				// query shows its first 8 characters plus "...".
				txt = txt.substring(0, 8) + "...";
			}
			String showText = MessageFormat.format("搜索 “{0}” 显示结果", txt);
			SpannableString ss = new SpannableString(showText);
			// Colours only the trailing phrase, from its start to the end of the label.
			ss.setSpan(
					new ForegroundColorSpan(Color.parseColor("#889f6f")),
					showText.indexOf("显示结果"), showText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			tv_search_text.setText(ss);

			pageSize = 20;
			// Starts at 0 because searchCircle requests the page after pageNo, so page 1 is fetched.
			pageNo = 0;
			// Clears the previous search's page count so onLoadMore's pageNo >= totalPage check
			// cannot stop the first request.
			totalPage = Integer.MAX_VALUE;
			// A null list makes getCircles create a new list and adapter rather than append to the
			// previous results.
			data = null;
			onLoadMore();
			ll_search_result.setVisibility(View.VISIBLE);
		}
	}

	// 调到圈首页
	private void startCircleHomeActivity(Circle circle) {
		Intent intent = new Intent();
		intent.putExtra("circle", circle);
		intent.setClass(CircleSearchActivity.this, CircleHomeActivity.class);
		startActivity(intent);
	}

	private void stopLoad() {
		lv_circle_list.stopRefresh();
		lv_circle_list.stopLoadMore();
		lv_circle_list.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Offline, no request is sent and pageNo is unchanged, so the next pull retries the same
		// page.
		if (!isNetWorkAvailable()) {
			lv_circle_list.stopRefresh();
			lv_circle_list.stopLoadMore();
			showToast(getString(R.string.check_net));
		} else {
			// 加载更多
			if (pageNo >= totalPage) {
				// Past the last page nothing is requested; only the loading indicators are
				// stopped.
				stopLoad();
			} else {
				searchCircle();
			}
		}
	}

	/**
	 * Set from each response; Integer.MAX_VALUE means the page count is not yet known.
	 */
	private int totalPage = Integer.MAX_VALUE;

	private void searchCircle() {
		// An emptied box is refused; otherwise the query captured by toSearch is sent, so later
		// pages stay on the same search.
		String name = searchName;
		if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
			showToast("请输入查询的圈名称");
		} else {
			// Asks for the page after pageNo: after toSearch pageNo is 0, so page 1; after a reply
			// with currentPage 2, page 3.
			SearchCircleVO searchCircleVO = new SearchCircleVO(pageNo + 1,
					pageSize, name);
			// The reply is routed to getCircles by the shared "getCircles" tag.
			searchCircleVO.request(getApplication(), "getCircles", this);
		}
	}

	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getCircles")
	public void getCircles(JSONObject json) {
		// Indicators are stopped first so every outcome below ends the loading state.
		stopLoad();
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
		} else if (json == null) {
			if (data == null) {
				// The placeholder is shown only when nothing is listed yet; a failed later page
				// keeps the rows already shown.
				setListViewNoData(lv_circle_list);
			}
		} else {
			try {
				String result = json.getString("result");
				// "1" carries an error message in desc and "0" means success; any other result
				// changes nothing beyond stopping the loaders.
				if ("1".equals(result)) {
					String desc = json.getString("desc");
					showToast(desc);
					if (data == null) {
						setListViewNoData(lv_circle_list);
					}
				} else if ("0".equals(result)) {
					JSONObject dataJson = json.getJSONObject("data");
					JSONObject groups = dataJson.getJSONObject("groups");
					pageSize = groups.getInt("pageSize");
					pageNo = groups.getInt("currentPage");
					totalCount = groups.getInt("totalCount");
					totalPage = groups.getInt("totalPage");
					// With currentPage 3 of 3, pull-up is turned off; otherwise it stays on.
					if (pageNo == totalPage) {
						lv_circle_list.setPullLoadEnable(false);
					} else {
						lv_circle_list.setPullLoadEnable(true);
					}
					JSONArray listdata = null;
					if (groups.has("listdata")) {
						listdata = groups.getJSONArray("listdata");
					}
					// A missing or empty listdata adds no rows.
					if (listdata != null && listdata.length() != 0) {
						if (data == null) {
							data = (ArrayList<Circle>) JSONUtil.toBeans(
									listdata, Circle.class);
							adapter = new CircleSearchListAdapter(this, data);
							lv_circle_list.setAdapter(adapter);
						} else {
							data.addAll(JSONUtil.toBeans(listdata, Circle.class));
							adapter.notifyDataSetChanged();
						}
					} else {
						if (data == null) {
							setListViewNoData(lv_circle_list);
						}
					}
					// 保存搜索记录
					String keyword = searchName;
					// Runs after every successful reply, including later pages and empty results;
					// a repeated keyword only gets a new inputTime.
					saveKeywords(keyword);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the whole stored array from searchKeywords plus the given keyword and overwrites
	 * the saved string, so the saved history always mirrors searchKeywords.
	 */
	private void saveKeywords(String keyword) {
		// 将搜索记录列表隐藏
		ll_history.setVisibility(View.GONE);
		JSONArray result = new JSONArray();
		if (searchKeywords != null && searchKeywords.size() > 0) {
			boolean contains = false;
			for (int i = 0; i < searchKeywords.size(); i++) {
				SearchKeyword old = searchKeywords.get(i);
				// Match is by exact string; a matching entry keeps its place and only gets the
				// current time.
				if (old.getKeyword().equals(keyword)) {
					old.setInputTime((new Date()).getTime());
					contains = true;
				}
				try {
					JSONObject item = new JSONObject();
					item.put("keyword", old.getKeyword());
					item.put("inputTime", old.getInputTime());
					result.put(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A new keyword goes both into the stored array and into searchKeywords, so the next
			// save still includes it.
			if (!contains) {
				try {
					JSONObject item = new JSONObject();
					item.put("keyword", keyword);
					Long time = (new Date()).getTime();
					item.put("inputTime", time);
					result.put(item);

					SearchKeyword temp = new SearchKeyword();
					temp.setKeyword(keyword);
					temp.setInputTime(time);
					searchKeywords.add(temp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// 之前没有搜索记录 重新建立
			try {
				JSONObject item = new JSONObject();
				item.put("keyword", keyword);
				Long time = (new Date()).getTime();
				item.put("inputTime", time);
				result.put(item);

				searchKeywords = new ArrayList<SearchKeyword>();
				SearchKeyword temp = new SearchKeyword();
				temp.setKeyword(keyword);
				temp.setInputTime(time);
				searchKeywords.add(temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 将名称数据进本地
		ConfigInfo.getInstance().saveSearchKeyword(
				CircleSearchActivity.class.getName(), result.toString());
	}

	/**
	 * Swaps in a one-row placeholder adapter and turns off pull-up; the local list feeds only that
	 * adapter and leaves the data field untouched.
	 */
	private void setListViewNoData(XListView listView) {
		ArrayList<String> data = new ArrayList<String>();
		data.add("暂无数据");
		NoDataAdapter adapter = new NoDataAdapter(CircleSearchActivity.this,
				data);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);

		// The label reads the live box text rather than searchName, so it reflects whatever the
		// box holds when the reply arrives.
		String txt = et_search.getText().toString().trim();
		// 显示搜索结果
		if (txt.length() > 8) {
			txt = txt.substring(0, 8) + "...";
		}
		String showText = MessageFormat.format("搜索 “{0}” 无显示结果", txt);
		SpannableString ss = new SpannableString(showText);
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#889f6f")),
				showText.indexOf("无显示结果"), showText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv_search_text.setText(ss);
	}

}
