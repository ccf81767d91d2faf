/*
 * Checks the server for a newer app build, prompts the user, downloads the package and starts the
 * system installer. checkAppUpdate sends the installed version name, and the reply handler posts a
 * message to appHandler, which shows the prompt. Choosing to update starts an HTTP request whose
 * callback runs on the network thread, writes the body to fileName and reports start, progress,
 * cancel, failure or success back through appHandler. The cancel flag and both dialogs are shared
 * between these threads, and downloadDialog exists only after the start message arrives. A
 * download is installed only when its signing certificates match the installed app's.
 */
package com.talnodex.ttec;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;

import cn.talnodex.fowlbreed.network.HttpResponse;
import cn.talnodex.fowlbreed.network.Network;
import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.ResponseInvokThread;
import cn.talnodex.fowlbreed.network.withlogin.Networks;

import com.talnodex.ttec.activity.MainActivity;
import com.talnodex.ttec.custom.model.CheckUpdateVo;
import com.talnodex.ttec.custom.view.DownloadDialog;
import com.talnodex.ttec.custom.view.DownloadTipsDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class VersionUpdate {
	/**
	 * Fixed download target on external storage; save creates its parent folders, and each
	 * download overwrites the file.
	 */
	private String fileName = Environment.getExternalStorageDirectory()+"/FTC/app/foodtime.apk"; 
	private MainActivity activity;
	private DownloadTipsDialog updateTipDialog;
	private DownloadDialog downloadDialog;
	private int force;//0视为需要更新,1为需要强制更新
	/**
	 * Read by the download thread between chunks and after saving; every branch that ends a
	 * download by cancel or by a null response sets it back to false.
	 */
	private boolean cancel;
	private static final int FORCE_NEED = 0;
	/**
	 * A server force value that makes the prompt impossible to dismiss with back, and makes
	 * declining close the activity.
	 */
	private static final int FORCE_MUST = 1;
	
	/**
	 * Message codes for appHandler; STARTED and PROGRESS carry a byte count in arg1.
	 */
	private static final int MSG_RESULT_RENEW_APP = 17;
	private static final int MSG_DOWNLOAD_STARTED = 19;
	private static final int MSG_DOWNLOAD_FAILED = 20;
	private static final int MSG_DOWNLOAD_SUCCESSED = 21;
	private static final int MSG_DOWNLOAD_CANCEL = 22;
	private static final int MSG_CURRENT_PROGRESS = 23;
	public VersionUpdate(MainActivity act){
		activity = act;
	}
	
	/**
	 * 检查更新
	 */
	public void checkAppUpdate(){
		// If the package lookup fails, the request is still sent with this empty name.
		String versionName = "";
		//获取版本名称
		try {
			versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		CheckUpdateVo vo = new CheckUpdateVo(versionName);
		// The "checkUpdate" tag routes the reply to the method annotated with the same value
		// below.
		vo.request(activity.getApplication(), "checkUpdate", this);
	}
	/**
	 * 网络返回检测更新结果
	 * @param json
	 */
	@Response(thread=ResponseInvokThread.UI_THREAD,value="checkUpdate")
	public void checkUpdate(JSONObject json){
		if (json != null) {
			try {
				// Only result 0 together with upgrade 1 leads to a prompt; a null reply, other
				// values, or a missing key (the JSONException is caught below) end silently.
				int result = json.getInt("result");
				if(result == 0){
					JSONObject data = json.getJSONObject("data");
					if(data.getInt("upgrade") == 1){
						String downlink = data.getString("downlink");
						int force = data.getInt("force");
						// Unlike the other fields, desc is read from the top-level object, not
						// from data.
						String desc = json.getString("desc");
						String version = data.getString("version");
						Bundle bundle = new Bundle();
						bundle.putInt("force", force);
						bundle.putString("downlink", downlink);
						bundle.putString("desc", desc);
						bundle.putString("version", version);
						// Built here but configured and shown in showUpdateDialog once the handler
						// runs.
						updateTipDialog = new DownloadTipsDialog(activity);
						Message msg = Message.obtain();
						msg.what = MSG_RESULT_RENEW_APP;
						msg.setData(bundle);
						appHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Created without a Looper, so it runs on the thread that constructs this object, which lets
	 * the download thread hand UI work to it.
	 */
	Handler appHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_RESULT_RENEW_APP:
					showUpdateDialog(msg.getData());
					break;
				case MSG_DOWNLOAD_STARTED:
					// arg1 is the content length, which becomes the progress bar maximum.
					showDownloadDialog(msg.arg1);//仅获取到文件大小
					break;
				case MSG_DOWNLOAD_FAILED:
					// Failure can arrive before any download dialog exists, for example after a
					// null response or a short body.
					if(downloadDialog != null){
						downloadDialog.dismiss();
					}
					activity.showToast(activity.getString(R.string.download_fail));
					break;
				case MSG_DOWNLOAD_SUCCESSED:
					activity.showToast(activity.getString(R.string.start_install));
					downloadDialog.dismiss();
					// startInstall also finishes the activity.
					startInstall();
					break;
				case MSG_DOWNLOAD_CANCEL:
					downloadDialog.dismiss();
					activity.showToast(activity.getString(R.string.download_cancel));
					break;
				case MSG_CURRENT_PROGRESS:
					// Progress is shown only while the dialog is visible.
					if(downloadDialog.isShowing()){
						downloadDialog.setTvProgress(Formatter.formatFileSize(activity, msg.arg1));
						downloadDialog.setProgressBar(msg.arg1);
					}
					break;
			}
		}
	};
	/**
	 * 弹出更新层
	 * @param bundle
	 */
	private void showUpdateDialog(Bundle bundle){
		// Kept in the field because the decline listener reads it after this method returns.
		force = bundle.getInt("force");
		String desc = bundle.getString("desc");
		final String downlink = bundle.getString("downlink");
		String version = bundle.getString("version");
		updateTipDialog.setOnLetButtonClick("暂时不用", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateTipDialog.dismiss();
				if(force == FORCE_MUST){
					activity.finish();
				}
			}
		});
		updateTipDialog.setOnRightButtonClick("立即更新", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Network network = Networks.getNetwork(activity.getApplication());
				// The listener itself is the response target, so its annotated resApkFile receives
				// the reply.
				network.request("getApk",downlink,this);
				updateTipDialog.dismiss();
			}
			// Runs on the HTTP thread, so every UI change goes through appHandler.
			@Response(value = "getApk", thread = ResponseInvokThread.HTTP_THREAD)
			public void resApkFile(HttpResponse response) {
				// A null response is treated as a failed request.
				if(response==null){
					cancel = false;
					appHandler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
					return;
				}
				if(cancel){
					cancel= false;
					appHandler.sendEmptyMessage(MSG_DOWNLOAD_CANCEL);
				}else{
					InputStream is = null;
					try {
						File file = new File(fileName);
						int len = response.getContentLength();
						// A body of 1024 bytes or less counts as a failure and is never read.
						if(len > 1024){
							is = response.getInputStream();
							Message msg = Message.obtain();
							msg.arg1 = len;
							msg.what = MSG_DOWNLOAD_STARTED;
							appHandler.sendMessage(msg);
							// Blocks until the stream ends or the cancel flag stops the copy loop.
							save(is, file);
							is.close();
							// Checked again because readData can stop early on cancel, leaving a
							// partial file.
							if(cancel){
								cancel= false;
								appHandler.sendEmptyMessage(MSG_DOWNLOAD_CANCEL);
							}else if(isSignedAsInstalled(file)){
								appHandler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESSED);
							}else{
								file.delete();
								appHandler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
							}
						}else{
							appHandler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
						}
					} catch (Exception e) {
						e.printStackTrace();
						appHandler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
					}finally{
						// Also closes the stream when save throws before the close above.
						if(is != null){
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		updateTipDialog.setMessage(desc);
		updateTipDialog.setTvTitle("发现新版本"+version);
		// With force 1, the back key cannot dismiss the prompt.
		updateTipDialog.setCancelable(force != 1);
		updateTipDialog.show();
	}
	/**
	 * 显示下载层
	 */
	private void showDownloadDialog(int len){
		// A new dialog for each download; the progress maximum is the total length in bytes.
		downloadDialog = new DownloadDialog(activity);
		downloadDialog.setName(fileName);
		downloadDialog.setProgressMax(len);
		downloadDialog.setProgressBar(0);
		downloadDialog.setTvProgress("0M");
		downloadDialog.setTvFileLength(Formatter.formatFileSize(activity, len));
		downloadDialog.setCancelable(false);
		downloadDialog.show();
	}
	/**
	 * Copies in 1024-byte chunks, flushing each one, and posts the running byte total as progress
	 * messages; it returns without writing if either stream is null.
	 */
	private void readData(InputStream in,OutputStream out) throws IOException{
		if(in == null || out == null){
			return;
		}
		BufferedInputStream bis = new BufferedInputStream(in);
		BufferedOutputStream bos = new BufferedOutputStream(out);
		byte[] buffer = new byte[1024];
		int len;
		//保存文件
		int complate=0,old=0;
		while ((len = bis.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
			bos.flush();
			// Checked after each chunk is written, so one more chunk can land after cancel is set.
			if(cancel){
				break;
			}
			if(appHandler!=null){
				old = complate/(1024*1024);
				complate+=len;
				if(old<=complate/(1024*1024)){
					Message msg = Message.obtain();
					msg.what = MSG_CURRENT_PROGRESS;
					msg.arg1 = complate;
					appHandler.sendMessage(msg);
				}
			}
		}
		bos.close();
		bis.close();
	}
	/**
	 * True only if the archive parses with signatures, its package name equals this app's, and its
	 * signature set equals the installed set; order is ignored because sets are compared, and any
	 * exception gives false.
	 */
	private boolean isSignedAsInstalled(File file){
		try {
			PackageManager pm = activity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if(archive == null || archive.signatures == null || !activity.getPackageName().equals(archive.packageName)){
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			// Rejects an empty installed list so that two empty sets cannot count as a match.
			if(installed.signatures == null || installed.signatures.length == 0){
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	private void save(InputStream in,File file) throws IOException{
		if(in == null || file == null) return;
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			readData(in, fos);
		} finally {
			// The file stream is closed even when copying throws.
			fos.close();
		}
	}
	/**
	 * 安装apk程序
	 */
	private void startInstall(){
		// Points at the same path save wrote; the package-archive MIME type routes the intent to
		// the system installer.
		Uri uri = Uri.fromFile(new File(fileName));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		activity.startActivity(intent);
		activity.finish();
	}//end install
}
