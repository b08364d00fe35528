/*
 * Shows one chapter screen. The intent's "sheet" extra picks which data set to fetch and cache,
 * and its "cse" extra is the page loaded into a JavaScript-enabled WebView. onCreate starts the
 * asynchronous Retrofit fetch, then sets up an AdMob interstitial, an AdMob banner and a StartApp
 * ad. All three are driven by the "ads" JSON kept in the package's private SharedPreferences,
 * which the same preferences also hold for the data cache under "data" plus the sheet id. The
 * offer button reads that cache at click time, so it may use data from an earlier run if the fetch
 * has not answered yet.
 */
package com.quameno.sasaaa.asasda;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.quameno.sasaaa.model.Ads;
import com.quameno.sasaaa.model.Data;
import com.quameno.sasaaa.service.WebService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.startapp.android.publish.StartAppAd;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Menujosh extends AppCompatActivity {

    Button offerButton;
    /**
     * Built at field initialisation with this activity as its context; every showAd and loadAd
     * call below goes through this one instance.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    Button back;
    private SharedPreferences pref;
    private AdRequest adRequest;
    private InterstitialAd interstitial;
    private AdView banner;
    /**
     * Besides being sent to the web service, the sheet id forms the preference key "data"+sheet,
     * so each sheet keeps its own cached entry.
     */
    private String sheet;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.halamanmenu);
        // Must be assigned before loadData, because both the request and the cache key read this
        // field.
        sheet = getIntent().getStringExtra("sheet");
        Log.i("SHEET", sheet);

        // Asynchronous: the response only updates the cache and does not refresh anything on
        // screen.
        loadData();

        // adRequest must exist before loadInterstitial and showBanner run, since both pass it to
        // loadAd.
        adRequest = new AdRequest.Builder().build();
        loadInterstitial();

        banner = showBanner(AdSize.SMART_BANNER, findViewById(R.id.banner2));
        // When a StartApp ad arrives it is shown at once, then another is requested so later
        // showAd calls have one ready; failed loads are ignored.
        startAppAd.loadAd(new com.startapp.android.publish.AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.Ad ad) {
                startAppAd.showAd();
                startAppAd.loadAd();
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.Ad ad) {
            }
        });
        mWebView = findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        mWebView.loadUrl(getIntent().getStringExtra("cse"));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                startAppAd.showAd();
                startAppAd.loadAd();


                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
        offerButton = findViewById(R.id.button);
        assert offerButton != null;
        offerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), offer.class);
                String title = "title";
                String content = "Mbledos";
                // getData parses the preference on each call. When the cache for this sheet is
                // missing or has no items, the placeholder title and content are sent; otherwise
                // the first item's fields are sent.
                if(getData().items != null && !getData().items.isEmpty()) {
                    title = getData().items.get(0).title;
                    content = getData().items.get(0).content;
                }
                i.putExtra("title", title);
                i.putExtra("content", content);
                startActivity(i);
                // The next activity is started first, then the interstitial is shown if ready, and
                // finish removes this screen from the back stack.
                showInterstitial();
                startAppAd.showAd();
                startAppAd.loadAd();

                finish();
            }
        });
        back = findViewById(R.id.button2);
        assert back != null;
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), menudepan.class);
                startActivity(i);
                showInterstitial();

                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // banner is null when AdMob is inactive, hence the check; a created AdView is destroyed
        // with the activity.
        if (banner != null) banner.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen only closes when Yes is chosen in
        // the dialog.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.app_name));
            alert.setIcon(R.mipmap.ic_launcher);
            alert.setMessage("Are You Sure You Want To Quit?");
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    //Stop the activity
                    showInterstitial();
                    finish();
                }
            });
            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Canceled.
                }
            });
            alert.show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Assigns pref, which getData and getAds read, so this must run before either. The base URL
     * comes from the stored "url" preference, falling back to a default when none is stored.
     */
    private void loadData() {
        pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(pref.getString("url", "https://script.google.com/"))
                .build();
        WebService service = retrofit.create(WebService.class);
        service.getData(getString(R.string.app_id), sheet).enqueue(new retrofit2.Callback<Data>() {
            @Override
            public void onResponse(Call<Data> call, Response<Data> response) {
                // An empty body leaves the existing cache untouched; commit writes synchronously
                // on the callback thread.
                if (response.body() == null) return;
                pref.edit()
                        .putString("data" + sheet, response.body().toJSON())
                        .commit();
            }

            @Override
            public void onFailure(Call<Data> call, Throwable t) {
                // Failures are only logged, so any previously cached data for this sheet stays in
                // use.
                Log.e("DATA", t.toString());
            }
        });
    }

    private Data getData() {
        // With nothing cached, "{}" parses to a Data whose fields are unset, which is why callers
        // check items for null.
        return new Gson().fromJson(pref.getString("data" + sheet, "{}"), Data.class);
    }

    private Ads getAds() {
        return new Gson().fromJson(pref.getString("ads", "{}"), Ads.class);
    }

    private void loadInterstitial() {
        // An interstitial is set up only when the cached config has an admob block with active
        // equal to 1; otherwise showInterstitial just calls back into this method and nothing is
        // shown.
        if (getAds().admob != null && getAds().admob.active == 1) {
            // Created once per activity. The close listener reloads right away, so the next
            // showInterstitial can find a loaded ad.
            if (interstitial == null) {
                interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId(getAds().admob.interstitial);
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        interstitial.loadAd(adRequest);
                    }
                });
            }
            // Skips a new request while one is in flight or an ad is already waiting, so repeated
            // calls do not stack loads.
            if (!interstitial.isLoading() && !interstitial.isLoaded()) {
                interstitial.loadAd(adRequest);
            }
        }
    }

    /**
     * If no ad is loaded yet, nothing is shown now; a load is started so a later call can succeed.
     */
    public void showInterstitial() {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        } else {
            loadInterstitial();
        }
    }

    /**
     * Returns null when AdMob is off, and callers must allow for that. The view stays GONE until
     * onAdLoaded, so no empty space is shown before an ad arrives; container is cast and must be a
     * ViewGroup.
     */
    public AdView showBanner(AdSize adSize, View container) {
        AdView adView = null;
        if (getAds().admob != null && getAds().admob.active == 1) {
            adView = new AdView(this);
            adView.setAdSize(adSize);
            adView.setAdUnitId(getAds().admob.banner);
            adView.setVisibility(View.GONE);
            final AdView finalAdView = adView;
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    finalAdView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(adRequest);
            ((ViewGroup) container).addView(adView);
        }
        return adView;
    }
}
