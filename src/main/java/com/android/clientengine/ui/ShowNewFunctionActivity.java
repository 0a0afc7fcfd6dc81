/*
 * Runs a swipeable guide of four bundled images. When the user taps the last image, it records the
 * guide version, opens the form described by a JSON extra, and closes. start() packs the two JSON
 * strings into the intent, and onCreate parses them and calls setupViewPager. setupViewPager
 * creates one empty ImageView per image id and installs MyPageAdapter, which decodes an image into
 * its view's background the first time that page is instantiated. onDestroy recycles those
 * bitmaps, and shouldShowNewFunction compares the stored version with currentVersionCode so
 * callers can decide whether to launch the guide.
 */
package com.android.clientengine.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.bellevex.commonlibrary.CommonManager;
import com.evtalio.ziru.clientengine.ZiRuBaseActivity;
import com.evtalio.ziru.utils.Logger;
import com.evtalio.ziru.utils.SystemUtils;
import com.shanfq.dafymobile.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 新功能引导页
 */
public class ShowNewFunctionActivity extends ZiRuBaseActivity implements OnPageChangeListener {
	
	private JSONObject rootWindowJson = null; 
	/**
	 * Read on the last-page tap; it stays null if either extra is missing or fails to parse, and
	 * then an info message is shown instead of opening the form.
	 */
	private JSONObject staticGuideJson = null;

	// 引导页的版本
	public static final String guideVersionCodeKey = "guide_versioncode";
	/**
	 * Saved under guideVersionCodeKey when the last page is tapped; shouldShowNewFunction keeps
	 * returning true until the stored value equals this string, so changing it shows the guide
	 * again.
	 */
	public static final String currentVersionCode = "109";
	
	// 引导图片资源
	private int[] guideImageIds;
	// 引导页图片列表
	private List<ImageView> pageViews;
	// 引导页的ViewPager
	private ViewPager viewPager;
	// ViewPager底部点的线性布局容器：
	private LinearLayout pointGroup;
	// 引导页图片
	private ImageView pointImage;
	// 引导页当前页的索引
	private int currentPage;
	// 引导页用到的背景图片资源
	public Bitmap currentBitmap;
	// 引导页底部点的布局参数：
	private LayoutParams pointLayoutParams;
	
