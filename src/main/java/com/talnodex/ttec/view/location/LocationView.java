/*
 * Compound view that inflates a layout and, when built with attributes, starts Baidu location
 * updates every 1000 ms. Each update is stored and shown as province, city and district text, and
 * server, network and criteria errors replace that text with an error string. Only the
 * two-argument constructor inflates the layout and starts updates, and detaching from the window
 * stops them.
 */
package com.talnodex.ttec.view.location;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talnodex.ttec.R;

public class LocationView extends LinearLayout implements BDLocationListener{

	/**
	 * Set only in the two-argument constructor; used to create the client and to look up the error
	 * string.
	 */
	private Context context;
	private LocationClient mLocationClient;
	private ImageView iv_location;
	private TextView tv_location_text;
	/**
	 * Last received result; null until the first callback arrives.
	 */
	private BDLocation location;
	public LocationView(Context context) {
		super(context);
	}

	/**
	 * The layout is inflated before the findViewById calls, and context is assigned before
	 * initLocation, which needs it to create the client.
	 */
	public LocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_location_layout, this);
		iv_location = (ImageView)findViewById(R.id.iv_location);
		tv_location_text = (TextView)findViewById(R.id.tv_location_text);
        initLocation();
		
		
	}

	public LocationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * The listener is registered before start() so that the first result reaches
	 * onReceiveLocation.
	 */
	private void initLocation(){
        mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(this); 
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度,默认值gcj02
		int span=1000;
		option.setScanSpan(span);//设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		option.setOpenGps(true);//打开GPS
		option.setLocationNotify(true);//设置是否当gps有效时按照1S/1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIsNeedLocationPoiList(true);//设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		option.setIgnoreKillProcess(false);//设置定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认杀死
		option.SetIgnoreCacheException(false);//设置是否收集Crash信息，默认收集
		option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果，默认需要
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	/**
	 * Returns null before the first update, and always returns null for views built with the other
	 * constructors.
	 */
	public BDLocation getLocation() {
		return location;
	}

	private void setLocation(BDLocation location) {
		this.location = location;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		setLocation(location);
		tv_location_text.setText(location.getProvince() + " " + (TextUtils.equals(location.getCity(), location.getProvince())? "" : (location.getCity() + " ")) + location.getDistrict());
		// GPS, network and offline fixes rewrite the same text.
		// The three error types replace it with the error string.
		if (location.getLocType() == BDLocation.TypeGpsLocation){
			tv_location_text.setText(location.getProvince() + " " + (TextUtils.equals(location.getCity(), location.getProvince())? "" : (location.getCity() + " ")) + location.getDistrict());
		} else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
			tv_location_text.setText(location.getProvince() + " " + (TextUtils.equals(location.getCity(), location.getProvince())? "" : (location.getCity() + " ")) + location.getDistrict());
		} else if (location.getLocType() == BDLocation.TypeOffLineLocation){ 
			tv_location_text.setText(location.getProvince() + " " + (TextUtils.equals(location.getCity(), location.getProvince())? "" : (location.getCity() + " ")) + location.getDistrict());
		} else if (location.getLocType() == BDLocation.TypeServerError){ 
			tv_location_text.setText(context.getString(R.string.location_error));
		} else if (location.getLocType() == BDLocation.TypeNetWorkException){
			tv_location_text.setText(context.getString(R.string.location_error));
		}else if (location.getLocType() == BDLocation.TypeCriteriaException){
			tv_location_text.setText(context.getString(R.string.location_error));
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(mLocationClient!=null){
			mLocationClient.stop();
			mLocationClient = null;
		}
	}
	
}
