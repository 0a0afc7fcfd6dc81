/*
 * Runs the splash screen: it inflates the layout, restores service and client settings from a
 * saved init file, fades the splash in for two seconds and then asks an UpgradeVersionController
 * for the frame version. As UpgradeSplashInterface it then draws the download state in a panel
 * with a title, progress bar and size and percent labels. mLoadedSize, mFFileSize, mSubstring and
 * the zip flags are shared between these callbacks, so showDownloadProgressDialog must run before
 * updateProgressDialog. Errors and pauses store a listener and a code, and the continue button
 * hands that code back to the listener.
 */
package com.bellevex.dafy.splash;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.clientengine.ClientEngine2;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.bellevex.commonlibrary.TraceInfoManager;
import com.bellevex.dafy.splash.upgrade.UpgradeSplashInterface;
import com.bellevex.dafy.splash.upgrade.UpgradeVersionController;
import com.bellevex.dafy.splash.utils.KBMUtil;
import com.bellevex.dafy.splash.utils.StreamUtil;
import com.bellevex.dafy.splash.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashZRForm extends ZiRuForm implements View.OnClickListener, UpgradeSplashInterface {

    private View mLlView;
    private TextView mTvTitle;
    private ProgressBar pb_propress_bar;
    private TextView tv_left, tv_right;
    /**
     * Bytes already on disk when a zip download resumes; added to every progress value.
     */
    private int mLoadedSize;
    /**
     * Total size in bytes; both the bar's maximum and the divisor for percentages.
     */
    private long mFFileSize;
    private UpgradeVersionController.ErrorDialogListener mListener;
    /**
     * Response code passed back to the listener when the continue button is clicked.
     */
    private int mCode;
    /**
     * mSubstring holds the percent that was shown when a resumed download failed, without its
     * trailing percent sign.
     */
    private String mRightText, mSubstring;
    private TextView netNext;
    private ClientEngine2 clientEngine2;
    private boolean isZipUpdate;
    /**
     * Set only on an unzip failure, so the next click reports APP_ZIPEXTRACTOR instead of mCode.
     */
    private boolean isZipFail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_dafy_splash, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        clientEngine2 = getClientEngine();
        mLlView = view.findViewById(R.id.ll_splash_down);
        mTvTitle = (TextView) view.findViewById(R.id.tv_dialog_top_title);
        pb_propress_bar = (ProgressBar) view.findViewById(R.id.splash_pb_propress_bar);
        tv_left = (TextView) view.findViewById(R.id.tv_left);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        netNext = (TextView) view.findViewById(R.id.tv_splash_next);

        TraceInfoManager.uploadPageTraceInfo(this,"splash","启动页","");
        RelativeLayout splash = (RelativeLayout) view.findViewById(R.id.dafy_rl_splash);
        netNext.setOnClickListener(this);
        init();
        initAnim(splash);
    }

    public void init() {
        // A null or empty result means nothing saved, and the client engine is left unconfigured
        // here.
        String initData = StreamUtil.readDataByName(UpgradeVersionController.app_init_path);
        if (!TextUtils.isEmpty(initData))
            initializeServiceKes(initData);
    }

    /**
     * A JSON error is printed and the remaining keys are skipped, yet initClientData still
     * receives the raw string. rootWindow and domain are required keys, because getString and
     * getJSONObject throw when either is missing, and the user id is restored from the engine's
     * stored lUserId value.
     */
    public void initializeServiceKes(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            ZiRuConstants.rootWindow = jsonObject.getString("rootWindow");
            clientEngine2.initServiceHostData(jsonObject.getJSONObject("domain").toString());
            clientEngine2.setServiceHostUserId(clientEngine2.loadData("lUserId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        clientEngine2.initClientData(result);
    }

    private void initAnim(View ll_center) {
        // Fades the splash layout from 10% to full opacity over 2000 ms; the upgrade check starts
        // only when this fade ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(2000);
        ll_center.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The form itself goes to the controller and to the frame-version request.
                UpgradeVersionController upgradeVersionController = new UpgradeVersionController(SplashZRForm.this);
                upgradeVersionController.sendRequest(SplashZRForm.this, UpgradeVersionController.REQUEST_FRAMEVERSION);
            }
        });
    }

    @Override
    public void updateProgressDialog(int progress) {
        // Progress counts bytes of this session on top of a resumed zip offset.
        int i = mLoadedSize + progress;
        if (i >= mFFileSize) {
            mTvTitle.setText("下载完成");
        }
        if (!TextUtils.isEmpty(mSubstring)) {
            // After a failed resumed download, updates are dropped until the percent passes the
            // one that was shown. With mSubstring 40, mFFileSize 1000 and mLoadedSize 300, a
            // progress of 50 gives 350 * 100 / 1000 = 35 and returns, while 150 gives 45 and goes
            // on; the 100L keeps this product in long arithmetic.
            if (!((mLoadedSize + progress) * 100L / mFFileSize > Integer.parseInt(mSubstring)))
                return;
            pb_propress_bar.setProgress(i);
            if (i < mFFileSize) {
                String percent = Utils.fmtPercent(i, mFFileSize);
                // A formatted 99 is shown as 100 and the title switches to the finished text.
                if(percent.equals("99")){
                    percent ="100";
                    mTvTitle.setText("下载完成");
                }
                tv_right.setText(percent + "%");
                // The loaded figure is rounded up to a tenth of a megabyte before formatting: i =
                // 1,100,000 gives 11,000,000 / 1,048,576 ≈ 10.49, ceil 11, divided by 10 is 1.1.
                tv_left.setText(Utils.formatOne(String.valueOf(Math.ceil(i * 10 / (1024.0 * 1024)) / 10)) + "M" + "/" + Utils.formatOne(String.valueOf((double) mFFileSize / (1024 * 1024))) + "M");
            } else if (i >= mFFileSize) {
                tv_right.setText("100%");
                tv_left.setText(Utils.formatOne(String.valueOf((double) mFFileSize / (1024 * 1024))) + "M" + "/" + Utils.formatOne(String.valueOf((double) mFFileSize / (1024 * 1024))) + "M");
            }
            return;
        }
        // Without a saved percent, the bar and labels follow every update.
        if (i < mFFileSize) {
            pb_propress_bar.setProgress(i);
            tv_right.setText(Utils.fmtPercent(i, mFFileSize) + "%");
            tv_left.setText(Utils.formatOne(String.valueOf(Math.ceil(i * 10 / (1024.0 * 1024)) / 10)) + "M" + "/" + Utils.formatOne(String.valueOf((double) mFFileSize / (1024 * 1024))) + "M");
        } else if (i >= mFFileSize) {
            tv_right.setText("100%");
            tv_left.setText(Utils.formatOne(String.valueOf((double) mFFileSize / (1024 * 1024))) + "M" + "/" + Utils.formatOne(String.valueOf((double) mFFileSize / (1024 * 1024))) + "M");
        }
    }

    @Override
    public void showDownloadProgressDialog(Activity mContext, int fileSize, int zipSize) {
        // A zipSize other than -1 resumes an earlier zip download: the bytes already present
        // become the offset and the labels keep their old text, while -1 starts from zeroed
        // labels.
        if (zipSize != -1) {
            mLoadedSize = zipSize;
            isZipUpdate = true;
        } else {
            tv_right.setText("0" + "%");
            tv_left.setText("0.0" + "M" + "/" + Utils.formatOne(String.valueOf((double) fileSize / (1024 * 1024))) + "M");
        }
        mTvTitle.setText("下载中...");
        mFFileSize = fileSize;
        // The size is cast to int for the bar's maximum; updateProgressDialog sets the bar in the
        // same byte units.
        pb_propress_bar.setMax((int) mFFileSize);
        mLlView.setVisibility(View.VISIBLE);
    }

    @Override
    public void startExtractZip() {
    }

    @Override
    public void showNetErrorDialog(int respCode, UpgradeVersionController.ErrorDialogListener listener) {
        // Cleared on every error, so only an unzip failure sets it again.
        isZipFail = false;
        mListener = listener;
        // This code takes the unzip-failure path. It resets progress to zero and sets isZipFail,
        // so the next button click reports APP_ZIPEXTRACTOR to the listener, which downloads the package again.
        if (respCode == UpgradeVersionController.APP_ZIPEXTRACTOR) {
            mLlView.setVisibility(View.VISIBLE);
            isZipFail = true;
            mTvTitle.setText("解压失败...");
            netNext.setVisibility(View.VISIBLE);
            netNext.setText("继续下载");
            String printSize = KBMUtil.getPrintSize(mFFileSize);
            tv_left.setText("0.0" + "M" + "/" + printSize);
            tv_right.setText("0" + "%");
            pb_propress_bar.setProgress(0);
        } else {
            mTvTitle.setText("下载出错...");
            netNext.setVisibility(View.VISIBLE);
            netNext.setText("继续下载");
            mCode = respCode;
            // Only resumed zip downloads record the percent shown; tv_right text such as 40%
            // becomes mSubstring 40, which updateProgressDialog then uses as a floor.
            if (isZipUpdate) {
                mRightText = tv_right.getText().toString();
                int length = mRightText.length();
                mSubstring = mRightText.substring(0, length - 1);
            }
        }

    }

    @Override
    public void shouQuitView(int respCode, String fileSize, UpgradeVersionController.ErrorDialogListener listener) {
        tv_left.setText("0.0" + "M" + "/" + fileSize);
        tv_right.setText("0" + "%");
        mLlView.setVisibility(View.VISIBLE);
        mTvTitle.setText("暂停下载...");
        mLlView.setVisibility(View.VISIBLE);
        netNext.setVisibility(View.VISIBLE);
        netNext.setText("继续下载");
        mListener = listener;
        mCode = respCode;
    }

    @Override
    public void hideProgressDialog() {
        mTvTitle.setText("资源解压中, 不消耗流量...");
    }


    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onClick(View v) {
        mTvTitle.setText("下载中...");
        netNext.setVisibility(View.GONE);
        if (isZipFail) {
            mCode = UpgradeVersionController.APP_ZIPEXTRACTOR;
            mListener.onclick(mCode);
        } else {
            mListener.onclick(mCode);
        }
    }
}
