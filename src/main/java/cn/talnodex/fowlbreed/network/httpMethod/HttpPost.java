/*
 * POST request whose optional body comes from an Entity set before request() runs; without one,
 * nothing is added to the connection.
 */
package cn.talnodex.fowlbreed.network.httpMethod;

import cn.talnodex.fowlbreed.network.httpMethod.Entity.Entity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpPost extends AbstractURLRequest {
    private Entity entity;
    public HttpPost(String url) throws MalformedURLException {
        URL urlNet = new URL(url);
        setUrl(urlNet);
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    @Override
    protected void dealWithConnection(HttpURLConnection connection) throws IOException {
        if(entity!=null){
            connection.setRequestProperty("Content-Type", entity.getContentType());
            // Enabling output makes HttpURLConnection switch a GET to POST; it and Content-Type
            // must be set before getOutputStream connects.
            connection.setDoOutput(true);
            OutputStream outputStream = connection.getOutputStream();
            try {
                entity.doOutput(outputStream);
                outputStream.flush();
            } finally {
                // Closed in finally, so a failed write still releases the stream.
                outputStream.close();
            }
        }
    }

}
