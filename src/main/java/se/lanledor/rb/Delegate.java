/*
 * Declares the bridge into the native game engine. Every member is a native method whose body
 * lives in native code, and the class holds no Java state. GLSurface calls most of them from
 * runnables it queues, so they run on the GL thread.
 */
package se.lanledor.rb;

// ----------------------------------------------------------------------
// Class Delegate
// ----------------------------------------------------------------------
public class Delegate 
{
	// ----------------------------------------------------------------------
	// Methods
	// ----------------------------------------------------------------------
	public native boolean nativeInit(String sdCardMusicPathRoot, String sdCardResourcePathRoot);
	public native void nativeResize(int w, int h);
	public native void nativeRender();
    public native void nativeClose();
    public native boolean renderLoadingScreen();
    /**
     * touchPoints and lastPoints hold x,y pairs, with slots 2p and 2p+1 for pointer p. GLSurface
     * passes 16 as maxPointers, which is the length of each array.
     */
    public native void reportTouches(int pointerCount, int [] touchPoints, int[] lastPoints, int maxPointers);
    public native void setIsFreeVersion(boolean isFreeVersion);
    public native void loadSound(String filename, String alias, boolean looping);
    public native void unloadSound(String alias);
    public native void onPurchasesRestored(boolean bSuccess);
    public native void saveProgress();
    public native void setSdCardResourcePath(String sdCardResourcePath);
    public native void onFacebookStausChanged(int eNewState);    
    public native void facebookInvitesSent(String[] strTo);
    public native void setAudioPaths(String sdBasePath, String bundleResourceBasePath);
    public native void moveMenuButtons(boolean bMenButtons);
    
    /**
     * GLSurface sends true from queOnPause and false from menuButtonPressed.
     */
    public native void onPause(boolean bPause); 
    public native void onResume();
    /**
     * Reached through GLSurface.queUpdateNews with the news text unchanged.
     */
    public native void didDownloadNews(String data);
    public native void handleAdsRemoved();
    public native void resetGL();
    public native void backButtonPressed();
    public native void setLocale(String localeString);
    public native void purchaseStateChanged(boolean bInit, String productIdentifier);
    
    public native void onResetTextures();
    /**
     * The sizes are pixels, computed by AdManager from the banner size and display density.
     */
    public native void adLoaded(boolean bLoaded, int miBannerWidth, int miBannerHeight);
    public native void continueCreateGame();
    
    public native void fbUserDetailsDownloaded(String strID, String strFirstName, String strSurName, boolean bIsLocalUser);
    public native boolean adAllowed();
    public native void noThanks();
    
    public native void loadFacebookPicFromData(byte[] data, int iWidth, int iHeight, String strID);
    public native void setFacebookScore(int iScore, String strUserID);
    
    public native void setScreenSize(float width, float height);
    public native void setGLVersion(boolean b1FourOrOneDotOne, int VboExtension1FourOrFrameBuffer);
}
