/*
 * Sets up the whole process at launch. onCreatePerform runs a fixed series of init steps: app
 * identity, ads, billing keys and price listeners, the web cache host, permission-denial messages,
 * store options, GL, the update check and layer order, notifications, and a background job that
 * parses bundled preset assets into PresetStore. The class is also its own activity lifecycle
 * callback. It registers each created activity with GlobalFeature and keeps the latest started or
 * resumed activity in a weak reference. A process-level observer uses that reference to show an
 * app-open ad when a non-premium user returns to the app, skipping the first start.
 */
package com.privodex.videolab;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.ProductDetails;
import com.privodex.GR;
import com.privodex.GlobalCheckUpdate;
import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalNotification;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.app.AppActivity;
import com.privodex.app.AppApplication;
import com.privodex.av.edit.ui.editor.MenuLayout;
import com.privodex.av.engine.legacy.process.AVResampleWrapper;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.gl.GLContext;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.StringMap;
import com.privodex.payment.ad.AdAppOpenManager;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.billing.BillingClient;
import com.privodex.payment.inapp.InAppFree;
import com.privodex.payment.inapp.InAppServiceEvent;
import com.privodex.payment.inapp.InAppServiceEventPeriod;
import com.privodex.preset.PresetStore;
import com.privodex.preset.animation.AnimationPresetData;
import com.privodex.preset.animation.AnimationPresetParser;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetJsonParser;
import com.privodex.preset.filter.FilterPresetData;
import com.privodex.preset.filter.FilterPresetParser;
import com.privodex.preset.filter.FilterUpdateData;
import com.privodex.preset.filter.FilterUpdateParser;
import com.privodex.preset.font.FontPresetLoader;
import com.privodex.preset.letter.LetterTextAnimationPresetData;
import com.privodex.preset.letter.LetterTextAnimationPresetParser;
import com.privodex.preset.music.data.MusicPresetData;
import com.privodex.preset.music.data.MusicTagData;
import com.privodex.preset.music.preset.MusicPresetParser;
import com.privodex.preset.music.tag.MusicTagParser;
import com.privodex.preset.setting.SettingPresetData;
import com.privodex.preset.setting.SettingPresetParser;
import com.privodex.preset.sticker.parser.StickerPresetParser;
import com.privodex.preset.transition.TransitionPresetData;
import com.privodex.preset.transition.TransitionPresetParser;
import com.privodex.support.store.StoreService;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebCacheString;
import com.privodex.support.web.WebFeature;
import com.privodex.ui.SeekBar;
import com.privodex.ui.order.OrderFeature;
import com.privodex.util.AssetUtil;
import com.privodex.videolab.av.engine.legacy.process.AVResample;
import com.privodex.videolab.intro.IntroActivity;
import com.pelratec.control.app.ControlActivity;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as ActivityLifecycleCallbacks in initLifeCycleCallbacks, so the overridden
 * onActivity methods below run for every activity in the process, on top of the parent's own
 * handling.
 */
public class Application extends AppApplication implements android.app.Application.ActivityLifecycleCallbacks {

    /**
     * Product ids for the one-time premium purchase, its discounted variant, and the monthly and
     * yearly subscriptions. initPayment hands each to GlobalPayment as a premium key and pairs it
     * with an offline price string.
     */
    private static final String PREMIUM_KEY = "com.privodex.videolab.iap.pro5999";
    private static final String PREMIUM_DISCOUNT_KEY = "com.privodex.videolab.iap.pro2999.sale";
    private static final String PREMIUM_MONTHLY_KEY = "com.privodex.videolab.sub.599";
    private static final String PREMIUM_YEARLY_KEY = "com.privodex.videolab.sub.2999";

    /**
     * One million as a double, the scale of the micro-unit amounts that billing prices are
     * expressed in.
     */
    private static final double MICRO = 1000 * 1000d;

    /**
     * The parent's front stage runs first, so an initThrowable override runs only after that setup
     * is done.
     */
    @Override
    protected void onCreateFront() {
        super.onCreateFront();

        // throwable 모듈 초기화
        initThrowable();
    }

