/*
 * Drives MainActivity's home list under Robolectric against QwanServer, whose state the tests read
 * and edit as JSON. Each test starts the screen through launch, which first sets the location
 * providers. After each step that may reach the server, awaitReplies from ServerTest runs before
 * any view is read. The helpers find the home header at adapter position 1 and read local rows
 * from position 2 up to, but not including, the last position. Main-looper time is advanced by
 * hand so that banner, ticker and location timers fire at known moments.
 */
package com.example.qwanapp.fragment;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.ServerTest;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.home.QuwanCityActivity;
import com.example.qwanapp.activity.local.IndigeneActivity;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.scenicspot.ScenicSpotActivity;
import com.example.qwanapp.activity.scenicspot.ScenicSpotDetailActivity;
import com.example.qwanapp.activity.selection.ChooseLocalActivity;
import com.example.qwanapp.activity.selection.SelectionActivity;
import com.example.qwanapp.activity.selection.SelectionDetailActivity;
import com.example.qwanapp.activity.special.TeseDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.QwanServer;

public class HomeFragmentTest extends ServerTest {
    /**
     * The location service, preferences and package manager used by every helper come from this
     * one application context.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    /**
     * Providers switched and last known fixes planted here are what LocationClient reads: GPS
     * first, then the network provider.
     */
    private ShadowLocationManager lm() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * GPS is enabled when any gps argument is passed, whatever its value, so launch(x, false) also
     * turns it on. Network is always off, so a fix can come only from GPS.
     */
    private void launch(Intent intent, boolean... gps) {
        lm().setProviderEnabled(GPS_PROVIDER, gps.length > 0);
        lm().setProviderEnabled(NETWORK_PROVIDER, false);
        // setup drives create, start and resume, so the home requests are already sent when
        // awaitReplies waits.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        home = controller.get();
        awaitReplies();
    }

    private ListView list() {
        return home.findViewById(R.id.home_listview);
    }

    private View head() {
        // Position 0 is the list's own header and position 1 the home header. For header positions
        // a ListView's wrapping adapter returns the header view itself, so h() reads the live
        // header rather than a copy.
        return list().getAdapter().getView(1, null, list());
    }

    private <T extends View> T h(int id) {
        return head().findViewById(id);
    }

    private <T extends View> T m(int id) {
        return home.findViewById(id);
    }

