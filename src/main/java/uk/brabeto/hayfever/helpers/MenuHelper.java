/*
 * Wires the four-button bottom menu of the current activity. The constructor records the
 * activity's simple class name and calls setMenu, which looks each button up by id, marks the one
 * matching the current screen with a border and gives it no listener, and gives the others a
 * listener that starts their activity without a transition. The lookups need an Activity whose
 * content view is already set and contains all four ids.
 */
package uk.brabeto.hayfever.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import uk.brabeto.hayfever.Home;
import uk.brabeto.hayfever.MijnLocaties;
import uk.brabeto.hayfever.Pollinosan;
import uk.brabeto.hayfever.R;
import uk.brabeto.hayfever.Verwachtingen;

public class MenuHelper {

	private LinearLayout buttonHome;
	private LinearLayout buttonMijnLocaties;
	private LinearLayout buttonPollinosan;
	private LinearLayout buttonVerwachtingen;

	private HKData hkData;
	private String currentClass;
	
	public MenuHelper(Context ctx) {
		hkData=HKData.getInstance();
		// The simple class name is compared case-insensitively with each screen's name, e.g. an
		// activity class Verwachtingen highlights buttonVerwachtingen.
		currentClass=ctx.getClass().getSimpleName();
		setMenu(ctx);
	}

	public void setMenu(final Context ctx) {
		buttonHome = (LinearLayout) ((Activity) ctx)
				.findViewById(R.id.button2_home);
		if (currentClass.equalsIgnoreCase("Home")) {
			buttonHome.setBackgroundResource(R.drawable.borders);
		} else {
			// Home opens even while the database is loading; only the other three buttons check
			// dbIsLoading.
			buttonHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(ctx, Home.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					ctx.startActivity(i);
				}
			});
		}
		
		buttonMijnLocaties = (LinearLayout) ((Activity) ctx)
				.findViewById(R.id.button2_mijnlocaties);
		if (currentClass.equalsIgnoreCase("MijnLocaties")) {
			buttonMijnLocaties.setBackgroundResource(R.drawable.borders);
		} else {
			buttonMijnLocaties.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// While dbIsLoading is true the tap opens nothing; it shows a toast and sets
					// notifyWhenDbIsLoaded in the shared HKData.
					if (hkData.dbIsLoading) {
						Toast.makeText(ctx, R.string.menu_databaseLoading,
								Toast.LENGTH_LONG).show();
						hkData.notifyWhenDbIsLoaded = true;
					} else {
						Intent i = new Intent(ctx, MijnLocaties.class);
						// setFlags replaces any flags on the intent, and since a fresh intent has
						// none this matches the addFlags call used for Home.
						i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						ctx.startActivity(i);
					}
				}
			});
		}
		buttonPollinosan = (LinearLayout) ((Activity) ctx)
				.findViewById(R.id.button2_pollinosan);
		if (currentClass.equalsIgnoreCase("Pollinosan")) {
			buttonPollinosan.setBackgroundResource(R.drawable.borders);
		} else {
			buttonPollinosan.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (hkData.dbIsLoading) {
						Toast.makeText(ctx, R.string.menu_databaseLoading,
								Toast.LENGTH_LONG).show();
						hkData.notifyWhenDbIsLoaded = true;
					} else {
						Intent i = new Intent(ctx, Pollinosan.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						ctx.startActivity(i);
					}
				}
			});
		}
		buttonVerwachtingen = (LinearLayout) ((Activity) ctx)
				.findViewById(R.id.button2_verwachtingen);
		if (currentClass.equalsIgnoreCase("Verwachtingen")) {
			buttonVerwachtingen.setBackgroundResource(R.drawable.borders);
		} else {
			buttonVerwachtingen.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (hkData.dbIsLoading) {
						Toast.makeText(ctx, R.string.menu_databaseLoading,
								Toast.LENGTH_LONG).show();
						hkData.notifyWhenDbIsLoaded = true;
					} else {
						Intent i = new Intent(ctx, Verwachtingen.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						ctx.startActivity(i);
					}
				}
			});
		}
	}

}
