/*
 * Shows a contact's location, received as latitude, longitude and dest extras, on a Baidu map
 * zoomed to level 19. onCreate reads the extras, initViews hides the submit and request controls,
 * and initMap starts a LocationClient whose callbacks reach MyLocationListenner. Each location fix
 * only acts as a trigger: the my-location layer and the single marker are set from the extras, not
 * from the reported position. Taps on the marker or on the my-location icon toggle an InfoWindow
 * through showBubble and the infoWindowShown flag, and taps on the map close it.
 */
package com.calnolor.jttxl.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivity;

public class IMLocation2Activity extends BaseActivity {
	/**
	 * Started in initMap and stopped in onDestroy; its callbacks go to locationListener.
	 */
	LocationClient locationClient;
	private MapView mapView;
	private BaiduMap baiduMap;

	private Marker locationMarker;

	private BitmapDescriptor markerIcon;
	private InfoWindow infoWindow;

	/**
	 * Tracks whether showBubble's window is up; the marker and my-location tap handlers read it to
	 * toggle, and every hide path resets it.
	 */
	private boolean infoWindowShown = false;

	public MyLocationListenner locationListener = new MyLocationListenner();
	public IMLocationActivity.NotifyLister notifyListener = null;

	Button button = null;
	EditText editText = null;
	int index = 0;
	MyLocationData locationData = null;
	private TextView detailView = null;
	private TextView titleView = null;

	private LinearLayout submitLayout = null;
	private View popupView = null;

	double latitude;
	double longitude;
	String destination;

	/**
	 * True until the first location callback finishes, so only that callback centres the map and
	 * adds the marker, unless animatePending is set.
	 */
	boolean firstLocation = true;
	String lastAddress = "";
	static View placeholderView = null;

	private ACache cache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cache = ACache.get(this);

		Intent intent = getIntent();

		// Missing extras default to 0 for both coordinates and to null for dest, which then
		// becomes the marker title.
		latitude = intent.getDoubleExtra("latitude", 0);
		longitude = intent.getDoubleExtra("longitude", 0);
		destination = intent.getStringExtra("dest");

		setContentView(R.layout.im_location);
		initViews();
		initMap();
	}

	/**
	 * ! 创建定位客户端，初始化位置图层。
	 */
	private void initMap() {
		mapView = (MapView) findViewById(R.id.bmapView);

		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		// Removes the MapView's child at index 1, so the view must have at least two children here
		// or removeViewAt throws.
		mapView.removeViewAt(1);

		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(19);
		baiduMap.setMapStatus(u);
		// 创建定位客户端，并开始定位，并将结果发送到 locationListener 回调
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// A long scan span keeps periodic fixes rare after the first one.
		option.setScanSpan(500000);
		option.setAddrType("all");
		locationClient.setLocOption(option);
		locationClient.start();

		baiduMap.setMyLocationEnabled(true);

		// 设置地图点击的监听器，主要是为了处理浮层视图。
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				if (infoWindowShown) {
					infoWindowShown = false;
					baiduMap.hideInfoWindow();
				} else {
					showBubble(marker);
				}

				return false;
			}
		});

		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				infoWindowShown = false;
				baiduMap.hideInfoWindow();
			}

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}
		});

		baiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
			@Override
			public boolean onMyLocationClick() {
				if (infoWindowShown) {
					infoWindowShown = false;
					baiduMap.hideInfoWindow();
				} else {
					showBubble(locationMarker);
				}

				return false;
			}
		});
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.detail_title);
		submitLayout = (LinearLayout) findViewById(R.id.ll_submit);
		submitLayout.setVisibility(View.GONE);
		titleView.setText("联系人位置");
		findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});

		findViewById(R.id.request).setVisibility(View.GONE);
	}

	/**
	 * ! 显示地址信息弹出框
	 */
	private void showBubble(Marker marker) {
		// Inflates a fresh popview on each call and puts the marker title in it. The window is
		// anchored 0.00004 degrees north of the marker, so it sits above the icon; a marker at
		// 31.00000 gets its window at 31.00004.
		double latitude = marker.getPosition().latitude;
		double longitude = marker.getPosition().longitude;

		View popupView = LayoutInflater.from(this).inflate(R.layout.popview, null);
		TextView textView = (TextView) popupView.findViewById(R.id.map_bubbleText);

		LatLng latLng = new LatLng(latitude + 0.00004, longitude);

		textView.setText(marker.getTitle());

		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
				baiduMap.hideInfoWindow();
			}
		};
		infoWindow = new InfoWindow(popupView, latLng, 0);
		baiduMap.showInfoWindow(infoWindow);

		infoWindowShown = true;
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// onDestroy sets mapView to null, so this guard drops fixes that arrive after
			// teardown.
			if (location == null || mapView == null) {
				return;
			}

			// The BDLocation's own coordinates are not read; the layer always shows the intent's
			// latitude and longitude, with accuracy 0 and direction 100.
			locationData = new MyLocationData.Builder().accuracy(0)
					.direction(100).latitude(latitude).longitude(longitude).build();

			baiduMap.setMyLocationData(locationData);

			lastAddress = destination;

			if (animatePending || firstLocation) {
				Log.d("LocationOverlay", "receive location, animate to it");

				animatePending = false;

				LatLng ll = new LatLng(latitude, longitude);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				baiduMap.animateMapStatus(u);

				// The marker is added once, titled with dest, and becomes locationMarker for the
				// my-location tap handler.
				addMarker(ll.latitude, ll.longitude, destination);
			}

			firstLocation = false;
		}
	}

	/**
	 * Adds a marker overlay at the point and titles it with addr, so showBubble can display that
	 * text; the previous marker is not removed.
	 */
	private void addMarker(double lat, double lng, String addr) {
		LatLng ll = new LatLng(lat, lng);

		markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_mark);
		MarkerOptions options = new MarkerOptions().position(ll).icon(markerIcon);
		locationMarker = (Marker) baiduMap.addOverlay(options);
		locationMarker.setTitle(addr);

		Bundle bundle = new Bundle();
		bundle.putSerializable("recore", "ddd");
		locationMarker.setExtraInfo(bundle);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first BACK event (repeat count 0) is consumed; any other key returns false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();

			overridePendingTransition(R.anim.push_in, R.anim.push_out);

			return true;
		}

		return false;
	}

	int state = 0;

	@Override
	protected void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The client is stopped and the layer disabled before the map view is destroyed. Setting
		// mapView to null afterwards makes late listener callbacks return early, and onPause
		// checks it for null.
		if (locationClient != null) {
			locationClient.stop();
		}

		baiduMap.setMyLocationEnabled(false);

		super.onDestroy();

		mapView.onDestroy();
		mapView = null;
	}

	boolean animatePending = false;

	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// The map view's state is saved into the same bundle; onRestoreInstanceState does not hand
		// it back to the map.
		mapView.onSaveInstanceState(bundle);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
	}
}
