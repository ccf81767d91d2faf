/*
 * Collects a refund reason for an order: price and freight come from the JSON "data" extra, reason
 * types are fetched from the server, and the user picks a reason, writes a description and may
 * attach up to four cropped photos. Photos come from the camera or the gallery, go through a
 * square crop, and their Uris are added to imageSelectedPath. On submit, each photo is uploaded in
 * its own request. The returned server paths are collected in uploadImages, and once they match
 * the photo count, uploadInfo posts the refund. The activity finishes with RESULT_OK and the
 * original data on success, or RESULT_CANCELED on back.
 */
package com.talnodex.ttec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;
import cn.talnodex.fowlbreed.network.withlogin.FileUploadVO;

import com.talnodex.ttec.R;
import com.talnodex.ttec.adapter.ImageChoiceGridAdapter;
import com.talnodex.ttec.custom.model.GetRefoundReasonVo;
import com.talnodex.ttec.custom.model.RefoundReasonVo;
import com.talnodex.ttec.model.RefoundReasonType;
import com.talnodex.ttec.utils.JSONUtil;
import com.talnodex.ttec.utils.PopWindowUtil;
import com.soundcloud.android.crop.Crop;
import com.norrero.imageutil.PhotoCompressUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**退貨理由
 *
 */
public class RefoundReasonActivity extends BaseActivity {
	private TextView tvFreight,tvPrice;
	private RelativeLayout rl_refound_type;
	private TextView tv_refound_type;
	private EditText et_desc;
    private Button btn_submit;
    private ImageButton ib_go_back;
    private LinearLayout ll_content;
    private String data;
    private double price;
    private double freight;
    private RefoundReasonType refoundReasonType;
    
    private GridView gv_images;
    /**
     * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
     */
    private static final int TAKE_PHOTO = 6;
    private static final int SELECT_PHOTO = 7;
    private static final int CROP_PHOTO = 8;
   
    private File file;
    
    private List<Uri> imageSelectedPath;
    private ImageChoiceGridAdapter imageChoiceGridAdapter;
	private String pic_name;
	private PopupWindow picSelectMenu;
	/**
	 * Set only in showPopWindow, so the camera path depends on the popup having been shown first.
	 */
	public String PIC_PATH;
	/**
	 * Server paths of uploaded images, rebuilt on each submit that has photos.
	 */
	private List<String> finalSlectedPathForUpload;
	
