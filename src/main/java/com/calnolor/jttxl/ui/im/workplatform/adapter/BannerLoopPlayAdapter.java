/*
 * Feeds a ViewPager with banner images that loop. With any size other than one, the page count is
 * Integer.MAX_VALUE, and each position maps back to a banner by taking the position modulo the
 * list size. Each page is an ImageView built on demand, tagged with its BannerBean, loaded through
 * Glide, and given this adapter as its click listener. A tap either requests an H5 token and
 * launches a landscape H5 page through the SDK, or wraps the banner in a CollectionAppDTO and
 * hands it to SNManage, fetching a sign token first when the banner asks for one.
 */
package com.calnolor.jttxl.ui.im.workplatform.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selririx.sdk.DuowanH5Sdk;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.im.workplatform.dao.BannerBean;
import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;
import com.calnolor.jttxl.ui.im.workplatform.model.BannerModel;
import com.calnolor.jttxl.ui.im.workplatform.model.CollectionAppDTO;
import com.calnolor.jttxl.ui.password.GetH5Token;
import com.calnolor.jttxl.util.URLConnect;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class BannerLoopPlayAdapter extends PagerAdapter implements View.OnClickListener {

    private Stack<View> viewCache = new Stack<View>();
    private List<BannerBean> banners;
    private Context context;
    private Activity activity;
    private String token;

    public BannerLoopPlayAdapter(Activity activity) {
        super();
        this.context = activity;
        this.activity = activity;

    }

    /**
     * A null list is ignored, so the previous banners stay in place; a new list triggers a full
     * rebuild of the pages.
     */
    public void setBanners(List<BannerBean> banners) {
        if (banners != null) {
            this.banners = banners;
            notifyDataSetChanged();
        }
    }

    public int getBannerCount() {
        return banners == null ? 0 : banners.size();
    }

    @Override
    public int getItemPosition(Object item) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so a
        // new banner list shows at once.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        if (banners == null) {
            return 0;
        }
        else {
            // A single banner gives one page and no looping, while any other size gives a count
            // large enough that swiping practically never reaches an end. For example, with 3
            // banners, position 7 shows 7 % 3 = 1, the second banner.
            return banners.size() != 1 ? Integer.MAX_VALUE : 1;
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        try {
            view = createBannerView(position);
            // The values -1, -1 are MATCH_PARENT for width and height, so each banner fills the
            // pager. Any failure while building or adding the page makes this method return null
            // instead of throwing.
            container.addView(view, -1, -1);

        }
        catch (Exception e) {
            view = null;
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        container.removeView((View) obj);
    }

    private View createBannerView(int position) {
        // The ImageView is created with the application instance as its context and is stretched
        // with FIT_XY to fill the page.
        ImageView iv = new ImageView(VWeChatApplication.getInstance());

        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        loadBanner(position, iv);

        return iv;
    }

    private void loadBanner(int position, ImageView view) {
        BannerBean bannerBean = banners.get(position % banners.size());
        // The banner is stored under the imageloader_uri tag key so that onClick can recover it
        // from the tapped view.
        view.setTag(R.id.imageloader_uri, bannerBean);
        // An empty picture path shows the default banner drawable as the background; a failed load
        // shows the same drawable as Glide's error image.
        if (StringUtils.isNotEmpty(bannerBean.getBannerPic())) {
            String url = URLConnect.resolveUrl(bannerBean.getBannerPic());

            Glide.with(context).load(url).error(R.drawable.work_default_banner_pic).into(view);
        }
        else {
            view.setBackgroundResource(R.drawable.work_default_banner_pic);
        }
        view.setOnClickListener(this);
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void onClick(View v) {
        try {
            final BannerBean bannerBean = (BannerBean) v.getTag(R.id.imageloader_uri);
            // Taps on views with no banner, or with an empty banner id, are ignored.
            if (bannerBean == null || !StringUtils.isNotEmpty(bannerBean.getBannerId())) {
                return;
            }

            // Banner URLs ending in type=guandan go through GetH5Token. When the token arrives,
            // the listener builds the SSO address from that token and a timestamp and starts a
            // horizontal H5 activity.
            if (StringUtils.isNotEmpty(bannerBean.getBannerUrl()) && bannerBean.getBannerUrl().endsWith("type=guandan")) {

                GetH5Token h5Token = new GetH5Token(context, new GetH5Token.GetTokenListener() {

                    @Override
                    public void onTokenReceived(String token) {
                        SimpleDateFormat d = new SimpleDateFormat("yyyyMMddHHmmSSSSS");
                        String systemtime = d.format(new Date());

                        Bundle bundle = new Bundle();
                        String url = "https://game.example/pay/auth/client/ssoAuth.do?token=" + token + "&systemtime=" + systemtime;
                        bundle.putString("URL", url);
                        bundle.putString("ORIENTATION", "horizontal");
                        DuowanH5Sdk duowanH5Sdk = DuowanH5Sdk.getInstance(activity);
                        duowanH5Sdk.startH5Activity(bundle);// 启动h5
                    }
                });
            }
            else {
                // Other banners are passed to BannerModel's read method and turned into an ad
                // entry, with free-login value 2 and the current session id, before they are
                // opened.
                BannerModel.getInstance().read(bannerBean);
                final CollectionAppDTO appDto = new CollectionAppDTO();
                appDto.setId(bannerBean.getBannerId());
                appDto.setName(bannerBean.getBannerName());
                appDto.setFtpUrl(bannerBean.getBannerUrl());
                appDto.setIsFreeLogin("2");
                appDto.setAD(true);
                appDto.setSessionID(VWeChatApplication.getSessionId());
                if (StringUtils.isNotBlank(bannerBean.getTokenLogin())) {
                    // A tokenLogin of 0 opens the app directly. A value of 1 reuses the sign token
                    // from LoginUtil when it is not blank, and otherwise opens only after
                    // GetH5Token delivers a token. Any other non-blank value opens nothing, and a
                    // blank value opens directly.
                    switch (bannerBean.getTokenLogin()) {
                        case "0":
                            SNManage instance = SNManage.getInstance();
                            instance.openBannerApp(context, appDto, bannerBean);
                            break;
                        case "1":
                            String fetchSignToken = LoginUtil.fetchSignToken();
                            if (StringUtils.isNotBlank(fetchSignToken)) {
                                appDto.setToken(fetchSignToken);
                                SNManage.getInstance().openBannerApp(context, appDto, bannerBean);
                                // This break leaves the switch, so the token request is skipped
                                // whenever a sign token is already available.
                                break;
                            }
                            GetH5Token h5Token = new GetH5Token(context, new GetH5Token.GetTokenListener() {
                                @Override
                                public void onTokenReceived(String token) {
                                    appDto.setToken(token);
                                    SNManage instance = SNManage.getInstance();
                                    instance.openBannerApp(context, appDto, bannerBean);
                                }
                            });
                            break;
                    }
                }
                else {
                    SNManage instance = SNManage.getInstance();
                    instance.openBannerApp(context, appDto, bannerBean);
                }
            }
        }
        catch (Exception e) {
            // Any exception during tap handling is printed and swallowed, so the tap simply does
            // nothing further.
            e.printStackTrace();
        }
    }
}
