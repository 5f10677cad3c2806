package uk.brabeto.hayfever.helpers;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET request that starts as soon as it is constructed. The response body, or "" when the request
 * fails, reaches the callback on the UI thread.
 */
public class RequestTask extends AsyncTask<String, Void, String> implements Constants {
	private HTTPRequestCallback callback;

	public RequestTask(String url, HTTPRequestCallback callback) {
		this.callback = callback;
		execute(url);
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
			conn.setReadTimeout(CONNECTION_TIMEOUT_MILLIS);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (Exception ex) {
			Log.e("RequestTask", "Request failed: " + ex.toString());
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		callback.callback(result);
	}
}
