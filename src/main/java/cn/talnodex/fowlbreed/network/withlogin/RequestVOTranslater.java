/*
 * Merges session control with request creation in one interface adding no members.
 */
package cn.talnodex.fowlbreed.network.withlogin;

import cn.talnodex.fowlbreed.network.HttpRequestCreater;

public interface RequestVOTranslater extends RequestSessionManager,HttpRequestCreater{
}
