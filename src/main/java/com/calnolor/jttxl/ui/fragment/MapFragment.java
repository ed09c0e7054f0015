/*
 * Shows a map screen with two sources of taps: a WebView that loads a per-user page URL read from
 * ACache, and an image map where a tap is resolved by sampling pixel colours to the left of the
 * touch point. A colour match, a JavaScript call from the page, a type-998 broadcast or a tap on a
 * search result each builds an AddressMapFragment with a "key" id and a "keyboolean" flag. That
 * fragment is shown inside the map container through switchFragment, which hides the previously
 * shown child. Search text arrives by a type-1111 broadcast and is debounced by a 500 ms Timer
 * whose task posts message 2 to the handler; the handler runs the search and then discards the
 * timer. Search results fill the list, and the outcome is broadcast back as a "searchhasdata"
 * code. The receiver is registered in onCreateView and unregistered in onDestroyView.
 */
package com.calnolor.jttxl.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.service.Utils;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.address.AddreessOptimizeUtil;
import com.calnolor.jttxl.ui.address.AddressMainActivity;
import com.calnolor.jttxl.ui.address.weixin.WeixinDetailsActivity;
import com.calnolor.jttxl.ui.address.weixin.adpter.ContactsAdapter;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.util.LogUtils;
import com.calnolor.jttxl.util.URLConnect;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 地图
 *
 */
public class MapFragment extends BaseFragment {

    /**
     * Created lazily on the first getInstance call and returned by every later call.
     */
    private  static MapFragment instance=null;
    private FrameLayout frameLayout;
    private RelativeLayout relativeLayout;
    private View rootView;
    private ImageView mapImageView;
    private List<String> stringList = new ArrayList<String>();
    private List<WeixinInfo> infoList = new ArrayList<WeixinInfo>();
    private Bitmap mapBitmap;
    private Timer timer;
    /**
     * Volatile because the receiver writes it on the main thread, while MyTimetask.run reads it on
     * the Timer thread.
     */
    private volatile String currentValue = null;
    private String searchText=null;
    WeixinService addressService=new WeixinService();
    /**
     * Coordinates of the last ACTION_UP. They are used directly as bitmap coordinates by
     * countMatchingPixels.
     */
    int touchX = 0;
    int touchY = 0;
    /**
     * Last colour sampled from mapBitmap. It is reset to 0 before each sample.
     */
    int pixel=-1;
    Fragment currentFragment;
    Stack<WeixinInfo> infoStack=null;
    private WeixinService weixinService = null;
    private List<WeixinInfo> weixinList;
    private String mapUrl ="";
    ContactsAdapter contactsAdapter;
    private ListView listView;

