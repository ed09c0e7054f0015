/*
 * Supplies fallback avatar images for contacts, either drawn straight into an ImageView or handed
 * to Glide as placeholder and error images. Five drawables are loaded once into a shared
 * singleton, and getDefaultPic picks one by the last digit of a number. drawHead sets that pick on
 * the view, then drawHeaderByName swaps it for the fixed rentouxiang bitmap from createIcon.
 * drawHead_AH instead copies the pick and paints up to two characters of the name on it.
 * setImageIcon chooses between these images by VoteUtil.isAnhui.
 */
package com.rennodor.votelibrary.utils;

import android.content.Context;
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
import com.rennodor.votelibrary.R;
import com.rennodor.votelibrary.interHelpers.VoteModuleInterHelper;

import java.util.ArrayList;
import java.util.List;

public class DefaultHeadUtil {

    /**
     * The constructor runs when the class is first initialized, so
     * VoteModuleInterHelper.getInter() must already supply resources by then.
     */
    private static DefaultHeadUtil defaultHeadUtil = new DefaultHeadUtil();

    public static DefaultHeadUtil getInstance() {
        return defaultHeadUtil;
    }

    /**
     * List order fixes the digit mapping: digit d selects index d % 5, so 0 and 5 both give
     * default_pic_1.
     */
    private final List<Drawable> drawables = new ArrayList<>();

    private DefaultHeadUtil() {
        Resources resources = VoteModuleInterHelper.getInter().getResources();
        drawables.add(resources.getDrawable(R.drawable.default_pic_1));
        drawables.add(resources.getDrawable(R.drawable.default_pic_2));
        drawables.add(resources.getDrawable(R.drawable.default_pic_3));
        drawables.add(resources.getDrawable(R.drawable.default_pic_4));
        drawables.add(resources.getDrawable(R.drawable.default_pic_5));
    }

    /**
     * 根据名字处理头像，并设置到控件上
     *
     * @param name 处理头像用的名字
     * @param mIV  头像显示控件
     */
    public void drawHeaderByName(String name, ImageView mIV) {
        // Expects the view's current drawable to be a BitmapDrawable. Its bitmap goes to
        // createIcon, which returns the same fixed image whatever is passed.
        Bitmap mBitmap = ((BitmapDrawable) (mIV.getDrawable())).getBitmap();
        Bitmap defaultBitmap = createIcon(name, mBitmap);

        if (defaultBitmap != null) {
            mIV.setImageBitmap(defaultBitmap);
        }
    }

    /**
     * 返回默认头像，name 和 mBitmap 均未使用
     *
     * @param name    处理头像用的名字
     * @param mBitmap mBitmap
     * @return 默认头像
     */
    public Bitmap createIcon(String name, Bitmap mBitmap) {
        Resources mResources = VoteModuleInterHelper.getInter().getResources();
        BitmapDrawable mBitmapDrawable = (BitmapDrawable) mResources.getDrawable(R.drawable.rentouxiang);
        mBitmap = mBitmapDrawable.getBitmap();
        return mBitmap;
    }

    /**
     * 处理默认头像；name 为空时按号码查询名字
     *
     * @param number     联系人电话
     * @param name       处理头像用的名字
     * @param mImageView 头像显示控件
     */
    public void drawHead(String number, String name, ImageView mImageView) {
        // The chosen background is set first, so the view already holds a BitmapDrawable when
        // drawHeaderByName casts it.
        Drawable defualt = getDefaultPic(number);
        if (null != mImageView && null != defualt) {
            mImageView.setImageDrawable(defualt);
            // The name is looked up only when it is null or empty and the number is not blank.
            if ((name == null || "".equals(name)) && StringUtils.isNotBlank(number)) {
                name = VoteModuleInterHelper.getInter().getCurrentName(number);
            }
            drawHeaderByName(name, mImageView);
        }
    }