    /**
     * Order matters in places. initLifeCycleCallbacks assigns appOpenAdManager, which initActivity
     * dereferences, before initAd and before any activity callback can arrive. initAppName
     * registers the app with GlobalFeature, and initMessage, initDetails and initNotification read
     * getAppName, so it stays ahead of them. initPayment runs before initStoreService reads
     * ownedPremium.
     */
    @Override
    protected void onCreatePerform() {
        super.onCreatePerform();

        // GlobalContext 초기화
        GlobalContext.register(this);

        // Activity 생명 주기 콜백 초기화
        initLifeCycleCallbacks();

        // app 이름 초기화
        initAppName();

        // app ad 초기화
        initAd();

        // payment 모듈 초기화
        initPayment();

        // 결제 시작
        initTestFront();

        // web cache 초기화
        initWebCache();

        // 언어 키 맵 초기화
        initLanguageKeyMap();

        // 메세지 초기화
        initMessage();

        // store service 초기화
        initStoreService();

        // GL 초기화
        initGL();

        // 상세 항목 초기화
        initDetails();

        // 푸시 알림 초기화
        initNotification();

        // 추가로 필요한 xml 등록하면서 모듈 초기화
        initRegisterXmls();

        InAppFree.register(this);

        // app 로그 초기화
        initLog();
    }

    /**
     * Receives the previous and current version strings. After the parent's migration,
     * ApplicationMigrator applies this app's changes through the same OptionMap and
     * SharedPreferences editor, so both layers write through one editor.
     */
    @Override
    protected void onCreateMigrating(String oldVesion, String currentVesion, OptionMap optionMap, SharedPreferences.Editor editor) {
        super.onCreateMigrating(oldVesion, currentVesion, optionMap, editor);

        ApplicationMigrator.migrate(this, oldVesion, currentVesion, optionMap, editor);
    }

    /**
     * Shared app-open ad manager, set in initLifeCycleCallbacks. initActivity uses it to recognise
     * ad activity classes, and the foreground observer uses it to show ads.
     */
    private AdAppOpenManager appOpenAdManager;

    /**
     * Passes true to GlobalFeature only when the activity is not LaunchActivity, not IntroActivity
     * and not a class the ad manager reports as one of its own ad activities. For example, an
     * IntroActivity instance is registered with false.
     */
    public void initActivity(Activity activity) {
        GlobalFeature.registerActivity(activity, !LaunchActivity.class.equals(activity.getClass()) &&
                !IntroActivity.class.equals(activity.getClass()) &&
                !appOpenAdManager.isAdActivityClass(activity.getClass()));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);

        // Activity 인스턴스 전역 변수에 할당
        if (activity instanceof ControlActivity || activity instanceof AppActivity) {
            // Only ControlActivity or AppActivity instances become GlobalControl's current
            // activity; every activity, matching or not, still goes through initActivity below.
            GlobalControl.setCurrentActivity(activity);
        }

