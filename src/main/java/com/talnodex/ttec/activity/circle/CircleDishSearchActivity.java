/*
 * Searches a circle's dishes or members by name, keeps a local history of past keywords, and lets
 * the user recommend, unrecommend or delete dishes found. The history is read from ConfigInfo
 * under this class's name and fed to lv_history in pages of 20. A search runs toSearch, then
 * onLoadMore, then searchDish, which sends a request; its reply arrives in getDishes, which fills
 * data and then rewrites the history through saveKeywords. Recommend and delete requests store the
 * chosen row in recommendPosition or delPosition, and the matching @Response callback reads that
 * field to update data in place. The circle extra from the Intent supplies the id for every
 * request.
 */
package com.talnodex.ttec.activity.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.NoDataAdapter;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.activity.MenuDetailActivity;
import com.talnodex.ttec.adapter.Circle.CircleSearchDishListAdapter;
import com.talnodex.ttec.adapter.Circle.CircleSearchDishListAdapter.AdapterOperation;
import com.talnodex.ttec.adapter.SearchKeywordAdapter;
import com.talnodex.ttec.custom.model.circle.CircleDishDeleteVO;
import com.talnodex.ttec.custom.model.circle.CircleDishRecommendVO;
import com.talnodex.ttec.custom.model.circle.CircleDishSearchVO;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.custom.view.XListView.IXListViewListener;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.model.CircleDish;
import com.talnodex.ttec.model.SearchKeyword;
import com.talnodex.ttec.utils.BitmapHelper;
import com.talnodex.ttec.utils.JSONUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the XListView listener for the result list, whose onLoadMore is also called directly
 * by toSearch to start a search.
 */
public class CircleDishSearchActivity extends BaseActivity implements IXListViewListener{
	
	/**标题栏搜索框*/
	private LinearLayout ll_search;
    private TextView tv_type;
    private EditText et_search;
    
	/**搜索框下方区域*/
	private LinearLayout ll_search_result;
	private TextView tv_cancel_search;
	private TextView tv_search_text;
	private XListView lv_circle_list;
	
	/**搜索记录*/
	private LinearLayout ll_history;
	private XListView lv_history;		//最近搜索
	/**
	 * Paging state for the history list; historyPageNo starts at 1 because onCreate loads the
	 * first page before any load-more.
	 */
	private int historyCount = 0;
	private int historyPageSize = 20;
	private int historyPageNo = 1;
	private int historyTotalPage = 0;
	private ArrayList<SearchKeyword> searchKeywords;						//全部最近搜索
	/**
	 * The adapter is built on this very list, so pages are appended to it in place and the list is
	 * never replaced.
	 */
	private ArrayList<SearchKeyword> searchKeywordsForPaging = new ArrayList<SearchKeyword>();		//对最近搜索进行分页，在ListView中显示
	private SearchKeywordAdapter searchKeywordAdapter;
	
	private ImageLoader imageLoader;
	private Circle circle;
	
	/**
	 * Null means the current search has not yet shown any results; getDishes shows the no-data row
	 * only in that case, and toSearch resets it to null before each new search.
	 */
	private ArrayList<CircleDish> data;
	private CircleSearchDishListAdapter adapter;
	
	/**
	 * Sent with every search request and also chooses which empty-input toast searchDish shows.
	 */
	private int type = 1; //菜谱-1,成员-2
	
	/**
	 * Set just before a request is sent and read by its callback, which uses whichever position
	 * was stored last.
	 */
	private int recommendPosition = -1;
	private int delPosition = -1;
	
