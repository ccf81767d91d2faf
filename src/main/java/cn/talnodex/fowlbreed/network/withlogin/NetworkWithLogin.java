/*
 * Sends each kind of value object, with one request overload per type, each taking a tag and a
 * callback object.
 */
package cn.talnodex.fowlbreed.network.withlogin;

public interface NetworkWithLogin {

    public void request(UploadImagesVO uploadImagesVO, String tag, Object o);

    public void request(FileUploadVO fileUploadVO, String tag, Object o);

    public void request(RequestVO requestVO, String tag, Object o);

    /**
     * 获取sessionManager,通过该对象可设置session
     */
    public RequestSessionManager getSessionManager();
}
