/*
 * Mutable holder for one share request and its outcome. ShareController fills in the link, title,
 * thumbnail, description, job id, platform list and direct flag from the JS request, and its share
 * callbacks then add the result code and the platform name that go back to JS. Every field starts
 * as null or false, and each accessor is a plain get or set.
 */
package com.evtalio.umshare;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

/**
 * 分享
 *
 */
public class ShareBean {

    /**
     * 分享链接
     */
    private String shareUrl;
    /**
     * 标题
     */
    private String shareTitle;
    /**
     * 缩略图
     */
    private String shareImage;
    /**
     * 描述信息
     */
    private String shareDes;
    /**
     * 任务ID，原生不做处理，直接返回给js
     */
    private String strJob;
    /**
     * 要分享的平台
     */
    private ArrayList<SHARE_MEDIA> sharePlatforms;
    /**
     * 分享状态
     */
    private String nCode;
    /**
     * 是否直接分享      true -直接分享
     */
    private boolean isDirect;
    /**
     * 返回平台
     */
    private String returnPlatform;

    /**
     * Holds one of ShareController's platform strings, for example "wechatFriend" for WEIXIN; it
     * stays null for any other platform.
     */
    public String getReturnPlatform() {
        return returnPlatform;
    }

    public void setReturnPlatform(String returnPlatform) {
        this.returnPlatform = returnPlatform;
    }

    /**
     * ShareController's codes are "0" success, "1" failure, "2" user cancel, "3" unsupported or
     * denied, and "4" for an error whose message matches its check.
     */
    public String getnCode() {
        return nCode;
    }

    public void setnCode(String nCode) {
        this.nCode = nCode;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public String getShareDes() {
        return shareDes;
    }

    public void setShareDes(String shareDes) {
        this.shareDes = shareDes;
    }

    public String getStrJob() {
        return strJob;
    }

    public void setStrJob(String strJob) {
        this.strJob = strJob;
    }

    /**
     * Returns the stored list itself, so a change made by the caller also changes the bean.
     */
    public ArrayList<SHARE_MEDIA> getSharePlatforms() {
        return sharePlatforms;
    }

    public void setSharePlatforms(ArrayList<SHARE_MEDIA> sharePlatforms) {
        this.sharePlatforms = sharePlatforms;
    }

    public boolean isDirect() {
        return isDirect;
    }

    public void setDirect(boolean direct) {
        isDirect = direct;
    }
}
