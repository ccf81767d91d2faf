/*
 * Process-wide entry point: a lazily created singleton submits handlers to a thread pool and
 * returns their keys for stopping. It registers a connectivity receiver when created. checkNet
 * records the network type and sets the reachability flag, probing the configured IP and port in
 * the background on Wi-Fi. Request-builder and converter registration go to shared HttpHandler
 * maps.
 */
package cn.talnodex.fowlbreed.network;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class Network {
	private int netType;
	/**
	 * Static because it guards creation of the static instance.
	 */
	private static ReentrantLock lock = new ReentrantLock();
	private ConnectivityManager cm;
	/**
	 * Target of the Wi-Fi reachability probe; static, so it applies to the single instance
	 * whenever set.
	 */
	private static String IP ;
	private static int port ;
	private NetworkStateReceiver mNetReceiver = new NetworkStateReceiver();
	public static void setIpPort(String ip,int checkPort){
		IP = ip ;
		port = checkPort;
	}
	
	/**
	 * Volatile because the probe thread writes it; it reads true until a check says otherwise.
	 */
	private volatile boolean hasNetwork = true;
	
	private class NetworkStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
	private void initNetState(){
		cm = (ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE"); 
		app.registerReceiver(mNetReceiver, filter);
	}
	
	private Application app ;
	private Network(Application app){
		this.app = app;
		initNetState();
	}

	/**
	 * Double-checked creation with a volatile field. A null app returns null only while no
	 * instance exists; afterwards the argument is ignored.
	 */
	public static Network getInstance(Application app){
		if ( instance == null){
			lock.lock();
			try{
				if(instance == null){
					if(app == null)return null;
					instance = new Network(app);
				}
			}finally{
				lock.unlock();
			}
		}
		return instance;
	}
	
	private static volatile Network instance = null;
	public Application getApplication() {
		return app;
	}

	/**
	 * A cached pool starts a new thread when all threads are busy, so requests are not queued
	 * behind each other.
	 */
	ExecutorService threadPool = Executors.newCachedThreadPool();

	
	/**
	 * The key is returned as soon as the task is submitted, before the request runs; pass it to
	 * stop.
	 */
	public long request(String action,Object requestObj,Object responseReciver){
		HttpHandler httpHandler = new HttpHandler(this.app, requestObj, responseReciver, action);
		threadPool.execute(httpHandler);
		return httpHandler.getKey();
	}
	
	public long requestLazy(String action,Object requstCreater,Object responseReciver){
		HttpHandler httpHandler = new HttpHandler(this.app, action,requstCreater,responseReciver);
		threadPool.execute(httpHandler);
		return httpHandler.getKey();
	}
	
	public void stop(long key){
		HttpHandler.stop(key);
	}
	
	/**
	 * The maps are concurrent already; the lock only serializes callers on this instance.
	 */
	public synchronized void addRequestCreater(Class<?> clazz,HttpRequestCreater creater){
		HttpHandler.addRequestCreater(clazz, creater);
	}

	public synchronized void addResopnseHandler(Class<?> clazz,ResponseHandler handler){
		HttpHandler.addResponseHandler(clazz, handler);
	}
	
	private void checkNet(){
		NetworkInfo info = cm.getActiveNetworkInfo();
		if ( info != null && info.isConnected()) {
			netType = info.getType();
			if (netType == ConnectivityManager.TYPE_WIFI) {
				//当前为wifi网络
				new Thread(){
					public void run() {
						try {
							Socket socket = new Socket();
							InetSocketAddress sadd = new InetSocketAddress(IP, port);  
							// The connect times out after 3000 ms. Any IOException, including a
							// timeout, marks no network. UnknownHostException is caught first and
							// leaves the flag unchanged.
							socket.connect(sadd,3000);
							hasNetwork = true;
							socket.close();
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}  catch (IOException e) {
							hasNetwork = false;
						}
					}
				}.start();
				
			} else {
				// Non-Wi-Fi connections are treated as reachable without a probe.
				hasNetwork = true;
				//当前为mobile网络
			}
		}else{
			hasNetwork = false;
		}
	}
	
	public boolean isInWifi(){
		// Reflects the type from the last connected check; netType is not reset when the
		// connection drops.
		return netType == ConnectivityManager.TYPE_WIFI;
	}
	
	public boolean hasNetwork(){return hasNetwork;}
	
}
