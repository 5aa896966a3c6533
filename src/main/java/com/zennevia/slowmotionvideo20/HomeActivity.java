/*
 * Home screen that lists the device's videos newest first in a grid and opens the chosen one in
 * the player activity. For users who are not pro, an ad is shown first. Lifecycle methods forward
 * to the ad and billing libraries. The showAds flag gates ad setup, ad playback and the ad
 * manager's lifecycle calls, and it is recomputed from the billing pro state in onCreate, onPause
 * and the billing listener. A launch counter in private preferences drives a periodic rating
 * prompt, and a background task reads a remote version file to reveal an update button. An app
 * wall loaded at start backs the More Apps menu item and, once ready, is shown on back press
 * before the activity finishes.
 */
package com.zennevia.slowmotionvideo20;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zennevia.slowmotionvideo20.utils.CustomGridAdapter;
import com.zennevia.slowmotionvideo20.utils.ExpandableHeightGridView;
import com.zennevia.slowmotionvideo20.video_player.VLCVideoActivity;
import com.orsdk.offersrings.appwall.AppWallAdsRequest;
import com.orsdk.offersrings.appwall.AppWallListener;
import com.orsdk.offersrings.main.OffersRingSdk;
import com.staticads.lib.BannerPosition;
import com.staticads.lib.InterstitialCallback;
import com.staticads.lib.StaticAds;
import com.unibilling.lib.EventListener;
import com.unibilling.lib.UniBilling;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.mobilytics.C;
import org.mobilytics.ads.AdsManager;
import org.mobilytics.ads.InitSdksListener;
import org.mobilytics.ads.LoadAdsListener;
import org.mobilytics.ads.PlayAdListener;

