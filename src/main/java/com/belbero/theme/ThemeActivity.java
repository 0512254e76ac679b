/*
 * Shows the bundled theme's preview, fetches a JSON theme list and fills a two-column grid with up
 * to four other themes, and on "open theme" copies the theme asset and preview image to storage
 * before handing their paths to the keyboard app through an intent. Theme data goes from the
 * cached or downloaded JSON through parseJson into recommendThemes and current_themeBean, which
 * the adapter, the share action and the install intent all read. The adType string resource ("A",
 * "B" or "C") chooses how ads interrupt opening a theme, going back to this screen and leaving it.
 * For each type, the ad's dismiss callback resumes the interrupted step, such as running
 * extractTheme or calling finish. The static adBack flag, set by those callbacks, tells onRestart
 * that the user is returning from an ad, so no return ad is shown again.
 */
package com.belbero.theme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belbero.theme.ad.AdManager;
import com.belbero.theme.ad.FacebookAdManager;
import com.belbero.theme.ad.FacebookAndGoogleAdManager;
import com.belbero.theme.ad.INativeAdView;
import com.belbero.theme.ad.LocalAdListener;
import com.belbero.theme.ad.NativeAdListener;
import com.belbero.theme.adUi.FullScreenAdActivity;
import com.belbero.theme.bean.JsonBean;
import com.belbero.theme.bean.JsonBean.ThemeBean;
import com.belbero.theme.bluewater.R;
import com.belbero.theme.statistic.DeviceUtils;
import com.belbero.theme.statistic.KeyboardClickStatistics;
import com.belbero.theme.utils.MyConstants;
import com.belbero.theme.utils.MyLogUtils;
import com.belbero.theme.utils.MyUtils;
import com.belbero.theme.utils.NetWorkerStateEvent;
import com.belbero.theme.utils.SingleToast;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ThemeActivity extends Activity implements View.OnClickListener,AdListener,InterstitialAdListener,INativeAdView{

	/**
	 * Preferences key for the last non-empty server response. initData parses it first so the grid
	 * can fill before the network answers.
	 */
	private static final String PREVIEWS_JSON = "previews_json";
	/**
	 * Message codes that the extraction thread posts to handler, so the result is handled on the
	 * main thread.
	 */
	private static final int THEME_EXTRACT_SUCCESS = 1;
	private static final int THEME_EXTRACT_FAILURE = 2;

	/**
	 * Preferences key that becomes true once any preview image has loaded. It persists across
	 * launches, and loadFailed stays silent after that.
	 */
	private static final String LAST_LOADED = "lastLoaded";

	private String adType;
	private LinearLayout ll_load_failed;
	private Button bt_open_theme;
	private Button bt_share_to_fb;
	private Button bt_follow_our_fb;
	
	private TextView tv_more_theme;
	private ProgressBar downloading;
	private ImageView iv_preview;
	private GridView hlv_recommend;
	private View bannerAdView;
	private ThemeActivity activity;

	private Drawable previewLoding;
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;

	private List<ThemeBean> allThemes = new ArrayList<ThemeBean>();
	/**
	 * Holds at most four themes; parseJson stops adding at four.
	 */
	private List<ThemeBean> recommendThemes = new ArrayList<ThemeBean>(4);

	private SharedPreferences sp;
	private String previewsJson;
	private ProgressDialog progressDialog;
	private LinearLayout bannerAdLayout;
	/**
	 * The list entry whose id equals MyConstants.CURRENT_THEME_ID. It stays null until a parse
	 * finds it, and the share, full-screen ad and install paths all check for null before reading
	 * its logoUrl.
	 */
	private ThemeBean current_themeBean;

	/**
	 * Overwritten on every checkHitap call with the chosen keyboard package; onDestroy compares it
	 * with the default input method.
	 */
	private String hitapPackageName = "com.hitap.inputmethod" ;

	/**
	 * Cell size for grid items, set by setThemeGridHeight. Both are zero until the first
	 * successful parse.
	 */
	private int previewHeight;
	private int previewWidth;
	private boolean lastLoaded = false;

	/**
	 * Static, so the values are shared by every instance of this activity.
	 */
	private  static boolean isHasAd = false;
	/**
	 * True when control returns here from an ad. onRestart then skips its return ad, and both
	 * onRestart and onResume clear the flag.
	 */
	private  static boolean adBack = false; 
	
	private ThemeAdapter mAdapter;
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private FacebookAdManager facebookAdManager;
	
	private RelativeLayout adContainer;
	private MediaView nativeAdMedia;
	private TextView nativeAdTitle;
	private TextView nativeAdBody;
	private Button nativeAdCallToAction;
	private ImageView nativeAdIcon;
	private RelativeLayout nativeAdTheme;
	/**
	 * Single instance reused as the native-ad listener by initView, onRestart, onClick and
	 * onKeyDown.
	 */
	private BackScreenCallback backScreenCallback;
	
	@Override
	public void onError(Ad ad, AdError adError) {
		// Only records that no ad is available; the grid keeps its theme image in cell 0.
		isHasAd = false;
	}

	@Override
	public void onAdLoaded(Ad ad) {
		NativeAd nativeAd = (NativeAd) ad;
		// Needs the grid to already have a laid-out child at index 0 whose tag is the ViewHolder
		// set in ThemeAdapter.getView.
		View bannerAdView=hlv_recommend.getChildAt(0);//找到第0个view就是Ad占位的View
		ThemeAdapter.ViewHolder viewHolder = (ThemeAdapter.ViewHolder) bannerAdView.getTag();
		viewHolder.themeView.setVisibility(View.GONE);
		viewHolder.mediaView.setVisibility(View.VISIBLE);
		viewHolder.mediaView.setNativeAd(nativeAd);
		// The cell root is cast to RelativeLayout, so preview_layout's root must be one for the
		// AdChoices badge to be added.
		AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true); 
		((RelativeLayout)bannerAdView).addView(adChoicesView);
		// The whole cell, not just the media view, is registered so a tap anywhere on it counts as
		// an ad click.
		nativeAd.registerViewForInteraction(bannerAdView);
	}

	/**
	 * Listener for the combined ad manager's locally shown ads. When an ad closes, the placement
	 * id the manager passes back decides which interrupted action continues.
	 */
	private class BackToThemeCallback implements LocalAdListener{
		
		private String placementId;

		public BackToThemeCallback(String placementId) {
			super();
			this.placementId = placementId;
		}

		@Override
		public void onLocalAdLoaded(String placementId) {
			
		}

		@Override
		public void onLocalAdLoadError(String placementId) {
		}
		
		@Override
		public void onGoogleAdOpened() {
			
		}

		@Override
		public void onGoogleAdClosed(String placementId) {
			// Same checks as the direct path in onClick: no storage shows a toast and stops; a
			// missing keyboard opens the download dialog instead of extracting.
			if(".USE_THEME_ID".equals(placementId)){
				if (!MyUtils.isSdcardAvailable()) {
					SingleToast.showToast(ThemeActivity.this, R.string.no_sdcard);
					pressed = false;
					justGoThemeStore = true;
					return;
				}
				if (checkHitap(true)) {
					extractTheme();
					adBack = true;
				}
			}else if (".BANNER_THEME_ID".equals(placementId)){
				// Only marks that the user is back from an ad, so the next onRestart shows no
				// return ad.
				adBack = true;
			}else if (".EXIT_THEME_ID".equals(placementId)){
				finish();
			}
		}
	}
	@Override
	public void onAdClicked(Ad ad) {
		
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {
		
	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
		((FacebookAndGoogleAdManager)AdManager.instance().getAdManagerStrategy()).setAdBack(true);
		InterstitialAd interstitialAd = (InterstitialAd) ((FacebookAdManager)AdManager.instance().getAdManagerStrategy()).getAd(".INTERSTITIAL_AD",getPlacementId(getString(R.string.use_theme_inter_ad)));
		// Identity check: the review interstitial from onRestart also reports here, but it is a
		// different object from the use-theme interstitial, so only dismissing the latter resumes
		// extraction.
		if(interstitialAd == ad){
			if(!MyUtils.isSdcardAvailable()){
				SingleToast.showToast(this, R.string.no_sdcard);
				pressed = false;
				justGoThemeStore = true;
			}else if(checkHitap(true)){
				extractTheme();
			}
		}
	}
	
	/**
	 * Used with the full-screen exit ad of type "A"; closing that ad ends this activity.
	 */
	private class ExitScreenCallback implements NativeAdListener{

		@Override
		public void onNativeAdDisplayed(Bundle bundle) {
		}

		@Override
		public void onNativeAdDismissed(String placementId) {
			finish();
		}
	}

	/**
	 * Used with the full-screen use-theme ad of type "A". Closing it starts extraction directly,
	 * without the storage or checkHitap checks that the other paths run.
	 */
	private class UseThemeCallback implements NativeAdListener{

		@Override
		public void onNativeAdDisplayed(Bundle bundle) {
		}

		@Override
		public void onNativeAdDismissed(String placementId) {
			extractTheme();
		}
		
	}
	
	/**
	 * Shared native-ad listener for type "C". The use-theme branch asks the manager for its
	 * current placement id, while the other branches compare the id passed to this callback.
	 */
	private class BackScreenCallback implements NativeAdListener{
		@Override
		public void onNativeAdDisplayed(Bundle bundle) {
		}

		@Override
		public void onNativeAdDismissed(String placementId) {
			String id = ((FacebookAndGoogleAdManager)AdManager.instance().getAdManagerStrategy()).getCurrentPlacementId();
			if(".USE_THEME_ID".equals(id)){
				if (!MyUtils.isSdcardAvailable()) {
					SingleToast.showToast(ThemeActivity.this, R.string.no_sdcard);
					pressed = false;
					justGoThemeStore = true;
					return;
				}
				if (checkHitap(true)) {
					extractTheme();
					adBack = true;
					Log.i("Ad", "=================1");
				}
			}else if (".BACK_THEME_ID".equals(placementId)){
				adBack = true;
			}else if (".EXIT_THEME_ID".equals(placementId)){
				finish();
			}
		}
		
	}

	/**
	 * Describes this screen as a completed "view" action for Google app indexing, with a fixed
	 * name and URL.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("Theme Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The INativeAdView setters write into views bound only in initView for types "B" and "C" when
	 * a native ad is available, so the manager must only call them after that binding.
	 */
	@Override
	public void setNativeAdCallToAction(String adCallToAction) {
		nativeAdCallToAction.setText(adCallToAction);
	}

	@Override
	public void setNativeAdTitle(String title) {
		nativeAdTitle.setText(title);
	}

	@Override
	public void setNativeAdBody(String body) {
		nativeAdBody.setText(body);
	}

	@Override
	public void setNativeAdSocialContext(String context) {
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
		adContainer.addView(adChoicesView);
	}

	@Override
	public View getRegisterViewForInteraction() {
		return nativeAdTheme;
	}
	

	/**
	 * Sets up the ad mode, preferences, HTTP and bitmap loaders, views and data in that order:
	 * initView reads adType, and initData uses sp and httpUtils.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Title removal has to be requested before setContentView, or the platform rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.fragment_theme);
		backScreenCallback = new BackScreenCallback();
		adType = getString(R.string.adType);
		// A caller can start this screen as if it were returning from an ad.
		adBack = getIntent().getBooleanExtra("adBack", false);
		facebookAdManager = new FacebookAdManager();
		sp = getSharedPreferences("pref", Context.MODE_PRIVATE);

		lastLoaded = sp.getBoolean(LAST_LOADED, false);

		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(this);
		// Both timeouts are 30000 ms, i.e. 30 seconds per preview image request.
		bitmapUtils.configDefaultReadTimeout(30000);//设置超时时间
		bitmapUtils.configDefaultConnectTimeout(30000);

		previewLoding = getResources().getDrawable(R.drawable.preview_loding);
		initView();
		initData();
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);

		if(DeviceUtils.isARM && adType.equalsIgnoreCase("A")){
		}
		client = new GoogleApiClient.Builder(getApplicationContext()).addApi(AppIndex.API).build();
	}

	/**
	 * Sets up the ads for the chosen mode first, then binds the buttons, the preview image and the
	 * recommendation grid.
	 */
	private void initView() {
		if(adType.equalsIgnoreCase("B")){
			AdManager.instance().setAdManagerStrategy(facebookAdManager);
			RelativeLayout adBinnerLayout = (RelativeLayout) findViewById(R.id.banner_ad);
			adBinnerLayout.setVisibility(View.VISIBLE);
			// Builds the placement as "<app id>_<name>", the same form that getPlacementId
			// returns.
			AdManager.instance().showBinnerAd(adBinnerLayout, getString(R.string.facebook_app_id)+"_"+getString(R.string.theme_preview_inter_ad));
			// The native ad card is bound and shown only if the manager already holds an ad for
			// this placement; otherwise its views stay null.
			if(AdManager.instance().hasNativeAd(getPlacementId(getString(R.string.theme_banner_inter_ad)))){
				nativeAdTheme = (RelativeLayout) findViewById(R.id.ad_unit);
				nativeAdTheme.setVisibility(View.VISIBLE);
				nativeAdIcon = (ImageView) nativeAdTheme.findViewById(R.id.native_ad_icon);
				nativeAdTitle = (TextView) nativeAdTheme.findViewById(R.id.native_ad_title);
				nativeAdBody = (TextView) nativeAdTheme.findViewById(R.id.native_ad_body);
				nativeAdMedia = (MediaView) nativeAdTheme.findViewById(R.id.native_ad_media);
				adContainer = (RelativeLayout)nativeAdTheme.findViewById(R.id.ad_choices_view);
				nativeAdCallToAction = (Button)nativeAdTheme.findViewById(R.id.native_ad_call_to_action);
				AdManager.instance().setNativeAdListener(backScreenCallback);
				AdManager.instance().showNativeAd(this, getPlacementId(getString(R.string.theme_banner_inter_ad)),this);
			}
		}else if(adType.equalsIgnoreCase("C")){
			RelativeLayout adBinnerLayout = (RelativeLayout) findViewById(R.id.banner_ad);
			adBinnerLayout.setVisibility(View.VISIBLE);
			// Type "C" addresses placements by symbolic ids such as ".BANNER_THEME_ID" rather than
			// app-id-prefixed strings.
			AdManager.instance().showAd(this,".BANNER_AD",".BANNER_THEME_ID", adBinnerLayout, null);
			if(AdManager.instance().hasNativeAd(".PREVIEW_THEME_ID")){
				nativeAdTheme = (RelativeLayout) findViewById(R.id.ad_unit);
				nativeAdTheme.setVisibility(View.VISIBLE);
				nativeAdIcon = (ImageView) nativeAdTheme.findViewById(R.id.native_ad_icon);
				nativeAdTitle = (TextView) nativeAdTheme.findViewById(R.id.native_ad_title);
				nativeAdBody = (TextView) nativeAdTheme.findViewById(R.id.native_ad_body);
				nativeAdMedia = (MediaView) nativeAdTheme.findViewById(R.id.native_ad_media);
				adContainer = (RelativeLayout)nativeAdTheme.findViewById(R.id.ad_choices_view);
				nativeAdCallToAction = (Button)nativeAdTheme.findViewById(R.id.native_ad_call_to_action);
				AdManager.instance().showAd(this,".NATIVE_AD",".PREVIEW_THEME_ID",null,this);
			}
		}

		ll_load_failed = (LinearLayout)findViewById(R.id.ll_load_failed);

		bt_open_theme = (Button) findViewById(R.id.bt_open_theme);
		bt_open_theme.setOnClickListener(this);

		bt_share_to_fb = (Button)findViewById(R.id.bt_share_to_fb);
		bt_share_to_fb.setOnClickListener(this);
		
		bt_follow_our_fb = (Button) findViewById(R.id.bt_follow_our_fb);
		bt_follow_our_fb.setOnClickListener(this);

		tv_more_theme =(TextView)findViewById(R.id.tv_more_theme);
		tv_more_theme.setOnClickListener(this);

		downloading = (ProgressBar) findViewById(R.id.pb_loading);
		// The spinner stays visible until setThemeGridHeight hides it after a successful parse.
		downloading.setVisibility(View.VISIBLE);

		iv_preview = (ImageView) findViewById(R.id.iv_preview);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_preview.getLayoutParams();
		// The preview takes the screen width minus its margins, with height following the
		// drawable's aspect ratio.
		setImageViewParams(iv_preview, layoutParams, R.drawable.theme_preview);

		hlv_recommend = (GridView) findViewById(R.id.hlv_recommend);
		mAdapter = new ThemeAdapter(this);
		hlv_recommend.setAdapter(mAdapter);
		hlv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(MyConstants.TEST){
					// position indexes recommendThemes directly, which matches getCount. In test
					// mode the store id is only shown in a toast.
					SingleToast.showToast(activity, recommendThemes.get(position).googlePlayUrl);
				}else{
					if(!MyUtils.goGoogleplay(activity, recommendThemes.get(position).googlePlayUrl))
						SingleToast.showToast(activity, R.string.no_googleplay);
				}
			}
		});
	}

	/**
	 * The cached JSON is parsed first so the grid shows at once. A POST that sends the screen
	 * resolution as "width" then asks for fresh data, which jsonCallBack compares with the cache.
	 */
	private void initData() {
		previewsJson = sp.getString(PREVIEWS_JSON, null);
		if(previewsJson != null){
			parseJson(previewsJson);
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("width", ""+MyUtils.getSysResolution(this));
		httpUtils.send(HttpRequest.HttpMethod.POST, MyConstants.JSON_URL, params, jsonCallBack);

		// Facebook share objects are created here. onActivityResult feeds results back to
		// callbackManager.
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
	}

	/**
	 * Sizes the image view to the screen width minus its margins, keeping the picture's aspect ratio.
	 * */
	private void setImageViewParams(ImageView imageView, ViewGroup.MarginLayoutParams layoutParams, int picId) {
		// inJustDecodeBounds reads only the picture's size into opts, without allocating the
		// bitmap.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), picId, opts);

		int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		int width = mScreenWidth - layoutParams.leftMargin-layoutParams.rightMargin;
		// Dividing in float before multiplying keeps the ratio. For example, a 1080 px screen with
		// 20 px margins gives width 1040; for a 720x1280 picture, 1040/720*1280 = 1848.9, so
		// height is 1848.
		int height = (int) ((float) width / opts.outWidth * opts.outHeight);

		layoutParams.width  = width;
		layoutParams.height =  height;

		imageView.setLayoutParams(layoutParams);
		imageView.setImageResource(picId);
	}

	RequestCallBack<String> jsonCallBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String result = responseInfo.result;
			MyLogUtils.i(result);
			// A failure is shown only when neither the network nor the cache has any data. With a
			// cache and an empty reply, the cached grid stays.
			if(TextUtils.isEmpty(result) && TextUtils.isEmpty(previewsJson)){
				loadFailed();
				return;
			}
			// Identical content is neither written again nor parsed again, and an empty result
			// leaves the cache as it is.
			if(!TextUtils.isEmpty(result) && !result.equals(previewsJson)){
				sp.edit().putString(PREVIEWS_JSON, result).commit();
				parseJson(result);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// loadFailed stays silent once a preview has ever loaded, so offline use with a cache
			// shows no error.
			loadFailed();
			error.printStackTrace();
		}
	};

	/**
	 * Malformed JSON leaves bean null and nothing changes. Otherwise entries without a store id
	 * are dropped, the current theme is set aside, and the first four remaining entries are kept
	 * in order. For example, with seven entries where one has an empty url and one is the current
	 * theme, the first four of the other five are recommended.
	 */
	private void parseJson(String json) {
		JsonBean bean = null;
		Gson gson = new Gson();
		try {
			bean = gson.fromJson(json, JsonBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		if(bean!=null){
			allThemes = bean.data;
			// With an empty or missing data list, the method returns before hiding the spinner or
			// touching the grid.
			if(allThemes==null || allThemes.size() ==0)return;

			recommendThemes.clear();
			for (ThemeBean themeBean : allThemes) {
				String themeDownloadUrl = themeBean.googlePlayUrl;
				if (TextUtils.isEmpty(themeDownloadUrl)) {
					continue;
				}
				if (themeBean.id == MyConstants.CURRENT_THEME_ID) {
					current_themeBean = themeBean;
					continue;
				}
				if(recommendThemes.size()==4){
					continue;
				}
				recommendThemes.add(themeBean);
			}
			// The parsed list is cleared and dropped once the needed entries are copied; the next
			// parse assigns a new list.
			allThemes.clear();
			allThemes = null;
			setThemeGridHeight(recommendThemes.size());
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * One row per two themes, each row a fifth of the screen height rounded to the nearest pixel,
	 * plus 5 dp of padding at top and bottom. For example, a 1920 px screen gives 384 px rows;
	 * three themes need two rows, so the height is 768 plus twice the 5 dp value. Zero themes
	 * leave only the padding.
	 */
	private void setThemeGridHeight(int size) {

		downloading.setVisibility(View.GONE);
		RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) hlv_recommend.getLayoutParams();
		int hight = (int)(MyUtils.getSysHeight(getApplicationContext())/5.0f + 0.5f);
		gridParams.height = (size%2 == 0?(size/2)*hight:(size/2+1)*hight)+MyUtils.dip2px(this, 5)*2;//两列, 按行数设置总高度

		hlv_recommend.setLayoutParams(gridParams);

		hlv_recommend.setVerticalSpacing(MyUtils.dip2px(this, 5));//垂直间距5dp
		this.previewHeight = hight;
		// Cell width is half the screen minus 10 dp. It must be set before notifyDataSetChanged so
		// that newly created cells get this size.
		this.previewWidth = MyUtils.getSysWidth(this)/2-MyUtils.dip2px(this, 5)*2;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onRestart, so a flag set by an ad callback is consumed by onRestart and then
		// cleared here for the next return.
		adBack = false;
	}
	
	/**
	 * Coming back to this screen from another activity shows a return ad (an interstitial for "B",
	 * a native ad for "C") unless the return came from an ad.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();
		

		if(adType.equalsIgnoreCase("B") && !adBack){
			AdManager.instance().setAdManagerStrategy(facebookAdManager);
			KeyboardClickStatistics.instance(this).addClickStatistics(KeyboardClickStatistics.reviewTheme);
			InterstitialAd interstitialAd = (InterstitialAd) ((FacebookAdManager)AdManager.instance().getAdManagerStrategy()).getAd(".INTERSTITIAL_AD",getPlacementId(getString(R.string.theme_review_inter_ad)));
			if(interstitialAd!=null && interstitialAd.isAdLoaded()){
				interstitialAd.setAdListener(this);
				interstitialAd.show();
			}
		}
			Log.i("Ad", "=================2");
		if(adType.equalsIgnoreCase("C") && !adBack){
			Log.i("Ad", "=================3");
			AdManager.instance().setNativeAdListener(backScreenCallback);
			((FacebookAndGoogleAdManager)AdManager.instance().getAdManagerStrategy()).setLocalAdListener(new BackToThemeCallback(".BACK_THEME_ID"));
			AdManager.instance().showAd(this,".NATIVE_AD",".BACK_THEME_ID",null,null);
		}
		adBack = false;
	}
	
	/**
	 * One cell per recommended theme. getItem is unused by the click handler, which reads
	 * recommendThemes directly.
	 */
	private class ThemeAdapter extends BaseAdapter{

		private Context context;
		public ThemeAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return recommendThemes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				ViewHolder viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.preview_layout, null);
				// Size is fixed only when a cell is first inflated; recycled cells keep the size
				// they were created with.
				convertView.setLayoutParams(new AbsListView.LayoutParams(previewWidth, previewHeight));
				viewHolder.themeView = (ImageView) convertView.findViewById(R.id.theme_view);
				viewHolder.mediaView = (MediaView) convertView.findViewById(R.id.native_ad_media);
				convertView.setTag(viewHolder);//保存到ViewHolder
			}
			final ViewHolder mViewHolder = (ViewHolder) convertView.getTag();//获取ViewHolder
			// For type "A" on ARM devices, cell 0 is reserved for a native ad when the manager
			// holds one, and onAdLoaded later fills its media view.
			if(adType.equals("A") && position == 0){
				if(DeviceUtils.isARM){
					AdManager.instance().setAdManagerStrategy(facebookAdManager);
					if(AdManager.instance().hasNativeAd(getPlacementId(getString(R.string.theme_banner_ad)))){
						mViewHolder.mediaView.setVisibility(View.VISIBLE);
						mViewHolder.themeView.setVisibility(View.GONE);
						return convertView;
					}
				}
			}

			// Resets visibility so a recycled cell that once held the ad shows a theme image
			// again.
			mViewHolder.mediaView.setVisibility(View.GONE);
			mViewHolder.themeView.setVisibility(View.VISIBLE);
			bitmapUtils.display(mViewHolder.themeView, recommendThemes.get(position).previewUrl,new BitmapLoadCallBack<ImageView>() {

				@Override
				public void onLoadCompleted(ImageView container, String uri,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					container.setImageBitmap(bitmap);
					// Any successful load, even from cache, marks previews as loaded for this and
					// later launches.
					lastLoaded = true;
					sp.edit().putBoolean(LAST_LOADED,lastLoaded).commit();
				}

				@Override
				public void onPreLoad(ImageView container, String uri,
						BitmapDisplayConfig config) {
					// Shows the loading drawable while the image downloads.
					config.setLoadingDrawable(previewLoding);
				}

				@Override
				public void onLoadFailed(ImageView container, String uri,
						Drawable drawable) {
					loadFailed();
				}
			});
			return convertView;
		}

		private class ViewHolder{
			ImageView themeView;
			MediaView mediaView;
		}
	}

	/**
	 * Before any preview has ever loaded, replaces the grid with the failure panel and a toast;
	 * after that, failures change nothing on screen.
	 */
	private void loadFailed() {
		if(!lastLoaded){
			ll_load_failed.setVisibility(View.VISIBLE);
			hlv_recommend.setVisibility(View.GONE);
			SingleToast.showToast(activity, R.string.load_preview_failed);
		}
	}
	
	/**
	 * The buttons run the follow and share actions, start theme installation, or open the theme
	 * store. For open theme on ARM devices, each ad type may first show an ad whose close callback
	 * resumes extraction, and break skips the direct path. When no ad is shown, control falls
	 * through to the storage and keyboard checks.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_follow_our_fb:
			SingleToast.showToast(this, R.string.follow_our_fb);
			followOurFb();
			break;
		case R.id.bt_share_to_fb:
			SingleToast.showToast(this, R.string.share_to_fb);
			shareToFacebook();
			break;
		case R.id.bt_open_theme:
			// pressed and justGoThemeStore record the open request; storage failure and the end of
			// extraction reset them.
			pressed = true;
			justGoThemeStore = false;
			KeyboardClickStatistics.instance(this).addClickStatistics(KeyboardClickStatistics.themeUsed);
			if(DeviceUtils.isARM) {
				if(adType.equalsIgnoreCase("A")){
          AdManager.instance().setAdManagerStrategy(facebookAdManager);
					if(AdManager.instance().hasNativeAd(getPlacementId(getString(R.string.use_theme_ad)))){
						AdManager.instance().setNativeAdListener(new UseThemeCallback());
						Bundle bundle = new Bundle();
						Intent intent = new Intent(this,FullScreenAdActivity.class);
						bundle.putString("placement",getPlacementId(getString(R.string.use_theme_ad)));
						if(current_themeBean != null){
							bundle.putString("url",current_themeBean.logoUrl);
						}
						intent.putExtra("args",bundle);
						startActivity(intent);
						break;
					}
				}else if(adType.equalsIgnoreCase("B")){
					AdManager.instance().setAdManagerStrategy(facebookAdManager);
					InterstitialAd interstitialAd = (InterstitialAd) ((FacebookAdManager)AdManager.instance().getAdManagerStrategy()).getAd(".INTERSTITIAL_AD",getString(R.string.facebook_app_id)+"_"+getString(R.string.use_theme_inter_ad));
					if(interstitialAd!=null && interstitialAd.isAdLoaded()){
						interstitialAd.setAdListener(this);
						interstitialAd.show();
						break;
					}
				}else if(adType.equalsIgnoreCase("C")){
					((FacebookAndGoogleAdManager)AdManager.instance().getAdManagerStrategy()).setLocalAdListener(new BackToThemeCallback(".USE_THEME_ID"));
					AdManager.instance().setNativeAdListener(backScreenCallback);
					adBack = false;
					// showAd returning false means no ad was shown, so the checks and extraction
					// run at once; in both cases break skips the shared path below.
					if(!AdManager.instance().showAd(this,".NATIVE_AD",".USE_THEME_ID",null,null)){
						if (!MyUtils.isSdcardAvailable()) {
							SingleToast.showToast(this, R.string.no_sdcard);
							pressed = false;
							justGoThemeStore = true;
							return;
						}
						if (checkHitap(true)) {
							extractTheme();
						}
					}
					break;
				}
			}
			if (!MyUtils.isSdcardAvailable()) {
				SingleToast.showToast(this, R.string.no_sdcard);
				pressed = false;
				justGoThemeStore = true;
				return;
			}
			if (checkHitap(true)) {
				extractTheme();
			}
			break;
		// If a keyboard package is installed, the store opens through the ThemeInstall action;
		// otherwise checkHitap shows the download dialog.
		case R.id.tv_more_theme:
			pressed = true;
			justGoThemeStore = true;
			if (checkHitap(true)) {
				pressed = false;
				Intent intent = new Intent("com.funny.inputmethod.action.ThemeInstall");
				intent.putExtra("goWhere", "justGoThemeStore");
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private boolean checkHitap(boolean toDownload) {
		boolean installed = false;
		List<String>  hitapPackageNames = MyUtils.getHitapPackageNames(activity);
		switch (hitapPackageNames.size()) {
		case 0:
			if ("IN".equalsIgnoreCase(MyUtils.getCountryIso(activity))) {
				hitapPackageName = "com.hitap.inputmethod.indic";
			} else {
				hitapPackageName = "com.hitap.inputmethod";
			}
			if (toDownload) {
				downloadHitap(hitapPackageName);
			}
			break;

		case 1:
			hitapPackageName = hitapPackageNames.get(0);
			installed = true;
			break;
		default:
			String defaultInputMethod = MyUtils.getDefaultInputMethod(activity);
			if ("com.hitap.inputmethod".equals(defaultInputMethod)) {
				hitapPackageName = "com.hitap.inputmethod";
			} else if ("com.hitap.inputmethod.indic".equals(defaultInputMethod)) {
				hitapPackageName = "com.hitap.inputmethod.indic";
			}else if ("IN".equalsIgnoreCase(MyUtils.getCountryIso(activity))){//定位是印度
				hitapPackageName = "com.hitap.inputmethod.indic";
			}else{
				hitapPackageName = "com.hitap.inputmethod";
			}
			installed = true;
			break;
		}

		return installed;
	}

	/**
	 * Shows a progress dialog on the main thread, then a background thread writes the preview PNG
	 * and copies the bundled theme.mobi asset to storage in 1 KB chunks. The result goes back to
	 * the main thread as a handler message, and any IOException reports failure.
	 */
	private void extractTheme() {
		progressDialog = new ProgressDialog(this);	
		progressDialog.show();
		new Thread() {
			public void run() {
				try {
					File parentPath = new File(MyConstants.EXTRACT_DIR);
					if(!parentPath.exists()){
						// Creates any missing parent folders so the file outputs below can be
						// opened.
						parentPath.mkdirs();
					}

					//set theme preview
					Drawable drawable = getResources().getDrawable(R.drawable.theme_preview);

					if(drawable!=null){
						// The cast requires theme_preview to be a bitmap resource. PNG is
						// lossless, so the quality value 100 has no effect on the output.
						BitmapDrawable bd=(BitmapDrawable)drawable;
						Bitmap bitmap = bd.getBitmap();
						FileOutputStream previewOut = new FileOutputStream(MyConstants.EXTRACT_PREVIEW_PATH);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, previewOut);
						previewOut.close();
					}

					//extract themes
					BufferedInputStream bis = new BufferedInputStream(getAssets().open("theme.mobi"));
					File file = new File(MyConstants.EXTRACT_THEME_PATH);
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
					int len = -1;
					byte[] buffer = new byte[1024];
					while((len = bis.read(buffer)) != -1){
						bos.write(buffer, 0, len);
						bos.flush();
					} 
					bos.close();
					bis.close();

					handler.sendEmptyMessage(THEME_EXTRACT_SUCCESS);
				} catch (IOException e) {
					handler.sendEmptyMessage(THEME_EXTRACT_FAILURE);
					e.printStackTrace();
				}
			};
		}.start();
	}
	/**
	 * Created on the main thread with this activity, so handleMessage runs there and can touch the
	 * dialog and start activities.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case THEME_EXTRACT_SUCCESS:
				if (progressDialog != null){
					progressDialog.dismiss();
				}

				String logUrl ;
				// Without a parsed current theme or logo, a fixed logo URL is used.
				if(current_themeBean!=null && current_themeBean.logoUrl != null){
					logUrl = current_themeBean.logoUrl;
				}else{
					logUrl = "http://res.keyboard.example/img/logo.png";
				}
				Intent intent = new Intent("com.funny.inputmethod.action.ThemeInstall");
				String formatStr = "::";
				// Six fields joined by "::" in fixed order: theme id, display name, preview path,
				// theme file path, this package's name and logo URL. For example, the id comes
				// first, then the name.
				String themeValue = MyConstants.CURRENT_THEME_ID+formatStr+
						MyConstants.SHOW_NAME		+formatStr+
						MyConstants.EXTRACT_PREVIEW_PATH	+formatStr+
						MyConstants.EXTRACT_THEME_PATH	+formatStr+
						getPackageName()+formatStr+
						logUrl;
				intent.putExtra("theme_key", themeValue);
				intent.putExtra("placementId",getString(R.string.hitap_input_placement_id));
				startActivity(intent);
				justGoThemeStore = true;
				break;
			case THEME_EXTRACT_FAILURE:
				if (progressDialog != null){
					progressDialog.dismiss();
				}
				SingleToast.showToast(activity, "Extract failed , try again!");

				justGoThemeStore = true;
				break;
			default:
				break;
			}
		};
	};
	private GoogleApiClient client;
	/**
	 * Cleared only while opening a theme; set again when extraction finishes, fails, or storage is
	 * missing.
	 */
	private boolean justGoThemeStore = true;
	/**
	 * True from a tap on open theme or more themes until storage fails or the store is opened.
	 */
	private boolean pressed = false;

	@Subscribe
	public void onEvent(NetWorkerStateEvent event) {
	}
	/**
	 * Opens a download dialog for the tracker URL matching the chosen package; any other package
	 * name does nothing. Only the standard package's tracker code is trimmed.
	 */
	private void downloadHitap(String packageName) {
		if ("com.hitap.inputmethod".equals(packageName)) {
			String trackerCode = getString(R.string.hitap_adjust_tracker_code);
			new DownloadDialog(this, adjustUrlPrefix + trackerCode.trim()).show();
		}else if ("com.hitap.inputmethod.indic".equals(packageName)) {
			String trackerCode = getString(R.string.hitap_india_adjust_tracker_code);
			new DownloadDialog(this, adjustUrlPrefix + trackerCode).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes share dialog results to the Facebook SDK.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shares needs the Facebook app installed and a known current theme. The link is the store
	 * page built from the theme's googlePlayUrl used as a package id, or a fixed page in test
	 * mode. Nothing happens if the dialog cannot show link content.
	 */
	private void shareToFacebook() {
		
		if (!MyUtils.checkIsInstalled(this, "com.facebook.katana")) {
			SingleToast.showToast(activity, R.string.no_fb);
		} else if (current_themeBean!=null){
			String themeGooglePlayURL;
			if(MyConstants.TEST){
				themeGooglePlayURL = "https://play.google.com/store/apps/details?id=com.funny.inputmethod";
			}else {
				themeGooglePlayURL = "https://play.google.com/store/apps/details?id="+current_themeBean.googlePlayUrl;
			}

			if(!TextUtils.isEmpty(themeGooglePlayURL)){
				String app_name = MyConstants.SHOW_NAME;
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentTitle(app_name)
					.setContentDescription(getString(R.string.share_to_fb_description))
					.setContentUrl(Uri.parse(themeGooglePlayURL))
					.setImageUrl(current_themeBean.logoUrl == null ? null : Uri.parse(current_themeBean.logoUrl))
					.build();
					shareDialog.show(linkContent);
				}
			}else{
				SingleToast.showToast(activity, "themeGooglePlayUrl is null!");
			}
		}else {
			SingleToast.showToast(this, R.string.share_failed);
		}
	}
	/**
	 * Opens the page through the app's own URI scheme; without the app it only shows a toast.
	 */
	private void followOurFb() {
		if (MyUtils.checkIsInstalled(this, "com.facebook.katana")) { 
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			String pageId = "100000000000001";
			Uri uri= Uri.parse("fb://page/"+pageId);  
			intent.setData(uri); 
			// NEW_TASK lets the Facebook app open in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			SingleToast.showToast(activity, R.string.no_fb);
		}
	}

	private String adjustUrlPrefix = "https://app.adjust.com/";
	/**
	 * Prefixes the app id: for app id "123" and name "abc" the result is "123_abc".
	 */
	private String getPlacementId(String placementId){
		return getString(R.string.facebook_app_id)+"_"+placementId;
	}

	/**
	 * Each back press first records a statistic and, on ARM devices, may show an exit ad and
	 * finish at once. Otherwise back needs two presses: with firstPressTime at 10000, a press at
	 * 11500 (1500 ms later) falls through to the default back handling, while one at 13000 shows
	 * the toast again and restarts the window.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			KeyboardClickStatistics.instance(this).addClickStatistics(KeyboardClickStatistics.themeBack);
			if(DeviceUtils.isARM){
				if(adType.equalsIgnoreCase("A")){
					AdManager.instance().setAdManagerStrategy(facebookAdManager);
					if(AdManager.instance().hasNativeAd(getPlacementId(getString(R.string.exit_theme_apk_ad)))){
						AdManager.instance().setNativeAdListener(new ExitScreenCallback());
						Intent intent = new Intent(this,FullScreenAdActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("placement",getString(R.string.facebook_app_id)+"_"+getString(R.string.exit_theme_apk_ad));
						intent.putExtra("args",bundle);
						startActivity(intent);
						// The full-screen ad is a separate activity, so this screen can finish
						// right away; ExitScreenCallback's finish then acts on an already
						// finishing activity.
						finish();
						return true;
					}
				}else if(adType.equalsIgnoreCase("B")){
					AdManager.instance().setAdManagerStrategy(facebookAdManager);
					if(AdManager.instance().showInterstitialAd(getPlacementId(getString(R.string.exit_theme_inter_ad)))){
						finish();
						return true;
					}
				}else if(adType.equalsIgnoreCase("C")){
					AdManager.instance().setNativeAdListener(backScreenCallback);
					((FacebookAndGoogleAdManager)AdManager.instance().getAdManagerStrategy()).setLocalAdListener(new BackToThemeCallback(".EXIT_THEME_ID"));
					if(AdManager.instance().showAd(this,".NATIVE_AD",".EXIT_THEME_ID",null,null)){
						finish();
						return true;
					}
				}
			}
			long currentTime = System.currentTimeMillis();
			if(currentTime-firstPressTime > 2000){
				SingleToast.showToast(activity, R.string.press_back_again);
				firstPressTime = currentTime;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and shows the
	 * toast.
	 */
	private long firstPressTime = 0;

	@Override
	protected void onDestroy() {

		// Drops pending extraction messages so a result arriving after destroy does not start
		// intents or show toasts.
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		AdManager.instance().setNativeAdListener(null);
    // checkHitap(false) refreshes hitapPackageName without opening a download dialog. If that
    // keyboard is installed but not the default input method, a broadcast with the notification
    // service action is sent.
    if (checkHitap(false) && !MyUtils.getDefaultInputMethod(activity).equals(hitapPackageName)) {
      Intent intent = new Intent("com.funny.inputmethod.service.NotificationService");
      sendBroadcast(intent);
    }
		super.onDestroy();
	}
}
