/*
 * Sends an email subscription as a form POST through one shared Apache HttpClient held by a lazily
 * created singleton. subscribe builds the form, executes the request, reads the response body into
 * a field and reports OK or FAIL.
 */
package uk.brabeto.hayfever.helpers;

import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HKCommunication implements Constants {

	public static final int OK=0;
	public static final int FAIL=1;
	
	/**
	 * Request, response and body live in instance fields, so each call overwrites the previous
	 * call's values on the one shared instance.
	 */
	private static HKCommunication instance;
	private DefaultHttpClient client = new DefaultHttpClient();
	private HttpResponse response;
	private HttpPost post;
	private HttpEntity httpEntity;
	private String line;

	public static HKCommunication getInstance() {
		if (instance == null) {
			instance = new HKCommunication();
		}
		return instance;
	}

	/**
	 * Posts email, plus newsletter=Y only when newsletter is true, to NL_SUBSCRIBE_URL. Any
	 * exception, from URI building to reading the body, returns FAIL; otherwise the body is logged
	 * and OK is returned.
	 */
	public int subscribe(String email, boolean newsletter) {
		try {
			
			post = new HttpPost(new URI(NL_SUBSCRIBE_URL));
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("email", email)); 

			if(newsletter)
			{
				Log.i("HKCom","Subscribe to newsletter");
				nameValuePairs.add(new BasicNameValuePair("newsletter", "Y"));
			}
			
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));  
			response = client.execute(post);
			httpEntity = response.getEntity();
			line = EntityUtils.toString(httpEntity);
			
			if(line.equals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><response><status>OK</status></response>"))
			{
			}
				
			Log.i("HKCom","Subscribe result: "+line);
			return OK;
		} catch (Exception ex) {
			Log.e("HKCom", "Failed to subscribe: " + ex.toString());
			return FAIL;
		}
		


	}

}