        initActivity(activity);
    }

    /**
     * Most recently started or resumed activity, held weakly so a finished activity can still be
     * garbage collected. The foreground observer reads it to choose where to show the app-open ad.
     */
    private WeakReference<Activity> currentActivityRef;

    @Override
    public void onActivityStarted(Activity activity) {
        // Refreshed on start as well as on resume, so the reference follows whichever activity
        // most recently became visible or active.
        super.onActivityStarted(activity);


        // set current activity
        currentActivityRef = new WeakReference<>(activity);

    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);


        // set current activity
        currentActivityRef = new WeakReference<>(activity);

    }

    /**
     * Starts GlobalPayment after initPayment has registered the product keys, offline prices and
     * the connection, load and purchase listeners, so those listeners already exist when start is
     * called.
     */
    private void initTestFront() {
        GlobalPayment.start();
    }


    /**
     * Registers the display name, an internal name, the video-lab package mode, the GOOGLE service
     * mode that initDetails checks, and a color parsed from a hex string. Each OrderFeature
     * registration then maps a feature name to layout class names given as strings in a fixed slot
     * order. EDIT_ORDER passes null in the fourth slot, where PICKER names its scroll layout.
     */
    private void initAppName() {

        GlobalFeature.registerApp("VideoLab", "MOLDIV_VideoLab", GlobalFeature.PackageMode.VIDEO_LAB, GlobalFeature.ServiceMode.GOOGLE, Color.parseColor("#8C00FF"));

        GlobalControl.registerApp(GlobalFeature.getAppName());
        // Ties the watermark-disabled setting to the REMOVE_WATERMARK store key; the purchase
        // listener in initPayment later sets the same setting true or false.
        GlobalFeature.registerSettingWatermarkDisabledKey(StoreService.Key.REMOVE_WATERMARK.toKey());

        // picker layout 정보 등록
        OrderFeature.feature().register("PICKER",
                "com.privodex.support.picker.ui.order.PickerOrderLayout",
                "com.privodex.support.picker.ui.order.ui.PickerOrderContentLayout",
                "com.privodex.support.picker.ui.order.ui.PickerOrderScrollView",
                "com.privodex.support.picker.ui.order.ui.PickerOrderScrollLayout",
                "com.privodex.support.picker.ui.order.ui.PickerOrderItemLayout");

        // edit layout 정보 등록
        OrderFeature.feature().register("EDIT_ORDER",
                "com.privodex.videolab.edit.ui.order.EditOrderLayout",
                "com.privodex.videolab.edit.ui.order.EditOrderContentLayout",
                "com.privodex.videolab.edit.ui.order.EditOrderScrollView",
                null,
                "com.privodex.videolab.edit.ui.order.EditOrderItemLayout");
    }

    /**
     * The premium keys are changed first, then each key gets an offline price string from
     * resources. The listeners registered after that set online prices for the same product ids
     * once product details load.
     */
    private void initPayment() {
        GlobalPayment.register(false);

        // 가격 키 변경
        GlobalPayment.changePremiumNormalKey(PREMIUM_KEY);
        GlobalPayment.changePremiumDiscountKey(PREMIUM_DISCOUNT_KEY);
        GlobalPayment.changePremiumMonthlyKey(PREMIUM_MONTHLY_KEY);
        GlobalPayment.changePremiumYearlyKey(PREMIUM_YEARLY_KEY);

        // 오프라인 가격 설정
        GlobalPayment.productChangePriceOffline(PREMIUM_KEY, GR.string("mv_iap_5999"));
        GlobalPayment.productChangePriceOffline(PREMIUM_DISCOUNT_KEY, GR.string("mv_iap_2999"));
        GlobalPayment.productChangePriceOffline(PREMIUM_MONTHLY_KEY, GR.string("mv_sub_599"));
        GlobalPayment.productChangePriceOffline(PREMIUM_YEARLY_KEY, GR.string("mv_sub_2999"));

        // 결제 서비스 연결 성공 리스너 등록
        GlobalPayment.registerOnConnectionListener(new BillingClient.OnConnectionListener() {
            @Override
            public void onConnectionFinished() {
                // Products are requested only after a successful billing connection; disconnect
                // and failure take no action here.
                GlobalPayment.productLoadAsyncAll();
            }

            @Override
            public void onConnectionDisconnected() {

            }

            @Override
            public void onConnectionFailed() {

            }
        });

        // 상품 로드 리스너 등록
        GlobalPayment.registerOnLoadProductListener(new BillingClient.OnLoadProductListener() {
            @Override
            public void onLoadProduct(Object o) {
                // Only ProductDetails objects are handled; any other object passed to this
                // listener is ignored without logging.
                if(o instanceof ProductDetails) {
                    ProductDetails productInfo = (ProductDetails) o;

                    Log.a("LoadProduct => " + productInfo);

                    // "subs" is the Play Billing subscription product type. A subscription takes
                    // its price from phase 0 of offer 0, so with several offers or phases only
                    // that first one is used. Any other type uses its one-time offer details. A
                    // product with no offers, no phases or no one-time details gets no online
                    // price from this listener.
                    if(productInfo.getProductType().equals("subs")) {
                        List<ProductDetails.SubscriptionOfferDetails> offer = productInfo.getSubscriptionOfferDetails();
                        if(offer != null && !offer.isEmpty()) {
                            List<ProductDetails.PricingPhase> pricingPhaseList = offer.get(0).getPricingPhases().getPricingPhaseList();
                            if(!pricingPhaseList.isEmpty()) {
                                ProductDetails.PricingPhase subscriptionPeriod = pricingPhaseList.get(0);
                                GlobalPayment.productChangePriceOnline(productInfo.getProductId(), new GlobalPayment.Price(subscriptionPeriod));
                            }
                        }
                    } else {
                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productInfo.getOneTimePurchaseOfferDetails();
                        if(oneTimePurchaseOfferDetails != null) {
                            GlobalPayment.productChangePriceOnline(productInfo.getProductId(), new GlobalPayment.Price(oneTimePurchaseOfferDetails));
                        }
                    }

                }
            }
        });

        // 상품 구매 완료 리스너 등록
        GlobalPayment.registerOnPurchaseListener(new BillingClient.OnPurchaseListener() {
            // When premium is not owned after the update, the watermark-disabled flag is forced to
            // false. When it is owned, the flag is set to true only for a non-restore purchase, so
            // restoring a purchase leaves the user's current watermark choice as it was.
            @Override
            public void onPurchaseCompletion(ArrayList<String> arrayList, boolean restore, boolean firstPurchase) {

                // 프리미엄 구매가 확인되지 않으면 워터마크 설정
                if(!GlobalPayment.ownedPremium()) {
                    GlobalFeature.setSettingWatermarkDisabled(false);
                } else {
                    if(!restore) {
                        // 구매 완료되면 워터마크 설정
                        GlobalFeature.setSettingWatermarkDisabled(true);
                    }
                }

                // 프리미엄 이벤트 기간이 아닌 경우
                if(!firstPurchase && !InAppServiceEvent.isAvailableEvent(getBaseContext())) {
                    // Runs only when this is not the first purchase and no in-app event is active.
                    // For example, a first purchase, or any purchase during an event period, skips
                    // the countdown.
                    GlobalPayment.countDownRemoveTime();
                }

            }

            @Override
            public void onPurchaseFailure(String s, int i, OptionMap optionMap) {

            }
        });
    }

    private void initWebCache() {
        // Compares the default locale by exact equality with Locale.CHINA (zh_CN), so other
        // Chinese locales such as zh_TW fall through to the default host.
        if(Locale.getDefault().equals(Locale.CHINA)) {
            WebFeature.registerHostPath("https://cdn-cn.example");
        } else {
            WebFeature.registerHostPath("https://cdn.example");
        }

        // Both caches are initialized after the host path is registered, then expired entries are
        // cleared at each startup.
        WebCacheString.initialize(this);
        WebCache.initialize();
        WebCache.clearExpiredCachces();
    }

    private void initMessage() {
        // Arguments come in groups of four: permission name, the "deny" result they apply to,
        // title and message. Only the location message is formatted with the app name. The storage
        // and media permissions all share the photos title and message.
        GlobalControl.registerTitleAndMessage(
                "android.permission.ACCESS_FINE_LOCATION",
                "deny",
                GlobalResource.getString("geo_location_privacy_title"),
                String.format(GlobalResource.getString("geo_location_privacy_message"), GlobalFeature.getAppName()),
                "android.permission.READ_EXTERNAL_STORAGE",
                "deny",
                GlobalResource.getString("photos_privacy_title"),
                GlobalResource.getString("photos_privacy_message"),
                "android.permission.READ_MEDIA_IMAGES",
                "deny",
                GlobalResource.getString("photos_privacy_title"),
                GlobalResource.getString("photos_privacy_message"),
                "android.permission.READ_MEDIA_VIDEO",
                "deny",
                GlobalResource.getString("photos_privacy_title"),
                GlobalResource.getString("photos_privacy_message"),
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "deny",
                GlobalResource.getString("photos_privacy_title"),
                GlobalResource.getString("photos_privacy_message"));
    }

    private void initLanguageKeyMap() {
        // Arguments alternate key and value, pairing each uppercase sticker theme or style tag key
        // with a lowercase string resource name. For example, STICKER_THEME_TAG_FOOD maps to
        // sticker_theme_tag_food.
        GlobalResource.registerLanguageKeyMap(StringMap.getMap(
                "STICKER_THEME_TAG_NEW", "sticker_theme_tag_new",
                "STICKER_THEME_TAG_EMOTION", "sticker_theme_tag_emotion",
                "STICKER_THEME_TAG_MOTION", "sticker_theme_tag_motion",
                "STICKER_THEME_TAG_LOVE", "sticker_theme_tag_love",
                "STICKER_THEME_TAG_SOCIAL", "sticker_theme_tag_social",
                "STICKER_THEME_TAG_EFFECTS", "sticker_theme_tag_effects",
                "STICKER_THEME_TAG_FUN", "sticker_theme_tag_fun",
                "STICKER_THEME_TAG_DECORATION", "sticker_theme_tag_decoration",
                "STICKER_THEME_TAG_OBJECTS", "sticker_theme_tag_objects",
                "STICKER_THEME_TAG_NATURE", "sticker_theme_tag_nature",
                "STICKER_THEME_TAG_PARTY", "sticker_theme_tag_party",
                "STICKER_THEME_TAG_FOOD", "sticker_theme_tag_food",
                "STICKER_THEME_TAG_WEATHER", "sticker_theme_tag_weather",
                "STICKER_THEME_TAG_TRAVEL", "sticker_theme_tag_travel",
                "STICKER_THEME_TAG_BEAUTY", "sticker_theme_tag_beauty",

                "STICKER_STYLE_TAG_TEXT", "sticker_style_tag_text",
                "STICKER_STYLE_TAG_DOODLE", "sticker_style_tag_doodle",
                "STICKER_STYLE_TAG_STAR", "sticker_style_tag_star",
                "STICKER_STYLE_TAG_FLOWER", "sticker_style_tag_flower",
                "STICKER_STYLE_TAG_TWINKLE", "sticker_style_tag_twinkle",
                "STICKER_STYLE_TAG_CARTOON", "sticker_style_tag_cartoon",
                "STICKER_STYLE_TAG_NEON", "sticker_style_tag_neon",
                "STICKER_STYLE_TAG_PINK", "sticker_style_tag_pink",
                "STICKER_STYLE_TAG_WATERCOLOR", "sticker_style_tag_watercolor",
                "STICKER_STYLE_TAG_WHITE", "sticker_style_tag_white"
        ));
    }

    private void initStoreService() {
        // The premium flag is read once, when this runs at startup, and passed to StoreService
        // before service() is called. This method does not update it when a later purchase
        // completes.
        HashMap options = new HashMap<>();
        options.put("premium", GlobalPayment.ownedPremium());

        StoreService.registerOptions(options);
        StoreService.service();
    }

    /**
     * Calls getRenderingLayout on the default GL context only for its side effect at startup; the
     * returned value is discarded.
     */
    private void initGL() {
        // opengl 초기화
        GLContext.defaultContext().getRenderingLayout();
    }

    private void initDetails() {
        // The update check, its listener and its dialog strings are set up only in GOOGLE service
        // mode. The listener's cancel and complete callbacks take no action.
        if(GlobalFeature.getAppServiceMode() == GlobalFeature.ServiceMode.GOOGLE) {
            // 버전 체크 설정
            GlobalCheckUpdate.register(new GlobalCheckUpdate.OnCheckUpdateListener() {
                @Override
                public void onCheckUpdateCancel() {

                }

                @Override
                public void onCheckUpdateComplete() {

                }
            });
            // The dialog strings are registered before checkUpdateAndShowUpdateAlertDialog is
            // called. The message is formatted with the app name, and the last argument is passed
            // as null.
            GlobalCheckUpdate.registerDialogString(
                    GlobalResource.getString("update_alert_title"),
                    String.format(GlobalResource.getString("update_alert_message"), GlobalFeature.getAppName()),
                    GlobalResource.getString("update_alert_ok"), null);


            GlobalCheckUpdate.checkUpdateAndShowUpdateAlertDialog();
        }

        // 다중 트랙 순서 등록
        ArrayList<String> sortingLayerKeys = new ArrayList();
        // The order of these adds is the order handed to Layer for INPUT-location layers, so
        // reordering them changes the registered sorting sequence.
        sortingLayerKeys.add("sharpen");
        sortingLayerKeys.add("color");
        sortingLayerKeys.add("light");
        sortingLayerKeys.add("filter-preset");
        sortingLayerKeys.add("vignetting");
        Layer.registerSortingLayerKeys(sortingLayerKeys, Layer.Location.INPUT);

        // 메뉴 탭 타겟 설정
        ArrayList<String> targetTabNames = new ArrayList<>();
        targetTabNames.add("Shop");
        targetTabNames.add("Filter");
        targetTabNames.add("Text");
        MenuLayout.registerBadgeTargetNames(targetTabNames);

        // 기본 draw type 설정
        SeekBar.registerDefaultDrawType(SeekBar.DrawType.INSIDE);

        // audio resample 등록
        AVResample resampleObject = new AVResample();
        // Hands this package's AVResample instance to the engine-side AVResampleWrapper through
        // its Kotlin companion object.
        AVResampleWrapper.Companion.registerResampleObject(resampleObject);
    }

    private void initNotification() {
        // 이벤트 초기화 및 체크
        InAppServiceEvent.registerEventInAppPath(this, "data/event_notifications.xml");
        // Runs after the event XML path is registered, and before the period check and the
        // local-notification step that reads the same event notification data.
        InAppServiceEvent.migrationEventKeys(getBaseContext());

        InAppServiceEventPeriod.checkEventPeriod();

        // 노티피케이션 설정
        GlobalNotification.register(
                GlobalResource.getId("mipmap", "icon_notification"),
                GlobalFeature.getAppName(),
                RootBroadcastReceiver.class);

        // Local notifications from data/notifications.xml, together with the in-app event
        // notification data, are registered only when notifications are enabled. The badge count
        // below is reset to zero either way.
        if(GlobalNotification.isNotificationEnable()) {
            GlobalNotification.registerLocalNotificationOnBackground("data/notifications.xml", InAppServiceEvent.getInAppEventNotificationDatas(getApplicationContext()));
        }

        // 배지 카운트 초기화
        GlobalNotification.registerBadgeCount(this, 0);
    }

    private void initRegisterXmls() {
        // All asset parsing runs inside one runnable passed to registerSharedLoadingRunnable. Each
        // asset has its own try block, so a failing file only prints its stack trace and the
        // remaining presets still load. Blocks run in sequence, which the filter update step
        // relies on.
        registerSharedLoadingRunnable(() -> {
            // provider 로 등록
            try {
                InputStream inputStream = AssetUtil.open("data/filter-presets.xml");
                OptionMap optionMap = new OptionMap("input_stream", inputStream);
                FilterPresetData filterPresetData = new FilterPresetParser(optionMap).parseData();
                PresetStore.store().putData(FilterPresetData.KEY, filterPresetData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // provider 로 업데이트 필터 등록
            try {
                InputStream inputStream = AssetUtil.open("data/filter-presets-update.xml");
                OptionMap optionMap = new OptionMap("input_stream", inputStream);
                FilterUpdateData filterUpdateData = new FilterUpdateParser(optionMap).parseData();
                // Reads the FilterPresetData stored by the previous block and merges the update
                // groups into it. If the previous block failed, this block can fail too, and it is
                // only logged.
                FilterPresetData filterPresetData = (FilterPresetData) PresetStore.store().getData(FilterPresetData.KEY);
                filterPresetData.updateFilters(filterUpdateData.getGroupMap());
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // provider 로 transition 등록
            try {
                InputStream inputStream = AssetUtil.open("data/transition-presets.xml");
                OptionMap optionMap = new OptionMap("input_stream", inputStream);
                TransitionPresetData transitionPresetData = new TransitionPresetParser(optionMap).parseData();
                PresetStore.store().putData(TransitionPresetData.KEY, transitionPresetData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // provider 로 animation 등록
            try {
                InputStream inputStream = AssetUtil.open("data/animation-presets.json");
                OptionMap optionMap = new OptionMap("input_stream", inputStream);
                AnimationPresetData animationPresetData = new AnimationPresetParser(optionMap).parseData();
                PresetStore.store().putData(AnimationPresetData.KEY, animationPresetData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // provider 로 모션 스티커 등록
            try {
                // All five sticker streams are opened before parsing. The parser gets one
                // OptionMap holding the preset stream and nested option maps for tags (map and
                // list streams), animation and color. parseData runs before storePresetData, which
                // puts the result into the store through the parser itself.
                InputStream stickerPresets = AssetUtil.open("data/motion_sticker/motion-sticker-presets.json");
                InputStream stickerTagMap = AssetUtil.open("data/motion_sticker/motion-sticker-tags.json");
                InputStream stickerTagList = AssetUtil.open("data/motion_sticker/motion-sticker-tag-list.json");
                InputStream stickerAnimationInputStream = AssetUtil.open("data/motion_sticker/motion-sticker-animation-preset.json");
                InputStream stickerColorInputStream = AssetUtil.open("data/motion_sticker/motion-sticker-color-preset.json");

                OptionMap tagOptionMap = new OptionMap("input_stream", stickerTagMap, "list_input_stream", stickerTagList);
                OptionMap animationOptionMap = new OptionMap("input_stream", stickerAnimationInputStream);
                OptionMap colorOptionMap = new OptionMap("input_stream", stickerColorInputStream);

                OptionMap optionMap = new OptionMap("input_stream", stickerPresets);
                optionMap.put("tag", tagOptionMap);
                optionMap.put("animation", animationOptionMap);
                optionMap.put("color", colorOptionMap);

                StickerPresetParser stickerPresetParser = new StickerPresetParser(optionMap);
                stickerPresetParser.parseData();
                stickerPresetParser.storePresetData();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // provider 로 설정 상세 항목 등록
            try {
                InputStream inputStream = AssetUtil.open("data/setting_contents.xml");
                OptionMap optionMap = new OptionMap("input_stream", inputStream);
                SettingPresetData settingContentsData = new SettingPresetParser(optionMap).parseData();
                PresetStore.store().putData(SettingPresetData.KEY, settingContentsData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // provider 로 음악 프리셋 및 태그 정보 등록
            try {
                // Music presets are parsed and stored first because the tag parser takes the
                // parsed MusicPresetData as input. Both share one try block, so a preset failure
                // also skips tag parsing.
                InputStream musicPresets = AssetUtil.open("data/music/music_presets.xml");
                InputStream musicTagMap = AssetUtil.open("data/music/music_tags.json");
                InputStream musicTagList = AssetUtil.open("data/music/music_tag_list.json");

                OptionMap optionMap = new OptionMap("input_stream", musicPresets);
                MusicPresetData musicPresetData = new MusicPresetParser(optionMap).parseData();
                PresetStore.store().putData(MusicPresetData.KEY, musicPresetData);

                OptionMap musicTagOptionMap = new OptionMap("input_stream", musicTagMap, "list_input_stream", musicTagList);
                MusicTagData musicTagData = new MusicTagParser(musicTagOptionMap).parseData(musicPresetData);
                PresetStore.store().putData(MusicTagData.KEY, musicTagData);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Requests an asynchronous load that scans the listed system font directories,
                // uses the per-language asset folders, and reads three JSON assets for the cache
                // list, name map and recommended list. Because the load is asynchronous, it may
                // still be running when PARSE COMPLETED is logged.
                FontPresetLoader.loadSystemFontAsync(getBaseContext(),
                        new String[] {
                                "/system/fonts",
                                "/system/font",
                                "/data/fonts" }, new String[] {
                                "font/en",
                                "font/ja",
                                "font/ko",
                                "font/zhs"
                        },
                        "font/text_cache_font_list.json",
                        "font/text_font_name_map.json",
                        "font/text_recommended_font_list.json");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                InputStream inputStream = AssetUtil.open("data/color-presets.json");
                OptionMap optionMap = new OptionMap("input_stream", inputStream);
                ColorPresetData colorPresetData = new ColorPresetJsonParser(optionMap).parseData();
                PresetStore.store().putData(ColorPresetData.KEY, colorPresetData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                InputStream inputStream = AssetUtil.open("data/text-animation-presets.xml");
                OptionMap optionMap = new OptionMap("input_stream", inputStream);
                LetterTextAnimationPresetData letterTextAnimationPresetData = new LetterTextAnimationPresetParser(optionMap).parseData();
                PresetStore.store().putData(LetterTextAnimationPresetData.KEY, letterTextAnimationPresetData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Logged once every block above has run, whether or not each block succeeded.
            Log.a("PARSE COMPLETED");
        });
    }

    private void initLog() {
        GlobalLog.register(
                false,
                false,
                false);
        // Analytics is registered with a key derived from the app's package mode and a host path
        // taken from GlobalFeature.
        GlobalLog.registerCountly(
                GlobalFeature.getAppPackageMode().asCountlyKey(),
                GlobalFeature.getCountlyHostPath(),
                true);

        // Each call gives an event name, a sub-event name and then its category labels. Both calls
        // share the EditFiltersCategory event and split the labels between sub-events 01 and 02.
        GlobalLog.registerSubEvent("EditFiltersCategory","EditFiltersCategory01","ORIGINAL","FAVORITES","PREMIUM","STANDARD","MODERN","VINTAGE","K-POP","TRAVEL","MONOTONE","FOOD","CINEMA","PASTEL","MONOTONE"
        );

        GlobalLog.registerSubEvent("EditFiltersCategory","EditFiltersCategory02","NATURAL","PRETTY","SEXY","CUTE"
        );
    }

    private void initAd() {
        // 테스트 기기와 테스트 계정 사용 여부 설정
        AdEngine.registerTestDeviceEnabled(false);
        // Test-device and test-key modes are off, while the test location and default test ids are
        // still registered with the engine.
        AdEngine.registerTestKeyEnabled(false);
        AdEngine.registerTestLocation(AppDefine.AD_TEST_LOCATION);
        AdEngine.registerTestIdsDefault();

        // ad 에서 생성된 key 로깅 여부 설정
        AdEngine.registerLogKeyEnabled(false);

        // 애드몹 사용여부 반환
        AdEngine.registerAdEnabledDelegator(new AdEngine.AdEnabledDelegator() {
            @Override
            public boolean isAdEnabled() {
                // Evaluated on each call rather than captured once, so ads turn off as soon as
                // ownedPremium becomes true later in the session.
                return !GlobalPayment.ownedPremium();
            }
        });

        // AppOpenManager 생성
        AdAppOpenManager adAppOpenManager = AdAppOpenManager.Companion.sharedInstance(this);

        // ad engine 초기화
        AdEngine.registerInitialize(getApplicationContext(), new Runnable() {
            // The first app-open ad loads only from this runnable, after the ad engine finishes
            // initializing. The manager it uses comes from the same sharedInstance(this) call used
            // in initLifeCycleCallbacks.
            @Override
            public void run() {
                // first ad is ready
                adAppOpenManager.loadFirstAd();
            }
        });
    }

    private void initLifeCycleCallbacks() {
        // Registers this class for activity callbacks and stores the ad manager before any
        // activity is created. It then observes the process lifecycle for foreground starts.
        registerActivityLifecycleCallbacks(this);
        appOpenAdManager = AdAppOpenManager.Companion.sharedInstance(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            // Starts true so that the first foreground start with a live activity only clears the
            // flag; every later return to the foreground shows an app-open ad.
            private boolean coldStart = true;

            @Override
            public void onStart(LifecycleOwner owner) {
                // Premium users never reach the ad. For others, if the recorded activity has
                // already been collected, nothing happens and coldStart stays true until a start
                // arrives with a live activity.
                if(!GlobalPayment.ownedPremium()) {
                    Activity activity = currentActivityRef.get();
                    if(activity != null) {
                        // 첫 실행 시에는 광고를 띄우지 않음
                        if(coldStart) {
                            coldStart = false;
                            return;
                        }
                        appOpenAdManager.showAd(activity);
                    }
                }
            }
        });
    }

    /**
     * Called from onCreateFront after the parent's front stage. The body here is empty; because
     * the method is protected, a subclass can override it.
     */
    protected void initThrowable() {
    }
}
