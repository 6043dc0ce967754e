/*
 * Forwards events from the Java side into the native engine through Delegate. Each call is wrapped
 * in queueEvent, so it runs on the GL rendering thread instead of the caller's thread. queInitGame
 * and queQuit call the renderer instead, so setRenderer must have run first; setRenderer accepts
 * only se.lanledor.rb.Renderer and fixes the surface format. onTouchEvent tracks up to eight
 * pointers as x,y pairs, keeping previous positions beside current ones. It clones both arrays for
 * each event, so every queued report keeps its own snapshot.
 */
package se.lanledor.rb;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.facebook.model.GraphUser;

import java.util.List;

// ----------------------------------------------------------------------
// Class GLSurface
// ----------------------------------------------------------------------
class GLSurface extends GLSurfaceView
{
 	// ----------------------------------------------------------------------
	// Variables
 	// ----------------------------------------------------------------------
	private se.lanledor.rb.Renderer mRenderer = null;
	/**
	 * Set once by the constructor. Every queued runnable except those in queInitGame and queQuit
	 * calls through it.
	 */
	private Delegate mDelegate = null;
	
 	// ----------------------------------------------------------------------
	// Variables
 	// ----------------------------------------------------------------------
	int[] touchPoints = new int[16];
	/**
	 * Same layout as touchPoints, holding each pointer's position before the current event.
	 */
	int[] lastPoints = new int[16];
	/**
	 * Number of tracked pointers after the last handled event, never above 8.
	 */
	int pointerCount = 0;
	int iLastPointerCount = 0;
	
	// ----------------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------------
	public GLSurface(Context context, Delegate a_delegate)
	{
		super(context);
		mDelegate = a_delegate;
	}
	
	// ----------------------------------------------------------------------
	// setRenderer()
	// ----------------------------------------------------------------------
	@Override
    public void setRenderer(GLSurfaceView.Renderer a_renderer)
	{
		// Only se.lanledor.rb.Renderer is accepted; any other renderer fails this cast.
		// mRenderer is needed later by queInitGame and queQuit.
		mRenderer = (se.lanledor.rb.Renderer) a_renderer;
		// Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
		// stencil. GLSurfaceView needs the config chooser set before setRenderer, so this order
		// matters.
		super.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        super.setRenderer(mRenderer);
    }
	
	// ----------------------------------------------------------------------
	// queTouches()
	// ----------------------------------------------------------------------
	public void queTouches(final int iPointerCount, final int[] iTouches, final int[] iLastTouches)
	{
		// The arrays are passed by reference, so the caller must not change them before the
		// runnable runs on the GL thread.
		queueEvent(new Runnable() 
    	{
    		@Override
			public void run() 
    		{
    			// 16 is the length of each array, as in onTouchEvent's reports.
    			mDelegate.reportTouches(iPointerCount, iTouches, iLastTouches, 16);
    		}
    	});
    }
	
