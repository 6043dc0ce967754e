/*
 * Hosts the game in one activity and, in onCreate, picks one of three startup paths: an in-app
 * download drawn over a GL surface when mbADCDownload is set, the expansion-file downloader UI
 * when the main expansion file is missing, or a loading screen followed by startGame. startGame
 * sets the static mInstance and builds the delegate, GL view and renderer where needed, then sets
 * up billing, sounds and audio paths. Only after that can the static helpers, which reach the
 * activity through mInstance, be used. They route Facebook, purchase, ad, rating and analytics
 * requests to that one instance, mostly by posting work to the UI thread or queuing results on the
 * GL view. Lifecycle callbacks keep the paused flag, the downloader stub connection, the Facebook
 * status callback and the Flurry session paired between start and stop and between pause and
 * resume.
 */
package se.lanledor.rb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmelor.DownloadActivity;
import com.renmelor.IDownloadActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

import se.lanledor.utils.NIFCallWrapper;
import se.lanledor.utils.leGameSpecificData;
import se.lanledor.utils.leSoundManager;

public class RobberybobActivity extends Activity implements IDownloaderClient, IDownloadActivity
{
	/**
	 * Builds each product ID by appending a suffix to the package name, so a package "a.b" yields
	 * "a.b.guide", "a.b.unlockall" and so on. isAdRemoverBought matches these IDs by substring,
	 * and isPlayerOnline uses them as preference keys.
	 */
	void setupProducts()
	{
		Products[0]= getPackageName() + ".guide";
	    Products[1]= getPackageName() + ".unlockall";
	    Products[2]= getPackageName() + ".coinpack";
	    Products[3]= getPackageName() + ".luckypack";
	    Products[4]= getPackageName() + ".fortunepack";
	    Products[5]= getPackageName() + ".luxurypack";
	    Products[6]= getPackageName() + ".coinbooster";	    
	}
	
	static{System.loadLibrary("stlport_shared");System.loadLibrary("robberybob");}
	/**
	 * Returns the fixed mVersion field, not the installed package's version code; the expansion
	 * file name in expansionFilesDelivered and getPath is built from this value.
	 */
	int getVersionCode(){return mVersion;} 
	
	public BillingService getBillingService()
    {
		return mBillingService;
    }
	
	public GLSurface getSurfaceView()
	{
		return mGLView;
	}	
	
	/**
	 * mInstance is reset to null at the start of onCreate and set again in the ADC branch or in
	 * startGame. Static helpers that call this and dereference the result must run only after one
	 * of those points.
	 */
	public static RobberybobActivity getInstance() 
	{
		return mInstance;
	}
	
	public Delegate getDelegate()
	{
		return mDelegate;
	}	
	
	public Renderer getRenderer()
	{
		return mRenderer;
	}	
	
	public boolean isPaused(){ return mbActivityPaused; }
	
	/**
	 * Created in startGame, or in onCreate when mbADCDownload is set. A null value makes
	 * onSessionStateChanged and onPurchasesRestored ignore their input and makes onDestroy skip
	 * nativeClose.
	 */
	private Delegate mDelegate=null;
	private Renderer mRenderer=null; 	
	/**
	 * Null until the game view is built; onBackPressed, onMenuPressed, onPause, onResume and quit
	 * use null to mean "no game running yet".
	 */
	GLSurface mGLView=null;

    private BroadcastReceiver mAudioreceiver;
    
    private BillingService mBillingService;
    private lePurchaseObserver mlePurchaseObserver;
 
    /**
     * Also used as a "game not started" signal: onWindowFocusChanged schedules the game start only
     * while this is null.
     */
    static RobberybobActivity mInstance = null;
        
    public String RB_BUILD_VERSION ;
    
    /**
     * Set in onPause and cleared in onResume. startGame reads it to decide whether the GL view can
     * be attached now or must wait for onResume.
     */
    private boolean mbActivityPaused=false;
    /**
     * Recorded by moveMenuButtons and applied only in removeLoadingScreen, right after the ads are
     * initialised.
     */
    private boolean mbMoveMenuButtons=false;
    
    /**
     * Holds the result of checkBillingSupported from setupBilling; restorePurchases does nothing
     * unless this is true.
     */
    private boolean mbSupportBilling=false;
    
    /**
     * Passed to Helpers.doesFileExist as the size the expansion file must have before it counts as
     * delivered.
     */
    private long mOBBSize = 83839279;
    private int mVersion = 110;
    
    /**
     * Filled by getNumCores. It is passed to the delegate's GL setup and turned into the
     * multi-core flag for ad initialisation.
     */
    private int miNumCores = 1;
            
    /**
     * Gates the ad manager, the product list and billing; when false, none of them is created.
     */
    private boolean mbFreeVersion=true;
    
    private boolean mbFlurryEnabled = true;
    
    AdManager mAdManager = null;
    
    /**
     * Together with mbADCDownload, this selects where getPath looks for assets and which audio
     * path prefix startGame sets.
     */
    private boolean mbDownloadFiles = true;
    
    public boolean mbADCDownload = false;
    
    /**
     * Set on the first STATE_COMPLETED, so that later completion notifications do not schedule the
     * game start a second time.
     */
    private boolean mbGameLaunchedAfterDownload = false;
    /**
     * Set when startGame runs while the activity is paused; onResume then attaches the GL view and
     * clears the flag.
     */
    private boolean mbGamelaunchedWhenPaused = false;
    
    /**
     * Set true when the ADC branch of onCreate starts the in-app download and false in onResult
     * once that download succeeds.
     */
    public boolean mbStartDownloadActivity = false;
    
    DownloadActivity mDownloadActivity = null;
    
    /**
     * Builds the purchase observer with a Handler bound to the calling thread. It then gives the
     * billing service this activity as its context and registers the observer with ResponseHandler
     * before asking whether billing is supported, so the observer is already in place when the
     * check runs.
     */
    void setupBilling()
    {
    	// Create a new PurchaseObserver
    	Handler h = new Handler();
        mlePurchaseObserver = new lePurchaseObserver(this, h);
    	
        // Create a new billingservice
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        
        // Connect the purchaseobserver with the billing service
        ResponseHandler.register(mlePurchaseObserver);
        
        mbSupportBilling = mBillingService.checkBillingSupported();
    }

	/**
	 * Seven slots filled by setupProducts, which runs only for the free version from startGame
	 * (and, in ADC mode, from onResult before its ad check); the slots stay null until then.
	 */
	static String[] Products = new String[7];

	/**
	 * Scans the product list for either of the two ad-removing packs and stops at the first one
	 * whose stored purchase flag is true. Any other product, bought or not, does not affect the
	 * result.
	 */
	private boolean isAdRemoverBought()
	{// It is only necessary to check if one of the products that remove the ads is bought!
		boolean adRemoverBought = false;
		for(String product : Products) {
			if (product.contains("fortunepack") || product.contains("luxurypack") ) {
				if (isPlayerOnline(product)) {
					adRemoverBought = true;
					break;
				}
			}
		}
		return adRemoverBought;
	}
	
    
    // Check if player has bought a product
    public static boolean isPlayerOnline(String strID)
    {
    	SharedPreferences mPrefs = mInstance.getPreferences(0);
    	return mPrefs.getBoolean(strID, false);
    }
    
