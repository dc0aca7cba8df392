/*
 * Activity that shows a centered wait message, reads an "ID" extra from its starting intent,
 * builds a Facebook client and tries to restore a saved session. It then immediately asks the user
 * to authorize the publish permission. When authorization completes, a worker thread posts a fixed
 * status update to the user's feed through a blocking Graph request and logs the response or the
 * error. The ID is only logged.
 */
package com.velnelor.android.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookLogin extends Activity {

	   public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	   private TextView mText;
	   private Button mPostButton;
	   private Facebook mFacebook;
	   
	 
	   private AsyncFacebookRunner mAsyncRunner; 
	   private Handler mHandler;
	   private String[] mPermissions; 
	   /**
	    * Read from the "ID" extra; onCreate expects the starting intent to carry extras.
	    */
	   private String ID;
	   @Override
	   public void onCreate(Bundle savedInstanceState) {
	         super.onCreate(savedInstanceState);

	         if (APP_ID == null) {
	            Util.showAlert(this, "Warning", "Facebook Applicaton ID must be " +
	                "specified before running this example: see Example.java");
	         }
	         // The full-screen wait text is built in code rather than from a layout.
	         TextView tv=new TextView(this);
	         tv.setText("Processing ,Please wait......");
	         tv.setTextSize(25);
	         tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	         tv.setGravity(Gravity.CENTER);
	         setContentView(tv);
	         
	         ID=getIntent().getExtras().getString("ID");
	         Log.e("id", ID);
	         mFacebook = new Facebook(APP_ID);
	         mAsyncRunner = new AsyncFacebookRunner(mFacebook);
	         
	         mHandler = new Handler();
	         Boolean b=SessionStore.restore(mFacebook, this);
	        System.out.println("sessionstore=--"+b);
	      	 // Authorization starts as soon as the activity is created. The error and cancel
	      	 // callbacks are empty, so in those cases the screen stays on the wait text.
	      	 mFacebook.authorize(this, new String[] { "publish_stream" },
	                    new Facebook.DialogListener() {

	                        @Override
	                        public void onComplete(final Bundle values) {
	                        	Log.e("completed", "com");
	                        	// updateStatus blocks on the network, which the UI thread may not
	                        	new Thread() {
	                        		public void run() {
	                        			updateStatus(values
	                        					.getString("access_token"));
	                        		}
	                        	}.start();
	                        }

	                        @Override
	                        public void onFacebookError(FacebookError error) {}

	                        @Override
	                        public void onError(DialogError e) {}

	                        @Override
	                        public void onCancel() {}
	                    });
	      }

	   /**
	    * Posts a fixed message, picture, link and caption to me/feed with the given token through
	    * the blocking mFacebook.request call, so it must run off the UI thread. Malformed-URL and
	    * IO failures are logged with their messages, and nothing is reported back to the caller.
	    */
	   public void updateStatus(String accessToken) {
		     
		     try {
		         Bundle parameters = new Bundle();
		         parameters.putString("message", "test update");
		         parameters.putString("picture", "http://funxite.com/media/2317-birthday-card-two.gif");
		         parameters.putString("link", "http://funxite.com/");
		         parameters.putString("caption", "Caption for the link");
		         parameters.putString("access_token",accessToken);
		         String response = mFacebook.request("me/feed", parameters,
		               "POST");
		           // The "" + prefix turns a null response into the text "null", so Log.d always
		           // gets a string.
		           Log.d("UPDATE RESPONSE", ""+response);
		         } 
		     catch (MalformedURLException e) 
		     {
		            Log.e("MALFORMED URL", ""+e.getMessage());
		    
		     } 
		     catch (IOException e) 
		     {  Log.e("IOEX", ""+e.getMessage());
		              }
		     

		       
		     
		   }
	   
}
