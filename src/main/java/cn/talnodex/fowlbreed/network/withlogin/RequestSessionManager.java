/*
 * Lets callers set the session string or clear it.
 */
package cn.talnodex.fowlbreed.network.withlogin;

public interface RequestSessionManager {
    public void clearSession();
    public void setSession(String session);
}
