package com.talnodex.ttec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;
import cn.talnodex.fowlbreed.network.withlogin.FileUploadVO;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.Constants;
import com.talnodex.ttec.R;
import com.talnodex.ttec.custom.model.MenuAddVo;
import com.talnodex.ttec.custom.view.DialogTwoButton;
import com.talnodex.ttec.holder.ViewHolder;
import com.talnodex.ttec.model.DishesDetail;
import com.talnodex.ttec.model.ImageItem;
import com.talnodex.ttec.model.Ingredient;
import com.talnodex.ttec.model.Step;
import com.talnodex.ttec.utils.Bimp;
import com.talnodex.ttec.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;
import com.norrero.imageutil.PhotoCompressUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the back, finish and clear buttons and for the three popup
 * buttons; onItemClick does nothing.
 */
public class MenuAddActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener, OnItemClickListener{
	private TextView tvTitle;
	private ImageButton ibBack;
	private EditText etDishName, etDescribe;
	private Button btnFinish;
	private CheckBox cbSync;
	private EditText etTips;
	private LinearLayout llMajorIngr, llMinorIngr, llMethod, llPop;
	private PopupWindow pop;
	private GridView gvImages;
	private DishImageAdapter dishImageAdapter;
	private ArrayAdapter categoryAdapter;
	private Spinner spCategory;
	/**
	 * Spinner labels. The selected position, not the label, becomes category and the dish's cate
	 * type, and showBack selects by that number, so reordering this array changes the stored
	 * category codes.
	 */
	private String[] categoryArray = new String[]{"家常菜","川菜","粤菜","东南亚菜","日韩料理","西餐","母婴餐谱","甜点烘培","主食小吃","创意菜","其它"};
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
	 */
	public static MenuAddActivity instance;
	private ImageView ivDishNameClear, ivDescClear;
	
	public static Bitmap bimap;
	/**
	 * Cache folder that every local picture name is relative to; initData sets it and creates the
	 * folder.
	 */
	public static String PIC_PATH;
	/**
	 * TAKE_PHOTO and SELECT_PHOTO come back from the camera or gallery; CROP_PHOTO and STEP_PHOTO
	 * come back from the crop screen, chosen by picType.
	 */
	private static final int SELECT_PHOTO = 2;
	private static final int CROP_PHOTO = 3;
	private static final int TAKE_PHOTO = 1;
	private static final int STEP_PHOTO = 4;
	
	private List<Ingredient> majorIngrList, minorIngrList;
	private List<Step> stepList;
	/**
	 * One slot per dish picture, holding either a local file name or a server path. Slot i matches
	 * Bimp.tempSelectBitmap entry i; deleting shifts later slots left and sets the last one to
	 * null.
	 */
	private String[] picPathArray = new String[3];
	/**
	 * File name for the picture in progress (millis.jpg). It is also the crop output name and gets
	 * a prefix once the crop returns.
	 */
	String name = "";
	/**
	 * The PIC_PATH directory; onActivityResult and cropPhoto build file paths against it.
	 */
	File file = null;
	private InputMethodManager imm;
	
	public static final int TYPE_MAJOR_INGR = 0;
	public static final int TYPE_MINOR_INGR = 1;
	private DishesDetail dishesDetail;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Static, so it is saved in onSaveInstanceState and reset in onDestroy to stop it carrying
	 * over into a later new-recipe screen.
	 */
	public static boolean isEdit = false;
	
	private int category;
	private String dishName, dishDescribe, tips; 
	
	/**
	 * picType 0 sends the next crop to the dish grid and 1 sends it to a step; position is the
	 * step index that receives it.
	 */
	private int picType = 0;
	private int position = 0;
	private boolean isSync = false;
	
	/**
	 * Number of uploads still outstanding; the recipe is posted when a success brings it down to
	 * 0.
	 */
	private int imageCount = 0;
	public static boolean isUpdateSuccess = false;
	
	/**
	 * deletePoi and isAdd only choose which rebuilt rows animate. isDeleteStep is false while a
	 * step rebuild should not animate at all.
	 */
	private int deletePoi;
	private boolean isAdd = true;
	private boolean isDeleteStep = true;
	private int p;
	/**
	 * Static flag that onResume checks so this editor closes when the user comes back to it.
	 */
	public static boolean isSubmitFinish = false;
	
