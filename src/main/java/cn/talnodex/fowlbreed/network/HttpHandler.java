/*
 * Runs one HTTP request on a pool thread and hands the result, by reflection, to annotated methods
 * of a receiver object. The request object is either given directly or fetched lazily from a
 * creator's @Request method. It is then turned into an HttpRequest through createrMap. After a 200
 * or 206 reply, the parameter type of the receiver's @Response method for the action picks a
 * converter from responseMap. State, argument and IO failures go to the @ResponseError method,
 * then to the @Response method with null. Each handler sits in a static map from construction
 * until run ends, so stop(key) only reaches unfinished requests.
 */
package cn.talnodex.fowlbreed.network;

import android.app.Application;
import android.os.Debug;
import android.util.Log;

import cn.talnodex.fowlbreed.network.httpMethod.HttpGet;
import cn.talnodex.fowlbreed.network.httpMethod.HttpPost;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class HttpHandler implements Runnable,HttpContent{
	/**
	 * Live handlers by key: added in the constructor and removed in run's finally, so a missing
	 * key means finished or never issued.
	 */
	private static final ConcurrentHashMap<Long, HttpHandler> runnables= new ConcurrentHashMap<Long, HttpHandler>();
	/**
	 * Next key to hand out; read and incremented only under the class lock in addRunable.
	 */
	private static long handlerIncrease = 0;
	private static final Map<Class<?>,ResponseHandler> responseMap = new ConcurrentHashMap<Class<?>, ResponseHandler>();
	/**
	 * Request builders, searched from the request object's own class up through its superclasses.
	 */
	private static final Map<Class<?>, HttpRequestCreater> createrMap;

	
	static{
		// One shared ResponseType serves all four built-in types because it branches on the
		// requested type itself.
		ResponseType responseType = new ResponseType();
		responseMap.put(String.class, responseType);
		responseMap.put(File.class, responseType);
		responseMap.put(InputStream.class, responseType);
		responseMap.put(HttpResponse.class, responseType);
		createrMap = new ConcurrentHashMap<Class<?>, HttpRequestCreater>();
		// HttpGet and HttpPost objects already are requests, so their creators only cast.
		createrMap.put(HttpGet.class, new HttpRequestCreater() {
			public HttpRequest createRequest(Object object,Class<?> type) {
				return (HttpGet) object;
			}});
		createrMap.put(HttpPost.class, new HttpRequestCreater() {
			public HttpRequest createRequest(Object object,Class<?> type) {
				return (HttpPost) object;
			}});
		// A bare String is used as a GET URL; a malformed one becomes IllegalArgumentException,
		// which run routes to responseException.
		createrMap.put(String.class, new HttpRequestCreater() {
			public HttpRequest createRequest(Object object,Class<?> type) {
				String url = (String) object;
				HttpGet httpGet;
				try {
					httpGet = new HttpGet(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					throw new IllegalArgumentException("url 不正确"); 
				}
				return httpGet;
			}});
	}

	long key ;
	/**
	 * Set only by the lazy constructor; if the creator is collected before run, the request ends
	 * with NotFoundObjError.
	 */
	SoftReference<Object> requestCreater;

	Object requestObj;
	private Application app;
	/**
	 * The direct constructor also keeps the receiver in the strong field below, so the soft
	 * reference cannot be cleared; the lazy constructor leaves that field null.
	 */
	SoftReference<Object> responseReciver;
	Object response;
	/**
	 * Written by the caller's thread through stop(key), read by the pool thread here and by
	 * ResponseType through isStop.
	 */
	volatile boolean stop = false;
	String strAction;
	
	/**
	 * The argument order, with action last, separates this from the lazy constructor; Network
	 * calls each one explicitly.
	 */
	HttpHandler(Application app,Object requestObj ,Object response,String action){
		this.app = app;
		this.responseReciver = new SoftReference<Object>(response);
		this.response = response;
		if(action == null)throw new NullPointerException();
		this.requestObj = requestObj;
		this.strAction = action;
		this.addRunable();
	}
	
	HttpHandler(Application app,String action,Object request,Object response){
		this.app = app;
		this.requestCreater = new SoftReference<Object>(request) ;
		this.responseReciver = new SoftReference<Object>(response);
		if(action == null)throw new NullPointerException();
		this.requestObj = null;
		this.strAction = action;
		this.addRunable();
	}

	/**
	 * Unknown or finished keys are ignored.
	 */
	static void stop(long key){
		HttpHandler httpHandler = runnables.get(key);
		// the handler is already removed once its request has finished
		if(httpHandler != null)httpHandler.stop();
	}
	
	/**
	 * Keys come from a counter under the class lock, so concurrent constructors get distinct keys
	 * and the put can run outside the lock.
	 */
	private void addRunable(){
		synchronized (HttpHandler.class) {
			key = handlerIncrease++;
		}
		runnables.put(key, this);
	}
	
	void stop(){stop=true;}
	
	private void removeRunable(){
		// The two-argument remove deletes the entry only if it still maps to this handler.
		runnables.remove(key, this);
	}
	public void run() {
		try {
			// A handler stopped before its thread starts does no network work at all.
			if(this.stop)
			{Log.d("network", "线程被终止") ;
				throw new HttpStopError();
			}
			// A null request object means the lazy constructor was used, so the creator's @Request
			// method supplies it now, on the pool thread.
			if(this.requestObj == null){
				Object reqC = requestCreater.get();
				if(reqC == null){
					Log.d("network", "没有请求参数接收到。请求终止。");
					throw new NotFoundObjError("没有请求参数接收到。请求终止。");
				}
				this.requestObj = this.getRequestObject(reqC);
				if(this.requestObj == null){
					Log.d("network", "没有请求参数接收到。请求终止。");
					throw new NotFoundObjError("没有请求参数接收到。请求终止。");
				}
			}
			// Declared outside the try so the finally can close it on every path.
			HttpResponse response = null;
			try {
				HttpRequest request = getHttpUriRequest(requestObj.getClass());
				response = request.request();
				// Stop is checked again after connecting; the stream is closed and nothing is
				// delivered.
				if(stop){Log.d("network", "线程被终止") ;
					response.getInputStream().close();
					throw new HttpStopError();}
				// Only 200 and 206 count as success; a 404, for example, becomes an IOException
				// and takes the error path.
				if(response.getResponseCode() != 200&& response.getResponseCode() != 206){
					throw new IOException("httpcode 为"+response.getResponseCode());
				}
				Object res = this.responseReciver.get();
				if(res == null)res = this.response;
				if(res == null){
					Log.d("network", "没有返回接收到。请求终止。");
					throw new NotFoundObjError("没有返回接收到。请求终止");
				}
				// A missing @Response method throws RuntimeException, which is none of the caught
				// types below.
				Method responseMethod =this.getResponseMethod(res);
				Response mR = responseMethod.getAnnotation(Response.class);
				Class<?>[] parameterTypes = responseMethod.getParameterTypes();
				// The single parameter's type is the key into responseMap; for example, a String
				// parameter makes ResponseType read the body as text.
				if(parameterTypes.length != 1){
					throw new RuntimeException("方法参数错误，接收者有且只有一个参数");
				}
				Class<?> paramType = parameterTypes[0];
				Object responseObject = responseObject(response,paramType);
				invokeResponse(responseMethod,mR,responseObject);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				this.responseException(e);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				this.responseException(e);
			} catch (IOException e) {
				e.printStackTrace();
				this.responseException(e);
			} finally{
				if(response != null)try {
					response.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (HttpStopError e) {
			if(Debug.isDebuggerConnected()){
				e.printStackTrace();
			}
		} catch (NotFoundObjError e) {
			if(Debug.isDebuggerConnected()){
				e.printStackTrace();
			}
		}finally{
			this.removeRunable();
		}
	}
	
	private void responseException(Exception e){
		Object res = this.responseReciver.get();
		if(res == null){
			Log.d("network", "没有返回接收到。错误处理终止。");
			return ;
		}
		Method responseMethod =this.getResponseMethod(res);
		Method exceptionMethod = this.getExceptionMethod(res);
		if(exceptionMethod != null){
			ResponseError eR = exceptionMethod.getAnnotation(ResponseError.class);
			invokeException(exceptionMethod, eR, e);
		}
		Response mR = responseMethod.getAnnotation(Response.class);
		invokeResponse(responseMethod,mR,null);
	}
	
	private Method getExceptionMethod(Object res){

		if(res == null)return null;
		Method target = null;
		Method[] methods = res.getClass().getMethods();
		for(Method m : methods){
			ResponseError targetR = m.getAnnotation(ResponseError.class);
			if(targetR != null){
				String value = targetR.value();
				if(this.strAction.equals(value)){
					target = m;
					break;
				}
			}
		}
		return target;
	}
	
	/**
	 * Walks up the superclass chain: a subclass of HttpGet with no own entry uses the HttpGet
	 * creator. The chain ends at null past Object, giving null.
	 */
	private HttpRequest getHttpUriRequest(Class<?> clazz) throws MalformedURLException{
		if(clazz == null)return null;
		HttpRequest request = null;
		HttpRequestCreater httpRequestCreater = createrMap.get(clazz);
		if(httpRequestCreater == null){
			request = getHttpUriRequest(clazz.getSuperclass());
		}else{
			request = httpRequestCreater.createRequest(this.requestObj,clazz);
		}
		return request;
	}
	private void invokeException(Method m,ResponseError annotation,Exception e){
		// The annotation's thread value decides where the method is invoked; nothing happens if
		// the receiver was collected.
		ResponseInvokThread thread = annotation.thread();
		Object obj = this.responseReciver.get();
		if(obj == null){
			Log.d("network", "没有返回接收到。请求终止。");
			return ;
		}
		thread.invoke(obj, m, e);
	}
	/**
	 * Same search as getExceptionMethod, but a missing match throws instead of returning null.
	 */
	private Method getResponseMethod(Object res){
		if(res == null)return null;
		Method target = null;
		Method[] methods = res.getClass().getMethods();
		for(Method m : methods){
			Response targetR = m.getAnnotation(Response.class);
			if(targetR != null){
				String value = targetR.value();
				if(this.strAction.equals(value)){
					target = m;
					break;
				}
			}
		}
		if(target == null){
			throw new RuntimeException("没有拿到返回处理方法"+res.getClass().getName());
		}
		return target;
	}
	
	private void invokeResponse(Method m, Response annotation, Object response) {
		ResponseInvokThread thread = annotation.thread();
		Object obj = this.responseReciver.get();
		if(obj == null){
			Log.d("network", "没有返回接收到。请求终止。");
			return ;
		}
		thread.invoke(obj, m, response);
	}
	
	private Object responseObject(HttpResponse execute,Class<?> clazz) throws IllegalStateException, IOException, IllegalArgumentException, HttpStopError {
        ResponseHandler responseHandler = responseMap.get(clazz);
        Object response = responseHandler.handleResponse(this,execute,this.app,clazz);
        return response;
	}
	private Object getRequestObject(Object reqCreater){
		Method target = null;
		Method[] methods = reqCreater.getClass().getMethods();
		for(Method m : methods){
			Request r = m.getAnnotation(Request.class);
			if(r != null){
				String value = r.value();
				if(strAction.equals(value)){
					target=m;
					break;
				}
			}
		}
		if(target == null){
			throw new RuntimeException("没有拿到懒加载参数");
		}
		return NetUtil.invoke(reqCreater, target);
	}


	/**
	 * Replaces any entry for the same class, built-in ones included.
	 */
	static void addRequestCreater(Class<?> clazz,HttpRequestCreater creater){
		createrMap.put(clazz, creater);
	}

	/**
	 * Replaces any entry for the same class, so the built-in String or File conversion can be
	 * overridden.
	 */
	static void addResponseHandler(Class<?> clazz,ResponseHandler handler){
		responseMap.put(clazz, handler);
	}
	public long getKey(){return this.key;}

	@Override
	public boolean isStop() {
		return this.stop;
	}

	@Override
	public Object getRequestObj() {
		return this.requestObj;
	}

	@Override
	public Object getResponse() {
		// May be null once the soft reference is cleared.
		return this.responseReciver.get();
	}

	@Override
	public String getAction() {
		return this.strAction;
	}
}
