/*
 * Lets a user compose a post from a text description, up to nine photos and an optional location,
 * then publish it. Photos come from the camera or the gallery through a bottom popup menu and pass
 * through a square crop. Each one is then recorded twice, as a thumbnail in the shared
 * Bimp.tempSelectBitmap list shown by the inner grid adapter and as a file name in picPathArray at
 * the same index. On publish, each stored file is compressed and uploaded, and the "uploadImages"
 * callback swaps file names for server paths while counting imageCount down. At zero the post
 * itself is sent, and the "mealAdd" callback closes the screen on success.
 */
package com.talnodex.ttec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;
import cn.talnodex.fowlbreed.network.withlogin.FileUploadVO;

import com.talnodex.ttec.ConfigInfo;
import com.talnodex.ttec.R;
import com.talnodex.ttec.custom.model.MealAddVo;
import com.talnodex.ttec.custom.view.DialogTwoButton;
import com.talnodex.ttec.holder.ViewHolder;
import com.talnodex.ttec.model.ImageItem;
import com.talnodex.ttec.utils.Bimp;
import com.talnodex.ttec.utils.CommonUtils;
import com.talnodex.ttec.utils.FileUtils;
import com.talnodex.ttec.view.location.LocationView;
import com.soundcloud.android.crop.Crop;
import com.norrero.imageutil.PhotoCompressUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, grid-item and text-change listener, so every button and the description
 * box route back into this class.
 */
public class MealAddActivity extends BaseActivity implements OnClickListener,OnItemClickListener,TextWatcher{
	
	/**
	 * Request codes that onActivityResult uses to tell a camera result, a gallery pick and a crop
	 * result apart.
	 */
	private static final int TAKE_PHOTO = 5;//拍摄照片
	private static final int SELECT_PHOTO = 6;//相册选择照片
	private static final int CROP_PHOTO = 7;//剪切照片
	private ImageButton ibBack;//返回按钮
	private LinearLayout llPop;//PopupWindow布局
	private Button btnPublish;//发表按钮
	private TextView tvTitle;//标题
	private PopupWindow pop;//PopupWindow
	private ImageView ivDescClear;//图文描述清空图标
	private EditText etDescribe;//图文描述
	private GridView gvImages;//图片列表
	private LocationView location;
	
	private MealImageAdapter mealImageAdapter;
	/**
	 * Directory set in initData under the external cache dir; camera output and crop output both
	 * land here under the current name.
	 */
	public static String PIC_PATH;//图片路径
	
	/**
	 * Slot i holds the local file name of the i-th thumbnail in Bimp.tempSelectBitmap, and after a
	 * successful upload it holds the server path instead; null or empty means unused.
	 */
	private String[] picPathArray = new String[9];//图片名称数组
	/**
	 * Set before the camera or gallery starts and read again when the crop returns, so it is saved
	 * in the state bundle in case the activity is recreated meanwhile.
	 */
	private String name = "";//图片名称
	/**
	 * The PIC_PATH directory, used as the parent of both camera and crop output files.
	 */
	private File file = null;//文件
	private View parentView;//该模块根视图
	private InputMethodManager imm;//软键盘管理
	
	private String describe;
	private String address;
	/**
	 * Number of image uploads whose responses are still awaited.
	 */
	private int imageCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = inflater.inflate(R.layout.activity_meal_add, null);
		setContentView(parentView);
		// initData must run first because initViews hands mealImageAdapter to the grid.
		initData();
		initViews();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		PIC_PATH = getExternalCacheDir() + "/ftcPic/"; //图片路径
		file = new File(PIC_PATH);
		if(!file.exists()){
			file.mkdirs();
		}
		mealImageAdapter = new MealImageAdapter(this);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Bitmaps are not kept in the bundle, so thumbnails are decoded again from the saved file
		// names; the shared list is cleared first to avoid duplicates.
		picPathArray = savedInstanceState.getStringArray("picPathArray");//图片本地文件名
		name = savedInstanceState.getString("name");//文件名
		Bimp.tempSelectBitmap.clear();
		