    private static String t(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int res(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static boolean bold(View v) {
        return ((TextView) v).getTypeface().getStyle() == Typeface.BOLD;
    }

    private ViewGroup group(int id) {
        return h(id);
    }

    private List<String> names() {
        ListAdapter a = list().getAdapter();
        List<String> n = new ArrayList<>();
        // Positions 0 and 1 are headers and the last position is skipped. With three locals the
        // count is 6, so i runs over 2, 3 and 4.
        for (int i = 2; i < a.getCount() - 1; i++) n.add(t(a.getView(i, null, list()), R.id.indigene_item_name));
        return n;
    }

    private void click(View v) {
        v.performClick();
        awaitReplies();
        // The extra 100 ms runs main-looper work posted, or briefly delayed, while the replies
        // were handled, before any assertion.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // A 300 px pull that starts on the banner, which takes the first touch.
    private void pull() {
        int[] at = new int[2], banner = new int[2];
        list().getLocationInWindow(at);
        list().getChildAt(1).findViewById(R.id.vp).getLocationInWindow(banner);
        // Window coordinates of the banner minus those of the list give its offset inside the
        // list. The +5 keeps DOWN inside the banner, and the 300 px move is past XListView's 150
        // px refresh threshold.
        int y = banner[1] - at[1] + 5;
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, y}, {MotionEvent.ACTION_MOVE, y + 300}, {MotionEvent.ACTION_UP, y + 300}}) {
            // All three events share one timestamp and x = 50. MotionEvent.obtain sets the raw y
            // to the given y, which XListView compares.
            list().dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
        awaitReplies();
    }

    private void scrollToEnd() {
        // With the last row visible, XListView's scroll handling sees the end of the list and
        // calls onLoadMore when loading more is enabled.
        list().setSelection(list().getAdapter().getCount() - 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        awaitReplies();
    }

    private SharedPreferences city() {
        // The app keeps the chosen city (areaId, areaName) and the last fix (latitude, longitude)
        // here, as strings.
        return app.getSharedPreferences("quwanCity", Context.MODE_PRIVATE);
    }

    /**
     * Returns the text of the opened screen's plain_content view, which callers search for extras
     * written as "key：value" with a full-width colon. The new screen must also show a non-empty
     * title.
     */
    private String opens(View v, Class<? extends Activity> screen) {
        v.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(screen, started).setup().get();
        assertFalse(t(a.getWindow().getDecorView(), R.id.top_view_title).isEmpty());
        return t(a.getWindow().getDecorView(), R.id.plain_content);
    }

    // Job 1 and the frame check: the launcher shows the first city's home content and its banner stops
    // turning once closed; replies to a closed one are dropped; a restart shows it from the cache.
    @Test
    public void launcherShowsHomeContentOfFirstCity() {
        // The launcher intent must resolve to MainActivity before it is used.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        launch(launcher);
        assertEquals("趣玩当地人", t(home.getWindow().getDecorView(), R.id.top_view_title));
        ViewGroup dots = group(R.id.vp_ly);
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.vp_selected, res((ImageView) dots.getChildAt(0)));
        // Five seconds of looper time turns the banner once: item 0 becomes 1 and the selected dot
        // moves from the first dot to the second.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, ((android.support.v4.view.ViewPager) h(R.id.vp)).getCurrentItem());
        assertEquals(R.drawable.vp_selected, res((ImageView) dots.getChildAt(1)));
        assertEquals(R.drawable.vp_default, res((ImageView) dots.getChildAt(0)));
        ViewGroup locals = group(R.id.hos_ddr_layout);
        assertEquals(3, locals.getChildCount());
        assertEquals("小林", t(locals.getChildAt(0), R.id.hs_ddr_name));
        assertEquals(View.GONE, h(R.id.hos_ddr_view).getVisibility());
        View one = group(R.id.selection_layout).getChildAt(0);
        assertEquals(View.VISIBLE, one.findViewById(R.id.home_selection_state1).getVisibility());
        assertEquals("小林", t(one, R.id.home_selection_username));
        assertEquals(R.drawable.v5, res((ImageView) one.findViewById(R.id.home_selection_vip)));
        TextView age = one.findViewById(R.id.home_selection_age);
        // Only the form is checked, digits followed by the suffix, since the age is computed from
        // data rather than fixed.
        assertTrue(age.getText().toString().matches("\\d+岁"));
        assertEquals(R.drawable.girlandage, shadowOf(age.getBackground()).getCreatedFromResId());
        View several = group(R.id.selection_layout).getChildAt(1);
        assertEquals(View.VISIBLE, several.findViewById(R.id.home_selection_state2).getVisibility());
        assertEquals(View.GONE, several.findViewById(R.id.home_selection_state1).getVisibility());
        assertEquals("3位当地人为您服务", t(several, R.id.home_selection_number));
        assertEquals(View.VISIBLE, several.findViewById(R.id.home_selection_heads3).getVisibility());
        assertEquals("¥600.00", t(group(R.id.tese_layout).getChildAt(0), R.id.home_tese_money));
        assertEquals(2, group(R.id.hos_biyou_layout).getChildCount());
        assertEquals(4, ((ViewGroup) group(R.id.hos_biyou_layout).getChildAt(1).findViewById(R.id.home_layout_star)).getChildCount());
        for (int id : new int[]{R.id.hemo_pj_img_one, R.id.hemo_pj_img_two, R.id.hemo_pj_img_three}) {
            assertEquals(View.VISIBLE, h(id).getVisibility());
        }
        android.support.v4.view.ViewPager banner = h(R.id.vp);
        controller.pause().stop().destroy();
        // The held pager stays at item 1 after five more seconds, so the turning timer did not
        // outlive the destroyed activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, banner.getCurrentItem());
        synchronized (QwanServer.class) {
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        awaitReplies();
        // With the server stopped, the relaunch can only show what earlier launches cached: two
        // special cards, the second sight's name and three banner dots.
        QwanServer.stop();
        launch(null);
        assertEquals(2, group(R.id.tese_layout).getChildCount());
        assertEquals("翠湖公园", t(group(R.id.hos_biyou_layout).getChildAt(1), R.id.home_biyou_name));
        assertEquals(3, group(R.id.vp_ly).getChildCount());
    }

    // Job 2: sorting from the head and the pinned menu; distance refused without permission or location service.
    @Test
    public void sortMenus() {
        launch(null);
        assertEquals(Arrays.asList("小林", "阿杰", "小雨"), names());
        // A head-menu sort reorders by heat and leaves the list at position 0. The head and the
        // pinned main menu share the bold text and underline state.
        click(h(R.id.head_sort_heat));
        assertEquals(Arrays.asList("老周", "阿杰", "小林"), names());
        assertEquals(0, list().getFirstVisiblePosition());
        assertTrue(bold(h(R.id.head_sort_heat)));
        assertTrue(bold(m(R.id.main_sort_heat)));
        assertFalse(bold(m(R.id.main_sort_default)));
        assertEquals(View.VISIBLE, m(R.id.main_sort_lineheat).getVisibility());
        assertEquals(View.INVISIBLE, h(R.id.head_sort_linedefault).getVisibility());
        // GPS is off because launch got no flag, so the distance sort is refused with a toast.
        click(h(R.id.head_sort_distance));
        assertEquals("请先开启定位权限", ShadowToast.getTextOfLatestToast());
        // GPS is now on, but requested permissions are cut to INTERNET, so the refusal repeats.
        // Either missing condition on its own blocks the distance sort.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(GPS_PROVIDER, true);
        PackageInfo p = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        p.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        // Clearing the toast record means the next assertion can pass only on a new toast.
        ShadowToast.reset();
        click(m(R.id.main_sort_distance));
        assertEquals("请先开启定位权限", ShadowToast.getTextOfLatestToast());
        // A refused distance sort leaves both the order and the selected heat tab unchanged.
        assertEquals(Arrays.asList("老周", "阿杰", "小林"), names());
        assertTrue(bold(h(R.id.head_sort_heat)));
        assertEquals(0, list().getFirstVisiblePosition());
        click(m(R.id.main_sort_default));
        assertEquals(Arrays.asList("小林", "阿杰", "小雨"), names());
        assertTrue(bold(h(R.id.head_sort_default)));
        assertEquals(View.INVISIBLE, m(R.id.main_sort_lineheat).getVisibility());
        // A sort from the pinned menu leaves the list past its first row, unlike the head sort,
        // which leaves it at 0.
        assertTrue(list().getFirstVisiblePosition() > 0);
    }

    // Job 3: pull to refresh reloads home and list; load more appends pages until totalCount.
    @Test
    public void pullToRefreshAndLoadMore() throws Exception {
        launch(null);
        // Edits to the server state change what later requests return, so the list and the sight
        // name after the pull prove that both were fetched again.
        JSONObject state = QwanServer.state();
        state.getJSONArray("locals").getJSONObject(0).put("nickName", "林林");
        state.getJSONArray("cities").getJSONObject(0).getJSONArray("sights").getJSONObject(1).put("name", "大观楼");
        pull();
        assertEquals(Arrays.asList("林林", "阿杰", "小雨"), names());
        assertEquals("大观楼", t(group(R.id.hos_biyou_layout).getChildAt(1), R.id.home_biyou_name));
        scrollToEnd();
        assertEquals(Arrays.asList("林林", "阿杰", "小雨", "老周"), names());
        // The second load-more finds no further page, so the size stays at 4.
        scrollToEnd();
        assertEquals(4, names().size());
    }

    // Job 4: the broadcast ticker rotates every 8 s, loads the next page at the end, then page 1 again.
    @Test
    public void broadcastTicker() {
        launch(null);
        assertEquals(View.VISIBLE, h(R.id.home_message_layout).getVisibility());
        assertEquals("背包客阿美预订了小林的城市漫步向导", t(head(), R.id.home_message));
        // 8.5 s passes one 8 s turn, moving the ticker to the second message.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(8500));
        assertEquals("老李爱旅行给阿杰打了4星好评", t(head(), R.id.home_message));
        // By 24.5 s the ticker has run past the end of the first page and asked for the next one.
        // The assertion holds once that reply is in.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(16));
        awaitReplies();
        assertEquals("旅行者小王预订了石林一日包车游", t(head(), R.id.home_message));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(8500));
        assertEquals("老周升级为8级当地人", t(head(), R.id.home_message));
        // After the final page, the ticker fetches page 1 again and restarts from its first
        // message.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        awaitReplies();
        assertEquals("背包客阿美预订了小林的城市漫步向导", t(head(), R.id.home_message));
    }

    // Job 5: switching the city through QuwanCityActivity saves it and reloads home and list for it.
    @Test
    public void citySwitch() {
        launch(null);
        // The top-bar city and the header city both start QuwanCityActivity.
        m(R.id.top_view_city).performClick();
        assertEquals(QuwanCityActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        h(R.id.home_city).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Home is paused while the picker runs, as it would be behind it. The new city appears
        // only after resume and awaitReplies.
        controller.pause();
        QuwanCityActivity picker = Robolectric.buildActivity(QuwanCityActivity.class, started).setup().get();
        awaitReplies();
        ListView cities = picker.findViewById(R.id.list);
        // Row 1 is clicked with position 1 and id 1. The picker saves that row's areaId and
        // areaName, then finishes.
        cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals("532901", city().getString("areaId", ""));
        assertEquals("大理市", city().getString("areaName", ""));
        controller.resume();
        awaitReplies();
        assertEquals("大理市", t(head(), R.id.home_city));
        assertEquals("大理市", ((TextView) m(R.id.top_view_city)).getText().toString());
        // The new city's data gives two banner dots. It has no header locals, so hos_ddr_view
        // shows. Its line has no third head, and the list holds two locals.
        assertEquals(2, group(R.id.vp_ly).getChildCount());
        assertEquals(View.VISIBLE, h(R.id.hos_ddr_view).getVisibility());
        assertEquals(0, group(R.id.hos_ddr_layout).getChildCount());
        assertEquals(View.GONE, group(R.id.selection_layout).getChildAt(0).findViewById(R.id.home_selection_heads3).getVisibility());
        assertEquals(Arrays.asList("阿朵", "段师傅"), names());
        assertEquals(View.GONE, h(R.id.hemo_pj_img_one).getVisibility());
        // A fresh launch reads the saved city from preferences, so the header and sights stay on
        // it.
        launch(null);
        assertEquals("大理市", t(head(), R.id.home_city));
        assertEquals("崇圣寺三塔", t(group(R.id.hos_biyou_layout).getChildAt(0), R.id.home_biyou_name));
    }

    // Job 6: the list waits for a fix; the first one, found at the next scan, is saved, loads the list and is sent.
    @Test
    public void locationFix() throws Exception {
        // GPS is on but no fix exists yet, so the local list waits and stays empty.
        launch(null, true);
        assertTrue(names().isEmpty());
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(25.07);
        l.setLongitude(102.69);
        // The fix is planted after LocationClient's first look at start found nothing. Idling 5 s
        // lets a later periodic look find it.
        lm().setLastKnownLocation(GPS_PROVIDER, l);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitReplies();
        // The fix is saved as strings in the city preferences and sent to the server's first user
        // record.
        assertEquals("25.07", city().getString("latitude", ""));
        assertEquals("102.69", city().getString("longitude", ""));
        JSONObject traveller = QwanServer.state().getJSONArray("users").getJSONObject(0);
        assertEquals("25.07", traveller.getString("latitude"));
        assertEquals("102.69", traveller.getString("longitude"));
        assertEquals(Arrays.asList("小林", "阿杰", "小雨"), names());
        // With GPS on and a fix present, the distance sort is accepted and the pinned menu marks
        // it bold.
        click(h(R.id.head_sort_distance));
        assertEquals(Arrays.asList("老周", "小林", "阿杰"), names());
        assertTrue(bold(m(R.id.main_sort_distance)));
    }

    // Job 7: a newer version at the server gives a dialog with its download link; none when up to date.
    @Test
    public void updateCheck() throws Exception {
        launch(null);
        // At equal versions, no dialog exists after launch.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A higher versionCode at the server makes the check on the next refresh offer the
        // download.
        QwanServer.state().getJSONObject("version").put("versionCode", 2);
        pull();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("https://example.com/download/qwanapp.apk"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the button click posted before the started intent is read.
        shadowOf(getMainLooper()).idle();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/download/qwanapp.apk", view.getDataString());
    }

    // Job 8: every card and link opens its screen with the code's extras; a list row's tap is recorded.
    @Test
    public void cardsAndLinksOpenTheirScreens() throws Exception {
        launch(null);
        assertTrue(opens(group(R.id.hos_ddr_layout).getChildAt(1), IndigeneDetailActivity.class).contains("localId：l2"));
        assertTrue(opens(group(R.id.selection_layout).getChildAt(1), SelectionDetailActivity.class).contains("id：line2"));
        String special = opens(group(R.id.tese_layout).getChildAt(0), TeseDetailActivity.class);
        assertTrue(special.contains("serviceId：t1") && special.contains("localUserId：l2"));
        assertTrue(opens(group(R.id.hos_biyou_layout).getChildAt(0), ScenicSpotDetailActivity.class).contains("scenicSpotId：sc1"));
        // Both the "all" link and the "into" link open IndigeneActivity: way 0 for locals, way 1
        // for specials.
        assertTrue(opens(h(R.id.home_ddrall), IndigeneActivity.class).contains("way：0"));
        assertTrue(opens(h(R.id.home_intoddr), IndigeneActivity.class).contains("way：0"));
        assertTrue(opens(h(R.id.home_tsall), IndigeneActivity.class).contains("way：1"));
        assertTrue(opens(h(R.id.home_intotese), IndigeneActivity.class).contains("way：1"));
        opens(h(R.id.home_jxall), SelectionActivity.class);
        opens(h(R.id.home_byall), ScenicSpotActivity.class);
        opens(h(R.id.hemo_pj_layout), ChooseLocalActivity.class);
        // Row 3 is the second local row, so its detail carries the same localId as the second
        // header card.
        assertTrue(opens(list().getAdapter().getView(3, null, list()), IndigeneDetailActivity.class).contains("localId：l2"));
        awaitReplies();
        // The row tap makes the app report a click, and the server's counter for that local
        // reaches 1.
        assertEquals(1, QwanServer.state().getJSONArray("locals").getJSONObject(1).getInt("clicks"));
    }
}
