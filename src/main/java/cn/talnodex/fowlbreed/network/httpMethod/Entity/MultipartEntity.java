/*
 * Builds a multipart/form-data body: parts are queued with addPart, then doOutput writes each one
 * in insertion order between delimiter lines and ends with the closing delimiter. Each part
 * supplies its field name, extra disposition text, optional content type and raw bytes; StringPart
 * sends UTF-8 text and FilePart sends a byte array or a file's contents. getContentType carries
 * the same boundary so the receiver can split the parts.
 */
package cn.talnodex.fowlbreed.network.httpMethod.Entity;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class MultipartEntity implements Entity {

    private String crlf = "\r\n";
    private String twoHyphens = "--";
    /**
     * The header value carries this string as is; every delimiter line written in the body puts
     * twoHyphens in front of it.
     */
    private String boundary = "--SDFOIJFJDIJAIVNUENVIAQQDFXVEJOIJIVHF--";

    private ArrayList<MultyPart> parts = new ArrayList<MultyPart>();



    @Override
    public void doOutput(OutputStream outputStream) throws IOException {
        for(MultyPart part:parts){
            outPutPart(outputStream, part);
        }
        // Closing delimiter: two hyphens, boundary, two hyphens, CRLF, written once after all
        // parts; with no parts it is the only line.
        DataOutputStream request = new DataOutputStream(outputStream);
        //the end
        request.writeBytes(twoHyphens+boundary+twoHyphens+crlf);//ending
    }

    public void addPart(MultyPart part){
        parts.add(part);
    }



    /**
     * For StringPart("name", "abc") this writes the delimiter line, then Content-Disposition:
     * form-data; name="name", a blank line, abc and a CRLF. DataOutputStream does not buffer, so
     * its header bytes and the content the part writes straight to outputStream come out in order.
     * writeBytes keeps only the low eight bits of each char, so header text passes unchanged only
     * for chars up to U+00FF.
     */
    private void outPutPart(OutputStream outputStream, MultyPart part)
            throws IOException {
        DataOutputStream request = new DataOutputStream(outputStream);
        request.writeBytes(twoHyphens + boundary + crlf);//startSplit
        String otherDisposition = part.getOtherDisposition();
        // A non-null value is appended after a semicolon, as FilePart's filename="..." is.
        otherDisposition = (otherDisposition==null?"":";"+otherDisposition);
        request.writeBytes("Content-Disposition: form-data; name=\""
                + part.getKey() + "\""+otherDisposition + crlf);
        String contentType = part.getContentType();
        // A null type writes no Content-Type line at all.
        if (contentType != null) {
            request.writeBytes("Content-Type:" + contentType + crlf);
        }
        request.writeBytes(crlf);//split length and content
         part.doOutputContent(outputStream);
        request.writeBytes(crlf);//content split next part or end

    }



    @Override
    public String getContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    public static interface MultyPart{
        String getKey();
        String getOtherDisposition();
        String getContentType();
        void doOutputContent(OutputStream outputStream) throws IOException;
    }

    public static class StringPart implements MultyPart{

        private final String key;
        private final String value;

        public StringPart(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getOtherDisposition() {
            return null;
        }

        @Override
        public String getContentType() {
            return null;
        }

        @Override
        public void doOutputContent(OutputStream outputStream) throws IOException {
            byte[] bytes = value.getBytes("utf-8");
            outputStream.write(bytes);
        }
    }

    public static class FilePart implements MultyPart{

        private final String key;
        private File file;
        private byte[] data;
        private String fileName;
        private String contentType;
        public void setContentType(String contentType) {
            this.contentType = contentType;
        }
        public FilePart(String key, File file,String fileName) {
            this.key = key;
            this.fileName = fileName;
            this.file = file;
        }
        public FilePart(String key, File file) {
            this.key = key;
            this.file = file;
        }

        public FilePart(String key, byte[] data, String filename) {
            this.key = key;
            this.data = data;
            this.fileName = filename;
        }


        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getOtherDisposition() {
            // A null or empty fileName falls back to the file's own name.
            return "filename=\""+(TextUtils.isEmpty(fileName)?file.getName():fileName)+'"';
        }

        @Override
        public String getContentType() {
            return contentType;
        }

        @Override
        public void doOutputContent(OutputStream outputStream) throws IOException {
            // An array, even an empty one, is used as it is; a null array means the file is read
            // instead.
            if(data!=null){
                outputStream.write(data);
            }else {
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    // Copies in chunks of up to 100 * 1024 = 102400 bytes until read returns -1.
                    byte[] buf = new byte[100*1024];
                    int len = fileInputStream.read(buf);
                    while(len!=-1){
                        outputStream.write(buf,0,len);
                        len = fileInputStream.read(buf);
                    }
                } finally {
                    fileInputStream.close();
                }
            }
        }
    }
}
