package com.renrador.smandroid.data.payment;

import android.content.Intent;

import com.renrador.smandroid.data.bolt.Bolt;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.delegate.UIPosterDelegate;
import com.renrador.smandroid.ui.activity.AbstractBaseActivity;
import com.renrador.smandroid.ui.activity.BoltWebViewActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>Responsible for SM Payments integration.<p/>
 */
public class SMPayments {
	
	private static final String CALLBACK_URL = "churchapp://bolt/complete";		
	
	/**	Singleton - Constructor 	*/
	private SMPayments(){
	}

	/**	Singleton - Instance 		*/
	private static SMPayments singleton;
	public static SMPayments getInstance(){		
		if (singleton==null) singleton = new SMPayments();
		return singleton;
	}

	/**
	 * This is a cached pool, so threads are created as needed and reused, and several purchases
	 * can run at once.
	 */
	private final ExecutorService executorService = Executors.newCachedThreadPool();
	  
	/**
	 * 
	 * @param connectionString - connection string
	 * @param delegate	The delegate handler returning the register URL 
	 * @param activity {@link AbstractBaseActivity} to be used to start new activity ( {@link BoltWebViewActivity} )
	 * @param callbackString - callback pattern passed to the web view
	 * @param webViewTitle - Title to be shown in the web view
	 */
	public void buyTicket(final String connectionString, final Delegate<String> delegate, final AbstractBaseActivity activity, final String callbackString, final String webViewTitle){
		  
		// Wraps the caller's delegate. Success starts BoltWebViewActivity with the URL, callback
		// pattern and title extras, and failure is passed straight through.
		final Delegate<String> methodDelegate = new Delegate<String>() {
			private static final long serialVersionUID = 8872704342492446865L;
			
			
			/* (non-Javadoc)
			 * @see com.renrador.smandroid.data.delegate.Delegate#success(java.lang.Object)
			 */
			@Override
			public void success(final String url) {
				Intent intent = new Intent(activity, BoltWebViewActivity.class);
				intent.putExtra("INTENT_EXTRA_URL",url);
				intent.putExtra("INTENT_EXTRA_CALLBACK_PATTERN",callbackString);
				intent.putExtra("INTENT_EXTRA_TITLE", webViewTitle);
				
				// The web view is opened before the caller's delegate hears of the URL, so the
				// caller sees success only after the activity start.
				activity.startActivityWithDefaultAnimation(intent);
				delegate.success(url);
			}
			
			/* (non-Javadoc)
			 * @see com.renrador.smandroid.data.delegate.Delegate#failure(java.lang.Exception)
			 */
			@Override
			public void failure(Exception e) {
				delegate.failure(e);
			}
		};

        // network operation is done off-ui and the result is send back to ui via UIPosterDelegate
        final UIPosterDelegate<String> uiPosterDelegate =  new UIPosterDelegate<String>(activity, methodDelegate);
		executorService.execute(
			new Runnable() {
				@Override
				public void run() {
					try{
						String url = Bolt.getRegisterUserUrl(connectionString, callbackString);
						uiPosterDelegate.success(url);
					}catch (Exception e) {
						uiPosterDelegate.failure(e);
					} 
				}
		});		
		
	} 
 

}
