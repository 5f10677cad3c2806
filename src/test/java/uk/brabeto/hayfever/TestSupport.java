package uk.brabeto.hayfever;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.StandInServers;
import uk.brabeto.hayfever.helpers.HKData;

/**
 * Shared set-up: a fresh HKData, the stand-in servers on a data folder of the test's own, and a
 * wait that runs the main looper while the app's background threads work.
 */
final class TestSupport {
	private TestSupport() {
	}

	static void reset() throws Exception {
		Field f = HKData.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		Home.isShown = false;
		MijnLocaties.didAddCurLoc = false;
	}

	/** HKData with the app's preferences, as Home creates it. */
	static HKData hkData() {
		return HKData.getInstance(RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0));
	}

	/** Starts the stand-ins on a copy of stubs/data whose forecast is the one given. */
	static File serve(String forecast) throws Exception {
		File dir = Files.createTempDirectory("standin").toFile();
		for (String name : new String[] { "uk_pollen_day0.gif", "places.csv", "stores.json" })
			Files.copy(new File("stubs/data", name).toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		if (forecast != null)
			Files.write(new File(dir, "pollenforecast_uk.xml").toPath(), forecast.getBytes("ISO-8859-1"));
		StandInServers.dataDir = dir;
		StandInServers.start();
		return dir;
	}

	/** A forecast of five days from today for each place, every crop at value. */
	static String forecast(int value, String... places) {
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat weekday = new SimpleDateFormat("EEEE");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><pollenforecast><source>test</source>"
				+ "<publicationdate>today</publicationdate><continentname>Europe</continentname><countryname>UK</countryname>"
				+ "<report>Footer of the day</report>");
		for (String place : places) {
			sb.append("<location><locationname>").append(place).append("</locationname>");
			Calendar cal = Calendar.getInstance();
			for (int day = 0; day < 5; day++) {
				sb.append("<bulletininfo><datetime>").append(date.format(cal.getTime())).append("</datetime><weekday>")
						.append(weekday.format(cal.getTime())).append("</weekday><image>bulletin.gif</image><crops>");
				for (String crop : new String[] { "overall", "Birch", "Oak", "grasses", "nettle/wall pellitory" })
					sb.append("<crop><name>").append(crop).append("</name><key>K</key><value>").append((value + day) % 4)
							.append("</value><intensity>low</intensity><image>crop.gif</image></crop>");
				sb.append("</crops></bulletininfo>");
				cal.add(Calendar.DATE, 1);
			}
			sb.append("</location>");
		}
		return sb.append("</pollenforecast>").toString();
	}

	/** "16th December", the app's way of writing a date. */
	static String dayAndMonth(Calendar cal) {
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String suffix = day % 10 == 1 && day != 11 ? "st" : day % 10 == 2 && day != 12 ? "nd" : day % 10 == 3 && day != 13 ? "rd" : "th";
		return day + suffix + " " + new SimpleDateFormat("MMMM").format(cal.getTime());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}
}