	private View placeholderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z2_activity_more_show_new_function);
		Logger.i("ShowNewFunction", "onCreate");
		// Both strings are parsed in one try, so a failure on rootWindow skips parsing
		// staticGuidePage and leaves staticGuideJson null; the exception is only printed.
		try {
			//从Intent中获取相应的辅助数据
			String rootWindow = getIntent().getStringExtra("rootWindow");
			String staticGuidePage = getIntent().getStringExtra("staticGuidePage");
			rootWindowJson = new JSONObject(rootWindow);
			staticGuideJson = new JSONObject(staticGuidePage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//获取相应组件
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pointGroup = (LinearLayout) findViewById(R.id.ll_point_group);
		pointGroup.setVisibility(View.GONE);
		//初始化ViewPager，设置相应的pageViews列表
		setupViewPager();
	}

	/**
	 * Builds the page list before the adapter is attached, because getCount and instantiateItem
	 * index straight into guideImageIds and pageViews. The listener is set after
	 * setCurrentItem(0), so no onPageSelected fires for the first page.
	 */
	private void setupViewPager() {
		currentPage = 0;
		// 获取引导页资源中的图片id列表
		guideImageIds = getGuideImageIds();
		// 初始化引导页的View列表：
		pageViews = new ArrayList<ImageView>();
		// 初始化底部点的布局参数：
		pointLayoutParams = new LayoutParams(SystemUtils.dip2px(this, 10),
				SystemUtils.dip2px(this, 10));
		pointLayoutParams.leftMargin = SystemUtils.dip2px(this, 10);
		// 初始化引导图片的View列表：
		for (int i = 0; i < guideImageIds.length; i++) {
			// Each iteration makes a fresh view with no image decoded yet; pointImage ends up
			// pointing at the last one.
			pointImage = new ImageView(this);
			pageViews.add(pointImage);
		}
		viewPager.setAdapter(new MyPageAdapter());
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);
		currentPage = 0;
	}

	/**
	 * 获取引导页资源中的图片id列表
	 * 
	 * @return
	 */
	public int[] getGuideImageIds() {
		// The order here is the page order, and the array length sets both the page count and
		// which position counts as the last page.
		return new int[] { R.drawable.guide_1, R.drawable.guide_2,
				R.drawable.guide_3, R.drawable.guide_4 };
	}
	/**
	 * Uses each ImageView itself as the page key, so isViewFromObject is a plain identity check.
	 */
	class MyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return guideImageIds.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The removed view stays in pageViews with its background, so swiping back re-adds the
			// same view without decoding again.
			viewPager.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = pageViews.get(position);
			// 如果是最后一屏则设置监听事件：
			if (position == guideImageIds.length - 1) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 记录当前版本
						CommonManager.clientEngine2.saveData(guideVersionCodeKey, currentVersionCode);

						if (staticGuideJson!= null) {
								// optString yields an empty string for a missing key, so an
								// incomplete object still reaches openForm.
								CommonManager.clientEngine2.openForm(null, staticGuideJson.optString("strURI"), staticGuideJson.optString("strTitle"), 2, staticGuideJson.optString("strAttachedData"), 1);
						} else {
							CommonManager.clientEngine2.info("\u914d\u7f6e\u6587\u4ef6\u5f02\u5e38");
						}

						// Runs in both branches, so the guide closes even when the form cannot be
						// opened.
						finish();
					}
				});
			}
			// 如果背景图片为空则加载图片
			if (view.getBackground() == null
					) {
				loadGuideImage(guideImageIds[position], view);
			}
			// 为ViewPager添加ImageView
			viewPager.addView(view);
			return view;
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * 关闭按键监听
	 */
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// When the engine claims the key, the default Activity key handling is
		// skipped.
		if (CommonManager.clientEngine2.onKeyDown(keyCode, event)) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 判断是否为新的版本
	public static boolean shouldShowNewFunction() {
		// True when nothing was stored yet (null or empty) or a different version was stored; a
		// stored "108" gives true, and "109" gives false.
		String versionCode = CommonManager.clientEngine2.loadData(guideVersionCodeKey);
		return TextUtils.isEmpty(versionCode)
				|| !currentVersionCode.equals(versionCode);
	}

	/**
	 * 跳转到该activity的入口函数
	 * 
	 * @param context
	 */
	public static void start(Context context, String attribJson, String staticGuidePage) {
		// Both extras are read back by these names in onCreate, so the keys must match there.
		Intent intent = new Intent(context, ShowNewFunctionActivity.class);
		intent.putExtra("rootWindow", attribJson);
		intent.putExtra("staticGuidePage", staticGuidePage);
		context.startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 回收引导页图片：
		if (pageViews != null) {
			for (int i = 0; i < pageViews.size(); i++) {
				View view = pageViews.get(i);
				if (view != null && view.getBackground() != null) {
					// The cast holds because loadGuideImage is the only place that sets these
					// views' backgrounds, always to a BitmapDrawable.
					Bitmap bitmap = ((BitmapDrawable) view.getBackground())
							.getBitmap();
					// Detaching the drawable before recycling stops the view from drawing a
					// recycled bitmap.
					view.setBackgroundDrawable(null);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		}
		System.gc();
	}

	// 以RGB_565解码引导图片并设为背景
	public void loadGuideImage(int id, ImageView view) {
		// Decodes at full size (sample size 1) but in RGB_565, which uses two bytes per pixel
		// instead of four; a 1080x1920 image takes about 4.1 MB instead of 8.3 MB.
		InputStream inputStream = getResources().openRawResource(id);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inSampleSize = 1;

			// currentBitmap holds only the most recently decoded page; each view keeps its own
			// bitmap through its background.
			currentBitmap = BitmapFactory
					.decodeStream(inputStream, null, options);

		view.setBackgroundDrawable(new BitmapDrawable(currentBitmap));

		// The stream is closed after decoding; a failed close is printed and ignored.
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
