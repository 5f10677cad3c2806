/*
 * Manages the user's list of places: the saved names from HKData fill the upper list, and every
 * known place from PlacesDatabase fills the add list. onCreate collects the views, builds both
 * adapters with one shared handler, and starts a location lookup. The last known fix and at most
 * one network fix go to addLocation, which asks a web service for the nearest place and puts it at
 * the front of the saved list. The adapters report picks and taps as messages to the handler.
 * didAddCurLoc is static, so a re-created screen still replaces the place detected earlier.
 */
package uk.brabeto.hayfever;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.brabeto.hayfever.adapters.AdapterPlaces;
import uk.brabeto.hayfever.adapters.AdapterPossiblePlaces;
import uk.brabeto.hayfever.database.PlacesDatabase;
import uk.brabeto.hayfever.factories.PlacesFactory;
import uk.brabeto.hayfever.helpers.Constants;
import uk.brabeto.hayfever.helpers.HKData;
import uk.brabeto.hayfever.helpers.HTTPRequestCallback;
import uk.brabeto.hayfever.helpers.MenuHelper;
import uk.brabeto.hayfever.helpers.RequestTask;

public class MijnLocaties extends Activity implements Constants {
	private RelativeLayout	places;
	private AdapterPlaces		adapter;
	private ListView				myPlaces;
	private ListView				possiblePlaces;
	private RelativeLayout	searchFields;
	private boolean				addFieldOpen	= false;
	private boolean				listEditable	= false;
	private boolean				isRetrying		= false;
	private Button					edit;
	private Context				context;
	private HKData					hkData;

	private ArrayList<String>			arrayList;
	private AdapterPossiblePlaces		adapterPossiblePlaces;
	private LocationManager					locationManager;
	private LocationListener				locationListener;
	private Location								last_known_location;
	
