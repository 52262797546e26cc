/*
 * Runs a game whose engine is native, inside an Android activity built on the bfglib activity base
 * class, and bridges that engine to the platform, the bfglib SDK and the expansion-file
 * downloader. Startup branches on the store. On the Amazon build the native side starts at once.
 * On other builds storage permission comes first, then the expansion zip is opened or downloaded,
 * with a progress dashboard shown while it downloads. The native side starts when the zip is
 * available or the download completes. initNativePart then builds the GL view, sets gInstance and
 * hands paths, locale, orientation and version to the native context, which later lifecycle
 * callbacks forward events to. Purchase, ad-placement and download-service events arrive through
 * callbacks that update shared flags such as mBillingAvailable and mExternalPause, and the native
 * side polls those flags through public getters.
 */
package com.engine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.android.vending.expansion.zipfile.ZipResourceFile.ZipEntryRO;
import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgActivity;
import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgRating;
import com.bigfishgames.bfglib.bfgSplash;
import com.bigfishgames.bfglib.bfgpurchase.bfgPurchase;
import com.bigfishgames.bfglib.bfgreporting.bfgGameReporting;
import com.bigfishgames.bfglib.bfgutils.bfgUtils;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

// ---------------------------------------------------------------
// Object
// ---------------------------------------------------------------
public class GameActivity extends bfgActivity implements TextWatcher, IDownloaderClient {
	
	/**
	 * Tag shared by the Log calls in this class; the CRC validation task logs under its own tag.
	 */
	private static final String LOG_TAG = "GameActivity";
	//- time filtering (time averaging)
	private static final float SMOOTHING_FACTOR = 0.005f;
    // ---------------------------------------------------------------
	// CONST
    // ---------------------------------------------------------------
	// APK expansion files: main and patch
	private static final XAPKFile[] xAPKS = {
		new XAPKFile(
				true, // true: main file; false: patch file
				0, // the version of the APK that the file was uploaded
				0 // the size (in bytes) of the file on the server
			)
			,
		new XAPKFile(
				false, // true: main file; false: patch file
				0, // the version of the APK that the file was uploaded
				0// the size (in bytes) of the file on the server
		)
	};
    // ---------------------------------------------------------------
	// private vars
    // ---------------------------------------------------------------
	private GLView mGLView = null;	
	/**
	 * Native engine context taken from the GL view in initNativePart; it stays null until then,
	 * which is why most lifecycle callbacks test it before forwarding.
	 */
	private NativeContext context_ = null;
	/**
	 * Device information handed to the native side in context_.onCreate; created fresh on each
	 * initNativePart call.
	 */
	private AndroidInfo info_ = null;
	/**
	 * When false, onPause leaves both the native context and the GL view running; set from outside
	 * through setPauseGlThreadFlag.
	 */
	private boolean mPauseGlThread = true;
	/**
	 * Absolute external cache path, or an empty string when getExternalCacheDir returns null;
	 * passed to the native side at startup.
	 */
	private String mExternalCachePath;	
	/**
	 * Space-separated names of the .pak entries in the expansion zip, for example "a.pak c.pak";
	 * empty when no expansion file could be opened.
	 */
	private String mPakFiles = "";
	/**
	 * Open descriptors for expansion-zip entries, keyed by asset name. GetAssetsFileDescriptorData
	 * fills it, FreeAssetDescriptor closes and removes entries, and an entry stays open until it
	 * is freed.
	 */
	private Map<String, AssetFileDescriptor> mAssetsFileDescriptors = new HashMap<String, AssetFileDescriptor>();
	
	//soft keyboard indicator
	private boolean mSoftKeyboardActive = false;
	/**
	 * Set in onCreate when the bfgPurchase appstore name equals "Amazon" ignoring case; it stays
	 * false when the SDK is not used and decides the startup and billing paths.
	 */
	private boolean mIsAmazonVersion = false;
	//EditText for soft keyboard
	private EditText mTextEdit = null;
	/**
	 * Opened main expansion zip for the current version code; null means it could not be found or
	 * opened.
	 */
	private ZipResourceFile  mExpansionFile = null;
	// Billing available or not
	private boolean mBillingAvailable = false;
	//debug option to work with or without native part
	private boolean mUseNativePart = true;
	//bfg option
	private boolean mUseBFGSDK = true;
	private boolean mNoDownloadRequired = false;
	/**
	 * True while a bfglib ad placement is showing, from content loaded until content closed; read
	 * through getExternalPause.
	 */
	private boolean mExternalPause = false;
	
	// singelton for jave
	static GameActivity gInstance = null;
    // preferences tag
	private static String kFirstLaunchTag = "FirstLaunch";

