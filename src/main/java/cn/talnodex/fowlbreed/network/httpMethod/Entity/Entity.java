/*
 * Body writer for a request: streams its bytes and names their media type.
 */
package cn.talnodex.fowlbreed.network.httpMethod.Entity;

import java.io.IOException;
import java.io.OutputStream;

public interface Entity {
    void doOutput(OutputStream outputStream) throws IOException;

    String getContentType();
}
