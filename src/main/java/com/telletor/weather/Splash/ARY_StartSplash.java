/*
 * Start screen that shows a grid of other apps from a server list cached in PrefHelper, refreshing
 * that list at most once every six hours, and asks for storage and network-state permissions
 * before opening the next screen. onCreate calls refreshIfStale, which either loads the cached
 * JSON through loadCachedApps or, when the cache is stale and a network is up, starts
 * fetchAppsFromServer. A successful fetch stores the body and its time, then calls refreshIfStale
 * again, which now finds the data fresh and loads it. The four URL and name lists are filled in
 * one loop, so one index names one app in each.
 */
package com.telletor.weather.Splash;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.telletor.weather.R;

import base.BaseActivity;

import adapter.AppGridAdapter;
import data.PrefHelper;
import data.SplashApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ARY_StartSplash extends BaseActivity {
    public ImageView tapToStart;
    public PrefHelper prefs;

    public GridView moreAppsGrid;
    public ArrayList<String> logoUrls;
    public ArrayList<String> appUrls;
    public ArrayList<String> appNames;
    public ArrayList<String> bannerUrls;
    public Uri selectedUri;
    /**
     * Random index into the lists, chosen on each successful load; that app's fields are also
     * written to prefs.
     */
    public int selectedIndex;

    public long timeDiffMillis = 0;
    public int hoursElapsed = 0;
    /**
     * Allows only one refetch per activity instance when the cached list has no apps.
     */
    public boolean hasRetried = false;
    public int permissionRequestCode = 1;

    public String[] requiredPermissions = new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.ACCESS_NETWORK_STATE
    };

    public boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {
        // The double-press exit applies only with no cached exit_json and no network; in every
        // other case BACK goes to ARY_BackSplash.
        if (TextUtils.isEmpty(prefs.get("exit_json")) && !isNetworkAvailable()) {
            if (backPressedOnce) {
                ExitHelper.exit();
            } else {
                backPressedOnce = true;
                Toast.makeText(ARY_StartSplash.this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                final Handler handler = new Handler();
                // Clears the flag after 2000 ms, so only a second press inside that window calls
                // ExitHelper.exit.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            Intent i = new Intent(ARY_StartSplash.this, ARY_BackSplash.class);
            startActivity(i);
            // Finishing removes this screen, so BACK from ARY_BackSplash cannot return here.
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ary_activity_start);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        logoUrls = new ArrayList<>();
        appNames = new ArrayList<>();
        appUrls = new ArrayList<>();
        bannerUrls = new ArrayList<>();
        prefs = PrefHelper.getInstance(this);

        moreAppsGrid = findViewById(R.id.grid_More_Apps);
        tapToStart = findViewById(R.id.tap_to_start);
        // Must run after findViewById, because loadCachedApps sets the adapter and click listener
        // on moreAppsGrid.
        refreshIfStale();

        tapToStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A missing context or permission list counts as granted
                Context context = getApplicationContext();
                boolean hasAllPermissions = true;
                if (context != null && requiredPermissions != null) {
                    for (String permission : requiredPermissions) {
                        // One missing permission is enough to request the whole set.
                        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            hasAllPermissions = false;
                            break;
                        }
                    }
                }

                if (!hasAllPermissions) {
                    requestPermissions(
                            requiredPermissions,
                            permissionRequestCode
                    );
                } else {
                    startActivity(new Intent(ARY_StartSplash.this, ARY_MainSplash.class));
                }
            }
        });
    }

    public final void fetchAppsFromServer() {
        // SplashApi.fetch is called from a new thread rather than the UI thread, so the callbacks
        // that follow may run off the UI thread too.
        Thread networkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SplashApi.fetch(new SplashApi.SplashCallback() {
                    @Override
                    public void onSuccess(int code, String response) {
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + code);
                        // An empty body is not cached: loading it would fetch again without end.
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        prefs.put("splash1_json", response);
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                        String time = df.format(calendar.getTime());
                        // Written in the same pattern that refreshIfStale parses; changing one
                        // without the other makes every parse fail, and hoursElapsed then falls
                        // back to 0.
                        prefs.put("time_of_get_app_splash", time);
                        // The timestamp is now fresh, so this call takes the cache branch and
                        // shows the data just stored.
                        refreshIfStale();
                    }

                    @Override
                    public void onError(int code, String response) {

                    }
                });
            }
        });
        networkThread.start();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A connecting network also counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public final void refreshIfStale() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String current = df.format(calendar.getTime());
        // If no time has been stored yet, parse throws and the catch below sets hoursElapsed to 0,
        // which takes the cache path.
        String storedPrevTime = prefs.get("time_of_get_app_splash");
        try {
            Date CurrDate = df.parse(current);
            Date OldDate = df.parse(storedPrevTime);
            timeDiffMillis = CurrDate.getTime() - OldDate.getTime();
            // Integer division truncates: stored 10:00:00 and now 17:30:00 give 27,000,000 ms /
            // 3,600,000 = 7 hours, which is stale.
            hoursElapsed = (int) (timeDiffMillis / (60 * 60 * 1000));
        } catch (Exception e) {
            e.printStackTrace();
            hoursElapsed = 0;
        }

        // Check if the time difference is less than 6 hours
        if (hoursElapsed >= 0 && hoursElapsed < 6) {
            loadCachedApps();
        } else {
            // A negative difference, from a stored time later than now, also lands here.
            if (isNetworkAvailable()) {
                fetchAppsFromServer();
            } else {
                loadCachedApps();
            }
        }
    }

    public final void loadCachedApps() {
        String cachedJson = prefs.get("splash1_json");
        if (!TextUtils.isEmpty(cachedJson)) {
            try {
                JSONObject mainJsonObject = new JSONObject(cachedJson);
                // Expects {"user":[...]} with app_name, app_package_name, app_logo and app_banner
                // in each entry; a missing key throws JSONException, which leaves the lists partly
                // filled and the grid adapter unchanged.
                JSONArray jsonArray = mainJsonObject.getJSONArray("user");
                if (jsonArray.length() != 0) {
                    // Clearing first keeps a second load, after a fetch, from appending
                    // duplicates.
                    logoUrls.clear();
                    appNames.clear();
                    appUrls.clear();
                    bannerUrls.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String app_name = jsonObject.getString("app_name");
                        String app_package_name = jsonObject.getString("app_package_name");
                        String app_logo = jsonObject.getString("app_logo");
                        String app_banner = jsonObject.getString("app_banner");
                        System.out.println("photo_name -" + app_name);
                        System.out.println("photo_link -" + app_package_name);
                        System.out.println("photo_icon -" + app_logo);
                        logoUrls.add(app_logo);
                        appNames.add(app_name);
                        appUrls.add("https://play.google.com/store/apps/details?id=" + app_package_name);
                        bannerUrls.add(app_banner);
                    }
                    Random rand = new Random();
                    // nextInt needs a positive bound; the length check above guarantees at least
                    // one app.
                    selectedIndex = rand.nextInt(appNames.size());
                    prefs.put("appname", appNames.get(selectedIndex));
                    prefs.put("applogourl", logoUrls.get(selectedIndex));
                    prefs.put("appurl", appUrls.get(selectedIndex));
                    prefs.put("appbannerurl", bannerUrls.get(selectedIndex));

                    final AppGridAdapter adapter = new AppGridAdapter(ARY_StartSplash.this, appUrls, logoUrls, appNames);

                    // Posted to the UI thread because this method can be reached from the fetch
                    // callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moreAppsGrid.setAdapter(adapter);
                        }
                    });
                } else if (!hasRetried) {
                    hasRetried = true;
                    fetchAppsFromServer();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With nothing cached, a fetch is started; its success path calls refreshIfStale,
            // which loads the stored result.
            fetchAppsFromServer();
        }
        // Set on every call, replacing the previous listener; it reads appUrls at click time, so
        // it sees the latest list.
        moreAppsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position / appUrls.size() >= 1) {
                    // Wraps positions past the list end: with 5 apps, position 12 gives 12 / 5 =
                    // 2, so the position becomes 12 − 10 = 2.
                    position -= appUrls.size() * (position / appUrls.size());
                    selectedUri = Uri.parse(appUrls.get(position));
                }
                selectedUri = Uri.parse(appUrls.get(position));
                Intent launchGPlay = new Intent(Intent.ACTION_VIEW, selectedUri);
                try {
                    startActivity(launchGPlay);
                } catch (ActivityNotFoundException e) {
                    // Reached when no installed activity can handle the store link.
                    Toast.makeText(ARY_StartSplash.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