	/**
	 * Lifecycle entry point. It initialises the bfglib SDK, registers purchase and placement
	 * observers when a product id exists, and then starts either the native part directly or the
	 * permission and download path.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Log.wtf(LOG_TAG,"onCreate");
		super.onCreate(savedInstanceState);
		
		// The SDK has to be initialised with this activity before sharedInstance calls on
		// bfgPurchase are made below.
		if (mUseBFGSDK)
		{
			// initialize sdk with specific activity
			bfgManager.initializeWithActivity(this, savedInstanceState);
			
			// set the appstore
			bfgPurchase sharedPurchase = bfgPurchase.sharedInstance();
			// The appstore name comes from the shared purchase instance and is compared
			// case-insensitively, so "amazon" also matches.
			mIsAmazonVersion = bfgPurchase.sharedInstance().getAppstoreName().equalsIgnoreCase("Amazon");
			

			//
			// notification registration (Purchase)
			//
			if(!getProductID().isEmpty())
			{

				// Each second argument is the name of a public handler method further down, which
				// receives an NSNotification. The whole block, including billing setup, runs only
				// when getProductID is non-empty. That method returns an empty string in this
				// class, so a subclass has to override it for any of this to run.
				NSNotificationCenter.defaultCenter().addObserver(this, "onBFG_BillingInitSuccess", "NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED", null);
				NSNotificationCenter.defaultCenter().addObserver(this, "onBFG_BillingInitFailed", "NOTIFICATION_BILLING_INITIALIZE_FAILED", null);
				NSNotificationCenter.defaultCenter().addObserver(this, "onBFG_PurchaseProductInfo", "NOTIFICATION_PURCHASE_PRODUCTINFORMATION", null);
				NSNotificationCenter.defaultCenter().addObserver(this, "onBFG_PurchaseProductInfoFailed", "NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED", null);
				NSNotificationCenter.defaultCenter().addObserver(this, "onBFG_PurchaseAskUser", "NOTIFICATION_PURCHASE_ASKUSER", null);
				NSNotificationCenter.defaultCenter().addObserver(this, "onBFG_PurchaseFailed", "NOTIFICATION_PURCHASE_FAILED", null);
				NSNotificationCenter.defaultCenter().addObserver(this, "onBFG_PurchaseSucceed", "NOTIFICATION_PURCHASE_SUCCEEDED", null);
				NSNotificationCenter.defaultCenter().addObserver(this, "onBFG_PurchaseSucceedWithReceipt", "NOTIFICATION_PURCHASE_SUCCEEDED_WITH_RECEIPT", null);
				NSNotificationCenter.defaultCenter().addObserver(this, "onBFG_RestoreCompleted", "NOTIFICATION_RESTORE_COMPLETED", null);
				NSNotificationCenter.defaultCenter().addObserver(this, "onBFG_RestoreFailed", "NOTIFICATION_RESTORE_FAILED", null);
				NSNotificationCenter.defaultCenter().addObserver(this, "onBFG_RestoreSucceded", "NOTIFICATION_RESTORE_SUCCEEDED", null);
				NSNotificationCenter.defaultCenter().addObserver(this, "onBFG_PurchaseCancelled", "NOTIFICATION_PURCHASE_CANCELLED", null);

				//
				// notification registration (ad placements)
				//
				NSNotificationCenter.defaultCenter().addObserver(this, "onBFG_PlacementContentLoaded", "BFG_NOTIFICATION_PLACEMENT_CONTENT_LOADED", null);
				NSNotificationCenter.defaultCenter().addObserver(this, "onBFG_PlacementContentClosed", "BFG_NOTIFICATION_PLACEMENT_CONTENT_CLOSED", null);		
		
				// init billing service
				sharedPurchase.setupService(this);
				
				// The two stores report different purchase outcomes, so they register different
				// extra observers: revocation for Amazon, consumption success and failure for the
				// other store.
				if ( isAmazonVersion() )
				{
					System.out.println("GameActivity : Amazon version");
					NSNotificationCenter.defaultCenter().addObserver(this, "onBFG_PurchaseRevoked", "NOTIFICATION_PURCHASE_REVOKED", null);		
				}
				else
				{
					System.out.println("GameActivity : Google Play version");
					NSNotificationCenter.defaultCenter().addObserver(this, "onBFG_PurchaseConsumptionSucceeded", "NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED", null);
					NSNotificationCenter.defaultCenter().addObserver(this, "onBFG_PurchaseConsumptionFailed", "NOTIFICATION_PURCHASE_CONSUMPTION_FAILED", null);		
				}

			} 
		}
		//
		boolean permissionCheck = false;
		//for amazon we don't need to check dynamic rights
		if ( isAmazonVersion() )
		{
			// The Amazon path skips the runtime permission check and the expansion download and
			// starts the engine directly; initNativePart still tries to open an expansion zip
			// itself.
			this.initNativePart();
		}
		else
		{
			// When permissions are missing, verifyStoragePermissions starts an asynchronous
			// request and returns false, and the download then starts from
			// onRequestPermissionsResult.
			permissionCheck = verifyStoragePermissions(this);
			if (permissionCheck)
			{
				this.downloadXAPK();
			}
		}
	}

	/**
	 * Opens the main expansion zip for the installed version code. If it opens, the engine starts
	 * at once. Otherwise the download dashboard is shown and the downloader service is started,
	 * and the engine starts only when the service reports STATE_COMPLETED or says no download is
	 * needed.
	 */
	public void downloadXAPK()
	{
		// Patch version 0 is passed here, so only a main expansion file is looked up. Lookup
		// failures are logged and leave mExpansionFile null, which falls through to the download
		// path.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			mExpansionFile = APKExpansionSupport.getAPKExpansionZipFile(this, packageInfo.versionCode, 0);

		} catch (NameNotFoundException e) {
			System.out.println("GameActivity : version code not found!!!");
		} catch (IOException e) {
			System.out.println("GameActivity : APK EXPANSION FILE NOT FOUND WITH IO EXCEPTION!!!");
		}
		//no need to perform any additional validation here, because we also save assetFileDescriptors when obb's are loading
		if (null != mExpansionFile)
		{
			this.initNativePart();			
		}
		else
		{
			//-----------------------------------------------------------------------------		                       
            //start downloading files if we have internet connection only
			//
            //    Build the intent that launches this activity.  We use this intent for
            //    two purposes.  First, if we need to show the UI to start the download,
			//    this intent is used to restart the activity after the user
			//    completes the UI.  Second, this intent is used to create a
            //    PendingIntent that Android will use when the download service sends
            //    updates to the activity.
            //
            this.initializeDownloadUI(); 
			// NameNotFoundException from the downloader start is caught below; after logging, the
			// engine starts without a download.
			try {
				Intent launchIntent = this.getIntent();
				// This intent reopens this same activity class when the downloader notification is
				// tapped.
				Intent intentToLaunchThisActivityFromNotification = new Intent(this,
						this.getClass());
				// NEW_TASK together with CLEAR_TOP brings back the existing instance instead of
				// stacking a second copy of the activity on top of it.
				intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// The action and categories of the launching intent are copied, so the
				// notification reopens the activity the way the launcher did.
				intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

				if (launchIntent.getCategories() != null) {
					for (String category : launchIntent.getCategories()) {
						intentToLaunchThisActivityFromNotification.addCategory(category);
					}
				}
				
				// Build PendingIntent used to open this activity when user
				// taps the notification.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);


				// Returns NO_DOWNLOAD_REQUIRED when the files already exist; any other result
				// means the service is downloading or about to.
				int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
						pendingIntent, SampleDownloaderService.class);
				// While a download runs, this method returns and leaves the dashboard on screen;
				// onDownloadStateChanged finishes startup later.
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
				{                                                       
					this.initializeDownloadUI();
					return;
				}
			} catch (NameNotFoundException e) {
				Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
				e.printStackTrace();
			}
			// Reached when the service says no download is needed, or when the package lookup
			// failed.
			this.initNativePart();
		}
	}

	/**
	 * Builds the game screen and starts the native engine. It records this activity in gInstance,
	 * opens the expansion zip if needed and lists its .pak entries, marks the first launch in
	 * preferences, stacks the GL view, a hidden EditText and an optional newsletter button in one
	 * layout, and passes paths, language, orientation and version to context_.onCreate. It can be
	 * reached from onCreate, downloadXAPK, download completion or validation success, and each
	 * call replaces the content view and builds a new GL view and native context.
	 */
	public void initNativePart()
	{
		// With the native part turned off nothing is created, and context_ and mGLView stay null.
		if (!mUseNativePart)
			return;
		
        // gInstance has to be set first, because the static asset helpers and showInputDialog go
        // through it.
        gInstance = this;
        AssetManager am = this.getAssets(); 
        info_ = new AndroidInfo( this );
        int sdk_version = Build.VERSION.SDK_INT;
        String package_code_path = getPackageCodePath();
        String cache_path = getCacheDir().getAbsolutePath();
        // Reset before the null check, so the native side receives an empty string rather than a
        // stale path when external storage is unavailable.
        mExternalCachePath = "";
        //remeber external cache path
        if ( getExternalCacheDir() != null )
       		mExternalCachePath = getExternalCacheDir().getAbsolutePath();
      
        String files_path = getFilesDir().getAbsolutePath();
        
        mPakFiles = "";
        try
        {
        	// The zip may already be open from downloadXAPK; on the Amazon path, or after a
        	// download, it is opened here.
        	if (null == mExpansionFile)
        	{
	            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        		mExpansionFile = APKExpansionSupport.getAPKExpansionZipFile(this, packageInfo.versionCode, 0);
        	}
        	
        	if (null == mExpansionFile)
        	{
        		System.out.println("GameActivity: NO APK EXPANSION FILE FOUND!!!");        		
        	}
        	else
        	{
        		// Only entry names ending in ".pak" are collected. For entries "a.pak", "b.txt"
        		// and "c.pak" the result is "a.pak c.pak".
        		ZipEntryRO[] entries = mExpansionFile.getAllEntries();
        		// Used so a separator is added only between names, never before the first one.
        		boolean afterFirst = false;
        		 for ( ZipEntryRO ze : entries )
        		 {
        			 if ( ze.mFileName.endsWith(".pak") )
        			 {
        				//add separated string
        				 if ( afterFirst ) mPakFiles += " ";        				 
        				 afterFirst = true;        				 
        				 mPakFiles += ze.mFileName;
        			 }
        		 }
        	}
        }
        catch (NameNotFoundException e)
        {
            System.out.println("GameActivity : version code not found!!!");
		}
        catch (IOException e)
        {
            System.out.println("GameActivity : APK EXPANSION FILE NOT FOUND WITH IO EXCEPTION!!!");
        }
        
        //SAVE TO SHARED PREFERECES
        SharedPreferences aPref = this.getSharedPreferences(GameActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        // The flag is written once, only when the key is absent, with the string "true"; this
        // method never clears or overwrites it afterwards.
        if ( aPref != null )
        {
        	if ( !aPref.contains(kFirstLaunchTag) )
        	{
        		//save true!
        		SharedPreferences.Editor editor = aPref.edit();
        		editor.putString(kFirstLaunchTag, "true");
        		editor.commit();
        	}
        }

        // The layout is created before the views, because the newsletter button factory needs it
        // as its parent.
        mRelativeLayout = new RelativeLayout(this);
        
        //Relative Layout will contain two views, GLView and TextView(available via button click) to handle keyboard input 
        mGLView = new GLView( this );
        // The GL view is added first so that the EditText and the button, added after it, are
        // drawn on top of it.
        mRelativeLayout.addView(mGLView);
    	// The EditText stays fully transparent and hidden until showInputDialog makes it visible;
    	// it only serves as the target for soft-keyboard input.
    	mTextEdit = new EditText(this);    
		mTextEdit.setBackgroundColor(Color.TRANSPARENT); // Control becomes invisible
		mTextEdit.setTextColor(Color.TRANSPARENT);
		mTextEdit.setCursorVisible(false);
		mTextEdit.setVisibility(View.GONE);	
		// This activity is the TextWatcher, so typed text reaches the native side through
		// afterTextChanged.
		mTextEdit.addTextChangedListener(this);
		
		// only get OnEditorActionEvent if soft keyboard actually used
		mTextEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	          // Hardware Enter or the IME Done action both report OnDonePressed to the native
	          // side.
	          @Override
	          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			  
	        	 // event is null for pure IME actions, so the null check keeps a Done action
	        	 // without a key event from throwing.
	        	 if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE)
	             {
		            // accept button handling
		    	    context_.OnDonePressed();
	             }
	             // Returning false leaves the action unconsumed, so the system still applies its
	             // default handling after the native side has been told.
	             return false;
	          }
	      });

		// Single-line mode makes the keyboard offer an action key instead of a newline.
		mTextEdit.setSingleLine();
		mRelativeLayout.addView(mTextEdit);

    	// create newsletter button    	
		mNewsletterButton = this.createNewsletterButton(mRelativeLayout); 
    	// createNewsletterButton returns null in this class, so the button exists only when a
    	// subclass supplies one.
    	if ( mNewsletterButton != null )
    	{
	    	mNewsletterButton.setVisibility(View.GONE);
	    	mNewsletterButton.setEnabled(false);
	    	mNewsletterButton.setOnClickListener( new View.OnClickListener() {
	    		@Override
	    		public void onClick(View arg0) 
	    		{
	    			displayNewsletter();
	    		}
	    	});
        }    	
    	
        //
        setContentView(mRelativeLayout);
        
        // Applies to SDK levels above GINGERBREAD_MR1. The method is looked up by reflection, and
        // any failure is only logged.
        if ( sdk_version > Build.VERSION_CODES.GINGERBREAD_MR1 )
        {
    	    try 
    	    {
    	         // Keeping the EGL context across pauses means GL resources survive onPause and do
    	         // not have to be rebuilt on resume.
    	         Method m = mGLView.getClass().getMethod("setPreserveEGLContextOnPause", boolean.class);
    	         m.invoke(mGLView, true);   	    	 
            }
    	    catch (Exception exc)
    	    {
    	    	Log.wtf(LOG_TAG,"GLView::setPreserveEGLContextOnPause exception "+exc.toString());
    	    }
        }

        //
        //keep the screen on and go fullscreen
        //
        Window w = getWindow();
        // The screen stays on while this window is visible, and the status bar is hidden.
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    	// Only the language code of the current locale is passed to the native side.
    	Locale current = getResources().getConfiguration().locale;
    	String curLang = current.getLanguage();
        
		System.out.println("GameActivity : onCreate for native context");		
        // The native context belongs to the GL view, so it can only be fetched after the view has
        // been created above.
        context_ = mGLView.getNativeContext();

    	// Stays empty if the package lookup fails, and the native side then receives an empty
    	// version name.
    	String versionName = "";
    	try 
    	{
    	    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    	    versionName = packageInfo.versionName;
    	} 
    	catch (NameNotFoundException e) 
    	{
    	    e.printStackTrace();
    	}
        
        // The final true and the current orientation are passed straight through; this call must
        // come after the layout is set, because the native side may use the GL view.
        context_.onCreate( am, info_, sdk_version, package_code_path, cache_path, 
        		mExternalCachePath, files_path, curLang, getResources().getConfiguration().orientation, true, versionName );
	}
	
    // ---------------------------------------------------------------
	// onWindowFocusChanged
    // ---------------------------------------------------------------	
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);

	    // Flags are reapplied each time focus returns, because the system can show the bars again
	    // while focus is elsewhere.
	    if (hasFocus) {
	        // Hiding the navigation bar is the only flag on older devices; SDK 16 and later add
	        // layout and status-bar hiding, and SDK 19 and later add sticky immersive mode.
	        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                      | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
	                      | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
	        }

	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	    }
	}	
	    
    // ---------------------------------------------------------------
	// onStart
    // ---------------------------------------------------------------	
	@Override
	public void onStart() 
	{
		// IF YOU USE THE EXPANSION FILE YOU PROBABLY HAVE TO USE THIS
		Log.v(LOG_TAG, "onStart");

		// The downloader stub exists only once the download UI has been created, and it must
		// connect on every start to receive state updates again.
		if (null != mDownloaderClientStub) 
		{
	        mDownloaderClientStub.connect(this);
		}
		
		super.onStart();
        
		// Forwarding waits until initNativePart has created the native context; during a download
		// only the stub connects.
		if ( mUseNativePart && context_ != null )
		{
		  context_.onStart();

		  if ( mUseBFGSDK )
		  {
			  bfgPurchase sharedPurchase = bfgPurchase.sharedInstance();
			  String appstore = sharedPurchase.getAppstoreName();

			  // begin interprocess service connection only in the amazon version and if full version not purchased yet
			  if (isAmazonVersion() 
				  && !getProductID().isEmpty()
				  && !isFullVersion())
			  {
					// Only the Amazon build starts the billing service here, and only when a
					// product id exists and the full version has not been bought.
					// startUsingService succeeding is what sets mBillingAvailable on that path.
					if (!sharedPurchase.startUsingService())
					{
						System.out.println("GameActivity: BILLING SERVICE UNAVAILABLE!!! " + appstore);
					}
					else {
						System.out.println("GameActivity: BILLING SERVICE AVAILABLE" );
						mBillingAvailable = true;
						if ( bfgPurchase.sharedInstance().acquireProductInformation(getProductID()) )
						{
							System.out.println("GameActivity : acquireProductInformation ok" );
						}
						else
						{
							System.out.println("GameActivity : acquireProductInformation failed" );
						}
					}
			  }
		  } 
		}
	} 
    // ---------------------------------------------------------------
	// onResume
    // ---------------------------------------------------------------	
	@Override
	protected void onResume() 
	{
		// Resumes the GL view before the native context, the reverse of the order used in onPause.
		Log.v(LOG_TAG, "onResume");
		super.onResume();
		// The GL view is tested for null but context_ is not; both are created together in
		// initNativePart, so they are either both set or both unset.
		if (mUseNativePart && null != mGLView)
		{
			mGLView.onResume();
			context_.onResume();
		}
		
		//resume billing service
		if ( mUseBFGSDK )
		{
			// Billing resumes only when it was made available earlier, either in onStart for
			// Amazon or in onBFG_BillingInitSuccess otherwise.
			if ( mBillingAvailable )
			{
				if ( !getProductID().isEmpty() )
				{
					bfgPurchase sharedPurchase = bfgPurchase.sharedInstance();
					sharedPurchase.resumeUsingService();
				}
			}
		}
	}	

	// ---------------------------------------------------------------
	// onPause
    // ---------------------------------------------------------------		
	@Override
	protected void onPause() 
	{
		// The native context is paused before the GL view, and both happen before super.onPause.
		Log.v(LOG_TAG, "onPause");
		// Skipped when setPauseGlThreadFlag(false) was called or the engine has not started yet.
		if ( mPauseGlThread && context_ != null && null != mGLView) {
       		context_.onPause();
       		mGLView.onPause();	
		}
		
		//pause service
		if ( mUseBFGSDK )
		{
		  // Mirrors onResume: the billing service is stopped on each pause and resumed on the next
		  // resume.
		  if ( mBillingAvailable )
		  {
			  if ( !getProductID().isEmpty() )
			  {
				  bfgPurchase sharedPurchase = bfgPurchase.sharedInstance();
				  sharedPurchase.stopUsingService();
			  }
		  }
		}
	   
		super.onPause();
	}	 
	// ---------------------------------------------------------------
	// onStop
	// ---------------------------------------------------------------	
	@Override
	public void onStop() 
	{
		// The stub disconnects so that the downloader service stops sending updates to a stopped
		// activity; onStart connects it again.
		Log.v(LOG_TAG, "onStop");
	    // The stub is the latest one created by initializeDownloadUI.
	    if (null != mDownloaderClientStub) 
	    {
			mDownloaderClientStub.disconnect(this);
		}

		if ( context_ != null )
			context_.onStop();
		
		super.onStop();
	}
	// ---------------------------------------------------------------	
	// onDestroy
	// ---------------------------------------------------------------
	@Override
	public void onDestroy() 
	{
		// Tears down the billing service first, then tells any running validation task to stop,
		// then destroys the native context.
		Log.v(LOG_TAG, "onDestroy");
		//end interprocess service connection 
		if ( mUseBFGSDK )
		{
			// cleanupService runs under the same conditions that started the service, so it is not
			// called when billing was never available.
			if ( mBillingAvailable )
			{
				if ( !getProductID().isEmpty() )
				{
					bfgPurchase sharedPurchase = bfgPurchase.sharedInstance();
					sharedPurchase.cleanupService();
				}
			}
		}
		
		//just in case
	    this.mCancelValidation = true;
	    // Setting mCancelValidation above makes a running CRC loop return at its next chunk, so it
	    // stops reading the expansion file once the activity is gone.
	    if ( context_ != null )
	    {
	        context_.onDestroy();
	    }
		super.onDestroy();
	}
	// ---------------------------------------------------------------
	// onBackPressed
	// ---------------------------------------------------------------
	@Override
	public void onBackPressed() 
	{	
		// super.onBackPressed is not called, so Back never finishes the activity here; the native
		// side decides what Back means.
		if ( context_ != null )
		{
		  context_.onBackPressed();
		}
		

		// A visible newsletter button is hidden and disabled on Back, in addition to the native
		// handling.
		if ( mNewsletterButton != null )
		{
			if (mNewsletterButton.getVisibility() == View.VISIBLE )
			{
				mNewsletterButton.setVisibility(View.GONE);
				mNewsletterButton.setEnabled(false);
			}
		}
	}

	// ---------------------------------------------------------------
	// onConfigurationChanged
	// ---------------------------------------------------------------
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// ignore orientation change because I am handling it myself

		System.out.println("GameActivity : onConfigurationChanged");
		
		// Only the orientation is forwarded; the native side handles it itself, and the activity
		// is not recreated.
		super.onConfigurationChanged(newConfig);
		// Configuration changes that arrive before the engine exists are ignored.
		if ( context_ != null )
		{
		  context_.onOrientationChanged(newConfig.orientation);
		}
		
	}	
	// ---------------------------------------------------------------
	// onActivityResult 
	// ---------------------------------------------------------------	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// REQUEST_PERMISSIONS_CODE is used when the settings screen is opened. Coming back from
		// settings re-checks and re-prompts; the download itself starts from
		// onRequestPermissionsResult.
		if (requestCode == REQUEST_PERMISSIONS_CODE)
		{
			// The return value is ignored here; a still-missing permission starts another request
			// through verifyStoragePermissions.
			this.verifyStoragePermissions(this);
		}
		else
		{
			// Every other request code is offered to the purchase library, which reports whether
			// the result belonged to it.
			bfgPurchase sharedPurchase = bfgPurchase.sharedInstance();
			if (!sharedPurchase.handleActivityResult(requestCode, resultCode, data))
			{
				System.out.println("GameActivity :unhandled activity result received");
			}
		}
	}
	// ---------------------------------------------------------------
	// onLowMemory
	// ---------------------------------------------------------------
	@Override
	public void onLowMemory() {
		
		// Lets the native side release memory before the activity passes the warning to the base
		// class.
		Log.v(LOG_TAG, "on low memory");
		if ( context_ != null )
		{
		  context_.onMemoryWarning();
		}
		super.onLowMemory();
	}	
	
	// ---------------------------------------------------------------
	// runOnGLThread
	// ---------------------------------------------------------------
	public void runOnGLThread(final Runnable pRunnable) 
	{
		// Runs the task on the GL view's render thread. mGLView must already exist, so this only
		// works after initNativePart.
		mGLView.queueEvent(pRunnable);
	}
	// ---------------------------------------------------------------
	// getInstance
	// ---------------------------------------------------------------
	public static GameActivity getInstance() 
	{
	 	// Null until initNativePart runs; static callers such as FreeAssetDescriptor depend on it.
	 	return gInstance;
	}
	// ---------------------------------------------------------------
	// executeUrl
	// ---------------------------------------------------------------
	public void executeUrl(String url) 
	{
		// Opens the URL in whatever app handles ACTION_VIEW for it. startActivity throws if no app
		// can handle it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}
	// ---------------------------------------------------------------
	// showSystemMessage
	// ---------------------------------------------------------------
	public void showSystemMessage(final String msg, final String caption) 
	{
		// Shown on the UI thread whatever thread calls this.
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// Built on GameActivity.this, so the dialog belongs to this activity's window; its
				// single OK button only dismisses it.
				AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
				builder.setMessage(msg).setTitle(caption);
				builder.setPositiveButton(bfgUtils.getStringFromRes( "ok" ), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}

				});
				builder.create().show();
			}
		});
	}
	// ---------------------------------------------------------------
	// activate and deactivate native android software keyboard
	// ---------------------------------------------------------------
	public void showInputDialog(String content, boolean activate)
	{
		
		// Can be called from any thread; the view work is posted to the UI thread below.
		System.out.println("GameActivity : showInputDialog");
		// Recorded at once on the calling thread, so isSoftKbActive reports the requested state
		// before the UI thread has applied it.
		mSoftKeyboardActive = activate;
		
		// Local class that carries the text and the show or hide choice onto the UI thread,
		// because views may only be changed there.
		final class SoftKeyboardRequest implements Runnable {
			public String mText;
			public boolean mActivateKeyboard;
			
			@Override
			public void run() {
				
			      // Show path: the text is set before the view becomes visible, so
			      // afterTextChanged does not forward this initial text to the native side.
			      if (mActivateKeyboard)
			      {
			    	  Log.wtf(LOG_TAG, "Show sw kb");
				      InputMethodManager mgr = (InputMethodManager)GameActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);			  

				      // The starting content is the text the caller passed in.
				      mTextEdit.setText(mText);
					  mTextEdit.setVisibility(View.VISIBLE);
					  mTextEdit.requestFocus();
					  // SHOW_FORCED asks for the keyboard even though the focus did not come from
					  // a user touch.
					  mgr.showSoftInput(mTextEdit, InputMethodManager.SHOW_FORCED);					  
			      }
			      else
			      {
			    	  Log.wtf(LOG_TAG, "Hide sw kb");
					  // Hide path: the IME is dismissed by the EditText's window token, and the
					  // window is set to keep the keyboard hidden.
					  InputMethodManager mgr = (InputMethodManager)gInstance.getSystemService(Context.INPUT_METHOD_SERVICE);			  
					  mgr.hideSoftInputFromWindow(mTextEdit.getWindowToken(), 0);
					  // Focus moves to the layout before the EditText is set to GONE, so the
					  // hidden view does not keep input focus.
					  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					  mRelativeLayout.requestFocus();
					  mTextEdit.setVisibility(View.GONE);					  
			      }
			}
 		}
		
		// The request takes the flag recorded above, not the parameter directly, although the two
		// have the same value.
		SoftKeyboardRequest requestRun = new SoftKeyboardRequest();
		requestRun.mText = content;
		requestRun.mActivateKeyboard = mSoftKeyboardActive;    
		
		//execute request on the UI thread
		gInstance.runOnUiThread(requestRun);    
	}
 
	/**
	 * Closes and forgets the cached descriptor for asset_name. It does nothing when no expansion
	 * zip is open or the name is not cached, and gInstance must already be set.
	 */
	public static void FreeAssetDescriptor(String asset_name)
	{
		// Descriptors are only ever cached while an expansion zip is open, so without one there is
		// nothing to free.
		if ( gInstance.mExpansionFile != null )
		{
			try
			{
				// The entry is removed only after close succeeds; when close throws IOException,
				// the closed descriptor stays in the map.
				AssetFileDescriptor aFD = gInstance.mAssetsFileDescriptors.get( asset_name );
				if ( aFD != null )
				{
					// Closing releases the descriptor that GetAssetsFileDescriptorData opened for
					// this entry.
					aFD.close();
					gInstance.mAssetsFileDescriptors.remove(asset_name);
				}
			}
			catch (IOException e) 
			{
				Log.w(LOG_TAG, "FreeAssetDescriptor exception---------------------- " + asset_name);
				e.printStackTrace();
			}
			catch (NullPointerException e) 
			{
				Log.e(LOG_TAG, "NullPointerException at FreeAssetDescriptor " + asset_name + " : " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the file descriptor, start offset and length of an expansion-zip entry, for the
	 * native side to read directly. It returns null when no zip is open or the entry is not found.
	 * Results are cached per name, so repeated calls return the same descriptor until
	 * FreeAssetDescriptor is called.
	 */
	public static Object GetAssetsFileDescriptorData(String asset_name)
	{
			// On the Amazon path with no expansion zip, every lookup returns null.
			if ( gInstance.mExpansionFile != null )
			{
				try
				{
					// Cache hit: the stored descriptor is reused, so no second descriptor is
					// opened for the same entry.
					AssetFileDescriptor aFD = gInstance.mAssetsFileDescriptors.get( asset_name );
					if ( aFD != null )
					{
						AssetsFileDescriptorData data = new AssetsFileDescriptorData();
						data.FD = aFD.getFileDescriptor();
						data.Offset = aFD.getStartOffset();
						data.Length = aFD.getLength();
						return data;
					}
					else
					{
						// Cache miss: the zip library opens a descriptor for the entry and returns
						// null when it cannot.
						AssetFileDescriptor assets_fd = gInstance.mExpansionFile.getAssetFileDescriptor(asset_name);
						if ( assets_fd != null )
						{
							// Stored before returning, so the caller owns one open descriptor per
							// name until it calls FreeAssetDescriptor.
							gInstance.mAssetsFileDescriptors.put(asset_name, assets_fd);
							AssetsFileDescriptorData file_data = new AssetsFileDescriptorData();
							file_data.FD = assets_fd.getFileDescriptor();
							file_data.Offset = assets_fd.getStartOffset();
							file_data.Length = assets_fd.getLength();
							return file_data;
						} 
					}
				}
				catch (NullPointerException e) 
				{
					Log.e(LOG_TAG, "NullPointerException at GetAssetFileDescriptorByName " + asset_name + " : " + e.getMessage());
					e.printStackTrace();						
				}
			}	
			// Reached when no zip is open, the entry is missing, or a NullPointerException was
			// caught.
			return null;
	}
	
	// ---------------------------------------------------------------
	// native soft keyboard onDone pressed logic (TextWatcher interface)
	// ---------------------------------------------------------------
	@Override
	public void afterTextChanged(Editable s) 
	{
	   // Only changes made while the keyboard EditText is visible are sent, so setText in the show
	   // path and edits while it is hidden are not reported to the native side.
	   if (mTextEdit.getVisibility() == View.VISIBLE)
	   {
		   if (context_ != null)
		   {	
		     context_.OnEditTextChanged(s.toString());
		   }
	   }
	}

	/**
	 * Not used; the TextWatcher interface requires this method, and afterTextChanged already
	 * carries the full text.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	// ---------------------------------------------------------------
	// DOWNLOADER INTERFACE
	// ---------------------------------------------------------------
	/* PROGRESS BAR STUFF */

	private IStub mDownloaderClientStub;
	/**
	 * Proxy to the downloader service; it is null until onServiceConnected, and the dashboard
	 * buttons call it without a check.
	 */
	private IDownloaderService mRemoteService;

	/**
	 * The dashboard views below are found in initializeDownloadUI and only exist while the
	 * download layout is the content view.
	 */
	private ProgressBar mPB;

	private TextView mStatusText;
	private TextView mProgressFraction;
	private TextView mProgressPercent;
	private TextView mAverageSpeed;
	private TextView mTimeRemaining;

	/**
	 * Dashboard panel shown or hidden according to the download state.
	 */
	private View mDashboard;
	private View mCellMessage;
	private ImageView mBackground;

	private Button mPauseButton;
	private Button mWiFiSettingsButton;
	private Button mNewsletterButton;

	private RelativeLayout mRelativeLayout;
	/**
	 * Polled by the CRC validation loop after each chunk; once set, the loop stops.
	 */
	private boolean mCancelValidation;

	/**
	 * True when the dashboard's button acts as a resume button; kept in step with its label by
	 * setButtonPausedState.
	 */
	private boolean mStatePaused;
	/**
	 * Last download state handled by setState; it starts at 0, so a first state with value 0 would
	 * not be reported.
	 */
	private int mState;

	/**
	 * Called when the downloader service binds. It wraps the messenger in a service proxy, then
	 * gives the service this client's messenger so that state and progress updates come back here.
	 */
	@Override
	public void onServiceConnected(Messenger m) {
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
	    // Without this call the service would have no channel to reach onDownloadStateChanged or
	    // onDownloadProgress.
	    mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

    /**
     * Maps each downloader state to three settings: whether the dashboard is shown, whether the
     * cellular-permission message is shown, and whether the button offers resume or pause.
     */
    @Override
	public void onDownloadStateChanged(int newState) {
		// setState runs first so that its toast and status text appear even for STATE_COMPLETED,
		// which returns early below.
		setState(newState);
		boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        // Failures hide the dashboard. States that need cellular permission show only the cellular
        // message. Other pauses keep the dashboard and switch the button to resume.
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
                // STATE_IDLE means the service is listening, so it's
                // safe to start making calls via mRemoteService.
                paused = false;
                break;
            case IDownloaderClient.STATE_CONNECTING:
            case IDownloaderClient.STATE_FETCHING_URL:
                showDashboard = true;
                paused = false;
                break;
            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                showDashboard = true;
                break;

            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                paused = true;
                showDashboard = false;
                break;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                showDashboard = false;
                paused = true;
                showCellMessage = true;
                break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                break;

            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                break;
            // Completion starts the engine, which replaces the download layout, so no dashboard
            // views are updated afterwards.
            case IDownloaderClient.STATE_COMPLETED:
            	this.initNativePart();
                return;
            // Any state not listed, for example waiting for Wi-Fi, is treated as paused with the
            // dashboard visible.
            default:
                paused = true;
                showDashboard = true;
        }
        // Visibility is only set when it changes, which avoids redundant layout passes on frequent
        // state reports.
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (mDashboard.getVisibility() != newDashboardVisibility) {
            mDashboard.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) {
            mCellMessage.setVisibility(cellMessageVisibility);
        }

        setButtonPausedState(paused);
	}
    
	/**
	 * Updates speed, time remaining, the progress bar, the percentage and the byte fraction. The
	 * CRC validation task also calls it to show its own progress.
	 */
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		mAverageSpeed.setText(getString(R.string.kilobytes_per_second,
				Helpers.getSpeedString(progress.mCurrentSpeed)));
		mTimeRemaining.setText(getString(R.string.time_remaining,
			Helpers.getTimeRemaining(progress.mTimeRemaining)));

		// Byte counts are shifted right by 8, that is divided by 256, so that large sizes fit into
		// the int range of the ProgressBar. A 1,000,000-byte total gives a maximum of 3906.
		mPB.setMax((int) (progress.mOverallTotal >> 8));
		mPB.setProgress((int) (progress.mOverallProgress >> 8));
		// Integer percentage; for example 250,000 of 1,000,000 bytes gives 25%. The total must be
		// non-zero, otherwise the long division throws.
		mProgressPercent.setText(Long.toString(progress.mOverallProgress
				* 100 / progress.mOverallTotal)
				+ "%");
		mProgressFraction.setText(Helpers.getDownloadProgressString
			(progress.mOverallProgress,
				progress.mOverallTotal));
	}

	/**
	 * Records the new state and, only when it differs from the last one, shows "Failed" or
	 * "Paused" with a toast that explains the state, so repeated reports of the same state show no
	 * repeated toasts.
	 */
	private void setState(int newState) {
		// Completed, downloading and connecting states change mState but show no message.
		if (mState != newState) {
			mState = newState;
			switch (newState)
			{
			case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
	        case IDownloaderClient.STATE_FAILED_FETCHING_URL:
	        case IDownloaderClient.STATE_FAILED_UNLICENSED:			
			case IDownloaderClient.STATE_FAILED_CANCELED:
			{
				mProgressFraction.setText("Failed");
	            Toast.makeText(this, Helpers.getDownloaderStringResourceIDFromState(newState), Toast.LENGTH_LONG).show();
			}
			break;
			//--
			case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
			case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
			case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
			case IDownloaderClient.STATE_PAUSED_ROAMING:
			case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
			case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
	        case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
			case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			{
				mProgressFraction.setText("Paused");
				Toast.makeText(this, Helpers.getDownloaderStringResourceIDFromState(newState), Toast.LENGTH_LONG).show();
			}
			}				
		}
	}

	/**
	 * The button shows Resume when paused and Pause otherwise; its click handler reads
	 * mStatePaused to decide which request to send.
	 */
	private void setButtonPausedState(boolean paused) {
		mStatePaused = paused;
		int stringResourceID = paused ? R.string.text_button_resume :
				R.string.text_button_pause;
		mPauseButton.setText(stringResourceID);
	}

	/**
	 * Go through each of the APK Expansion files defined in the structure above
	 * and determine if the files are present and match the required size.
	 * 
	 * @return true if they are present.
	 */
	private boolean expansionFilesDelivered() {
		for (XAPKFile xf : xAPKS) {
			String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
			if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
				return false;
		}
		return true;
	}

	/**
	 * Go through each of the Expansion APK files and open each as a zip file.
	 * Calculate the CRC for each file and report a failure if any fail to match.
	 */
	void validateXAPKZipFiles() {
		// Checks each expansion file on a background thread: it must exist with the expected size,
		// and each zip entry's CRC32 must match the zip directory. Progress appears on the
		// download dashboard. A match starts the engine, and a mismatch offers only a button that
		// closes the activity.
		AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the background work: it shows the dashboard and
				// turns the pause button into a cancel button for the verification.
				mDashboard.setVisibility(View.VISIBLE);
				mCellMessage.setVisibility(View.GONE);
				mStatusText.setText(R.string.text_verifying_download);
				// Cancelling only sets the flag; the background loop checks it after each chunk
				// and returns true, so onPostExecute treats a cancelled check as passed.
				mPauseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mCancelValidation = true;
					}
				});
				mPauseButton.setText(R.string.text_button_cancel_verify);

				super.onPreExecute();
	}

			@Override
			protected Boolean doInBackground(Object... params) {
				// Each file in xAPKS, main and patch, must pass; the first missing, short or
				// mismatching file ends the task with false.
				for (XAPKFile xf : xAPKS) {
					String fileName = Helpers.getExpansionAPKFileName(GameActivity.this,
							xf.mIsMain, xf.mFileVersion);
					// The last argument false makes the check strict about size, so a file of the
					// wrong size counts as not delivered.
					if (false == Helpers.doesFileExist(GameActivity.this, fileName,
							xf.mFileSize, false))
						return false;
					// Turns the bare expansion file name into its full path on storage before it
					// is opened as a zip.
					fileName = Helpers
							.generateSaveFileName(GameActivity.this, fileName);
					ZipResourceFile zrf;
					// One 256 KiB buffer per file is reused for every read; a 600 KiB entry is
					// read as 256 KiB, 256 KiB and 88 KiB.
					byte[] buf = new byte[1024 * 256]; //256k chunks
					try {
						zrf = new ZipResourceFile(fileName);
						ZipEntryRO[] entries = zrf.getAllEntries();
						/**
						 * First calculate the total compressed length
						 */
						long totalCompressedLength = 0;
						// The compressed total sets both the progress maximum and the starting
						// number of remaining bytes for the estimates.
						for (ZipEntryRO entry : entries) {
							totalCompressedLength += entry.mCompressedLength;
						}
						float averageVerifySpeed = 0;
						long totalBytesRemaining = totalCompressedLength;
						long timeRemaining = 0;
						/**
						 * Then calculate a CRC for every file in the Zip file,
						 * comparing it to what is stored in the Zip directory.
						 * Note that for compressed Zip files we must extract
						 * the contents to do this comparison.
						 */
						for (ZipEntryRO entry : entries) {
							// Entries whose stored CRC is -1 are skipped, so only entries with a
							// CRC are checked.
							if (-1 != entry.mCRC32) {
								long length = entry.mUncompressedLength;
								CRC32 crc = new CRC32();
								DataInputStream dis = null;
								try {
									dis = new DataInputStream(
											zrf.getInputStream(entry.mFileName));

									/**
									 * Verify that the CRC matches the value
									 * calculated by reading in the uncompressed
									 * bytes and calculating the CRC in the code
									 * below; progress is published to the dashboard.
									 */																		
									long startTime = SystemClock.uptimeMillis();									
									
									while (length > 0)
									{										
										// Each read takes a full buffer or whatever is left of the
										// entry's uncompressed length, whichever is smaller.
										int seek = (int) (length > buf.length ? buf.length
												: length);
										dis.readFully(buf, 0, seek);
										crc.update(buf, 0, seek);
										length -= seek;
										long currentTime = SystemClock.uptimeMillis();
										long timePassed = currentTime - startTime;
										// When less than a millisecond has passed, no speed sample
										// is taken and no progress is published, which avoids a
										// division by zero.
										if (timePassed > 0) {
											float currentSpeedSample = (float) seek
													/ (float) timePassed;
											// Exponential smoothing keeps the estimate steady.
											// With an average of 100 bytes/ms and a sample of 200,
											// the new average is 0.005 × 200 + 0.995 × 100 =
											// 100.5. The first sample becomes the average
											// directly.
											if (0 != averageVerifySpeed) {
												averageVerifySpeed = SMOOTHING_FACTOR
														* currentSpeedSample
														+ (1 - SMOOTHING_FACTOR)
														* averageVerifySpeed;
											} else {
												averageVerifySpeed = currentSpeedSample;
											}
											totalBytesRemaining -= seek;
											// Remaining time in milliseconds; 1,000,000 bytes
											// remaining at 100.5 bytes/ms gives about 9950.
											timeRemaining = (long) (totalBytesRemaining / averageVerifySpeed);
											this.publishProgress(new DownloadProgressInfo(
													totalCompressedLength,
													totalCompressedLength
															- totalBytesRemaining,														
													timeRemaining,
													averageVerifySpeed));
										}
										// The timer restarts after every chunk, so each speed
										// sample covers a single read.
										startTime = currentTime;
										// The flag can be set by the cancel button or by
										// onDestroy.
										if (mCancelValidation)
											return true;
									}
									// crc.getValue is compared with the CRC stored in the zip
									// directory; any difference fails the whole validation.
									if (crc.getValue() != entry.mCRC32) {
										Log.e("LVLDL",
												"CRC does not match for entry: "
														+ entry.mFileName);
										Log.e("LVLDL",
												"In file: "
														+ entry.getZipFileName());
										return false;
									}
								} finally {
									if (null != dis) {
										dis.close();
									}
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				}
				return true;
			}

			@Override
			protected void onProgressUpdate(DownloadProgressInfo... values) {
				// Progress is drawn with the same dashboard code used for the real download.
				onDownloadProgress(values[0]);
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Success starts the engine, which replaces the dashboard layout.
				if (result)
				{
					initNativePart();
				}
				else
				{
					mDashboard.setVisibility(View.VISIBLE);
					mCellMessage.setVisibility(View.GONE);
					mStatusText.setText(R.string.text_validation_failed);
					// After a failure the only choice is to close the activity, because the button
					// now calls finish.
					mPauseButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					});
					mPauseButton.setText(android.R.string.cancel);
				}
				super.onPostExecute(result);
			}

		};

		validationTask.execute(new Object());
	}

	/**
	 * Describes one expected expansion file: whether it is the main or the patch file, the app
	 * version it belongs to, and its exact size in bytes, used by the existence and size checks.
	 */
	private static class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	/**
	 * Connects a new downloader stub and shows the download dashboard layout, then finds its views
	 * and wires its buttons. The views found here replace any earlier ones, because setContentView
	 * inflates a fresh layout.
	 */
	private void initializeDownloadUI() {
		// downloadXAPK calls this twice; the stub it replaces is let go so onStop can release the new one
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.disconnect(this);
		}
		// The stub routes service messages to this activity's IDownloaderClient methods.
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
				SampleDownloaderService.class);
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.connect(this);
		}
		// Replaces any earlier content view, so the game layout must be created again by
		// initNativePart afterwards.
		setContentView(R.layout.main);

		mPB = findViewById(R.id.progressBar);
		mStatusText = findViewById(R.id.statusText);
		mProgressFraction = findViewById(R.id.progressAsFraction);
		mProgressPercent = findViewById(R.id.progressAsPercentage);
		mAverageSpeed = findViewById(R.id.progressAverageSpeed);
		mTimeRemaining = findViewById(R.id.progressTimeRemaining);
		mDashboard = findViewById(R.id.downloaderDashboard);
		mCellMessage = findViewById(R.id.approveCellular);
		mPauseButton = findViewById(R.id.pauseButton);
		mWiFiSettingsButton = findViewById(R.id.wifiSettingsButton);

		// Sends pause or resume to the service based on mStatePaused, then flips the button at
		// once instead of waiting for the next state report.
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mStatePaused) {
					mRemoteService.requestContinueDownload();
				} else {
					mRemoteService.requestPauseDownload();
				}
				setButtonPausedState(!mStatePaused);
			}
		});

		mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});

		// Shown with the cellular-permission message; allows the download over mobile data and
		// resumes it.
		Button resumeOnCell = findViewById(R.id.resumeOverCellular);
		// The flag is set before the resume request so that the download continues over mobile
		// data.
		resumeOnCell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mRemoteService
						.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
				mRemoteService.requestContinueDownload();
				mCellMessage.setVisibility(View.GONE);
			}
		});

		((CropImageView) findViewById(R.id.background)).setOffset(0, 1);
	}
    // public jni methods
	public boolean isSoundPlayingAllowed() {
		
		// Sound is allowed only in normal ringer mode; silent and vibrate modes both return false.
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		return am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		
	}
	
    /**
     * The bfglib connectivity check, called with false; unlike isOnline, it does not query
     * ConnectivityManager here.
     */
    public boolean checkForInternetConnection() {
    	return bfgManager.sharedInstance().checkForInternetConnection( false );
	}

    // utils
    public boolean isOnline() {
    	    // Counts a network that is still connecting as online; isNetworkConnected further down
    	    // only requires that an active network exists.
    	    ConnectivityManager cm = (ConnectivityManager)getSystemService( Context.CONNECTIVITY_SERVICE );

    	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
    
    //for native part
    public String getProductID()
    {
    	// Empty in this class, which disables purchase setup and every product match; a subclass
    	// has to override it with a real product id.
    	return "";
    }
    
    /**
     * Returns false here, so the Amazon billing start in onStart is never skipped on account of a
     * purchase unless a subclass overrides this method.
     */
    public boolean isFullVersion()
    {
    	return false;
    }
    
    /**
     * Read from the flag set in onCreate, so it is only meaningful after onCreate has run.
     */
    public boolean isAmazonVersion()
    {
    	return mIsAmazonVersion;
    }
    
    // billing notifications
	public void onBFG_BillingInitSuccess(NSNotification notification) {
		
		System.out.println("GameActivity : onBFG_BillingInitSuccess");
		
		// On the Amazon build the service was already started in onStart, so only other stores
		// start it here and record whether it started.
		if ( !this.isAmazonVersion() )
		{
			bfgPurchase sharedPurchase = bfgPurchase.sharedInstance();

			mBillingAvailable = sharedPurchase.startUsingService();
		}
		
		// When billing is available, the product details are requested and a restore is started,
		// so an earlier purchase reaches the native side through the restore callbacks.
		if (mBillingAvailable)
		{
			if ( bfgPurchase.sharedInstance().acquireProductInformation(getProductID()) )
			{
				System.out.println("GameActivity : acquireProductInformation ok" );
			} 
			else
			{
				System.out.println("GameActivity : acquireProductInformation failed" );
			}
			bfgPurchase.sharedInstance().restorePurchase(getProductID());
	    } else
	    {
		   System.out.println("GameActivity : billing not available" );
	    }
	}

	/**
	 * Marks billing as unavailable, which makes onResume, onPause and onDestroy skip the billing
	 * service.
	 */
	public void onBFG_BillingInitFailed(NSNotification notification) {
		System.out.println("GameActivity : onBFG_BillingInitFailed");
		
		mBillingAvailable = false;
	}

	public void onBFG_PurchaseProductInfo(NSNotification notification) {
		String psProduct = (String)notification.getObject();
		System.out.println("GameActivity : onBFG_PurchaseProductInfo : " +  psProduct);
		
		
		// The Amazon build restores purchases only after product information has arrived; other
		// stores restore in onBFG_BillingInitSuccess instead.
		if ( this.isAmazonVersion() )
		{
			//restore purchases
			bfgPurchase.sharedInstance().restorePurchase();
		}
    }

	public void onBFG_PurchaseProductInfoFailed(NSNotification notification) {
	    System.out.println("GameActivity : onBFG_PurchaseProductInfoFailed");
	}
    
	public void onBFG_PurchaseAskUser(NSNotification notification) {
		String psProduct = (String)notification.getObject();
    	System.out.println("GameActivity : onBFG_PurchaseAskUser " + psProduct);
        // The purchase is completed immediately, without showing the user any prompt of its own.
        bfgPurchase.sharedInstance().completePurchase(psProduct);
    }

	/**
	 * Reports a failed purchase to the native side, but only when the notification names this
	 * game's product.
	 */
	public void onBFG_PurchaseFailed(NSNotification notification) {
		String psProduct = (String)notification.getObject();
	    System.out.println("GameActivity : onBFG_PurchaseFailed : " + psProduct );
	    
	    // A null product name is ignored, which also keeps equals from being called on null.
	    if (psProduct != null)
	    {
			if (psProduct.equals(getProductID()) )
			{
				context_.onPurchaseStatus( false );
	        }
	    }

	}

	/**
	 * Reports a successful purchase to the native side when the product matches; this also runs
	 * after onBFG_PurchaseSucceedWithReceipt.
	 */
	public void onBFG_PurchaseSucceed(NSNotification notification) {
	    System.out.println("GameActivity : onBFG_PurchaseSucceed");
	    
		String psProduct = (String)notification.getObject();

	    if ( psProduct != null )
	    {
		    if (psProduct.equals(getProductID()) )
		    {
				context_.onPurchaseStatus( true );
		    }    	
	    }
	}
	
	/**
	 * Handled in the same way as a success without a receipt; the receipt itself is not used.
	 */
	public void onBFG_PurchaseSucceedWithReceipt(NSNotification notification) {
		System.out.println("GameActivity : onBFG_PurchaseSucceedWithReceipt");
	    this.onBFG_PurchaseSucceed(notification);
	}

	/**
	 * Only logs; the restore result for the product reaches the native side through
	 * RestoreSucceded or RestoreFailed.
	 */
	public void onBFG_RestoreCompleted(NSNotification notification) {
		String psProduct = (String)notification.getObject();
		System.out.println("GameActivity : onBFG_RestoreCompleted for " + psProduct);
	}

	/**
	 * A failed restore for this product is reported to the native side as not purchased.
	 */
	public void onBFG_RestoreFailed(NSNotification notification) {
		String psProduct = (String)notification.getObject();
		System.out.println("GameActivity : onBFG_RestoreFailed " + psProduct );

	    if (psProduct != null)
	    {
			if (psProduct.equals(getProductID()) )
			{
				context_.onPurchaseStatus( false );
	        }
	    }

	}

	/**
	 * A successful restore for this product unlocks it on the native side in the same way as a
	 * fresh purchase.
	 */
	public void onBFG_RestoreSucceded(NSNotification notification) {
		String psProduct = (String)notification.getObject();
		System.out.println("GameActivity : onBFG_RestoreSucceded " + psProduct);

		if (psProduct != null)
	    {
			if (psProduct.equals(getProductID()) )
			{
			   //notify user
			   context_.onPurchaseStatus( true );
	        }
	    }
	}
	
	/**
	 * Only logs; the native side is not told about a cancellation.
	 */
	public void onBFG_PurchaseCancelled(NSNotification notification) {
		String psProduct = (String)notification.getObject();
		System.out.println("GameActivity : onBFG_PurchaseCancelled " + psProduct);
	}
	
	public void onBFG_PurchaseRevoked(NSNotification notification) 
	{
		System.out.println("GameActivity : onBFG_PurchaseRevoked");
	}

	public void onBFG_PurchaseConsumptionSucceeded(NSNotification notification) 
	{
		System.out.println("GameActivity : onBFG_PurchaseConsumptionSucceeded");
	}


	public void onBFG_PurchaseConsumptionFailed(NSNotification notification) 
	{
		System.out.println("GameActivity : onBFG_PurchaseConsumptionFailed");
	}

	/**
	 * Set while an ad placement is on screen so that the native side can pause the game by polling
	 * getExternalPause.
	 */
	public void onBFG_PlacementContentLoaded(NSNotification notification)
	{
		System.out.println("GameActivity: onBFG_PlacementContentLoaded");	
		mExternalPause = true;
	}

	/**
	 * Clears the pause once the placement content closes.
	 */
	public void onBFG_PlacementContentClosed(NSNotification notification)
	{
		System.out.println("GameActivity: onBFG_PlacementContentClosed");	
		mExternalPause = false;
	}
	
	/**
	 * Polled by the native side; it is set and cleared only by the two placement handlers above.
	 */
	public boolean getExternalPause()
	{
		return mExternalPause;
	}
	
	/**
	 * Controls whether onPause pauses the native context and the GL view; false keeps them running
	 * while the activity is paused.
	 */
	public void setPauseGlThreadFlag(boolean value)
	{
		mPauseGlThread = value;
	}
	
	public boolean isSoftKbActive()
	{
		return mSoftKeyboardActive;
	}
	
	/**
	 * Empty until initNativePart has scanned an expansion zip.
	 */
	public String getPakFilesList()
	{
		return mPakFiles;
	}
	
	// BFG UI
	public void showSupport() 
	{
		// Each of these SDK screens is opened only when the SDK is in use; otherwise the call does
		// nothing.
		if ( mUseBFGSDK )
			bfgManager.sharedInstance().showSupport();
	}
	
	public void showPrivacy() 
	{
		if ( mUseBFGSDK )
			bfgManager.sharedInstance().showPrivacy();
	}

	public void showTerms() 
	{
		if ( mUseBFGSDK )
			bfgManager.sharedInstance().showTerms();
	}

	public void showMoreGames() 
	{
		if ( mUseBFGSDK )
			bfgManager.sharedInstance().showMoreGames();
	}

	public void showMainMenuRating() 
	{
		if ( mUseBFGSDK )
			bfgRating.sharedInstance().mainMenuRateApp();
	}

	public void showRating() 
	{
		if ( mUseBFGSDK )
			bfgRating.sharedInstance().userDidSignificantEvent(this);
	}
	
	public void mainMenuGiveFeedback() 
	{
		if ( mUseBFGSDK )
			bfgRating.sharedInstance().mainMenuGiveFeedback(this);
	}

	/**
	 * Without the SDK the answer is false, so no rate button is shown.
	 */
	public boolean canShowMainMenuRateButton() 
	{
		if ( mUseBFGSDK )
			return bfgRating.sharedInstance().canShowMainMenuRateButton();
		return false;
	}

	public void setNewsletterSent(boolean newsletterSent) 
	{
		if ( mUseBFGSDK )
			bfgSplash.setNewsletterSent(newsletterSent);
	}

	/**
	 * Without the SDK this reports the newsletter as already sent, which keeps the newsletter flow
	 * from starting.
	 */
	public boolean getNewsletterSent() 
	{
		if ( mUseBFGSDK )
			return bfgSplash.getNewsletterSent();
		
		return true;
	}

	/**
	 * Hides and disables the button before the SDK newsletter opens. mNewsletterButton is not
	 * null-checked here, so it must have been created by createNewsletterButton.
	 */
	public void displayNewsletter() 
	{
		if ( mUseBFGSDK )
		{
			mNewsletterButton.setVisibility(View.GONE);
			mNewsletterButton.setEnabled(false);
			
			bfgSplash.displayNewsletter(this);
		}
	}

	/**
	 * Posted to the UI thread so that native code can call it from any thread; it does nothing
	 * when no button was created.
	 */
	public void displayNewsletterBtn(final boolean visible)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if ( mNewsletterButton != null )
				{
					mNewsletterButton.setVisibility(visible ? View.VISIBLE : View.GONE);
					mNewsletterButton.setEnabled(visible);
				}
			}
		});
	}

    /**
     * Factory hook called by initNativePart with the game layout as parent; returning null, as
     * here, means the game has no newsletter button.
     */
    public Button createNewsletterButton(RelativeLayout parentLayout) 
    {
    	return null;
    }
    
    /**
     * Used both for the permission request and for the app settings screen opened when the user
     * chose not to be asked again, so both results come back to the same code paths.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 1;

	/**
	 * WRITE_EXTERNAL_STORAGE must stay first, because onRequestPermissionsResult only checks index
	 * 0.
	 */
	private static String[] PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,  
			Manifest.permission.WRITE_SETTINGS  
	};
	
	/**
	 * Returns true only when both permissions are already granted. Otherwise it starts an
	 * asynchronous request and returns false, and the answer arrives in
	 * onRequestPermissionsResult.
	 */
	public static boolean verifyStoragePermissions(Activity activity) {  
		// Check if we have write permission  
		int permission_write_storage = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);  
		int permission_write_settings = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_SETTINGS);

		// One missing permission is enough to request both again.
		if (permission_write_storage != PackageManager.PERMISSION_GRANTED || permission_write_settings != PackageManager.PERMISSION_GRANTED ) {
			// We don't have permission so prompt the user  
			ActivityCompat.requestPermissions(activity,PERMISSIONS, REQUEST_PERMISSIONS_CODE);
			return false;
		}
		return true;
	}

	/**
	 * Starts the download once storage access is granted. On a refusal it shows a toast and, on
	 * Android 6.0 and later, either asks again or opens the app's settings page.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case REQUEST_PERMISSIONS_CODE:
			{
				// Only the first result, write storage, decides; an empty result array counts as a
				// refusal.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.downloadXAPK();
				} else {
					Toast.makeText(this, R.string.permission_need, Toast.LENGTH_SHORT).show();
					// Runtime permissions exist from Android 6.0 (API 23); on older versions a
					// refusal only shows the toast.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
					{
						// 6.0才用动态权限  
						boolean isrequest = shouldShowRequestPermissionRationale(permissions[0]);
						// No rationale to show means the user chose not to be asked again, so the
						// settings page is the only way left to grant access.
						if (!isrequest)
						{
							// 一般情况下 如果用户勾选了 “不再询问” , 再次执行到这 的时候，就不会有任何反应,  这时，可以打开设置页面  
							Intent intent = new Intent(
									Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package",
									getPackageName(), null);
							intent.setData(uri);
							// Opened with the same request code, so onActivityResult checks again
							// when the user comes back from settings.
							startActivityForResult(intent, REQUEST_PERMISSIONS_CODE);
						}
						else
						{
							// The user refused without blocking further prompts, so the request is
							// shown again.
							verifyStoragePermissions(this);
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Sets this window's brightness on the UI thread. Values from 0 to 1 override the system
	 * setting for this window, and a negative value returns control to the system setting.
	 */
	public void setBrightness(final float value)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// The window's layout attributes are read, changed and written back, because the
				// change only takes effect through setAttributes.
				WindowManager.LayoutParams layoutpars = GameActivity.this.getWindow().getAttributes();

				// Apply the given brightness value, between 0 and 1.0
				layoutpars.screenBrightness = value;

				// Apply the updates to the current window.
				getWindow().setAttributes(layoutpars);
			}
		});

	}
	
	/**
	 * Adds the image at filePath to the media gallery, reading it from the APK assets on the
	 * Amazon build or from the expansion zip otherwise.
	 */
	public void saveImageToGallery(String filePath)
	{
		// The gallery title is the part after the last '/', so "shots/a.png" becomes "a.png"; a
		// path without '/' gives index -1 and keeps the whole string.
		int index = filePath.lastIndexOf("/");
		String fileName = filePath.substring(index + 1);
		// On the Amazon build the images are read from the APK's assets, not from an expansion
		// file.
		if (isAmazonVersion())
		{
			//all the shots located in assets dir
			AssetManager am = this.getAssets();
			InputStream istr;
			Bitmap bitmap;
			try {
				istr = am.open(filePath);
				bitmap = BitmapFactory.decodeStream(istr);
				MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, fileName, "");
				istr.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, "saveImageToGallery : IOException");
				e.printStackTrace();
			}
		}
		else
		{			
			//works only with our own file descriptors
			AssetsFileDescriptorData data = (AssetsFileDescriptorData)GetAssetsFileDescriptorData(filePath);
			// Null when no expansion zip is open or the entry does not exist; nothing is saved
			// then.
			if (data  == null)
			{
				Log.e(LOG_TAG, "saveImageToGallery : can't find descriptor");					
			} 
			else 
			{
				// The stream reads the whole zip file through the shared descriptor, so the
				// entry's start offset has to be skipped before reading.
				InputStream istr = new FileInputStream(data.FD);					  	
				try {
					// After skipping data.Offset bytes, the next data.Length bytes are the stored
					// image.
					istr.skip(data.Offset);
					// The entry is read into memory in one piece; the cast to int limits the size
					// to what fits in an int.
					byte[] buffer = new byte[(int)data.Length];
					istr.read(buffer, 0, (int)data.Length);
					Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, (int) data.Length);
					MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, fileName, "");
					// The descriptor is freed only on the success path; after an IOException it
					// stays in the cache.
					istr.close();
					//clean up if we saved
					FreeAssetDescriptor(filePath);
				} catch (IOException e) {
					Log.e(LOG_TAG, "saveImageToGallery : error file reading bytes from expansion file");
					e.printStackTrace();
				}
			}
		}		
	}
	
	//GENERIC TRACKING
	public void logMainMenuShown()
    {
     	// Each tracking method below passes its event and any argument straight to the bfglib game
     	// reporting, and does nothing when the SDK is off.
     	if ( mUseBFGSDK )
     	{
     		bfgGameReporting.sharedInstance().logMainMenuShown();
     	}
    }

	public void logRateMainMenuCanceled()
    {
     	if ( mUseBFGSDK )
     	{
     		bfgGameReporting.sharedInstance().logRateMainMenuCanceled();
     	}
    }
     
    public void logOptionsShown()
    {
     	if ( mUseBFGSDK )
     	{
     		bfgGameReporting.sharedInstance().logOptionsShown();
     	}
    }
     
    public void logLevelStart(String level)
    {
     	if ( mUseBFGSDK )
     	{
     		bfgGameReporting.sharedInstance().logLevelStart(level);
     	}
    }
     
    public void logLevelFinished(String level)
    {
     	if ( mUseBFGSDK )
     	{
     		bfgGameReporting.sharedInstance().logLevelFinished(level);
     	}
    }
    
    public void logMiniGameStart(String mgName)
    {
     	if ( mUseBFGSDK )
     	{
     		bfgGameReporting.sharedInstance().logMiniGameStart(mgName);
     	}
    }
     
    public void logMiniGameSkipped(String mgName)
    {
     	if ( mUseBFGSDK )
     	{
     		bfgGameReporting.sharedInstance().logMiniGameSkipped(mgName);
     	}
    }
     
    public void logMiniGameFinished(String mgName)
    {
     	if ( mUseBFGSDK )
     	{
     		bfgGameReporting.sharedInstance().logMiniGameFinished(mgName);
     	}
    }
     
    public void logAchievementEarned(String achievement)
    {
     	if ( mUseBFGSDK )
     	{
     		bfgGameReporting.sharedInstance().logAchievementEarned(achievement);
     	}
    }
     
    public void logIAPButtonTapped(int iapButton)
    {
     	if ( mUseBFGSDK )
     	{
     		bfgGameReporting.sharedInstance().logIAPButtonTapped(iapButton);
     	}
    }
     
    public void logGameCompleted()
    {
     	if ( mUseBFGSDK )
     	{
     		bfgGameReporting.sharedInstance().logGameCompleted();
     	}
    }
     
    public void logGameHintRequested()
    {
     	if ( mUseBFGSDK )
     	{
     		bfgGameReporting.sharedInstance().logGameHintRequested();
     	}
    }
     
    public void logPurchaseMainMenuShown()
    {
     	if ( mUseBFGSDK )
     	{
     		bfgGameReporting.sharedInstance().logPurchaseMainMenuShown();
     	}
    }
     
    public void logPurchaseMainMenuClosed()
    {
     	if ( mUseBFGSDK )
     	{
     		bfgGameReporting.sharedInstance().logPurchaseMainMenuClosed();
     	}
    }
     
    public void logPurchasePayWallShown(String payWall)
    {
     	if ( mUseBFGSDK )
     	{
     		bfgGameReporting.sharedInstance().logPurchasePayWallShown(payWall);
     	}
    }
     
    public void logPurchasePayWallClosed(String payWall)
    {
     	if ( mUseBFGSDK )
     	{
     		bfgGameReporting.sharedInstance().logPurchasePayWallClosed(payWall);
     	}
	}
	
	/**
	 * Starts the purchase of getProductID's product. It returns true only when the purchase has
	 * begun. In every other case with the SDK on, it shows a failure dialog on the UI thread and
	 * returns false.
	 */
	public boolean startPurchase()
	{
		 if (mUseBFGSDK)
		 {
			 // canStartPurchase is checked first; beginPurchase is only tried when it allows a
			 // purchase.
			 boolean canStartPurchase = bfgPurchase.sharedInstance().canStartPurchase(getProductID());
			 if (canStartPurchase)
			 {
				 System.out.println("GameActivity : canStartPurchase ok");
				 if ( bfgPurchase.sharedInstance().beginPurchase(getProductID()) )
				 {
					 System.out.println("GameActivity : startPurchase started");
					 return true;
				 }
				 else
				 {
				 	System.out.println("GameActivity : startPurchase failed");
				 }
			 }
			 else
			 {
				 System.out.println("GameActivity : can not Start Purchase");
			 }
			 // The dialog is posted to the UI thread because startPurchase may be called from the
			 // native side on another thread.
			 this.runOnUiThread(new Runnable() {
				 @Override public void run()
				 {
					 GameActivity.this.purchaseFailedDialog();
				 }
			 });

		 }
		 return false;
	}

	//let's show dialog that something going wrong
	private void purchaseFailedDialog()
	{
		//error appeared
		AlertDialog.Builder builder = new AlertDialog.Builder(bfgManager.getParentViewController());
		// The wording depends on connectivity: fixed English text when a network exists, and the
		// SDK's no-connection strings otherwise.
		String helpTitle;
		String helpMsg;

		// Network presence only decides the message; the failure itself is reported in either
		// case.
		if (isNetworkConnected())
		{
			helpTitle = "Purchase failed!";
			helpMsg = "Unfortunately your purchase has failed";
		}
		else
		{
			helpTitle = bfgUtils.getStringFromRes("no_connection_title");
			helpMsg = bfgUtils.getStringFromRes("no_connection");
		}

		builder.setMessage(helpMsg).setTitle(helpTitle);
		builder.setPositiveButton(bfgUtils.getStringFromRes( "ok" ), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}

		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Counts any active network, even one that is still connecting, as connected; only a null
	 * active network means offline.
	 */
	private boolean isNetworkConnected()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// The check is only for null, so it is looser than isOnline's isConnectedOrConnecting.
		return (activeNetInfo != null);
	}

}
