/*
 * Shows a swipeable forecast page for each of the user's saved places, each page holding a list of
 * prospects grouped by tree type. On creation gatherViews opens a loading dialog, then a worker
 * thread posts one makeView call per place to the UI thread, and the last page's runnable wires up
 * the page indicator, scrolls to any requested page and dismisses the dialog. The stopThread flag,
 * set on pause or stop when finishing and always on destroy, makes the loop and the posted
 * runnables stop adding pages. On resume the activity restarts itself when the shared data asks
 * for reloaded prospects, and it scrolls to a pending page once place data is downloaded.
 */
package uk.brabeto.hayfever;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import uk.brabeto.hayfever.adapters.AdapterProspects;
import uk.brabeto.hayfever.factories.PlacesFactory;
import uk.brabeto.hayfever.factories.ProspectsFactory;
import uk.brabeto.hayfever.helpers.Constants;
import uk.brabeto.hayfever.helpers.HKData;
import uk.brabeto.hayfever.helpers.MenuHelper;
import uk.brabeto.hayfever.models.Prospect;
import uk.co.jasonfry.android.tools.ui.PageControl;
import uk.co.jasonfry.android.tools.ui.SwipeView;

public class Verwachtingen extends Activity implements Constants {
	private SwipeView swipeView;
	private PageControl pageControl;
	private Context context;
	private LayoutInflater inflater;
	private ProgressDialog dialog;
	/**
	 * Shared singleton: its reloadProspects flag triggers a restart, and a prospectView of -1
	 * means no page is waiting to be shown.
	 */
	private HKData hkData = HKData.getInstance();
	private boolean stopThread = false;
	private ArrayList<String> listPlaces;
	/**
	 * True while pages are still being built; onResume then leaves scrolling to the last-page
	 * runnable in gatherViews.
	 */
	private boolean loadingViews = false;
	
	private Resources res;
	
