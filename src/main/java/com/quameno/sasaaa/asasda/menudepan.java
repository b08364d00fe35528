/*
 * Main menu screen. It refreshes the ad configuration from the web service into the private
 * preferences under "ads", starts StartApp with stored ids, and sets up the AdMob interstitial and
 * banner the same way the chapter screen does. Each of the four chapter buttons opens Menujosh
 * with a sheet id from "1" to "4" and a fixed page URL, then closes the menu. Because loadAds is
 * asynchronous, the ad setup in onCreate reads the previously cached "ads" value; on a first run
 * with nothing cached, AdMob stays off and StartApp is initialised later, inside the response
 * callback.
 */
package com.quameno.sasaaa.asasda;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quameno.sasaaa.model.Ads;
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

public class menudepan extends AppCompatActivity{

    Button capter1;
    Button capter2;
    Button capter3;
    Button capter4;
    private StartAppAd startAppAd = new StartAppAd(this);
    private Context context = this;
    private SharedPreferences pref;
    private AdRequest adRequest;
    private InterstitialAd interstitial;
    private AdView banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menumakan );


        // Must run first, because it assigns pref, which getAds at the next line reads.
        loadAds();

        // Uses ids cached on an earlier run; when none exist yet, the response callback in loadAds
        // performs the init instead.
        if(getAds().permision != null) {
            StartAppAd.init(this, getAds().permision.devid, getAds().permision.appid);
        }

        adRequest = new AdRequest.Builder().build();
        loadInterstitial();
        banner = showBanner(AdSize.SMART_BANNER, findViewById(R.id.banner2));
        // Shows a StartApp ad as soon as one arrives and immediately requests the next; a failure
        // is ignored.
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
        // The "sheet" extra picks the data set Menujosh fetches, and "cse" is the page its WebView
        // opens. The order is start, interstitial, then finish, so the menu leaves the back stack
        // and the chapter's back button has to start the menu again.
        capter1 = findViewById(R.id.button6);
        assert capter1 != null;
        capter1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Menujosh.class);
                i.putExtra("sheet", "1");
                i.putExtra("cse", "http://app.example/page");
                startActivity(i);
                showInterstitial();
                finish();
                }
        });
        // Same flow as the first button, for sheet "2".
        capter2 = findViewById(R.id.button7);
        assert capter2 != null;
        capter2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Menujosh.class);
                i.putExtra("sheet", "2");
                i.putExtra("cse", "http://app.example/page");
                startActivity(i);
                showInterstitial();
                finish();
                }
        });
        // Same flow, for sheet "3".
        capter3 = findViewById(R.id.button5);
        assert capter3 != null;
        capter3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Menujosh.class);
                i.putExtra("sheet", "3");
                i.putExtra("cse", "http://app.example/page");
                startActivity(i);
                showInterstitial();
                finish();
            }
        });
        // Same flow, for sheet "4".
        capter4 = findViewById(R.id.button4);
        assert capter4 != null;
        capter4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Menujosh.class);
                i.putExtra("sheet", "4");
                i.putExtra("cse", "http://app.example/page");
                startActivity(i);
                showInterstitial();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // banner is null when AdMob was inactive at creation.
        if (banner != null) banner.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and asks for confirmation; only Yes shows an interstitial and
        // finishes, while No leaves the screen open.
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
     * Also initialises pref for getAds. The base URL comes from the stored "url" preference, with
     * a default when none is stored.
     */
    private void loadAds() {
        pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(pref.getString("url", "https://script.google.com/"))
                .build();
        WebService service = retrofit.create(WebService.class);
        service.getAds(getString(R.string.app_id)).enqueue(new retrofit2.Callback<Ads>() {
            @Override
            public void onResponse(Call<Ads> call, Response<Ads> response) {
                // A null body leaves the old cached config in place.
                if (response.body() == null) return;
                // getAds still returns the old cache here, because the new body is stored only
                // afterwards. So init runs only when onCreate could not perform it and the
                // response now carries ids, which avoids a second init.
                if (getAds().permision == null && response.body().permision != null)
                    StartAppAd.init(getApplicationContext(), response.body().permision.devid, response.body().permision.appid);
                pref.edit()
                        .putString("ads", response.body().toJSON())
                        .commit();
            }

            @Override
            public void onFailure(Call<Ads> call, Throwable t) {
                // On failure the previously cached "ads" value keeps driving ad setup.
                Log.e("DATA", t.toString());
            }
        });
    }

    private Ads getAds() {
        // Parsed fresh on each call; with nothing stored, "{}" yields null admob and permision,
        // which every caller treats as ads off.
        return new Gson().fromJson(pref.getString("ads", "{}"), Ads.class);
    }

    private void loadInterstitial() {
        // Only an admob block with active equal to 1 enables the interstitial; the unit id is read
        // once, when the object is first created.
        if (getAds().admob != null && getAds().admob.active == 1) {
            if (interstitial == null) {
                interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId(getAds().admob.interstitial);
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Reload after each close so the next show finds a loaded ad.
                        interstitial.loadAd(adRequest);
                    }
                });
            }
            // Prevents a duplicate request while one is loading or an ad is already loaded.
            if (!interstitial.isLoading() && !interstitial.isLoaded()) {
                interstitial.loadAd(adRequest);
            }
        }
    }

    public void showInterstitial() {
        // Shows only a loaded ad; otherwise it starts a load for a later call.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        } else {
            loadInterstitial();
        }
    }

    /**
     * Returns null when AdMob is off. The banner is added hidden and made visible in onAdLoaded,
     * so the container shows nothing until an ad exists.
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
