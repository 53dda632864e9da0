/*
 * Connects a WebView's file-input requests to an Activity-hosted file chooser and hands the picked
 * file back. The three openFileChooser overloads deliver to a single-Uri callback, and
 * onShowFileChooser delivers to a Uri[] callback. Each one stores its callback, clears the other,
 * and launches an ACTION_GET_CONTENT chooser for acceptType, or for any type when acceptType is
 * unset. The hosting Activity must forward its onActivityResult here. A result with the matching
 * requestCode is delivered once to whichever callback is pending, and that callback is then
 * dropped, so only one request is tracked at a time.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.iflytek.eclass.utilities.LogUtil;

public class XunFeiWebChromeClient extends WebChromeClient {

  	/**
  	 * After each chooser launch, at most one of this field and mUploadMessageForAndroid5 is
  	 * non-null.
  	 */
  	private ValueCallback<Uri> mUploadMessage;
  	private Activity context;
    private int requestCode;
  	/**
  	 * Kept across requests: onShowFileChooser and the one-argument overload do not set it, so they
  	 * reuse the last value given, or all types if none was ever given.
  	 */
  	private String acceptType;
  	private ValueCallback<Uri[]> mUploadMessageForAndroid5;

    public XunFeiWebChromeClient(Activity context, int requestCode){
        this.context = context;
        this.requestCode = requestCode;
    }

  	public void setAcceptType(String acceptType) {
  		this.acceptType = acceptType;
	}

	/**
	 * This overload leaves acceptType unchanged from any earlier request.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {  
        LogUtil.debug("openFileChooser", "3.0--"+"版本");  
          
        openFileChooserImpl(uploadMsg);  
    }  
  
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType ) {
        LogUtil.debug("openFileChooser", "3.0++"+"版本");
        setAcceptType(acceptType);
        openFileChooserImpl(uploadMsg);  
    }  
  
    /**
     * The capture argument is accepted but not read.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        LogUtil.debug("openFileChooser", "Android 4.1");
        setAcceptType(acceptType);
        openFileChooserImpl(uploadMsg);  
    }  
      
    // For Android  > 5.0  
    @Override  
    public boolean onShowFileChooser(WebView webView,ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {  
    	// Returning true tells the WebView that this client will invoke the callback;
    	// fileChooserParams is not read, so the file type comes only from acceptType.
    	LogUtil.debug("openFileChooser", "For Android > 5.0");  
		openFileChooserImplForAndroid5(uploadMsg);  
               return true;  
    }  
  
    /* 
     * 单独调用的接口 
    */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {  
    	mUploadMessage = uploadMsg;  
		mUploadMessageForAndroid5 = null;
    	Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
        i.addCategory(Intent.CATEGORY_OPENABLE);
        setFileType(i);  
        
        // The Activity receives the result under requestCode, which onActivityResult compares
        // against.
        context.startActivityForResult(  
                Intent.createChooser(i, "File Chooser"),  requestCode);  
    }
    
    /*
     * 单独调用的接口 
    */
	private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
		mUploadMessageForAndroid5 = uploadMsg;
		mUploadMessage = null;
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		setFileType(contentSelectionIntent);

		// The chooser is built by hand with EXTRA_INTENT and EXTRA_TITLE, giving the same titled
		// chooser as Intent.createChooser in the older path.
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");

		context.startActivityForResult(chooserIntent, requestCode);
	}

	private void setFileType(Intent i) {
		if(acceptType == null){
			i.setType("*/*"); 
		}else{
			i.setType(acceptType); 	
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
       // Results for other request codes are ignored, so the Activity can forward every result
       // here.
       if (requestCode != this.requestCode)
            return;
		// Nothing is pending when no chooser was opened or a result was already delivered; a
		// repeated result for the same code stops here.
		if (mUploadMessage == null && mUploadMessageForAndroid5 == null)
        	return ;
        
        Uri result = null;
        // A cancelled pick, or a missing result intent, leaves result null.
        if (intent != null && resultCode == Activity.RESULT_OK) {
            result = intent.getData();
        } 
		// On cancel the single-Uri callback receives null, while the Uri[] callback below receives
		// an empty array; either callback is cleared once called.
		if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }else if(mUploadMessageForAndroid5 != null){
				if(result != null){
				        mUploadMessageForAndroid5.onReceiveValue(
				        	new Uri[]{result});
						     mUploadMessageForAndroid5 = null;
						
						}else{
							mUploadMessageForAndroid5.onReceiveValue(
				        	new Uri[]{});
						     mUploadMessageForAndroid5 = null;
						}
		}
    }

}
