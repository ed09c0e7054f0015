/*
 * Builds default avatar images by picking one of five bundled pictures from a phone number,
 * copying it, and drawing a short name in white across its centre. Names come from the caller or
 * from HeadNameModel lookups by phone number, and the results are returned as bitmaps or drawables
 * or set straight onto an ImageView. loadAvatar uses the drawn picture as Glide's placeholder and
 * error image while a remote avatar loads. The single instance is created when the class loads and
 * holds the five pictures, so the application context must already exist at that point.
 */
package com.calnolor.jttxl.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.common.glide.GlideCircleTransform;
import com.calnolor.jttxl.managecompany.bean.HeadNameInfo;
import com.calnolor.jttxl.managecompany.model.impl.HeadNameModel;
import com.calnolor.jttxl.util.URLConnect;

import java.util.ArrayList;
import java.util.List;

public class DefaultHeadUtil {

    private static DefaultHeadUtil instance;

    /**
     * A fixed list of five pictures that getDefaultDrawable indexes by number; its size is the
     * divisor of the modulo there.
     */
    private final List<Drawable> drawables = new ArrayList<>();

    private DefaultHeadUtil() {
        Resources resources = VWeChatApplication.getAppContext().getResources();
        drawables.add(resources.getDrawable(R.drawable.default_pic_1));
        drawables.add(resources.getDrawable(R.drawable.default_pic_2));
        drawables.add(resources.getDrawable(R.drawable.default_pic_3));
        drawables.add(resources.getDrawable(R.drawable.default_pic_4));
        drawables.add(resources.getDrawable(R.drawable.default_pic_5));
    }

    static {
        instance = new DefaultHeadUtil();
    }

    public static DefaultHeadUtil getInstance() {
        return instance;
    }

    /**
     * The view must already hold a BitmapDrawable, because its bitmap is the one drawn over;
     * setHead puts a default picture there just before calling this.
     */
    public void setTextHead(String phoneNum, ImageView imageView){
        Drawable drawable = imageView.getDrawable();
        Bitmap bitmap = drawNameOnBitmap(phoneNum, ((BitmapDrawable) drawable).getBitmap());
        if (bitmap != null){
            imageView.setImageBitmap(bitmap);
        }
    }

    public Bitmap drawNameOnBitmap(String name, Bitmap bitmap) {
        if (bitmap != null){
            // The copy is mutable ARGB_8888, so the Canvas can write to it and the shared picture
            // held in drawables stays untouched.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);
            try {
                // Only the last two characters are drawn, so a five-character name keeps its final
                // two; a null name throws here and is replaced by the fixed fallback label.
                if (name.length() > 2) {
                    name = name.substring(name.length() - 2);
                }
            } catch (Exception ignore) {
                name = "未知";
            }
            int bitmapSmallSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // The text height is two fifths of the shorter side, so a 100x120 bitmap gives a
            // textSize of 40.
            int textSize = (bitmapSmallSize * 2) / 5;

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);

            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();

            float baseX = paint.measureText(name) / 2;
            // Font top is negative and bottom is positive, so negating half their sum moves the
            // baseline until the glyphs' middle sits on the centre line, just as x backs off half
            // the measured text width.
            float baseY = -(fontMetricsInt.bottom + fontMetricsInt.top) / 2;

            float x = bitmap.getWidth() / 2 - baseX;
            float y =  bitmap.getHeight() / 2 + baseY;
            canvas.drawText(name, x, y, paint);
        }

