/*
 * Shows a swipeable four-page guide and, when the last page is tapped, saves a guide marker and
 * opens the advertisement form. onActivityCreated finds the pager and the dot container, hides the
 * dots, and calls changeImage. changeImage builds one ImageView per entry of imageIDs and installs
 * MyPageAdapter. The adapter decodes each page's bitmap into its view background the first time
 * the page is instantiated, and keeps it when the page is destroyed and re-created. onDestroy
 * walks the same view list to clear and recycle those bitmaps.
 */
package com.bellevex.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellevex.commonlibrary.Constants;
import com.evtalio.ziru.clientengine.ClientEngine2;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideForm extends ZiRuForm implements ViewPager.OnPageChangeListener {
    /**
     * Holds the last bitmap decoded by getBitmapForImgResourse, and each call overwrites it; the
     * page backgrounds keep their own reference, and onDestroy recycles through those.
     */
    public Bitmap btp;
    /**
     * ClientEngine引用
     */
    public static ClientEngine2 clientengine;

    /**
     * 当前窗口
     */
    private View view;

    /**
     * 轮播图片数组
     */
    private int[] imageIDs = {
            R.drawable.guide1,
            R.drawable.guide2,
            R.drawable.guide3,
            R.drawable.guide4
    };

    /**
     * 轮播图片集合
     */
    private List<ImageView> imageViewList;
    private ImageView imageView;

    /**
     * 小点
     */
    private int previousPosition;

    /**
     * viewpager小点容器
     */
    private LinearLayout llPointGroup;

    /**
     * 轮播的viewpager
     */
    private ViewPager mViewPager;

    /***
     * 设置的key
     */
    public static final String GUIDE_VERSIONCODE = "guide_versioncode";

    /**
     * 小圆点布局参数
     */
    private LinearLayout.LayoutParams params;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.activity_guide, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The field is static, so every instance shares it and the form created most recently
        // overwrites it.
        clientengine = getClientEngine();
        view = getView();

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        llPointGroup = (LinearLayout) view.findViewById(R.id.ll_point_group);

        llPointGroup.setVisibility(View.GONE);
        changeImage();
    }

    /**
     * 轮播图片
     */
    private void changeImage() {
        previousPosition = 0;

        imageViewList = new ArrayList<>();
        // Each dot is 10 dp square with a 10 dp left margin, which is 20 px at density 2.0.
        params = new LinearLayout.LayoutParams(
                dip2px(getContext(), 10),//小圆点宽度
                dip2px(getContext(), 10));//小圆点高度
        params.leftMargin = dip2px(getContext(), 10);

        // 初始化轮播图片
        for (int i = 0; i < imageIDs.length; i++) {
            imageView = new ImageView(getZRActivity());
            imageViewList.add(imageView);
        }

        // The list must be filled before the adapter is set, because getCount and instantiateItem
        // read it straight away.
        mViewPager.setAdapter(new MyPageAdapter());

        int first = 0;

        mViewPager.setCurrentItem(first);
        // The form takes the page events itself, and its three callbacks below do nothing.
        mViewPager.setOnPageChangeListener(GuideForm.this);
        previousPosition = first;

    }

    /**
     * 自定义轮播图的Adapter
     */
    class MyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageIDs.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's view as its key, so comparing identity is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Only detaches the cached view; its background bitmap stays, so a later
            // instantiateItem for this position skips decoding.
            mViewPager.removeView(imageViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ImageView view = imageViewList.get(position);
            // Only the last page reacts to a tap. It stores GUIDE_CODE under GUIDE_VERSIONCODE and then
            // opens AdvertisementForm.
            if (position == imageIDs.length - 1) {
                // With four images this is position 3, and the listener is set again each time
                // that page is instantiated, replacing the previous one.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        getClientEngine().saveData(GUIDE_VERSIONCODE,
                                Constants.GUIDE_CODE);
                        getClientEngine()
                                .openForm(GuideForm.this, "form://native.apk/com.bellevex.advertisement.AdvertisementForm",
                                        "AdvertisementForm", 2, "", 1);
                    }
                });
            }


            // A page that already has a background has been decoded; without this check each
            // re-creation would decode a new bitmap.
            if (view.getBackground() == null) {
                getBitmapForImgResourse(imageIDs[position], view);
            }
            mViewPager.addView(view);
            return view;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageViewList != null) {
            for (int i = 0; i < imageViewList.size(); i++) {
                View view = imageViewList.get(i);
                if (view != null && view.getBackground() != null) {
                    // The cast holds because getBitmapForImgResourse is the only code here that
                    // sets these backgrounds, always as a BitmapDrawable. Clearing the background
                    // first keeps the view from drawing a recycled bitmap.
                    Bitmap bitmap = ((BitmapDrawable) view.getBackground()).getBitmap();
                    view.setBackgroundDrawable(null);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }
        System.gc();

    }

    /**
     * 设置背景图片
     */
    public void getBitmapForImgResourse(int id, ImageView mImageView) {
        // Reads the drawable's raw file bytes, so decodeStream below applies no density scaling
        // and the image keeps its stored pixel size.
        InputStream is = getResources().openRawResource(id);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = false;
        /**
         * inPreferredConfig  这个键控制图片在解码时的质量
         * Bitmap.Config.RGB_565 比Bitmap.Config.ARGB_8888每个像素少掉两个字节
         * inSampleSize 这个键控制图片在解码时的缩放大小
         * */
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // A sample size of 1 decodes at full resolution, while 2 would halve each dimension.
        opt.inSampleSize = 1;
        //用BitmapFactory直接decodeStream  根据资源文件流获取bitmap  直接把bitmap设置给指定ImageView 节省空间
        btp = BitmapFactory.decodeStream(is, null, opt);
        mImageView.setBackgroundDrawable(new BitmapDrawable(btp));
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 根据手机的分辨率从 dp 转成为 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 gives
        // 15.5 and then 15 px, and at density 2.75 it gives 28.0 and then 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
