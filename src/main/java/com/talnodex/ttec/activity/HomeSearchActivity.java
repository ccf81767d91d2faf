/*
 * Runs a keyword search over recipes, circles or goods, chosen from a drop-down, and shows paged
 * results in one XListView whose adapter is swapped for each type. A search starts from the
 * keyboard action or a tapped history row. toSearch resets paging and clears the result lists,
 * onLoadMore checks the network, and search raises pageNo and sends a request tagged with a
 * handler name. getDish, getCircles or getGoods then fill or extend the list and take the paging
 * totals from the reply. Each successful reply stores the query in a keyword history kept through
 * ConfigInfo, which initHistory shows twenty rows at a time. Opening a circle or goods row needs
 * login, so the chosen row is held in a field across the login screen and any recreation.
 */
package com.talnodex.ttec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.NoDataAdapter;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.circle.CircleHomeActivity;
import com.talnodex.ttec.adapter.Circle.CircleSearchListAdapter;
import com.talnodex.ttec.adapter.GoodsSearchListAdapter;
import com.talnodex.ttec.adapter.SearchKeywordAdapter;
import com.talnodex.ttec.adapter.SearchResultAdapter;
import com.talnodex.ttec.custom.model.SearchDishesVo;
import com.talnodex.ttec.custom.model.SearchGoodsVO;
import com.talnodex.ttec.custom.model.circle.SearchCircleVO;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.model.Dishes;
import com.talnodex.ttec.model.Goods;
import com.talnodex.ttec.model.SearchKeyword;
import com.talnodex.ttec.utils.BitmapHelper;
import com.talnodex.ttec.utils.JSONUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页搜索
 */
