/*
 * Converts a response body to the type the receiver method asks for: File, String, InputStream, or
 * HttpResponse, with null for any other type. A File is streamed into a download directory and
 * named by the request object's hash code. That copy checks the stop flag between chunks and
 * deletes partial output on stop or IO failure. A String is decoded with the Content-Type charset
 * or UTF-8.
 */
package cn.talnodex.fowlbreed.network;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class ResponseType implements ResponseHandler {

	public Object handleResponse(HttpContent stop,HttpResponse res, Application app,Class<?> returnType)
			throws IllegalStateException, IOException, IllegalArgumentException, HttpStopError {
		Object o = null ; 
		if(res == null)return null;
		// Identity comparison, so a subclass of a listed type falls through and returns null.
		if(returnType == File.class){
			InputStream inFile = res.getInputStream();
			
			FileOutputStream fileOutputStream = null ; 
			File filesDir ;
			// Prefers the app's external Downloads directory when storage is mounted; otherwise
			// uses files/download, created if missing.
			if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
				filesDir = app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
			}else{
				filesDir = new File(app.getFilesDir(),"download");
				if(!filesDir.isDirectory()){
					filesDir.mkdirs();
				}
			}
			// An empty .nomedia file keeps the media scanner from indexing the downloaded files.
			File nomedia = new File(filesDir, ".nomedia");
			if(!nomedia.exists()){
				nomedia.createNewFile();
			}
			// Equal request objects share a hash code, so two downloads from equal URL strings
			// write the same file.
			File file  = new File(filesDir,""+stop.getRequestObj().hashCode());
			fileOutputStream = new FileOutputStream(file);
			o = file;
			byte[] buffer = new byte[10000];
			int read = inFile.read(buffer);
			try{
				
				while(read != -1){
					// On stop, the partial file is deleted and HttpStopError thrown; the finally
					// below then closes both streams again.
					if(stop.isStop()){
						inFile.close();
						fileOutputStream.close();
						file.delete();
						throw new HttpStopError("http被终止");
					}
					fileOutputStream.write(buffer,0,read);
					
					read = inFile.read(buffer);
				}
			}catch(IOException ioe){
 				file.delete();
 				throw ioe;
			}finally{
				inFile.close();
				fileOutputStream.flush();
				fileOutputStream.close();
			}
		}else if(returnType == String.class){
			InputStream is = res.getInputStream();
			String encoding = res.getContentCharset();
			// The charset of Content-Type, with UTF-8 when it is absent.
			if(TextUtils.isEmpty(encoding))encoding = "utf-8";
			InputStreamReader reader = new InputStreamReader(is,encoding);

			char[] buffer = new char[1000];
			// content length is -1 when the server does not send it
			StringBuilder builder = new StringBuilder(Math.max(Math.min(res.getContentLength(), buffer.length), 16));
			int read = reader.read(buffer);
			while(read != -1){
				builder.append(buffer,0,read);
				read = reader.read(buffer);
			}
			reader.close();
			is.close();
			o = builder.toString();

			return o;
		}else if(returnType == InputStream.class){
			// Returned open; HttpHandler disconnects the connection once delivery returns.
			o = res.getInputStream();
		}else if(returnType == HttpResponse.class){
			// The caller receives the still-connected wrapper itself.
			o = res;
		}
		
		return o;
	}

}