		for (int i = 0; i < picPathArray.length; i++) {
			if(!TextUtils.isEmpty(picPathArray[i])){
				ImageItem image = new ImageItem();
				// Thumbnails are decoded at 80dp square, e.g. 160 by 160 pixels at density 2.0.
				Bitmap bm = FileUtils.convertToBitmap(PIC_PATH+picPathArray[i],(int)(80 * getResources().getDisplayMetrics().density),(int)(80 * getResources().getDisplayMetrics().density));
				image.setBitmap(bm);
				Bimp.tempSelectBitmap.add(image);
			}
		}
		mealImageAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		ArrayList<String> mealPicList = new ArrayList<String>();
		for (int i = 0; i < picPathArray.length; i++) {
			//将图片名添加到集合其中，如果为null则添加空字符串
			mealPicList.add(picPathArray[i] == null ? "" : picPathArray[i]);
		}
		outState.putStringArray("picPathArray", picPathArray);//图片本地文件名
		outState.putString("name", name);//文件名
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the static list so the next screen that uses it starts without leftover
		// thumbnails.
		Bimp.tempSelectBitmap.clear();
	}

	/**
	 * 初始化界面
	 */
	private void initViews(){
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.title_meal));
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setOnClickListener(this);
		
		ivDescClear = (ImageView) findViewById(R.id.ivDescClear);
		ivDescClear.setOnClickListener(this);
		etDescribe = (EditText) findViewById(R.id.etDescribe);
		etDescribe.addTextChangedListener(this);
		
		gvImages = (GridView) findViewById(R.id.gvImages);
		gvImages.setAdapter(mealImageAdapter);
		gvImages.setOnItemClickListener(this);
		
		btnPublish = (Button) findViewById(R.id.btnPublish);
		btnPublish.setOnClickListener(this);
		
		location = (LocationView)findViewById(R.id.location);
		
		pop = new PopupWindow(this);//创建popupWindow
		View view = inflater.inflate(R.layout.layout_pic_menu, null);
		llPop = (LinearLayout) view.findViewById(R.id.llPop);	
		
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a background drawable set and outside touch enabled, tapping outside the popup
		// closes it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		view.findViewById(R.id.btnTakePhoto).setOnClickListener(this);
		view.findViewById(R.id.btnSeletPhoto).setOnClickListener(this);
		view.findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivDescClear:
			// The listener is detached while clearing so afterTextChanged does not fire for this
			// programmatic change; the clear icon is hidden directly instead.
			etDescribe.removeTextChangedListener(this);
			etDescribe.setText("");
			ivDescClear.setVisibility(View.GONE);
			etDescribe.addTextChangedListener(this);
			break;
		case R.id.btnPublish://提交
			describe = etDescribe.getText().toString().trim();
			if(location.getLocation()!=null){
				// Builds "province city district", dropping the city when it equals the province
				// or is the literal "(null)", and dropping a "(null)" district; e.g. province A,
				// city A, district X gives "A X".
				address=location.getLocation().getProvince()+" "
						+(location.getLocation().getCity().equals(location.getLocation().getProvince())||"(null)".equals(location.getLocation().getCity())?"":location.getLocation().getCity()+" ")
					   +("(null)".equals(location.getLocation().getDistrict())?"":location.getLocation().getDistrict());
			}else{
				address="";
			}
			
			// Uploading starts only after isFinish confirms a description and at least one photo;
			// the waiting dialog stays up until a callback dismisses it.
			if(isFinish()){
				createDialog(getString(R.string.waiting));
				uploadImages();
			}
			break;
		case R.id.ibBack://返回
			exitRemind();
			break;
		case R.id.btnCancel://取消
			pop.dismiss();
			break;
		case R.id.btnTakePhoto://拍照
			takePhoto();
			pop.dismiss();
			llPop.clearAnimation();
			break;
		case R.id.btnSeletPhoto://图片库选择
			selectPhoto();
			overridePendingTransition(R.anim.anim_pic_menu_in, R.anim.anim_pic_menu_off);//底至上加载添加图片对话框
			pop.dismiss();
			llPop.clearAnimation();
			break;
		default:
			break;
		}
	}
	
	/**上传图片
	 * 
	 */
	private void uploadImages(){
		// The counter is reset so each publish attempt counts only its own uploads.
		imageCount = 0;
		for (int i = 0; i < picPathArray.length; i++) {	
			File file=new File(PIC_PATH+picPathArray[i]);
			if(file.exists()){
				FileUploadVO f = new FileUploadVO("foodtime");
				byte[] bitmapUploadBytes = PhotoCompressUtil.getBitmapUploadBytes(this, Uri.fromFile(file), getContentResolver(), 800, 90);
				f.setFile("file", bitmapUploadBytes, file.getName());
				f.setUrl("http://m.mealshare.example:80/fileService-1.0/upload.do");
				// The response arrives in the method tagged "uploadImages" on the UI thread, so
				// all increments in this loop finish before any callback can decrement.
				f.request(getApplication(), "uploadImages", this);
				imageCount += 1;
			}
		}
		
		// When no slot points to an existing file, nothing is uploaded and the post is sent at
		// once.
		if(imageCount == 0){
			try {
				JSONObject jsonObject = new JSONObject();
				createJson(jsonObject);
				MealAddVo vo = new MealAddVo(jsonObject, "http://m.mealshare.example/foodtime/meal/addMeal");
				vo.request(getApplication(), "mealAdd", this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "uploadImages")
	public void uploadImages(JSONObject json) {
		if(!isNetWorkAvailable()){//检查网络
			showToast(getString(R.string.check_net));
			dismissDialog();
		}else{
			
		    // A null response is treated as a failed upload; the dialog is closed and the user is
		    // asked to publish again.
		    if (json == null) {//提交未成功，提示重新发表
		    	dismissDialog();
		    	showToast("图片未上传完成，请重新发表");
		    	return;
		    }
		    
	    	try {
				String result = json.getString("result");//返回结果
				// On failure the message is shown only for the first failing response, since
				// imageCount is then forced to 0. A later success drives it negative, so the post
				// is never sent from this batch; e.g. with three uploads, the first fails and the
				// second success leaves -1.
				if("1".equals(result)){//失败
					if(imageCount != 0){
						dismissDialog();
						String desc = json.getString("desc");//失败描述
						showToast(desc);
					}	
					imageCount = 0;
				}else if("0".equals(result)){//成功，全部图片上传完之后提交饭范信息
					String path = json.getString("path");
					// Matches the server file name to the slot whose local name, without
					// extension, it contains; e.g. local "1700.jpg" matches a path ending in
					// "1700_s.jpg", and that slot is replaced by the full path.
					String name = path.substring(path.lastIndexOf("/") + 1);
					for (int i = 0; i < picPathArray.length; i++) {
						if(name.contains(picPathArray[i].substring(0, picPathArray[i].indexOf(".")))){
							picPathArray[i] = path;
							break;
						}
					}
					imageCount -= 1;
					// Zero means every upload has answered, so the slots now hold server paths and
					// the post can be built from them.
					if(imageCount == 0){	
						JSONObject jsonObject = new JSONObject();
						createJson(jsonObject);
						MealAddVo vo = new MealAddVo(jsonObject, "http://m.mealshare.example/foodtime/meal/addMeal");
						vo.request(getApplication(), "mealAdd", this);
					}
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**提交饭范信息的返回结果
	 * @param json
	 */
	@Response(thread = ResponseInvokThread.UI_THREAD, value = "mealAdd")
	public void mealAdd(JSONObject json) {
		// The dialog is closed before any check, so every outcome of the final request ends the
		// waiting state.
		dismissDialog();
		if(!isNetWorkAvailable()){//检查网络
			showToast(getString(R.string.check_net));
		}else{
			
			if (json == null) return;
			
	    	try {
	    		String result = json.getString("result");//返回结果
				if("1".equals(result)){
					String desc = json.getString("desc");//失败描述
					showToast(desc);
					// After showing the failure text, the response is passed on so
					// CommonUtils.reLogin can act on it.
					CommonUtils.reLogin(json,MealAddActivity.this);
				}else if("0".equals(result)){
					showToast("提交成功");
					// Clears the shared list before finishing so no thumbnails carry over to the
					// next post.
					Bimp.tempSelectBitmap.clear();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**创建json
	 * @param jsonObject
	 * @throws JSONException
	 */
	private void createJson(JSONObject jsonObject) throws JSONException {
		jsonObject.put("uid", ConfigInfo.getInstance().getUserId());
		jsonObject.put("description", describe);
		jsonObject.put("address", address);
		
		// Joins non-empty slots with commas, e.g. ["p1","p2",null] gives "p1,p2"; deleting the
		// last character strips the trailing comma, which needs at least one entry, as isFinish
		// ensures before uploading.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < picPathArray.length; i++) {
			if(picPathArray[i] != null && !"".equals(picPathArray[i])){
				sb.append(picPathArray[i]).append(",");
			}
		}
		sb.deleteCharAt(sb.length()-1);
		jsonObject.put("picture", sb.toString());
		// The object is signed only after all fields are in place.
		CommonUtils.jsonSign(jsonObject, "uid", String.valueOf(ConfigInfo.getInstance().getUserId()));
	}
	
	
	
	/**
	 * 检查是否可以提交
	 */
	private boolean isFinish() {
		boolean result = false;
		// The description, already trimmed in onClick, is checked before the photo count, so only
		// one message is shown per attempt.
		if(describe != null && !"".equals(describe)){
			int num = 0;
			for (int i = 0; i < picPathArray.length; i++) {
				if(picPathArray[i] != null && !"".equals(picPathArray[i])){
					num += 1;
				}
			}
			if(num == 0){
				showToast("饭范图片至少一张");
			}else{
				result = true;
			}
		}else{
			showToast("请输入饭范描述");
		}
		return result;
	}

	/**选择图片
	 * 
	 */
	private void selectPhoto() {
		// A timestamp name such as "1700000000000.jpg" is chosen now; the picked gallery image is
		// later cropped into PIC_PATH under this name.
		name = String.valueOf(System.currentTimeMillis()) + ".jpg";
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, SELECT_PHOTO);
	}
	
	/**拍照
	 * 
	 */
	public void takePhoto() {
		name =String.valueOf(System.currentTimeMillis())+".jpg";
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size image straight to PIC_PATH/name instead of returning it
		// in the result intent.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(PIC_PATH,name)));
		startActivityForResult(openCameraIntent, TAKE_PHOTO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PHOTO://取得图片
			// resultCode is not checked here; the output file existing is what counts as a taken
			// photo. The crop then writes back to this same file, and a copy is added to the
			// system media store.
			File temp = new File(file, name);
			if(temp.exists()){
				cropPhoto(Uri.fromFile(temp));
				try {
	                MediaStore.Images.Media.insertImage(getContentResolver(),PIC_PATH+name,"menuPhoto",null);
	            } catch (FileNotFoundException e){
	                e.printStackTrace();
	            }
			}
			break;
		case SELECT_PHOTO: //选择图片
			// A cancelled pick returns no data, and nothing is cropped.
			if(data != null){
				cropPhoto(data.getData());
			}
			break;
		case CROP_PHOTO://截取图片
			// Only a successful crop is added, and only while fewer than nine images are held.
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
		        Uri uri=data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		        try {
					Bitmap bm = PhotoCompressUtil.getBitmapToMemory(this, uri, getContentResolver(), (int)(80 * getResources().getDisplayMetrics().density), (int)(80 * getResources().getDisplayMetrics().density));
					// The name goes into the slot whose index equals the list size before the add,
					// e.g. with two thumbnails it fills slot 2, keeping both structures aligned.
					picPathArray[Bimp.tempSelectBitmap.size()] = name;//将图片名称依次加入
					ImageItem takePhoto = new ImageItem();
					takePhoto.setBitmap(bm);
					Bimp.tempSelectBitmap.add(takePhoto);
					
					mealImageAdapter.notifyDataSetChanged();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	};
	
	/**剪裁图片
	 * @param uri
	 */
	public void cropPhoto(Uri uri){
		// Starts a square crop whose output file is PIC_PATH/name; the result returns with
		// CROP_PHOTO.
		Crop.of(uri, Uri.fromFile(new File(file, name))).asSquare().start(this, CROP_PHOTO);
	}

	/**
	 * Grid taps are handled by listeners attached per cell in the adapter, so this stays empty.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The clear icon is shown only while the description has text.
		if(s.length() == 0){
			ivDescClear.setVisibility(View.GONE);
		}else{
			ivDescClear.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows one cell per held thumbnail plus a trailing "add" cell while fewer than nine are held.
	 */
	class MealImageAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private Activity mContext;
		
		public MealImageAdapter(Activity context){
			inflater = LayoutInflater.from(context);
			mContext = context;
		}
		
		@Override
		public int getCount() {
			// E.g. three images give four cells, the last being the add cell; nine images give
			// nine cells and no add cell.
			return (Bimp.tempSelectBitmap.size() == 9) ? Bimp.tempSelectBitmap.size() : Bimp.tempSelectBitmap.size() + 1;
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
			final ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_meal_item_image, parent,false);
				holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
				holder.ibDeleteImage = (ImageButton) convertView.findViewById(R.id.ibDeleteImage);	
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();	
			}
			
			// Listeners are attached again on each bind because they capture position, and a
			// recycled view would otherwise keep a stale one.
			holder.ivImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the add cell opens the photo menu; the keyboard is hidden before the
					// menu slides up from the bottom.
					if(position == Bimp.tempSelectBitmap.size()){
						if(getCurrentFocus() != null){
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
						llPop.startAnimation(AnimationUtils.loadAnimation(MealAddActivity.this, R.anim.anim_pic_menu_in));//底至上加载添加图片对话框
						pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					}
				}
			});
			
			holder.ibDeleteImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the thumbnail, then shifts later names one slot left and nulls the
					// last slot so indexes still match; e.g. [a,b,c] with b deleted becomes
					// [a,c,null].
					Bimp.tempSelectBitmap.remove(position);
					MealImageAdapter.this.notifyDataSetChanged();
					picPathArray[position] = "";
					/*删除该项名称后该项以后图片名依次提前*/
					for (int i = position; i < picPathArray.length; i++) {
						if(i < picPathArray.length - 1){
							picPathArray[i] = picPathArray[i+1];
						}else{
							picPathArray[i] = null;
						}
					}
				}
			});
			
			// The add cell shows the add-picture background with no bitmap and no delete button;
			// at position 9 it is hidden.
			if(Bimp.tempSelectBitmap.size() == position){
				holder.ivImage.setImageBitmap(null);
				holder.ivImage.setBackgroundResource(R.drawable.btn_add_pic_selecter);
				holder.ibDeleteImage.setVisibility(View.GONE);
				if(position == 9){
					holder.ivImage.setVisibility(View.GONE);
				}
			}else{
				try {
					// The background is reset because a recycled view may have been the add cell.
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
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){	
		// Back is consumed and replaced by the confirm dialog, so leaving always asks first.
		if(KeyEvent.KEYCODE_BACK==keyCode){
			exitRemind();		
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void exitRemind(){
			final DialogTwoButton dtb = new DialogTwoButton(this);
			dtb.setMessage("要放弃操作吗？");
			// The left button closes the screen, and onDestroy then clears the shared thumbnails;
			// the right button only closes the dialog.
			dtb.setOnLetButtonClick("放弃",new OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
					dtb.dismiss();
				}
			});
			dtb.setOnRightButtonClick("继续",new OnClickListener(){
				@Override
				public void onClick(View v) {
					dtb.dismiss();
				}
			});
			dtb.show();
	}
}
