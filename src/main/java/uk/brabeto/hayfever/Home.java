/*
 * Shows the start screen with today's date, a pollen image downloaded behind a splash screen and
 * progress bar, an optional footer text, and a checkbox that stores the push preference read by
 * GCMIntentService. onCreate registers for push when no id is stored, binds views in gatherViews,
 * then calls setVars. setVars fills the views and runs one-time database setup guarded by HKData
 * flags. It also assigns the context and hkData fields that onResume's worker thread uses to
 * refresh places data and the footer.
 */
package uk.brabeto.hayfever;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import uk.brabeto.hayfever.database.dbHelper_sellLocations;
import uk.brabeto.hayfever.factories.PlacesFactory;
import uk.brabeto.hayfever.helpers.BitmapDownloader;
import uk.brabeto.hayfever.helpers.Constants;
import uk.brabeto.hayfever.helpers.HKData;
import uk.brabeto.hayfever.helpers.MenuHelper;

public class Home extends Activity implements Constants{

	/**
	 * Image target for BitmapDownloader; pb, lin and splashScreen are handed to the same
	 * downloader.
	 */
	ImageView current_weather;
	TextView current_date_text;
	ImageView splashScreen;
	ProgressBar pb;
	LinearLayout lin, footnote;
	WebView wb;
	TextView footnote_text;
	HKData hkData;
	/**
	 * Application context assigned in setVars and used by the onResume worker thread and its UI
	 * callback.
	 */
	Context context;
	