public class HomeActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Static and assigned in onCreate, so the rating listener and the menu handler rely on
     * onCreate having run before they send hits.
     */
    public static Tracker tracker;
    public static GoogleAnalytics analytics;
    ExpandableHeightGridView videoGrid, secondGrid;
    Cursor mediaCursor;
    String[] projection;
    LinearLayout rateUsLayout;
    RatingBar ratingBar;
    /**
     * Held in a field so that ad callbacks firing later can still pass the tapped path to the
     * player.
     */
    String selectedVideoPath;
    private SharedPreferences prefs;
    /**
     * Launch count as read before this launch's increment; the rating prompt test uses this value.
     */
    int runCount;
    private OffersRingSdk appWall;

    /**
     * Keeps showAds, the options menu and static ad display in step with billing changes; it only
     * receives events between onStart and onStop.
     */
    private final EventListener proListener = new EventListener() {
        @Override
        public void onProStatusChanged() {
            checkIfUserOwnsUpgrade();
            invalidateOptionsMenu();

            if(UniBilling.isPro()) {
                StaticAds.disableAds();
            } else {
                StaticAds.enableAds();
            }
        }

        @Override
        public void onProAvailabilityChanged() {
            checkIfUserOwnsUpgrade();
            invalidateOptionsMenu();
        }
    };

    /**
     * True when the user is not pro. It starts false and only reflects billing state after
     * checkIfUserOwnsUpgrade has run.
     */
    boolean showAds = false;
    boolean haveRated = false;
    /**
     * Set while the rating prompt is visible so the update button is not shown at the same time.
     */
    boolean ratingShown = false;
    /**
     * Set by the app wall callback; it controls whether More Apps is visible and whether back
     * press shows the wall.
     */
    private boolean appWallReady = false;
    /**
     * Set by back press so that closing the wall finishes the activity instead of returning to the
     * grid.
     */
    private boolean exitPending = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        StaticAds.onCreateActivity(this);
        // The placement name must match one registered in App.onCreate.
        StaticAds.placeBanner(this, "MainScreenBottomBanner", BannerPosition.BOTTOM);

        Fabric.with(this, new Crashlytics());

        videoGrid = (ExpandableHeightGridView) findViewById(R.id.grid_view1);
        secondGrid = (ExpandableHeightGridView) findViewById(R.id.grid_view2);

        rateUsLayout = (LinearLayout) findViewById(R.id.rate_us_in_gallery);

        // The rating prompt runs before the version task starts, so ratingShown is already set
        // when the task's result reaches the UI thread.
        setupAppWall();
        loadVideoGrid();
        showRatingPrompt();
        new VersionCheckTask().execute("");

        analytics = GoogleAnalytics.getInstance(this);
        // Queued hits are dispatched every 1800 seconds, that is every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        tracker.setScreenName("Home Activity");

        // Until this call showAds holds its initial false, so it must run before the ad check
        // below.
        checkIfUserOwnsUpgrade();

        // Ad SDK setup happens only when the user is not pro at creation time; a later change to
        // non-pro does not run it from here.
        if(showAds) {
            C.initialize(this, false);
            C.setPaused(this, false);
        AdsManager.getInstance().initSdks(this, new InitSdksListener() {
            @Override
            public void onInitResult(int code) {
                // A second init is requested on the first init result, and ads are preloaded only
                // after that second result. Errors at either step are ignored, which leaves ads
                // unloaded.
                AdsManager.getInstance().initSdks(HomeActivity.this, new InitSdksListener() {
                    @Override
                    public void onInitResult(int code) {
                        AdsManager.getInstance().preloadAds(HomeActivity.this);

                    }

                    @Override
                    public void onError(String error) {

                    }
                });
            }

            @Override
            public void onError(String error) {

            }
        });
        } else {
        C.setPaused(this, true);
        }
    }

    /**
     * Derives showAds from the billing pro state; any code that gates ads must call it first, as
     * onCreate, onPause and proListener do.
     */
    public void checkIfUserOwnsUpgrade() {
        showAds = !UniBilling.isPro();
    }

    /**
     * Reads and bumps the launch counter, then shows the rating bar on every third launch until
     * the user rates. With the default of 1, the first launch reads 1 and stores 2. The third
     * launch reads 3, and 3 % 3 == 0 shows the prompt, as do launches 6, 9 and so on.
     */
    private void showRatingPrompt() {
        // getPreferences gives a private file owned by this activity alone.
        prefs = getPreferences(MODE_PRIVATE);
        haveRated = prefs.getBoolean("haveRated", false);
        runCount = prefs.getInt("num_times_app_has_run", 1);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("num_times_app_has_run", runCount + 1);
        editor.commit();

        if (!haveRated && runCount % 3 == 0) {
            final TextView ratingQuestion = (TextView) findViewById(R.id.rating_question);

            rateUsLayout.setVisibility(View.VISIBLE);
            ratingShown = true;
            ratingBar = (RatingBar) findViewById(R.id.ratingBar);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
                    // Any rating change, whatever fromUser says, marks the user as rated, so the
                    // prompt never appears again.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("haveRated", true);
                    editor.apply();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        HomeActivity.this.ratingBar.getProgressDrawable().setTint(getResources().getColor(R.color.colorPrimary));
                    }
                    ratingQuestion.setText(getResources().getString(R.string.thank_you));
                    // A rating of 4 or more opens the store listing with request code 1017, and
                    // onActivityResult hides the prompt 2.5 s after the user returns. Lower
                    // ratings hide it 2500 ms from now.
                    if (rating >= 4) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri
                                .parse("market://details?id="
                                        + getResources().getString(R.string.app_package)));
                        startActivityForResult(intent, 1017);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rateUsLayout.setVisibility(View.GONE);
                            }
                        }, 2500);
                    }

                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Home Page Action")
                            .setAction("Rating")
                            .setLabel(String.valueOf(rating))
                            .build());
                }
            });
        }
    }

    /**
     * Queries external video media newest first, copies the rows into string arrays, closes the
     * cursor and binds a fresh adapter. It runs again from onActivityResult after any successful
     * result, such as a finished recording.
     */
    private void loadVideoGrid() {
        projection = new String[]{
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.DATE_TAKEN,
                MediaStore.Video.VideoColumns.DESCRIPTION
        };

        // Newest videos first
        CursorLoader cursorLoader = new CursorLoader(this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");

        // loadInBackground runs the query right here on the calling thread and may return null,
        // which cursorToRows turns into an empty list.
        mediaCursor = cursorLoader.loadInBackground();
        ArrayList<String[]> data = cursorToRows(mediaCursor);
        if (mediaCursor != null) {
            // The cursor can be closed at once because cursorToRows has already copied every value
            // into strings.
            mediaCursor.close();
        }
        CustomGridAdapter adapter = new CustomGridAdapter(HomeActivity.this,
                (int) getResources().getDimension(R.dimen.item_height_small),
                data);
        videoGrid.setAdapter(adapter);
        videoGrid.setExpanded(true);
        videoGrid.setOnItemClickListener(this);
    }

    /**
     * Each row becomes {path, date taken, duration, description}, with date before duration,
     * unlike the projection order. Duration is read as an int and turned into text, so 12500
     * becomes "12500".
     */
    private ArrayList<String[]> cursorToRows(Cursor cursor) {
        ArrayList<String[]> items = new ArrayList<String[]>();

        if (cursor != null) {
            // Rewinds to before the first row so the loop starts at row 0 wherever the cursor was
            // left.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws if a column is absent; the four looked up here are
                // exactly the projected ones.
                String fullFileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String duration = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                String timeRecorded = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                String description = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DESCRIPTION));
                items.add(new String[]{fullFileName, timeRecorded, duration, description});
            }
        }

        return items;
    }

    /**
     * Takes the video path from the tapped cell's image tag and opens the player with request code
     * 17. For non-pro users it first plays a ready ad from the ad manager, or else a static
     * interstitial, and opens the player when that ad closes or fails. Pro users go straight to
     * the player.
     */
    @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
        selectedVideoPath = (String) imageView.getTag();
        if(showAds) {
        if(AdsManager.getInstance().isAdReady()) {

            AdsManager.getInstance().playAd(new PlayAdListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onAdError(String error) {
                    Intent intent = new Intent(HomeActivity.this, VLCVideoActivity.class);
                    intent.putExtra("videoPath",selectedVideoPath);
                    startActivityForResult(intent, 17);
                }

                @Override
                public void onAdComplete() {

                }

                @Override
                public void onAdClose() {
                    Intent intent = new Intent(HomeActivity.this, VLCVideoActivity.class);
                    intent.putExtra("videoPath",selectedVideoPath);
                    startActivityForResult(intent, 17);
                }

                @Override
                public void onAdClick() {

                }
            });
        } else {
            StaticAds.showInterstitial("Interstitial", new InterstitialCallback() {
                @Override
                public void onAdClosed() {
                    Intent intent = new Intent(HomeActivity.this, VLCVideoActivity.class);
                    intent.putExtra("videoPath",selectedVideoPath);
                    startActivityForResult(intent, 17);
                }

                @Override
                public void onError() {
                    Intent intent = new Intent(HomeActivity.this, VLCVideoActivity.class);
                    intent.putExtra("videoPath",selectedVideoPath);
                    startActivityForResult(intent, 17);
                }
            });
        }
        } else {
            Intent intent = new Intent(HomeActivity.this, VLCVideoActivity.class);
            intent.putExtra("videoPath",selectedVideoPath);
            startActivityForResult(intent, 17);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.more_apps).setVisible(appWallReady);

        menu.findItem(R.id.remove_ads)
                .setVisible(UniBilling.isProAvailable());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids not listed leave the label empty, but the click event is still sent.
        String clickName = "";
        switch (item.getItemId()) {
            case R.id.remove_ads:
                clickName = "Remove Ads";
                break;
            case R.id.share_app:
                clickName = "Share App";
                break;
            case R.id.video_tools:
                clickName = "Video Tools";
                break;
            case R.id.record:
                clickName = "Record Video";
                break;
            case R.id.more_apps:
                clickName = "More Apps";
                break;
            default:
                break;
        }

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("click")
                .setLabel(clickName)
                .build());

        // Actions run in a second switch after the analytics event, so each listed item is tracked
        // before it acts. The method returns true even for ids it does not list.
        switch (item.getItemId()) {
            case R.id.remove_ads:
                UniBilling.purchasePro(this);
                break;
            case R.id.share_app:
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id="
                                + getResources().getString(R.string.app_package));
                startActivity(Intent.createChooser(i,
                        getResources().getString(R.string.share_app)));
                break;
            case R.id.video_tools:
                openInMarket("com.zennevia.fastandslowmotionvideotool&hl=en");
                break;
            case R.id.record:
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Request code 0; a RESULT_OK return reloads the grid in onActivityResult so the
                // new recording appears.
                startActivityForResult(intent, 0);
                break;
            case R.id.more_apps:
                // Reachable only once the wall is ready, since the item stays hidden until then.
                appWall.showAppWall();
                break;
        }
        return true;
    }

    /**
     * Any failure to start the store intent, such as no activity able to handle it, is caught and
     * only printed.
     */
    private void openInMarket(String appName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw AsyncTask started from onCreate with one empty string argument. Its background result is
     * always an empty string; the real outcome travels through updateAvailable, written on the
     * worker thread and read in onPostExecute on the UI thread.
     */
    private class VersionCheckTask extends AsyncTask {
        boolean updateAvailable = false;

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchVersion((String) objects[0]);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Object[] objects) {
            handleProgress((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            showUpdateButton((String) object);
        }

        // Compares the first line of the server's version file with the local version
        protected String fetchVersion(String... params) {
            String str;
            BufferedReader in = null;
            // Any IOException, such as having no network, is swallowed and leaves updateAvailable
            // false, so no button appears.
            try {
                URL url = new URL(
                        "http://www.app-vendor.example/"
                                + getResources().getString(R.string.webserver_code) + ".txt");
                in = new BufferedReader(new InputStreamReader(
                        url.openStream()));
                int lineCount = 0;
                while ((str = in.readLine()) != null) {
                    lineCount++;
                    // Only the first line counts. Any text other than the bundled version string
                    // sets the flag, and later lines are read but ignored.
                    if (lineCount == 1
                            && !str.equals(getResources().getString(
                            R.string.version_to_check_on_webserver))) {
                        updateAvailable = true;

                    }
                }
            } catch (IOException e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            return "";
        }

        protected void handleProgress(Void... progress) {
        }

        protected void showUpdateButton(String result) {
            // The button stays hidden while the rating prompt is showing, so only one of the two
            // appears.
            if (updateAvailable && !ratingShown) {
                TextView updateButton = (TextView) findViewById(R.id.update_now);
                updateButton.setVisibility(View.VISIBLE);
                updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri
                                .parse("market://details?id="
                                        + getResources().getString(R.string.app_package)));
                        startActivity(intent);
                    }
                });
            }
        }

    }

    /**
     * Starts loading the app wall as soon as the activity is created. Readiness is recorded in
     * appWallReady, and the menu is rebuilt so More Apps can appear.
     */
    private void setupAppWall() {
        appWall = new OffersRingSdk("YOUR_OFFERSRING_APP_ID", getApplicationContext());
        appWall.loadAppWall(this, new AppWallAdsRequest.Builder()
                .setAppWallType(0)
                .setNumberOfAds(20)
                .setMainColor("#455A64")
                .setButtonBackgroundColors("#14DBA9", "#14DBA9")
                .setButtonTextColors("#ffffff", "#ffffff")
                .setBackgroundColor("#ffffff")
                .setAdDividerWidth(2)
                .setMarginWidth(2)
                .setBorderWidth(0)
                .setAdBackgroundColor("#FFFFFF")
                .build(), new AppWallListener() {
            // Counts reloads across all errors: the first six errors each trigger a reload, and
            // later ones are ignored.
            private int retryCount = 0;
            @Override
            public void onAppWallReady() {
                appWallReady = true;
                if (HomeActivity.this != null) {
                    HomeActivity.this.invalidateOptionsMenu();
                }
            }

            @Override
            public void onAppWallClosed() {
                // Finishing only when exitPending is set lets the wall be opened from the menu
                // without closing the activity.
                if (exitPending)
                    finish();

            }

            @Override
            public void onError(Throwable throwable) {
                if (retryCount < 6) {
                    retryCount++;
                    appWall.reloadAppWall(HomeActivity.this);
                }
            }

            @Override
            public void onAdClicked(String s) {
            }

            @Override
            public void onAdOpened(String s) {
            }

            @Override
            public void onAdDismissed(String s) {

            }
        });
    }

    /**
     * When the wall is ready, back shows it and the activity finishes in onAppWallClosed;
     * otherwise it finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (appWallReady) {
            exitPending = true;
            appWall.showAppWall();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets first claim on the result, and the base class sees it only when billing
        // does not handle it. The checks below run either way.
        if(!UniBilling.handleOnActivityResult(requestCode,resultCode,data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Any successful result, whatever its request code, reloads the grid.
        if (resultCode == Activity.RESULT_OK) {
            loadVideoGrid();
        }
        if (requestCode == 1017) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rateUsLayout.setVisibility(View.GONE);
                }
            }, 2500);
        }
        // Returning from the player (request code 17) asks the ad manager to load ads for the next
        // tap; the load results are ignored.
        if(requestCode == 17) {
            AdsManager.getInstance().loadAds(this, new LoadAdsListener() {
                @Override
                public void onLoadResult(int code) {

                }

                @Override
                public void onError(String error) {

                }

                @Override
                public void onAdRequestResult(int code, String error) {

                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Billing handles permission results first, and the base class sees only those billing
        // leaves unhandled.
        if(!UniBilling.handleOnRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Ad manager lifecycle calls are forwarded only while showAds is true.
        if(showAds) {
            AdsManager.getInstance().onResume(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StaticAds.onDestroyActivity(this);

        if(showAds) {
            AdsManager.getInstance().onDestroy(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // showAds is recomputed first, so if the user became pro while the screen was visible, the
        // pause call no longer reaches the ad manager.
        checkIfUserOwnsUpgrade();

        if(showAds) {
            AdsManager.getInstance().onPause(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        StaticAds.onStartActivity(this);

        if(showAds) {
            AdsManager.getInstance().onStart(this);
        }
        UniBilling.onStartActivity(this);

        // The listener only hears events between onStart and onStop, so both handlers are called
        // at once to catch up on changes missed while stopped. This also recomputes showAds and
        // toggles static ads.
        UniBilling.addEventListener(proListener);
        proListener.onProStatusChanged();
        proListener.onProAvailabilityChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        StaticAds.onStopActivity(this);

        if(showAds) {
            AdsManager.getInstance().onStop(this);
        }
        UniBilling.onStopActivity(this);
        // Pairs with the registration in onStart so the listener is not kept after the activity
        // stops.
        UniBilling.removeEventListener(proListener);
    }
}