	private View parentView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that code reaching the static instance during creation
		// finds this screen.
		instance = this;
		super.onCreate(savedInstanceState);
		// The saved isEdit is restored before initData; initData sets it again if the intent still
		// carries the dish.
		if(savedInstanceState != null){
			isEdit = savedInstanceState.getBoolean("isEdit");
		}
		parentView = inflater.inflate(R.layout.activity_menu_add, null);
		setContentView(parentView);
		// initData must run first, because initViews builds rows from the lists it fills.
		// onRestoreInstanceState runs later and replaces those lists when the activity is
		// recreated.
		initData();
		initViews();
	}
	
	/**
	 * loader and options are set only here. initData calls this only when a dish was passed in, so
	 * on a new recipe both fields stay null.
	 */
	private void initOptions() {
		loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.default_dishes) // resource or drawable
        .showImageForEmptyUri(R.mipmap.default_dishes) // resource or drawable
        .showImageOnFail(R.mipmap.default_dishes) // resource or drawable
        .cacheInMemory().cacheOnDisc()
        .bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private void initData(){
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Edit mode starts when the extras carry a serialized DishesDetail under "dishes".
		Bundle bd = getIntent().getExtras();
		if(bd != null){
			dishesDetail = (DishesDetail) bd.getSerializable("dishes");
			if(dishesDetail != null){
				isEdit = true;
				initOptions();
			}
		}
		
		PIC_PATH = getExternalCacheDir()+"/ftcPic/";
		file = new File(PIC_PATH);
		if(!file.exists()){
			file.mkdirs();
		}
		
		// Needs PIC_PATH and the loader set above. It fills the dish picture slots before the grid
		// adapter is created below.
		if(isEdit){
			showBackFinishImage();
		}
		
		majorIngrList = new ArrayList<Ingredient>();
		if(isEdit){
			// The new empty list is replaced by the dish's own list object, so edits made in the
			// rows change that list.
			majorIngrList = dishesDetail.getMajorIngrList();
		}else{
			// A new recipe starts with one blank row so there is a row to type into. The list was
			// just created, so its size here is 0.
			if(majorIngrList.size() == 0){
				Ingredient ingr = new Ingredient();
				majorIngrList.add(ingr);
			}
		}
		
		minorIngrList = new ArrayList<Ingredient>();
		if(isEdit){
			minorIngrList = dishesDetail.getMinorIngrList();
		}else{
			if(minorIngrList.size() == 0){
				Ingredient ingr = new Ingredient();
				minorIngrList.add(ingr);
			}
		}
		
		// Each step also needs an ImageItem at the same index in Bimp.stepBitmap, which
		// addStepView reads by position.
		stepList = new ArrayList<Step>();
		if(isEdit){
			stepList = dishesDetail.getMethodList();
			for (int i = 0; i < stepList.size(); i++) {
				String s = PIC_PATH + stepList.get(i).getPicPath();
				final String url = "http://m.recipes.example:80/image/" + stepList.get(i).getPicPath();
				// Every step gets an ImageItem now, empty until its bitmap loads (and when loading
				// fails), because addStepView reads Bimp.stepBitmap by the same index as stepList.
				// The bitmap loads off the UI thread, and is then shown in the step's row.
				final ImageItem image = new ImageItem();
				Bimp.stepBitmap.add(image);
				new Thread(){
					public void run() {
						final Bitmap bm = loader.loadImageSync(url, options);
						if(bm != null){
							runOnUiThread(new Runnable() {
								public void run() {
									image.setBitmap(bm);
									// The step's row shows it while the step is still listed
									// (onDestroy empties Bimp.stepBitmap) and keeps its picture.
									int at = Bimp.stepBitmap.indexOf(image);
									if(at >= 0 && !TextUtils.isEmpty(stepList.get(at).getPicPath())){
										((ImageView) llMethod.getChildAt(at).findViewById(R.id.ivAddImage)).setImageBitmap(bm);
									}
								}
							});
						}
					};
				}.start();
			}
		}else{
			// A new recipe gets one blank step and its matching empty ImageItem, added together so
			// the two lists stay the same length.
			if(stepList.size() == 0){
				Step step = new Step();
				stepList.add(step);
				ImageItem image = new ImageItem();
				Bimp.stepBitmap.add(image);
			}
		}
		
		// Created here so initViews can attach it to the grid.
		dishImageAdapter = new DishImageAdapter(this);
	}
	
	
	/**
	 * Shows the clear icon only while the name field has text; onClick detaches this watcher while
	 * it clears the field.
	 */
	TextWatcher dishNameWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			if (s.length() == 0) {
				ivDishNameClear.setVisibility(View.GONE);
			} else {
				ivDishNameClear.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Same rule as dishNameWatcher, for the description field and its clear icon.
	 */
	TextWatcher descWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			if (s.length() == 0) {
				ivDescClear.setVisibility(View.GONE);
			} else {
				ivDescClear.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Rebuilds every ingredient row of one type from its list. Delete and add change the list and
	 * then call this method again, so the layout always mirrors the list.
	 */
	private void addIngredientView(final int type){
		LinearLayout layout = null;
		if(type == TYPE_MAJOR_INGR){
			layout = llMajorIngr;
		}else{
			layout = llMinorIngr;
		}
		// Dropping all old rows also drops their watchers, so no stale listener keeps writing into
		// a removed Ingredient.
		layout.removeAllViews();
		
		final List<Ingredient> mList;
		if(type == TYPE_MAJOR_INGR){
			mList = majorIngrList;
		}else{
			mList = minorIngrList;
		}
		
		int count = mList.size();
		for (int i = 0; i < count; i++) {
			// The watchers and delete handler hold the Ingredient object, not its index, so they
			// still point at the right item after earlier rows are removed.
			final Ingredient ingr = mList.get(i);
			final int poi = i;
			View view = inflater.inflate(R.layout.layout_ingredient, null);
			EditText etIngredient = (EditText) view.findViewById(R.id.etIngredient);
			EditText etStandard = (EditText) view.findViewById(R.id.etStandard);
			ImageButton ibDelete = (ImageButton) view.findViewById(R.id.ibDelete);
			TextView tvAdd = (TextView) view.findViewById(R.id.tvAdd);
			tvAdd.setText(type == TYPE_MAJOR_INGR ? "添加主料" : "添加辅料");
			
			etIngredient.setText(ingr.getName());
			etStandard.setText(ingr.getStandard());
			
			etIngredient.setHint(type == TYPE_MAJOR_INGR ? "羊肉" : "小葱");
			etStandard.setHint(type == TYPE_MAJOR_INGR ? "500g" : "2根");
			
			// Both the ingredient name and its amount are limited to 10 characters.
			int MAX_CHAR = 10;
			etIngredient.setFilters(new InputFilter[]{new MyLengthFilter(MAX_CHAR)});
			etIngredient.addTextChangedListener(new TextWatcher(){

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					ingr.setName(s.toString().trim());
				}
				
			});
			
			etStandard.setFilters(new InputFilter[]{new MyLengthFilter(MAX_CHAR)});
			etStandard.addTextChangedListener(new TextWatcher(){

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					ingr.setStandard(s.toString().trim());
				}
				
			});
			
			// With a single row the delete button is INVISIBLE (it still takes its space), so the
			// UI never lets the list drop below one row.
			if(count>1){
				ibDelete.setVisibility(View.VISIBLE);
			}else{
				ibDelete.setVisibility(View.INVISIBLE);
			}
			
			ibDelete.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					isAdd = false;
					deletePoi = poi;
					List<Ingredient> list;
					if(type == TYPE_MAJOR_INGR){
						list = majorIngrList;
					}else{
						list = minorIngrList;
					}
					// Removes the item by identity; deletePoi records the index only for the
					// rebuild animation.
					list.remove(ingr);
					addIngredientView(type);
				}
				
			});
			
			// The add link appears only on the last row, and not when that row is the last
			// allowed. Main ingredients allow 5 and auxiliary ones 30; for example, with 5 main
			// rows the last has i=4=MAX_COUNT-1, so the link is hidden.
			int MAX_COUNT = type == TYPE_MAJOR_INGR ? 5 : 30;
			if(i == count -1 && i != MAX_COUNT -1){
				tvAdd.setVisibility(View.VISIBLE);
			}else{
				tvAdd.setVisibility(View.GONE);
			}
			
			tvAdd.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					isAdd = true;
					Ingredient ingrNew = new Ingredient();
					List<Ingredient> list;
					if(type == TYPE_MAJOR_INGR){
						list = majorIngrList;
					}else{
						list = minorIngrList;
					}
					list.add(ingrNew);
					addIngredientView(type);
				}
				
			});
			
			// After an add, only the new last row animates in. After a delete, every row from the
			// deleted index down animates to show the shift.
			if(isAdd){
				if(i == count-1){
					view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_item_menu_add));
				}
			}else{
				if(i >= deletePoi){
					view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_pic_menu_in));
				}
			}
			
			layout.addView(view);
		}
	}
	
	/**
	 * Rebuilds the step rows from stepList and Bimp.stepBitmap, which must have the same length
	 * and order. Add, delete and picture removal change both lists and then call this method
	 * again.
	 */
	private void addStepView() throws FileNotFoundException{
		llMethod.removeAllViews();
		
		int count = stepList.size();
		// Snapshots of each step's text and picture path for StepActivity. The text watchers keep
		// array current; pathArray changes only on the next rebuild.
		final String[] array = new String[count];
		final String[] pathArray = new String[count];
		for (int i = 0; i < count; i++) {
			array[i] = stepList.get(i).getDescribe();
			pathArray[i] = stepList.get(i).getPicPath();
		}
		
		for (int i = 0; i < count; i++) {
			final Step step = stepList.get(i);
			final int poi = i;
			View view = inflater.inflate(R.layout.layout_step, null);
			TextView tvOrderId = (TextView) view.findViewById(R.id.tvOrderId);
			ImageView ivAddImage = (ImageView) view.findViewById(R.id.ivAddImage);
			EditText etStepDesc = (EditText) view.findViewById(R.id.etStepDesc);
			ImageButton ibDelete = (ImageButton) view.findViewById(R.id.ibDelete);
			ImageButton ibDeletePic = (ImageButton) view.findViewById(R.id.ibDeletePic);
			TextView tvAdd = (TextView) view.findViewById(R.id.tvAdd);
			
			tvOrderId.setText(String.valueOf(i+1));
			// A null or empty path shows the add placeholder. Otherwise the bitmap at the same
			// index is shown, which can still be null while an edit-mode download is pending.
			if(step.getPicPath() == null || "".equals(step.getPicPath())){
				ivAddImage.setBackgroundResource(R.drawable.btn_add_pic_selecter);
				ibDeletePic.setVisibility(View.GONE);
			}else{
				ivAddImage.setImageBitmap(Bimp.stepBitmap.get(i).getBitmap());
				ibDeletePic.setVisibility(View.VISIBLE);
			}
			
			// Tapping an empty step hides the keyboard and opens the photo popup with picType 1
			// and position set, so the cropped result lands on this step. Tapping a step with a
			// picture opens StepActivity at this index.
			ivAddImage.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					picType = 1;
					position = poi;
					if(step.getPicPath() == null || "".equals(step.getPicPath())){
						if(getCurrentFocus() != null){
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
						llPop.startAnimation(AnimationUtils.loadAnimation(MenuAddActivity.this, R.anim.anim_pic_menu_in));
						pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					}else{
						Intent it = new Intent(MenuAddActivity.this, StepActivity.class);
						it.putExtra("isDetail", false);
						it.putExtra("currIndex", position);
						it.putExtra("array", array);
						it.putExtra("pathArray", pathArray);
						startActivity(it);
					}
				}
				
			});
			
			// Clears only the picture and keeps the step and its ImageItem, so indices stay
			// aligned. isDeleteStep is false during the rebuild so no row animates.
			ibDeletePic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bimp.stepBitmap.get(poi).setBitmap(null);
					stepList.get(poi).setPicPath("");
					isDeleteStep = false;
					try {
						addStepView();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					isDeleteStep = true;
				}
			});
			
			if(step.getDescribe() != null){
				etStepDesc.setText(step.getDescribe());
				System.out.println(step.getDescribe());
			}
			
			
			// Step text is limited to 500 characters.
			etStepDesc.setFilters(new InputFilter[]{new MyLengthFilter(500)});
			etStepDesc.addTextChangedListener(new TextWatcher(){

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				// Writes to both the Step and the snapshot array, so StepActivity, opened from a
				// row of this rebuild, sees the typed text.
				public void afterTextChanged(Editable s) {
					step.setDescribe(s.toString().trim());
					array[poi] = s.toString().trim();
				}
				
			});
			
			if(count>1){
				ibDelete.setVisibility(View.VISIBLE);
			}else{
				ibDelete.setVisibility(View.INVISIBLE);
			}
			
			// Removes the step and the ImageItem at the same index together, keeping the two lists
			// paired.
			ibDelete.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					deletePoi = poi;
					isAdd = false;
					stepList.remove(step);
					Bimp.stepBitmap.remove(poi);
					try {
						addStepView();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				
			});
			
			// The add link shows only on the last row and not on the 25th (i=24), which caps steps
			// added through the UI at 25.
			if(i == count-1 && i != 24){
				tvAdd.setVisibility(View.VISIBLE);
			}else{
				tvAdd.setVisibility(View.GONE);
			}
			
			// A new Step and a new empty ImageItem are appended together so both lists grow in
			// step.
			tvAdd.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					isAdd = true;
					Step stepNew = new Step();
					stepList.add(stepNew);
					ImageItem image = new ImageItem();
					Bimp.stepBitmap.add(image);
					try {
						addStepView();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				
			});
			
			if(isDeleteStep){
				if(isAdd){
					if(i == count-1){
						view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_item_menu_add));
					}
				}else{
					if(i >= deletePoi){
						view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_pic_menu_in));
					}
				}
			}
			
			llMethod.addView(view);
		}
	}
	
	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		if(isEdit){
			tvTitle.setText(R.string.update_menu);
		}else{
			tvTitle.setText(R.string.add_menu);
		}
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		
		etDishName = (EditText) findViewById(R.id.etDishName);
		// Limits: name 8, description 120, and tips 200 characters further down.
		etDishName.setFilters(new InputFilter[]{new MyLengthFilter(8)});
		etDescribe = (EditText) findViewById(R.id.etDescribe);
		etDescribe.setFilters(new InputFilter[]{new MyLengthFilter(120)});
		etDishName.addTextChangedListener(dishNameWatcher);
		etDescribe.addTextChangedListener(descWatcher);
		
		btnFinish = (Button) findViewById(R.id.btnFinish);
		btnFinish.setOnClickListener(this);
		cbSync = (CheckBox) findViewById(R.id.cbSync);
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Padding is scaled by density: with density 2 it is 10px on API 17 and later and 40px
        // before that.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
        	cbSync.setPadding((int)(dm.density * 5), 0, 0, 0);
        }else{
        	cbSync.setPadding((int)(dm.density * 20), 0, 0, 0);
        }
		cbSync.setOnCheckedChangeListener(this);
		// Editing hides the sync checkbox, so isSync stays false for an edit.
		if(isEdit){
			cbSync.setVisibility(View.GONE);
		}
		
		etTips = (EditText) findViewById(R.id.etTips);
		etTips.setFilters(new InputFilter[]{new MyLengthFilter(200)});
		
		ivDishNameClear = (ImageView) findViewById(R.id.ivDishNameClear);
		ivDescClear = (ImageView) findViewById(R.id.ivDescClear);
		ivDishNameClear.setOnClickListener(this);
		ivDescClear.setOnClickListener(this);
		
		categoryAdapter = new ArrayAdapter(this, R.layout.spinner_item, categoryArray);
		categoryAdapter.setDropDownViewResource(R.layout.spinner_drop_item);
		spCategory = (Spinner) findViewById(R.id.spCategory);
		spCategory.setAdapter(categoryAdapter);
		spCategory.setOnItemSelectedListener(new OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				category = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		llMajorIngr = (LinearLayout) findViewById(R.id.llMajorIngr);
		llMinorIngr = (LinearLayout) findViewById(R.id.llMinorIngr);
		llMethod = (LinearLayout) findViewById(R.id.llMethod);
		
		// The empty background drawable together with focusable and outside-touchable lets a tap
		// outside the popup, or back, close it.
		pop = new PopupWindow(this);
		View view = inflater.inflate(R.layout.layout_pic_menu, null);
		llPop = (LinearLayout) view.findViewById(R.id.llPop);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		view.findViewById(R.id.btnTakePhoto).setOnClickListener(this);
		view.findViewById(R.id.btnSeletPhoto).setOnClickListener(this);
		view.findViewById(R.id.btnCancel).setOnClickListener(this);
		
		gvImages = (GridView) findViewById(R.id.gvImages);
		gvImages.setAdapter(dishImageAdapter);
		gvImages.setOnItemClickListener(this);
		
		// Rows are built only after the lists are ready. showBack runs last so its spinner
		// selection replaces the default first category.
		addIngredientView(TYPE_MAJOR_INGR);
		addIngredientView(TYPE_MINOR_INGR);
		try {
			addStepView();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		if(isEdit){
			showBack();
		}
		
	}
	
	/**
	 * Puts the cursor at the end of the name. Selecting the spinner item fires its listener, which
	 * sets category from the dish's cate type.
	 */
	private void showBack(){
		etDishName.setText(dishesDetail.getTitle());
		etDishName.setSelection(dishesDetail.getTitle().length());
		etDescribe.setText(dishesDetail.getDescribe());
		spCategory.setSelection(dishesDetail.getCateType());	
		etTips.setText(dishesDetail.getTips());
		
	}
	
	/**
	 * The dish's picture field is a comma-separated list; null, "null" and empty entries are
	 * skipped. For example, "a.jpg,,null,b.jpg" counts 2 and gives pics [a.jpg, b.jpg]. The first
	 * pass counts so the arrays can be sized; the second fills them.
	 */
	private void showBackFinishImage(){		
		String[] picPaths = dishesDetail.getPicture().split(",");
		int count = 0;
		for (int i = 0; i < picPaths.length; i++) {
			if(picPaths[i] != null && !"null".equals(picPaths[i]) && !"".equals(picPaths[i])){
				count ++;
			}
		}
		
		final String[] pictures = new String[count];
		final String[] pics = new String[count];
		int j = 0;
		for (int i = 0; i < picPaths.length; i++) {
			if(picPaths[i] != null && !"null".equals(picPaths[i]) && !"".equals(picPaths[i])){
				pics[j] = picPaths[i];
				pictures[j++] = "http://m.recipes.example:80/image/" + picPaths[i];
			}
		}
		
		final String[] ps = pictures;
		for (int i = 0; i < pictures.length; i++) {
			final int n = i;
			final ImageItem image = new ImageItem();
			// The item is added here on the UI thread, in order and before its bitmap loads, so
			// picPathArray[n] stays paired with tempSelectBitmap[n]. The grid is redrawn when the
			// bitmap arrives.
			Bimp.tempSelectBitmap.add(image);
			picPathArray[Bimp.tempSelectBitmap.size()-1] = pics[n];
			new Thread(){
				public void run() {
					String s = PIC_PATH + pics[n];
					final Bitmap bm = loader.loadImageSync(ps[n], options);
					if(bm != null){
						runOnUiThread(new Runnable() {
							public void run() {
								image.setBitmap(bm);
								dishImageAdapter.notifyDataSetChanged();
							}
						});
					}
				};
			}.start();
		}
	}
	
	/**
	 * Each clear button detaches its watcher, empties the field, hides the icon itself, then
	 * reattaches the watcher.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivDescClear:
			etDescribe.removeTextChangedListener(descWatcher);
			etDescribe.setText("");
			ivDescClear.setVisibility(View.GONE);
			etDescribe.addTextChangedListener(descWatcher);
			break;
		case R.id.ivDishNameClear:
			etDishName.removeTextChangedListener(dishNameWatcher);
			etDishName.setText("");
			ivDishNameClear.setVisibility(View.GONE);
			etDishName.addTextChangedListener(dishNameWatcher);
			break;
		case R.id.btnFinish:
			// Trimmed values are kept in fields because isFinish and createJson read them.
			dishName = etDishName.getText().toString().trim();
			dishDescribe = etDescribe.getText().toString().trim();
			tips = etTips.getText().toString().trim();
			if(isFinish()){
				DishesDetail dishesPre = new DishesDetail();
				if(isEdit){
					dishesPre.setId(dishesDetail.getId());
				}
				dishesPre.setTitle(etDishName.getText().toString().trim());
				dishesPre.setDescribe(etDescribe.getText().toString().trim());
				dishesPre.setTips(etTips.getText().toString().trim());
				
				//分类
				dishesPre.setCateType(category);
				//图片
				StringBuffer sb = new StringBuffer();
				// Joins the filled slots with commas and drops the trailing comma; for example,
				// [finish_1.jpg, finish_2.jpg, null] gives "finish_1.jpg,finish_2.jpg". isFinish
				// has already required at least one picture, so the buffer is not empty here.
				for (int i = 0; i < picPathArray.length; i++) {
					if(picPathArray[i] != null && !"".equals(picPathArray[i])){
						sb.append(picPathArray[i]).append(",");
					}
				}
				sb.deleteCharAt(sb.length()-1);
				dishesPre.setPicture(sb.toString());
				
				dishesPre.setMajorIngrList(majorIngrList);
				dishesPre.setMinorIngrList(minorIngrList);
				dishesPre.setMethodList(stepList);
				
				MenuDetailActivity.mIsInitFactor = false;
				Intent intent = new Intent(this, MenuDetailActivity.class);
				Bundle bd = new Bundle();
				// Opens MenuDetailActivity in preview mode with the sync choice and the assembled
				// dish.
				bd.putBoolean("isPreview", true);
				bd.putBoolean("isSync", isSync);
				bd.putSerializable("dishesDetail", dishesPre);
				intent.putExtras(bd);
				startActivity(intent);
			
			}
			break;
		case R.id.ibBack:
			exitRemind();
			break;
		case R.id.btnCancel:
			pop.dismiss();
			break;
		// Starts the camera, then closes the popup and clears its slide-in animation.
		case R.id.btnTakePhoto:
			takePhoto();
			pop.dismiss();
			llPop.clearAnimation();
			break;
		case R.id.btnSeletPhoto:
			selectPhoto();
			// Called right after the gallery launch, so the transition applies to that launch.
			overridePendingTransition(R.anim.anim_pic_menu_in,R.anim.anim_pic_menu_off);
			pop.dismiss();
			llPop.clearAnimation();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Rebuilds the form after recreation from the strings saved by onSaveInstanceState. Bitmaps
	 * are decoded again: from the local file when it exists, otherwise from the server. Ingredient
	 * and step lists are cleared and refilled in place, and the views are rebuilt at the end.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		ArrayList<String> picList = savedInstanceState.getStringArrayList("picList");
		Bimp.tempSelectBitmap.clear();
		try {
			// The saved list has an entry for every slot, with "" for empty ones, so empty slots
			// come back as "" and only non-empty slots get an ImageItem.
			for (int i = 0; i < picList.size(); i++) {
				picPathArray[i] = picList.get(i);
				System.out.println(picPathArray[i]);
				if(!TextUtils.isEmpty(picPathArray[i])){
					ImageItem image = new ImageItem();
					Bitmap bm;
					if(new File(PIC_PATH + picPathArray[i]).exists()){
						Uri uri = Uri.fromFile(new File(PIC_PATH + picPathArray[i]));
						// Decodes to 100 × density pixels, for example 200×200 at density 2.
						bm = PhotoCompressUtil.getBitmapToMemory(this, uri, getContentResolver(), (int)(100 * getResources().getDisplayMetrics().density), (int)(100 * getResources().getDisplayMetrics().density));
					}else{
						bm = loader.loadImageSync("http://m.recipes.example:80/image/" + picPathArray[i], options);
					}
					image.setBitmap(bm);
					Bimp.tempSelectBitmap.add(image);
				}
			}
			
			ArrayList<String> majorNameList = savedInstanceState.getStringArrayList("majorNameList");
			ArrayList<String> majorStandList = savedInstanceState.getStringArrayList("majorStandList");
			majorIngrList.clear();
			for (int i = 0; i < majorNameList.size(); i++) {
				Ingredient ingr = new Ingredient();
				ingr.setName(majorNameList.get(i));
				ingr.setStandard(majorStandList.get(i));
				majorIngrList.add(ingr);
			}
			
			ArrayList<String> minorNameList = savedInstanceState.getStringArrayList("minorNameList");
			ArrayList<String> minorStandList = savedInstanceState.getStringArrayList("minorStandList");
			minorIngrList.clear();
			for (int i = 0; i < minorNameList.size(); i++) {
				Ingredient ingr = new Ingredient();
				ingr.setName(minorNameList.get(i));
				ingr.setStandard(minorStandList.get(i));
				minorIngrList.add(ingr);
			}
			
			ArrayList<String> stepPic = savedInstanceState.getStringArrayList("stepPic");
			ArrayList<String> stepDec = savedInstanceState.getStringArrayList("stepDec");
			// Restores the pending-photo state, so a camera or crop result that arrives after
			// recreation still knows its file name and target.
			name = savedInstanceState.getString("name");
			position = savedInstanceState.getInt("position");
			picType = savedInstanceState.getInt("picType");
			
			// Steps and their ImageItems are rebuilt in lockstep; a step without a picture still
			// gets an empty ImageItem.
			stepList.clear();
			Bimp.stepBitmap.clear();
			for (int i = 0; i < stepPic.size(); i++) {
				Step step = new Step();
				step.setPicPath(stepPic.get(i));
				step.setDescribe(stepDec.get(i));
				stepList.add(step);
				ImageItem image = new ImageItem();
				if(!TextUtils.isEmpty(step.getPicPath())){
					Bitmap bm;
					if(new File(PIC_PATH + step.getPicPath()).exists()){
						Uri uri = Uri.fromFile(new File(PIC_PATH + step.getPicPath()));
						bm = PhotoCompressUtil.getBitmapToMemory(this, uri, getContentResolver(), (int)(100 * getResources().getDisplayMetrics().density), (int)(100 * getResources().getDisplayMetrics().density));
					}else{
						bm = loader.loadImageSync("http://m.recipes.example:80/image/" + step.getPicPath(), options);
					}
					image.setBitmap(bm);
				}
				Bimp.stepBitmap.add(image);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			dishImageAdapter.notifyDataSetChanged();
			addIngredientView(TYPE_MAJOR_INGR);
			addIngredientView(TYPE_MINOR_INGR);
			addStepView();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only strings and numbers are saved. Ingredients are split into parallel name and amount
	 * lists of equal length, and steps into parallel path and text lists. isEdit is saved because
	 * it is a static that onDestroy resets.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		ArrayList<String> picList = new ArrayList<String>();
		for (int i = 0; i < picPathArray.length; i++) {
			picList.add(picPathArray[i] == null ? "" : picPathArray[i]);
		}
		outState.putStringArrayList("picList", picList);
		
		ArrayList<String> majorNameList = new ArrayList<String>();
		ArrayList<String> majorStandList = new ArrayList<String>();
		for (int i = 0; i < majorIngrList.size(); i++) {
			majorNameList.add(majorIngrList.get(i).getName());
			majorStandList.add(majorIngrList.get(i).getStandard());
		}
		outState.putStringArrayList("majorNameList", majorNameList);
		outState.putStringArrayList("majorStandList", majorStandList);
		
		ArrayList<String> minorNameList = new ArrayList<String>();
		ArrayList<String> minorStandList = new ArrayList<String>();
		for (int i = 0; i < minorIngrList.size(); i++) {
			minorNameList.add(minorIngrList.get(i).getName());
			minorStandList.add(minorIngrList.get(i).getStandard());
		}
		outState.putStringArrayList("minorNameList", minorNameList);
		outState.putStringArrayList("minorStandList", minorStandList);
		
		ArrayList<String> stepPic = new ArrayList<String>();
		ArrayList<String> stepDec = new ArrayList<String>();
		for (int i = 0; i < stepList.size(); i++) {
			stepPic.add(stepList.get(i).getPicPath());
			stepDec.add(stepList.get(i).getDescribe());
		}
		outState.putStringArrayList("stepPic", stepPic);
		outState.putStringArrayList("stepDec", stepDec);
		
		outState.putString("name", name);
		outState.putInt("position", position);
		outState.putInt("picType", picType);
		outState.putBoolean("isEdit", isEdit);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Checks the form in order: name, description, at least one dish picture, each ingredient
	 * name, then each step's picture and text. The first failure shows a toast and returns false.
	 * A missing ingredient amount is filled with a fixed default instead of failing.
	 */
	private boolean isFinish(){
		boolean isFinish = false;
		// dishName and dishDescribe were trimmed in onClick, so a field of spaces counts as empty.
		if("".equals(dishName)){
			showToast("请输入菜品名");
		}else if("".equals(dishDescribe)){
			showToast("请输入菜品描述");
		}else{
			int num = 0;
			for (int i = 0; i < picPathArray.length; i++) {
				if(picPathArray[i] != null && !"".equals(picPathArray[i])){
					num++;
				}
			}
			
			if(num == 0){
				showToast("成品菜图片至少一张");
				return isFinish;
			}
			
			for (int i = 0; i < majorIngrList.size(); i++) {
				Ingredient ingr = majorIngrList.get(i);
				if(ingr.getName() == null || "".equals(ingr.getName())){
					showToast("主料名未输入");
					return isFinish;
				}else if(ingr.getStandard() == null || "".equals(ingr.getStandard())){
					ingr.setStandard("适量");
				}
			}
			
			for (int i = 0; i < minorIngrList.size(); i++) {
				Ingredient ingr = minorIngrList.get(i);
				if(ingr.getName() == null || "".equals(ingr.getName())){
					showToast("辅料名未输入");
					return isFinish;
				}else if(ingr.getStandard() == null || "".equals(ingr.getStandard())){
					ingr.setStandard("适量");
				}
			}
			
			for (int i = 0; i < stepList.size(); i++) {
				Step step = stepList.get(i);
				if(step.getPicPath() == null || "".equals(step.getPicPath())){
					showToast("内容为空");
					return isFinish;
				}else{
					if(step.getDescribe() == null || "".equals(step.getDescribe())){
						showToast("内容为空");
						return isFinish;
					}
				}
			}
			
			isFinish = true;
		}
		return isFinish;
	}
	
	/**
	 * Fills the request body from the current fields and lists; the picture string is joined as in
	 * the preview. CommonUtils.jsonSign is called only after every field has been put.
	 */
	private void createJson(final JSONObject jsonObject) throws JSONException{
		jsonObject.put("userId", ConfigInfo.getInstance().getUserId());
		if(isEdit){
			jsonObject.put("id", dishesDetail.getId());
		}
		jsonObject.put("title", dishName);
		jsonObject.put("category", category);
		jsonObject.put("description", dishDescribe);
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < picPathArray.length; i++) {
			if(picPathArray[i] != null && !"".equals(picPathArray[i])){
				sb.append(picPathArray[i]).append(",");
			}
		}
		sb.deleteCharAt(sb.length()-1);
		jsonObject.put("picture", sb.toString());
		
		JSONArray majorArray = new JSONArray();
		for (int i = 0; i < majorIngrList.size(); i++) {
			Ingredient ingr = majorIngrList.get(i);
			JSONObject majorIngr = new JSONObject();
			majorIngr.put("name", ingr.getName());
			majorIngr.put("standard", ingr.getStandard());
			majorArray.put(majorIngr);
		}
		jsonObject.put("material", majorArray);
		
		JSONArray assistArray = new JSONArray();
		for (int i = 0; i < minorIngrList.size(); i++) {
			Ingredient ingr = minorIngrList.get(i);
			JSONObject assistIngr = new JSONObject();
			assistIngr.put("name", ingr.getName());
			assistIngr.put("standard", ingr.getStandard());
			assistArray.put(assistIngr);
		}
		jsonObject.put("seasonings", assistArray);
		
		JSONArray methodsArray = new JSONArray();
		for (int i = 0; i < stepList.size(); i++) {
			Step step = stepList.get(i);
			JSONObject method = new JSONObject();
			// Ordinals are 1-based, so the first step is 1.
			method.put("ordinal", i+1);
			method.put("picPath", step.getPicPath());
			method.put("describe", step.getDescribe());
			methodsArray.put(method);
		}
		jsonObject.put("method", methodsArray);
		jsonObject.put("tips", tips);
		
		jsonObject.put("isSync", isSync);
		CommonUtils.jsonSign(jsonObject, "userId", String.valueOf(ConfigInfo.getInstance().getUserId()));

	}
	
	/**
	 * Called on the UI thread for the "menuAdd" request. Result "1" shows the server message and
	 * passes the reply to CommonUtils.reLogin. Result "0" sets the refresh flag, marks an edit as
	 * updated, clears both static bitmap lists and closes the screen. Any other result is ignored.
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "menuAdd")
	public void menuAdd(JSONObject json){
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
						CommonUtils.reLogin(json, this);
					}else if("0".equals(result)){
						Constants.isReflash = true;
						showToast("发布成功");
						if(isEdit){
							MenuDetailActivity.mIsInitFactor = false;
							isUpdateSuccess = true;
						}
						Bimp.tempSelectBitmap.clear();
						Bimp.stepBitmap.clear();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Collects local pictures, dish slots first and then steps, and counts them in imageCount. If
	 * there are none, the recipe JSON is posted at once; otherwise one upload request is sent per
	 * file, and each answers uploadImages(JSONObject).
	 */
	private void uploadImages(){
		imageCount = 0;
		List<String> keys = new ArrayList<String>();
		List<File> files = new ArrayList<File>();
		
		for (int i = 0; i < picPathArray.length; i++) {
			if(picPathArray[i] != null && !"".equals(picPathArray[i])){
				// A path starting with either of these prefixes is treated as already on the
				// server and is not uploaded.
				if(!picPathArray[i].startsWith("foodtime") && !picPathArray[i].startsWith("platform")){
					keys.add(picPathArray[i]);
					File file = new File(PIC_PATH + picPathArray[i]);
					files.add(file);
					imageCount ++;
				}
			}
		}
		
		for (int i = 0; i < stepList.size(); i++) {
			Step step = stepList.get(i);
			if(!step.getPicPath().startsWith("foodtime") && !step.getPicPath().startsWith("platform")){
				keys.add(step.getPicPath());
				File file = new File(PIC_PATH + step.getPicPath());
				files.add(file);
				imageCount ++;
			}
		}
		
		if(keys.size() == 0){
			try {
				final JSONObject jsonObject = new JSONObject();
				createJson(jsonObject);
				MenuAddVo vo = new MenuAddVo(jsonObject, isEdit ? "http://m.recipes.example/foodtime/menu/editMenu" : "http://m.recipes.example/foodtime/menu/addMenu");
				vo.request(getApplication(), "menuAdd", MenuAddActivity.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			for (int i = 0; i < keys.size(); i++) {
				FileUploadVO f = new FileUploadVO("foodtime");
				byte[] bitmapUploadBytes = PhotoCompressUtil.getBitmapUploadBytes(this, Uri.fromFile(files.get(i)), getContentResolver(), 800, 90);
				f.setFile("file", bitmapUploadBytes, files.get(i).getName());
				f.setUrl("http://m.recipes.example:80/fileService-1.0/upload.do");
				f.request(getApplication(), "uploadImages", MenuAddActivity.this);
			}
		}
		
	}
	
	/**
	 * Each successful upload returns a server path whose last segment is the local file name. The
	 * finish_ or step_ prefix decides whether a dish slot or a step picture gets the server path.
	 * For example, a path ending in /finish_123.jpg replaces the slot that holds finish_123.jpg.
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "uploadImages")
	public void uploadImages(JSONObject json){
		if(!isNetWorkAvailable()){
			dismissDialog();
			showToast(getString(R.string.check_net));
		}else{
			if(json == null){
				dismissDialog();
			}else{
				try {
					String result = json.getString("result");
					// A failure sets imageCount to 0. The dialog is closed and the message shown
					// only when the count was already 0 when this reply arrived.
					if("1".equals(result)){
						if(imageCount == 0){
							dismissDialog();
							String desc = json.getString("desc");
							showToast(desc);
						}
						imageCount = 0;
					}else if("0".equals(result)){
						String path = json.getString("path");
						String name = path.substring(path.lastIndexOf("/")+1);
						if(name.startsWith("finish_")){
							for (int i = 0; i < picPathArray.length; i++) {
								if(picPathArray[i].equals(name)){
									picPathArray[i] = path;
									break;
								}
							}
						}else if(name.startsWith("step_")){
							for (int i = 0; i < stepList.size(); i++) {
								if(stepList.get(i).getPicPath().equals(name)){
									stepList.get(i).setPicPath(path);
									break;
								}
							}
						}
						
						// The reply that brings the count to 0 posts the recipe. For example, two
						// dish pictures and one step picture give 3, and the third success sends
						// the JSON.
						if(--imageCount == 0){
							JSONObject jsonObject = new JSONObject();
							createJson(jsonObject);
							MenuAddVo vo = new MenuAddVo(jsonObject, isEdit ? "http://m.recipes.example/foodtime/menu/editMenu" : "http://m.recipes.example/foodtime/menu/addMenu");
							vo.request(getApplication(), "menuAdd", MenuAddActivity.this);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void selectPhoto() {
		// The gallery picks an existing image, but name is still set here because cropPhoto writes
		// the cropped copy under it.
		name = String.valueOf(System.currentTimeMillis()) + ".jpg";
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, SELECT_PHOTO);	
	}
	
	public void takePhoto(){
		name = String.valueOf(System.currentTimeMillis()) + ".jpg";
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its picture straight to PIC_PATH/name; onActivityResult checks that
		// file instead of resultCode.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PIC_PATH,name)));
		startActivityForResult(openCameraIntent, TAKE_PHOTO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		switch (requestCode) {
		case TAKE_PHOTO:
			// The file existing is what counts as a taken photo; a cancelled capture leaves no
			// file, so nothing is cropped.
			File temp = new File(file, name);
			if(temp.exists()){
				cropPhoto(Uri.fromFile(temp));
			}
			break;
		case SELECT_PHOTO:
			if(data != null){
				cropPhoto(data.getData());
			}
			break;
		case CROP_PHOTO:
			// Adds a dish picture only while fewer than three are held.
			if(Bimp.tempSelectBitmap.size() < 3){
				if(resultCode == RESULT_OK){
					Uri uri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
					try {
						Bitmap bm = PhotoCompressUtil.getBitmapToMemory(this, uri, getContentResolver(),
								(int)(100 * getResources().getDisplayMetrics().density),
								(int)(100 * getResources().getDisplayMetrics().density));
						String fileName = PIC_PATH + name;
						// The prefix changes the shared name field and lets the upload reply route
						// the server path back to the dish slot.
						name = "finish_" + name;
						String fileNameTo = PIC_PATH + name;
						File file = new File(fileName);
						file.renameTo(new File(fileNameTo));
						
						// The new slot index is the list size before the add, so slot i and
						// ImageItem i stay paired.
						picPathArray[Bimp.tempSelectBitmap.size()] = name;
						ImageItem takePhoto = new ImageItem();
						takePhoto.setBitmap(bm);
						Bimp.tempSelectBitmap.add(takePhoto);
						dishImageAdapter.notifyDataSetChanged();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case STEP_PHOTO:
			// Fills the step chosen in addStepView's click handler, through position, by replacing
			// the bitmap of its existing ImageItem.
			if(data != null && resultCode == RESULT_OK){
				Uri uri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				try {
					Bitmap bm = PhotoCompressUtil.getBitmapToMemory(this, uri, getContentResolver(),
							(int)(100 * getResources().getDisplayMetrics().density),
							(int)(100 * getResources().getDisplayMetrics().density));
					String fileName = PIC_PATH + name;
					// The step_ prefix lets uploadImages(JSONObject) match the reply to this step.
					name = "step_" + name;
					String fileNameTo = PIC_PATH + name;
					File file = new File(fileName);
					file.renameTo(new File(fileNameTo));
					
					stepList.get(position).setPicPath(name);
					ImageItem takePhoto = new ImageItem();
					takePhoto.setBitmap(bm);
					Bimp.stepBitmap.get(position).setBitmap(bm);
					addStepView();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}
	
	public void cropPhoto(Uri uri) {
		// Crops to a square written to PIC_PATH/name; for a camera photo this is the same file.
		// picType chooses which request code the result returns with.
		Crop crop = Crop.of(uri, Uri.fromFile(new File(file, name))).asSquare();
		if(picType == 0){
			crop.start(this, CROP_PHOTO);
		}else if(picType == 1){
			crop.start(this, STEP_PHOTO);
		}
	}
	
	/**
	 * Grid of dish pictures, with an add tile after them until three are held. getCount gives 1,
	 * 2, 3, 3 for 0, 1, 2, 3 pictures.
	 */
	class DishImageAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private Activity mContext;
		
		
		public DishImageAdapter(Activity context) {
			inflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			return (Bimp.tempSelectBitmap.size() == 3) ? 3 : (Bimp.tempSelectBitmap.size() + 1);
		}

		@Override
		public Object getItem(int position) {
			return Bimp.tempSelectBitmap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_item_image, parent, false);
				holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
				holder.ibDeleteImage = (ImageButton) convertView.findViewById(R.id.ibDeleteImage);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.ivImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The add tile is the one at position equal to the number of pictures; tapping
					// it opens the photo popup for a dish picture.
					if(position == Bimp.tempSelectBitmap.size()){
						picType = 0;
						if(getCurrentFocus() != null){
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
						llPop.startAnimation(AnimationUtils.loadAnimation(MenuAddActivity.this, R.anim.anim_pic_menu_in));
						pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					}
				}
			});
			
			holder.ibDeleteImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the ImageItem and shifts later slots left to keep the pairing; for
					// example, [a, b, c] with position 0 deleted becomes [b, c, null].
					Bimp.tempSelectBitmap.remove(position);
					notifyDataSetChanged();
					picPathArray[position] = "";
					for (int i = position; i < picPathArray.length; i++) {
						if(i < picPathArray.length-1){
							picPathArray[i] = picPathArray[i+1];
						}else{
							picPathArray[i] = null;
						}
					}
				}
			});
			
			if(Bimp.tempSelectBitmap.size() == position){
				holder.ivImage.setImageBitmap(null);
				holder.ivImage.setBackgroundResource(R.drawable.btn_add_pic_selecter);
				holder.ibDeleteImage.setVisibility(View.GONE);
				if(position == 3){
					holder.ivImage.setVisibility(View.GONE);
				}
			}else{
				try {
					// Clears the add-placeholder background that a recycled add tile may still
					// carry.
					holder.ivImage.setBackgroundResource(0);
					holder.ivImage.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
					holder.ibDeleteImage.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
		
	}

	/**
	 * isSync follows the checkbox and is sent both in the preview extras and in the JSON.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			isSync = true;
		}else{
			isSync = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	/**
	 * Length limit that also shows a toast once the field is full. keep is the room left after
	 * counting the text being replaced. For example, with max 8, 6 chars present and 5 pasted,
	 * keep is 2, so only the first 2 are kept.
	 */
	public class MyLengthFilter implements InputFilter {
	    private final int mMax;

	    public MyLengthFilter(int max) {
	        mMax = max;
	    }

	    public CharSequence filter(CharSequence source, int start, int end,
	            Spanned dest, int dstart, int dend) {
	        //确定可保留的字符串范围
	        int keep = mMax - (dest.length() - (dend - dstart));

	        if (keep <= 0) {     //如果已经超过，返回一个空字符串
	            showToast("已经超过" + mMax + "字");	            
	            return "";
	        } else if (keep >= end - start) {    //如果没有超过，返回null，保持原输入不变
	            return null;
	        } else {
	            keep += start;
	            // Does not cut between a surrogate pair; if the cut would end on a high surrogate,
	            // it is dropped too, and nothing is kept if that leaves no characters.
	            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
	                --keep;
	                if (keep == start) {
	                    return "";
	                }
	            }
	            return source.subSequence(start, keep);
	        }
	    }

	    /**
	     * @return the maximum length enforced by this input filter
	     */
	    public int getMax() {
	        return mMax;
	    }
	}

	@Override
	protected void onDestroy() {
		// Resets the statics and empties both bitmap lists so a later instance of this screen does
		// not inherit them.
		instance = null;
		isEdit = false;
		
		super.onDestroy();
		
		Bimp.tempSelectBitmap.clear();
		Bimp.stepBitmap.clear();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// isSubmitFinish is set outside this class; when it is set, coming back here closes the
		// editor.
		if(isSubmitFinish){
			isSubmitFinish = false;
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks before leaving; other keys go to the system.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			exitRemind();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Asks for confirmation before leaving: the left button closes the screen and the right button
	 * only closes the dialog.
	 */
	private void exitRemind(){
		final DialogTwoButton dtb = new DialogTwoButton(this);
		dtb.setMessage("要放弃操作吗？");
		dtb.setOnLetButtonClick("放弃", new OnClickListener(){

			@Override
			public void onClick(View v) {
				MenuAddActivity.this.finish();
				dtb.dismiss();
			}
			
		});
		dtb.setOnRightButtonClick("继续", new OnClickListener(){

			@Override
			public void onClick(View v) {
				dtb.dismiss();
			}
			
		});
		dtb.show();
	}
}
