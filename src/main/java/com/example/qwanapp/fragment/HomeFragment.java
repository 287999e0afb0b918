/*
 * Builds the home screen: a pull-to-refresh list whose header holds a rotating banner, a message
 * ticker, four recommendation strips and a sort bar, and whose rows are local people loaded page
 * by page. init wires the views and starts two loads: home data through homeModel, and the local
 * list through indigeneModel. The list load starts at once, or waits for the first location fix
 * when location is available. Both models report to OnMessageResponse, which branches on the
 * request URL to rebuild the header, start the ticker, or restyle the sort tabs and rebind the row
 * adapter. A pinned copy of the sort bar is shown only while the header's own sort bar is scrolled
 * off the top. Choosing a city sets isLocation, and onResume then reloads both models.
 */
package com.example.qwanapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.home.QuwanCityActivity;
import com.example.qwanapp.activity.local.IndigeneActivity;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.activity.scenicspot.ScenicSpotActivity;
import com.example.qwanapp.activity.scenicspot.ScenicSpotDetailActivity;
import com.example.qwanapp.activity.selection.ChooseLocalActivity;
import com.example.qwanapp.activity.selection.SelectionActivity;
import com.example.qwanapp.activity.selection.SelectionDetailActivity;
import com.example.qwanapp.activity.special.TeseDetailActivity;
import com.example.qwanapp.adapter.HomeBannerAdapter;
import com.example.qwanapp.adapter.IndigeneAdapter;
import com.example.qwanapp.component.Utility;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.HomeModel;
import com.example.qwanapp.model.IndigeneModel;
import com.example.qwanapp.model.OnclickModel;
import com.example.qwanapp.pb.DynamicLoading;
import com.example.qwanapp.pb.MsgTimeCount;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.UpdateManager;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.HOMEMEILI;
import com.example.qwanapp.protocol.HOMESSTOP;
import com.example.qwanapp.protocol.SELECTION;
import com.example.qwanapp.protocol.TESEDETAIL;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.insthub.BeeFramework.fragment.BaseFragment;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;
import com.insthub.BeeFramework.view.WebImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements BusinessResponse,
        View.OnClickListener, XListView.IXListViewListener {
    /**
     * Root of fragment_home; the title bar, the list and the pinned sort bar are looked up here,
     * while header views come from headView.
     */
    private View mainView;
    private ImageView top_view_back;
    private TextView top_view_title;
    private XListView mlistView;
    /**
     * Preferences file "quwanCity": init and onResume read areaId and areaName from it, and the
     * location listener writes latitude and longitude into it.
     */
    private SharedPreferences shared;
    /**
     * A single editor, created in init, is reused for every location write.
     */
    private SharedPreferences.Editor editor;
    /**
     * Shown while the banner's dot row sits above screen y 120 and hidden otherwise; the scroll
     * listener toggles it.
     */
    private View top_white;
    private View headView;
    private View footView;
    private TextView top_view_city;
    private TextView home_city;
    private TextView home_message;
    /**
     * The ticker image, its layout and home_message are handed to MsgTimeCount, which drives them
     * while it runs.
     */
    private RoundImageView hemo_message_img;
    private LinearLayout home_message_layout;
    private LinearLayout home_intoddr;
    private LinearLayout home_intotese;
    private LinearLayout bottom_layout;
    //定位需要用到的一些参数
    private LocationClient mLocationClient;
    /**
     * Kept in a field so onDestroy can unregister the same instance it registered.
     */
    private BDLocationListener mBDLocationListener;
    private double latitude;
    private double longitude;
    private String address;
    /**
     * Passed into IndigeneAdapter for row actions; it reports back to this fragment through
     * OnMessageResponse.
     */
    private OnclickModel onclickModel;
    /**
     * Owns the paged local list; setAdapter gives its localList to the adapter, and onLoadMore
     * compares that list's size with totalCount.
     */
    private IndigeneModel indigeneModel;
    private IndigeneAdapter indigeneAdapter;
    //本地人评价项
    private RoundImageView hemo_pj_img_one;
    private RoundImageView hemo_pj_img_two;
    private RoundImageView hemo_pj_img_three;
    private TextView hemo_pj_text;
    /**
     * Holds homedata (banners, strips, evaluations) and the ticker's broadcast list; its
     * responsePublic gates the INDEX and EVENT handling.
     */
    private HomeModel homeModel;
    /**
     * At most one ticker runs at a time: each EVENT response cancels the previous one before
     * starting a new one, and onDestroy cancels the last one.
     */
    private MsgTimeCount time;
    /**
     * Banner adapter. While it is null, showBanner rebuilds the pager and dots from scratch;
     * otherwise it only notifies. onResume nulls it after a city change.
     */
    private HomeBannerAdapter adapter;
    /*轮播图*/
    private FrameLayout fl_ads;
    private ViewPager vp;
    private LinearLayout vp_ly;
    /**
     * One dot per banner, indexed like the pager pages. It stays null until showBanner first runs,
     * which is why onPageSelected checks for null.
     */
    private ImageView[] vp_dian;
    /**
     * Makes sure only one bannerRunnable chain is ever posted, even when showBanner rebuilds the
     * banner after a city change.
     */
    boolean isShow = false;
    /**
     * Delay in milliseconds between automatic banner advances; also the delay before the first
     * one.
     */
    private int times = 5000;
    /**
     * Bound to the looper of the thread that creates the fragment; it runs bannerRunnable and must
     * have it removed in onDestroy.
     */
    private Handler mHandler = new Handler();
    /* 分组子项 */
    private LinearLayout hos_ddr_layout;
    private LinearLayout selection_layout;
    private LinearLayout tese_layout;
    private LinearLayout hos_biyou_layout;
    /**
     * Placeholder shown only when the recommended-locals list is empty.
     */
    private View hos_ddr_view;
    private LinearLayout home_jxall;
    private LinearLayout home_byall;
    private LinearLayout home_ddrall;
    private LinearLayout home_tsall;
    /* 评价项的点击事件 */
    private LinearLayout hemo_pj_layout;
    /*列表滚动时固定在顶部的排序菜单*/
    LinearLayout main_sort;
    TextView main_sort_default;
    TextView main_sort_heat;
    TextView main_sort_distance;
    ImageView main_sort_linedefault;
    ImageView main_sort_lineheat;
    ImageView main_sort_linedistance;
    /*列表头部中的排序菜单*/
    private static final String GRADE = "grade";
    private static final String DISTANCE = "distance";
    private static final String SMART = "smart";
    private LinearLayout head_sort;
    private TextView head_sort_default;
    private TextView head_sort_heat;
    private TextView head_sort_distance;
    private ImageView head_sort_linedefault;
    private ImageView head_sort_lineheat;
    private ImageView head_sort_linedistance;
    /**
     * Current sort key. It starts as SMART and changes only in onClick, so refreshes, paging and
     * city reloads keep the last chosen sort.
     */
    private String rightId = SMART;
    /**
     * Set only by taps on the pinned bar. setAdapter consumes it after the reload and scrolls the
     * list back to the start of the rows.
     */
    private boolean isClick = false;
    /**
     * Reused on every scroll callback to receive screen coordinates, so scrolling allocates no new
     * arrays.
     */
    int[] location_top = new int[2];
    int[] location_sort = new int[2];
    /**
     * Area id sent with every home request. It is an empty string until a city has been stored.
     */
    private String areaId = "";
    private String areaName = "";
    /**
     * Set when the city screen is opened. onResume clears it and reloads once, so ordinary resumes
     * trigger no reload.
     */
    private boolean isLocation = false;//是否切换城市，刷新数据
    /**
     * 本地人填充
     */
    private View convertDdrView;
    /**
     * 精选填充
     */
    private View convertLineView;
    /**
     * 特色填充
     */
    private View convertTsView;
    /**
     * 景点填充
     */
    private View convertByView;


    /**
     * Inflates the main layout, the list header and the footer before init runs, because init
     * looks up views in all three.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_home, null);
        // Header and footer are inflated without a parent so they can be added to the list in
        // init.
        headView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_home_head, null);
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_view, null);
        // Runs before Utility.setActionBar and before mainView is returned, so every field is set
        // up before the fragment's view is shown.
        init();
        Utility.setActionBar(getActivity());
        return mainView;
    }

    /**
     * Runs once per view creation, in this order: read the stored city, bind views and click
     * listeners, install the page and scroll listeners, create the models, start location or load
     * the list directly, then request the home data.
     */
    private void init() {
        shared = getActivity().getSharedPreferences("quwanCity", Context.MODE_PRIVATE);
        editor = shared.edit();
        // Empty strings when no city has been stored yet; areaId is still passed to homeServer as
        // is.
        areaId = shared.getString("areaId", "");//每次打开默认城市Id
        areaName = shared.getString("areaName", "");//每次打开默认城市名称
        top_white = mainView.findViewById(R.id.top_white);
        top_view_title = (TextView) mainView.findViewById(R.id.top_view_title);
        top_view_title.setText("趣玩当地人");
        top_view_city = (TextView) mainView.findViewById(R.id.top_view_city);
        top_view_city.setVisibility(View.VISIBLE);
        top_view_city.setOnClickListener(this);
        top_view_back = (ImageView) mainView.findViewById(R.id.top_view_back);
        top_view_back.setVisibility(View.GONE);
        mlistView = (XListView) mainView.findViewById(R.id.home_listview);
        // Header and footer are added before any adapter is set, which ListView requires on older
        // platform versions.
        mlistView.addHeaderView(headView);
        mlistView.addFooterView(footView);
        mlistView.setDividerHeight(0);
        mlistView.setPullLoadEnable(true, false);
        mlistView.setRefreshTime();
        // The id 1 comes back as the argument of onRefresh and onLoadMore; both methods ignore it.
        mlistView.setXListViewListener(this, 1);
        // A null adapter lets the header and footer show with no rows until setAdapter installs
        // IndigeneAdapter after the first list response.
        mlistView.setAdapter(null);
        bottom_layout = (LinearLayout) footView.findViewById(R.id.bottom_layout);
        home_message = (TextView) headView.findViewById(R.id.home_message);
        hemo_message_img = (RoundImageView) headView.findViewById(R.id.hemo_message_img);
        home_message_layout = (LinearLayout) headView.findViewById(R.id.home_message_layout);
        home_city = (TextView) headView.findViewById(R.id.home_city);
        home_city.setOnClickListener(this);
        home_ddrall = (LinearLayout) headView.findViewById(R.id.home_ddrall);
        home_ddrall.setOnClickListener(this);
        hos_ddr_view = headView.findViewById(R.id.hos_ddr_view);
        hemo_pj_layout = (LinearLayout) headView.findViewById(R.id.hemo_pj_layout);
        hemo_pj_layout.setOnClickListener(this);
        home_tsall = (LinearLayout) headView.findViewById(R.id.home_tsall);
        home_tsall.setOnClickListener(this);
        home_jxall = (LinearLayout) headView.findViewById(R.id.home_jxall);
        home_jxall.setOnClickListener(this);
        home_byall = (LinearLayout) headView.findViewById(R.id.home_byall);
        home_byall.setOnClickListener(this);
        hemo_pj_img_one = (RoundImageView) headView.findViewById(R.id.hemo_pj_img_one);
        hemo_pj_img_two = (RoundImageView) headView.findViewById(R.id.hemo_pj_img_two);
        hemo_pj_img_three = (RoundImageView) headView.findViewById(R.id.hemo_pj_img_three);
        hemo_pj_text = (TextView) headView.findViewById(R.id.hemo_pj_text);
        selection_layout = (LinearLayout) headView.findViewById(R.id.selection_layout);
        tese_layout = (LinearLayout) headView.findViewById(R.id.tese_layout);
        hos_biyou_layout = (LinearLayout) headView.findViewById(R.id.hos_biyou_layout);
        hos_ddr_layout = (LinearLayout) headView.findViewById(R.id.hos_ddr_layout);
        home_intoddr = (LinearLayout) headView.findViewById(R.id.home_intoddr);
        home_intoddr.setOnClickListener(this);
        home_intotese = (LinearLayout) headView.findViewById(R.id.home_intotese);
        home_intotese.setOnClickListener(this);
        main_sort = (LinearLayout) mainView.findViewById(R.id.main_sort);
        main_sort_default = (TextView) mainView.findViewById(R.id.main_sort_default);
        main_sort_heat = (TextView) mainView.findViewById(R.id.main_sort_heat);
        main_sort_distance = (TextView) mainView.findViewById(R.id.main_sort_distance);
        main_sort_linedefault = (ImageView) mainView.findViewById(R.id.main_sort_linedefault);
        main_sort_lineheat = (ImageView) mainView.findViewById(R.id.main_sort_lineheat);
        main_sort_linedistance = (ImageView) mainView.findViewById(R.id.main_sort_linedistance);
        main_sort_default.setOnClickListener(this);
        main_sort_heat.setOnClickListener(this);
        main_sort_distance.setOnClickListener(this);
        head_sort = (LinearLayout) headView.findViewById(R.id.head_sort);
        head_sort_default = (TextView) headView.findViewById(R.id.head_sort_default);
        head_sort_heat = (TextView) headView.findViewById(R.id.head_sort_heat);
        head_sort_distance = (TextView) headView.findViewById(R.id.head_sort_distance);
        head_sort_linedefault = (ImageView) headView.findViewById(R.id.head_sort_linedefault);
        head_sort_lineheat = (ImageView) headView.findViewById(R.id.head_sort_lineheat);
        head_sort_linedistance = (ImageView) headView.findViewById(R.id.head_sort_linedistance);
        head_sort_default.setOnClickListener(this);
        head_sort_heat.setOnClickListener(this);
        head_sort_distance.setOnClickListener(this);
        fl_ads = (FrameLayout) headView.findViewById(R.id.fl_ads);
        // Banner height is 35/64 of the screen width using integer division. For example, with a
        // width of 1080 the height is 37800 / 64 = 590 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MyApplication.screenWidth, MyApplication.screenWidth * 35 / 64);
        fl_ads.setLayoutParams(lp);
        vp = (ViewPager) headView.findViewById(R.id.vp);
        vp.setOnClickListener(this);
        // Keeps the dot indicators in step with manual swipes; bannerRunnable updates them for
        // automatic advances.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The dots only exist after showBanner has run, so page changes before that are
                // ignored.
                if (null != vp_dian) {
                    // Reads getCurrentItem rather than the callback argument; the loop then marks
                    // exactly one dot as selected.
                    int positon = vp.getCurrentItem();
                    for (int i = 0; i < vp_dian.length; i++) {
                        if (positon == i) {
                            vp_dian[i]
                                    .setImageResource(R.drawable.vp_selected);
                        } else {
                            vp_dian[i]
                                    .setImageResource(R.drawable.vp_default);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vp_ly = (LinearLayout) headView.findViewById(R.id.vp_ly);
        // Only onScroll does work here. The state switch has empty cases, so fling, idle and
        // touch-scroll states change nothing.
        mlistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_IDLE:
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // location_top[1] is the dot row's y coordinate on screen. For example, y 80 shows
                // top_white and y 300 hides it.
                vp_ly.getLocationOnScreen(location_top);
                if (location_top[1] < 120) {
                    top_white.setVisibility(View.VISIBLE);
                } else {
                    top_white.setVisibility(View.GONE);
                }
                // Once the header's sort bar rises above screen y 50, the pinned copy appears. The
                // visibility is checked first, so the view is only touched on a real change.
                head_sort.getLocationOnScreen(location_sort);
                if (location_sort[1] < 50) {
                    if (main_sort.getVisibility() == View.GONE) {
                        main_sort.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (main_sort.getVisibility() == View.VISIBLE) {
                        main_sort.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Both city labels show the stored name, which is empty until a city has been chosen.
        home_city.setText(areaName);
        top_view_city.setText(areaName);
        // Both models register this fragment, so all of their responses arrive in
        // OnMessageResponse.
        onclickModel = new OnclickModel(getContext());
        onclickModel.addResponseListener(this);
        indigeneModel = new IndigeneModel(getContext());
        indigeneModel.addResponseListener(this);
        // Location counts as usable only if this permission is granted and the system location
        // service is on.
        boolean isPermission = true;
        // Any result of checkPermission other than granted disables location for this session.
        if (getActivity().getPackageManager()
                .checkPermission("android.permission.ACCESS_COARSE_LOCATION",
                        "com.example.qwanapp") != PackageManager.PERMISSION_GRANTED)
            isPermission = false;
        // With location, the first list load waits for a fix in MyBDLocationListener; without it,
        // the list loads at once with no fix.
        if (VerifyUtil.isLocServiceEnable(getActivity()) && isPermission) {  //判断系统是否开启定位服务 定位权限
            mLocationClient = new LocationClient(getContext()
                    .getApplicationContext()); // 声明LocationClient类
            mBDLocationListener = new MyBDLocationListener(); // 实例化 BDLocationListener
            mLocationClient.registerLocationListener(mBDLocationListener); //注册监听消息
            getLocation();//定位并获取当前的经纬度
        } else {
            indigeneModel.dataListServer("", rightId);
        }
        // If the new model already holds banner data, the header is filled from it before the
        // request below returns.
        homeModel = new HomeModel(getContext());
        homeModel.addResponseListener(this);
        if (homeModel.homedata.bannerList.size() != 0) {
            showBanner();
            setHosData();
        }
        // The response to this request ends with INDEX and leads to the banner, the strips, the
        // update check and the event request.
        homeModel.homeServer(areaId);
    }

    /**
     * Shared callback for both models. It stops both list spinners and then checks each model's
     * res_code separately. The home model's result handles INDEX (header rebuild, then getEvent)
     * and EVENT (ticker). The list model's result handles LOCALLIST (sort tab styling and adapter
     * rebind).
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // Both spinners stop on any response, successful or not, whichever request it answers.
        mlistView.stopRefresh();
        mlistView.stopLoadMore();
        // Only a res_code of "1" counts as success; any other code leaves the header and ticker
        // unchanged.
        if (homeModel.responsePublic.res_code.equals("1")) {
            if (url.endsWith(ProtocolConst.INDEX)) {
                mlistView.setRefreshTime();
                showBanner();
                setHosData();
                // An UpdateManager is created after each successful home load, including
                // pull-to-refresh and city reloads.
                new UpdateManager(getActivity(), true);
                // Requests page 1 of the events; its reply returns here with a URL ending in
                // EVENT.
                homeModel.getEvent(1);
            }
            if (url.endsWith(ProtocolConst.EVENT)) {
                // The old ticker is cancelled first, so two timers never drive the same message
                // views.
                if (time != null) {
                    time.cancel();
                    time = null;
                }
                // Runs 8000 ms per broadcast message and ticks every 1000 ms. For example, 3
                // messages give 24000 ms and 24 ticks; with no messages the duration is 0.
                time = new MsgTimeCount((homeModel.broadcastdetails.size() * 8000),
                        1000L, hemo_message_img, home_message_layout, home_message, homeModel.broadcastdetails,
                        getActivity(), homeModel, homeModel.totalResult_event);
                time.start();
            }
        }
        // Checked separately from the home model, so one response can go through both blocks if
        // both models report success.
        if (indigeneModel.responsePublic.res_code.equals("1")) {
            if (url.endsWith(ProtocolConst.LOCALLIST)) {
                // Each branch bolds the chosen tab in both bars and shows its underline. The other
                // two tabs get normal weight, and their underlines become INVISIBLE rather than
                // GONE, so the bar layout does not shift.
                if (this.rightId.equals(SMART)) {
                    main_sort_default.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    head_sort_default.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    main_sort_linedefault.setVisibility(View.VISIBLE);
                    head_sort_linedefault.setVisibility(View.VISIBLE);
                    main_sort_heat.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    head_sort_heat.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    main_sort_lineheat.setVisibility(View.INVISIBLE);
                    head_sort_lineheat.setVisibility(View.INVISIBLE);
                    main_sort_distance.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    head_sort_distance.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    main_sort_linedistance.setVisibility(View.INVISIBLE);
                    head_sort_linedistance.setVisibility(View.INVISIBLE);
                    setAdapter();
                } else if (this.rightId.equals(GRADE)) {
                    main_sort_default.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    head_sort_default.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    main_sort_linedefault.setVisibility(View.INVISIBLE);
                    head_sort_linedefault.setVisibility(View.INVISIBLE);
                    main_sort_heat.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    head_sort_heat.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    main_sort_lineheat.setVisibility(View.VISIBLE);
                    head_sort_lineheat.setVisibility(View.VISIBLE);
                    main_sort_distance.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    head_sort_distance.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    main_sort_linedistance.setVisibility(View.INVISIBLE);
                    head_sort_linedistance.setVisibility(View.INVISIBLE);
                    setAdapter();
                } else if (this.rightId.equals(DISTANCE)) {
                    main_sort_default.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    head_sort_default.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    main_sort_linedefault.setVisibility(View.INVISIBLE);
                    head_sort_linedefault.setVisibility(View.INVISIBLE);
                    main_sort_heat.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    head_sort_heat.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    main_sort_lineheat.setVisibility(View.INVISIBLE);
                    head_sort_lineheat.setVisibility(View.INVISIBLE);
                    main_sort_distance.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    head_sort_distance.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    main_sort_linedistance.setVisibility(View.VISIBLE);
                    head_sort_linedistance.setVisibility(View.VISIBLE);
                    setAdapter();
                }
            }
        }
    }

    /**
     * The first call installs the adapter in place of the null one. Later calls give it the
     * model's current list and notify it.
     */
    private void setAdapter() {
        if (indigeneAdapter == null) {
            indigeneAdapter = new IndigeneAdapter(getActivity(), indigeneModel.localList, onclickModel);
            mlistView.setAdapter(indigeneAdapter);
        } else {
            indigeneAdapter.localList = indigeneModel.localList;
            indigeneAdapter.notifyDataSetChanged();
        }
        // After a tap in the pinned bar, the list jumps to position 2 and then scrolls back by 200
        // px with zero duration. isClick is cleared so later responses do not jump again.
        if (isClick) {
            mlistView.setSelection(2);
            isClick = false;
            mlistView.smoothScrollBy(-200, 0);
        }
    }

    /**
     * Rebuilds all four header strips and the evaluation avatars from homeModel.homedata. Each
     * strip is emptied first, so repeated loads do not duplicate items.
     */
    public void setHosData() {
        // hos_ddr_layout
        hos_ddr_layout.removeAllViews();
        int i;
        // The placeholder view is shown only when there are no recommended locals; the other
        // strips simply stay empty when their lists are empty.
        if (homeModel.homedata.recommendLocalList.size() > 0) {
            hos_ddr_view.setVisibility(View.GONE);
            for (i = 0; i < homeModel.homedata.recommendLocalList.size(); i++) {
                HOMEMEILI ddr = homeModel.homedata.recommendLocalList.get(i);
                hos_ddr_layout.addView(getLayoutDDRDataViews(i, ddr));
            }
        } else {
            hos_ddr_view.setVisibility(View.VISIBLE);
        }
        // Route items; each child gets its own click handler that opens the detail screen by id.
        selection_layout.removeAllViews();
        if (homeModel.homedata.lineList.size() > 0) {
            for (i = 0; i < homeModel.homedata.lineList.size(); i++) {
                SELECTION selection = homeModel.homedata.lineList.get(i);
                selection_layout.addView(getLayoutLineDataViews(i, selection));
            }
        }
        // Service items, built by getLayoutTSDataViews.
        tese_layout.removeAllViews();
        if (homeModel.homedata.specialList.size() > 0) {
            for (i = 0; i < homeModel.homedata.specialList.size(); i++) {
                TESEDETAIL tesedetail = homeModel.homedata.specialList.get(i);
                tese_layout.addView(getLayoutTSDataViews(i, tesedetail));
            }
        }
        // Scenic-spot items, built by getLayoutBYDataViews.
        hos_biyou_layout.removeAllViews();
        if (homeModel.homedata.scenicList.size() > 0) {
            for (i = 0; i < homeModel.homedata.scenicList.size(); i++) {
                HOMESSTOP homesstop = homeModel.homedata.scenicList.get(i);
                hos_biyou_layout.addView(getLayoutBYDataViews(i, homesstop));
            }
        }
        // Only the first three evaluation avatars are shown; later entries are skipped. All three
        // are hidden first, so a shorter list on a later response leaves no older avatar visible.
        hemo_pj_img_one.setVisibility(View.GONE);
        hemo_pj_img_two.setVisibility(View.GONE);
        hemo_pj_img_three.setVisibility(View.GONE);
        // The loop runs over the whole list, but only indexes 0, 1 and 2 match a branch.
        for (i = 0; i < homeModel.homedata.warmEvaluationList.size(); i++) {
            if (i == 0) {
                Glide.with(getActivity()) //上下文
                        .load(homeModel.homedata.warmEvaluationList.get(i).userInfo.icon)                 //加载图片
                        .diskCacheStrategy(DiskCacheStrategy.ALL)   //设置缓存
                        .transform(new GlideCircleTransform(getActivity()))
                        .placeholder(R.drawable.default_head2)     //等待时的图片
                        .into(hemo_pj_img_one);     //设置控件
                hemo_pj_img_one.setVisibility(View.VISIBLE);
            }
            if (i == 1) {
                Glide.with(getActivity()) //上下文
                        .load(homeModel.homedata.warmEvaluationList.get(i).userInfo.icon)                 //加载图片
                        .diskCacheStrategy(DiskCacheStrategy.ALL)   //设置缓存
                        .transform(new GlideCircleTransform(getActivity()))
                        .placeholder(R.drawable.default_head2)     //等待时的图片
                        .into(hemo_pj_img_two);     //设置控件
                hemo_pj_img_two.setVisibility(View.VISIBLE);
            }
            if (i == 2) {
                Glide.with(getActivity()) //上下文
                        .load(homeModel.homedata.warmEvaluationList.get(i).userInfo.icon)                 //加载图片
                        .diskCacheStrategy(DiskCacheStrategy.ALL)   //设置缓存
                        .transform(new GlideCircleTransform(getActivity()))
                        .placeholder(R.drawable.default_head2)     //等待时的图片
                        .into(hemo_pj_img_three);     //设置控件
                hemo_pj_img_three.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The location client is stopped, and the ticker and the banner loop are cancelled, so none
     * keeps updating this fragment's views after it is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //释放资源
        indigeneAdapter = null;
        adapter = null;
        //取消注册的位置监听器
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mBDLocationListener);
            mLocationClient.stop();
        }
        if (time != null) {
            time.cancel();
            time = null;
        }
        mHandler.removeCallbacks(bannerRunnable);
    }


    /**
     * Only calls the base implementation; the timer, handler and location cleanup happens in
     * onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Plain grouping of one item's views. A new holder is created for every item and is not stored
     * on the view.
     */
    class ViewHolderDdr {
        private FrameLayout home_ddr_layout;
        private RoundImageView ddr_img;
        private TextView ddr_name;
        private TextView ddr_signa;
        private TextView ddr_address;
    }

    /**
     * 本地人填充方法
     *
     * @param position
     * @param ddr
     * @return
     */
    private View getLayoutDDRDataViews(int position, final HOMEMEILI ddr) {
        ViewHolderDdr holder = new ViewHolderDdr();
        // A new view is inflated on every call; the field keeps only the most recently built one.
        convertDdrView = LayoutInflater.from(getActivity()).inflate(
                R.layout.hs_ddr_home, null);
        holder.ddr_img = (RoundImageView) convertDdrView
                .findViewById(R.id.hs_ddr_img);
        holder.home_ddr_layout = (FrameLayout) convertDdrView.findViewById(R.id.home_ddr_layout);
        holder.ddr_name = (TextView) convertDdrView
                .findViewById(R.id.hs_ddr_name);
        holder.ddr_address = (TextView) convertDdrView
                .findViewById(R.id.hs_ddr_address);
        holder.ddr_signa = (TextView) convertDdrView
                .findViewById(R.id.hs_ddr_signa);
        // Three square cards fit after 120 px of spacing. For example, with a width of 1080 each
        // side is (1080 - 120) / 3 = 320 px.
        int width = (MyApplication.screenWidth - 120) / 3;
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(width, width);
        holder.home_ddr_layout.setLayoutParams(lps);
        holder.ddr_name.setText(ddr.nickname);
        holder.ddr_address.setText(ddr.serviceCityDesc);
        holder.ddr_signa.setText(ddr.localDescription);
        Glide.with(getActivity()) //上下文
                .load(ddr.icon)                 //加载图片
                .diskCacheStrategy(DiskCacheStrategy.ALL)   //设置缓存
                .transform(new GlideCircleTransform(getActivity()))
                .into(holder.ddr_img);          //设置控件
        // Tapping a card opens the local person's detail screen for this entry's localId.
        convertDdrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        IndigeneDetailActivity.class);
                intent.putExtra("localId", ddr.localId);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.change_in,
                        R.anim.change_out);
            }
        });
        return convertDdrView;
    }

    /**
     * Plain grouping of one route item's views, created fresh for each item.
     */
    class ViewHolderSelection {
        private FrameLayout home_selection_pic_layout;
        private WebImageView home_selection_pic;
        private TextView home_selection_subject;
        private TextView home_selection_name;
        private LinearLayout home_selection_state1;
        private RoundImageView home_selection_head;
        private TextView home_selection_username;
        private ImageView home_selection_vip;
        private TextView home_selection_age;
        private TextView home_selection_order;
        private LinearLayout home_selection_state2;
        private RoundImageView home_selection_heads1;
        private RoundImageView home_selection_heads2;
        private ImageView home_selection_heads3;
        private TextView home_selection_number;
    }

    /**
     * 精选填充方法
     *
     * @param position
     * @return
     */
    private View getLayoutLineDataViews(int position, final SELECTION selection) {
        ViewHolderSelection holder = new ViewHolderSelection();
        convertLineView = LayoutInflater.from(getActivity()).inflate(
                R.layout.selection_home, null);
        holder.home_selection_pic_layout = (FrameLayout) convertLineView
                .findViewById(R.id.home_selection_pic_layout);
        holder.home_selection_pic = (WebImageView) convertLineView
                .findViewById(R.id.home_selection_pic);
        holder.home_selection_subject = (TextView) convertLineView
                .findViewById(R.id.home_selection_subject);
        holder.home_selection_name = (TextView) convertLineView
                .findViewById(R.id.home_selection_name);
        holder.home_selection_state1 = (LinearLayout) convertLineView
                .findViewById(R.id.home_selection_state1);
        holder.home_selection_head = (RoundImageView) convertLineView
                .findViewById(R.id.home_selection_head);
        holder.home_selection_username = (TextView) convertLineView
                .findViewById(R.id.home_selection_username);
        holder.home_selection_vip = (ImageView) convertLineView
                .findViewById(R.id.home_selection_vip);
        holder.home_selection_age = (TextView) convertLineView
                .findViewById(R.id.home_selection_age);
        holder.home_selection_order = (TextView) convertLineView
                .findViewById(R.id.home_selection_order);
        holder.home_selection_state2 = (LinearLayout) convertLineView
                .findViewById(R.id.home_selection_state2);
        holder.home_selection_heads1 = (RoundImageView) convertLineView
                .findViewById(R.id.home_selection_heads1);
        holder.home_selection_heads2 = (RoundImageView) convertLineView
                .findViewById(R.id.home_selection_heads2);
        holder.home_selection_heads3 = (ImageView) convertLineView
                .findViewById(R.id.home_selection_heads3);
        holder.home_selection_number = (TextView) convertLineView
                .findViewById(R.id.home_selection_number);
        // Route cards are 3/4 of the screen wide with a 382:750 height ratio. For example, with a
        // width of 1080: width 810, height 810 * 382 / 750 = 412 px.
        int width = MyApplication.screenWidth * 3 / 4;
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(width, width * 382 / 750);
        holder.home_selection_pic_layout.setLayoutParams(lps);
        // Only the first entry of the list that stringToList builds from covers is shown.
        Glide.with(getActivity())
                .load(VerifyUtil.stringToList(selection.covers).get(0))           //加载图片
                .diskCacheStrategy(DiskCacheStrategy.ALL)   //设置缓存
                .placeholder(R.drawable.default_image_c)     //等待时的图片
                .into(holder.home_selection_pic);     //设置控件
        // An empty tag hides the subject label instead of showing an empty badge.
        if (TextUtils.isEmpty(selection.lineTag)) {
            holder.home_selection_subject.setVisibility(View.GONE);
        } else {
            holder.home_selection_subject.setVisibility(View.VISIBLE);
            holder.home_selection_subject.setText(selection.lineTag);
        }
        holder.home_selection_name.setText(selection.name);
        // One local shows the single-profile block (state1). Two or more show the avatar group
        // (state2). An empty list sets neither block, so both keep their layout defaults.
        if (selection.localList.size() == 1) {
            holder.home_selection_state1.setVisibility(View.VISIBLE);
            holder.home_selection_state2.setVisibility(View.GONE);
            Glide.with(getActivity())
                    .load(selection.localList.get(0).icon)           //加载图片
                    .diskCacheStrategy(DiskCacheStrategy.ALL)   //设置缓存
                    .transform(new GlideCircleTransform(getActivity(), 2, getActivity().getResources().getColor(R.color.white)))
                    .into(holder.home_selection_head);     //设置控件
            holder.home_selection_username.setText(selection.localList.get(0).nickName);
            // Grades "1" to "8" each map to the matching badge v1 to v8; any other value hides the
            // badge.
            String grade = selection.localList.get(0).grade;
            if (grade.equals("1")) {
                holder.home_selection_vip.setVisibility(View.VISIBLE);
                holder.home_selection_vip.setImageResource(R.drawable.v1);
            } else if (grade.equals("2")) {
                holder.home_selection_vip.setVisibility(View.VISIBLE);
                holder.home_selection_vip.setImageResource(R.drawable.v2);
            } else if (grade.equals("3")) {
                holder.home_selection_vip.setVisibility(View.VISIBLE);
                holder.home_selection_vip.setImageResource(R.drawable.v3);
            } else if (grade.equals("4")) {
                holder.home_selection_vip.setVisibility(View.VISIBLE);
                holder.home_selection_vip.setImageResource(R.drawable.v4);
            } else if (grade.equals("5")) {
                holder.home_selection_vip.setVisibility(View.VISIBLE);
                holder.home_selection_vip.setImageResource(R.drawable.v5);
            } else if (grade.equals("6")) {
                holder.home_selection_vip.setVisibility(View.VISIBLE);
                holder.home_selection_vip.setImageResource(R.drawable.v6);
            } else if (grade.equals("7")) {
                holder.home_selection_vip.setVisibility(View.VISIBLE);
                holder.home_selection_vip.setImageResource(R.drawable.v7);
            } else if (grade.equals("8")) {
                holder.home_selection_vip.setVisibility(View.VISIBLE);
                holder.home_selection_vip.setImageResource(R.drawable.v8);
            } else {
                holder.home_selection_vip.setVisibility(View.GONE);
            }
            holder.home_selection_age.setText(String.valueOf(selection.localList.get(0).age) + "岁");
            // "M" and "F" choose the age background; any other value keeps the layout's own
            // background.
            if (selection.localList.get(0).sex.equals("M")) {
                holder.home_selection_age.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.boyandage));
            } else if (selection.localList.get(0).sex.equals("F")) {
                holder.home_selection_age.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.girlandage));
            }
        } else if (selection.localList.size() != 0) {
            holder.home_selection_state2.setVisibility(View.VISIBLE);
            holder.home_selection_state1.setVisibility(View.GONE);
            // Exactly two locals hide the third image view. Three or more show it as it is, since
            // no image is loaded into it here.
            if (selection.localList.size() == 2) {
                holder.home_selection_heads3.setVisibility(View.GONE);
            } else {
                holder.home_selection_heads3.setVisibility(View.VISIBLE);
            }
            Glide.with(getActivity())
                    .load(selection.localList.get(0).icon)           //加载图片
                    .diskCacheStrategy(DiskCacheStrategy.ALL)   //设置缓存
                    .transform(new GlideCircleTransform(getActivity(), 2, getActivity().getResources().getColor(R.color.white)))
                    .into(holder.home_selection_heads1);     //设置控件
            Glide.with(getActivity())
                    .load(selection.localList.get(1).icon)           //加载图片
                    .diskCacheStrategy(DiskCacheStrategy.ALL)   //设置缓存
                    .transform(new GlideCircleTransform(getActivity(), 2, getActivity().getResources().getColor(R.color.white)))
                    .into(holder.home_selection_heads2);     //设置控件
            // The count covers the whole localList, not just the two avatars shown.
            holder.home_selection_number.setText(String.valueOf(selection.localList.size()) + "位当地人为您服务");
        }
        // Opens the route detail screen for this selection's id.
        convertLineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        SelectionDetailActivity.class);
                intent.putExtra("id", selection.id);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.change_in,
                        R.anim.change_out);

            }
        });
        return convertLineView;
    }

    /**
     * Plain grouping of one service item's views, created fresh for each item.
     */
    class ViewHolderTese {
        private FrameLayout tese_pic_layout;
        private ImageView tese_pic;
        private TextView tese_name;
        private TextView tese_money;
        private TextView tese_number;
        private TextView tese_address;
        private TextView tese_chargeLogo;
    }

    /**
     * 特色填充
     *
     * @param position
     * @return
     */
    private View getLayoutTSDataViews(int position, final TESEDETAIL tesedetail) {
        ViewHolderTese holder = new ViewHolderTese();
        convertTsView = LayoutInflater.from(getActivity()).inflate(
                R.layout.tese_home, null);
        holder.tese_pic = (ImageView) convertTsView
                .findViewById(R.id.home_tese_pic);
        holder.tese_pic_layout = (FrameLayout) convertTsView.findViewById(R.id.home_tese_pic_layout);
        holder.tese_name = (TextView) convertTsView
                .findViewById(R.id.home_tese_name);
        holder.tese_money = (TextView) convertTsView
                .findViewById(R.id.home_tese_money);
        holder.tese_number = (TextView) convertTsView
                .findViewById(R.id.home_tese_number);
        holder.tese_address = (TextView) convertTsView
                .findViewById(R.id.home_tese_address);
        holder.tese_chargeLogo = (TextView) convertTsView
                .findViewById(R.id.home_tese_chargeLogo);
        // Uses the same 3/4-width, 382:750 sizing as the route cards.
        int width = MyApplication.screenWidth * 3 / 4;
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(width, width * 382 / 750);
        holder.tese_pic_layout.setLayoutParams(lps);
        Glide.with(getActivity())
                .load(tesedetail.cover)           //加载图片
                .diskCacheStrategy(DiskCacheStrategy.ALL)   //设置缓存
                .placeholder(R.drawable.default_image_c)     //等待时的图片
                .into(holder.tese_pic);
        holder.tese_name.setText(tesedetail.serviceContent);
        // The price is shown with a yuan sign in front.
        holder.tese_money.setText("¥" + tesedetail.price);
        holder.tese_number.setText(tesedetail.recievePerson);
        holder.tese_address.setText(tesedetail.serviceAreaDesc);
        holder.tese_chargeLogo.setText(tesedetail.unit);
        // The detail screen receives both the service id and its owner's user id.
        convertTsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        TeseDetailActivity.class);
                intent.putExtra("serviceId", tesedetail.serviceId);
                intent.putExtra("localUserId", tesedetail.userId);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.change_in,
                        R.anim.change_out);

            }
        });
        return convertTsView;
    }

    /**
     * Plain grouping of one scenic-spot item's views, created fresh for each item.
     */
    class ViewHolderBiyou {
        private LinearLayout biyou_pic_layout;
        private WebImageView biyou_pic;
        private TextView biyou_name;
        private LinearLayout biyou_layout_star;
        private TextView biyou_js;
    }

    /**
     * 景点填充
     *
     * @param position
     * @return
     */
    private View getLayoutBYDataViews(int position, final HOMESSTOP tuijian) {
        ViewHolderBiyou holder = new ViewHolderBiyou();
        convertByView = LayoutInflater.from(getActivity()).inflate(
                R.layout.hs_biyou_home, null);
        holder.biyou_pic = (WebImageView) convertByView
                .findViewById(R.id.home_biyou_pic);
        holder.biyou_pic_layout = (LinearLayout) convertByView.findViewById(R.id.home_biyou_pic_layout);
        holder.biyou_name = (TextView) convertByView
                .findViewById(R.id.home_biyou_name);
        holder.biyou_layout_star = (LinearLayout) convertByView.findViewById(R.id.home_layout_star);
        holder.biyou_js = (TextView) convertByView
                .findViewById(R.id.home_biyou_js);
        // Same 3/4-width, 382:750 sizing as the other strips.
        int width = MyApplication.screenWidth * 3 / 4;
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(width, width * 382 / 750);
        holder.biyou_pic_layout.setLayoutParams(lps);
        // Only the spot's first photo is shown.
        Glide.with(getActivity())
                .load(tuijian.photos.get(0))           //加载图片
                .diskCacheStrategy(DiskCacheStrategy.ALL)   //设置缓存
                .placeholder(R.drawable.default_image_c)     //等待时的图片
                .into(holder.biyou_pic);
        holder.biyou_name.setText(tuijian.name);
        holder.biyou_js.setText(tuijian.comments);
        // The level string is parsed to an integer star count. When it is empty, the star layout
        // is left as inflated.
        if (!TextUtils.isEmpty(tuijian.level)) {
            DynamicLoading.setStarData(Integer.parseInt(tuijian.level), holder.biyou_layout_star, getActivity());
        }
        // Opens the scenic-spot detail screen for this spot's id.
        convertByView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        ScenicSpotDetailActivity.class);//景点详情
                intent.putExtra("scenicSpotId", tuijian.id);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.change_in,
                        R.anim.change_out);
            }
        });
        return convertByView;
    }

    /**
     * When adapter is null, it builds the pager adapter and one dot per banner, marks the first
     * dot as selected, and starts the rotation once. Otherwise it only notifies the existing
     * adapter of new data.
     */
    private void showBanner() {
        if (adapter == null) {
            // Old dots are removed first, so a rebuild after a city change does not leave the
            // previous city's dots behind.
            vp_ly.removeAllViews();
            adapter = new HomeBannerAdapter(getActivity(),
                    homeModel.homedata.bannerList);
            vp.setAdapter(adapter);
            vp_dian = new ImageView[homeModel.homedata.bannerList.size()];
            // 下面的指示点
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 5 px of left and right margin separates neighbouring dots.
            lps.setMargins(5, 0, 5, 0);

            for (int i = 0; i < homeModel.homedata.bannerList.size(); i++) {
                ImageView view1 = new ImageView(getActivity());
                view1.setImageResource(R.drawable.vp_default);
                view1.setLayoutParams(lps);
                vp_dian[i] = view1;
                vp_ly.addView(vp_dian[i]);
            }
            // Guard for an empty banner list, where there is no first dot to select.
            if (homeModel.homedata.bannerList.size() > 0) {
                vp_dian[0].setImageResource(R.drawable.vp_selected);
            }
            // isShow is never reset, so rebuilds after a city change reuse the chain that is
            // already posted.
            if (!isShow) {
                isShow = true;
                mHandler.postDelayed(bannerRunnable, times);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Advances the pager by one page, wrapping at the end, and updates the dots itself. For
     * example, with 4 banners, page 3 goes to 0 and page 1 goes to 2.
     */
    private Runnable bannerRunnable = new Runnable() {
        public void run() {
            int currentItem = vp.getCurrentItem();
            // When bannerList is null, the runnable does not repost itself, which ends the
            // rotation.
            if (homeModel.homedata.bannerList != null) {
                if (currentItem == homeModel.homedata.bannerList.size() - 1) {
                    currentItem = 0;
                } else {
                    currentItem++;
                }
                for (int i = 0; i < vp_dian.length; i++) {
                    if (currentItem == i) {
                        vp_dian[i].setImageResource(R.drawable.vp_selected);
                    } else {
                        vp_dian[i].setImageResource(R.drawable.vp_default);
                    }
                }
                vp.setCurrentItem(currentItem);
                // The runnable reschedules itself, so the carousel keeps rotating until onDestroy
                // removes it.
                mHandler.postDelayed(bannerRunnable, times);
            }
        }
    };

    /**
     * Acts only on the first resume after the city screen was opened. It re-reads the stored city,
     * updates both labels and reloads both models.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isLocation == true) {
            isLocation = false;
            areaId = shared.getString("areaId", "");//每次打开默认城市Id
            areaName = shared.getString("areaName", "");//每次打开默认城市名称
            home_city.setText(areaName);
            top_view_city.setText(areaName);
            //城市改变后置空轮播适配器，重新创建轮播并刷新数据
            adapter = null;
            homeModel.homeServer(areaId);
            // The list reloads with the current sort key, not the default one.
            indigeneModel.dataListServer("", rightId);
        }
    }

    /**
     * Stores each fix in preferences as strings. Only the first fix that arrives while the client
     * is started stops the client and triggers the list load and updateLocation; later callbacks
     * only overwrite the stored values.
     */
    private class MyBDLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location is ignored, so the client stays started until a real fix arrives.
            if (location != null) {
                // 获取纬度信息
                latitude = location.getLatitude();
                // 获取经度信息
                longitude = location.getLongitude();
                address = location.getAddrStr();
                // Coordinates are stored as their decimal string form, for example "39.9".
                editor.putString("latitude", latitude + "");
                editor.putString("longitude", longitude + "");
                editor.commit();
                // Stopping the client here ends the 5000 ms repeats set in getLocation, so the
                // list is not reloaded on every fix.
                if (mLocationClient.isStarted()) {
                    mLocationClient.stop();
                    indigeneModel.dataListServer("", rightId);
                    homeModel.updateLocation();
                }
            }
        }
    }

    /**
     * Pull-to-refresh reloads both the home data and the local list with the current area and
     * sort; the id argument is ignored.
     */
    @Override
    public void onRefresh(int id) {
        homeModel.homeServer(areaId);
        indigeneModel.dataListServer("", rightId);
    }

    /**
     * More rows are requested only when totalCount is known and more rows exist. For example, 10
     * loaded of 25 requests the next page; 25 of 25 sends nothing.
     */
    @Override
    public void onLoadMore(int id) {
        if (!"".equals(indigeneModel.totalCount)) {
            if (indigeneModel.localList.size() < Integer.parseInt(indigeneModel.totalCount)) {

                indigeneModel.dataListMoreServer("", rightId);

            }
        }
    }

    /**
     * The main_sort cases have no break: each sets isClick and then falls through to the matching
     * head_sort case. Taps in the pinned bar therefore also scroll the list after the reload, and
     * taps in the header bar do not.
     */
    @Override
    public void onClick(View v) {
        boolean isPermission = true;
        switch (v.getId()) {
            case R.id.main_sort_default:
                isClick = true;
            case R.id.head_sort_default:
                rightId = SMART;
                indigeneModel.dataListServer("", rightId);
                break;
            case R.id.main_sort_heat:
                isClick = true;
            case R.id.head_sort_heat:
                rightId = GRADE;
                indigeneModel.dataListServer("", rightId);
                break;
            case R.id.main_sort_distance:
                isClick = true;
            case R.id.head_sort_distance:
                // Distance sorting needs both this permission and the system location service;
                // without them rightId keeps its previous sort.
                if (getActivity().getPackageManager()
                        .checkPermission("android.permission.ACCESS_COARSE_LOCATION",
                                "com.example.qwanapp") != PackageManager.PERMISSION_GRANTED)
                    isPermission = false;
                if (VerifyUtil.isLocServiceEnable(getActivity()) && isPermission) {
                    rightId = DISTANCE;
                    indigeneModel.dataListServer("", rightId);
                } else {
                    // No reload will run, so isClick is cleared here to keep a later response from
                    // scrolling the list.
                    isClick = false;
                    ToastView toast = new ToastView(getActivity(), "请先开启定位权限");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case R.id.home_city:
            case R.id.top_view_city:
                // Set before the city screen opens, so the onResume that follows its return
                // reloads everything for the stored city.
                isLocation = true;
                Intent intent = new Intent(getActivity(), QuwanCityActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.change_in,
                        R.anim.change_out);
                break;
            // Both entry points open the same screen with way 0; the service entries below use way
            // 1.
            case R.id.home_intoddr://进入
            case R.id.home_ddrall:
                Intent intentddr = new Intent(getActivity(), IndigeneActivity.class);
                intentddr.putExtra("way", 0);
                startActivity(intentddr);
                getActivity().overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            case R.id.home_intotese://进入
            case R.id.home_tsall:
                Intent intenttese = new Intent(getActivity(), IndigeneActivity.class);
                intenttese.putExtra("way", 1);
                startActivity(intenttese);
                getActivity().overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            // Opens the screen for choosing a local person to evaluate.
            case R.id.hemo_pj_layout://评价

                Intent intentpj = new Intent(getActivity(), ChooseLocalActivity.class);
                startActivity(intentpj);
                getActivity().overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            case R.id.home_jxall:
                Intent intentjx = new Intent(getActivity(), SelectionActivity.class);
                startActivity(intentjx);
                getActivity().overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            case R.id.home_byall:
                Intent intentby = new Intent(getActivity(), ScenicSpotActivity.class);
                startActivity(intentby);
                getActivity().overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    /**
     * Configures and starts the location client created in init; it is called only from there. It
     * asks for high accuracy with GPS and address information, in the coordinate type given below.
     */
    public void getLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setOpenGps(true);//设置使用gps
        option.setAddrType("all");//设置返回定位结果包含地址信息
        option.setCoorType("bd09ll");  //设置返回的坐标类型
        // Requests repeat every 5000 ms while the client runs; the listener stops the client after
        // the first fix.
        option.setScanSpan(5000);//设置连续定位请求的间隔
        option.setIsNeedAddress(true);  //设置需要地址信息
        option.setNeedDeviceDirect(true);  //设置需要设备方向结果
        mLocationClient.setLocOption(option); //设置参数
        mLocationClient.start(); // 启动定位
    }

}
