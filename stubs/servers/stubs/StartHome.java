package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import uk.brabeto.hayfever.HayfeverRunner;
import uk.brabeto.hayfever.Home;
import uk.brabeto.hayfever.R;

/**
 * The app's start under Robolectric, the host here: starts the stand-in servers on stubs/data,
 * launches Home as the launcher does, lets its downloads finish and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=StartHome
 */
@RunWith(HayfeverRunner.class)
public class StartHome {

	@Test
	public void start() throws Exception {
		StandInServers.start();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		View pb = home.findViewById(R.id.home_pb);
		View footer = home.findViewById(R.id.home_footnote);
		for (int i = 0; i < 500 && (pb.getVisibility() != View.GONE || footer.getVisibility() != View.VISIBLE); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		ImageView map = (ImageView) home.findViewById(R.id.current_weather);
		System.out.println("== Home ==");
		System.out.println("date line:   " + ((TextView) home.findViewById(R.id.home_today_text)).getText());
		System.out.println("pollen map:  " + (map.getVisibility() == View.VISIBLE && map.getDrawable() != null ? "loaded" : "not loaded, retry shown"));
		System.out.println("footer:      " + ((TextView) home.findViewById(R.id.home_footnotetext)).getText());
		System.out.println("push box:    " + (((CheckBox) home.findViewById(R.id.push_check)).isChecked() ? "ticked" : "not ticked"));
	}
}