    /**
     * Returns false when billing was never set up, which is the case in the paid version or before
     * startGame has run. Otherwise it returns whatever the billing service reports for the
     * request.
     */
    public static boolean requestPurchase(String strItemID)
    {    	
    	if(mInstance.mBillingService == null) return false;
    		
    	return mInstance.mBillingService.requestPurchase(strItemID, null);
    }	
    
    private boolean mbfbSessionOpened = false;

    
    /**
     * Reports the flag kept by onSessionStateChanged. It is true from the first opened state until
     * the session reaches a closed state.
     */
    public static boolean fbSessionOpend()
    {
    	return getInstance().mbfbSessionOpened;
    }
    
    /**
     * Posts a Graph API "me/achievements" POST from the UI thread with the given URL; the
     * completion callback discards the response.
     */
    public static void UnlockFacebookAchievement(final String strURL)
    {
    	getInstance().runOnUiThread(new Runnable() 
    	{
    		public void run()
    		{
    			Bundle params = new Bundle();
    			params.putString("achievement",strURL);
    			Request r = new Request(Session.getActiveSession(), "me/achievements", params, HttpMethod.POST,
    					new Request.Callback() {
    						public void onCompleted(Response response) {
    						}
    					}
    					);
    			r.executeAsync();
    		}
    	}
    	);
    }
    
    /**
     * Holds the score between PostScoreToFacebook and postScore, because when publish permissions
     * are missing the post cannot be made in the same call.
     */
    int miScoreToPost = 0;
    /**
     * Does nothing without an opened session. When the session lacks either publish permission, it
     * requests them and marks the post as pending instead of posting. Otherwise it posts the
     * stored score from the UI thread.
     */
    public static void PostScoreToFacebook(int iScore)
    {
    	// add the new score to the game's Leaderboard
        
        Session session = Session.getActiveSession();

        if(session != null && session.isOpened())
        {        	
        	getInstance().miScoreToPost = iScore;
        	
        	// Check for publish permissions
            getInstance().mbPendingPost = false;
            
            List<String> permissions = session.getPermissions();
            if (!permissions.containsAll(PUBLISH_PERMISSIONS)) { 
                getInstance().requestPublishPermissions(session);
                getInstance().mbPendingPost = true;
            }
            else
            {
            	getInstance().runOnUiThread(new Runnable() 
            	{
            		public void run()
            		{
            			getInstance().postScore();
            		}
            	});
            }
        }
        
    }
    
    /**
     * Sends the score stored in miScoreToPost as a string, for example 1500 becomes "1500". The
     * outcome is only logged and not reported back to the game.
     */
    public void postScore()
    {
        /* make a REST call to the me/scores API */
    	
        Bundle postParams = new Bundle();
        
        postParams.putString("score", "" + getInstance().miScoreToPost);

        Request request = new Request(
            Session.getActiveSession(), 
            "me/scores", 
            postParams, 
            HttpMethod.POST,
            new Request.Callback() {
                public void onCompleted(Response response) {
                	FacebookRequestError error = response.getError();
                    if (error != null) {
                        Log.e("DEBUG", "Posting Score to Facebook failed: " + error.getErrorMessage());
                    } else {
                        Log.i("DEBUG", "Score posted successfully to Facebook");
                    }
                }
            }
        );

        Request.executeBatchAsync(request);
    }
    