	@Override
	protected void onResume() {
		stopThread = false;
		
		// Restart the activity so the prospects are reloaded
		if (hkData.reloadProspects){
			hkData.reloadProspects = false;
			Intent reload = new Intent(context, Verwachtingen.class);
			reload.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// The replacement instance is started without animation, so the user sees the page
			// reappear with freshly built views.
			finish();
			startActivity(reload);
		}
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Runs on a worker thread so the download cannot block the UI; the scroll is
				// posted back because views may only be touched on the UI thread.
				PlacesFactory.downloadPlacesDataIfNeeded(context);
				if (hkData.prospectView != -1 && !loadingViews){
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							swipeView.scrollToPage(hkData.prospectView);
							// The request is cleared only when the scroll actually reached that
							// page, so an index not yet present stays pending.
							if (swipeView.getCurrentPage() == hkData.prospectView){
								hkData.prospectView = -1;
							}
						}
					});
				}
			}
		}).start();
		
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		overridePendingTransition(0, 0);
		stopThread = false;
		
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop() {
		// The dialog is dismissed here only when the activity is going away for good.
		if (isFinishing()){
			stopThread = true;
			dialog.dismiss();
		}

		FlurryAgent.onEndSession(this);
		super.onStop();
		
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	protected void onPause() {
		if (isFinishing()){
			stopThread = true;
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Also when the activity is recreated, after a rotation: the loader stops posting to this
		// instance and its dialog goes with it.
		stopThread = true;
		dialog.dismiss();
		super.onDestroy();
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verwachtingen);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        stopThread = false;
        res = getResources();
        // Runs before setVars, so context is still null here; the makeView calls that read it are
        // posted and run only after onCreate returns.
        gatherViews();
        setVars();
        
        new MenuHelper(this);
    }
    
    @Override
    public void onNewIntent(Intent i){
    	super.onNewIntent(i);
    	i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	// Storing the flagged intent makes later getIntent calls return it instead of the launch
    	// intent.
    	setIntent(i);
    }
    
    public void gatherViews(){   	
    	hkData.reloadProspects = false;
    	
    	// Make dialog and show
    	dialog = ProgressDialog.show(this, "", res.getString(R.string.vw_loading), true);
    	dialog.setCancelable(true);
    	
    	// initiate views
    	pageControl = (PageControl) findViewById(R.id.page_control);
		swipeView = (SwipeView) findViewById(R.id.swipe_view);
		// Sets the swipe threshold on the SwipeView.
		swipeView.setSwipeThreshold(200);
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// get the names of the user's saved places and fill the needed view for each
		listPlaces = hkData.getMyPlaceNames(); 
		
		// Check if we have saved places to collect and display
		if (listPlaces.size() > 0){
			loadingViews = true;
			dialog.show();
			// Build the views in the background while the loading dialog is shown
			new Thread(new Runnable(){
				@Override
				public void run() {
					// for all selected places, fill tab
					for (int i = 0; i < listPlaces.size() && !stopThread; i++){
						final int page = i;
						final boolean lastOne = page == listPlaces.size() - 1;
						
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								makeView(listPlaces.get(page), inflater, lastOne);
								// Finishing work happens once, after the final page has been added
								// by the makeView call just above.
								if (page == listPlaces.size() - 1 && !stopThread){
									swipeView.setPageControl(pageControl);
						    		// Swaps the indicator's active and inactive drawables.
						    		Drawable d = pageControl.getActiveDrawable();
						    		pageControl.setActiveDrawable(pageControl.getInactiveDrawable());
						    		pageControl.setInactiveDrawable(d);
						    		
						    		if (hkData.prospectView != -1){
						    			swipeView.scrollToPage(hkData.prospectView);
						    			if (swipeView.getCurrentPage() == hkData.prospectView){
						    				hkData.prospectView = -1;
						    			}
						    		}
						    		
						    		loadingViews = false;
						    		dialog.dismiss();
									
								}
							}
						});
					}
				}
			}).start();
		} else {
			Button myLocationsButton = (Button) findViewById(R.id.myLocationsButton);
			myLocationsButton.setVisibility(View.VISIBLE);
			dialog.dismiss();
		}
    }
    
    public void setVars(){
    	swipeView.requestDisallowInterceptTouchEvent(true);	
    	// The application context is kept so the worker in onResume and the adapters can use it.
    	context = getApplicationContext();
	}
    
    /**
     * The View parameter fits the signature of a layout click handler and is not read.
     */
    public void pollenViaMail(View v){
		Intent pollen = new Intent(this, PollenMailForm.class);
		pollen.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(pollen);
	}
	
	public void selectLocations(View v){
		Intent select = new Intent(this, MijnLocaties.class);
		select.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(select);
	}
	
	@Override
	public void onBackPressed(){
		finish();
		overridePendingTransition(0, 0);
	}

    /**
     * Called on the UI thread, so its runOnUiThread calls execute at once rather than being
     * queued.
     */
    private void makeView(String placeName, LayoutInflater inflater, boolean lastOne){
    	// get prospects for current place
		List<List<Prospect>> prospects = ProspectsFactory.getProspectsByPlaceNameSortedByTreeType(placeName, getApplicationContext());
    	
		// initialize view
		final View convertView = inflater.inflate(R.layout.prospect_view, null);
		TextView place = (TextView) convertView.findViewById(R.id.pv_title);
		ListView list = (ListView) convertView.findViewById(R.id.pv_list);
		
		AdapterProspects adapter = new AdapterProspects(this.context, prospects);
		
		convertView.setTag(placeName);
    	
		// Set title
		if (prospects != null && prospects.size() >= 2){
			// Returning here leaves this page unadded.
			if (stopThread)
				return;
			
			// set dates (see if current prospect list has at least 5 dates)
			List<Prospect> treeProspects = prospects.get(1);
		 	// More than four entries means at least five: the title spans the first and fifth
		 	// prospect, e.g. day and month of entry 0 through day and month of entry 4.
		 	if (treeProspects.size() > 4){
		 		// display the date range from the first to the fifth prospect
		 		final String title = String.format(getResources().getString(R.string.datesTitle), treeProspects.get(0).getDayOfMonth(), treeProspects.get(0).getMonth(),  treeProspects.get(4).getDayOfMonth(), treeProspects.get(4).getMonth());
		 		runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// vw_date is shared by all pages, so the last place with enough prospects
						// sets the title.
						TextView dateText = (TextView) findViewById(R.id.vw_date);
		 				dateText.setText(title);
					}
		 			
		 		});
		 	}
		}
		
		place.setText(placeName);
		
		// If users own location is same as actual choice, show marker
		SharedPreferences userInfo = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		String city = userInfo.getString("city", "");
		// Marks the page whose name equals the city stored in the "preferences" file.
		if (place.getText().toString().equals(city)){
			ImageView iv = (ImageView) convertView.findViewById(R.id.pv_location_image); 
			iv.setVisibility(View.VISIBLE);
		}

		list.setAdapter(adapter);
		
		// add created view to the pager
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Checked again so a page is not added once the activity has been destroyed.
				if (!stopThread)
					swipeView.addView(convertView);				
			}
		});
    }
}
