/*
 * Shows sell points near the device on a Google map and in a list, with a button that switches
 * between the two. onCreate finds the views, then setVars picks a starting location from the last
 * known GPS or network fix (or fixed default coordinates) and hands RequestTask a URL carrying it
 * together with a callback. The callback parses the JSON reply into SellPoint objects, gives them
 * to the list adapter and calls setMapMarkers, which centres the map and adds the marker and
 * my-location overlays. After that, each touch release compares the map centre with oldGeoPoint
 * and, past a threshold, rebuilds the overlays from the same list of sell points.
 */
package uk.brabeto.hayfever;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.brabeto.hayfever.adapters.AdapterSellPoints;
import uk.brabeto.hayfever.helpers.Constants;
import uk.brabeto.hayfever.helpers.HTTPRequestCallback;
import uk.brabeto.hayfever.helpers.MenuHelper;
import uk.brabeto.hayfever.helpers.RequestTask;
import uk.brabeto.hayfever.models.PlacesToBuyOverlay;
import uk.brabeto.hayfever.models.SellPoint;

/**
 * Implementing Constants lets message codes such as GO_TO_MAP_LOCATION be used unqualified.
 */
public class WhereToBuy extends MapActivity implements
		Constants {
	private Context context;
	private LocationManager lm;
	/**
	 * Search centre, set in setVars and later overwritten in place by dispatchTouchEvent when the
	 * map moves far enough.
	 */
	private Location location;
	/**
	 * Filled only by the request callback; the adapter and every later marker rebuild read this
	 * same list.
	 */
	private List<SellPoint> listOfSellPoints;
	private ListView listView;
	private MapView mapView;
	private MapController mc;
	private PlacesToBuyOverlay itemizedOverlay;
	private List<Overlay> mapOverlays;
	private Drawable marker;
	private AdapterSellPoints adapter;
	private MyLocationOverlay myLocationOverlay;
	private Button toggleButton;

	/**
	 * True while the map is visible; showMap does not touch it, so every caller of showMap sets it
	 * to match.
	 */
	private boolean mapShown = true;
	/**
	 * Set when markers are rebuilt after a map move; the next switch to the list scrolls it back
	 * to the top and clears the flag.
	 */
	private boolean listUpdated = false;

	/**
	 * Map centre in microdegrees at the last marker build; it stays null until setMapMarkers runs,
	 * which keeps dispatchTouchEvent from measuring moves before any data has arrived.
	 */
	private GeoPoint oldGeoPoint;

	/**
	 * Receives messages from AdapterSellPoints, which is given this handler. GO_TO_MAP_LOCATION carries
	 * a SellPoint in obj: switch to the map and pan to that point. Other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_TO_MAP_LOCATION:
				SellPoint sp = (SellPoint) msg.obj;
				showMap(true);
				mapShown = true;
				mc.animateTo(sp.getGeopoint());
				break;
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Flurry and EasyTracker sessions opened here are closed in onStop, so they span the time
		// the activity is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onPause() {
		// The location overlay stops listening while the screen is away; onResume starts it again.
		if (myLocationOverlay != null)
			myLocationOverlay.disableMyLocation();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The overlay only exists once setMapMarkers has run, so a resume before the request
		// callback does nothing here.
		if (myLocationOverlay != null)
			myLocationOverlay.enableMyLocation();
	}

	@Override
	protected void onCreate(Bundle icicle) {
		Log.e("WTB", "oncreate");
		super.onCreate(icicle);
		setContentView(R.layout.where_to_buy);

		// gatherViews must run first, because setVars and the request callback use mapView,
		// listView and toggleButton.
		gatherViews();
		setVars();
		new MenuHelper(this);

	}

	public void gatherViews() {
		mapView = (MapView) findViewById(R.id.wtb_mapview);
		listView = (ListView) findViewById(R.id.wtb_listview);
		toggleButton = (Button) findViewById(R.id.wtb_toggleButton);

	}

	/**
	 * The list and the markers are only built once RequestTask calls back with its response, not
	 * within this method.
	 */
	public void setVars() {
		marker = this.getResources().getDrawable(R.drawable.map_pointer);
		itemizedOverlay = new PlacesToBuyOverlay(marker, this);
		mapView.setBuiltInZoomControls(true);

		// Only logs touch releases; returning false leaves the event to the MapView, so panning
		// and zooming still work.
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.e("MAP", "Item touched");
					Log.i("WTB", "Touch ended");

				}
				return false;
			}
		});

		mc = mapView.getController();

		// make a (default) location, to test the application or if the
		// locationmanager did not get a location-provider
		context = this;
		// Aquire a reference to the system Location Manager
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only cached fixes are read, and either provider may return null; no new fix is requested
		// here.
		Location locGps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location locNetwork = lm
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// With no cached fix from either provider, fixed default coordinates are used so the
		// request still has a position.
		if (locGps == null && locNetwork == null) {
			// dummy location
			location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(51.5171);
			location.setLongitude(0.1062);
		} else {
			// take the more accurate fix: the one with the smaller accuracy radius
			if (locGps == null)
				location = locNetwork;
			else if (locNetwork == null)
				location = locGps;
			else {
				// On a tie the network fix is used; with GPS at 20 m and network at 500 m, the GPS
				// fix wins.
				if (locGps.getAccuracy() < locNetwork.getAccuracy())
					location = locGps;
				else
					location = locNetwork;
			}

		}
		listOfSellPoints = new ArrayList<SellPoint>();

		// TODO, test location
		Log.i("WhereToBuy",
				"http://stores.example/hayfever/api.stores/get/?latitude=51.5&?longitude=0.1");
		// The chosen latitude and longitude are appended as query parameters, and the reply is
		// handled in the callback below.
		new RequestTask(
				"http://stores.example/hayfever/api.stores/get/?latitude="
						+ location.getLatitude() + "&longitude="
						+ location.getLongitude(), new HTTPRequestCallback() {

					@Override
					public void callback(String result) {
						Log.e("Error", result);
						Gson gson = new Gson();

						try {
							// If parsing fails partway, the sell points added so far are kept and
							// the list and map are still built from them.
							JSONArray array = new JSONArray(result);
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								// Each array element is re-serialised and mapped onto SellPoint by
								// Gson; its latitude and longitude fields then go through
								// Double.valueOf into setLatAndLong.
								SellPoint sp = gson.fromJson(obj.toString(),
										SellPoint.class);
								sp.setLatAndLong(Double.valueOf(sp.latitude), Double.valueOf(sp.longitude));
								listOfSellPoints.add(sp);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// The adapter receives the activity's handler so a row can ask for the map
						// to pan to its point; setMapMarkers comes last because it reads the
						// filled list.
						adapter = new AdapterSellPoints(context,
								listOfSellPoints, handler);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						setMapMarkers();
					}
				});
	}

	/**
	 * Centres the map at zoom 15 on the search location, adds one marker and one phone per sell
	 * point, then the my-location overlay. Setting oldGeoPoint here is what turns on the move
	 * check in dispatchTouchEvent.
	 */
	public void setMapMarkers() { // set markers

		// GeoPoint takes integer microdegrees, so a latitude of 51.5171 becomes 51517100.
		oldGeoPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6));

		mc.setZoom(15);
		mc.setCenter(oldGeoPoint);

		mapOverlays = mapView.getOverlays();

		for (SellPoint sp : listOfSellPoints) {
			OverlayItem overlayitem = new OverlayItem(sp.getGeopoint(),
					sp.getName(), sp.getMessage());
			// Markers and phone numbers are added in the same order, so the n-th of each comes
			// from the same sell point.
			itemizedOverlay.addOverlay(overlayitem);
			itemizedOverlay.addPhone(sp.getPhone());
		}

		mapOverlays.add(itemizedOverlay);

		myLocationOverlay = new MyLocationOverlay(this, mapView);
		mapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableMyLocation();

	}

	/**
	 * Back from the list returns to the map; only back from the map closes the activity, and
	 * without an exit animation.
	 */
	@Override
	public void onBackPressed() {
		if (mapShown) {
			finish();
			this.overridePendingTransition(0, 0);
		} else {
			showMap(true);
			mapShown = true;
		}
	}

	/**
	 * Switches to whichever view is hidden and flips mapShown to match.
	 */
	public void changeViews(View v) {
		if (mapShown)
			showMap(false);
		else
			showMap(true);
		mapShown = !mapShown;
	}

	private void showMap(boolean show) {
		if (show) {
			toggleButton.setText(R.string.wtb_showList);
			mapView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			toggleButton.setText(R.string.wtb_showMaps);
			mapView.setVisibility(View.GONE);
			// After a marker rebuild the list is scrolled to its first row once, on the next
			// switch to the list.
			if (listUpdated) {
				listView.setSelection(0);
				listUpdated = false;
			}

			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Sees every touch in the activity, not only those on the map. On each release once markers
	 * exist, the pixel at the map's centre is converted to a GeoPoint and compared with
	 * oldGeoPoint.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// do nothing at all if map is not valid
		if (oldGeoPoint == null) {
			return super.dispatchTouchEvent(ev);
		} else { // do something
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				Projection projection = mapView.getProjection();
				int y = mapView.getHeight() / 2;
				int x = mapView.getWidth() / 2;
				GeoPoint geoPoint = projection.fromPixels(x, y);

				// Both differences are in microdegrees and are made absolute, so a move in any
				// direction counts.
				int difLat = geoPoint.getLatitudeE6() - oldGeoPoint.getLatitudeE6();
				int difLon = geoPoint.getLongitudeE6() - oldGeoPoint.getLongitudeE6();

				if (difLat < 0)
					difLat = -difLat;

				if (difLon < 0)
					difLon = -difLon;

				// only rebuild the markers when the map centre has moved far
				// enough since the last update

				Log.i("WTB", difLat + "//" + difLon);
				// The limit is 0.015 degrees: moving the centre latitude from 51517100 to 51533000
				// gives 15900 and rebuilds, while 51530000 gives 12900 and does not.
				if (difLon > 15000 || difLat > 15000) {
					oldGeoPoint = geoPoint;
					// Dividing by 1E6 turns microdegrees back into degrees for the search
					// location.
					location.setLatitude(geoPoint.getLatitudeE6() / 1E6);
					location.setLongitude(geoPoint.getLongitudeE6() / 1E6);

					// set new markers for new part of screen
					mapOverlays.clear();
					// clear() also removed the previous MyLocationOverlay, so it stops listening here
					// and a new one is created further down.
					myLocationOverlay.disableCompass();
					myLocationOverlay.disableMyLocation();
					// This local overlay shadows the itemizedOverlay field, which keeps the first
					// set of markers; titles here add the phone number when it is longer than four
					// characters.
					PlacesToBuyOverlay itemizedOverlay = new PlacesToBuyOverlay(marker, this);

					for (SellPoint sp : listOfSellPoints) {

						String title = sp.getName();
						if (sp.getPhone().length() > 4)
							title += ", " + sp.getPhone();

						OverlayItem overlayitem = new OverlayItem(
								sp.getGeopoint(), title, sp.getMessage());
						itemizedOverlay.addOverlay(overlayitem);
						itemizedOverlay.addPhone(sp.getPhone());
					}
					// An empty overlay is left off the map when there are no sell points.
					if (itemizedOverlay.size() > 0)
						mapOverlays.add(itemizedOverlay);

					// The list data itself is unchanged; the flag and the notify only reset its
					// scroll position and redraw its rows.
					listUpdated = true;
					adapter.notifyDataSetChanged();
					// A fresh my-location overlay replaces the one removed by clear(), this time
					// with the compass enabled.
					myLocationOverlay = new MyLocationOverlay(this, mapView);
					mapView.getOverlays().add(myLocationOverlay);
					myLocationOverlay.enableCompass();
					myLocationOverlay.enableMyLocation();
				} // if -difference in geopoint-
			}

			// The event is always passed on, so the map and list still receive it after the check.
			return super.dispatchTouchEvent(ev);
		} // if geopoint valid
	}

}