    /**
     * The request carries REAUTH_ACTIVITY_CODE, so its result returns through onActivityResult,
     * which passes it on to the active session. Granted permissions are shared with friends as the
     * default audience.
     */
    void requestPublishPermissions(Session session) { 
        if (session != null) {
        	
            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PUBLISH_PERMISSIONS) .setDefaultAudience(SessionDefaultAudience.FRIENDS) .setRequestCode(REAUTH_ACTIVITY_CODE);
            session.requestNewPublishPermissions(newPermissionsRequest);
        }
    }
    
    /**
     * Logs a Base64-encoded SHA digest for each signing certificate of this package. Both lookup
     * and digest failures are swallowed, in which case nothing is logged.
     */
    public void printHashKey() { 
	    try { 
	    	PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES); 
	    	for (Signature signature : info.signatures)
	    	{ 
	    		MessageDigest md = MessageDigest.getInstance("SHA"); 
	    		md.update(signature.toByteArray());
	    		Log.d("TEMPTAGHASH KEY:", Base64.encodeToString(md.digest(), Base64.DEFAULT)); 
	    	}
	    } catch (PackageManager.NameNotFoundException e) {
	    } catch (NoSuchAlgorithmException e) {
	    }
    }    
    
    /**
     * Despite the name, this fetches the friend list of the signed-in user and queues it on the GL
     * view together with userID. When the request fails, the list is null and nothing is queued.
     */
    public static void DownloadFacebookUserScore(final String userID)
    {
    	getInstance().runOnUiThread(new Runnable() {
			public void run() {
				Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() 
				{
				    @Override
				    public void onCompleted(List<GraphUser> users, Response response) 
				    {
				    	if(users != null)
				    		getInstance().mGLView.queOnFbFriendsDownload(users,userID);
				    }
				}).executeAsync();	
		}
    	});
    }
    
    /**
     * Smears the highest set bit of v-1 into every lower bit, then adds one. For example, 50
     * becomes 49 (110001), which smears to 63 (111111) and returns 64, while an exact power such
     * as 64 returns 64 unchanged. An input of 0 returns 0, and inputs above 2^30 overflow to
     * Integer.MIN_VALUE.
     */
    static int calculateUpperPowerOfTwo(int v) 
    {
        v--;
        v |= v >>> 1;
        v |= v >>> 2;
        v |= v >>> 4;
        v |= v >>> 8;
        v |= v >>> 16;
        v++;
    	
        return v;
    }
    
    /**
     * num-1 flips the lowest set bit and every bit below it, so the AND is zero only when a single
     * bit is set. For example, 64 & 63 = 0 gives true, while 48 & 47 = 32 gives false. Zero also
     * returns true.
     */
    static boolean isPowerOfTwo( int num )
    {
        return ( num & ( num - 1 ) ) == 0 ;
    }
    
    /**
     * Runs on its own thread because the picture is fetched over the network with a blocking
     * stream. Any failure, including a null bitmap from an undecodable response, ends in the catch
     * block, which only logs it, so nothing is queued for that user.
     */
    public static void getUserPic(final String userID)
    {
    	Runnable r = new Runnable() 
    	{
			public void run() 
			{
				try
				{
					URL url= new URL("https://graph.facebook.com/" + userID + "/picture" + "?width=64&height=64");
					
					InputStream in = url.openConnection().getInputStream();
					Bitmap pic = BitmapFactory.decodeStream(in);
					in.close();
		            int iWidth = pic.getWidth();
		            int iHeight = pic.getHeight();
		            
		            // Non-power-of-two images are scaled up to the next power of two in each
		            // dimension. For example, 50x60 becomes 64x64. The requested 64x64 picture
		            // passes through unchanged.
		            if(isPowerOfTwo(iWidth) == false || isPowerOfTwo(iHeight) == false)
		            {
		            	iWidth = calculateUpperPowerOfTwo(iWidth);
		            	iHeight = calculateUpperPowerOfTwo(iHeight);
		            	
		            	Bitmap og = Bitmap.createBitmap(pic,0,0,pic.getWidth(),pic.getHeight());
		            	pic = Bitmap.createScaledBitmap(og, iWidth, iHeight, false);
		            }

		            // The buffer size is the bitmap height times its row stride. For a 64x64
		            // bitmap with 4 bytes per pixel, that is 64 * 256 = 16384 bytes.
		            int size = pic.getHeight() * pic.getRowBytes();
		            ByteBuffer buf = ByteBuffer.allocateDirect(size);
		            pic.copyPixelsToBuffer(buf);
		            // copyPixelsToBuffer leaves the position at the end of the data. Without this
		            // rewind, the following get would find no bytes remaining and throw.
		            buf.rewind();
		  
		            byte[] byte_arr = new byte[buf.capacity()];
		            buf.get(byte_arr, 0, byte_arr.length);

		            // The width and height passed here match the bitmap whose pixels were copied,
		            // because the scaled bitmap replaced pic whenever the sizes changed.
		            getInstance().mGLView.queLoadFacebookPic(byte_arr,iWidth,iHeight,userID);

		        } catch(Exception e) 
		        {
		        	Log.d("DEBUG",e.toString());
		        }
			}
    	};
    	
    	Thread t = new Thread(r);
		t.start();
    }
    
    /**
     * Queues the "me" Graph result on the GL view from the callback. On failure the user object is
     * null and is still passed along.
     */
    public static void downloadUserDetails()
    {
    	getInstance().runOnUiThread(new Runnable() {
			public void run() {
				Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() 
				{
				    @Override
				    public void onCompleted(GraphUser user, Response response) 
				    {
				    	getInstance().mGLView.queOnMeDownload(user);
				    }
				}).executeAsync();		
			}
    	});
    }
    
    /**
     * containsAll checks for both names, so a session holding only one of them still triggers a
     * permission request.
     */
    private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions","publish_stream");
    
    /**
     * Request code for the publish-permission request; onActivityResult forwards every result to
     * the session, which handles this code.
     */
    final int REAUTH_ACTIVITY_CODE = 9910;
    
    /**
     * Requires mInstance to be set; see loginToFacebook for how the session is opened.
     */
    public static void SignInToFacebook()
    {    	
    	// open new session     	
    	mInstance.loginToFacebook();    
    }
    
    /**
     * Closes the session and clears the cached token. onSessionStateChanged then clears
     * mbfbSessionOpened, provided the status callback is registered, which onStart does.
     */
    public static void SignOutFromFacebook()
    {
    	Session.getActiveSession().closeAndClearTokenInformation();
    }
    
    /**
     * A session that is neither opened nor closed, such as a fresh one, is opened for read in
     * place. Otherwise openActiveSession is used with the login UI allowed, which replaces the
     * active session.
     */
    private void loginToFacebook() {
        // start Facebook Login
        Session session = Session.getActiveSession();
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
        } else {
            Session.openActiveSession(this, true, statusCallback);
        }
    }

    /**
     * Forwards every state change to onSessionStateChanged; one instance, statusCallback, is
     * shared by all open requests and by the onStart and onStop registration.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) 
        {
        	onSessionStateChanged(session, state, exception);
        }
    }  
    
    /**
     * Set true by PostScoreToFacebook when it has to request publish permissions before posting.
     */
    boolean mbPendingPost = false;
    
    /**
     * Added in onStart and removed in onStop; it is also passed to every open and restore call, so
     * session changes reach onSessionStateChanged.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    /**
     * Ignored until the game has a delegate. Only the first transition to an opened state requests
     * publish permissions and user details; a closed session clears mbfbSessionOpened, so the next
     * opening counts as the first again. The renderer gets 1 or 0 on every change.
     */
    private void onSessionStateChanged(final Session session, final SessionState state, Exception exception) 
    {
    	if(mDelegate != null)
    	{
    		runOnUiThread(new Runnable() 
    		{
	    		public void run() 
	    		{	    		
	    			// Only the exact OPENED state triggers the permission request.
	    			// OPENED_TOKEN_UPDATED, which follows a permission grant, is also an opened
	    			// state, but it does not request again.
	    			if(mbfbSessionOpened == false && state.isOpened() == true)
	    			{
	    				mbfbSessionOpened = true;             
	
	    		        // we have a Facebook session, so now we can request permission to publish
	    				
	    				if(state == SessionState.OPENED 
	    						&& !session.getPermissions().containsAll(PUBLISH_PERMISSIONS)) 
	    		        {
	    		    		session.requestNewPublishPermissions(new Session.NewPermissionsRequest(mInstance, PUBLISH_PERMISSIONS));	    		
	    		        }
	    				
	    				downloadUserDetails();
	    			}
	    			else if(state.isClosed())
	    				mbfbSessionOpened = false;
	    			mRenderer.setFacebookSatus(state.isOpened() ? 1 : 0);
	    		}
    		});
    	}
    }
    
    /**
     * When no session is open, this only starts the login. The message is not kept, so the request
     * has to be sent again once the session opens.
     */
    public static void SendFacebookRequest(String strMessage)
    {
    	if(mInstance.mbfbSessionOpened == false)
    	{
    		mInstance.loginToFacebook();
    	}
    	else
    	{
	    	Bundle params = new Bundle();
	        params.putString("message", strMessage);
	
	        mInstance.showDialogWithoutNotificationBar("apprequests", params);  
    	}
    }
    
    /**
     * Builds a Facebook web dialog for the given action on the UI thread, makes its window full
     * screen before showing it, and queues the IDs of the invited users on the GL view.
     */
    private void showDialogWithoutNotificationBar(final String action, final Bundle params) 
    {
    	runOnUiThread(new Runnable() 
    	{
    		public void run() 
    		{    			
    			WebDialog dialog = (new WebDialog.Builder(mInstance, Session.getActiveSession(), action, params))
    			.setOnCompleteListener(new WebDialog.OnCompleteListener() 
    			{
    				@Override
    				public void onComplete(Bundle values,FacebookException error) 
    				{	    					
    					if (error == null) 
    					{
    						// Success in communicating with the dialog
    						
    	    		        // Extract the list of request ids
    	    		        if (values.size() > 0) 
    	    		        {
    	    		            
    	    		            // extract the app requests into an array of ids
    	    		            String[] ids = new String[values.size()-1];
    	    		            int i = 0;
    	    		            while (values.containsKey("to[" + i + "]")) 
    	    		            {
    	    		                ids[i] = values.getString("to[" + i + "]");
    	    		                i++;
    	    		            }
    	    		            mGLView.queOnFacebookInvitesSent(ids);
    					    } // end post size check
    	    		    } // end no-error check
    			    } // end callback
    			}).build();
    			    			
    			// The full-screen flag is set on the built dialog's window before show(), so the
    			// dialog opens without the notification bar.
    			Window dialog_window = dialog.getWindow();
    			
    		    dialog_window.setFlags(
    		        WindowManager.LayoutParams.FLAG_FULLSCREEN,
    		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    		    
    			dialog.show();
    		}
    	});

    }
    
    /**
     * Runs only in the free version, with billing supported and a billing service created, which
     * means startGame has run.
     */
    public static void restorePurchases()
    {
    	if(mInstance.mbFreeVersion && mInstance.mbSupportBilling)
    	{
    		if(mInstance.mBillingService != null)
    		{
    			mInstance.mBillingService.restoreTransactions();
    		}
    	}
    }
    
    /**
     * Returns only the language part of the current locale, for example "sv", without the country.
     */
    public static String getDeviceLocale()
    {
    	return mInstance.getResources().getConfiguration().locale.getLanguage();
    }

	/**
	 * Ignored until the delegate exists; otherwise the result is queued on the GL view, not
	 * applied directly.
	 */
	public void onPurchasesRestored(boolean bSuccess) 
	{
		if(mDelegate != null)
			mGLView.queonPurchasesRestored(bSuccess);
	}
	
	// Check the number of cores available to the application
	 private int getNumCores() 
	 {
	        //Private Class to display only CPU devices in the directory listing
	        class CpuFilter implements FileFilter 
	        {
	            @Override
	            public boolean accept(File pathname) 
	            {
	                //Check if filename is "cpu", followed by a single digit number
	                if(Pattern.matches("cpu[0-9]", pathname.getName())) 
	                {
	                    return true;
	                }
	                return false;
	            }
	        }

	        try 
	        {
	            //Get directory containing CPU info
	            File dir = new File("/sys/devices/system/cpu/");
	            //Filter to only list the devices we care about
	            File[] files = dir.listFiles(new CpuFilter());
	            //Return the number of cores (virtual CPU devices)
	            return files.length;
	        } catch(Exception e) 
	        {
	            //Default to return 1 core
	            return 1;
	        }
    }

    /**
     * The fields from here to mRemoteService belong to the expansion downloader screen. They are
     * set only by initializeDownloadUI and onServiceConnected and stay null on every other startup
     * path.
     */
    private ProgressBar mPB;    
    
    private TextView mStatusText;
    private TextView mProgressFraction;
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;
    
    private View mDashboard;
    private View mCellMessage;
    
    private Button mPauseButton;
    private Button mWiFiSettingsButton;

    /**
     * The last downloader state shown; setState updates the status text only when this changes.
     */
    private int mState;
    /**
     * Mirrors what the pause button will do next. It is set directly on a click and by each state
     * change.
     */
    private boolean mStatePaused;

    /**
     * Null until onServiceConnected. The pause and cellular buttons call it without checks, so
     * they work only after the service has connected.
     */
    private IDownloaderService mRemoteService;
    
    /**
     * Creates the stub that routes the downloader service's callbacks to this activity; onResume
     * connects it and onStop disconnects it. Then it inflates the downloader layout and wires up
     * the three buttons.
     */
    private void initializeDownloadUI() 
    {
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
        
        setContentView(R.layout.downloader);  

        mPB = (ProgressBar) findViewById(R.id.progressBar);
        
        mStatusText = (TextView) findViewById(R.id.statusText);
        mProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
        mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
        
        mAverageSpeed = (TextView) findViewById(R.id.progressAverageSpeed);
        mTimeRemaining = (TextView) findViewById(R.id.progressTimeRemaining);
        
        mDashboard = findViewById(R.id.downloaderDashboard);
        mCellMessage = findViewById(R.id.approveCellular);
        
        mPauseButton = (Button) findViewById(R.id.pauseButton);
        mWiFiSettingsButton = (Button) findViewById(R.id.wifiSettingsButton);
        
        mPauseButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                if (mStatePaused) 
                {
                    mRemoteService.requestContinueDownload();
                } else 
                {
                    mRemoteService.requestPauseDownload();
                }
                // Flips the button label right away instead of waiting for the next state callback
                // from the service.
                setButtonPausedState(!mStatePaused);
            }
        });

        mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });

        Button resumeOnCell = (Button) findViewById(R.id.resumeOverCellular);
        resumeOnCell.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                // Allows cellular downloads before asking the service to continue, then hides the
                // cellular prompt.
                mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                mRemoteService.requestContinueDownload();
                mCellMessage.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Skips the text update when the state has not changed, so repeated notifications of the same
     * state cost nothing.
     */
    private void setState(int newState) 
    {
        if (mState != newState) 
        {
            mState = newState;
            mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    /**
     * A paused download shows the resume text, and a running one shows the pause text.
     */
    private void setButtonPausedState(boolean paused) 
    {
        mStatePaused = paused;
        int stringResourceID = paused ? R.string.text_button_resume : R.string.text_button_pause;
        mPauseButton.setText(stringResourceID);
    }     
    
    /**
     * Also decides the startup path elsewhere: onWindowFocusChanged schedules the game start only
     * while this is null, that is, when no download UI was set up.
     */
    private IStub mDownloaderClientStub;

    /**
     * Checks the main expansion file (the true argument) named for version 110. It must have
     * exactly mOBBSize bytes, and the last argument leaves a mismatched file in place instead of
     * deleting it.
     */
    boolean expansionFilesDelivered()
    {
    	String fileName = Helpers.getExpansionAPKFileName(this, true, getVersionCode());
    	return Helpers.doesFileExist(this, fileName, mOBBSize, false);
    }
    
    /**
     * Sets the state of the various controls based on the download state
     * sent from the downloader service.
     */
    @Override
    public void onDownloadStateChanged(int newState) 
    {
        setState(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        switch (newState) 
        {
            case IDownloaderClient.STATE_IDLE:
                // STATE_IDLE means the service is listening, so it's
                // safe to start making calls via mRemoteService.
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                showDashboard = true;
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                showDashboard = true;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                showDashboard = false;
                paused = true;
                indeterminate = false;
                showCellMessage = true;
                break;

            // Paused states that do not change the dashboard flag keep its initial true value.
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;
            // Returns before the visibility updates below, because this case replaces the screen.
            // When the file checks out, the loading screen is shown and the game starts after 600
            // ms. Otherwise the check is repeated once after 2 s by mCheckDownloadDelayed. The
            // flag is set in both cases, so later completions do nothing.
            case IDownloaderClient.STATE_COMPLETED:

            if(expansionFilesDelivered() && !mbGameLaunchedAfterDownload)
            {
            	setContentView(R.layout.loadingscreen);
                Handler handler = new Handler();       
	            handler.postDelayed(mStartGameTask, 600);
            }
            else
            {
            	if(!mbGameLaunchedAfterDownload)
            	{
		            Handler handler = new Handler();       
		            handler.postDelayed(mCheckDownloadDelayed, 2000);
            	}
            }
            mbGameLaunchedAfterDownload = true;
            return;
        // Unknown states show the dashboard with an indeterminate bar and the button in its paused
        // form.
        default:
            paused = true;
            indeterminate = true;
            showDashboard = true;
            
        }
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (mDashboard.getVisibility() != newDashboardVisibility) 
        {
            mDashboard.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellMessage ?  View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) 
        {
            mCellMessage.setVisibility(cellMessageVisibility);
        }
        mPB.setIndeterminate(indeterminate);
        setButtonPausedState(paused);
    }

    /**
     * Both byte counts are shifted right by 8, that is divided by 256, so the progress bar's int
     * range is not exceeded. For example, a total of 83839279 gives a maximum of 327497. The
     * percentage uses long arithmetic and truncates, so 999 of 1000 bytes shows 99%.
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) 
    {
        mAverageSpeed.setText(getString(R.string.kilobytes_per_second, Helpers.getSpeedString(progress.mCurrentSpeed)));
        
        mTimeRemaining .setText( getString(R.string.time_remaining, Helpers.getTimeRemaining(progress.mTimeRemaining)));
        progress.mOverallTotal = progress.mOverallTotal;
        
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        
        mProgressPercent .setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) +  "%");
        
        mProgressFraction .setText(Helpers.getDownloadProgressString (progress.mOverallProgress,  progress.mOverallTotal));        
    }

    /**
     * Creates a proxy for the service and hands it the stub's messenger, so state and progress
     * callbacks from the service reach this activity.
     */
    @Override
    public void onServiceConnected(Messenger m) 
    {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }    
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
      
        // The channel that PushNotificationService shows incoming messages on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelId = getResources().getString(R.string.app_name);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }
        
        // The ad manager exists from creation in the free version; the ADC path later creates
        // another in onResult.
        if(mbFreeVersion)
        	mAdManager = new AdManager(this);
        
        // A launcher start into a task that already has this activity at its root calls finish(),
        // so the home icon brings back the running game instead of stacking a second copy.
        if (!isTaskRoot()) 
        {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) 
                    {
                finish();
            }
        }
        
        // The session comes from saved state when possible, otherwise it is new. A cached token
        // (CREATED_TOKEN_LOADED) is opened at once without login UI, and the status callback then
        // reports the opened state.
        Session session = Session.getActiveSession();
        if (session == null) 
        {
            if (savedInstanceState != null) 
            {
                session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
            }
            if (session == null) 
            {
                session = new Session(this);
            }
            Session.setActiveSession(session);

            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) 
            {
                session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));                    
            }
        }
        
        // The static helpers see null from here until the ADC branch below or startGame sets the
        // instance again.
        mInstance = null;
        
        if(mbDownloadFiles) 
        {
        	// In ADC mode, the delegate, GL view and renderer are built at once, because the
        	// in-app download draws through the GL surface; startDownloadActivity receives its
        	// GL10. startGame later skips creating them again.
        	if(mbADCDownload) 
        	{        		
        		mInstance = this;
        		
        		String strLocale= getResources().getConfiguration().locale.getLanguage();

        		miNumCores = getNumCores();
        		
        		mDelegate = new Delegate();
        		mDelegate.setLocale(strLocale);
        		mGLView = new GLSurface(getApplication(), mDelegate);
    	        mRenderer = new Renderer(getApplication(),mDelegate); 
    	        
                mGLView.setRenderer(mRenderer);
                NIFCallWrapper.Init(new JavaNative(), mGLView, this);
                mbStartDownloadActivity=true;
                setContentView(mGLView);
                
                int iWidth = getWindowManager().getDefaultDisplay().getWidth();
        		int iHeight = getWindowManager().getDefaultDisplay().getHeight();
        		
        		String splashScreenName = "title_xhd.png";
        		
        		// The first size bound that fits picks the splash image. For example, 800x480
        		// exceeds 480x320 but fits 854x480, so title_md.png is used; 1280x720 fits none of
        		// the bounds and keeps title_xhd.png.
        		if(iWidth <= 480 && iHeight <= 320)
                	splashScreenName = "title_ld.png";
                else if(iWidth <= 854 && iHeight <= 480)
                   	splashScreenName = "title_md.png";
                else if(iWidth <= 960 && iHeight <= 640)
            	    splashScreenName = "title_hd.png";

                mDownloadActivity = new DownloadActivity(this,splashScreenName);
                
                // The base data directory on external storage; getPath appends "rb_assets" to this
                // same directory when loading game files in ADC mode.
                String assetPath = Environment.getExternalStorageDirectory().toString() 
    									+ "/Android/data/" 
    									+ getPackageName();

                mDownloadActivity.setAssetPath(assetPath,false);
            } // check if we have the expansion files,if not start a downloaderclient to get them.
            else if (!expansionFilesDelivered()) 
            {
            	try 
            	{
                    // The pending intent relaunches this activity with the same action and
                    // categories, so tapping the download notification returns here instead of
                    // opening a second task.
                    Intent launchIntent = RobberybobActivity.this.getIntent();
                    Intent intentToLaunchThisActivityFromNotification = new Intent(
                    		RobberybobActivity.this, getClass());
                    intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                    if (launchIntent.getCategories() != null) 
                    {
                        for (String category : launchIntent.getCategories()) 
                        {
                            intentToLaunchThisActivityFromNotification.addCategory(category);
                        }
                    }

                    PendingIntent pendingIntent = PendingIntent.getActivity(
                    		RobberybobActivity.this, 0, intentToLaunchThisActivityFromNotification,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // Request to start the download
                    int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
                    		RobberybobActivity.this, pendingIntent, SampleDownloaderService.class);

                    // When a download is needed, the downloader UI is shown and onCreate returns.
                    // When the service reports that nothing needs downloading, the game starts
                    // after 500 ms.
                    if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) 
                    {                
                        initializeDownloadUI();
                        return;
                    } else 
                    {
		                setContentView(R.layout.loadingscreen);
		                Handler handler = new Handler();       
		                handler.postDelayed(mStartGameTask, 500);
        		        return;
                    }
            	} catch (PackageManager.NameNotFoundException e) 
            	{
                    // Only logged; onCreate then ends with no content view set by this branch.
                    Log.e("DEBUG", "Cannot find own package! MAYDAY!");
                    e.printStackTrace();
                }
            }
            else
            {
		        // The file is already present, so the loading screen is shown without a scheduled
		        // start. onWindowFocusChanged starts the game once the window gains focus, because
		        // mInstance and the downloader stub are both still null.
		        setContentView(R.layout.loadingscreen);
            }
        }
        else
        {
           // Builds without downloads always start the game 2 s after the loading screen appears.
           setContentView(R.layout.loadingscreen);	
                
	       Handler handler = new Handler();       
	       handler.postDelayed(mStartGameTask, 2000);
        }
    }
    
    /**
     * Runs on the UI thread. It hides the splash, hides the status bar, and in the free version
     * either starts the ads or drops the ad manager. Setting the manager to null turns later
     * showInterstitial, animateBanner and removeAdsAfterPurchase calls into no-ops.
     */
    void removeLoadingScreen()
    {
		runOnUiThread(new Runnable() 
    	{
    		public void run() 
    		{        		
		        View l8_splash = findViewById(R.id.l8_splash);
		        l8_splash.setVisibility(View.GONE);
		        View game = findViewById(R.id.root);
		        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					game.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
				else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					game.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
        
		        if(mbFreeVersion)
		        {
			        if(isAdRemoverBought() == false)
			        {
						mAdManager.init(miNumCores > 1);
						// The menu-button move recorded by moveMenuButtons is applied only when
						// ads are shown.
						if(mbMoveMenuButtons) mGLView.queMoveMenuButtons(true);
			        }
			        else
			        {
			        	mAdManager.removeAds();
			        	mAdManager = null;
			        }
		        }
    		}
        });        
    }
    
    public void moveMenuButtons()
    {
    	mbMoveMenuButtons = true;
    }
    
    /**
     * Must run on the UI thread after the loading-screen layout is set, because it looks up
     * home_gl in that layout. Delegate and view creation are skipped in ADC mode, where onCreate
     * already made them.
     */
    public void startGame()
    {
        System.gc();
        
       	mInstance = this;    
        
        if(mbADCDownload == false)
        {
	       	String strLocale= getResources().getConfiguration().locale.getLanguage();	
	
	       	miNumCores = getNumCores();
	    	
	        mDelegate = new Delegate();
	        mDelegate.setLocale(strLocale);
	     }
        
        if(mbFreeVersion)
        {
            // Products must be filled before billing and before isAdRemoverBought, which reads
            // every slot.
            setupProducts();
            setupBilling();
            
    	}
        
        leSoundManager.getInstance();
        // Sounds load from the same location as the other assets, which getPath chooses.
        leSoundManager.initSounds(this, this.getPath(), 0);    
        
        leGameSpecificData.getInstance().init(this);
        
        // With downloaded files, the audio paths carry an "assets/" prefix; builds that load
        // assets from the installed package use the paths without it.
        if(mbDownloadFiles)
        	mDelegate.setAudioPaths("assets/Audio/Music/", "assets/Audio/Sounds/");
        else
        	mDelegate.setAudioPaths("Audio/Music/", "Audio/Sounds/");

		float fWidth = getWindowManager().getDefaultDisplay().getWidth();
		float fHeight = getWindowManager().getDefaultDisplay().getHeight();
    
        mDelegate.setScreenSize(fWidth, fHeight);
        mDelegate.setGLVersion(false, miNumCores);
        
        if(mbADCDownload == false)
        {
           	mGLView = new GLSurface(getApplication(), mDelegate);
            mRenderer = new Renderer(getApplication(),mDelegate);        
            mGLView.setRenderer(mRenderer);
            NIFCallWrapper.Init(new JavaNative(), mGLView, this);
        }
        
  		// The GL view is attached only while the activity is visible. Otherwise onResume attaches
  		// it later.
  		if(mbActivityPaused == false)
        {        	
	        LinearLayout ll = (LinearLayout) findViewById(R.id.home_gl);
			ll.addView(mGLView);			
        }
  		else
  			mbGamelaunchedWhenPaused = true;   
        
    } 
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Every result is passed on to the active Facebook session, which completes login and
	 * publish-permission requests, including REAUTH_ACTIVITY_CODE.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        super.onActivityResult(requestCode, resultCode, data);
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }
	
    /**
     * Paired with onStop: the status callback is added and a Flurry session starts here, and both
     * are undone there.
     */
    @Override
    protected void onStart() 
    {
        super.onStart();
        Session.getActiveSession().addCallback(statusCallback);
    	
		 if (mbFlurryEnabled)
		  FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
    }   
        
    
    /**
     * Disconnects the downloader stub so the service stops sending updates while hidden; onResume
     * connects it again.
     */
    @Override
    protected void onStop() 
    {
    	// Make sure we're disconnected when we exit
        if (mDownloaderClientStub != null) 
        {
            mDownloaderClientStub.disconnect(this);
        }

		 if (mbFlurryEnabled)
			 FlurryAgent.onEndSession(this);
		 
        super.onStop();
        Session.getActiveSession().removeCallback(statusCallback);
    }    
 
    /**
     * Ads, the native side, sounds and the engine's call bridge are released in that order, then
     * billing is unbound and stopped.
     */
    @Override
    public void onDestroy() 
    {
    	if(mAdManager != null)
    	{
    		mAdManager.onDestroy(this);
    		mAdManager = null;
    	}
    	
        super.onDestroy();
        if(mDelegate != null)   
        	mDelegate.nativeClose();
        
        if(leSoundManager.hasInstance())
        	leSoundManager.cleanup();
        
        // Only the activity that built a game view lets go of the engine's calls; a second start
        // that closed itself leaves the running game's alone.
        if(mGLView != null)
        	NIFCallWrapper.Dispose();

        if (mBillingService != null) 
        {
            mBillingService.unbind();
            mBillingService.stopSelf();
        }
        
        if (mAudioreceiver != null) 
        {
            unregisterReceiver(mAudioreceiver);
        }
    }
    
    /**
     * Saves the Facebook session so onCreate can restore it from savedInstanceState after the
     * activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Session session = Session.getActiveSession();
        Session.saveSession(session, savedInstanceState);
    }
    
    /**
     * The paused flag is set first, so a startGame posted to run later sees it and defers
     * attaching the GL view. The delegate then gets onPause(false).
     */
    @Override
    public void onPause() 
    {
    	mbActivityPaused = true;
    	
        if(mAdManager != null)
        	mAdManager.onHideActivity(this);
    	
    	super.onPause();
        
        if(mGLView != null)
        	mGLView.onPause();
        
	    if(leSoundManager.hasInstance())
	    	leSoundManager.pause();
	    
        if(mDelegate != null)   
        	mDelegate.onPause(false);
    } 
    
    /**
     * Expects the loading-screen layout, which holds velteno_splash, to be the current content
     * view; every path that posts this sets it first.
     */
    private Runnable mStartGameTask = new Runnable() 
    {
    	   public void run() 
    	   {  
	     	   View velteno = findViewById(R.id.velteno_splash);
	    	   velteno.setVisibility(View.GONE);
    	      startGame();
    	   }
    	};
    	
    	/**
    	 * Checks the expansion file a single time after a completion whose file failed the check.
    	 * On a second failure it only shows a message and does not try again.
    	 */
    	private Runnable mCheckDownloadDelayed = new Runnable() 
    	{
     	   public void run() 
     	   {  
    	       if(expansionFilesDelivered())
    	       {
    		     setContentView(R.layout.loadingscreen);
      	    	 View velteno = findViewById(R.id.velteno_splash);
      	    	 velteno.setVisibility(View.GONE);
    	    	 startGame();
    	       }
    	       else
    	       {
    	    	   mStatusText.setText("There seem to be a problem connecting to Google Play. Please try again later. (Try force stop the application and/or clear cache/data)");
    	       }
     	   }
     	};    	
    	
    	/**
    	 * Both handlers are created with the activity on the main thread: handler runs
    	 * launchGameDelayed's start, and handler1 runs onResult's screen switch.
    	 */
    	Handler handler = new Handler();
    	Handler handler1 = new Handler();
    	    
    /**
     * Used after an in-app download: it hides the splash and calls startGame 2 s later, by which
     * time onResult has set up the new GL view.
     */
    public void launchGameDelayed()
    {
    	Runnable launch = new Runnable() 
    	{
    	   public void run() 
    	   {  
      	    	 View velteno = findViewById(R.id.velteno_splash);
      	    	 Log.d("DEBUG","launchGameDelayed");
      	    	 velteno.setVisibility(View.GONE);
    	       startGame();
    	   }
    	};
    	
    	handler.postDelayed(launch, 2000);
    }
	
    @Override
    public void onResume() 
    {
    	mbActivityPaused = false;
    	
    	// Exceptions from the in-app download's resume are only printed, so the rest of onResume
    	// still runs.
    	if(mbADCDownload)
    	{        
	    	try
	    	{
		    	if(mDownloadActivity != null)
		    		mDownloadActivity.onResume();
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    	}
    	}
    	
    	// Completes a startGame that ran while paused by attaching the GL view now.
    	if(mbGamelaunchedWhenPaused)
    	{
    		mbGamelaunchedWhenPaused = false;
    		
	        LinearLayout ll = (LinearLayout) findViewById(R.id.home_gl);
			ll.addView(mGLView);
    	}

	    if (mDownloaderClientStub != null) 
	    {
	        mDownloaderClientStub.connect(this);
	    }
	    
        if(mAdManager != null)
        	mAdManager.onShowActivity(this);
        
    	super.onResume();
        if(mGLView != null)
        	mGLView.onResume();
        
        View game = findViewById(R.id.root);
        
        if(game != null)
        {
	        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				game.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
			else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				game.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
			
        } 
        
        
	    // Sound resumes here only if the window already has focus; otherwise onWindowFocusChanged
	    // resumes it when focus arrives.
	    if (hasWindowFocus())
	    {	    
	    	if(leSoundManager.hasInstance())
	    		leSoundManager.resume();
	    }
    }   
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
    	super.onWindowFocusChanged(hasFocus);
    	    
    	if(mbADCDownload)
    	{
	    	// The in-app download is resumed again on focus, but only while the activity is not
	    	// paused.
	    	if(mbADCDownload && !mbActivityPaused && hasFocus)
	    	{
		    	if(mDownloadActivity != null)
		    		mDownloadActivity.onResume();
	    	}
    	}
    	
    	if(mbDownloadFiles)
    	{
	    	// Starts the game 2 s after focus when the files were already present: the game has
	    	// not started (mInstance is null), no downloader stub exists, and the activity is
	    	// visible.
	    	if(mbDownloadFiles && !mbActivityPaused && mInstance == null && mDownloaderClientStub == null && hasFocus)
	    	{
	    		runOnUiThread(new Runnable() 
	        	{
	        		public void run() 
	        		{
	        		    Handler handler = new Handler();       
	        		    handler.postDelayed(mStartGameTask, 2000);
	        		}
	        	});
	    	}
    	}
    	
	    if (leSoundManager.hasInstance() && !mbActivityPaused && hasFocus)
	    {	    	
	    	leSoundManager.resume();
	    }	    
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        switch (keyCode) 
        {
        case KeyEvent.KEYCODE_MENU:
            {
	        	onMenuPressed();
	            break;
            }
        }	
        
	    // Before Eclair, onBackPressed is not called by the platform, so the back key is routed to
	    // it here; menu and back presses still reach super.onKeyDown.
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) 
	    {
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
            {
		        onBackPressed();
            }
	    }
	    	    	    
		return super.onKeyDown(keyCode, event);
	}
	
	void onMenuPressed()
	{
		if(mGLView != null)
		{
			mGLView.menuButtonPressed();
		}
		
	}
    
	
	/**
	 * The GL view gets the back press while the game runs. On the downloader screen it finishes
	 * the activity, and otherwise it does nothing. super is not called, so the default finish
	 * never happens here.
	 */
	@Override
    public void onBackPressed()
    {
		if(mGLView != null)
		{
			mGLView.backButtonPressed();
		}
        else if (mRemoteService != null) 
        {
            // If we're downloading, we want the back button to return home.
            finish();
        }
    }
	
	/**
	 * Only queues a quit request on the GL view when one exists; nothing happens otherwise.
	 */
	public static void quit()
	{
		if(RobberybobActivity.getInstance().getSurfaceView() != null)
			RobberybobActivity.getInstance().getSurfaceView().queQuit();
	}
	
	public static void resetTextures()
	{
		RobberybobActivity.getInstance().getSurfaceView().queResetTextures();
	}
	
	/**
	 * ADC mode uses a folder under the package's external data directory. Downloaded expansion
	 * files use the path Helpers builds for the main file of version 110. Otherwise the installed
	 * package's source path is used, and a missing package throws RuntimeException.
	 */
	public String getPath()
	{
		String strFilePath = "";

		if(mbDownloadFiles && mbADCDownload)
		{
			strFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ "/Android/data/" 
					+ getPackageName() 
					+ "/"
					+ "rb_assets";	
		}
		else if(mbDownloadFiles && !mbADCDownload)
		{
			int iVersionCode = getVersionCode();
			
			String fileName = Helpers.getExpansionAPKFileName(this, true, iVersionCode);
			
			strFilePath = Helpers.generateSaveFileName(this, fileName); 
		}
		else
		{
			PackageManager packMgmr = getPackageManager();
			
			ApplicationInfo mApplicationInfo;

			try 
			{
				mApplicationInfo = packMgmr.getApplicationInfo(this.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) 
			{
				e.printStackTrace();
				throw new RuntimeException("Unable to locate assets, aborting...");
			}

			strFilePath = mApplicationInfo.sourceDir;	
		}	
		
			
		return strFilePath;
	}
	
	/**
	 * The delegate is cleared before finishing, so onDestroy skips nativeClose and later Facebook
	 * and purchase callbacks are ignored.
	 */
	public void finishActivity()
	{
		mDelegate = null;
		finish();
	}
	
	/**
	 * On the UI thread, reads the raw HTML template one byte at a time, replaces its first "xxx"
	 * with the store link for this package, and offers the result through an e-mail chooser. A
	 * read error is only printed, and whatever was read so far is sent.
	 */
	public static void tellAFriend()
	{
                mInstance.runOnUiThread(new Runnable() 
	        	{
    	    		public void run() 
    	    		{    	    	        
    					Context mContext = RobberybobActivity.mInstance;
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                        emailIntent.setType("text/html");
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,	new String[] { "to@example.com" });
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,	"Please help my friend Bob!");    	                        

    			        InputStream raw1 = mInstance.getResources().openRawResource(R.raw.bob);
    			        ByteArrayOutputStream byteArrayOutputStream =  new ByteArrayOutputStream();
    			        
    			        try 
    			        {
    			            int i = raw1.read();
    			            while (i != -1) 
    			            {
    			                byteArrayOutputStream.write(i);
    			                i = raw1.read();
    			            }
    			            raw1.close();
    			        } catch (IOException e)
    			        {
    			            e.printStackTrace();
    			        }

    			        String strEmailContent = byteArrayOutputStream.toString();
    			        String strEmailLink    = "https://play.google.com/store/apps/details?id=";
    			        String strEmailBody    = strEmailContent.replaceFirst ("xxx",  strEmailLink + mInstance.getPackageName());

    			        Spanned spnEmailText = Html.fromHtml(strEmailBody, null, null);

    			        emailIntent.putExtra (android.content.Intent.EXTRA_TEXT, spnEmailText);
    			        emailIntent.setData(Uri.parse("mailto:"));
    			        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    			        /* Let the user pick an e-mail app */
    			        mContext.startActivity(Intent.createChooser(emailIntent, "Tell A Friend!"));    
    	    		}
    	    	});                     		
	}	
    
	/**
	 * "Yes" opens the store page, "Later" just closes the dialog, and "No Thanks" tells the
	 * delegate before closing. Cancelling by back or an outside touch does nothing more.
	 */
	public static void showRateDialog()
	{
		mInstance.runOnUiThread(new Runnable() 
    	{
    		public void run() 
    		{    	 
    			AlertDialog.Builder builder = null;

    			builder = new AlertDialog.Builder(mInstance);
    			builder.setCancelable(true)
    			.setPositiveButton("Yes",
	    			new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog,
	    						int id) {
	    					openURL("http://play.google.com/store/apps/details?id=" + mInstance.getPackageName());

	    				}
	    			})
	    			.setNeutralButton("Later",
	    			new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog,
	    						int id) {
	    					dialog.cancel();
	    				}
	    			})
	    			.setNegativeButton("No Thanks",
	    					new DialogInterface.OnClickListener() {
	    						public void onClick(DialogInterface dialog,
	    								int id) {
	    							mInstance.mDelegate.noThanks();
	    							dialog.cancel();
	    						}
	    					});

    			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

    				@Override
    				public void onCancel(DialogInterface dialog) {
    				}
    			});

    			builder.setMessage("Thanks for playing!\nPlease consider rating our game.\nIt only takes a minute and is really NICE");
    			AlertDialog rateDialog = builder.create();
    			rateDialog.show();    			
    		}
    	});            	
	}
	
	public static void openURL(String url)
	{
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        mInstance.startActivity(i);
	}
		
	/**
	 * The product ID is not used: the method rechecks both ad-removing packs and, if either is
	 * bought, removes the ads on the UI thread and drops the manager.
	 */
	public static void removeAdsAfterPurchase(String strProductID)
	{
		if(getInstance().mAdManager != null && getInstance().isAdRemoverBought())
		{
			getInstance().runOnUiThread(new Runnable() 
        	{
        		public void run() 
        		{
		        	getInstance().mAdManager.removeAds();
		        	getInstance().mAdManager = null;
        		}
        	});
		}
		
	}
	
	/**
	 * Returns false without an ad manager, that is, in the paid version or after the ads were
	 * removed.
	 */
	public static boolean showInterstitial(boolean bBeforeGame)
	{
		if(getInstance().mAdManager != null)
			return getInstance().mAdManager.showInterstitial(bBeforeGame);
		else
			return false;
	}
	
	public static void sendRequestForAd(boolean bIngame)
	{
	}
	
	/**
	 * The banner call is static on AdManager, but it runs only while this instance still has a
	 * manager.
	 */
	public static void animateBanner(boolean bShow,boolean bIngameBanner)
	{
		if(getInstance().mAdManager != null)
			AdManager.animateBanner(bShow, bIngameBanner);
	}
	
	public static void gc()
	{
		getInstance().runOnUiThread(new Runnable() 
    	{
    		public void run() 
    		{
    		    System.gc();
    		}
    	});	
	}
	
	/**
	 * Returns early when the activity is not set up or Flurry is off; setFlurryUserID and
	 * logEventWithObjectAndKey check the same condition.
	 */
	public static void logEvent(String strEventName)
	{
		  if(getInstance() == null || !getInstance().mbFlurryEnabled) 
              return; 

		  FlurryAgent.logEvent(strEventName);
	}
	
	public static void setFlurryUserID(String strUserID)
	{
		  if(getInstance() == null || !getInstance().mbFlurryEnabled) 
              return; 	
		  
		  FlurryAgent.setUserId(strUserID);
	}
	
	/**
	 * A pair is added only when both key and value are non-empty, so ("level", "3") is added and
	 * ("", "x") is skipped. A repeated key keeps the value of the later pair.
	 */
	public static void logEventWithObjectAndKey(String strEventName,String object1,String key1,String object2,String key2,String object3,String key3,String object4,String key4,String object5,String key5)
	{
		if(getInstance() == null || !getInstance().mbFlurryEnabled) 
            return; 		
		
		Map<String, String> dictionary = new HashMap<String, String>();

        if(key1.length() > 0 && object1.length() > 0)
            dictionary.put(key1,object1);

        if(key2.length() > 0 && object2.length() > 0)
            dictionary.put(key2,object2);

        if(key3.length() > 0 && object3.length() > 0)
            dictionary.put(key3,object3);

        if(key4.length() > 0 && object4.length() > 0)
            dictionary.put(key4,object4);

        if(key5.length() > 0 && object5.length() > 0)
            dictionary.put(key5,object5);

  
        FlurryAgent.logEvent(strEventName,dictionary);		
	}

	/**
	 * Does nothing once onResult has cleared the in-app download.
	 */
	public void startDownloadActivity(GL10 gl)
	{
    	if(mDownloadActivity != null)
    		mDownloadActivity.init(this, this, this,gl);
	}


	@Override
	public void onResult(String result, int resultCode) {

		// -1 means the download finished; anything else ends the app
		if(resultCode == -1)
		{
			// The screen switch is posted to run 20 ms later, while the download screen is
			// destroyed right away below. It rebuilds the GL view and renderer, rebinds the
			// engine's calls to them, and then lets launchGameDelayed run startGame.
			Runnable displayUpdate = new Runnable() 
			{
				public void run() 
				{        		
					setContentView(R.layout.loadingscreen);
						
					if(mbFreeVersion)
					{
						setupProducts();
						if(isAdRemoverBought() == false)
						{
							mAdManager = new AdManager(mInstance);
							
							boolean bMultiCore = (miNumCores > 1);
							
							mAdManager.init(bMultiCore);
						}
					}
					
					mbStartDownloadActivity = false;
					
					mGLView = new GLSurface(getApplication(), mDelegate);
					mRenderer = new Renderer(getApplication(),mDelegate);
					mGLView.setRenderer(mRenderer);	
					// The game view is new: the engine's calls are queued on it from now on.
					NIFCallWrapper.Dispose();
					NIFCallWrapper.Init(new JavaNative(), mGLView, mInstance);
					
					launchGameDelayed();
					
				}
			};
			
			handler1.postDelayed(displayUpdate, 20);
			
			mDownloadActivity.destroyDownloadActvity();  
			mDownloadActivity = null;
		}
		else
		{
			// A failed or cancelled download ends the process as well as the activity.
			mDownloadActivity.destroyDownloadActvity();  
			mDownloadActivity = null;
			
			finish();
			System.exit(0);
		}		
	}

	/**
	 * Loads every clicked link in the same WebView and returns true, so the system browser is not
	 * opened.
	 */
	class myClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
