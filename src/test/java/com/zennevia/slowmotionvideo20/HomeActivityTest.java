/*
 * Drives the home screen under Robolectric through Start.launch, which returns once the version
 * check has ended. The MediaStore is filled per test through MediaStoreProvider, and a local HTTP
 * server answers every request with the current value of version. Each test sets its videos or
 * version first, then launches and checks the grid, the menu, the rating prompt, the update button
 * and the intents started. Several tests launch repeatedly, because the rating prompt appears on
 * the third launch within a test.
 */
package com.zennevia.slowmotionvideo20;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.staticads.lib.StaticAds;
import com.sun.net.httpserver.HttpServer;
import com.unibilling.lib.UniBilling;
import com.zennevia.slowmotionvideo20.video_player.VLCVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mobilytics.ads.AdsManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer versionServer;
    /**
     * The handler reads this field on each request, so a test reassigns it before the launch that
     * should see it.
     */
    private String version = "2.0";

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        // Queries on authority "media" are answered from the provider's in-memory table for the
        // rest of the test.
        MediaStoreProvider.register();
        // The vendor's version server, reached through the JVM's proxy as the fixed URL stays.
        versionServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        versionServer.createContext("/", exchange -> {
            // The declared length is the char count, which equals the byte count for the ASCII
            // versions used here.
            exchange.sendResponseHeaders(200, version.length());
            exchange.getResponseBody().write(version.getBytes());
            exchange.close();
        });
        versionServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(versionServer.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        versionServer.stop(0);
        System.clearProperty("http.proxyHost");
    }

    private HomeActivity launch() throws Exception {
        // Each test gets the launcher activity with its version check finished and the main looper
        // idled.
        return (HomeActivity) Start.launch(app);
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock, running the tasks that come due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static GridView grid(Activity home) {
        return (GridView) home.findViewById(R.id.grid_view1);
    }

    private static Intent tap(HomeActivity home) {
        // Clicks the first grid item. The returned intent is taken off the queue of started
        // activities, or is null if none was started.
        grid(home).performItemClick(grid(home).getChildAt(0), 0, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    private static Intent click(HomeActivity home, int item) {
        // Clicking goes through the activity's options-item handling, as a tap in the action bar
        // would.
        shadowOf(home).clickMenuItem(item);
        return shadowOf(home).getNextStartedActivity();
    }

    private static boolean shows(Activity home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void assertPromptHidesAfter2500Ms(Activity home) {
        // The prompt must still show at 2499 ms and be gone at 2500 ms, which pins the hiding
        // delay to exactly 2500 ms.
        idle(2499);
        assertTrue(shows(home, R.id.rate_us_in_gallery));
        idle(1);
        assertFalse(shows(home, R.id.rate_us_in_gallery));
    }

    private static void assertOpensPlayer(Intent intent) {
        assertEquals(VLCVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("/v/a.mp4", intent.getStringExtra("videoPath"));
    }

    private static void assertStorePage(Intent intent, String app) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + app, intent.getDataString());
    }

    @Test
    public void startsWithActionBarMenuAndEmptyGrid() throws Exception {
        HomeActivity home = launch();
        assertTrue(home.getSupportActionBar().isShowing());
        Menu menu = ((Toolbar) home.findViewById(R.id.action_bar)).getMenu();
        for (int id : new int[]{R.id.remove_ads, R.id.share_app, R.id.video_tools, R.id.record, R.id.more_apps}) {
            assertTrue(menu.findItem(id).isVisible());
        }
        assertEquals(0, grid(home).getAdapter().getCount());
    }

    @Test
    public void gridShowsVideosNewestFirstWithTheirDurations() throws Exception {
        // Videos are inserted out of date order. Sorting by date taken, newest first, gives party
        // (1750000000000), dog (1720000000000), then beach (1700000000000). Their durations 5000,
        // 754000 and 65000 ms become 0:05, 12:34 and 1:05.
        MediaStoreProvider.addVideo(app, "/v/beach.mp4", 65000, 1700000000000L, "");
        MediaStoreProvider.addVideo(app, "/v/party.mp4", 5000, 1750000000000L, "");
        MediaStoreProvider.addVideo(app, "/v/dog.mp4", 754000, 1720000000000L, "");
        GridView grid = grid(launch());
        String[] paths = {"/v/party.mp4", "/v/dog.mp4", "/v/beach.mp4"}, durations = {"0:05", "12:34", "1:05"};
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView image = (ImageView) grid.getChildAt(i).findViewById(R.id.image);
            assertEquals(paths[i], image.getTag());
            // A drawable is present whether it is a thumbnail or the placeholder.
            assertTrue(image.getDrawable() != null);
            assertEquals(durations[i], ((TextView) grid.getChildAt(i).findViewById(R.id.duration)).getText().toString());
        }
    }

    @Test
    public void tapPlaysAnAdThenOpensThePlayerWhoseReturnLoadsTheNextAd() throws Exception {
        MediaStoreProvider.addVideo(app, "/v/a.mp4", 1000, 1, "");
        HomeActivity home = launch();
        Intent player = tap(home);
        assertFalse(AdsManager.getInstance().isAdReady());
        assertOpensPlayer(player);
        shadowOf(home).receiveResult(player, RESULT_CANCELED, null);
        assertTrue(AdsManager.getInstance().isAdReady());
    }

    @Test
    public void withoutAReadyAdTheInterstitialOrItsErrorStillOpensThePlayer() throws Exception {
        MediaStoreProvider.addVideo(app, "/v/a.mp4", 1000, 1, "");
        HomeActivity home = launch();
        tap(home);
        assertOpensPlayer(tap(home));
        StaticAds.disableAds();
        assertOpensPlayer(tap(home));
    }

    @Test
    public void removeAdsTakesNoPaymentAndProOpensThePlayerWithoutAnAd() throws Exception {
        MediaStoreProvider.addVideo(app, "/v/a.mp4", 1000, 1, "");
        HomeActivity home = launch();
        click(home, R.id.remove_ads);
        assertFalse(UniBilling.isPro());
        UniBilling.setPro(true);
        assertOpensPlayer(tap(home));
        assertTrue(AdsManager.getInstance().isAdReady());
    }

    @Test
    public void playerPlaysThePathItIsGiven() {
        Intent intent = new Intent(app, VLCVideoActivity.class).putExtra("videoPath", "/v/a.mp4");
        // setup() runs the activity through to resume, so the video has been told to start.
        Activity player = Robolectric.buildActivity(VLCVideoActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals("/v/a.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void ratingPromptShowsOnEveryThirdRunUntilRatedAndHighRatingOpensTheStore() throws Exception {
        assertFalse(shows(launch(), R.id.rate_us_in_gallery));
        assertFalse(shows(launch(), R.id.rate_us_in_gallery));
        HomeActivity home = launch();
        ((RatingBar) home.findViewById(R.id.ratingBar)).setRating(4);
        assertEquals(app.getString(R.string.thank_you), ((TextView) home.findViewById(R.id.rating_question)).getText().toString());
        Intent store = shadowOf(home).getNextStartedActivityForResult().intent;
        assertStorePage(store, app.getPackageName());
        shadowOf(home).receiveResult(store, RESULT_CANCELED, null);
        assertPromptHidesAfter2500Ms(home);
        launch();
        launch();
        assertFalse(shows(launch(), R.id.rate_us_in_gallery));
    }

    @Test
    public void lowRatingHidesThePromptAfterADelayWithoutTheStore() throws Exception {
        launch();
        launch();
        HomeActivity home = launch();
        ((RatingBar) home.findViewById(R.id.ratingBar)).setRating(3);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertPromptHidesAfter2500Ms(home);
    }

    @Test
    public void newerVersionShowsTheUpdateButtonThatOpensTheStore() throws Exception {
        // Only the first line is compared: 2.1 first shows the button, while the next test's 2.0
        // followed by 2.1 keeps it hidden.
        version = "2.1\n2.0\n";
        HomeActivity home = launch();
        home.findViewById(R.id.update_now).performClick();
        assertStorePage(shadowOf(home).getNextStartedActivity(), app.getPackageName());
    }

    @Test
    public void updateButtonStaysHiddenForSameVersionRatingPromptOrDeadServer() throws Exception {
        // Checks three cases in turn: the same version on the first launch, a newer version on the
        // third launch where the rating prompt takes precedence, and then a stopped server on the
        // fourth launch.
        version = "2.0\n2.1\n";
        assertFalse(shows(launch(), R.id.update_now));
        version = "2.1";
        launch();
        HomeActivity third = launch();
        assertTrue(shows(third, R.id.rate_us_in_gallery));
        assertFalse(shows(third, R.id.update_now));
        versionServer.stop(0);
        assertFalse(shows(launch(), R.id.update_now));
    }

    @Test
    public void shareAppSendsTheStoreLinkThroughAChooserAndAnAnalyticsEvent() throws Exception {
        // Makes the analytics library's verbose logs readable, so the hit can be seen.
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        Intent chooser = click(launch(), R.id.share_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.share_app), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
        boolean sent = false;
        // Polls for up to 100 rounds of 50 ms, about 5 s, because the hit is logged asynchronously
        // after the click.
        for (int i = 0; i < 100 && !sent; i++) {
            Thread.sleep(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                sent |= item.msg.startsWith("Hit delivery requested") && item.msg.contains("ec=UX, el=Share App");
            }
        }
        assertTrue(sent);
    }

    @Test
    public void videoToolsOpensTheOtherAppsStorePageAndSurvivesNoStore() throws Exception {
        HomeActivity home = launch();
        Intent store = click(home, R.id.video_tools);
        // The "&hl=en" suffix is part of the expected package id in the data string.
        assertStorePage(store, "com.zennevia.fastandslowmotionvideotool&hl=en");
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // From here, starting an activity that nothing resolves throws. The app must survive that,
        // and no intent is recorded, so the result is null.
        shadowOf(app).checkActivities(true);
        assertNull(click(home, R.id.video_tools));
    }

    @Test
    public void recordingReloadsTheGridOnlyOnResultOk() throws Exception {
        HomeActivity home = launch();
        Intent capture = click(home, R.id.record);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The new video is already in the store before either result arrives. Only RESULT_OK makes
        // the grid query again, taking the count from 0 to 1.
        MediaStoreProvider.addVideo(app, "/v/new.mp4", 1000, 1, "");
        shadowOf(home).receiveResult(capture, RESULT_CANCELED, null);
        assertEquals(0, grid(home).getAdapter().getCount());
        shadowOf(home).receiveResult(capture, RESULT_OK, null);
        assertEquals(1, grid(home).getAdapter().getCount());
    }

    @Test
    public void moreAppsAndBackShowTheWallOnlyOnceItIsReady() throws Exception {
        // The activity is only created and the main looper is never idled, so more_apps stays
        // hidden and back finishes at once.
        HomeActivity loading = Robolectric.buildActivity(HomeActivity.class).create().get();
        Menu menu = new PopupMenu(loading, grid(loading)).getMenu();
        loading.onCreateOptionsMenu(menu);
        loading.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.more_apps).isVisible());
        loading.onBackPressed();
        assertTrue(loading.isFinishing());

        HomeActivity home = launch();
        // After a full launch, more_apps shows the wall, which closes without finishing the
        // activity. A later back then finishes it.
        click(home, R.id.more_apps);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
