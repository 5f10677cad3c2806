/*
 * Shows a static information screen. Its click handlers open the where-to-buy and pollen mail
 * screens, place a phone call after a confirming dialog, or open a shop website after a warning
 * dialog. Each resume also refreshes the place data in the background.
 */
package uk.brabeto.hayfever;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import uk.brabeto.hayfever.factories.PlacesFactory;
import uk.brabeto.hayfever.helpers.Constants;
import uk.brabeto.hayfever.helpers.MenuHelper;

public class Pollinosan extends Activity implements Constants {
	private Context	context;

	@Override
	protected void onResume() {
		// context comes from setVars, which onCreate calls before the first onResume, so the
		// background download never gets a null context.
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pollinosan_nl);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		gatherViews();
		setVars();

		new MenuHelper(this);
	}
	
	public void gatherViews() {
		
	}
	
	public void setVars() {
		context = getApplicationContext();
	}
	

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, 0);
	}
	
	public void whereToBuy(View v) {
		Intent s = new Intent(this, WhereToBuy.class);
		s.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(s);
	}
	
	public void callUs(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  
		builder.setTitle(R.string.pl_dialogTitle);
		builder.setMessage(R.string.pl_dialogMessageNL);
		builder.setPositiveButton(R.string.pl_dialogPos, new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {
				String url = "tel:+310000000000";
				// ACTION_CALL places the call at once instead of opening the dialer, and only
				// after the user confirms with the positive button.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
				startActivity(intent);
			}
			
		});
		// A null listener means the negative button only dismisses the dialog.
		builder.setNegativeButton(R.string.pl_dialogNeg,null);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public void pollenViaMail(View v) {
		Intent i = new Intent(this, PollenMailForm.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}
	
	public void openShop(View v) {
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("U gaat de app verlaten");
	    builder.setMessage("U verlaat nu de hooikoorts app en gaat naar\u00a0shop.example");
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	    	     Intent i = new Intent(Intent.ACTION_VIEW);
	    	     i.setData(Uri.parse("http://shop.example/"));
	    	     startActivity(i);
	        }
	    });
	    builder.setNegativeButton("Annuleer", null);
	    // show() both creates and displays the dialog. The message view exists only after that, so
	    // the centering below must come after this call.
	    AlertDialog dialog = builder.show();
	     
	    TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
	    messageText.setGravity(Gravity.CENTER);
	}
}
