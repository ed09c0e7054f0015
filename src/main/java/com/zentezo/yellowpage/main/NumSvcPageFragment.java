/*
 * Shows a list of service and hotline entries passed in through the fragment arguments, and turns
 * taps into a phone call or a new screen. onCreate keeps the host activity as context, and
 * onCreateView reads the arguments before initView attaches the adapter and two listeners to that
 * list. Tapping an item's icon dials the entry's first phone number. On Android M and later it
 * first asks for CALL_PHONE, and the phone field carries the number to onRequestPermissionsResult,
 * which dials once request 106 is granted. Tapping a row fills the shared intent and title fields
 * and starts the chosen activity.
 */
package com.zentezo.yellowpage.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zentezo.yellowpage.adapter.NumberSvcAdapter;
import com.zentezo.yellowpage.dao.CatalogDao;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.entity.SvcsEntity;
import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.CommonConstants;
import com.zentezo.yellowpage.utils.TelephonyUtils;

import java.util.ArrayList;

/**
 * 号码服务
 */
public class NumSvcPageFragment extends Fragment{

    private View rootView;
    Context context;
    private ListView listView;
    private NumberSvcAdapter adapter;
    private String catalogId;
    private int pageId;
    ArrayList<SvcsEntity> svcList = new ArrayList<SvcsEntity>();
    String phone;
    String title = "";
    String baseUrl = CommonConstants.yellowPageUrl;
    Intent intent;

    /**
     * Dials only when phone holds a non-empty number; the icon listener sets phone to null when
     * lookup fails, so that tap does nothing.
     */
    final void callPhone() {
        if(!TextUtils.isEmpty(phone)) {
            ApplicationUtils.callPhone(context, phone);
        }
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.lv_num_svc);
        adapter = new NumberSvcAdapter(context, svcList);
        listView.setAdapter(adapter);
        adapter.setOnItemIconClickListener(new NumberSvcAdapter.OnItemIconClickListener() {
            @Override
            public void onItemIconClick(View v, int position) {
                // Any failure reading the first phone (missing entity, empty list, wrong element
                // type) clears phone, so no call is made.
                try {
                    NumberEntity entity = svcList.get(position).getNumberEntity();
                    phone = entity.getPhones().get(0).getPhone();
                } catch (Exception e) {
                    phone = null;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // The call is not made here: it happens later in
                        // onRequestPermissionsResult, which checks for this same code 106 and
                        // dials the phone value stored above.
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 106);
                    } else {
                        callPhone();
                    }
                } else {
                    callPhone();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Type 2 rows ignore taps, type 0 is a service entry, and any other type is
                // handled as a number entry.
                int svcType = svcList.get(position).getType();
                if(svcType==2)
                    return;
                if(svcType==0){
                    ServiceEntity entity = svcList.get(position).getServiceEntity();
                    // Only non-"telbill" services get a url extra, taken from the entity path and
                    // sent with urltype 0 to H5Activity.
                    if("telbill".equals(entity.getType())) {
                        UsageLogger.logEvent("secondpage", "service", entity.getId());
                        intent = new Intent(context, StartFeiXinCheckActivity.class);
                    }
                    else {
                        UsageLogger.logEvent("secondpage", "service", entity.getId());
                        intent = new Intent(context, H5Activity.class);
                        title = entity.getName();
                        intent.putExtra("entity", svcList.get(position).getServiceEntity());
                        String path = entity.getPath();
                        intent.putExtra("url", path);
                        intent.putExtra("urltype", 0);
                    }
                } else{
                    // Only the first catalog id is used, and it is looked up in the local catalog
                    // table to get the screen title.
                    String[] catalogIds = svcList.get(position).getNumberEntity().getCatalogIds();
                    String firstCatalogId = catalogIds[0];
                    // title, 从本地数据库中取类目标题名称
                    CatalogEntity ce = CatalogDao.getInstance(context).findByCatalogId(firstCatalogId);
                    title=ce.getName();
                    // A null or empty catalog name falls back to the default hotline label.
                    if(title==null||("").equals(title))
                        title="服务热线";
                    // url
                    String pageId = svcList.get(position).getNumberEntity().getPageId();
                    // With a network the page is loaded from baseUrl plus pageId, otherwise the
                    // local detail screen is opened with the whole entity.
                    if(TelephonyUtils.isNetworkAvailable()) {
                        UsageLogger.logEvent("secondpage", "number_net", pageId);
                        // The page id is appended with no separator, so pageId "42" yields baseUrl
                        // followed directly by "42".
                        String url = baseUrl + pageId;
                        intent = new Intent(context, H5Activity.class);
                        // urltype 2 marks a page-id url, while the service branch above sends 0.
                        intent.putExtra("urltype", 2);
                        intent.putExtra("url", url);
                        intent.putExtra("pageId", pageId);
                    }
                    else {
                        UsageLogger.logEvent("secondpage", "number_local", pageId);
                        intent = new Intent(context, NumSvcDetailActivity.class);
                        intent.putExtra("entity",svcList.get(position).getNumberEntity());
                    }
                }
                // Every branch that reaches this point has assigned the shared intent field, so
                // these extras apply to whichever screen was chosen.
                intent.putExtra("lastPage", "secondpage");
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.asp_yp_numsvc_common_layout, container, false);
        // A missing "pageId" argument gives 0.
        pageId = getArguments().getInt("pageId", 0);
        catalogId = getArguments().getString("catalogId");
        // Replaces the list before initView runs: the adapter keeps the list it is given, and both
        // listeners read svcList at tap time.
        svcList = (ArrayList<SvcsEntity>)getArguments().getSerializable("svclist");
        initView(rootView);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Denied or empty results skip both the call and the super call. A grant with a different
        // request code only reaches super.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if(requestCode == 106) {
                callPhone();
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
