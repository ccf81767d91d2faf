/*
 * Searches dishes by keyword, pages through the results and keeps a stored search history. A
 * keyboard search action resets to page 1, clears the results and calls request(), whose reply
 * reaches searchMenu on the UI thread through the "SearchMenu" tag. A successful reply appends
 * dishes to simpleList, refreshes totalCount and totalPage, rewrites the tip line and saves the
 * keyword. When the result list stops scrolling at its last item, onScrollStateChanged asks for
 * the next page, and isLoading blocks a second request while one is pending. History keywords are
 * read from ConfigInfo as JSON, sorted, and shown twenty at a time through the XListView load-more
 * callback.
 */
package com.talnodex.ttec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.adapter.SearchKeywordAdapter;
import com.talnodex.ttec.adapter.SearchResultAdapter;
import com.talnodex.ttec.custom.model.SearchDishesVo;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.Dishes;
import com.talnodex.ttec.model.SearchKeyword;
import com.talnodex.ttec.utils.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DishSearchActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	private long userId;
	private EditText etSearch;
	private TextView tvResultTips;
	private TextView tvSearch;
	private LinearLayout llResult;
	private ListView lvResult;
	private List<Dishes> simpleList;
	private int pageNo = 1;
	private int totalCount;
	private int totalPage;
	private SearchResultAdapter searchResultAdapter;

	private LinearLayout ll_history;
	private XListView lv_history;
	private int number;
	/**
	 * Holds the size of searchKeywords after loading and bounds the sublists taken for each
	 * history page.
	 */
	private int historyCount = 0;
	private int historyPageSize = 20;
	private int historyPageNo = 1;
	private int historyTotalPage = 0;
	/**
	 * searchKeywords holds every stored keyword, while searchKeywordsForPaging holds only the
	 * pages shown so far and is the list the history adapter reads.
	 */
	private ArrayList<SearchKeyword> searchKeywords, searchKeywordsForPaging = new ArrayList<SearchKeyword>();
	private boolean isPaging; // 是否分页
	private boolean isLoading; // 是否正在请求
	private SearchKeywordAdapter searchKeywordAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initViews();
		initData();
	}

	private void initData() {
	}

	private void initViews() {
		etSearch = (EditText) findViewById(R.id.etSearch);
		tvSearch = (TextView) findViewById(R.id.tvSearch);
		tvSearch.setOnClickListener(this);

		tvResultTips = (TextView) findViewById(R.id.tvResultTips);
		llResult = (LinearLayout) findViewById(R.id.llResult);
		llResult.setVisibility(View.GONE);
		lvResult = (ListView) findViewById(R.id.lvResult);
		simpleList = new ArrayList<Dishes>();
		searchResultAdapter = new SearchResultAdapter(this, simpleList);
		lvResult.setAdapter(searchResultAdapter);
		lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(DishSearchActivity.this, MenuDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("dishes", (Serializable) simpleList.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		lvResult.setOnScrollListener(this);

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// IME_NULL covers the hardware Enter key, and DONE and SEARCH cover soft keyboard
				// buttons.
				if (actionId == EditorInfo.IME_NULL
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Hardware Enter reports IME_NULL on key down and again on key up; only the
					// down starts a search.
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
						return true;
					}
					InputMethodManager inputMManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMManager.hideSoftInputFromWindow(DishSearchActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// A blank keyword only shows a toast; the keyboard is still hidden and the
					// event is still consumed.
					if (isInput()) {
						pageNo = 1;
						simpleList.clear();
						request();
					}
					return true;
				}
				return false;
			}
		});

		// 历史搜索
		ll_history = (LinearLayout) findViewById(R.id.ll_history);
		lv_history = (XListView) findViewById(R.id.lv_history);
		try {
			// A missing or malformed stored string throws here, and the catch below hides the
			// history panel.
			JSONArray jsonArray = new JSONArray(ConfigInfo.getInstance().getSearchKeyword(
					DishSearchActivity.class.getName()));
			searchKeywords = JSONUtil.toBeans(jsonArray, SearchKeyword.class);
			if (searchKeywords != null && searchKeywords.size() > 0) {
				// Sorting uses SearchKeyword's natural ordering, so the first page shows whatever
				// that ordering puts first.
				Collections.sort(searchKeywords);
				historyCount = searchKeywords.size();
				// With 45 keywords and a page size of 20, this gives (45 + 19) / 20 = 3 pages.
				historyTotalPage = (historyCount + historyPageSize - 1) / historyPageSize;
				// Load-more is turned on only when pages beyond the first exist.
				if (historyPageNo >= historyTotalPage) {
					lv_history.setPullLoadEnable(false);
				}else {
					lv_history.setPullLoadEnable(true);
				}
				// With more than one page the count is above 20, so the sublist of the first 20 is
				// always in range.
				if (historyTotalPage == 1) {
					searchKeywordsForPaging.addAll(searchKeywords);
				}else {
					searchKeywordsForPaging.addAll(searchKeywords.subList(0, historyPageSize));
				}
				searchKeywordAdapter = new SearchKeywordAdapter(DishSearchActivity.this, searchKeywordsForPaging);
				lv_history.setAdapter(searchKeywordAdapter);
				lv_history.setPullRefreshEnable(false);
				lv_history.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
					}

					@Override
					public void onLoadMore() {
						// At the last page the footer is only reset and nothing is added.
						if (historyPageNo >= historyTotalPage) {
							lv_history.stopRefresh();
							lv_history.stopLoadMore();
							lv_history.setRefreshTime("刚刚");
						} else {
							historyPageNo++;
							// The end index is capped at historyCount; with 45 keywords, page 3
							// takes subList(40, 45).
							searchKeywordsForPaging.addAll(searchKeywords.subList((historyPageNo - 1)
									* historyPageSize,
									historyCount < historyPageNo * historyPageSize ? historyCount
											: historyPageNo * historyPageSize));
							searchKeywordAdapter.notifyDataSetChanged();
							lv_history.stopLoadMore();
							if (historyPageNo >= historyTotalPage) {
								lv_history.setPullLoadEnable(false);
							}else {
								lv_history.setPullLoadEnable(true);
							}
						}
					}
				});
				lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (null != searchKeywordsForPaging && searchKeywordsForPaging.size() >= 0) {
							// 列表带有头部视图，位置需减一
							etSearch.setText(searchKeywordsForPaging.get(position - 1).getKeyword());
							InputMethodManager inputMManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMManager.hideSoftInputFromWindow(DishSearchActivity.this.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							// This request reuses the current pageNo and does not clear
							// simpleList, unlike the keyboard path.
							request();
						}
					}
				});
				ll_history.setVisibility(View.VISIBLE);
			} else {
				ll_history.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ll_history.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the trimmed keyword, the current pageNo and the page size; the progress dialog opened
	 * here is closed in searchMenu.
	 */
	private void request() {
		createDialog(getString(R.string.waiting));
		SearchDishesVo vo = new SearchDishesVo(userId, etSearch.getText().toString().trim(), pageNo,
				Constants.REQUEST_NUMBER, "http://m.recipes.example/foodtime/menu/searchDishlList");
		vo.request(getApplication(), "SearchMenu", this);
	}
	/**
	 * Any reply, including a failed one, clears isLoading, so paging can try again.
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "SearchMenu")
	public void searchMenu(JSONObject json) {
		dismissDialog();
		isLoading = false;
		if (json == null) {
			// Rolling pageNo back after a failure means the next scroll asks for the same page
			// again; with pageNo 3 it returns to 2.
			if (pageNo > 1) {
				pageNo--;
			}
			showToast(getString(R.string.check_net));
		} else {
			try {
				String result = json.getString("result");
				// A result of "1" is a server-side failure whose desc is shown as a toast.
				if ("1".equals(result)) {
					if (pageNo > 1) {
						pageNo--;
					}
					String desc = json.getString("desc");
					showToast(desc);
				} else if ("0".equals(result)) {
					isLoading = false;
					// Only the first successful reply clears the list here; after that, results
					// are appended, and a new keyboard search clears simpleList itself.
					if (!isPaging) {
						simpleList.clear();
						isPaging = true;
					}
					llResult.setVisibility(View.VISIBLE);
					JSONObject jsonArray = json.getJSONObject("data").getJSONObject("jsonArray");
					totalCount = jsonArray.getInt("totalCount");
					totalPage = jsonArray.getInt("totalPage");
					JSONArray listdata = jsonArray.getJSONArray("listdata");
					// The tip line reflects only the page just received, so an empty later page
					// also shows the empty suffix.
					setResult(listdata.length() == 0 ? false : true);
					for (int i = 0; i < listdata.length(); i++) {
						JSONObject j = listdata.getJSONObject(i);
						Dishes simple = new Dishes();
						simple.setId(j.getLong("id"));
						simple.setTitle(j.getString("title"));
						// Only the first entry of a comma-separated picture field is kept.
						simple.setPicture(j.getString("picture").split(",")[0]);
						simple.setUserId(j.getLong("userId"));
						simpleList.add(simple);
					}
					searchResultAdapter.setSimpleList(simpleList);
					searchResultAdapter.notifyDataSetChanged();
					// 保存搜索记录
					saveKeywords(etSearch.getText().toString().trim());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 显示搜索结果
	private void setResult(boolean isHasData) {
		SpannableStringBuilder builder = new SpannableStringBuilder();

		int start = builder.length();
		builder.append("搜索 ").append("“").append(etSearch.getText().toString().trim()).append("” ");
		int end = builder.length();
		builder.setSpan(new TextAppearanceSpan(this, R.style.search_tips_1_style), start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		start = builder.length();
		builder.append("显示结果");
		if (!isHasData)
			builder.append("空");
		end = builder.length();
		builder.setSpan(new TextAppearanceSpan(this, R.style.search_tips_2_style), start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		tvResultTips.setText(builder);
	}

	/**
	 * Rewrites the whole stored history as a JSON array of keyword and inputTime pairs and hides
	 * the history panel. Each existing entry that equals the keyword exactly has its time
	 * refreshed; otherwise a new entry is appended to both the JSON and searchKeywords. The
	 * in-memory list is updated too, but searchKeywordsForPaging and the history adapter are not.
	 */
	private void saveKeywords(String keyword) {
		ll_history.setVisibility(View.GONE);
		JSONArray result = new JSONArray();
		// Every existing entry is written back, so the stored array keeps the old keywords plus
		// the new one.
		if (null != searchKeywords && searchKeywords.size() > 0) {
			boolean contains = false;
			for (int i = 0; i < searchKeywords.size(); i++) {
				SearchKeyword old = searchKeywords.get(i);
				if (old.getKeyword().equals(keyword)) {
					old.setInputTime(new Date().getTime());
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
			if (!contains) {
				try {
					JSONObject item = new JSONObject();
					item.put("keyword", keyword);
					Long time = new Date().getTime();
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
			try {
				JSONObject item = new JSONObject();
				item.put("keyword", keyword);
				Long time = new Date().getTime();
				item.put("inputTime", time);
				result.put(item);
				// With no prior history, a fresh list is created so later saves can extend it.
				searchKeywords = new ArrayList<SearchKeyword>();
				SearchKeyword temp = new SearchKeyword();
				temp.setKeyword(keyword);
				temp.setInputTime(time);
				searchKeywords.add(temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ConfigInfo.getInstance().saveSearchKeyword(DishSearchActivity.class.getName(),
				result.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The tvSearch view closes the screen rather than starting a search.
		case R.id.tvSearch:
			finish();
			break;
		default:
			break;
		}
	}

	private boolean isInput() {
		if ("".equals(etSearch.getText().toString().trim())) {
			showToast(getString(R.string.input_keyword));
			return false;
		}
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only SCROLL_STATE_IDLE is handled, so paging is checked once the list settles.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Converts the last visible index to a count: with 20 items loaded and index 19
			// visible, position is 20, which matches the list size.
			int position = view.getLastVisiblePosition() + 1;
			if (null != simpleList) {
				int listSize = simpleList.size();
				// With 20 of 45 items and totalPage 3, pageNo rises from 1 to 2; the list-size
				// check stops requests once all items are loaded.
				if (listSize != totalCount && listSize == position) {
					if (!isLoading && pageNo < totalPage) {
						pageNo++;
						isPaging = true;
						isLoading = true;
						request();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

}
