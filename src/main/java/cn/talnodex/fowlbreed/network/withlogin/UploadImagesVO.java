/*
 * Describes an upload of several files under one project: the constructor stores the key and file
 * lists as given, and request() checks and stores the URL, then passes the object with its tag and
 * callback to the logged-in network layer.
 */
package cn.talnodex.fowlbreed.network.withlogin;

import android.app.Application;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class UploadImagesVO {
    private ArrayList<String> filekeys;

    private ArrayList<File> files;
    private String project;
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The lists are kept by reference, so later changes by the caller show up here.
     */
    public UploadImagesVO(ArrayList<String> filekeys, ArrayList<File> files, String project, String url) {
        this.filekeys = filekeys;
        this.files = files;
        this.project = project;
        setUrl(url);
    }

    public ArrayList<File> getFiles() {
        return files;
    }

    public void request(Application context, String tag, Object onResponse, String url) {
        if(TextUtils.isEmpty(url)){
            throw new RuntimeException("url 为空");
        }
        setUrl(url);
        NetworkWithLogin networkWithLogin = Networks.getNetworkWithLogin(context);
        networkWithLogin.request(this, tag, onResponse);
    }


    public void request(Application context, String tag, Object onResponse) {
        // Falls back to the URL given to the constructor or setUrl; null or empty throws.
        request(context,tag,onResponse,url);
    }

    public ArrayList<String> getFilekeys() {
        return filekeys;
    }

    public String getProject() {
        return project;
    }
}
