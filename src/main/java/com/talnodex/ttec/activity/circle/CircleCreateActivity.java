/*
 * Edits a circle's name, description, background image and logo, then submits them. The Circle
 * passed in under "circle" fills the form. Each image is picked from the camera or gallery through
 * a popup, cropped square, and kept as a local Uri until submit. Submitting runs a fixed chain:
 * background upload, then logo upload, then the circle-info request. Each step starts only from
 * the previous step's success callback, and a step is skipped straight to the next when no new
 * image was chosen. A successful save stores the returned circle id, writes the final values back
 * into the Circle and returns it as the activity result.
 */
package com.talnodex.ttec.activity.circle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.talnodex.ttec.activity.BaseActivity;
import com.talnodex.ttec.custom.model.circle.CreateCircleVO;
import com.talnodex.ttec.custom.view.DialogTwoButton;
import com.talnodex.ttec.model.Circle;
import com.talnodex.ttec.utils.CommonUtils;
import com.talnodex.ttec.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;
import com.norrero.imageutil.PhotoCompressUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class CircleCreateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on these three values.
     */
    private static final int TAKE_PHOTO = 6;//拍照
    private static final int SELECT_PHOTO = 7;//选择图片
    private static final int CROP_PHOTO = 8;//裁切图片
    /**
     * Values kept in currIndex so the crop result knows which image it belongs to. onClick assigns
     * the literals 0 and 1, which match these.
     */
    private static final int INDEX_BG = 0;//背景图标识
    private static final int INDEX_LOGO = 1;//logo标识
    /**
     * Set when an image view is tapped and read only when the crop result arrives, where it
     * decides whether the image fills the background or the logo.
     */
    private int currIndex;
    private LinearLayout ll_content;
    private Circle circle;
    private TextView tvTitle;
    private ImageButton ibBack;
    private EditText etCircleName;
    private EditText etCircleDescribe;
    private ImageView ivCircleBg;//背景图
    private ImageView ivCircleLogo;//logo标志
    private ImageButton ib_del_bg;
    private ImageButton ib_del_logo;
    private Button btnSubmit;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ImageView iv_del_input;//清空名称的小图标
    private PopupWindow popPicMenu;
    /**
     * Cache directory for photos, created on the first showPicMenu call. takePhoto and cropPhoto
     * build their files inside it, so the menu must have been shown before either runs.
     */
    private File file;
    /**
     * The current time in milliseconds plus ".jpg", renewed on each take or pick; the crop output
     * is written under this name.
     */
    private String name;
    private String PIC_PATH;
    /**
     * uri_bg and uri_logo hold a newly cropped local image that still has to be uploaded. path_bg
     * and path_logo hold the value that will be sent: first the server path from the Circle, then
     * the local Uri string after a crop, then the server path returned by the upload. An empty
     * path blocks submission.
     */
    private Uri uri_bg;
    private Uri uri_logo;
    private String path_bg;
    private String path_logo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        file = null;
        setContentView(R.layout.activity_create_circle);
        initViews();
    }

    private void initViews() {
        ll_content = (LinearLayout)findViewById(R.id.ll_content);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setOnClickListener(this);
        tvTitle.setText(getString(R.string.title_create_circle));
        ibBack = (ImageButton)findViewById(R.id.ibBack);
        ibBack.setOnClickListener(this);

        etCircleName = (EditText)findViewById(R.id.etCircleName);
        etCircleDescribe = (EditText)findViewById(R.id.etCircleDescribe);
        iv_del_input = (ImageView)findViewById(R.id.iv_del_input);
        // Caps the name at 20 chars; MyLengthFilter shortens longer pasted text rather than
        // rejecting all of it.
        etCircleName.setFilters(new InputFilter[]{new MyLengthFilter(20)});
        etCircleName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon only while the name has text, including after the name is
                // filled from the intent.
                if(etCircleName.length()>0){
                    iv_del_input.setVisibility(View.VISIBLE);
                }else{
                    iv_del_input.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end after every change, including setText calls from the
                // prefill and from the clear icon.
                etCircleName.setSelection(etCircleName.length());
            }
        });
        iv_del_input.setOnClickListener(this);

        ivCircleBg = (ImageView)findViewById(R.id.ivCircleBg);
        ivCircleLogo = (ImageView)findViewById(R.id.ivCircleLogo);
        ib_del_bg = (ImageButton)findViewById(R.id.ib_del_bg);
        ib_del_logo = (ImageButton)findViewById(R.id.ib_del_logo);
        ib_del_bg.setOnClickListener(this);
        ib_del_logo.setOnClickListener(this);
        ivCircleBg.setOnClickListener(this);
        ivCircleLogo.setOnClickListener(this);

        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        imageLoader = ImageLoader.getInstance();
        // The placeholder is shown while loading, for empty Uris and on failure. This option set
        // is passed only when cropped local images are shown, not for the server images loaded
        // below.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.btn_add_pic_selecter)
                .showImageForEmptyUri(R.drawable.btn_add_pic_selecter)
                .showImageOnFail(R.drawable.btn_add_pic_selecter)
                .cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // The intent must carry a Circle under "circle". Its server image paths fill path_bg and
        // path_logo, so an image left unchanged is sent again without being uploaded again.
        circle = (Circle)getIntent().getSerializableExtra("circle");
        etCircleName.setText(circle.getGroupName());
        etCircleDescribe.setText(circle.getGroupDesc());
        path_logo = circle.getPicture();
        path_bg = circle.getBackground();
        // A set image makes its view non-clickable and shows its delete button. The only way to
        // pick a replacement is to delete first, which switches both back.
        if(!TextUtils.isEmpty(path_bg)){
            ib_del_bg.setVisibility(View.VISIBLE);
            ivCircleBg.setClickable(false);
            imageLoader.displayImage(UrlHelper.getImageUrl(circle.getBackground()),ivCircleBg);
        }else{
            ib_del_bg.setVisibility(View.GONE);
            ivCircleBg.setClickable(true);
        }
        if(!TextUtils.isEmpty(path_logo)){
            ib_del_logo.setVisibility(View.VISIBLE);
            ivCircleLogo.setClickable(false);
            imageLoader.displayImage(UrlHelper.getImageUrl(circle.getPicture()),ivCircleLogo);
        }else{
            ib_del_logo.setVisibility(View.GONE);
            ivCircleLogo.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:// 完成
                uploadData();
                break;
            case R.id.iv_del_input:// 标题的删除功能
                etCircleName.setText("");
                break;
            case R.id.ivCircleBg:// 背景图片
                // 0 here and 1 for the logo match INDEX_BG and INDEX_LOGO, which onActivityResult
                // checks.
                currIndex = 0;
                showPicMenu();
                break;
            case R.id.ib_del_bg:// 删除背景图片
                // Clearing both the Uri and the path means submission is refused until a new
                // background is chosen.
                uri_bg = null;
                path_bg = null;
                ivCircleBg.setClickable(true);
                ib_del_bg.setVisibility(View.GONE);
                ivCircleBg.setImageResource(R.drawable.btn_add_pic_selecter);
                break;
            case R.id.ivCircleLogo:// logo
                currIndex = 1;
                showPicMenu();
                break;
            case R.id.ib_del_logo:// 删除logo图片
                uri_logo = null;
                path_logo = null;
                ivCircleLogo.setClickable(true);
                ib_del_logo.setVisibility(View.GONE);
                ivCircleLogo.setImageResource(R.drawable.btn_add_pic_selecter);
                break;
            case R.id.ibBack:
                // Goes through the confirmation dialog in onBackPressed instead of finishing
                // directly.
                onBackPressed();
                break;
        }
    }

    /**提交圈子信息*/
    private void uploadData() {
        // The checks run in the order name, background, logo, and only the first missing item is
        // reported. The progress dialog opens only once all three pass.
        if("".equals(etCircleName.getText().toString().trim())){
            showToast("请输入圈子名称");
        }else if(TextUtils.isEmpty(path_bg)){
            showToast("背景图未设置");
        }else if(TextUtils.isEmpty(path_logo)){
            showToast("圈标志未设置");
        }else{
            uploadImage_bg();//上传背景图开始
        }
    }
    /**上传背景图*/
    private void uploadImage_bg(){
        createDialog(getString(R.string.waiting));
        // A null uri_bg means the background was not changed since the form was filled, so path_bg
        // already holds a server path and the upload is skipped.
        if(uri_bg!=null){
            File file = new File(uri_bg.getPath());
            FileUploadVO f = new FileUploadVO("foodtime");
            // The image is compressed with the arguments 800 and 90 before upload. The bytes go in
            // the multipart field "file" under the local file name.
            byte[] bitmapUploadBytes = PhotoCompressUtil.getBitmapUploadBytes(this, Uri.fromFile(file), this.getContentResolver(), 800, 90);
            f.setFile("file", bitmapUploadBytes, file.getName());
            f.setUrl("http://m.upload-host.example:80/fileService-1.0/upload.do");
            // The tag "uploadImages_bg" is the same value named in the @Response annotation on the
            // method below, which handles the reply on the UI thread.
            f.request(getApplication(), "uploadImages_bg", this);
        }else{
            uploadImage_logo();//上传logo开始
        }
    }
    @Response(thread = ResponseInvokThread.UI_THREAD, value = "uploadImages_bg")
    public void uploadImages_bg(JSONObject json) {
        // Checked before the JSON, so an offline failure shows the network message and closes the
        // dialog.
        if (!isNetWorkAvailable()){
            dismissDialog();
            showToast(getString(R.string.check_net));
            return;
        }
        if (json != null) {
            try {
                String result = json.getString("result");
                // Result "1" shows the server's desc. Result "0" takes the returned path and moves
                // on. Any other value, a null reply or a parse error falls through to closing the
                // dialog, which ends the chain.
                if ("1".equals(result)) {
                    String desc = json.getString("desc");
                    showToast(desc);
                }else if ("0".equals(result)) {
                    // Replaces the local Uri string with the server path, which is what
                    // upload_circle_info sends.
                    path_bg = json.getString("path");
                    uploadImage_logo();//上传logo开始
                    // Returning here keeps the progress dialog open for the next step.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dismissDialog();
    }

    /**上传logo*/
    private void uploadImage_logo(){
        // Same skip rule as for the background: with no new logo, path_logo already holds a server
        // path.
        if(uri_logo!=null){
            File file = new File(uri_logo.getPath());
            FileUploadVO f = new FileUploadVO("foodtime");
            byte[] bitmapUploadBytes = PhotoCompressUtil.getBitmapUploadBytes(this, Uri.fromFile(file), this.getContentResolver(), 800, 90);
            f.setFile("file", bitmapUploadBytes, file.getName());
            f.setUrl("http://m.upload-host.example:80/fileService-1.0/upload.do");
            f.request(getApplication(), "uploadImages_logo", this);
        }else{
            upload_circle_info();//上传圈子信息开始
        }
    }
    @Response(thread = ResponseInvokThread.UI_THREAD, value = "uploadImages_logo")
    public void uploadImages_logo(JSONObject json) {
        if (!isNetWorkAvailable()) {
            dismissDialog();
            showToast(getString(R.string.check_net));
            return;
        }
        if (json != null) {
            try {
                String result = json.getString("result");
                if ("1".equals(result)) {
                    String desc = json.getString("desc");
                    showToast(desc);
                }else if ("0".equals(result)) {
                    // The server path replaces the local Uri string before the info request is
                    // built.
                    path_logo = json.getString("path");
                    upload_circle_info();//上传圈子信息开始
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dismissDialog();
    }

    /**上传圈子信息*/
    private void upload_circle_info(){
        try {
            JSONObject jsonObject = new JSONObject();
            // Sends the existing circle id together with the trimmed text fields and the two image
            // paths, which are server paths by this point.
            jsonObject.put("id", circle.getId());
            jsonObject.put("groupName", etCircleName.getText().toString().trim());
            jsonObject.put("background", path_bg);
            jsonObject.put("picture", path_logo);
            jsonObject.put("groupDesc", etCircleDescribe.getText().toString().trim());
            // jsonSign receives the id key and its string value. It runs after all fields are in
            // place and before the request object is built from the JSON.
            CommonUtils.jsonSign(jsonObject, "id", String.valueOf(circle.getId()));
            CreateCircleVO vo = new CreateCircleVO(jsonObject);
            vo.request(getApplication(), "createCircle", this);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Response(thread = ResponseInvokThread.UI_THREAD, value = "createCircle")
    public void createCircle(JSONObject json) {
        // The dialog closes first here because this is the last step of the chain, whatever the
        // outcome.
        dismissDialog();
        if (!isNetWorkAvailable()) {
            showToast(getString(R.string.check_net));
            return;
        }
        if (json != null) {
            try {
                String result = json.getString("result");
                if ("1".equals(result)) {
                    String desc = json.getString("desc");
                    showToast(desc);
                    // The failure reply is also passed to CommonUtils.reLogin along with this
                    // activity.
                    CommonUtils.reLogin(json, this);
                }else if ("0".equals(result)) {
                    showToast("提交成功");
                    JSONObject group = json.getJSONObject("data").getJSONObject("group");
                    // The id is read from data.group.id in the reply and saved through ConfigInfo.
                    ConfigInfo.getInstance().saveCircleId(group.getLong("id"));
                    Intent intent = new Intent();
                    // The same trimmed values that were sent are copied back into the Circle, so
                    // the caller receives the saved state together with RESULT_OK.
                    circle.setBackground(path_bg);
                    circle.setGroupName(etCircleName.getText().toString().trim());
                    circle.setPicture(path_logo);
                    circle.setGroupDesc(etCircleDescribe.getText().toString().trim());
                    intent.putExtra("circle",circle);
                    this.setResult(RESULT_OK,intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showPicMenu(){
        // Closes the soft keyboard of the focused view before the menu is shown.
        if(getCurrentFocus().getWindowToken() != null){
            InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The popup, its layout and the cache directory are built once and reused on later taps.
        // The directory is created only if it does not already exist.
        if (popPicMenu == null) {
            PIC_PATH = getExternalCacheDir() + "/shiguangshe/";
            file =  new File(PIC_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            popPicMenu = new PopupWindow();
            View view = inflater.inflate(R.layout.layout_pic_menu, null);
            popPicMenu.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popPicMenu.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // A background drawable is set along with outside-touchable and focusable, so a touch
            // outside the popup can dismiss it.
            popPicMenu.setBackgroundDrawable(new BitmapDrawable());
            popPicMenu.setOutsideTouchable(true);
            popPicMenu.setFocusable(true);
            popPicMenu.setContentView(view);
            view.findViewById(R.id.btnTakePhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                    popPicMenu.dismiss();
                }
            });
            view.findViewById(R.id.btnSeletPhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPhoto();
                    // Applies the menu animations to the gallery activity that selectPhoto has
                    // just started.
                    overridePendingTransition(R.anim.anim_pic_menu_in, R.anim.anim_pic_menu_off);
                    popPicMenu.dismiss();
                }
            });
            view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popPicMenu.dismiss();
                }
            });
        }
        popPicMenu.showAtLocation(ll_content, Gravity.BOTTOM, 0, 0);
    }
    /**选择图片*/
    private void selectPhoto(){
        // Each pick gets a new name, which becomes the crop output file name inside the cache
        // directory.
        name = String.valueOf(System.currentTimeMillis())+".jpg";
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, SELECT_PHOTO);
    }
    /**拍照*/
    public void takePhoto(){
        name = String.valueOf(System.currentTimeMillis())+".jpg";
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its full image to PIC_PATH plus name, and onActivityResult then looks
        // for that file.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(PIC_PATH,name)));
        startActivityForResult(openCameraIntent, TAKE_PHOTO);
    }
    /**裁切图片*/
    public void cropPhoto(Uri uri) {
        // Crops to a square and writes the result to name inside the cache directory. For a camera
        // shot, this is the same file as the source.
        Crop.of(uri, Uri.fromFile(new File(file, name))).asSquare().start(this, CROP_PHOTO);
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PHOTO://拍照
                // A shot counts as taken when the file exists. It is then sent to crop and added
                // to the media store under the title "menuPhoto".
                File temp = new File(file, name);
                if (temp.exists()) {
                    cropPhoto(Uri.fromFile(temp));
                    // 最后通知图库更新
                    try {
                        MediaStore.Images.Media.insertImage(getContentResolver(), PIC_PATH+name, "menuPhoto", null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case SELECT_PHOTO://选择图片
                // A cancelled pick delivers no data and is ignored.
                if (data != null) {
                    Uri uri = data.getData();
                    cropPhoto(uri);
                }
                break;
            case CROP_PHOTO://裁切图片
                if (resultCode == RESULT_OK) {
                    // The cropped image Uri is read from the EXTRA_OUTPUT extra. The matching path
                    // field gets its string, so the submit checks pass until the upload swaps in
                    // the server path.
                    Uri uri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    try {
                        if (currIndex == INDEX_BG) {//背景图
                            uri_bg = uri;
                            path_bg = uri_bg.toString();
                            imageLoader.displayImage(uri_bg.toString(),ivCircleBg,options);
                            ib_del_bg.setVisibility(View.VISIBLE);
                            ivCircleBg.setClickable(false);
                        } else if (currIndex == INDEX_LOGO) {//logo
                            uri_logo = uri;
                            path_logo = uri_logo.toString();
                            imageLoader.displayImage(uri_logo.toString(),ivCircleLogo,options);
                            ib_del_logo.setVisibility(View.VISIBLE);
                            ivCircleLogo.setClickable(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Every back action, including the header back button, asks first. The left button only
        // closes the dialog; the right one finishes with RESULT_CANCELED.
        final DialogTwoButton dtb = new DialogTwoButton(this);
        dtb.setMessage("确认要删除该圈活动吗?");
        dtb.setOnLetButtonClick("继续", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dtb.dismiss();
            }
        });
        dtb.setOnRightButtonClick("放弃", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dtb.dismiss();
                CircleCreateActivity.this.setResult(RESULT_CANCELED);
                finish();
            }
        });
        dtb.show();
    }

    /**
     * A length filter that trims inserted text to fit the remaining room instead of rejecting it,
     * and shows a toast only when no room is left.
     */
    public class MyLengthFilter implements InputFilter {
        private final int mMax;

        public MyLengthFilter(int max) {
            mMax = max;
        }

        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // keep is the room left: the max minus the text that stays once the replaced range
            // dend-dstart is removed. With a max of 20, if dest holds 18 chars and 5 chars are
            // pasted at the end, keep is 2, which is less than 5, so only the first 2 chars are
            // kept.
            int keep = mMax - (dest.length() - (dend - dstart));
            CharSequence rs = null;
            // With no room left, an empty string is returned and the whole input is rejected.
            if (keep <= 0) {
                showToast("已经超过" + mMax + "字");
                rs = "";
            } else if (keep >= end - start) {
                // Returning null tells the EditText to accept the input unchanged.
                rs = null;
            } else {
                keep += start;
                // If the cut would split a surrogate pair, one more char is dropped. If that
                // leaves nothing, the input is rejected.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        rs = "";
                    } else
                        rs = source.subSequence(start, keep);
                } else {
                    rs = source.subSequence(start, keep);
                }
            }
            return rs;
        }

        public int getMax() {
            return mMax;
        }
    }
}
