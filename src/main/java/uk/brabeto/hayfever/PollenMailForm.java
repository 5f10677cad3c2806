/*
 * Lets the user subscribe an email address to pollen mail. On send, the address is checked with a
 * regular expression. HKCommunication.subscribe then runs on a background thread, and the result
 * goes back to the main thread to update the progress bar and show a toast. The weather checkbox
 * cannot be unticked, and only the newsletter choice is sent along with the address.
 */
package uk.brabeto.hayfever;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.brabeto.hayfever.helpers.Constants;
import uk.brabeto.hayfever.helpers.HKCommunication;
import uk.brabeto.hayfever.helpers.MenuHelper;

public class PollenMailForm extends Activity implements Constants {
	EditText		emailAdress;
	CheckBox		weather;
	CheckBox		newsletter;
	Button			send;
	HKCommunication	HKCom;
	Context			context;
	ProgressBar 	pb;


	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics sessions that onStop ends, so every start is paired with a stop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pollenmailform);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		context = getApplicationContext();
		gatherViews();
		setVars();
		new MenuHelper(this);

		// Set after the views are wired up but before any click can reach send, so HKCom is ready
		// whenever send runs.
		HKCom = HKCommunication.getInstance();
	}

	public void gatherViews() {
		emailAdress = (EditText) findViewById(R.id.pmf_etEmail);
		weather = (CheckBox) findViewById(R.id.pmf_receiveWeatherNews);
		newsletter = (CheckBox) findViewById(R.id.pmf_receiveNewsLeter);
		send = (Button) findViewById(R.id.pmf_send);
		pb = (ProgressBar) findViewById(R.id.pmf_pb);
		ImageView home_logo= (ImageView) findViewById(R.id.home_logo);
		// A tap on the logo opens the web link from the string resources in a browser.
		home_logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			   Uri uriUrl = Uri.parse(PollenMailForm.this.getString(R.string.web_link_logo));
			   Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			   startActivity(launchBrowser);

			}
		});
	}

	public void setVars() {
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send(v);
			}
		});
		// the weather news subscription cannot be turned off
		weather.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(context, R.string.pmf_obligated, Toast.LENGTH_LONG).show();
				weather.setChecked(true);
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, 0);
	}

	public void send(View v) {
		// Both values are read on the main thread before the worker starts, so the background
		// thread never touches the views.
		final String mail = emailAdress.getText().toString();
		final boolean withNewsletter = newsletter.isChecked();
		if(isEmail(mail)) {
			Log.i("PMF","Send mail address");
			pb.setVisibility(View.VISIBLE);
			new Thread(new Runnable(){
				public void run() {
					// Runs off the UI thread. OK toasts success and closes the form, FAIL
					// toasts failure, and any other value only hides the progress bar.
					final int result = HKCom.subscribe(mail, withNewsletter);
					runOnUiThread(new Runnable() {
				        public void run() {
				    		pb.setVisibility(View.GONE);
				        	if(result == HKCommunication.OK) {
								Toast.makeText(context, R.string.pmf_sendSucces, Toast.LENGTH_LONG).show();
								finish();
							} else if(result == HKCommunication.FAIL) {
								Toast.makeText(context, R.string.pmf_sendFailed, Toast.LENGTH_LONG).show();
							}
				        }
				    });
				}
			}).start();
		} else {
			Log.i("PMF","No valid mail");
			Toast.makeText(this, R.string.pmf_noValidEmail, Toast.LENGTH_LONG).show();
		}
	}
	
	public static boolean isEmail(String email) {
			Pattern p = Pattern.compile(".+@.+\\.[a-zA-Z]+");
			Matcher m = p.matcher(email);
			return m.matches();
	}

}