	/**
	 * Null until the reason-type request succeeds.
	 */
	private ArrayList<RefoundReasonType> reasonTypes;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refound_reason);

		// The raw JSON is kept so it can be returned in the result and so uploadInfo can read
		// orderId and id from it.
		data=getIntent().getStringExtra("data");
		try {
			JSONObject dataJson = new JSONObject(data);
			price = dataJson.getDouble("price");
			freight = dataJson.getDouble("freight");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ll_content=(LinearLayout) findViewById(R.id.ll_content);
		ib_go_back=(ImageButton) findViewById(R.id.ib_go_back);
		rl_refound_type=(RelativeLayout) findViewById(R.id.rl_refound_type);
		tv_refound_type=(TextView) findViewById(R.id.tv_refound_type);
		tvPrice=(TextView) findViewById(R.id.tvPrice);
		tvFreight=(TextView) findViewById(R.id.tvFreight);
		tvPrice.setText("￥"+price);
		tvFreight.setText("￥"+freight);
		et_desc=(EditText) findViewById(R.id.et_desc);
		btn_submit=(Button) findViewById(R.id.btn_submit);
		
		gv_images=(GridView) findViewById(R.id.gv_images);
		imageSelectedPath=new ArrayList<Uri>();
		imageChoiceGridAdapter=new ImageChoiceGridAdapter(this, imageSelectedPath);
		gv_images.setAdapter(imageChoiceGridAdapter);
		
		ib_go_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		rl_refound_type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopWindowUtil.showSingleChoice(RefoundReasonActivity.this, ll_content, Gravity.BOTTOM, null, reasonTypes, new PopWindowUtil.OnSingleChoiceCallBack() {
					
					@Override
					public void onSingleChoice(int which) {
						refoundReasonType = reasonTypes.get(which);
						tv_refound_type.setText(refoundReasonType.getName());
					}
				});
			}
		});
		
		//图片操作
		imageChoiceGridAdapter.setAdapterOperation(new ImageChoiceGridAdapter.AdapterOperation() {
			
			@Override
			public void onItemClick(int position) {
				 // Only a tap on the cell just past the last selected image opens the chooser, and
				 // only while fewer than four are selected.
				 if (position == imageSelectedPath.size() && imageSelectedPath.size()<4) {
					 showPopWindow();
				 }
			}

			@Override
			public void deleteItem(int position) {
				imageSelectedPath.remove(position);
				imageChoiceGridAdapter.notifyDataSetChanged();
			}
		});
		
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadData();
			}
		});
		
		getRefoundReasonType();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent=new Intent();
		intent.putExtra("data", data);
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	private void showPopWindow() {
		// Hides the soft keyboard so it does not cover the popup.
		View focus = getCurrentFocus();
		if (focus != null && focus.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		// The cache directory and the popup are created once and reused on later taps.
		if (picSelectMenu == null) {
			PIC_PATH = getExternalCacheDir()+"/shiguangshe/";
			file = new File(PIC_PATH);
	        if (!file.exists()) {
	        	file.mkdirs();
	        }
			picSelectMenu = new PopupWindow();
			View view = inflater.inflate(R.layout.layout_pic_menu,null);
			picSelectMenu.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			picSelectMenu.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			picSelectMenu.setBackgroundDrawable(new BitmapDrawable());
			picSelectMenu.setOutsideTouchable(true);
			picSelectMenu.setFocusable(true);
			picSelectMenu.setContentView(view);
			
			view.findViewById(R.id.btnTakePhoto).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					takePhoto();
					picSelectMenu.dismiss();
				}
			});
			
			view.findViewById(R.id.btnSeletPhoto).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPhoto();
					overridePendingTransition(R.anim.anim_pic_menu_in, R.anim.anim_pic_menu_off);
					
					picSelectMenu.dismiss();
				}
			});
			
			view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					picSelectMenu.dismiss();
				}
			});
		}
		picSelectMenu.showAtLocation(ll_content, Gravity.BOTTOM, 0, 0);
	}
	public void takePhoto() {
	    // The timestamp name is kept in pic_name, because onActivityResult and cropPhoto read the
	    // same name to find the camera file and to name the crop output.
	    pic_name = String.valueOf(System.currentTimeMillis()) + ".jpg";
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PIC_PATH, pic_name)));
		startActivityForResult(openCameraIntent, TAKE_PHOTO);
	}

	private void selectPhoto() {
	    // Gives the crop of a gallery image its own fresh output name as well.
	    pic_name = String.valueOf(System.currentTimeMillis()) + ".jpg";
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, SELECT_PHOTO);// 从相册选取图片，获取相册的位置
	}
	
	 public void cropPhoto(Uri uri) {
		 // The cropped square is written into the cache directory under pic_name, and the result
		 // comes back as CROP_PHOTO.
		 Crop.of(uri, Uri.fromFile(new File(file,pic_name))).asSquare().start(this,CROP_PHOTO);
	 }
	 
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        
	        switch (requestCode) {
				case TAKE_PHOTO: // 拍照后，裁剪图片
					// The camera wrote to this path; if the file is missing, the capture produced
					// nothing and no crop starts.
					File temp = new File(file, pic_name);
					if (temp.exists()) {
						cropPhoto(Uri.fromFile(temp));
						try {
							MediaStore.Images.Media.insertImage(getContentResolver(), PIC_PATH + pic_name, "menuPhoto", null);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					break;
				case SELECT_PHOTO:// 相册选取图片后，裁剪图片
					if (data != null) {
						cropPhoto(data.getData());// 选取完后的图片进行裁剪
					}
					break;
				case CROP_PHOTO:// 处理裁剪后的图片
					if(resultCode == RESULT_OK){
			            // The cropped image's Uri is read from the EXTRA_OUTPUT extra and appended
			            // at the end of the selection.
			            final Uri resultUri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			            try {
			            	int size=imageSelectedPath.size();
			            	imageSelectedPath.add(size, resultUri);
			            	imageChoiceGridAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
			        }
					break;
	        	default:break;
	        }
	    }
	    
	    private void uploadData() {
	    	// The checks run in order: reason first, then a non-blank description. Upload starts
	    	// only if both pass.
	    	if (refoundReasonType == null) {
	    		showToast("请选择退款原因");
	    		return;
	    	}
	    	if (TextUtils.isEmpty(et_desc.getText().toString().trim())) {
	    		showToast("请输入文字描述");
	    		return;
	    	}
	    	
	    	if ( imageSelectedPath.size()>0) {
				createDialog(getString(R.string.waiting));
				finalSlectedPathForUpload = new ArrayList<String>();
	    	    // Each image is compressed and sent as its own request, and every reply arrives at
	    	    // uploadImages.
	    	    for (Uri uri : imageSelectedPath) {
	    	    	File file = new File(uri.getPath());
		    	    FileUploadVO f = new FileUploadVO("foodtime");
		    	    byte[] bitmapUploadBytes = PhotoCompressUtil.getBitmapUploadBytes(this, Uri.fromFile(file), getContentResolver(), 
		    	    		800, 90);
		    	    f.setFile("file", bitmapUploadBytes, file.getName());//参数一上传文件的参数命名
		    	    f.setUrl("http://m.foodservice.example:80/fileService-1.0/upload.do");
		    	    f.request(getApplication(), "uploadImages", this);
				}
			}else{
				createDialog(getString(R.string.waiting));
				uploadInfo();
			}
		}
	    
	    @Response(thread = ResponseInvokThread.UI_THREAD , value="uploadImages")
		public void uploadImages(JSONObject json){
			if(!isNetWorkAvailable() ){
				dismissDialog();
				showToast(getString(R.string.check_net));
				return;
			}
			if(json==null){
				dismissDialog();
				return;
			}
			try {
				String result = json.getString("result");
				if("1".equals(result)){
					dismissDialog();
					String desc = json.getString("desc");
					showToast(desc);
				}else if("0".equals(result)){
					String path=json.getString("path");//得到服务器返回的图片路径
					// Paths are stored in the order the replies arrive.
					finalSlectedPathForUpload.add(path);
					
					//判断图片上传足量后，上传退款信息
					if(finalSlectedPathForUpload.size()==imageSelectedPath.size()){
						uploadInfo();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				dismissDialog();
			}
			
		}
	    
	    private void uploadInfo() {
	    	// Joins the paths with commas and no trailing comma: ["a","b"] gives "a,b", and a null
	    	// or empty list gives "".
	    	StringBuilder picPath=new StringBuilder();
			if(finalSlectedPathForUpload!=null){
				for (int i = 0; i < finalSlectedPathForUpload.size(); i++) {
					if(finalSlectedPathForUpload.size() == 1) {
						picPath.append(finalSlectedPathForUpload.get(i));
						break;
					}
					if (i == finalSlectedPathForUpload.size()-1) {
						picPath.append(finalSlectedPathForUpload.get(i));
					}else {
						picPath.append(finalSlectedPathForUpload.get(i)+",");
					}
				}
			}
			JSONObject jsondata = new JSONObject();
			try {
				JSONObject temp = new JSONObject(data);
				// orderId and id come from the "data" extra, not from user input.
				jsondata.put("orderId", temp.getLong("orderId"));
				jsondata.put("id", temp.getLong("id"));
				jsondata.put("refundPicture", picPath);
				jsondata.put("refundDesc", et_desc.getText().toString().trim());
				jsondata.put("refundReason", refoundReasonType.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	RefoundReasonVo vo = new RefoundReasonVo(jsondata);
	    	vo.request(getApplication(), "submitRefoundReason", this);
	    }
	    
	    @Response(thread = ResponseInvokThread.UI_THREAD , value="submitRefoundReason")
	    public void submitRefoundReason(JSONObject json){
	    	// Closes the dialog opened in uploadData, whichever path led here.
	    	dismissDialog();
	    	if(!isNetWorkAvailable() ){
				showToast(getString(R.string.check_net));
				return;
			} 
			
			if(json!=null){
				try {
					String result=json.getString("result");
					if("1".equals(result)){
						String desc=json.getString("desc");
						showToast(desc);
					}else if("0".equals(result)){
						// On success the original data goes back with RESULT_OK.
						showToast("提交成功");
						Intent intent = new Intent();
						intent.putExtra("data", data);
						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	    }
	    
	    
	    private void getRefoundReasonType() {
			createDialog("正在加载...");
			GetRefoundReasonVo vo = new GetRefoundReasonVo();
	    	vo.request(getApplication(), "refoundReasonType", this);
		}
	    
	    @Response(thread = ResponseInvokThread.UI_THREAD , value="refoundReasonType")
	    public void refoundReason(JSONObject json){
	    	dismissDialog();
			if(json==null){
				showToast(getString(R.string.chect_net));
				return;
			}
			try{
				String result=json.getString("result");
				if("1".equals(result)){
					String desc=json.getString("desc");
					showToast(desc);
				}else if("0".equals(result)){
					// Fills reasonTypes; until this runs, the reason picker is given null.
					reasonTypes = JSONUtil.toBeans(json.getJSONObject("data").getJSONArray("type"), RefoundReasonType.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
}
