/*
 * A lazily created singleton that registers a shared RequestVOTranslaterImpl as the request
 * builder for RequestVO, FileUploadVO and UploadImagesVO, and JSONObjResolver for JSONObject
 * results, in the shared Network. Each request overload first checks resObj by reflection: it
 * needs a public method annotated @Response whose value equals action and whose single parameter
 * is JSONObject. If that check fails it throws RuntimeException, so no request is sent without a
 * receiver. The translater is also returned as the session manager, so a session set there goes
 * into every later RequestVO body.
 */
package cn.talnodex.fowlbreed.network.withlogin.impl;

import android.app.Application;

import cn.talnodex.fowlbreed.network.Network;
import cn.talnodex.fowlbreed.network.Response;
import cn.talnodex.fowlbreed.network.withlogin.FileUploadVO;
import cn.talnodex.fowlbreed.network.withlogin.NetworkWithLogin;
import cn.talnodex.fowlbreed.network.withlogin.RequestSessionManager;
import cn.talnodex.fowlbreed.network.withlogin.RequestVO;
import cn.talnodex.fowlbreed.network.withlogin.UploadImagesVO;

import java.lang.reflect.Method;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class NetworkWithLoginImpl implements NetworkWithLogin {

    /**
     * Volatile, so a thread that skips the lock on the first null check still sees a fully built
     * instance.
     */
    private static volatile NetworkWithLoginImpl instance;
    private static ReentrantLock lock = new ReentrantLock();
    private Network network;
    private RequestVOTranslaterImpl translater;

    /**
     * Runs only through getInstance, so the handlers are registered with Network once per process.
     */
    private NetworkWithLoginImpl(Application app) {
        network = Network.getInstance(app);
        //在装载时新增RequestVO类型接收器
        translater = new RequestVOTranslaterImpl();
        network.addRequestCreater(RequestVO.class, translater);
        network.addRequestCreater(FileUploadVO.class, translater);
        network.addRequestCreater(UploadImagesVO.class, translater);
        network.addResopnseHandler(JSONObject.class, new JSONObjResolver());
    }

    /**
     * Returns null only while no instance exists and app is null; once an instance exists, the app
     * argument is ignored.
     */
    public static NetworkWithLoginImpl getInstance(Application app) {
        if (instance == null) {
            try {
                lock.lock();
                // Checked again under the lock so two threads that both saw null cannot each build
                // an instance.
                if (instance == null) {
                    if (app == null) {
                        return null;
                    }
                    instance = new NetworkWithLoginImpl(app);
                }
            } finally {
                lock.unlock();
            }
        }
        return instance;
    }

    @Override
    public void request(RequestVO vo, String action, Object resObj) {
        checkResponse(action, resObj);
        network.request(action, vo, resObj);
    }

    @Override
    public void request(FileUploadVO vo, String action, Object resObj) {
        checkResponse(action, resObj);
        network.request(action, vo, resObj);
    }

    //图片上传
    @Override
    public void request(UploadImagesVO vo, String action, Object resObj) {
        checkResponse(action, resObj);
        network.request(action, vo, resObj);
    }


    private void checkResponse(String action, Object response) {
        //检查接受者的正确性
        //检查是否有一个方法使用了@Response且标识的是这个action
        //如果没有找到对应的接收者则抛出异常
        // 确保不要对无法得到结果的请求进行发起
        Method[] methods = response.getClass().getMethods();
        // getMethods includes inherited public methods, and its order is not defined, so if
        // several methods match the action, which one is checked is not fixed.
        for (Method m : methods) {
            Response annotation = m.getAnnotation(Response.class);
            if (annotation == null) {
                continue;
            } else if (annotation.value().equals(action)) {
                //检查接受者的属性
                Class<?>[] parameterTypes = m.getParameterTypes();
                // For example, onLogin(JSONObject a, int b) with a matching action fails here.
                if (parameterTypes.length != 1) {
                    //不合法的参数
                    throw new RuntimeException("方法参数错误，接收者有且只有一个参数");
                }

                // Exact type match: a parameter declared as Object is rejected even though it
                // could take a JSONObject.
                if (!(parameterTypes[0].equals(JSONObject.class))) {
                    //无法处理的接收参数
                    throw new RuntimeException("接收参数必须为JSONObject");
                }
                //检查完毕，找到第一个匹配的方法即结束
                return;
            }
        }
        //没找到对应的接收者的话
        throw new RuntimeException("没有找到接受者");
    }

    @Override
    public RequestSessionManager getSessionManager() {
        return translater;
    }
}
