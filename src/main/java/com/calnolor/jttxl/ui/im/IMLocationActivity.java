/*
 * Lets the user pick a location on a Baidu map and returns it to the caller. initMap starts a
 * LocationClient. Each fix through MyLocationListenner recentres the map, stores the address and,
 * through placeMarker, places a single draggable marker and records selectedLatitude and
 * selectedLongitude. Dragging the marker places it again at the drop point and reverse-geocodes
 * that point into address. The submit layout, enabled once a fix brings a non-empty address,
 * snapshots the map, crops and saves the image, and finishes with result code 5, carrying
 * latitude, longitude, dest and mapshotPath extras.
 */
package com.calnolor.jttxl.ui.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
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
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.im.util.ThumbnailUtils;

public class IMLocationActivity extends BaseActivity {
	LocationClient locationClient;
	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * The only marker on the map: placeMarker clears all overlays before replacing it, and reverse
	 * geocoding changes its title.
	 */
	private Marker centerMarker;

	private BitmapDescriptor markerIcon;
	private InfoWindow infoWindow;

	private boolean infoWindowShown = false;

	public MyLocationListenner locationListener = new MyLocationListenner();
	public IMLocationActivity.NotifyLister notifyListener = null;

	Button button = null;
	EditText editText = null;
	int index = 0;
	MyLocationData locationData = null;
	private TextView addressView = null;
	private LinearLayout submitLayout = null;
	private View popupView = null;
	int state = 0;

	private double selectedLatitude;
	private double selectedLongitude;