    private Broad broadReceiver;
    private IntentFilter intentFilter;
    //地图
    public static WebView webView;
    /**
     * Read only in onCreateView, so it must be set before the view is created to take effect.
     */
    public boolean hideMap=false;
    public static MapFragment getInstance(){
        if(instance==null){
            instance=new MapFragment();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registered on each view creation and paired with the unregister in onDestroyView, so
        // broadcasts are handled only while the view exists.
        broadReceiver=new Broad();
        intentFilter = new IntentFilter("com.bramero.WeixinAddressActivity");
        getActivity().registerReceiver(broadReceiver, intentFilter);

        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        weixinService=new WeixinService();
        infoStack=new Stack<>();
        frameLayout = (FrameLayout) rootView.findViewById(R.id.ll_fragment_map);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_addressmap);
        mapImageView = (ImageView) rootView.findViewById(R.id.shenggongsi_map);
        webView = (WebView) rootView.findViewById(R.id.wv_map);
        initWebSettings();
        // Set after initWebSettings, so this cache mode is the one in force when the page loads.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不缓存但不删除本地缓存

        // The cache key is the corp id, then "MapFragmentgeturl", then the current member id. The
        // same key is read again for loadUrl below.
        mapUrl = ACache.getInstance().getAsString(LoginUtil.getCorpIdFromCache(ACache.getInstance())+"MapFragmentgeturl"+LoginUtil.getCurrentMemberId());
        webView.clearCache(true);
        webView.loadUrl(ACache.getInstance().getAsString(LoginUtil.getCorpIdFromCache(ACache.getInstance())+"MapFragmentgeturl"+LoginUtil.getCurrentMemberId()));
        LogUtils.logInfo("newurl",mapUrl);

        // weixinList is still unassigned here. searchAddress later hands the adapter the result
        // list through setItems.
        contactsAdapter=new ContactsAdapter(weixinList, null, getActivity());
        listView = (ListView) rootView.findViewById(R.id.fragment_addressmap_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes weixinList, which is the same list searchAddress passes to the
                // adapter, so row and item match.
                WeixinInfo attentionedInfo=  weixinList.get(position);
                // Type 8 does nothing, types 1 and 7 open the member details, and any other type
                // drills into the organisation with keyboolean true. Because searchAddress
                // rewrites every type except 0 and 8 to 7, search results only reach the last
                // branch with type 0.
                if(attentionedInfo.getType()==8){
                }else if (attentionedInfo.getType()==1||7==attentionedInfo.getType()) {
                    openDetails(attentionedInfo);
                }else {
                    addressMapFragment = new AddressMapFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("key", attentionedInfo.getId());//id
                    bundle.putBoolean("keyboolean",true);
                    addressMapFragment.setBundle(bundle);
                    switchFragment(addressMapFragment);
                }
            }
        });

        // Makes the container visible, captures the map bitmap and installs the touch handler
        // before hideMap is checked.
        setupMap(LoginUtil.getEnterpriseCorpId());

        /*************************************地图***********************************/
        if(hideMap){
            frameLayout.setVisibility(View.GONE);
        }

        // The list starts hidden. A non-empty type-1111 value shows it.
        setListVisible(false);
        return rootView;
    }

    /**
     * Builds the page address from the system base URL. For example, personId "abc" gives base +
     * "h5/html/svgmap/index.html?FromUserId=abc".
     */
    public String getMapUrl(String personId){
        return  URLConnect.getSysUrl(VWeChatApplication.getSharedInstance())
                +"h5/html/svgmap/index.html?FromUserId="+personId;
    }


    /**
     * JavaScript is enabled and NativeJs is exposed as "vwtNativeJs", so the page can call
     * gotoSubOrg.
     */
    private void initWebSettings(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setDrawingCacheEnabled(true);

        webView.addJavascriptInterface(new NativeJs(),"vwtNativeJs");

        // Removes three bridge names that some older WebView versions register by themselves,
        // leaving vwtNativeJs as the bridge added here.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * JavascriptInterface methods are called on a WebView background thread. gotoSubOrg therefore
     * posts its work to the handler, so the fragment transaction runs on the handler's thread.
     */
    class NativeJs {
        @JavascriptInterface
        public void gotoSubOrg(String unitId) {
            handler.post(new Runnable() {
            @Override
            public void run() {
            // Ids that isInvalidValue rejects, such as " Undefined " or an empty string, are
            // ignored without any navigation.
            if(!isInvalidValue(unitId)) {
                addressMapFragment = new AddressMapFragment();
                Bundle bundle = new Bundle();
                bundle.putString("key", unitId);//编码
                bundle.putBoolean("keyboolean",false);
                addressMapFragment.setBundle(bundle);
                switchFragment(addressMapFragment);
            }
            }
            });
        }
    }


    public void setupMap(String Id){
        frameLayout.setVisibility(View.VISIBLE);
        // The bitmap is taken once here, so later changes to the ImageView drawable are not seen
        // by countMatchingPixels.
        mapBitmap=getMapBitmap();
        mapImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener returns true for every event. Consuming ACTION_DOWN is what makes
                // the view receive the later ACTION_UP, which is the only action that samples.
                pixel=0;
                switch (event.getAction()){
                    case MotionEvent.ACTION_UP:
                        pixel=0;
                        touchX = (int)event.getX();
                        touchY = (int)event.getY();
                        countMatchingPixels(0);
                        break;
                }
                return true;
            }
           });
    }

    /**
     * Samples 14 points on the touch row, stepping 5 px left each time at offsets -6, -11 … -71.
     * For example, touchX 100 tries x = 94, 89 … 29. It stops at the first colour handleColor
     * accepts, which adds 1 to count, or at the first out-of-bounds read. Otherwise it returns
     * count unchanged.
     */
    private int countMatchingPixels(int count) {
        int x = -1;
        int c = 1;
        boolean shouldContinue = true;

        // 从触摸点向左逐步取色，直到命中已知颜色或越界
        while (c < 15 && shouldContinue) {
            pixel = 0;
            c++;
            x += -5;
            int pointX = x + touchX;
            shouldContinue = false;
            try {
                // Bitmap.getPixel throws for coordinates outside the bitmap. For example, touchX
                // 20 reaches x = -1 on the fourth step, and that step ends the loop.
                pixel = mapBitmap.getPixel(pointX, touchY);//索取指定位置像素颜色
                shouldContinue = true;
            } catch (Exception e) {
                pointX = -10000;
            }
            // Because & does not short-circuit, handleColor still runs after a failed read, with
            // pixel 0. Pixel 0 matches no case, so the result is false.
            if ((pointX != -10000) & handleColor(pixel)) {//颜色判断 跳出并运行判断
                count++;
                shouldContinue = false;
            }
        }
        return count;
    }

    /**
     * Shared by handleColor and the type-998 broadcast. Each of them overwrites it before use.
     */
    String personId="";
    /**
     * Maps an exact ARGB value to an id. Any colour not listed leaves personId empty, returns
     * false and lets the caller keep scanning. A match navigates only when the map container
     * already has a child view.
     */
    public boolean handleColor(int pixel) {
        boolean shodell = false;
        int R =  Color.red(pixel);
        int B =  Color.blue(pixel);
        int G =  Color.green(pixel);
        // Cleared first so that a non-matching colour cannot reuse the id from an earlier tap.
        personId="";
        Log.e("公司地图的颜色值", "PIXEL:" + pixel + "RED:" + R + "BLUE:" + B + "GREEN:" + G);

        switch (pixel) {
            case -12878141:
                personId=("f85103133e37c252013e3828d0570cbe");
                break;
            case -7287689:
                personId=("f85103133e37c252013e3828fa881b50");
                break;
            case -564641:
                personId=("f85103133e37c252013e382904271f0d");
                break;
            case -4802890:
                personId=("f85103133e37c252013e38292ded2d30");
                break;
            case -289469:
                personId=("f85103133e37c252013e382948a0350c");
                break;
            case -10372327:
                personId=("f85103133e37c252013e3829d355584f");
                break;
            case -6135969:
                personId=("f85103133e37c252013e3829e9e95d6b");
                break;
            case -10649266:
                personId=("f85103133e37c252013e382983b9457c");
                break;
            case -5401723:
                personId=("f85103133e37c252013e382973d840ee");
                break;
            case -11228955:
                personId=("f85103133e37c252013e3829181e25d9");
                break;
            case -13060788:
                personId=("f85103133e37c252013e3829aa034ef2");
                break;
            case -1659369:
                personId=("f85103133e37c252013e382a28906a90");
                break;
            case -7431773:
                personId=("f85103133e37c252013e382a36096d73");
                break;
            case -2537845:
                personId=("f85103133e37c252013e382a86cf7cae");
                break;
            case -7294863:
                personId=("f85103133e37c252013e382a4db97247");
                break;
            case -7902565:
                personId=("f85103133e37c252013e382a044b6321");
                break;
            case -1303516:
                personId=("f85103133e37c252013e3828a93a0021");
                break;
        }

        // Returning true here is what stops the scan in countMatchingPixels after a single
        // navigation.
        if(!"".equals(personId.toString())&&frameLayout.getChildAt(0)!=null){//1
           if (relativeLayout != null){
           }
            addressMapFragment = new AddressMapFragment();
            Bundle bundle = new Bundle();
            bundle.putString("key", personId);
            bundle.putBoolean("keyboolean",false);
            addressMapFragment.setBundle(bundle);
            switchFragment(addressMapFragment);
           shodell=true;
        }
        return shodell;
    }
    /**
     * Falls back to decoding the anhui_map resource when the ImageView has no drawable. A drawable
     * that is present must be a BitmapDrawable, or the cast throws.
     */
    public Bitmap getMapBitmap(){
            Drawable drawable= mapImageView.getDrawable();
            return drawable == null ? BitmapFactory.decodeResource(getResources(), R.drawable.anhui_map) : ((BitmapDrawable) drawable).getBitmap();
    }

    @Override
    public void onDestroyView() {
        // Nulled after unregistering, because unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        if (broadReceiver != null) {
            getActivity().unregisterReceiver(broadReceiver);
            broadReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // System.gc is only a request, made while the captured bitmap is still live.
        if (mapBitmap != null && !mapBitmap.isRecycled()) {
            System.gc();
        }
    }

    /**
     * Records children already added to the container, so a repeated fragment is shown instead of
     * added twice. Every caller here passes a new AddressMapFragment, so those always take the add
     * branch.
     */
    List<Fragment> fragments=new ArrayList<>();
    AddressMapFragment addressMapFragment;
    /**
     * Adds or shows the target, hides the previous target, commits, and then records the target so
     * the next call can hide it. commit throws if it runs after the activity has saved its state.
     */
    private void switchFragment(Fragment to) {
        FragmentTransaction fragmentTransaction=getActivity().getSupportFragmentManager().beginTransaction();
        if (!fragments.contains(to)) {
            fragmentTransaction.add(R.id.ll_fragment_map,to);
            fragments.add(to);
        } else {
            fragmentTransaction.show(to);
        }
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        fragmentTransaction.commit();
        currentFragment = to;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cache is cleared on every resume, on top of the no-cache mode set in onCreateView.
        webView.clearCache(true);
        refresh();
    }

    /**
     * Does nothing while userVisible is false. If a drill-down exists, it delegates to that
     * fragment's handleBack. Otherwise it flags a reload and broadcasts type 16 with hidesearch 0.
     */
    public void refresh(){
        if(!userVisible){
            return;
        }
        if(addressMapFragment!=null){
            addressMapFragment.handleBack();
            return;
        }
        VWeChatApplication.getInstance().needsReload=true;
        Intent intent = new Intent("com.bramero.voipapp9");
        intent.putExtra("type", 16);
        intent.putExtra("hidesearch", 0);
        getActivity().sendBroadcast(intent);
    }

    /**
     * The adapter is set again on every call, including the call that hides the list.
     */
    private void setListVisible(boolean ableVisible) {
        if (ableVisible){
            listView.setVisibility(View.VISIBLE);
        }else {
            listView.setVisibility(View.GONE);
        }
        listView.setAdapter(contactsAdapter);
    }

    /**
     * An empty query broadcasts searchhasdata 2 while a search is active and hides the list after
     * 100 ms. Exceptions from scheduling the hide are ignored. A null currentValue arrives here as
     * the text "null", which is non-empty and so is searched.
     */
    private void onSearchTextChanged(String searchText) {
        this.searchText=searchText;
        if (searchText.length() != 0) {
            searchAddress(searchText);
        }else {

            if (AddressMainActivity.isSearching){
                Intent intent = new Intent("com.bramero.voipapp9");
                intent.putExtra("searchhasdata",2);
                VWeChatApplication.getInstance().sendBroadcast(intent);
            }

            try {
          Utils.runOnUiThreadDelayed(new Runnable() {
              @Override
              public void run() {
                  listView.setVisibility(View.GONE);
              }
          },100,getActivity());
            }catch (Exception e){

            }
        }
    }

    /**
     * Returns at once for empty content. Otherwise it clears the current results and then requests
     * a new search, with 3 passed as the second argument. The callback replaces weixinList and
     * rewrites every type except 0 and 8 to 7, so those rows open details when tapped.
     */
    private void searchAddress(String content){
        if (StringUtils.isEmpty(content)) {
            return;
        }
         if (weixinList != null) {
                        weixinList.clear();
                      }
        AddreessOptimizeUtil.getInstance().searchAddress(content, 3, new AddreessOptimizeUtil.AddressCallback() {
            @Override
            public void onResult(List<WeixinInfo> weixinList_info) {
                weixinList=weixinList_info;
                for(WeixinInfo attentionedInfo:weixinList){
                    if(attentionedInfo.getType()!=0&&attentionedInfo.getType()!=8){
                        attentionedInfo.setType(7);
                    }
                }  if (content==null||"".equals(content)){
                    return;
                }
                contactsAdapter.setItems(weixinList);
                contactsAdapter.notifyDataSetChanged();
                // Broadcasts searchhasdata 1 when there are no results and 3 when there are
                // results. These are the codes the receiver of that action reads.
                if (!StringUtils.isEmpty(content)&&(weixinList==null||weixinList.size()==0)){//0
                    //无数据时
                    Intent intent = new Intent("com.bramero.voipapp9");
                    intent.putExtra("searchhasdata",1);
                    VWeChatApplication.getInstance().sendBroadcast(intent);
                }else if (!StringUtils.isEmpty(content)){
                    //有数据时
                    Intent intent = new Intent("com.bramero.voipapp9");
                    intent.putExtra("searchhasdata",3);
                    VWeChatApplication.getInstance().sendBroadcast(intent);
                }else {
                    //搜索内容为空
                    Intent intent = new Intent("com.bramero.voipapp9");
                    intent.putExtra("searchhasdata",2);
                    VWeChatApplication.getInstance().sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Opens the member details with the item's id as memberId and an empty orgName.
     */
    private void openDetails(WeixinInfo item) {

        Intent intent=new Intent(getActivity(), WeixinDetailsActivity.class);
        intent.putExtra("memberId",item.getId());
        intent.putExtra("orgName","");
        intent.putExtras(new Bundle());

        startActivity(intent);
    }


    /**
     * Runs on the Timer thread and reads currentValue only when it fires. The search therefore
     * uses the latest value received during the 500 ms window, and the work is handed to the
     * handler as message 2.
     */
    class MyTimetask extends TimerTask {
        private Message message;
        private Intent intent;
        MyTimetask(Intent intent) {
            this.intent=intent;
            message = new Message();
        }
        public void run() {
            Message message = new Message();
            message.what = 2;
            message.obj = "" + currentValue;
            MapFragment.this.handler.sendMessage(message);
        }
    }

    /**
     * Type 1111 carries search text and type 998 carries a person id. Both are ignored for other
     * types.
     */
    public class Broad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            // Ignored while userVisible is false. A non-empty value shows the result list before
            // the debounce starts.
            if (type == 1111) {
                if(!userVisible){
                    return;
                }
                currentValue = intent.getStringExtra("value");
                if (currentValue!=null&&!"".equals(currentValue)){
                    setListVisible(true);
                }

                // While a timer is pending, only currentValue is updated. For example, "a" at 0 ms
                // and "ab" at 200 ms give one search for "ab" at about 500 ms.
                if (timer != null && timetask != null) {
                    return;
                }
                timer = new Timer();
                timetask = new MyTimetask(intent);
                timer.schedule(timetask, 500);
            }

            // Opens the organisation view for the given id with keyboolean false. An empty id is
            // ignored.
            if (type == 998) {//获取人员id
                personId = intent.getStringExtra("getPersonedId");
                if (StringUtils.isEmpty(personId)){
                    return;
                }
                addressMapFragment = new AddressMapFragment();
                Bundle bundle = new Bundle();
                bundle.putString("key",personId);
                bundle.putBoolean("keyboolean",false);
                addressMapFragment.setBundle(bundle);
                switchFragment(addressMapFragment);


            }
        }
    }

    private MyTimetask timetask;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                   onSearchTextChanged(msg.obj+"");
                    if (timetask != null&&timer != null) {
                        timetask.cancel();
                        timer.cancel();
                        timetask = null;
                        timer = null;
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };
    /**
     * Trims before comparing. "null" and "undefined" are matched without regard to case, while the
     * placeholder text must match exactly.
     */
    public static boolean isInvalidValue(Object obj) {
        return obj == null || "".equals(obj.toString().trim()) || "null".equalsIgnoreCase(obj.toString().trim())
                || "undefined".equalsIgnoreCase(obj.toString().trim())
                || "请选择...".equals(obj.toString().trim());
    }
}