	/**
	 * Built while the activity is constructed on the main thread, so messages from both adapters
	 * are handled there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// a place was picked from the possible places list
				case PLACE_SELECTED :
					// addToMyPlaceNames returns false for a name already saved; only a new name is
					// committed and closes the add panel.
					if(!hkData.addToMyPlaceNames((String) msg.obj)) {
						Toast.makeText(context, R.string.ml_alreadyAdded, Toast.LENGTH_LONG).show();
					} else {
						hkData.commitChanges();
						showAddFields(false);
						addFieldOpen = false;
					}
					break;
				// open the prospects of the chosen place
				case JUMP_TO_PROSPECT :
					// The prospects screen reads the tapped position from the shared HKData, so it
					// must be stored before the screen starts.
					hkData.prospectView = msg.arg1;
					Intent intent = new Intent(context, Verwachtingen.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					break;
			}
		}
	};

	@Override
	protected void onResume() {
		// Runs on every resume and off the main thread. context is set in setVars during onCreate,
		// which always runs before the first onResume.
		new Thread(new Runnable(){
			public void run() {
				PlacesFactory.downloadPlacesDataIfNeeded(context);
			}
		}).start();
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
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
	protected void onDestroy() {
		// A location request that has not been answered yet ends with the screen.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mijnlocaties);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		gatherViews();
		setVars();
		requestLocation();

		new MenuHelper(this);
	}
	
	public void requestLocation() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		// Passing false lets getBestProvider return a disabled provider too. The last fix may then
		// be null, which addLocation ignores.
		last_known_location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
		addLocation(last_known_location);
		
		locationListener = new LocationListener() {

	    public void onLocationChanged(Location location) {
	      last_known_location = location;
	      // The listener removes itself on its first fix, so at most one network update reaches
	      // addLocation.
	      locationManager.removeUpdates(locationListener);
	      
	      addLocation(location);
	    }

	    public void onStatusChanged(String provider, int status, Bundle extras) {
	    }

	    public void onProviderEnabled(String provider) {
	    }

	    public void onProviderDisabled(String provider) {
	    }
	  };
	  if(locationManager.getAllProviders().contains("network")) {
	  	// Asks for updates only when a "network" provider exists. Without one, the last known fix
	  	// is the only source.
	  	locationManager.requestLocationUpdates("network", 5, 0, locationListener);
	  }
	}

	/**
	 * curLocBusy allows one lookup at a time. A fix that arrives while a lookup is pending is
	 * dropped, and only a parsed reply clears the flag.
	 */
	private boolean	curLocBusy		= false;
	private String	curLocPlace		= "";
	public static boolean	didAddCurLoc	= false;
	private void addLocation(Location location) {
		// Example of the list work below: saved [Utrecht(detected), Delft, Leiden] and a new reply
		// "leiden" becomes "Leiden". Index 0 is dropped to give [Delft, Leiden], the duplicate is
		// dropped to give [Delft], and the insert gives [Leiden, Delft].
		if(!curLocBusy && location != null) {
			curLocBusy = true;
			new RequestTask("https://api.example/hayfever/api.locations/findNearest/?latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude(), new HTTPRequestCallback(){
	    	@Override
				public void callback(String result) {
	    		Log.e("Error", result);
	    		try {
						// Parsed first, so a bad response leaves index 0 in place.
	    			final JSONObject jsonObj = new JSONObject(result);
						if(didAddCurLoc && arrayList.size() > 0) {
							arrayList.remove(0);
						}
						didAddCurLoc = true;
	    			// the first key of the response is the nearest place; capitalize its first letter
	    			curLocPlace = String.valueOf(jsonObj.names().get(0).toString().charAt(0)).toUpperCase() + jsonObj.names().get(0).toString().substring(1, jsonObj.names().get(0).toString().length());
	    			if(arrayList.contains(curLocPlace)) {
	    				arrayList.remove(arrayList.indexOf(curLocPlace));
	    			}
	    			arrayList.add(0, curLocPlace);
	    			adapter.notifyDataSetChanged();
	    			// Tells the prospects screen that the place list has changed.
	    			hkData.reloadProspects = true;
	    			curLocBusy = false;
		    		
	    			// "city" always holds the latest detected place.
	    			final SharedPreferences settings = getSharedPreferences("preferences", Context.MODE_PRIVATE);
	    			SharedPreferences.Editor editor = settings.edit();
	    			editor.putString("city", curLocPlace);
	    			editor.commit();
	    		} catch(JSONException e) {
	    			curLocBusy = false;
	    			e.printStackTrace();
	    		}
	    	}
			});
		}
	}

	public void gatherViews() {
		myPlaces = (ListView) findViewById(R.id.ml_myPlaces);
		possiblePlaces = (ListView) findViewById(R.id.ml_possiblePlaces);
		places = (RelativeLayout) findViewById(R.id.ml_places);
		searchFields = (RelativeLayout) findViewById(R.id.ml_search);
		edit = (Button) findViewById(R.id.ml_edit);
	}

	public void setVars() {
		hkData = HKData.getInstance();
		context = getApplicationContext();
		// With no saved places the add panel opens at once. addFieldOpen stays false, so Back then
		// closes the screen instead of the panel.
		if (hkData.getMyPlacesSize() == 0) {
			places.setVisibility(View.GONE);
			searchFields.setVisibility(View.VISIBLE);
		}
		arrayList = hkData.getMyPlaceNames();
		// This local list of every known place hides the places layout field for the rest of the
		// method.
		List<String> places = PlacesDatabase.getPlaceNames(getApplicationContext());
		adapter = new AdapterPlaces(this, arrayList, handler);
		myPlaces.setAdapter(adapter);
		// An empty place database shows the retry layout, whose button calls retry.
		if(places.size() == 0) {
			LinearLayout retryLayout = (LinearLayout) findViewById(R.id.no_data_layout);
			retryLayout.setVisibility(View.VISIBLE);
		}
		adapterPossiblePlaces = new AdapterPossiblePlaces(this, places, handler);
		possiblePlaces.setAdapter(adapterPossiblePlaces);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open add panel first and leaves the screen only on a second press, with
		// no transition animation.
		if (addFieldOpen) {
			showAddFields(false);
			addFieldOpen = false;
		} else {
			finish();
			overridePendingTransition(0, 0);
		}
	}

	private void showAddFields(boolean show) {
		if (show) {
			places.setVisibility(View.GONE);
			searchFields.setVisibility(View.VISIBLE);
		} else {
			places.setVisibility(View.VISIBLE);
			searchFields.setVisibility(View.GONE);
		}
	}

	public void add(View v) {
		showAddFields(true);
		addFieldOpen = true;
	}

	public void edit(View v) {
		// Toggles the adapter's edit mode and swaps the button label to match.
		if (listEditable) {
			adapter.setEdit(false);
			listEditable = false;
			edit.setText(R.string.ml_edit);
		} else {
			adapter.setEdit(true);
			listEditable = true;
			edit.setText(R.string.ml_cancelEdit);
		}
	}
	
	public void retry(View v) {
		// isRetrying blocks a second download while one runs. It is never reset, because a
		// finished download restarts the activity.
		if(!isRetrying) {
			isRetrying = true;
			final ProgressBar pb = (ProgressBar)findViewById(R.id.locations_pb);
			pb.setVisibility(View.VISIBLE);
			new Thread(new Runnable(){
				public void run() {
					PlacesFactory.downloadPlacesDataIfNeeded(context);
					hkData.checkMyPlaces(context);
					// restart the activity to show the downloaded data
					runOnUiThread(new Runnable(){
						public void run() {
							// Relaunching with the activity's own intent runs onCreate again, so
							// setVars reads the freshly downloaded data.
							startActivity(getIntent());
							finish();
						}
					});
				}
			}).start();
		}
	}
}