	boolean firstLocation = true;
	/**
	 * Shown in every bubble and sent as dest. It is written by location fixes (getAddrStr, which
	 * may be null) and by successful reverse geocoding.
	 */
	String address = "";
	static View placeholderView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.im_location);
		initViews();
		initMap();
	}

	private void initViews() {
		submitLayout = (LinearLayout) findViewById(R.id.ll_submit);
		// Stays disabled until a fix delivers a non-empty address, so submission waits for the
		// first usable fix.
		submitLayout.setEnabled(false);

		findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});

		submitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so that a second tap cannot start another snapshot before
				// finish.
				submitLayout.setEnabled(false);

				final Intent intent = new Intent();
				intent.putExtra("latitude", selectedLatitude);
				intent.putExtra("longitude", selectedLongitude);
				intent.putExtra("dest", address);

				// The result is set only inside the asynchronous snapshot callback, so the
				// activity finishes after the image is saved. The coordinate and address extras
				// keep their values from tap time.
				baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
					@Override
					public void onSnapshotReady(Bitmap bitmap) {
						bitmap = cropCenter(bitmap, 900, 600);

						String path = ThumbnailUtils.saveBitmap2(bitmap, 50);
						intent.putExtra("mapshotPath", path);

						setResult(5, intent);

						finish();
					}
				});


			}
		});

		Button button = (Button) findViewById(R.id.request);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLocation();
			}
		});
	}

	/**
	 * Crops a centred region no larger than maxWidth by maxHeight, falling back to a 3:2 height
	 * when the source is short. For example, 1080x1920 gives width 900 at left 90 and height 600
	 * at top 660, and 720x500 gives width 720 and height 720/3*2 = 480 at 0,0. When the fallback
	 * height exceeds the source (800x500 gives 532), createBitmap throws, the exception is
	 * swallowed and null is returned. On success the source is recycled, so callers must not reuse
	 * it. A null input returns null.
	 */
	public static Bitmap cropCenter(Bitmap bitmap, int maxWidth, int maxHeight) {
		Bitmap result = null;

		if (bitmap != null) {
			int cropWidth = 0;
			int cropHeight = 0;

			int srcWidth = bitmap.getWidth();
			int srcHeight = bitmap.getHeight();

			int cropLeft = 0;
			int cropTop = 0;

			cropWidth = srcWidth;
			cropHeight = srcWidth / 3 * 2;
			cropLeft = 0;
			cropTop = 0;

			if (srcWidth > maxWidth) {
				cropWidth = maxWidth;
				cropLeft = (srcWidth - maxWidth) / 2;
			}

			if (srcHeight > maxHeight) {
				cropHeight = maxHeight;
				cropTop = (srcHeight - maxHeight) / 2;
			} else {
				cropHeight = cropWidth / 3 * 2;
			}

			try {
				result = Bitmap.createBitmap(bitmap, cropLeft, cropTop, cropWidth, cropHeight);

				bitmap.recycle();
			} catch (Exception e) {
			}
		}

		return result;
	}

	private void requestLocation() {
		// Only a started client takes an on-demand request. The fix then arrives in
		// MyLocationListenner, which recentres the map and replaces the marker, discarding any
		// dragged position.
		if (locationClient != null && locationClient.isStarted()) {
			showToast("正在定位......");
			locationClient.requestLocation();
		} else {
			showToast("定位失败");
		}
	}

	/**
	 * ! 创建定位客户端，初始化位置图层
	 */
	private void initMap() {
		mapView = (MapView) findViewById(R.id.bmapView);

		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		mapView.removeViewAt(1);

		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(19);
		baiduMap.setMapStatus(u);

		baiduMap.setMyLocationEnabled(true);

		MapStatusUpdate u1 = MapStatusUpdateFactory.newLatLng(new LatLng(32045855, 118785736));
		baiduMap.animateMapStatus(u1);

		// 创建定位客户端，并开始定位，并将结果发送到 locationListener 回调
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// A long scan span keeps periodic fixes rare; the address type "all" is what lets
		// getAddrStr return text in the listener.
		option.setScanSpan(500000);
		option.setAddrType("all");
		locationClient.setLocOption(option);
		locationClient.start();

		// 设置地图点击的监听器，主要是为了处理浮层视图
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

		baiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDrag(Marker marker) {

			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				LatLng latLng = marker.getPosition();
				// The marker is rebuilt at the drop point so the selected coordinates follow the
				// drag. Its title stays the old address until the geocoder answers.
				placeMarker(latLng.latitude, latLng.longitude);

				MapStatusUpdate u1 = MapStatusUpdateFactory.newLatLng(latLng);
				baiduMap.animateMapStatus(u1);

				reverseGeocode(latLng);
			}

			@Override
			public void onMarkerDragStart(Marker marker) {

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
					showBubble(centerMarker);
				}

				return false;
			}
		});
	}

	private void reverseGeocode(LatLng latLng) {
		// Creates a new GeoCoder per call and destroys it in its reverse callback after the result
		// is handled. On failure, address keeps its previous value and only a toast is shown.
		final GeoCoder geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {

				}
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					showToast("抱歉，未能找到结果");
				} else {
					address = result.getAddress();
					centerMarker.setTitle(address);
				}
				geoCoder.destroy();
			}
		});

		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}

	/**
	 * ! 显示地址信息弹出框
	 */
	private void showBubble(Marker marker) {
		double latitude = marker.getPosition().latitude;
		double longitude = marker.getPosition().longitude;

		View popupView = LayoutInflater.from(this).inflate(R.layout.popview, null);
		TextView textView = (TextView) popupView.findViewById(R.id.map_bubbleText);

		// Anchored 0.00004 degrees north of the marker. The text is the shared address field, not
		// the marker title, so the bubble shows the latest address even before the title is
		// updated.
		LatLng latLng = new LatLng(latitude + 0.00004, longitude);

		textView.setText(address);

		infoWindow = new InfoWindow(popupView, latLng, 0);
		baiduMap.showInfoWindow(infoWindow);

		infoWindowShown = true;
	}

	@Override
	protected void onPause() {
		// There is no null check here; mapView is set to null only in onDestroy.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (locationClient != null) {
			locationClient.stop();
		}
		baiduMap.setMyLocationEnabled(false);
		super.onDestroy();
		mapView.onDestroy();
		mapView = null;
	}

	/**
	 * ! 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mapView == null) {
				return;
			}

			// Unlike the viewer activity, the fix's own coordinates drive both the layer and the
			// marker.
			locationData = new MyLocationData.Builder().accuracy(0)
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude())
					.build();

			baiduMap.setMyLocationData(locationData);

			address = location.getAddrStr();

			// A null or empty address leaves the submit layout unchanged; it is never disabled
			// here, so a later empty address does not block submission.
			if (address != null && !"".equals(address)) {
				submitLayout.setEnabled(true);
			}

			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
			baiduMap.animateMapStatus(u);

			// Every fix, not only the first, replaces the marker, so a periodic or requested fix
			// overrides a dragged position.
			placeMarker(latLng.latitude, latLng.longitude);
		}
	}

	/**
	 * An empty distance-notification listener; both activities' notifyListener fields use this
	 * type and are left null.
	 */
	public class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {
		}
	}

	boolean animatePending = false;

	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		mapView.onSaveInstanceState(bundle);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();

			overridePendingTransition(R.anim.push_in, R.anim.push_out);

			return true;
		}

		return false;
	}

	private void placeMarker(double lat, double lng) {
		selectedLatitude = lat;
		selectedLongitude = lng;

		// clear() removes every overlay, including the previous marker and its info window, so at
		// most one marker exists. The new marker gets zIndex 999999 and is draggable, so the drag
		// listener can fire.
		baiduMap.clear();

		LatLng ll = new LatLng(lat, lng);

		markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_mark);
		MarkerOptions options = new MarkerOptions().position(ll).icon(markerIcon).zIndex(999999).draggable(true);
		centerMarker = (Marker) baiduMap.addOverlay(options);
		centerMarker.setTitle(address);
	}
}
