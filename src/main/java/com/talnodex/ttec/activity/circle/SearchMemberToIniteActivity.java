/*
 * Lets the user search users by name and invite the selected ones into the circle passed in the
 * "circle" intent extra. Past search words are read from ConfigInfo under this class's name, shown
 * 20 per page, and written back after each answered search. A search starts from the keyboard
 * action key or a tapped history row, then runs toSearch, onLoadMore and getCircleMembers, which
 * sends a "getUsers" request. Its reply reaches getUsers, which fills data and builds the list
 * adapter. The invite button sends the checked ids as "inviteMembers", and a successful reply ends
 * the screen with RESULT_OK.
 */
package com.talnodex.ttec.activity.circle;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.NoDataAdapter;
import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.adapter.Circle.CircleSearchInviteMemberAdapter;
import com.talnodex.ttec.adapter.SearchKeywordAdapter;
import com.talnodex.ttec.custom.model.circle.CircleInviteMemberByNameVO;
import com.talnodex.ttec.custom.model.circle.InviteMemberVO;
import com.talnodex.ttec.custom.view.XListView;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.model.FocusMember;
import com.talnodex.ttec.model.SearchKeyword;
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
 * 搜索要邀请的用户
 */
public class SearchMemberToIniteActivity extends BaseActivity implements XListView.IXListViewListener{
	/**搜索词编辑框*/
	private EditText et_search;
	/**搜索及取消搜索布局*/
	private LinearLayout ll_search_result;
	/**取消搜索*/
	private TextView tv_cancel_search;
	/**搜索结果*/
	private TextView tv_search_text;
	/**搜索结果列表*/
	private XListView lv_circle_list;
	/**图片下载*/
	private ImageLoader imageLoader;
	/**邀请按钮*/
	private Button btn_invite;
	/**数据集合*/
	private ArrayList<FocusMember> data;
	/**传递值*/
	private Circle circle;
	/**列表适配器*/
	private CircleSearchInviteMemberAdapter adapter;
	/**历史搜索词*/
	private ArrayList<SearchKeyword> searchKeywords;
	/**历史搜索*/
	private LinearLayout ll_history;
	/**历史搜索列表*/
	private XListView lv_history;
	/**历史搜索词列表适应*/
	private SearchKeywordAdapter searchKeywordAdapter;
	//------------------------------------------------历史搜索词分页参数--------------------------------------------------
	/***总数*/
    private int historyCount = 0;
    /**每页分页*/
    private int historyPageSize = 20;
    /**页码*/
    private int historyPageNo = 1;
    /**总页数*/
    private int historyTotalPage = 0;
    /**历史搜索词分页数据*/
    private ArrayList<SearchKeyword> searchKeywordsForPaging = new ArrayList<SearchKeyword>();
	/**
	 * 界面初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_search_for_invite);
		et_search = (EditText) findViewById(R.id.et_search);
		ll_search_result = (LinearLayout) findViewById(R.id.ll_search_result);
		tv_cancel_search = (TextView) findViewById(R.id.tv_cancel_search);
		tv_search_text = (TextView) findViewById(R.id.tv_search_text);
		lv_circle_list = (XListView) findViewById(R.id.lv_circle_list);
		btn_invite = (Button) findViewById(R.id.btn_invite);
		ll_history = (LinearLayout) findViewById(R.id.ll_history);
		lv_history = (XListView) findViewById(R.id.lv_history);
		/**
		 * 读取历史搜索关键词
		 */
		try{
			// History is one JSON array string kept under this class's name, the same key
			// saveKeywords writes to. A parse failure is caught below and skips the rest of the
			// history setup, while onCreate goes on.
			JSONArray jsonArray = new JSONArray(ConfigInfo.getInstance().getSearchKeyword(SearchMemberToIniteActivity.class.getName()));
    		searchKeywords = (ArrayList<SearchKeyword>)JSONUtil.toBeans(jsonArray, SearchKeyword.class);
    		if(searchKeywords != null && searchKeywords.size() > 0){
    			// Orders the words by SearchKeyword's own comparison before the pages are cut, so
    			// page 1 holds the first 20 in that order.
    			Collections.sort(searchKeywords);
    			
    			historyCount = searchKeywords.size();
    	        // Page count is the quotient rounded up, e.g. 45 keywords at 20 per page
    	        // gives 3 pages, and 40 keywords give 2 pages.
    	        historyTotalPage = (historyCount + historyPageSize - 1) / historyPageSize;
    	        // Pull-to-load is offered only when more than one page exists; with 45 words there
    	        // are 3 pages and historyPageNo is 1, so it is enabled.
    	        if(historyPageNo >= historyTotalPage){
    	            lv_history.setPullLoadEnable(false);
    	        }else{
    	            lv_history.setPullLoadEnable(true);
    	        }
    	        // With one page the list holds at most 20 words and all are added; otherwise only
    	        // indices 0 to 19 are shown at first.
    	        if (historyTotalPage == 1) {
    	            searchKeywordsForPaging.addAll(searchKeywords);
    	        } else{
    	            searchKeywordsForPaging.addAll(searchKeywords.subList(0, historyPageSize));
    	        }
    			
    			searchKeywordAdapter = new SearchKeywordAdapter(this, searchKeywordsForPaging);
    			lv_history.setAdapter(searchKeywordAdapter);;
    	        
    	        lv_history.setPullRefreshEnable(false);
    	        lv_history.setXListViewListener(new XListView.IXListViewListener() {
    	        	/**
    	        	 * 加载更多
    	        	 */
    	            public void onLoadMore() {
    	                // On the last page the indicators are stopped and nothing is added.
    	                if (historyPageNo >= historyTotalPage) {
    	                	lv_history.stopRefresh();
    	                	lv_history.stopLoadMore();
    	                	lv_history.setRefreshTime("刚刚");
    	                }else{
    	                    historyPageNo++;
    	                    // The end index is capped at historyCount; with 45 words, page 2 adds
    	                    // subList(20, 40) and page 3 adds subList(40, 45), because 45 is less
    	                    // than 60.
    	                    searchKeywordsForPaging.addAll(searchKeywords.subList(historyPageSize * (historyPageNo -1),historyCount < historyPageNo * historyPageSize ? historyCount : historyPageNo * historyPageSize));
    	                    searchKeywordAdapter.notifyDataSetChanged();
    	                    lv_history.stopLoadMore();
    	                    if(historyPageNo >= historyTotalPage){
    	                    	lv_history.setPullLoadEnable(false);
    	                    }else{
    	                    	lv_history.setPullLoadEnable(true);
    	                    }
    	                }
    	            }
    	            public void onRefresh() {
    	                
    	            }
    	        });
    	        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    				public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
    	                if(searchKeywordsForPaging != null && searchKeywordsForPaging.size() >= 0){
    	                	// List positions are one ahead of searchKeywordsForPaging, so position
    	                	// 1 maps to index 0; the chosen word fills the box and the search runs
    	                	// at once.
    	                	et_search.setText(searchKeywordsForPaging.get((Integer)position - 1).getKeyword());
    						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    		 				toSearch();
    	                }
    				}
    			});
    			
    			ll_history.setVisibility(View.VISIBLE);
    		}else{
    			ll_history.setVisibility(View.GONE);
    		}
		}catch(Exception e){
			e.printStackTrace();
		}
		/**
		 * 搜索响应事件
		 */
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts the Enter key, Done or Search, and consumes the event so the box doesn't
				// handle it again.
				if(actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH){
					// Hardware Enter reports IME_NULL on key down and again on key up; only the
					// down starts a search.
					if(event == null || event.getAction() == KeyEvent.ACTION_DOWN){
						toSearch();
					}
					return true;
				}
				return false;
			}
		});
		/**
		 * 取消搜索
		 */
		tv_cancel_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
				setResult(RESULT_CANCELED);
			}
		});
		/**
		 * 邀请按钮
		 */
		btn_invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getSelections is indexed like data, so selections [true, false, true] send the
				// ids of data[0] and data[2]; adapter and data exist once getUsers has built a
				// result list, which is also when the button is made visible.
				JSONArray ids = new JSONArray();
				int index = 0;
				for(boolean item : adapter.getSelections()){
					if(item){
						ids.put(data.get(index).getId());
					}
					index++;
				}
				// With nothing checked no request is sent and no dialog opens.
				if(ids.length() > 0){
					createDialog("正在处理...");
					InviteMemberVO vo = new InviteMemberVO(circle.getId(), ids , 1);
					vo.request(getApplication(), "inviteMembers", SearchMemberToIniteActivity.this);
				}
			}
		});
		
		lv_circle_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// The size limit is checked only when a row is about to be checked; unchecking is
				// always allowed. With currentSize 45 and maxSize 50, four checked rows give 49,
				// so a fifth is allowed, and five give 50, so a sixth is refused.
				if(!adapter.getSelections().get(position - 1)){
					List<Boolean> selections = adapter.getSelections();
					int selectCount = 0;
					for(boolean item :selections){
						if(item){
							selectCount ++;
						}
					}
					if(circle.getCurrentSize() + selectCount >= circle.getMaxSize()){
						showToast("邀请人数已达上限");
						return ;
					}
				}
				adapter.getSelections().set(position - 1, !adapter.getSelections().get(position - 1));
				adapter.notifyDataSetChanged();
				int selections = 0;
				for (boolean item :adapter.getSelections()) {
					if(item){
						selections ++;
					}
				}
			}
		});
		
		
		imageLoader = ImageLoader.getInstance();
		
		// Both pull gestures are off for results; toSearch calls onLoadMore directly instead.
		lv_circle_list.setPullLoadEnable(false);
		lv_circle_list.setPullRefreshEnable(false);
		lv_circle_list.setXListViewListener(this);
		
		try{
			// circle is read by getCircleMembers, the invite button and the size check, so those
			// need it to be present.
			circle = (Circle) this.getIntent().getSerializableExtra("circle");;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 搜索用户信息
	 */
 	private void toSearch() {
 		String key = et_search.getText().toString().trim();
		if(TextUtils.isEmpty(key)){
			ll_search_result.setVisibility(View.GONE);
		}else{
			// Shortens only the shown text, so "abcdefghij" shows as "abcdefgh...";
			// getCircleMembers reads the full text again from the box.
			if(key.length() > 8){
				key = key.substring(0, 8) + "...";
			}
			String showText = MessageFormat.format("搜索 “{0}” 显示结果", key);
			
			SpannableString ss = new SpannableString(showText);
			// Colours the span from the trailing phrase's index to the end of the string.
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#889f6f")), showText.indexOf("显示结果"), showText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_search_text.setText(ss);
			// Setting data to null marks a fresh search, so getUsers shows the empty placeholder
			// if this search finds nothing, even when an earlier search had results.
			data = null;
			// Goes through onLoadMore so the network check runs before any request.
			onLoadMore();
			ll_search_result.setVisibility(View.VISIBLE);
		}
	}
 	
	public void onRefresh() {
		
	}
	
	/**
	 * Also the list's load callback; without a network it only stops the indicators and shows a
	 * toast.
	 */
	public void onLoadMore() {
		if(!isNetWorkAvailable()){
			lv_circle_list.stopRefresh();
			lv_circle_list.stopLoadMore();
			showToast(getString(R.string.check_net));
		}else{
			getCircleMembers();
		}
	}
	
 	private void stopLoad(){
 		lv_circle_list.stopRefresh();
 		lv_circle_list.stopLoadMore();
 		lv_circle_list.setRefreshTime("刚刚");
 	}
 	
 	/**
 	 * 按名称查找可邀请用户
 	 */
 	private void getCircleMembers() {
 		String name = et_search.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			showToast("请输入查询的用户名称");
		}else{
			createDialog("正在加载...");
			// One request per search; its reply replaces the list rather than adding to it.
			CircleInviteMemberByNameVO vo = new CircleInviteMemberByNameVO(1, 40, circle.getId(), 1, name);
			vo.request(getApplication(), "getUsers", this);
		}
 	}
 	
 	/**
 	 * 查找可邀请用户列表
 	 * @param json 接口返回参数
 	 */
 	@Response(thread=ResponseInvokThread.UI_THREAD, value = "getUsers")
 	public void getUsers(JSONObject json){
 		dismissDialog();
 		// Indicators and dialog are cleared first, so every branch below leaves the list idle.
 		stopLoad();
 		if(!isNetWorkAvailable()){
 			showToast(getString(R.string.check_net));
 		}else if(json == null){
 			if(data == null){
 				setListViewNoData(lv_circle_list);
 			}
 		}else{
 			try {
				String result = json.getString("result");
				// A "1" result shows the server's desc text, "0" carries data.userList, and any
				// other value changes nothing.
				if("1".equals(result)){
					String desc = json.getString("desc");
					showToast(desc);
					if(data == null){
		 				setListViewNoData(lv_circle_list);
		 			}
				}else if("0".equals(result)){
					JSONArray listdata = json.getJSONObject("data").getJSONArray("userList");
					if(listdata != null && listdata.length() != 0){
						btn_invite.setVisibility(View.VISIBLE);
						// A new adapter is built on each non-empty result, so earlier checked rows
						// are dropped along with the old list.
						data = (ArrayList<FocusMember>) JSONUtil.toBeans(listdata, FocusMember.class);
						
						adapter = new CircleSearchInviteMemberAdapter(SearchMemberToIniteActivity.this, data, imageLoader);
						lv_circle_list.setAdapter(adapter);
					}else{
						if(data == null){
			 				setListViewNoData(lv_circle_list);
			 			}
					}
					
					/**
		 			 * 保存历史搜索关键词
		 			 */
					saveKeywords(et_search.getText().toString().trim());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
 		}
 	}
 	
 	/**
	 * 保存历史搜索关键词
	 * @param keyword 关键词
	 */
	private void saveKeywords(String keyword){
		// History is hidden after the first answered search and is not shown again on this screen.
		ll_history.setVisibility(View.GONE);
		JSONArray result = new JSONArray();
		if(searchKeywords != null &&  searchKeywords.size() > 0){
			boolean contains = false;
			// One pass both refreshes the time of a matching word and copies every entry into
			// result, so a repeated word is updated rather than added twice.
			for(int i=0; i < searchKeywords.size() ;i++){
				SearchKeyword old = searchKeywords.get(i);
				if(old.getKeyword().equals(keyword)){
					old.setInputTime(new Date().getTime());
					contains = true;
				}
				try{
					JSONObject item = new JSONObject();
					item.put("keyword", old.getKeyword());
					item.put("inputTime", old.getInputTime());
					result.put(item);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// A new word is added to both the JSON and the in-memory list; the paged list shown on
			// screen is not changed.
			if(!contains){
				try{
					JSONObject item = new JSONObject();
					item.put("keyword", keyword);
					Long time = new Date().getTime();
					item.put("inputTime", time);
					result.put(item);
					SearchKeyword temp = new SearchKeyword();
					temp.setKeyword(keyword);
					temp.setInputTime(time);
					searchKeywords.add(temp);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}else{
			// No history yet: start the in-memory list with this one word so a later save in the
			// same session keeps it.
			try{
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
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Replaces the stored string with the whole list; order is restored by the sort the next
		// time the screen is created.
		ConfigInfo.getInstance().saveSearchKeyword(SearchMemberToIniteActivity.class.getName(), result.toString());
	}
	
 	/**
 	 * 当搜索结果没有的时候显示效果
 	 */
 	private void setListViewNoData( XListView listView) {
 		// Nothing can be checked, so the invite button is hidden.
 		btn_invite.setVisibility(View.GONE);
        ArrayList<String> data = new ArrayList<String>();
        data.add("暂无数据");
        // The placeholder adapter holds one message row and takes the list's place.
        NoDataAdapter adapter = new NoDataAdapter(this, data);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        
        String key = et_search.getText().toString().trim();
		if(key.length() > 8){
			key = key.substring(0, 8) + "...";
		}
		// Uses the same 8-character cut as toSearch, so both messages show the same word.
		String showText = MessageFormat.format("搜索 “{0}” 无显示结果", key);
		SpannableString ss = new SpannableString(showText);
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("#889f6f")), showText.indexOf("无显示结果"), showText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_search_text.setText(ss);
		
    }
	
 	/**
 	 * 邀请
 	 * @param json 接口返回参数
 	 */
 	@Response(thread=ResponseInvokThread.UI_THREAD, value = "inviteMembers")
 	public void inviteMembers(JSONObject json){
 		dismissDialog();
 		// With no network the toast shows and the screen stays open.
 		if(!isNetWorkAvailable()){
 			showToast(getString(R.string.check_net));
 		}else if(json == null){
 			
 		}else{
 			try {
				String result = json.getString("result");
				if("1".equals(result)){
					String desc = json.getString("desc");
					showToast(desc);
				}else if("0".equals(result)){
					// Reports success to the caller with RESULT_OK and closes; a "1" reply keeps
					// the screen and the checked rows.
					showToast("邀请成功");
					setResult(Activity.RESULT_OK);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
 		}
 	}
 	
	@Override
	public void onBackPressed() {
		// The caller receives RESULT_CANCELED whenever this screen is left with the back key.
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
	}
}