	private AdapterOperation adapterOperation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_dish_search);
		
		// Required: searchDish and all three operations read circle.getId().
		circle = (Circle) getIntent().getSerializableExtra("circle");
		
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		tv_type = (TextView) findViewById(R.id.tv_type);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setHint("请输入菜名");
		ll_search_result = (LinearLayout) findViewById(R.id.ll_search_result);
		tv_cancel_search = (TextView) findViewById(R.id.tv_cancel_search);
		tv_search_text = (TextView) findViewById(R.id.tv_search_text);
		lv_circle_list = (XListView) findViewById(R.id.lv_circle_list);

		
		ll_history = (LinearLayout) findViewById(R.id.ll_history);
		lv_history = (XListView) findViewById(R.id.lv_history);
		
		try {
			// An exception anywhere in this block is only printed, leaving the history panel in
			// its layout state.
			JSONArray jsonArray = new JSONArray(ConfigInfo.getInstance().getSearchKeyword(CircleDishSearchActivity.class.getName()));
			searchKeywords = (ArrayList<SearchKeyword>) JSONUtil.toBeans(jsonArray, SearchKeyword.class);
			if(searchKeywords != null && searchKeywords.size() > 0){
				// Ordered by SearchKeyword's own comparison, so the first page holds whatever
				// entries that ordering puts first.
				Collections.sort(searchKeywords);
				
				historyCount = searchKeywords.size();
				// Every non-empty history has at least one page, rounding up; for example, 45
				// keywords at 20 per page gives 3 pages and 40 gives 2.
				historyTotalPage = (historyCount + historyPageSize - 1) / historyPageSize;
				// Pull-to-load is offered only while unread pages remain; a single page disables
				// it at once.
				if(historyPageNo >= historyTotalPage){
					lv_history.setPullLoadEnable(false);
				}else{
					lv_history.setPullLoadEnable(true);
				}
				
				// With one page everything is shown; otherwise only the first historyPageSize
				// entries, e.g. 0 to 19 out of 45.
				if(historyTotalPage == 1){
					searchKeywordsForPaging.addAll(searchKeywords);
				}else{
					searchKeywordsForPaging.addAll(searchKeywords.subList(0, historyPageSize));
				}
				searchKeywordAdapter = new SearchKeywordAdapter(this, searchKeywordsForPaging);
				lv_history.setAdapter(searchKeywordAdapter);
				lv_history.setPullRefreshEnable(false);
				lv_history.setXListViewListener(new IXListViewListener() {
					
					@Override
					public void onRefresh() {
						
					}
					
					@Override
					public void onLoadMore() {
						// At the last page this only clears the loading indicators and adds
						// nothing.
						if(historyPageNo  >= historyTotalPage){
							lv_history.stopRefresh();
							lv_history.stopLoadMore();
							lv_history.setRefreshTime("刚刚");
						}else{
							historyPageNo ++;
							// The end index is capped at historyCount; with 45 keywords, page 3
							// appends subList(40, 45) rather than running past the end to 60.
							searchKeywordsForPaging.addAll(searchKeywords.subList(historyPageSize * (historyPageNo-1), historyCount < historyPageNo * historyPageSize ? historyCount : historyPageNo * historyPageSize));
							searchKeywordAdapter.notifyDataSetChanged();
							lv_history.stopLoadMore();
							if(historyPageNo  >= historyTotalPage){
								lv_history.setPullLoadEnable(false);
							}else{
								lv_history.setPullLoadEnable(true);
							}
						}
					}
				});
				lv_history.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(searchKeywordsForPaging != null && searchKeywordsForPaging.size() >= 0){
							// Indexing uses position minus one, so a click at position 1 picks the
							// first keyword shown.
							et_search.setText(searchKeywordsForPaging.get(position-1).getKeyword());
							// The keyboard is hidden before the search so that the results area is
							// not covered.
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
									Context.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							toSearch();
						}
					}
				});
				ll_history.setVisibility(View.VISIBLE);
			}else{
				ll_history.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		imageLoader = ImageLoader.getInstance();
		
		tv_type.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view = getLayoutInflater().inflate(R.layout.layout_circle_dish_select_type_popwindow, null, false);
				TextView tv_type_member = (TextView) view.findViewById(R.id.tv_type_member);
				TextView tv_type_dish = (TextView) view.findViewById(R.id.tv_type_dish);
				
				// Width is 120dp converted to pixels; passing true makes the popup focusable.
				final PopupWindow popupWindow = new PopupWindow(view, BitmapHelper.dip2px(CircleDishSearchActivity.this, 120), LayoutParams.WRAP_CONTENT, true);
				popupWindow.setOutsideTouchable(true);
				// A background drawable is set along with outside-touchable so that a tap outside
				// the popup dismisses it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				
				tv_type_member.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(popupWindow != null && popupWindow.isShowing()){
							popupWindow.dismiss();
						}
						// Only the mode and hint change; no search is rerun, so the new type
						// applies from the next search.
						type = 2;
						et_search.setHint("请输入成员名…");
						tv_type.setText("成员");
					}
				});
				tv_type_dish.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(popupWindow != null && popupWindow.isShowing()){
							popupWindow.dismiss();
						}
						type = 1;
						et_search.setHint("请输入菜名");
						tv_type.setText("菜名");
					}
				});
				popupWindow.showAsDropDown(ll_search);
			}
		});
		
		et_search.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
			    // Enter from a hardware keyboard arrives as IME_NULL with a KeyEvent, while
			    // soft-keyboard Done or Search actions arrive with a null event.
			    if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE 
			    		|| actionId == EditorInfo.IME_ACTION_SEARCH) {
			    	// Hardware Enter reports IME_NULL on key down and again on key up; only the
			    	// down starts a search.
			    	if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			    		toSearch();
			    	}
			        handled = true;
			    }
			    return handled;
			}
		});
		
		tv_cancel_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				
				// Finishes with RESULT_CANCELED for the calling activity.
				finish();
				setResult(Activity.RESULT_CANCELED);
			}
		});
		
		// Results arrive in one request with no pull paging, so both pull gestures are turned off
		// here.
		lv_circle_list.setPullLoadEnable(false);
		lv_circle_list.setPullRefreshEnable(false);
		lv_circle_list.setXListViewListener(this);
		
		
		// The adapter calls these with row positions that index data directly.
		adapterOperation = new AdapterOperation() {

			@Override
			public void recommend(int position) {
				operateRecommend(position);
			}

			@Override
			public void del(int position) {
				delCircleDish(position);
			}

			@Override
			public void onItemClick(int position) {
				// A click before any results have loaded does nothing.
				if(data == null){
					return;
				}
				Intent intent = new Intent();
				CircleDish circleDish = data.get(position);
				intent.putExtra("data", circleDish);
				intent.putExtra("dishesId", circleDish.getCookbookId());
				intent.setClass(CircleDishSearchActivity.this, MenuDetailActivity.class);
				startActivity(intent);
			}
		};
	}
	
	private void toSearch(){
		String txt = et_search.getText().toString().trim();
		// Empty or blank input hides the results area and sends no request.
		if(TextUtils.isEmpty(txt)){
			ll_search_result.setVisibility(View.GONE);
		}else{
			// Long queries are cut for the header, e.g. a 12-character query shows its first 8
			// characters followed by "...".
			if(txt.length() > 8){
				txt = txt.substring(0, 8)+"...";
			}
			String showText = MessageFormat.format("搜索 “{0}” 显示结果", txt);
			SpannableString ss = new SpannableString(showText);
			// Only the trailing phrase, from its index to the end of the text, is colored.
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#889f6f")), showText.indexOf("显示结果"), showText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_search_text.setText(ss);
			// Clearing data first lets getDishes show the no-data row if this search fails or
			// comes back empty, even after earlier results.
			data = null;
			onLoadMore();
			ll_search_result.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		
	}

	/**
	 * When offline this clears the list indicators and warns instead of sending a request.
	 */
	@Override
	public void onLoadMore() {
		if(!isNetWorkAvailable()){
			lv_circle_list.stopRefresh();
			lv_circle_list.stopLoadMore();
			showToast(getString(R.string.check_net));
		}else{
			searchDish();
		}
		
	}
	
	/**
	 * Clears both list indicators and sets the label shown for the last refresh time.
	 */
	private void stopLoad(){
		lv_circle_list.stopRefresh();
		lv_circle_list.stopLoadMore();
		lv_circle_list.setRefreshTime("刚刚");
	}
	
	private void searchDish(){
		String name = et_search.getText().toString().trim();
		// searchDish runs again through onLoadMore, so it repeats the blank-input check itself.
		if(TextUtils.isEmpty(name)){
			if(type == 1){
				showToast("请输入菜名");
			}else{
				showToast("请输入成员名称");
			}
		}else{
			CircleDishSearchVO vo = new CircleDishSearchVO(1, 1000, circle.getId(), type, name);
			// The tag passed here matches the @Response value on getDishes below.
			vo.request(getApplication(), "getDishes", this);
		}
	}
	
	@Response(thread = ResponseInvokThread.UI_THREAD, value="getDishes")
	public void getDishes(JSONObject json){
		// Indicators are cleared first so they stop on every path, errors included.
		stopLoad();
		if(!isNetWorkAvailable()){
			showToast(getString(R.string.check_net));
		}else{
			if(json == null){
				if(data == null){
					setListViewNoData(lv_circle_list);
				}
			}else{
				try {
					String result = json.getString("result");
					// A result of 1 is a server-side failure with a message in desc, and a result
					// of 0 is success; any other value is ignored.
					if("1".equals(result)){
						String desc = json.getString("desc");
						showToast(desc);
						if(data == null){
							setListViewNoData(lv_circle_list);
						}
					}else if("0".equals(result)){
						JSONObject dataJson = json.getJSONObject("data");
						JSONArray listdata = dataJson.getJSONArray("groupCookbooks");
						// An empty list keeps any rows already shown and falls back to the no-data
						// row only when data is null.
						if(listdata == null || listdata.length() == 0){
							if(data == null){
								setListViewNoData(lv_circle_list);
							}
						}else{
							// A new adapter is built because data is replaced by a new list rather
							// than refilled.
							data = (ArrayList<CircleDish>) JSONUtil.toBeans(listdata, CircleDish.class);
							adapter = new CircleSearchDishListAdapter(CircleDishSearchActivity.this, data, circle, imageLoader);
							adapter.setAdapterOperation(adapterOperation);
							lv_circle_list.setAdapter(adapter);
						}
						// Runs on every successful reply, including one with no matches, so empty
						// searches are still recorded.
						saveKeywords(et_search.getText().toString().trim());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**保存搜索记录*/
	private void saveKeywords(String keyword){
		// The history panel is hidden once a search has succeeded, so the history list is not
		// refreshed here.
		ll_history.setVisibility(View.GONE);
		JSONArray result = new JSONArray();
		if(searchKeywords !=  null && searchKeywords.size() > 0){
			boolean contains = false;
			for(int i=0; i<searchKeywords.size(); i++){
				SearchKeyword old = searchKeywords.get(i);
				// Matching is exact and case-sensitive; a repeated keyword only gets a new
				// inputTime, so no duplicate entry is added.
				if(old.getKeyword().equals(keyword)){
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
			if(!contains){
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
		}else{
			// With no history yet, the list is created here so that later searches in this screen
			// go through the branch above.
			try {
				JSONObject item = new JSONObject();
				item.put("keyword", keyword);
				Long time = new Date().getTime();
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
		// The same key onCreate reads from, so the next opening of this screen sees this history.
		ConfigInfo.getInstance().saveSearchKeyword(CircleDishSearchActivity.class.getName(), result.toString());
	}
	
	/**
	 * Replaces the list's adapter with a single placeholder row and rewrites the header to the
	 * no-results form of the query text.
	 */
	private void setListViewNoData(XListView listView){
		ArrayList<String> data = new ArrayList<String>();
		data.add("暂无数据");
		NoDataAdapter adapter = new NoDataAdapter(this, data);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		String txt = et_search.getText().toString().trim();
		// The same 8-character cut as toSearch, so both headers show the query the same way.
		if(txt.length() > 8){
			txt = txt.substring(0, 8)+"...";
		}
		String showText = MessageFormat.format("搜索 “{0}” 无显示结果", txt);
		SpannableString ss = new SpannableString(showText);
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#889f6f")), showText.indexOf("无显示结果"), showText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_search_text.setText(ss);
	}
	
	/**推荐/取消推荐菜谱*/
	private void operateRecommend(int position){
		CircleDish circleDish = data.get(position);
		if(!circleDish.getIsRecommend()){
			boolean hasRecommend = false;
			for(CircleDish dish : data){
				if(dish.getIsRecommend()){
					hasRecommend = true;
					break;
				}
			}
			if(hasRecommend){
				showToast("已有推荐菜谱");
			}else{
				recommendCircleDish(position);
			}
		}else{
			unRecommendCircleDish(position);
		}
	}
	
	/**取消推荐*/
	private void unRecommendCircleDish(int position){
		recommendPosition = position;
		// The dialog stays up until the callback calls dismissDialog.
		createDialog("正在处理...");
		CircleDishRecommendVO vo = new CircleDishRecommendVO(circle.getId(), 1, data.get(position).getId(), false);
		vo.request(getApplication(), "unRecommendDish", this);
	}
	
	@Response(thread = ResponseInvokThread.UI_THREAD, value="unRecommendDish")
	public void unRecommendDish(JSONObject json){
		dismissDialog();
		if(!isNetWorkAvailable()){
			showToast(getString(R.string.check_net));
		}else{
			if(json != null){
				try {
					String result = json.getString("result");
					if("1".equals(result)){
						String desc = json.getString("desc");
						showToast(desc);
					}else if("0".equals(result)){
						showToast("取消推荐成功");
						// The local flag is flipped to match instead of reloading the list.
						data.get(recommendPosition).setIsRecommend(false);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**推荐*/
	private void recommendCircleDish(int position){
		recommendPosition = position;
		createDialog("正在处理...");
		CircleDishRecommendVO vo = new CircleDishRecommendVO(circle.getId(), 1, data.get(position).getId(), true);
		vo.request(getApplication(), "recommendDish", this);
	}
	
	@Response(thread = ResponseInvokThread.UI_THREAD, value="recommendDish")
	public void recommendDish(JSONObject json){
		dismissDialog();
		if(!isNetWorkAvailable()){
			showToast(getString(R.string.check_net));
		}else{
			if(json != null){
				try {
					String result = json.getString("result");
					if("1".equals(result)){
						String desc = json.getString("desc");
						showToast(desc);
					}else if("0".equals(result)){
						showToast("推荐成功");
						// Setting the flag here keeps operateRecommend's one-recommendation check
						// in step with the server.
						data.get(recommendPosition).setIsRecommend(true);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**删除菜谱*/
	private void delCircleDish(int position){
		createDialog("正在处理...");
		// Stored for delDish, which removes the row only after the server confirms.
		delPosition = position;
		CircleDishDeleteVO vo = new CircleDishDeleteVO(circle.getId(), 1, data.get(position).getId());
		vo.request(getApplication(), "delDish", this);
	}
	
	@Response(thread = ResponseInvokThread.UI_THREAD, value="delDish")
	public void delDish(JSONObject json){
		dismissDialog();
		if(!isNetWorkAvailable()){
			showToast(getString(R.string.check_net));
		}else{
			if(json != null){
				try {
					String result = json.getString("result");
					if("1".equals(result)){
						String desc = json.getString("desc");
						showToast(desc);
					}else if("0".equals(result)){
						showToast("删除成功");
						// Removal shifts later rows down one place, so positions taken before this
						// point no longer match the same dishes.
						data.remove(delPosition);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
