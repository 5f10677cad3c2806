/*
 * Receives push-service registration and message callbacks, stores the registration id in the
 * "labelac2dm" preferences, and posts it with the user's push preference to a registration
 * endpoint on a background thread. Incoming messages become a status-bar notification unless the
 * "push_check" preference is off. Two static fields carry state between callbacks. ctx must be
 * assigned before SendRegistration starts, because its run method opens preferences through it.
 * mRegistrationId is attached to the Home intent that a notification tap opens.
 */
package uk.brabeto.hayfever;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Passed to the base class constructor as the sender this service registers under.
	 */
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Last token handed to sendRegistrationToServer; createNotification attaches it to the Home
	 * intent as the "registration_id" extra.
	 */
	private static String mRegistrationId;	

	public static class SendRegistration extends Thread{
		@Override
		public void run(){
			Log.e("error", "push  running");
			HttpClient client = new DefaultHttpClient();
			// ctx must already have been assigned by onRegistered or onUnregistered before this
			// thread starts.
			SharedPreferences myprefs = ctx.getSharedPreferences("labelac2dm", Context.MODE_PRIVATE);

			client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android_device");
			HttpPost post = new HttpPost("https://push.example/api/v1/token/register");

			Random rn = new Random();

			// Keeps only the low 32 bits of the millisecond clock, so the value wraps and can be
			// negative; it only feeds the nonce.
			int tstamp = (int) System.currentTimeMillis();
			int oauth_nonce_rand = rn.nextInt()%99999 + 1;
			// Timestamp and random number are joined as decimal text, e.g. 1234 and 567 give
			// "1234567", which is then hashed into a 40-character hex nonce.
			String nonce_raw = tstamp + ""+ oauth_nonce_rand;
	
			String oauth_nonce = sha1(nonce_raw);
			String oauth_consumer = "hayfever-android";
			String oauth_key = "YOUR_PUSH_API_KEY";
			
			String oauth_hash_raw = oauth_consumer+"-"+oauth_key+"-"+oauth_nonce;
			// The header carries the nonce and consumer in clear alongside this hash of consumer,
			// key and nonce joined by hyphens; the key itself is never sent.
			String oauth_hash = sha1(oauth_hash_raw);
			String oauth_header = "hash="+oauth_hash+",consumer="+oauth_consumer+",nonce="+oauth_nonce;

			post.setHeader("X-Auth-Hash", oauth_header);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

			SharedPreferences sp_push = ctx.getSharedPreferences("push_check", Context.MODE_PRIVATE);
			// An unset preference counts as enabled, matching the default in createNotification
			// and the Home checkbox.
			boolean push = sp_push.getBoolean("push_check", true);
			
			int push_int = 0;
			if(push)
				push_int = 0; // 0 = enabled push - 1 == disabled push
			else
				push_int = 1; 
			
			// Encoded as a JSON string value, e.g. push enabled gives {"pushDisabled":"0"}.
			nameValuePairs.add(new BasicNameValuePair("data","{\"pushDisabled\":\""+push_int+"\"}"));
			// Token comes from the entry written by saveRegistrationId; an absent entry sends an
			// empty string.
			nameValuePairs.add(new BasicNameValuePair("token", myprefs.getString("authentication", "")));
			nameValuePairs.add(new BasicNameValuePair("app", "Hayfever"));
			try {
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e1) {
			}

			try {
				client.execute(post);
			} catch (IOException e) {
				Log.e("error", e.toString());
			}
			// Runs whether or not execute threw, since IOException is caught above; the response
			// is never read.
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Hashes the string's ISO-8859-1 bytes with SHA-1 and returns lowercase hex; if the algorithm
	 * or encoding is unavailable it returns an empty string.
	 */
	private static String sha1(String buffer){
		MessageDigest md;
		String sha1hash = "";
		try {
			md = MessageDigest.getInstance("SHA-1");
			md.update(buffer.getBytes("iso-8859-1"), 0, buffer.length());
			sha1hash = convertToHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {}
		return sha1hash;
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first. The do-while runs twice because
	 * two_halfs++ < 1 is true only on the first check. For byte 0xA3, the high nibble 10 gives 'a'
	 * and the low nibble 3 gives '3', producing "a3".
	 */
	private static String convertToHex(byte[] data) { 
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do { 
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : 
					(char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while(two_halfs++ < 1);
		}
		return buf.toString();
	}      

	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		String android_id = Settings.Secure.getString(context.getContentResolver(),  
				Settings.Secure.ANDROID_ID);
		// Stored in the static ctx so the SendRegistration thread, which has no context of its
		// own, can open preferences.
		ctx = context;
		// Saved first, since the posting thread reads the id back from the preferences.
		saveRegistrationId(context, registrationId);
		sendRegistrationToServer(android_id ,registrationId, "reg");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		createNotification(context, message);
	}

	private void saveRegistrationId(Context context, String registrationId) {
		final SharedPreferences prefs = context.getSharedPreferences("labelac2dm", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("authentication", registrationId);
		// commit writes synchronously, so the value is stored before onRegistered starts the
		// posting thread.
		editor.commit();
	}

	public void createNotification(Context context, String message) {
		Log.e("PUSH", "Before the crash");
    	SharedPreferences push_check = context.getSharedPreferences("push_check", Context.MODE_PRIVATE); 
    	Log.e("PUSH", "After the crash");
    	// Stops here when the user has switched push off in Home.
    	if(!push_check.getBoolean("push_check", true)){
    		Log.e("PUSH", "It will crash before here");
    		return;
    	}
    	Log.e("PUSH", "Or it will crash before here");
    	
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.icon, message,
                System.currentTimeMillis());
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(this, Home.class);
        intent.putExtra("registration_id", mRegistrationId);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        // The notification built with the legacy constructor is rebuilt through recoverBuilder to
        // add the app-name title, the message text and the tap intent.
        notification = Notification.Builder.recoverBuilder(getApplicationContext(), notification).setContentTitle(context.getString(R.string.uk_app_name)).setContentText(message).setContentIntent(pendingIntent).build();
        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(0, notification);        
        Log.e("PUSH", "Create notification finished crash");
    }

	public void sendRegistrationToServer(String user,String gtoken, String action){
		// Records the token for later notification taps, then posts the registration on a new
		// thread so the network call runs off the service callback.
		mRegistrationId = gtoken;
		SendRegistration sendReg = new SendRegistration();
		sendReg.start();
	}
	
	protected static Context ctx;
	
	@Override
    protected void  onError(Context context, String errorId){

    }
	
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // Returning true lets the base class retry after a recoverable error.
        return true;
    }
    
    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	final SharedPreferences prefs = context.getSharedPreferences(
				"labelac2dm", 
				Context.MODE_PRIVATE);
    	// Read before the entry is cleared so the old token can be handed to
    	// sendRegistrationToServer.
    	String authentication = prefs.getString("authentication", null);
    	
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("authentication", null);
    	editor.commit();
    	ctx = context;
		sendRegistrationToServer(null ,authentication, "unreg");
    }
}