    /**
     * 生成带名字的默认头像（安徽）
     *
     * @param number 联系人信息
     * @return 处理后的头像，失败时为 null
     */
    public Drawable drawHead_AH(String number) {
        // The raw number goes through two helper lookups: the resolved phone number picks the
        // background, and the resolved name is drawn on it.
        String mNumber = VoteModuleInterHelper.getInter().getHeadInfoPhoneNum(number);
        String mName = VoteModuleInterHelper.getInter().getHeadInfogetName(number);
        Drawable defualt = getDefaultPic(mNumber);
        if (null != defualt) {
            Bitmap mergeBitmap = createIcon_AH(mName, ((BitmapDrawable) defualt).getBitmap());
            if (mergeBitmap != null) {
                return new BitmapDrawable(mergeBitmap);
            }
        }
        return null;

    }

    /**
     * 在头像中央绘制名字的最后两个字符
     *
     * @param name    处理头像用的名字
     * @param mBitmap mBitmap
     * @return 处理头像
     */
    private Bitmap createIcon_AH(String name, Bitmap mBitmap) {
        if (mBitmap == null)
            return mBitmap;
        // Canvas needs a mutable bitmap, and the source belongs to a drawable in the shared list,
        // so drawing happens on an ARGB_8888 copy.
        mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mBitmap);
        // Longer names keep only their last two characters, so "abcd" becomes "cd". A null name
        // throws on length() and falls back to 未知.
        try {
            if (name.length() > 2) {
                name = name.substring(name.length() - 2);
            }
        } catch (Exception e) {
            name = "未知";
        }
        // For a 100x80 bitmap the text size is 80 * 2 / 5 = 32.
        int textSize = Math.min(mBitmap.getWidth(), mBitmap.getHeight()) * 2 / 5;

        Paint textPaint = new Paint();
        // 设置字体颜色为白色
        textPaint.setColor(Color.WHITE);
        // 文字的大小
        textPaint.setTextSize(textSize);

        // 获取字体度量
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // 计算出绘制的基准点
        float startX = mBitmap.getWidth() / 2 - textPaint.measureText(name) / 2;
        // top is negative and bottom positive, so subtracting their average moves the baseline
        // down. For example, height 100, top -30 and bottom 8 give 50 - (-11) = 61.
        int startY = mBitmap.getHeight() / 2 - (fontMetrics.top + fontMetrics.bottom) / 2;
        // 绘制文字
        canvas.drawText(name, startX, startY, textPaint);

        return mBitmap;
    }

    /**
     * 处理默认头像 支持安徽的头像接口
     *
     * @param number 联系人信息
     * @param  mIV mIV
     */
    public void drawHead(String number, ImageView mIV) {
        // Name and phone are both resolved from the same raw number.
        String headName = VoteModuleInterHelper.getInter().getHeadInfogetName(number);
        String headPhone = VoteModuleInterHelper.getInter().getHeadInfoPhoneNum(number);
        // A blank name becomes a single space, so the three-argument drawHead does not look the
        // name up again.
        if (StringUtils.isBlank(headName)) {
            headName = " ";
        }
        drawHead(headPhone, headName, mIV);
    }

    /**
     * 获取头像
     * @param number 联系人电话
     * @return 头像文件
     */
    public Drawable getDefaultPic(String number){
        // The index stays 0 when the number has seven characters or fewer (parseInt(null) throws),
        // when it is null, or when its last character is not a digit. "12345678" gives 8 % 5 = 3,
        // which is default_pic_4.
        int defaultSearcNum = 0;
        try {
            defaultSearcNum = Integer.parseInt(number.length()>7 ? number.substring(number.length()-1):null);
        } catch (Exception e) {
        }

        return drawables.get(defaultSearcNum % drawables.size());
    }

    /**
     * 加载图片
     * @param number 联系人信息
     * @param headImg 图片url
     * @param iv 头像显示控件
     * @param context
     */
    public void setImageIcon(String number,String headImg,ImageView iv,Context context){
        // On the Anhui path, the lettered avatar serves as both placeholder and error image and
        // may be null. Otherwise rentouxiang is used. The loaded image is circle-cropped by
        // GlideCircleTransform either way.
        if(VoteUtil.isAnhui(context)){
            Drawable errorHead = DefaultHeadUtil.getInstance().drawHead_AH(number);
            Glide.with(context).load(headImg).transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
                    .placeholder(errorHead)
                    .error(errorHead).crossFade().into(iv);
        }else{
            Glide.with(context).load(headImg).transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
                    .placeholder(R.drawable.rentouxiang)
                    .error(R.drawable.rentouxiang).crossFade().into(iv);
        }
    }
}
