/*
 * Reads the whole HTTP response body as text in the response's declared charset and parses it as
 * one JSONObject; NetworkWithLoginImpl registers it as the handler for JSONObject results.
 * Malformed JSON makes it return null instead of throwing, while read and charset IOExceptions
 * reach the caller.
 */
package cn.talnodex.fowlbreed.network.withlogin.impl;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import cn.talnodex.fowlbreed.network.HttpContent;
import cn.talnodex.fowlbreed.network.HttpResponse;
import cn.talnodex.fowlbreed.network.HttpStopError;
import cn.talnodex.fowlbreed.network.ResponseHandler;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将结果作为JSONObject处理
 */
public class JSONObjResolver implements ResponseHandler {

    /**
     * 将HttpResponse转换成JSONObject对象
     * <p/>
     * 目前全部按照JSONObject处理，解析失败时返回null
     */
    @Override
    public Object handleResponse(HttpContent stop, HttpResponse res, Application app, Class<?> returnType) throws IllegalStateException, IOException, HttpStopError {

        JSONObject response = null;

        // Declared outside the try so the finally block can still close whichever of the two was
        // opened when an exception cuts the body short.
        InputStream is = null;
        InputStreamReader isr = null;
        try {
            is = res.getInputStream();
            String charset = res.getContentCharset();
            // A missing or empty charset in Content-Type falls back to UTF-8; an unknown name makes
            // the reader throw an IOException.
            charset = TextUtils.isEmpty(charset) ? "utf-8" : charset;

            isr = new InputStreamReader(is, charset);
            //读取流
            StringBuilder sb = new StringBuilder();
            // The body is read in chunks of up to 1000 chars: a 2500-char body arrives as 1000,
            // 1000 and 500, and the next read returns -1.
            char[] out = new char[1000];
            int num;
            while ((num = isr.read(out)) != -1) {
                // Only num chars are appended because the last read usually fills the buffer
                // partly; appending all 1000 would repeat stale chars from the previous chunk.
                sb.append(out, 0, num);
            }

            String href = sb.toString();

            Log.d("Network", "返回内容：" + href);

            isr.close();
            is.close();

            //将返回内容转换成JSONObject对象
            response = new JSONObject(href);

        } catch (JSONException e) {
            // Only JSON errors are turned into a null result; IOException is not caught here.
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(isr);
            closeQuietly(is);
        }
        return response;
    }

    /**
     * Swallows close failures so that closing in finally cannot replace the method's result or an
     * exception already being thrown.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
