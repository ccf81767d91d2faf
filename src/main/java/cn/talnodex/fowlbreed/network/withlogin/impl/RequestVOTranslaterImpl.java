/*
 * Builds an HttpPost for each supported VO type and holds the session string added to JSON request
 * bodies. A RequestVO becomes a JSON string body with "session" added; a FileUploadVO becomes a
 * multipart body of the file plus "project" and "uid" fields; an UploadImagesVO becomes a
 * multipart body of its first file and "project". Any other object, or an UploadImagesVO with no
 * files, yields null.
 */
package cn.talnodex.fowlbreed.network.withlogin.impl;

import android.util.Log;

import cn.talnodex.fowlbreed.network.HttpRequest;
import cn.talnodex.fowlbreed.network.httpMethod.Entity.MultipartEntity;
import cn.talnodex.fowlbreed.network.httpMethod.Entity.StringEntity;
import cn.talnodex.fowlbreed.network.httpMethod.HttpPost;
import cn.talnodex.fowlbreed.network.withlogin.FileUploadVO;
import cn.talnodex.fowlbreed.network.withlogin.RequestVO;
import cn.talnodex.fowlbreed.network.withlogin.RequestVOTranslater;
import cn.talnodex.fowlbreed.network.withlogin.UploadImagesVO;

import java.io.File;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestVOTranslaterImpl implements RequestVOTranslater {

    /**
     * Null until setSession is called, and again after clearSession.
     */
    private String session;

    @Override
    public void setSession(String session) {
        this.session = session;
    }

    @Override
    public HttpRequest createRequest(Object object, Class<?> clazz) throws MalformedURLException {
        HttpPost result = null;
        if (object instanceof RequestVO) {

            try {
                // 目前全部使用HttpPost进行请求
                RequestVO re = (RequestVO) object;
                result = new HttpPost(re.getUrl());

                JSONObject jsonObject = re.toJsonObject();
                // A null VO body becomes an empty object, so the request still carries the
                // session.
                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                }
                // Logged before the session is added, so the log line does not include it.
                Log.d("Network", "url=" + re.getUrl() + "内容：" + jsonObject.toString());
                // org.json put with a null value removes the key, so while no session is set the
                // body has no "session" field.
                jsonObject.put("session", session);
                StringEntity stringEntity = new StringEntity(jsonObject.toString());
                result.setEntity(stringEntity);

            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON failure throws away the already-created post and returns null.
                result = null;
            }

        } else if (object instanceof FileUploadVO) {
            //上传文件使用multipart, uid作为表单字段提交
            FileUploadVO f = (FileUploadVO) object;

            result = new HttpPost(f.getUrl());
            Log.d("Network", "url=" + f.getUrl() + "内容：文件");

            MultipartEntity entity = new MultipartEntity();

            //文件上传中的字段初始化
            if (f.getData() != null) {
                entity.addPart(new MultipartEntity.FilePart(f.getFilekey(), f.getData(), f.getFilename()));
            } else {
                entity.addPart(new MultipartEntity.FilePart(f.getFilekey(), f.getFile()));
            }

            entity.addPart(new MultipartEntity.StringPart("project", f.getProject()));
            // The uid is sent as decimal text, for example 42 becomes "42".
            entity.addPart(new MultipartEntity.StringPart("uid", String.valueOf(f.getUid())));

            result.setEntity(entity);
        } else if (object instanceof UploadImagesVO) {
            UploadImagesVO up = (UploadImagesVO) object;
            //只为第一张图片创建httppost
            for (int i = 0; i < up.getFiles().size(); i++) {
                result = new HttpPost(up.getUrl());
                Log.d("Network", "url=" + up.getUrl() + "内容：文件");

                MultipartEntity entity = new MultipartEntity();

                // Keys and files are matched by index, so getFilekeys must have at least as many
                // entries as getFiles.
                entity.addPart(new MultipartEntity.FilePart((String) up.getFilekeys().get(i), (File) up.getFiles().get(i)));

                entity.addPart(new MultipartEntity.StringPart("project", up.getProject()));
                result.setEntity(entity);
                break;//只上传一张图片

            }
        }

        return result;
    }

    @Override
    public void clearSession() {
        session = null;
    }
}
