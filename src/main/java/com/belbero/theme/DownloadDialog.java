package com.belbero.theme;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belbero.theme.bluewater.R;

public class DownloadDialog extends Dialog{

	private Context context;
	private String adjustUrl;
	private Handler handler = new Handler();
    /**
     * Clicking outside never closes the dialog, and the back key is ignored too, so it only goes
     * away through dismiss().
     */
    public DownloadDialog(Context context,String adjustUrl) {
        super(context, R.style.CommonAlertDialog);
        this.context = context;
        this.adjustUrl = adjustUrl;
        setCanceledOnTouchOutside(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_layout, null);
        setContentView(layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window is stretched to fill the screen in both directions, which overrides the
        // dialog style's default size.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;   
        dialogWindow.setAttributes(lp);
        
    }
    
    @Override
    public void show() {
    	super.show();
    	// After a two second wait on a worker thread, the URL is opened back on the handler's
    	// thread and the dialog closes itself.
    	new Thread("DownloadDialogThread"){

			@Override
			public void run() {
				SystemClock.sleep(2000);
				handler.post(new Runnable(){
					
					@Override
					public void run() {
						// A dialog dismissed within the two seconds opens nothing.
						if(!isShowing())
							return;
						// If adjustUrl is null, Uri.parse throws here on the main thread.
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(DownloadDialog.this.adjustUrl));
                    	context.startActivity(it);
                    	dismiss();
					}
				});
				
			}
    		
    	}.start();
    }
    @Override
    public void onBackPressed() {
        // back key is ignored while the dialog is shown
    }
    @Override
    public void dismiss() {
    	super.dismiss();
    	// Clearing the handler drops a URL launch that is still queued; one posted later finds the
    	// dialog no longer showing, so dismissing within the two seconds stops the browser opening.
    	handler.removeCallbacksAndMessages(null);
    }
}
