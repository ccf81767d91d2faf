/*
 * Request body holding one string, encoded with the charset chosen at construction (UTF-8 by
 * default) and labelled text/plain.
 */
package cn.talnodex.fowlbreed.network.httpMethod.Entity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringEntity implements Entity{

    private final String data;
    private final Charset charset;

    public StringEntity(String data, String charset) {
        this.data = data;
        // Charset.forName throws for a name the runtime does not know, so a bad name fails here
        // rather than when writing.
        this.charset = Charset.forName(charset);
    }

    public StringEntity(String data) {
        this(data,"utf-8");
    }

    /**
     * Gives the same encoded bytes as doOutput, as an in-memory stream for callers that read
     * instead of write.
     */
    public InputStream getInputToOutput(){
        byte[] bytes=new byte[0];
        try {
            bytes = data.getBytes(charset.name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();//暂先忽略
        }
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public void doOutput(OutputStream outputStream) throws IOException {
        byte[] bytes=new byte[0];
        try {
            bytes = data.getBytes(charset.name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace(); //暂先忽略
        }
        outputStream.write(bytes);
    }

    @Override
    public String getContentType() {
        return "text/plain";
    }
}
