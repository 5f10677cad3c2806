/*
 * Background task that fills an ImageView with an image fetched from url, reusing the copy cached
 * in the HKData singleton while it is under PIC_UPDATE_TIME old. onPreExecute hides the fallback
 * layout and shows the progress bar, doInBackground runs downloadBitmap off the UI thread, and
 * onPostExecute picks the final views from the image and timestamp left in HKData. Because
 * lastImageUpdate starts at 0, the first run always downloads.
 */
package uk.brabeto.hayfever.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import uk.brabeto.hayfever.R;

public class BitmapDownloader extends AsyncTask<Void, Void, Void> implements
		Constants {

	private String url;
	private ImageView imgView;
	private Context ctx;
	private HKData hkData;
	private ProgressBar pb;
	private LinearLayout lin;
	private ImageView splashScreen;

	public BitmapDownloader(String url, ImageView current_weather,
			Context ctx, ProgressBar pb, LinearLayout lin, ImageView splashScreen) {
		this.url = url;
		this.imgView = current_weather;
		this.ctx = ctx;
		this.pb = pb;
		this.lin = lin;
		this.splashScreen = splashScreen;
	}

	public void downloadBitmap() {
		Long now = Calendar.getInstance().getTimeInMillis();
		hkData = HKData.getInstance();
		// Reuse the cached image while it is still fresh
		if (now < (hkData.lastImageUpdate + Constants.PIC_UPDATE_TIME)) {
			((Activity) ctx).runOnUiThread(new Runnable() {
				public void run() {
					if (hkData.image != null) {
						BitmapDownloader.this.imgView
								.setImageBitmap(hkData.image);
						BitmapDownloader.this.imgView
								.setBackgroundResource(R.drawable.green_borders);
					}
				}
			});
		} else {
			URL myFileUrl = null;
			try {
				myFileUrl = new URL(url);
			} catch (MalformedURLException ex) {
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setConnectTimeout(Constants.IMAGE_DOWNLOAD_TIMEOUT);
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();

				// The timestamp is stored before decoding, so a stream that decodes to null still
				// counts as fresh; onPostExecute then relies on its null image check to show the
				// fallback layout.
				hkData.lastImageUpdate = Calendar.getInstance()
						.getTimeInMillis();
				hkData.image = BitmapFactory.decodeStream(is);
				((Activity) ctx).runOnUiThread(new Runnable() {
					public void run() {
						if (hkData.image != null) {
							BitmapDownloader.this.imgView
									.setImageBitmap(hkData.image);
							BitmapDownloader.this.imgView
									.setBackgroundResource(R.drawable.green_borders);
						}

					}
				});

			} catch (IOException ex) {
				Log.e("BMD", "Failed to download bitmap " + ex.toString());
				// Resetting to 0 makes the next call download again and tells onPostExecute to
				// show the fallback layout.
				hkData.lastImageUpdate = 0l;
			}

		}
	}

	@Override
	protected void onPreExecute() {
		lin.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		downloadBitmap();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		pb.setVisibility(View.GONE);
		if (hkData.lastImageUpdate == 0l || hkData.image == null) {
			lin.setVisibility(View.VISIBLE);
			imgView.setVisibility(View.INVISIBLE);
		} else {
			imgView.setVisibility(View.VISIBLE);
		}
		splashScreen.setVisibility(View.GONE);
		super.onPostExecute(result);
	}



}