	/**
	 * Static, so the GPS prompt in gatherViews appears at most once per process rather than once
	 * per activity instance.
	 */
	static boolean isShown = false;
	@Override
	protected void onResume() {
		// Downloading and the place checks run off the main thread; view updates are posted back
		// through runOnUiThread, since views may only be touched there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PlacesFactory.downloadPlacesDataIfNeeded(context);
				hkData.checkMyPlaces(context);
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						String footnoteText = PlacesFactory.getHomeFooterText(context);
						// Unlike setVars, a null footer here leaves the current visibility
						// unchanged and only logs.
						if(footnoteText !=null){
							footnote_text.setText(footnoteText);
							footnote.setVisibility(LinearLayout.VISIBLE);
						} else {
							Log.i("Home", "Footnote null error");
						}
						// One-shot flag, cleared after the toast so the message shows once per
						// load.
						if(hkData.notifyWhenDbIsLoaded){
							Toast.makeText(context, R.string.menu_databaseIsLoaded, Toast.LENGTH_SHORT).show();
							hkData.notifyWhenDbIsLoaded=false;
						}
					} 
				});
			} 
		}).start();
		super.onResume();
	}

	@Override
	public void onStart(){
		super.onStart();
		// Analytics sessions open here and close in onStop, matching the activity's visible
		// lifetime.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop(){
		FlurryAgent.onEndSession(this);
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);	
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		// Registers only when no id is stored; the result arrives later in
		// GCMIntentService.onRegistered.
		if (GCMRegistrar.getRegistrationId(this) == null || GCMRegistrar.getRegistrationId(this).equals("")) {
			// Automatically registers application on startup.
			Log.e("PUSH", "Registration id was null");
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		}
		
		// Order matters: setVars uses the views bound by gatherViews.
		gatherViews();
		setVars();
		
		final SharedPreferences sp_push = getSharedPreferences("push_check", Context.MODE_PRIVATE);
		CheckBox push_check = (CheckBox) findViewById(R.id.push_check);
		// Defaults to checked when unset, matching GCMIntentService; each toggle is committed
		// immediately so the next message or registration sees it.
		push_check.setChecked(sp_push.getBoolean("push_check", true));
		push_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				SharedPreferences.Editor editor_push = sp_push.edit();
				editor_push.putBoolean("push_check", isChecked);
				editor_push.commit();
			}
		});
		new MenuHelper(this);

	}

	public void gatherViews(){
		// Prompts only when the GPS provider is off and no prompt has been shown yet; the positive
		// button opens the location settings screen.
		if(!isShown)
			if(!((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				AlertDialog.Builder abd = new AlertDialog.Builder(this);
				abd.setMessage("Enable the GPS in 'Settigns' to get automatically the closest location.")
				.setPositiveButton("Settigns", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
					}
				})
				.setNegativeButton("Ok", null)
				.show();
				isShown = true;
			}

		current_weather = (ImageView) findViewById(R.id.current_weather);
		current_date_text = (TextView) findViewById(R.id.home_today_text);
		
		splashScreen = (ImageView) findViewById(R.id.home_splashScreen);
		pb = (ProgressBar) findViewById(R.id.home_pb);
		lin = (LinearLayout) findViewById(R.id.home_lin1);
		footnote_text = (TextView) findViewById(R.id.home_footnotetext);
		footnote = (LinearLayout) findViewById(R.id.home_footnote);
		
		ImageView home_logo = (ImageView) findViewById(R.id.home_logo);
		home_logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Asks for confirmation before opening the shop site in a browser.
				AlertDialog.Builder alertConfirm = new AlertDialog.Builder(Home.this);
				alertConfirm.setTitle("You are leaving the app");
				alertConfirm.setMessage("You are leaving the app and going to\u00a0m.shop.example");
				alertConfirm.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent i = new Intent(Intent.ACTION_VIEW);  
						i.setData(Uri.parse("http://m.shop.example/"));  
						startActivity(i);
						
					}
				});
				
				alertConfirm.setNegativeButton("Cancel", null);
				                        AlertDialog alert = alertConfirm.show();
				                        // Looked up after show(), because the dialog's message
				                        // view exists only once the dialog has been built.
				                        TextView textView = (TextView) alert.findViewById(android.R.id.message);
				                        textView.setGravity(Gravity.CENTER);
			}			
		});
			
	}


	public void setVars(){
		splashScreen.setImageResource(R.drawable.nl_loadscreen);
		
	       String[] week_days = new String[]{"Sunday",
				"Monday",
				"Tuesday",
				"Wednesday",
				"Thursday",
				"Friday",
				"Saturday"};
		/**
		 * Ordinal suffixes, indexed by day of month
		 */
		Calendar cal = Calendar.getInstance();

		// Index 0 is filler so the array can be indexed directly by day of month, 1 to 31; e.g.
		// day 22 gives "nd" and day 11 gives "th".
		String[] sufixes = {"",
				"st",
				"nd",
				"rd",
				"th",
				"th",
				"th",
				"th",
				"th",
				"th",
				"th",
				"th",
				"th",
				"th",
				"th",
				"th",
				"th",
				"th",
				"th",
				"th",
				"th",
				"st",
				"nd",
				"rd",
				"th",
				"th",
				"th",
				"th",
				"th",
				"th",
				"th",
				"st"
	};

	// DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the -1, and MONTH is zero-based. On Tuesday 22
	// March this prints "Tuesday 22nd " followed by MONTHS_SHORT[2].
	current_date_text.setText(week_days[cal.get(Calendar.DAY_OF_WEEK)-1]+ " "+
			cal.get(Calendar.DAY_OF_MONTH)+sufixes[cal.get(Calendar.DATE)]+ " "+ MONTHS_SHORT[cal.get(Calendar.MONTH)]); 
		
		
		
		// Must be assigned here because onResume, which follows onCreate, reads hkData from its
		// worker thread.
		hkData = HKData.getInstance(getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE));
		
		context = getApplicationContext();
		
		/**
		 * Home page footer
		 */
		
		String footnoteText = PlacesFactory.getHomeFooterText(context);
		if(footnoteText !=null){
			footnote_text.setText(footnoteText);
			footnote.setVisibility(LinearLayout.VISIBLE);
		} else {
			// Hidden while there is no text; onResume may show it after the places data is
			// downloaded.
			footnote.setVisibility(LinearLayout.INVISIBLE);
		}

		
		BitmapDownloader downloadbmpdaymobile = new BitmapDownloader("http://pollen.example/uk_pollen_day0.gif", current_weather,
				this, pb, lin, splashScreen);
		
		// retry reruns this same download with the same URL and views.
		downloadbmpdaymobile.execute();		

		// The flag is cleared and committed even when creating or opening the database fails, so
		// this setup is not attempted again.
		if(hkData.firstRun){
			dbHelper_sellLocations dbh_sl = new  dbHelper_sellLocations(this);
			try {
				Log.e("WTB","Creating database");
				dbh_sl.createDataBase();
				Log.e("WTB","db should be created");
				dbh_sl.openDataBase();
			} catch (IOException e) {
				Log.e("WTB","Failed to create  or open the database, io error: " + e.toString());
			} 
			hkData.firstRun=false;
			hkData.commitChanges();
		}
		
		// Copies sph.db from the assets into the app's databases directory in 1 KB chunks,
		// overwriting any existing file.
		if(hkData.secondVersionsFirst){
			/*
			 * Copies the sph database from the assets into the databases folder.
			 */
			try{
				Log.i("Home", "Started seconds first");
				String DB_NAME = "sph.db";
				String DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
				InputStream myInput = context.getAssets().open(DB_NAME);
				String outFileName = DB_PATH + DB_NAME;
				OutputStream myOutput = new FileOutputStream(outFileName);
				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer))>0){
					myOutput.write(buffer, 0, length);
				}
				//Close the streams
				myOutput.flush();
				myOutput.close();
				myInput.close();
				hkData.secondVersionsFirst=false;
				Log.i("Home", "Succes seconds first");
			} catch(Exception e){
				// On any failure the flag stays true, so the copy is retried on the next onCreate;
				// the finally block persists the flag either way.
				hkData.secondVersionsFirst=true;
				Log.e("Home", "Error copying database seconds first");
			} finally {
				hkData.commitChanges();
				Log.i("Home", "Commit changes seconds first");
			}
		}
	}

	public void onBackPressed(){
		finish();
		// Zero animation resources suppress the exit transition.
		overridePendingTransition(0,0);
	}
	
	public void pollenViaMail(View v){
		Intent i = new Intent(this, PollenMailForm.class);
		// The no-animation flag matches the transition-free back navigation.
		i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}
	
	/**
	 * Starts a fresh BitmapDownloader with the same image URL and views as setVars.
	 */
	public void retry(View v){
		BitmapDownloader downloadbmpdaymobile = new BitmapDownloader("http://pollen.example/uk_pollen_day0.gif", current_weather,
                this, pb, lin, splashScreen);
                downloadbmpdaymobile.execute();
	}
}