public class HomeSearchActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private int type = 2;// 1-全部，2-菜谱，3-圈子，4-商品
	private LinearLayout ll_search, ll_search_result, ll_history;
	private TextView tv_type, tv_cancel_search, tv_search_text;
	private EditText et_search;
	private XListView lv_circle_list, lv_history;
	private List<Circle> circles;
	private List<Dishes> dishes;
	private List<Goods>goods;
	/**
	 * pageNo counts the pages already loaded, and search compares it with totalPage before asking
	 * for the next one. totalPage therefore starts at Integer.MAX_VALUE, so the first request goes
	 * through before any reply has set it.
	 */
	private int pageNo, pageSize, totalCount, totalPage = Integer.MAX_VALUE;
	private CircleSearchListAdapter circleAdapter;
	private SearchResultAdapter dishAdapter;
	private GoodsSearchListAdapter goodsAdapter;
	/**
	 * searchKeywords holds the whole stored history and is rewritten by saveKeywords;
	 * searchKeywordsForPaging is the prefix of it that lv_history currently shows.
	 */
	private ArrayList<SearchKeyword> searchKeywords;
	private ArrayList<SearchKeyword> searchKeywordsForPaging;
	private SearchKeywordAdapter searchKeywordAdapter;
	private ImageLoader imageLoader;
	/**
	 * circle and good hold the row tapped while logged out, so onActivityResult can open it once
	 * login returns RESULT_OK.
	 */
	private Circle circle;
	private Goods good;
	/**
	 * onActivityResult uses these request codes to tell which pending row, circle or goods, to
	 * open after login.
	 */
	private static final int requestCode_login_for_circle = 0x01;
	private static final int requestCode_login_for_goods = 0x02;
	/**
	 * History is paged locally over searchKeywords: historyPageNo pages of historyPageSize rows
	 * are shown out of historyTotalPage.
	 */
	private int historyCount = 0,historyPageSize=20,historyPageNo=1,historyTotalPage=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_home_search);
		// The row tapped before login is kept across a recreation, for onActivityResult to open.
		if (savedInstanceState != null) {
			circle = (Circle) savedInstanceState.getSerializable("circle");
			good = (Goods) savedInstanceState.getSerializable("good");
		}
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		tv_type = (TextView) findViewById(R.id.tv_type);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setHint("请输入...");
		ll_search_result = (LinearLayout) findViewById(R.id.ll_search_result);
		tv_cancel_search = (TextView) findViewById(R.id.tv_cancel_search);
		tv_search_text = (TextView) findViewById(R.id.tv_search_text);
		lv_circle_list = (XListView) findViewById(R.id.lv_circle_list);
		ll_history = (LinearLayout) findViewById(R.id.ll_history);
		lv_history = (XListView) findViewById(R.id.lv_history);
		// The history is stored as one JSON array string under this class's name and is shared by
		// all search types. Any exception while reading, parsing or showing it hides the history
		// panel instead of failing onCreate.
		try {			
			JSONArray jsonArray = new JSONArray(ConfigInfo.getInstance().getSearchKeyword(HomeSearchActivity.class.getName()));
			searchKeywords = JSONUtil.toBeans(jsonArray, SearchKeyword.class);
			initHistory();
		} catch (Exception e) {
			e.printStackTrace();
			ll_history.setVisibility(View.GONE);
		}		
		imageLoader = ImageLoader.getInstance();
		// 选择类型
		tv_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater layoutInflater = getLayoutInflater();
				View view = layoutInflater.inflate(
						R.layout.layout_home_search_popwindow, null, false);
				TextView tv_type_all = (TextView) view
						.findViewById(R.id.tv_type_all);
				TextView tv_type_dish = (TextView) view
						.findViewById(R.id.tv_type_dish);
				TextView tv_type_circle = (TextView) view
						.findViewById(R.id.tv_type_circle);
				TextView tv_type_goods = (TextView) view
						.findViewById(R.id.tv_type_goods);
				// The popup is 120dp wide, converted to pixels, and focusable so it takes touches
				// while shown.
				final PopupWindow popupWindow = new PopupWindow(view, BitmapHelper
						.dip2px (HomeSearchActivity.this, 120), ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popupWindow.setOutsideTouchable(true);
				// A PopupWindow needs a background drawable before it dismisses on an outside
				// touch, so an empty BitmapDrawable is set.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				// 全部类型
				tv_type_all.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						// Picking the type already selected only closes the popup. A new type
						// clears the query and rebuilds the history list, and the other three
						// options below behave the same way.
						if (type != 1) {
							type = 1;
							tv_type.setText("全部");
							et_search.setText("");
							initHistory();
						}
					}
				});
				// 菜谱类型
				tv_type_dish.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						if (type != 2) {
							type = 2;
							tv_type.setText("搜菜谱");
							et_search.setText("");
							initHistory();
						}
					}
				});
				// 圈子类型
				tv_type_circle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						if (type != 3) {
							type = 3;
							tv_type.setText("搜圈子");
							et_search.setText("");
							initHistory();
						}
					}
				});
				// 商品类型
				tv_type_goods.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						if (type != 4) {
							type = 4;
							tv_type.setText("搜商品");
							et_search.setText("");
							initHistory();
						}
					}
				});
				popupWindow.showAsDropDown(ll_search);
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning true for these actions consumes them, so the editor does not also
				// apply its default behaviour.
				boolean handled = false;
				if (actionId == EditorInfo.IME_NULL
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_SEARCH) {
					handled = true;
					// Hardware Enter reports IME_NULL on key down and again on key up; only the
					// down starts a search.
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
						toSearch();
					}
				}
				return handled;
			}
		});
		tv_cancel_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
				setResult(RESULT_CANCELED);
			}
		});
		// Results load a page at a time when the user pulls up at the bottom, which calls
		// onLoadMore. Pull-to-refresh is off, so onRefresh does nothing.
		lv_circle_list.setPullLoadEnable(true);
		lv_circle_list.setPullRefreshEnable(false);
		lv_circle_list.setXListViewListener(this);
		lv_circle_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are read at position - 1, so list position 1 maps to element 0 of the
				// current type's list. The null checks skip taps made before a reply has filled
				// the list, including while only the no-data placeholder is shown.
				switch (type) {
				case 2:// 搜菜谱
					if (dishes != null) {
						Intent intent = new Intent();
						intent.putExtra("dishesId", dishes.get(position - 1).getId());
						intent.setClass(HomeSearchActivity.this, MenuDetailActivity.class);
						startActivity(intent);
					}
					break;
				case 3:// 搜圈子
					if (circles != null) {
						// The row is stored before the login check because after login it is
						// onActivityResult, not this listener, that opens it.
						circle = circles.get(position - 1);
						if (!ConfigInfo.getInstance().hasLogin()) {
							Intent intent = new Intent(HomeSearchActivity.this,
									LoginActivity.class);
							startActivityForResult(intent,
									requestCode_login_for_circle);
						} else {
							startCircleHome();
						}
					}
					break;
				case 4:// 搜商品
					if (goods != null) {
						good = goods.get (position - 1);
						if (!ConfigInfo.getInstance().hasLogin()) {
							Intent intent = new Intent(HomeSearchActivity.this,
									LoginActivity.class);
							startActivityForResult(intent,
									requestCode_login_for_goods);
						} else {
							startGoodsDetail();
						}
					}
					break;	
				}
			}
		});
	}
	 /**
	  * 商品详情
	  */
	 private void startGoodsDetail() {
			// Opens the goods page in WebActivity, passing its address with the selected good's id
			// appended as the goodsId query parameter.
			Intent goodsIntent = new Intent();
			goodsIntent.putExtra("url","http://m.recipes.example/foodtime/jsp/market/detail.jsp?goodsId="+good.getId());
			goodsIntent.setClass(HomeSearchActivity.this, WebActivity.class);
			startActivity(goodsIntent);	 
	}
	private void startCircleHome() {
		// Passes the selected circle, set by the row click or restored from saved state, to
		// CircleHomeActivity under the key circle.
		Intent circleIntent = new Intent();
		circleIntent.putExtra("circle", circle);
		circleIntent.setClass(HomeSearchActivity.this, CircleHomeActivity.class);
		startActivity(circleIntent);	 
	}
	/**
	 * Sorts the history by SearchKeyword's own ordering, resets its paging to page one, and
	 * installs a new adapter and new listeners on lv_history. It runs at startup and on each type
	 * change, and it hides the panel when there is no history.
	 */
	private void initHistory() {		
		if (searchKeywords != null && searchKeywords.size() > 0) {
			Collections.sort(searchKeywords);
			historyCount = searchKeywords.size();
			historyPageNo = 1;
			// For example, 45 keywords give (45 + 19) / 20 = 3 pages, and only the first 20 are
			// shown now.
			historyTotalPage = (historyCount + historyPageSize - 1) / historyPageSize;
			// A single page leaves nothing more to load, so pull-to-load is turned off.
			if (historyPageNo >= historyTotalPage) {
				lv_history.setPullLoadEnable(false);
			} else {
				lv_history.setPullLoadEnable(true);
			}
			searchKeywordsForPaging = new ArrayList<SearchKeyword>();
			// More than one page means over 20 entries, so subList(0, 20) is in range.
			if (historyTotalPage == 1) {
				searchKeywordsForPaging.addAll(searchKeywords);
			}else{
				searchKeywordsForPaging.addAll(searchKeywords
						.subList(0, historyPageSize));
			}
			searchKeywordAdapter = new SearchKeywordAdapter(
					HomeSearchActivity.this, searchKeywordsForPaging);
			lv_history.setAdapter(searchKeywordAdapter);
			lv_history.setPullRefreshEnable(false);
			lv_history.setXListViewListener(new XListView.IXListViewListener() {
				
				@Override
				public void onRefresh() {
					
				}
				
				@Override
				public void onLoadMore() {
					if (historyPageNo >= historyTotalPage) {
						lv_history.stopRefresh();
						lv_history.stopLoadMore();
						lv_history.setRefreshTime("刚刚");
					}else{
						historyPageNo++;
						// For example, with 45 keywords page 2 appends subList(20, 40) and page 3
						// appends subList(40, 45), its end clamped to historyCount.
						searchKeywordsForPaging.addAll(searchKeywords.subList(historyPageSize*(historyPageNo-1),
								historyCount < historyPageNo * historyPageSize ? historyCount : historyPageNo * historyPageSize));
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
					if (searchKeywordsForPaging != null && searchKeywordsForPaging.size() >= 0) {
						// A tapped history row copies its keyword into the box and runs the same
						// search as the keyboard action.
						et_search.setText(searchKeywordsForPaging.get (position - 1).getKeyword());
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						toSearch();						
					}
				}
			});
			ll_history.setVisibility(View.VISIBLE);
		} else {
			ll_history.setVisibility(View.GONE);
		}

	}

	/**
	 * 查询数据
	 */
	private void toSearch() {
		// An empty or blank query only hides the results panel, and nothing is requested.
		String txt = et_search.getText().toString().trim();
		if (TextUtils.isEmpty(txt)) {
			ll_search_result.setVisibility(View.GONE);
		} else {
			// 搜索字串长度大于8显示省略号
			if (txt.length() > 8) {
				// Only the heading is cut; the request reads the full text from et_search again.
				// For example, a 12-character query is shown as its first 8 characters followed by
				// "...".
				txt = txt.substring(0, 8) + "...";
			}
			// Types 1 to 4 map to their labels, and any other value gives an empty string.
			String showText = MessageFormat.format("搜索：{0}“{1}”显示结果", (type == 1?"全部":(type == 2?"菜谱":(type == 3?"圈子":(type == 4?"商品":"")))), txt);
			// 字体高亮显示改变字体颜色
			SpannableString ss = new SpannableString(showText);
			// The span runs from the fixed suffix to the end of the heading, so only that suffix
			// is recoloured.
			ss.setSpan(
					new ForegroundColorSpan(Color.parseColor("#889f6f")),
					showText.indexOf("显示结果"),
					showText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_search_text.setText(ss);
			//重置,开始搜索第一页，将原有数据清空
			pageSize = 20;
			pageNo = 0;
			totalPage = Integer.MAX_VALUE;
			circles = null;
			dishes = null;
			goods = null;
			onLoadMore();
			ll_search_result.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// toSearch and the list's pull-to-load both call this. With no network, the list's loading
		// indicators stop and no page is requested.
		if (!isNetWorkAvailable()) {
			lv_circle_list.stopRefresh();
			lv_circle_list.stopLoadMore();
			showToast(getString(R.string.check_net));
		} else {
			search();
		}
	}

	/**
	 * 停止加载
	 */
	private void stopLoad() {
		lv_circle_list.stopRefresh();
		lv_circle_list.stopLoadMore();
		lv_circle_list.setRefreshTime("刚刚");
	}
	/**
	 * 根据搜索条件查询数据
	 */
	private void search() {
		// Once the last page is reached, this only ends the loading indicator. Otherwise pageNo is
		// raised before the request so it names the page being fetched, and the handler lowers it
		// again until the server confirms.
		if (pageNo >= totalPage) {
			stopLoad();
		} else {
			pageNo++;
			switch (type) {
			case 2:// 搜菜谱
				searchDish();
				break;
			case 3:// 搜圈子
				searchCircle();
				break;
			case 4:// 搜商品
				searchGoods();
				break;	
			}
		}
	}

	/**
	 * 搜索圈子
	 */
	private void searchCircle() {
		String name = et_search.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast("请输入查询的圈名称");
		} else {
			SearchCircleVO vo = new SearchCircleVO(pageNo, pageSize, name);
			// The string given to request matches the @Response value of the handler below, which
			// is marked to run on the UI thread; the dish and goods requests are tied to their
			// handlers the same way.
			vo.request(getApplication(), "getCircles", this);
		}
	}

	/**
	 * 查询圈子代理
	 * 
	 * @param json
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getCircles")
	public void getCircles(JSONObject json) {
		stopLoad();
		// The requested page counts only once the server confirms it below.
		pageNo--;
		// If the reply fails, pageNo stays lowered, so the next pull asks for the same page again.
		// For example, with page 2 loaded, search asks for 3, the handler drops back to 2, and a
		// retry asks for 3 again.
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
			return;
		}
		// A null reply shows the placeholder only when no page of this query has loaded; results
		// already shown are kept.
		if (json == null) {
			if (circles == null) {
				setListViewNoData(lv_circle_list);
			}
			return;
		}
		try {
			// Result "1" is an error whose desc is shown as a toast, "0" is success, and any other
			// value is ignored. A missing key throws, and the exception is printed and skipped, so
			// the query is then not saved to history.
			String result = json.getString("result");
			if ("1".equals(result)) {
				String desc = json.getString("desc");
				showToast(desc);
				if (circles == null) {
					setListViewNoData(lv_circle_list);
				}
			} else if ("0".equals(result)) {// 成功
				JSONObject jsonObj = json.getJSONObject("data");
				jsonObj = jsonObj.getJSONObject("groups");
				// The server's paging fields replace the local ones. pageNo becomes the page just
				// loaded, and pull-to-load is turned off when it equals totalPage.
				pageSize = jsonObj.getInt("pageSize");
				pageNo = jsonObj.getInt("currentPage");
				totalCount = jsonObj.getInt("totalCount");
				totalPage = jsonObj.getInt("totalPage");
				if (pageNo == totalPage) {
					lv_circle_list.setPullLoadEnable(false);
				} else {
					lv_circle_list.setPullLoadEnable(true);
				}
				JSONArray listdata = null;
				if (jsonObj.has("listdata")) {
					listdata = jsonObj.getJSONArray("listdata");
				}
				if (listdata == null || listdata.length() == 0) {
					if (circles == null) {
						setListViewNoData(lv_circle_list);
					}
				} else {
					// The first page of a query creates the list and its adapter; later pages
					// append to the list and refresh the same adapter.
					if (circles == null) {
						circles = JSONUtil.toBeans(
								listdata, Circle.class);
						circleAdapter = new CircleSearchListAdapter(
								HomeSearchActivity.this, circles);
						lv_circle_list.setAdapter(circleAdapter);
					} else {
						circles.addAll(JSONUtil.toBeans(listdata, Circle.class));
						circleAdapter.notifyDataSetChanged();
					}
				}
				// The query is added to history on every successful reply, even one with no rows.
				saveKeywords(et_search.getText().toString().trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 搜索菜谱
	 */
	private void searchDish() {
		String name = et_search.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast("请输入查询的菜谱名称");
		} else {
			// Besides the query and paging, this request carries userId, which this class does not
			// declare, and the endpoint address.
			SearchDishesVo vo = new SearchDishesVo(userId, name , pageNo,
					pageSize, "http://m.recipes.example/foodtime/menu/searchDishlList");
			vo.request(getApplication(), "getDish", this);
		}
	}

	/**
	 * 查询菜谱代理
	 * 
	 * @param json
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getDish")
	public void getDish(JSONObject json) {
		// Follows the same flow as getCircles, reading paging and rows from data.jsonArray and
		// filling dishes.
		stopLoad();
		pageNo--;
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
			return;
		}
		if (json == null) {
			if (dishes == null) {
				setListViewNoData(lv_circle_list);
			}
			return;
		}
		try {
			String result = json.getString("result");
			if ("1".equals(result)) {
				String desc = json.getString("desc");
				showToast(desc);
				if (dishes == null) {
					setListViewNoData(lv_circle_list);
				}
			} else if ("0".equals(result)) {// 成功
				JSONObject jsonObj = json.getJSONObject("data");
				jsonObj = jsonObj.getJSONObject("jsonArray");
				pageSize = jsonObj.getInt("pageSize");
				pageNo = jsonObj.getInt("currentPage");
				totalCount = jsonObj.getInt("totalCount");
				totalPage = jsonObj.getInt("totalPage");
				if (pageNo == totalPage) {
					lv_circle_list.setPullLoadEnable(false);
				} else {
					lv_circle_list.setPullLoadEnable(true);
				}
				JSONArray listdata = null;
				if (jsonObj.has("listdata")) {
					listdata = jsonObj.getJSONArray("listdata");
				}
				if (listdata == null || listdata.length() == 0) {
					if (dishes == null) {
						setListViewNoData(lv_circle_list);
					}
				} else {
					if (dishes == null) {
						dishes = JSONUtil.toBeans(listdata, Dishes.class);
						dishAdapter = new SearchResultAdapter(HomeSearchActivity.this, dishes);
						lv_circle_list.setAdapter(dishAdapter);
					} else {
						dishes.addAll(JSONUtil.toBeans(listdata, Dishes.class));
						dishAdapter.notifyDataSetChanged();
					}
				}
				saveKeywords(et_search.getText().toString().trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	/**
	 * 搜索商品
	 */
	private void searchGoods() {
		String name = et_search.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast("请输入查询的商品名称");
		} else {
			SearchGoodsVO vo = new SearchGoodsVO(pageNo, pageSize, name);
			vo.request(getApplication(), "getGoods", this);
		}
	}

	/**
	 * 查询商品代理
	 * 
	 * @param json
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "getGoods")
	public void getGoods(JSONObject json) {
		// Follows the same flow as getCircles, with paging and rows under data.goods filling
		// goods.
		stopLoad();
		pageNo--;
		if (!isNetWorkAvailable()) {
			showToast(getString(R.string.check_net));
			return;
		}
		if (json == null) {
			if (goods == null) {
				setListViewNoData(lv_circle_list);
			}
			return;
		}
		try {
			String result = json.getString("result");
			if ("1".equals(result)) {
				String desc = json.getString("desc");
				showToast(desc);
				if (goods == null) {
					setListViewNoData(lv_circle_list);
				}
			} else if ("0".equals(result)) {// 成功
				JSONObject jsonObj = json.getJSONObject("data");
				jsonObj = jsonObj.getJSONObject("goods");
				pageSize = jsonObj.getInt("pageSize");
				pageNo = jsonObj.getInt("currentPage");
				totalCount = jsonObj.getInt("totalCount");
				totalPage = jsonObj.getInt("totalPage");
				if (pageNo == totalPage) {
					lv_circle_list.setPullLoadEnable(false);
				} else {
					lv_circle_list.setPullLoadEnable(true);
				}
				JSONArray listdata = null;
				if (jsonObj.has("listdata")) {
					listdata = jsonObj.getJSONArray("listdata");
				}
				if (listdata == null || listdata.length() == 0) {
					if (goods == null) {
						setListViewNoData(lv_circle_list);
					}
				} else {
					if (goods == null) {
						goods = JSONUtil.toBeans(
								listdata, Goods.class);
						goodsAdapter = new GoodsSearchListAdapter(
								HomeSearchActivity.this, goods);
						lv_circle_list.setAdapter(goodsAdapter);
					} else {
						goods.addAll(JSONUtil.toBeans(listdata, Goods.class));
						goodsAdapter.notifyDataSetChanged();
					}
				}
				saveKeywords(et_search.getText().toString().trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Replaces the list's adapter with a single-row placeholder and turns off pull-to-load. It
	 * then rewrites the heading with the no-result suffix highlighted, using the same 8-character
	 * cut as toSearch.
	 */
	private void setListViewNoData(XListView listView) {
		ArrayList<String> data = new ArrayList<String>();
		data.add("暂无数据");
		NoDataAdapter adapter = new NoDataAdapter(this, data);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		String txt = et_search.getText().toString().trim();
		if (txt.length() > 8) {
			txt = txt.substring(0, 8) + "...";
		}
		String showText = MessageFormat.format("搜索：{0}“{1}”无显示结果", (type == 1?"全部":(type == 2?"菜谱":(type == 3?"圈子":(type == 4?"商品":"")))), txt);
		// 字体高亮显示改变字体颜色
		SpannableString ss = new SpannableString(showText);
		ss.setSpan(
				new ForegroundColorSpan(Color.parseColor("#889f6f")),
				showText.indexOf("无显示结果"),
				showText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_search_text.setText(ss);
	}
	private void saveKeywords(String keyword) {
		// Rebuilds the whole stored history as a JSON array of keyword and inputTime pairs and
		// writes it back under this class's name, so the saved copy mirrors searchKeywords. The
		// history panel is hidden because results are now showing.
		ll_history.setVisibility(View.GONE);
		JSONArray result = new JSONArray();
		if (searchKeywords != null && searchKeywords.size()>0) {
			boolean contains = false;
			Long time;
			   	for (int i = 0; i < searchKeywords.size(); i++) {
					SearchKeyword temp = searchKeywords.get (i);
					// A keyword already present only has its inputTime moved to now, so repeating
					// a search adds no duplicate. Every existing entry, matched or not, is copied
					// into the array.
					if (temp.getKeyword().equals(keyword)) {
						temp.setInputTime (new Date().getTime());
						contains = true;
					}
					try {
					   JSONObject json=new JSONObject();
					    json.put("keyword", temp.getKeyword());
					    json.put("inputTime", temp.getInputTime());
					    result.put(json);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			// A new keyword is appended with the current time to both the array and the list.
			if (!contains) {
				try {
					JSONObject json=new JSONObject();
					json.put("keyword", keyword);
					time = new Date().getTime();
					json.put("inputTime", time);
					result.put(json);
					SearchKeyword temp= new SearchKeyword();
					temp.setKeyword(keyword);
					temp.setInputTime(time);
					searchKeywords.add(temp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// With no history yet, a new list is created holding only this keyword.
			try {					
				JSONObject json=new JSONObject();
				json.put("keyword", keyword);
				Long time = new Date().getTime();
				json.put("inputTime", time);
				result.put(json);
				searchKeywords = new ArrayList<SearchKeyword>();
				SearchKeyword temp= new SearchKeyword();
				temp.setKeyword(keyword);
				temp.setInputTime(time);
				searchKeywords.add(temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The list is not shown again here; initHistory reads searchKeywords from memory the next
		// time the type changes.
		ConfigInfo.getInstance().saveSearchKeyword(HomeSearchActivity.class.getName(),result.toString());
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("circle", circle);
		outState.putSerializable("good", good);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the login screen opens the stored row; a cancelled login leaves the
		// user on the results.
		switch (requestCode) {
		case requestCode_login_for_circle:
			if (resultCode == RESULT_OK) {
				startCircleHome();
			}
			break;
		case requestCode_login_for_goods:
			if (resultCode == RESULT_OK) {
				startGoodsDetail();
			}
			break;
		}
	}

}