        return bitmap;
    }

    public void setHead(String phoneNum, String name, ImageView imageView){
        Drawable drawable = getDefaultDrawable(phoneNum);
        if (imageView != null && drawable != null){
            imageView.setImageDrawable(drawable);
            // With no name given, one is looked up from the phone number; if neither exists, name
            // stays null and drawNameOnBitmap draws its fallback label.
            if ((name == null || "".equals(name)) && StringUtils.isNotEmpty(phoneNum)){
                name = HeadNameModel.getInstance().getHeadName(phoneNum);
            }
            setTextHead(name, imageView);
        }
    }


    public Drawable getHeadDrawable(String phoneNum){
        // A number with no stored info still gets a HeadNameInfo carrying just that number, so a
        // picture can be chosen from it.
        HeadNameInfo headNameInfo = HeadNameModel.getInstance().getHeadNameInfo(phoneNum);
        if (headNameInfo == null) {
            headNameInfo = new HeadNameInfo();
            headNameInfo.setPhoneNum(phoneNum);
        }
        if (StringUtils.isEmpty(headNameInfo.getName())) {
            //没取到名字，用空格占位
            headNameInfo.setName(" ");
        }
        Drawable result = makeHeadDrawable(headNameInfo.getPhoneNum(), headNameInfo.getName());
        return result;
    }

    public Drawable makeHeadDrawable(String phoneNum, String name) {
        Drawable drawable = getDefaultDrawable(phoneNum);
        if (drawable != null){
            if (StringUtils.isEmpty(name) && StringUtils.isNotEmpty(phoneNum)){
                name = HeadNameModel.getInstance().getHeadName(phoneNum);
            }
            // The cast assumes the bundled pictures load as BitmapDrawable.
            Bitmap bitmap = drawNameOnBitmap(name, ((BitmapDrawable) drawable).getBitmap());
            if (bitmap != null){
                return new BitmapDrawable(bitmap);
            }
        }
        return null;
    }

    public void loadAvatar(String phoneNum, String name, String avatar, ImageView view) {
        // The drawn default picture serves as both placeholder and error image, and the loaded
        // image is clipped by GlideCircleTransform with animation turned off.
        avatar = URLConnect.resolveUrl(avatar);
        Drawable drawable = getInstance().makeHeadDrawable(phoneNum, name);
        Glide.with(VWeChatApplication.getAppContext()).load(avatar)
                .placeholder(drawable)
                .error(drawable)
                .transform(new BitmapTransformation[]{new GlideCircleTransform(VWeChatApplication.getAppContext())})
                .dontAnimate()
                .into(view);
    }

    public void setDefaultHead(String phoneNum, ImageView imageView){
        HeadNameInfo headNameInfo = HeadNameModel.getInstance().getHeadNameInfo(phoneNum);
        if (headNameInfo == null) {
            headNameInfo = new HeadNameInfo();
            headNameInfo.setPhoneNum(phoneNum);
        }
        if (StringUtils.isEmpty(headNameInfo.getName())) {
            //没取到名字，用空格占位
            headNameInfo.setName(" ");
        }
        setHead(headNameInfo.getPhoneNum(), headNameInfo.getName(), imageView);
    }

    public Bitmap getHeadBitmap(String phoneNum) {
        HeadNameInfo headNameInfo = HeadNameModel.getInstance().getHeadNameInfo(phoneNum);
        if (headNameInfo == null) {
            headNameInfo = new HeadNameInfo();
            headNameInfo.setPhoneNum(phoneNum);
        }
        Bitmap resultBitmap = null;
        // Only a found name produces a bitmap; when the name is empty, this method returns null.
        if (StringUtils.isEmpty(headNameInfo.getName())) {
            //没取到名字，用空格占位
            headNameInfo.setName(" ");
        } else {
            Bitmap bitmap = ((BitmapDrawable) getDefaultDrawable(headNameInfo.getPhoneNum())).getBitmap();
            resultBitmap = drawNameOnBitmap(headNameInfo.getName(), bitmap);
        }

        return resultBitmap;
    }

    public Bitmap getUnknownHeadBitmap() {
        HeadNameInfo headNameInfo = new HeadNameInfo();
        headNameInfo.setName("未知");

        Bitmap bitmap = ((BitmapDrawable) getDefaultDrawable(headNameInfo.getPhoneNum())).getBitmap();
        Bitmap resultBitmap = drawNameOnBitmap(headNameInfo.getName(), bitmap);

        return resultBitmap;
    }

    public Drawable getDefaultDrawable(String number) {
        // Numbers longer than seven characters use only their last digit and shorter ones their
        // whole value, then modulo five picks a picture: 13800138007 gives 7 % 5 = 2, 123 gives 3,
        // and -7 gives -2, which Math.abs turns into 2. A null or non-numeric number throws inside
        // the try and keeps id 0, the first picture.
        int id = 0;
        try {
            if (number.length() > 7) {
                number = number.substring(number.length() - 1);
            }
            id = Integer.parseInt(number);
            id = id % drawables.size();
        } catch (Exception ignore) {
        }
        id = Math.abs(id);
        return drawables.get(id);
    }
}