	// ----------------------------------------------------------------------
	// queOnSessionStateChanged()
	// ----------------------------------------------------------------------
	public void queOnSessionStateChanged(final int bLoggedIn)
	{
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	// The int state is forwarded unchanged.
    	    	mDelegate.onFacebookStausChanged(bLoggedIn);
    	    }
    	});
    }
	
	// ----------------------------------------------------------------------
	// queUserDetailsDownloaded()
	// ----------------------------------------------------------------------
	public void queUserDetailsDownloaded(final String strID, final String strFirstName, final String strLastName, final boolean bLocalUser)
	{
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	mDelegate.fbUserDetailsDownloaded(strID, strFirstName, strLastName, bLocalUser);
    	    }
    	});
    }
	
	// ----------------------------------------------------------------------
	// queonPurchasesRestored()
	// ----------------------------------------------------------------------
	public void queonPurchasesRestored(final boolean bSuccess)
	{
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	mDelegate.onPurchasesRestored(bSuccess);
    	    }
    	});
    }
	
	// ----------------------------------------------------------------------
	// queSetFacebookScore()
	// ----------------------------------------------------------------------
	public void queSetFacebookScore(final int iScore, final String strID)
	{
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	mDelegate.setFacebookScore(iScore, strID);
    	    }
    	});
    }
	
	// ----------------------------------------------------------------------
	// queOnFbFriendsDownload()
	// ----------------------------------------------------------------------
	public void queOnFbFriendsDownload(final List<GraphUser> users, final String strUserID)
	{
		// Each friend's details, then the friend's score; the friend with strUserID is the local
		// user.
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	// The list is read when the runnable runs, not when it is queued. Users are
    	    	// reported in list order within one GL-thread task.
    	    	for(GraphUser user : users)
    	    	{
    	    		// A missing score becomes 0. Any other value is parsed from its string form,
    	    		// so "1200" gives 1200, and non-numeric text throws NumberFormatException on
    	    		// the GL thread.
    	    		Object score = user.getProperty("score");
    	    		// A user counts as local only when its ID equals strUserID; with strUserID
    	    		// null, no user does.
    	    		mDelegate.fbUserDetailsDownloaded(user.getId(), user.getFirstName(), user.getLastName(), user.getId().equals(strUserID));
    	    		mDelegate.setFacebookScore(score == null ? 0 : Integer.parseInt(score.toString()), user.getId());
    	    	}
    	    }
    	});
    }
	
	// ----------------------------------------------------------------------
	// queOnMeDownload()
	// ----------------------------------------------------------------------
	public void queOnMeDownload(final GraphUser user)
	{
		// A failed request gives no user: the engine then gets null details.
		if(user == null)
			queUserDetailsDownloaded(null, null, null, true);
		else
			queUserDetailsDownloaded(user.getId(), user.getFirstName(), user.getLastName(), true);
    }
	
	// ----------------------------------------------------------------------
	// queLoadFacebookPic()
	// ----------------------------------------------------------------------
	public void queLoadFacebookPic(final byte[] data, final int iWidth, final int iHeight, final String strID)
	{
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	// The byte array goes by reference, so it must stay unchanged until the queued
    	    	// call has run.
    	    	mDelegate.loadFacebookPicFromData(data, iWidth, iHeight, strID);
    	    }
    	});
    } 
	
	// ----------------------------------------------------------------------
	// queOnFacebookInvitesSent()
	// ----------------------------------------------------------------------
	public void queOnFacebookInvitesSent(final String[] strTo)
	{
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	mDelegate.facebookInvitesSent(strTo);
    	    }
    	});
    }
	
	// ----------------------------------------------------------------------
	// queShutDown()
	// ----------------------------------------------------------------------
	public void queShutDown()
	{
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	// Native shutdown runs on the GL thread after any events queued before it.
    	    	mDelegate.nativeClose();
    	    }
    	});
    }
	
	// ----------------------------------------------------------------------
	// queMoveMenuButtons()
	// ----------------------------------------------------------------------
	public void queMoveMenuButtons(final boolean bMove)
	{
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	mDelegate.moveMenuButtons(bMove);    	    	
    	    }
    	});
    }
	
	// ----------------------------------------------------------------------
	// queUpdateNews()
	// ----------------------------------------------------------------------
	public void queUpdateNews(final String news)
	{
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	mDelegate.didDownloadNews(news);    	    	
    	    }
    	});
    }
	
	// ----------------------------------------------------------------------
	// queAdVisible()
	// ----------------------------------------------------------------------
	public void queAdVisible(final boolean bVisible, final int iAdWidth, final int iAdHeight)
	{
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	// AdManager sends the banner's pixel size here for both shown and hidden states.
    	    	mDelegate.adLoaded(bVisible, iAdWidth, iAdHeight);    	    	
    	    }
    	});
    }
	
	// ----------------------------------------------------------------------
	// queAdsRemoved()
	// ----------------------------------------------------------------------
	public void queAdsRemoved()
	{
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	mDelegate.handleAdsRemoved();    	    	
    	    }
    	});
	}
	
	// ----------------------------------------------------------------------
	// quePurchaseStateChanged()
	// ----------------------------------------------------------------------
	public void quePurchaseStateChanged(final boolean bBought, final String productId)
	{
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	mDelegate.purchaseStateChanged(bBought, productId);
    	    }
    	});
	}
	
	// ----------------------------------------------------------------------
	// backButtonPressed()
	// ----------------------------------------------------------------------
	public void backButtonPressed()
	{
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	mDelegate.backButtonPressed();
    	    }
    	});
	}
	
	// ----------------------------------------------------------------------
	// menuButtonPressed()
	// ----------------------------------------------------------------------
	public void menuButtonPressed()
	{
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	// Sends onPause(false), the opposite flag to queOnPause.
    	    	mDelegate.onPause(false);
    	    }
    	});
	}
	
	// ----------------------------------------------------------------------
	// queOnPause()
	// ----------------------------------------------------------------------
	public void queOnPause()
	{
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	mDelegate.onPause(true);
    	    }
    	});
	}
	
	// ----------------------------------------------------------------------
	// queInitGame()
	// ----------------------------------------------------------------------
	public void queInitGame()
	{
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	// Needs mRenderer, which only setRenderer assigns. Before that, this runnable
    	    	// throws NullPointerException on the GL thread.
    	    	mRenderer.initGame();
    	    }
    	});
	}
	
	// ----------------------------------------------------------------------
	// queOnResume()
	// ----------------------------------------------------------------------
	public void queOnResume()
	{
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	mDelegate.onResume();
    	    }
    	});
	}
	
	// ----------------------------------------------------------------------
	// queQuit()
	// ----------------------------------------------------------------------
	public void queQuit()
	{
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	// Like queInitGame, this relies on mRenderer having been set.
    	    	mRenderer.handleQuit();
    	    }
    	});
	}
	
	// ----------------------------------------------------------------------
	// queResetTextures()
	// ----------------------------------------------------------------------
	public void queResetTextures()
	{
		queueEvent(new Runnable() 
    	{
    	    @Override
			public void run() 
    	    {
    	    	mDelegate.onResetTextures();
    	    }
    	});
	}
	
	// ----------------------------------------------------------------------
	// onTouchEvent()
	// ----------------------------------------------------------------------
	@Override
    public boolean onTouchEvent(final MotionEvent event) 
	{
        // Mirrors pointers into touchPoints as x,y pairs: pointer p uses slots 2p and 2p+1, so
        // pointer 3 lives at 6 and 7. lastPoints holds each pointer's previous position. At most 8
        // pointers are tracked, so indexes stay within 16. Every handled action ends by queueing
        // reportTouches on the GL thread.
        // Each event fills fresh copies of both arrays, so a report still queued from an earlier
        // event keeps that event's positions.
        final int[] iTouches = touchPoints = touchPoints.clone();
        final int[] iLastTouches = lastPoints = lastPoints.clone();
        pointerCount = event.getPointerCount();
        // The masked action drops the pointer index bits, so ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP match for any pointer.
        final int iAction = event.getActionMasked();
        // Pointers past the eighth are ignored, keeping every index below 16.
        if(pointerCount > 8)
        	pointerCount = 8;
        
        if(iAction == MotionEvent.ACTION_DOWN)
        {
	 		// On a first touch both arrays get the same position, so the first report shows no
	 		// movement.
	 		for(int p = 0; p < pointerCount; p++)
        	{
				touchPoints[ p << 1 ] = lastPoints[p << 1] =  (int)event.getX(p);
	 			touchPoints[( p << 1 ) + 1] = lastPoints[( p << 1 ) + 1] = (int)event.getY(p);
        	}
	 		// Captured because pointerCount is a field that later events may change before this
	 		// runnable runs.
	 		final int iCount = pointerCount;
	 		queueEvent(new Runnable() 
	     	{
	     	    @Override
				public void run() 
	     	    {
	     	    	// The runnable reports the count and the arrays of this event, whenever it
	     	    	// runs on the GL thread.
	     	    	mDelegate.reportTouches(iCount, iTouches, iLastTouches, 16);
	     	    }
	     	});
        }
        else if(iAction == MotionEvent.ACTION_POINTER_DOWN)
        {
        	// Index of the pointer that has just gone down.
        	final int iIndex = event.getActionIndex();
        	
        	// The pointers from iIndex on were one index lower before, so their former position
        	// lies one slot down; going from the top reads each slot before it is overwritten.
        	for(int p = pointerCount - 1; p >= 0; p--)
        	{
        		// Example: two pointers are down and a third lands at index 1, so pointerCount is
        		// 3. Pointer 2 takes its last position from old slot 1 and its current one from
        		// the event. Pointer 1 gets the new touch in both arrays, and pointer 0 keeps slot
        		// 0 as its last position.
        		if(p == iIndex)
        		{
	 				touchPoints[ p << 1 ] = lastPoints[p << 1] =  (int)event.getX(p);
		 			touchPoints[( p << 1 ) + 1] = lastPoints[( p << 1 ) + 1] = (int)event.getY(p);
        		}
        		else
        		{
        			// Nothing moved.
        			final int q = p > iIndex ? p - 1 : p;
        			lastPoints[(p << 1)] = touchPoints[( q << 1 )];
        			lastPoints[(p << 1) + 1] = touchPoints[( q << 1 ) + 1];
        			
        			// Update position.
        			touchPoints[ p << 1 ] = (int)event.getX(p);
    	 			touchPoints[( p << 1 ) + 1] = (int)event.getY(p);
        		}
        	}
        	
        	final int iCount = pointerCount;
        	queueEvent(new Runnable() 
        	{
        	    @Override
				public void run() 
        	    {
        	    	mDelegate.reportTouches(iCount, iTouches, iLastTouches, 16);
        	    }
        	});
        }
        else if(iAction == MotionEvent.ACTION_UP || iAction == MotionEvent.ACTION_CANCEL)
        {        	
        	// The touch ends with a count of 0. The arrays still hold the previous event's
        	// positions, since this branch writes none.
        	pointerCount = 0;
 			queueEvent(new Runnable() 
        	{
        	    @Override
				public void run() 
        	    {
        	    	mDelegate.reportTouches(0, iTouches, iLastTouches, 16);
        	    }
        	});
        }
        else if(iAction == MotionEvent.ACTION_POINTER_UP)
        {
        	final int iIndex = event.getActionIndex();
        	
        	// Next slot for a remaining pointer; the lifted pointer is skipped and later pointers
        	// shift down.
        	int iPointIt = 0;
        	
        	for(int p = 0; p < pointerCount; p++)
        	{
        		// The event still contains the lifting pointer, so positions are read at index p
        		// and written at iPointIt. Example: with three pointers and index 0 lifting,
        		// pointer 1 moves to slot 0, pointer 2 to slot 1, and the count drops to 2.
        		if(p != iIndex)
        		{
        			// Nothing moved.
        			lastPoints[(iPointIt << 1 )] = touchPoints[( p << 1 )];
        			lastPoints[(iPointIt << 1) + 1] = touchPoints[( p << 1 ) + 1];
        			
        			// Update position.
        			touchPoints[ iPointIt << 1 ] = (int)event.getX(p);
    	 			touchPoints[(iPointIt << 1) + 1] = (int)event.getY(p);
    	 			iPointIt++;
        		}
        	}
        	
        	pointerCount--;
        	final int iCount = pointerCount;
        	queueEvent(new Runnable() 
        	{
        	    @Override
				public void run() 
        	    {
        	    	mDelegate.reportTouches(iCount, iTouches, iLastTouches, 16);
        	    }
        	});
        }
        else if(iAction == MotionEvent.ACTION_MOVE)
        {
        	for(int p = 0; p < pointerCount; p++)
        	{
        		// Each pointer's current position becomes its last before the new one is stored.
        		// This relies on pointer indices matching those of the previous event.
        		lastPoints[p << 1] = touchPoints[( p << 1 )];
        		lastPoints[( p << 1 ) + 1] = touchPoints[( p << 1 ) + 1];
        		final int x = (int)event.getX(p);
        		final int y = (int)event.getY(p);
        		touchPoints[( p << 1 )] = x;
        		touchPoints[( p << 1 ) + 1] = y;
        	}
        	
        	final int iCount = pointerCount;
        	queueEvent(new Runnable() 
        	{
        	    @Override
				public void run() 
        	    {
        	    	// Report touches in native code.
        	    	mDelegate.reportTouches(iCount, iTouches, iLastTouches, 16);
        	    }
        	});
        }

        iLastPointerCount = pointerCount;
        
        // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view.
        return true;
	}
};
