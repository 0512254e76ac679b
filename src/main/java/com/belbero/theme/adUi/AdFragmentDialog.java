/*
 * Shows the exit-placement native ad in a dialog that can only be left by quitting the app. showAd
 * creates and shows the fragment. onCreateView inflates the layout, finds the ad views and asks
 * AdManager to fill them, passing the dialog itself as the INativeAdView. AdManager then calls the
 * setters and getters here to bind the text, icon, media and AdChoices view. onResume sizes the
 * window, and the key listener together with the disabled outside touch remove every other way of
 * closing.
 */
package com.belbero.theme.adUi;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.belbero.theme.ad.AdManager;
import com.belbero.theme.ad.INativeAdView;
import com.belbero.theme.bluewater.R;
import com.belbero.theme.utils.MyUtils;
import com.belbero.theme.utils.SizeConstant;

public class AdFragmentDialog extends DialogFragment implements View.OnClickListener ,INativeAdView ,
        DialogInterface.OnKeyListener{

    /*广告单元*/
    private RelativeLayout nativeAdTheme;
    /*ICON*/
    private ImageView nativeAdIcon;
    /*标题*/
    private TextView nativeAdTitle;
    /*内容*/
    private TextView nativeAdBody;
    /*按钮*/
    private TextView cancel;
    private ImageView ad_cancel;
    private Button nativeAdCallToAction;
    /*广告*/
    private MediaView nativeAdMedia;

    /*广告选择按钮*/
    private RelativeLayout adContainer;

    @Override
    public void onResume() {

        // Dialog width is the screen width minus 45dp; for example 1080px at density 3.0 gives
        // 1080 - 135 = 945px, while the height wraps the content.
        int width = SizeConstant.instance(getActivity()).getScreenWidth() - MyUtils.dip2px(getActivity() , 45.0F);
        getDialog().getWindow().setLayout(width , ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A window feature must be requested before content is attached, which is why this is done
        // here and not in onResume.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        getDialog().setCanceledOnTouchOutside(false);

        getDialog().setOnKeyListener(this);

        // Inflated with a null parent, so the root's own layout params are dropped and the window
        // size set in onResume governs the width.
        View view = inflater.inflate(R.layout.ad_dialog ,null);

        nativeAdTheme = (RelativeLayout) view.findViewById(R.id.ad_unit);

        nativeAdIcon = (ImageView) nativeAdTheme.findViewById(R.id.native_ad_icon);

        nativeAdTitle = (TextView) nativeAdTheme.findViewById(R.id.native_ad_title);

        nativeAdBody  = (TextView) nativeAdTheme.findViewById(R.id.native_ad_body);

        nativeAdMedia = (MediaView) nativeAdTheme.findViewById(R.id.native_ad_media);

        adContainer = (RelativeLayout) nativeAdTheme.findViewById(R.id.ad_choices_view);

        nativeAdCallToAction = (Button) nativeAdTheme.findViewById(R.id.native_ad_call_to_action);

        ad_cancel = (ImageView) view.findViewById(R.id.cancel_ad);

        cancel = (TextView) view.findViewById(R.id.quit_button);

        ad_cancel.setOnClickListener(this);

        cancel.setOnClickListener(this);

        // All the views must be found before this call, because AdManager binds the ad into them
        // through the INativeAdView methods below.
        AdManager.instance().showNativeAd(getActivity() , ".EXIT_THEME_ID" , this);

        return view;

    }



    @Override
    public void onClick(View view) {

        // Both the close icon and the quit text cancel the dialog and then end the whole process
        // with System.exit(0), so nothing runs after this.
        switch (view.getId()){
            case R.id.cancel_ad:
            case R.id.quit_button:
                getDialog().cancel();
                System.exit(0);
                break;
        }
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

    /**
     * Left empty: this layout has no social context field, so that text is dropped.
     */
    @Override
    public void setNativeAdSocialContext(String socialContext) {

    }

    @Override
    public ImageView getAdIconView() {
        return nativeAdIcon;
    }

    @Override
    public void setNativeAd(NativeAd nativeAd) {
        nativeAdMedia.setNativeAd(nativeAd);
    }

    /**
     * The AdChoices view is appended each time this is called; the container is not cleared first.
     */
    @Override
    public void setAdChoicesView(AdChoicesView adChoicesView) {
        adContainer.addView(adChoicesView);
    }

    /**
     * The whole ad unit layout is what AdManager receives as the view to register for interaction.
     */
    @Override
    public View getRegisterViewForInteraction() {
        return nativeAdTheme;
    }

    /**
     * 显示广告
     *
     * @param context 上下文
     */
    public static void showAd(Activity context){

        AdFragmentDialog adFragmentDialog = new AdFragmentDialog();

        // The tag is only the fragment's lookup name in the FragmentManager.
        adFragmentDialog.show(context.getFragmentManager(), "KeyboardGridView");
    }

    /**
     * Every key is consumed, Back included, so the dialog cannot be dismissed from the keyboard;
     * only the two buttons close it.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
