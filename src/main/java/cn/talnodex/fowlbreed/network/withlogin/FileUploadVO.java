/*
 * Holds one file upload: the form field key, either a File or a byte array with a name, the
 * project and the target URL. request() passes it with a tag and callback object to the logged-in
 * network layer from Networks.
 */
package cn.talnodex.fowlbreed.network.withlogin;

import android.app.Application;
import android.text.TextUtils;

import java.io.File;

public class FileUploadVO {
    private File file;
    private byte[] data;
    private String url;
    private String filename;
    private String project;
    private long uid;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFile(String filekey, File file) {
        this.file = file;
        this.filekey = filekey;
    }

    /**
     * Each setFile overload assigns only its own fields, so values from an earlier call to the
     * other overload are kept.
     */
    public void setFile(String filekey, byte[] data,  String filename){
        this.filekey = filekey;
        this.data = data;
        this.filename = filename;
    }

    public byte[] getData(){
        return data;
    }

    public String getFilename(){
        return filename;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    private String filekey;

    public FileUploadVO(String project) {
        this.project = project;
    }

    public void request(Application context, String tag, Object onResponse, String url)  {
        // TextUtils.isEmpty treats both null and "" as empty, so either throws before anything is
        // sent.
        if(TextUtils.isEmpty(url)){
            throw new RuntimeException("url 为空");
        }
        setUrl(url);
        NetworkWithLogin networkWithLogin = Networks.getNetworkWithLogin(context);
        networkWithLogin.request(this, tag, onResponse);
    }

    public void request(Application context, String tag, Object onResponse)  {
        // Reuses the URL stored by setUrl or a previous request; with none it throws.
        request(context,tag,onResponse,url);
    }

    public String getFilekey() {
        return filekey;
    }

    public String getProject() {
        return project;
    }

    public long getUid() {
        return uid;
    }
}
