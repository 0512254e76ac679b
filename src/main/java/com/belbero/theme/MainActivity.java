/*
 * Shows a loading screen, with a GL surface view and a progress bar, while ads load, then opens
 * ThemeActivity. onCreate picks a plan map by the adType string resource (A, B or C) and, on ARM
 * devices only, asks AdManager to load it; a background thread meanwhile fills the progress bar
 * over 1 second offline or 10 seconds online. end() runs its work once, guarded by the finish
 * flag, whether the timer expires or a load callback for the start placement arrives first. It
 * tries to show the start ad and goes straight to ThemeActivity when none is shown. Ad-close
 * callbacks open ThemeActivity with the extras "animation"="no" and "adBack"=true.
 */
package com.belbero.theme;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bn.belbero.MySurfaceView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAdListener;
import com.belbero.theme.ad.AdManager;
import com.belbero.theme.ad.FacebookAndGoogleAdManager;
import com.belbero.theme.ad.LocalAdListener;
import com.belbero.theme.ad.NativeAdListener;
import com.belbero.theme.bluewater.R;
import com.belbero.theme.statistic.DeviceUtils;
import com.belbero.theme.statistic.KeyboardClickStatistics;
import com.belbero.theme.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity implements AdListener,InterstitialAdListener,NativeAdListener{
    private MySurfaceView mGLSurfaceView;
    private static final int MSG_GOTO_THEME = 1;
    private FacebookAndGoogleAdManager facebookAndGoogleAdManager;
    private FGListener fgListener;
    /**
     * Each plan maps a placement key to the ad type loaded for it. Plan A is native for start, use
     * and exit. Plan B is interstitial and adds back. Plan C is native, adds back and preview, and
     * uses a banner for the banner key.
     */
    private Map<String,String> planA;
    private Map<String,String> planB;
    private Map<String,String> planC;
    private String adType;
    private TextView mProgress;
    private SeekBar mSeekBar;


    /**
     * On MSG_GOTO_THEME it opens ThemeActivity and finishes this activity; onDestroy clears its
     * queue so a pending message cannot start it later.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GOTO_THEME:
                    Intent intent = new Intent(MainActivity.this, ThemeActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setBackgroundResource(R.color.transparent_background);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        KeyboardClickStatistics.instance(getApplicationContext()).addClickStatistics(KeyboardClickStatistics.themeIcon);
        super.onCreate(savedInstanceState);
        // Called before DeviceUtils.isARM is read below and in end(), which both branch on it.
        DeviceUtils.setIsARM();
        setContentView(R.layout.loading_layout);

        // fgListener gets the manager's local ad callbacks, and the manager is set as AdManager's
        // strategy before any loadAd call goes through it.
        facebookAndGoogleAdManager = new FacebookAndGoogleAdManager(this);
        fgListener = new FGListener();
        facebookAndGoogleAdManager.setLocalAdListener(fgListener);
        planA = new HashMap<String, String>();
        planB = new HashMap<String, String>();
        planC = new HashMap<String, String>();
        planA.put(".START_THEME_ID", ".NATIVE_AD");
        planA.put(".USE_THEME_ID", ".NATIVE_AD");
        planA.put(".EXIT_THEME_ID", ".NATIVE_AD");
        planB.put(".START_THEME_ID", ".INTERSTITIAL_AD");
        planB.put(".USE_THEME_ID", ".INTERSTITIAL_AD");
        planB.put(".BACK_THEME_ID", ".INTERSTITIAL_AD");
        planB.put(".EXIT_THEME_ID", ".INTERSTITIAL_AD");
        planC.put(".START_THEME_ID", ".NATIVE_AD");
        planC.put(".USE_THEME_ID", ".NATIVE_AD");
        planC.put(".EXIT_THEME_ID", ".NATIVE_AD");
        planC.put(".BACK_THEME_ID", ".NATIVE_AD");
        planC.put(".BANNER_THEME_ID", ".BANNER_AD");
        planC.put(".PREVIEW_THEME_ID", ".NATIVE_AD");
        AdManager.instance().setAdManagerStrategy(facebookAndGoogleAdManager);

        // The value is compared ignoring case; any value other than A, B or C loads no ad.
        adType = getString(R.string.adType);
        FrameLayout surfaceViewLayout = (FrameLayout)findViewById(R.id.surfaceView);
        mGLSurfaceView = new MySurfaceView(this);
        surfaceViewLayout.addView(mGLSurfaceView);
        mGLSurfaceView.requestFocus();
        mGLSurfaceView.setFocusableInTouchMode(true);
        mSeekBar = (SeekBar)findViewById(R.id.loading_progress);
        mSeekBar.setVisibility(View.VISIBLE);

        mProgress = (TextView)findViewById(R.id.progress_text);
        // A short wait offline, since no ad can load; the longer online wait gives ads time, and a
        // load callback can end it early.
        if(!NetworkUtils.isNetworkConnected(this)){
            loading(1.0f);// short loading when there is no network
        } else {
            loading(10.0f);
        }

        KeyboardClickStatistics.instance(getApplicationContext()).sendPreviousStatisticsToServer();
        // Non-ARM devices load nothing, and end() sends them straight to ThemeActivity.
        if(DeviceUtils.isARM) {
            if(adType.equalsIgnoreCase("A")) {
                AdManager.instance().loadAd(getApplicationContext(), planA);
            } else if(adType.equalsIgnoreCase("B")) {
                AdManager.instance().loadAd(getApplicationContext(),planB);
            } else if(adType.equalsIgnoreCase("C")){
                AdManager.instance().loadAd(getApplicationContext(), planC);
            }
        }

    }

    private String getPlacementId(String placementId) {
        return getString(R.string.facebook_app_id) + "_" + placementId;
    }

    private boolean finish;
    /**
     * A background thread polls about every 50 ms and turns nanoTime differences into elapsed
     * seconds. View updates are posted with runOnUiThread, because views may only be changed on
     * the main thread. The loop stops once the time runs out or end() sets finish.
     */
    private void loading(final float time){
        final float startTime = System.nanoTime();
        new Thread(){
            @Override
            public void run() {
                float curTime = System.nanoTime();
                float duration = (curTime - startTime) / 1000000000.0f;
                boolean flag = duration < time;
                while(flag && !finish){
                    // For example, with time 10 and 2.5 seconds elapsed, progress is (int)(100 *
                    // 2.5 / 10) = 25, shown as "25%".
                    int progress = (int) (100.0f * duration / time);
                    Log.i("david", "progress = " + progress + "curTime = " + curTime + ",startTime = " + startTime);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSeekBar.setProgress(progress);
                            mSeekBar.setMax(100);
                            mProgress.setText(progress + "%");
                        }
                    });
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    curTime = System.nanoTime();
                    duration = (curTime - startTime) / 1000000000.0f;
                    flag = duration < time;
                }
                // If finish stopped the loop, flag is still true, so end() is not posted a second
                // time.
                if(!flag){
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            end();

                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Setting finish first makes later calls from the timer, onLocalAdLoaded or onAdLoaded do
     * nothing, and also stops the loading loop.
     */
    private void end(){
        if(!finish) {
            finish = true;
            if (DeviceUtils.isARM) {
                if(adType.equalsIgnoreCase("A")) {
                    // showAd returns false when no ad is shown, and only then does this branch
                    // move on to ThemeActivity itself.
                    if(!AdManager.instance().showAd(MainActivity.this,
                            ".NATIVE_AD", ".START_THEME_ID", null, null)) {
                        Intent intent = new Intent(MainActivity.this, ThemeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else if(adType.equalsIgnoreCase("B")) {
                    // The interstitial ID is the google_app_id string followed directly by the
                    // start_theme_google_ad string, with no separator.
                    if(!AdManager.instance().showInterstitialAd(getString(R.string.google_app_id) +
                            getString(R.string.start_theme_google_ad))){
                        Intent intent = new Intent(MainActivity.this, ThemeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else if(adType.equalsIgnoreCase("C")) {
                    // Registered before showing, so onNativeAdDismissed below can open
                    // ThemeActivity when the native ad closes.
                    AdManager.instance().setNativeAdListener(this);
                    if(!AdManager.instance().showAd(MainActivity.this, ".NATIVE_AD",
                            ".START_THEME_ID", null, null)) {
                        Intent intent = new Intent(MainActivity.this, ThemeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
            else{
                Intent intent = new Intent(MainActivity.this, ThemeActivity.class);
                startActivity(intent);
                finish();
            }
            // Runs on every path, including when an ad was shown in place of the activity switch.
            overridePendingTransition(R.anim.enter_anim,R.anim.exit_anim);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Consuming the back key keeps the user on the loading screen until end() moves on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.currentTimeMillis();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    private class FGListener implements LocalAdListener{

        @Override
        public void onLocalAdLoaded(String placementId) {
            // Only the start placement ends loading early; other placements load for later screens
            // and are ignored here.
            if(".START_THEME_ID".equals(placementId)) {
                end();
            }
        }

        @Override
        public void onLocalAdLoadError(String placementId) {
        }

        @Override
        public void onGoogleAdOpened() {
        }

        @Override
        public void onGoogleAdClosed(String placementId) {
            Intent intent = new Intent(MainActivity.this, ThemeActivity.class);
            intent.putExtra("animation","no");
            intent.putExtra("adBack",true);
            startActivity(intent);
            finish();
        }
    }
    private long firstPressTime = 0;

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.i("e", adError.getErrorMessage());
    }
    @Override
    public void onAdLoaded(Ad ad) {
        // end() is called only while this activity is at the top of the task. A
        // NullPointerException from the task lookup is logged and skips end(), leaving the timer
        // to finish the loading.
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
            if(runningTaskInfo.topActivity.getShortClassName().contains("MainActivity")){
                end();
            }

        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }
    @Override
    public void onAdClicked(Ad ad) {

    }
	
	// Interstitial Ad FaceBook listener
    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }
    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Closing a Facebook interstitial opens ThemeActivity without the extras used by the other
        // close paths.
        finish();
        Intent intent = new Intent(MainActivity.this, ThemeActivity.class);
        startActivity(intent);
    }

    // Native ad listener
    @Override
    public void onNativeAdDisplayed(Bundle extra) {

    }
    @Override
    public void onNativeAdDismissed(String type) {
        ((FacebookAndGoogleAdManager)AdManager.instance().getAdManagerStrategy()).getCurrentPlacementId();
            // Like onGoogleAdClosed, the native-ad close opens ThemeActivity with "animation"="no"
            // and "adBack"=true.
            Intent intent = new Intent(MainActivity.this, ThemeActivity.class);
            intent.putExtra("animation","no");
            intent.putExtra("adBack",true);
            startActivity(intent);
            finish();
    }

}
