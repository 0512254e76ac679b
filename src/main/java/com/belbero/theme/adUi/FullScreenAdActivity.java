/*
 * Displays one native ad full screen for a placement named in the launching intent. It reports the
 * ad's display and dismissal through AdManager's native ad listener. onCreate reads the "args"
 * bundle, registers for ad clicks on the FacebookAndGoogleAdManager strategy, and asks AdManager
 * to bind the ad through the INativeAdView methods here. If there is no bundle or no ad to show,
 * the activity finishes at once. The onAdClick flag, set by the click callback and read in
 * onPause, decides whether closing counts as a dismissal.
 */
package com.belbero.theme.adUi;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.belbero.theme.ad.AdManager;
import com.belbero.theme.ad.FacebookAndGoogleAdManager;
import com.belbero.theme.ad.INativeAdView;
import com.belbero.theme.bluewater.R;

public class FullScreenAdActivity extends Activity implements View.OnClickListener ,INativeAdView ,
        FacebookAndGoogleAdManager.OnAdClickListener{

    /*广告布局*/
    private RelativeLayout adView;

    /*广告选则*/
    private RelativeLayout adChoiceAdView;

    /*广告取消*/
    private ImageView cancelAd;

    /*广告ICON*/
    private ImageView nativeAdIcon;

    /*广告标题*/
    private TextView nativeAdTitle;

    /*广告内容*/
    private TextView nativeAdBody;

    /*广告媒体*/
    private MediaView nativeAdMedia;

    /*广告Context*/
    private TextView nativeAdSocialContext;

    /*广告Button*/
    private Button nativeAdCallToAction;

    /*广告布局容器*/
    private RelativeLayout adContainer;

    /*广告传递的参数*/
    private Bundle bundle;

    /*是否点击广告*/
    private boolean onAdClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate and setContentView, because a window feature must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        adContainer = (RelativeLayout) findViewById(R.id.native_ad_container);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against the container for its layout params but not attached yet; it is added
        // only after the ad is bound, so a failed ad never shows an empty layout.
        adView = (RelativeLayout) inflater.inflate(R.layout.activity_full_screen_ad, adContainer, false);

        nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);

        nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);

        nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);

        nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);

        nativeAdSocialContext  = (TextView) adView.findViewById(R.id.native_ad_social_context);

        nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        adChoiceAdView = (RelativeLayout) adView.findViewById(R.id.ad_choices_view);

        // The cancel icon lives in the activity layout, not in the inflated ad view.
        cancelAd = (ImageView) findViewById(R.id.cancel_ad);

        cancelAd.setOnClickListener(this);

        bundle = getIntent().getBundleExtra("args");

        if (bundle == null){
            finish();
        }else {

            // The current strategy must be a FacebookAndGoogleAdManager for this cast to succeed;
            // a null strategy passes the cast and only skips registering the listener.
            FacebookAndGoogleAdManager facebookAndGoogleAdManager = (FacebookAndGoogleAdManager) AdManager.instance().getAdManagerStrategy();

            if (facebookAndGoogleAdManager!=null){
                facebookAndGoogleAdManager.setOnAdClickListener(this);
            }

            // A false return means nothing was bound, so the activity closes without reporting a
            // display.
            if (!AdManager.instance().showNativeAd(FullScreenAdActivity.this , bundle.getString("placement") , FullScreenAdActivity.this )){
                finish();
            }else {

                try {
                    // The whole bundle goes to the listener on display, while dismissal later
                    // passes only the placement string; a null listener ends in the catch instead
                    // of crashing onCreate.
                    AdManager.instance().getNativeAdListener().onNativeAdDisplayed(bundle);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                adContainer.addView(adView);

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismissal is reported once, on the pause of the closing activity, unless an ad click
        // caused it; leaving for another app and coming back reports nothing. If onCreate finished
        // early because bundle was null, bundle is null here.
        if (!onAdClick && isFinishing()){
            /*广告取消*/
            try {
                AdManager.instance().getNativeAdListener().onNativeAdDismissed(bundle.getString("placement"));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.cancel_ad:

                // Resetting the flag makes this close count as a dismissal in onPause, even if an
                // earlier ad click had set it.
                onAdClick = false;
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and does nothing; only the cancel icon closes the activity from here.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setNativeAdCallToAction(String nativeAdCallToAction) {
        this.nativeAdCallToAction.setText(nativeAdCallToAction);
    }

    @Override
    public void setNativeAdTitle(String nativeAdTitle) {
        this.nativeAdTitle.setText(nativeAdTitle);
    }

    @Override
    public void setNativeAdBody(String nativeAdBody) {
        this.nativeAdBody.setText(nativeAdBody);
    }

    @Override
    public ImageView getAdIconView() {
        return nativeAdIcon;
    }

    @Override
    public void setNativeAd(NativeAd nativeAd) {
        nativeAdMedia.setNativeAd(nativeAd);

    }



    @Override
    public void setAdChoicesView(AdChoicesView adChoicesView) {
        // Appended without clearing, inside the ad view's AdChoices slot.
        adChoiceAdView.addView(adChoicesView);
    }

    /**
     * The whole ad view is given to AdManager as the view to register for interaction.
     */
    @Override
    public View getRegisterViewForInteraction() {
        return adView;
    }

    /**
     * Unlike the exit dialog, this layout has a field for the social context text and shows it.
     */
    @Override
    public void setNativeAdSocialContext(String nativeSocialContext) {

        nativeAdSocialContext.setText(nativeSocialContext);

    }

    @Override
    public void OnClick(Ad ad) {

        onAdClick = true;
    }
}
