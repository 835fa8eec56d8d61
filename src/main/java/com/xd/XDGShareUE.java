package com.xd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xd.sdk.sharing.XDGSharing;
import com.xd.sdk.sharing.base.ISharePlatformParam;
import com.xd.sdk.sharing.base.SharePlatformType;
import com.xd.sdk.sharing.callback.XDGShareCallback;
import com.xd.sdk.sharing.impl.douyin.DouYinShareParam;
import com.xd.sdk.sharing.impl.facebook.FacebookShareParam;
import com.xd.sdk.sharing.impl.ins.InstagramShareParam;
import com.xd.sdk.sharing.impl.kwai.KuaiShouShareParam;
import com.xd.sdk.sharing.impl.line.LineShareParam;
import com.xd.sdk.sharing.impl.qq.QQShareParam;
import com.xd.sdk.sharing.impl.sina.WeiboShareParam;
import com.xd.sdk.sharing.impl.taptap.TapTapShareParam;
import com.xd.sdk.sharing.impl.tiktok.TikTokShareParam;
import com.xd.sdk.sharing.impl.twitter.TwitterShareParam;
import com.xd.sdk.sharing.impl.wx.WeChatShareParam;
import com.xd.sdk.sharing.impl.xhs.XhsShareParam;
import com.xd.sdk.sharing.util.ShareInternalUtility;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Static bridge called from native code. Each share_* method builds one platform's parameter
 * object and hands it to share(). The outcome comes back through the nativeOn* methods, tagged
 * with the caller's callbackID.
 */
public class XDGShareUE {

    /**
     * isAppInstalled return whether app of passed share platform type is installed or not<br/>
     *
     * @param activity Activity Object
     * @param shareTypeID share platform type
     * @return Returns Whether app of passed share platform type is installed or not
     */
    public static boolean isAppInstalled(Activity activity, int shareTypeID) {
        // An ID with no matching platform type gives null here, so an unknown ID reports false
        // instead of throwing.
        SharePlatformType type = ShareInternalUtility.getSharePlatformByType(shareTypeID);
        if (type != null) {
            return XDGSharing.isAppInstalled(activity, type);
        }
        return false;
    }


    // ============= callback ================
    native public static void nativeOnFailed(int errCode, @NotNull String message, int callbackID);
    /**
     * These native methods are bound through JNI by package, class, name and signature. Renaming
     * them, moving the class or changing a parameter type breaks the link to the native side when
     * they are called.
     */
    native public static void nativeOnCancel(int callbackID);
    native public static void nativeOnSuccess(int callbackID);


    /**
     * share 通用分享方法<br/>
     * cpp 通过 nativeOn 开头方法回调<br/>
     * callbackID 传递给 nativeOn, 回调时 nativeOn 首个参数
     *
     * @param activity Activity 对象
     * @param shareParam Share Param, 分享内容
     * @param callbackID 回调函数 id <br/>
     */
    private static void share(
            final Activity activity,
            final ISharePlatformParam shareParam,
            final int callbackID) {
        // The SDK call is posted to the main looper, so the SDK always starts the share on the
        // main thread, whatever thread native code called from. share() returns at once, so every
        // share_* method is non-blocking and the result is known only when a nativeOn* call
        // arrives.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // callbackID is captured unchanged and passed back on each outcome, so native code
                // can match replies to its requests. This class keeps no table of pending IDs and
                // does not check for duplicates.
                XDGSharing.share(activity, shareParam, new XDGShareCallback() {
                    @Override
                    public void onFailed(int code, @NotNull String msg) {
                        // The failure code and message are forwarded exactly as the SDK reports
                        // them.
                        nativeOnFailed(code, msg, callbackID);
                    }

                    @Override
                    public void onCancel() {
                        nativeOnCancel(callbackID);
                    }

                    @Override
                    public void onSuccess() {
                        nativeOnSuccess(callbackID);
                    }
                });
            }
        });
    }

    /**
     * share_DouYin 抖音分享<br/>
     * 支持图片、纯文本或视频的分享, 用哪个参数不填会自动识别<br/>
     *
     * @param activity Activity 对象
     * @param callbackID  回调函数 id, 用于 nativeOn 回调过来
     * @param contentText 文本内容, 与其他两个参数, 选一个设置, 三选一
     * @param imageUri 图片内容 uri 规则与 WX 的一致, 见 share_WeChat 方法的注释说明
     * @param imageData 图片内容 Data, 与其他两个参数, 选一个设置, 三选一
     * @param videoPath 视频路径, 与其他两个参数, 选一个设置, 三选一
     */
    public static void share_DouYin(
            final Activity activity,
            final int callbackID,
            final String contentText,
            final String imageUri,
            final byte[] imageData,
            final String videoPath) {
        // Every setter is called, including with null arguments. Which of text, image URI, image
        // data or video is shared is decided by the builder and the SDK, not here. Callers should
        // set one content kind and pass null for the rest.
        DouYinShareParam shareParam = DouYinShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUri)
                .setImageData(imageData)
                .setVideoUrl(videoPath)
                .build();
        share(activity, shareParam, callbackID);
    }

    /**
     * share_Facebook Facebook 分享方法<br/>
     * 支持 图片、视频、链接分享, <br/>
     *
     * @param activity Activity 对象
     * @param callbackID  回调函数 id, 用于 nativeOn 回调过来
     * @param imageUri 图片内容 uri 规则与 WX 的一致, 见 share_WeChat 方法的注释说明
     * @param imageData 图片内容 Data, 与其他两个参数, 选一个设置, 三选一
     * @param videoPath 视频路径, 与其他两个参数, 选一个设置, 三选一
     * @param url 链接, 可选项
     * @param description 描述, 可选项
     */
    public static void share_Facebook(
            final Activity activity,
            final int callbackID,
            final String imageUri,
            final byte[] imageData,
            final String videoPath,
            final String url,
            final String description) {
        // description is forwarded as the link summary. There are no checks here that only one of
        // image URI, image data or video is set.
        FacebookShareParam shareParam = FacebookShareParam.newBuilder()
                .setImageUrl(imageUri)
                .setImageData(imageData)
                .setVideoUrl(videoPath)
                .setLinkUrl(url)
                .setLinkSummary(description)
                .build();
        share(activity, shareParam, callbackID);
    }

    /**
     * share_Instagram Instagram 分享<br/>
     * 支持图片、纯文本或视频的分享, 用哪个参数不填会自动识别<br/>
     *
     * @param activity    Activity 对象
     * @param callbackID  回调函数 id <br/>
     * @param contentText 文本内容, 与其他两个参数, 选一个设置, 三选一
     * @param imageUri 图片内容 uri 规则与 WX 的一致, 见 share_WeChat 方法的注释说明
     * @param imageData   图片内容 Data, 与其他两个参数, 选一个设置, 三选一
     * @param videoPath   视频路径, 与其他两个参数, 选一个设置, 三选一
     */
    public static void share_Instagram(
            final Activity activity,
            final int callbackID,
            final String contentText,
            final String imageUri,
            final byte[] imageData,
            final String videoPath) {
        // Same forwarding as the DouYin method: all four content fields are passed as given, and
        // choosing among them is left to the builder.
        InstagramShareParam shareParam = InstagramShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUri)
                .setImageData(imageData)
                .setVideoUrl(videoPath)
                .build();
        share(activity, shareParam, callbackID);
    }

    /**
     * share_KuaiShou 快手分享<br/>
     * 支持图片、纯文本或视频的分享, 用哪个参数不填会自动识别<br/>
     *
     * @param activity    Activity 对象
     * @param callbackID     回调函数 id <br/>
     * @param contentText    文本内容, 与其他两个参数, 选一个设置, 三选一
     * @param imageUri 图片内容 uri, 规则与 WX 的一致, 见 share_WeChat 方法的注释说明
     * @param imageData      图片内容 Data, 与其他两个参数, 选一个设置, 三选一
     * @param videoPath      视频路径, 与其他两个参数, 选一个设置, 三选一
     * @param tags           标签, 可选项
     */
    public static void share_KuaiShou(
            final Activity activity,
            final int callbackID,
            final String contentText,
            final String imageUri,
            final byte[] imageData,
            final String videoPath,
            final String[] tags) {
        // A null array is passed on as a null list, while an empty array becomes an empty list.
        List<String> tagList = null;
        if (tags != null) {
            // Arrays.asList wraps the caller's array without copying and returns a fixed-size
            // list. Later writes into tags show through, and add or remove on this list throws.
            tagList = Arrays.asList(tags);
        }
        KuaiShouShareParam shareParam = KuaiShouShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUri)
                .setImageData(imageData)
                .setVideoUrl(videoPath)
                .setTags(tagList)
                .build();
        share(activity, shareParam, callbackID);
    }

    /**
     * share_Line Line 分享<br/>
     * 支持图片、纯文本或链接的分享, 用哪个参数不填会自动识别<br/>
     *
     * @param activity    Activity 对象
     * @param callbackID  回调函数 id <br/>
     * @param contentText 文本内容, 与其他两个参数, 选一个设置, 三选一
     * @param imageUri 图片内容 uri, 规则与 WX 的一致, 见 share_WeChat 方法的注释说明
     * @param imageData   图片内容 Data, 与其他两个参数, 选一个设置, 三选一
     * @param url         链接, 可选项
     */
    public static void share_Line(
            final Activity activity,
            final int callbackID,
            final String contentText,
            final String imageUri,
            final byte[] imageData,
            final String url) {
        // The link URL is forwarded alongside whichever of text or image is set. Nothing here
        // makes them exclusive.
        LineShareParam shareParam = LineShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUri)
                .setImageData(imageData)
                .setLinkUrl(url)
                .build();
        share(activity, shareParam, callbackID);
    }

    /**
     * share_QQ 腾讯 QQ 分享方法<br/>
     * 支持 图片、视频、链接分享, <br/>
     *
     * @param activity  Activity 对象
     * @param callbackID 回调函数 id, 用于 nativeOn 回调过来
     * @param sceneType 打开分享 的 类型, 见 QQShareParamSceneType
     * @param contentText 纯文本标题, 有此项, 则不能是链接与 图片,视频 一起使用
     * @param imageUri 图片内容 uri, 规则与 WX 的一致, 见 share_WeChat 方法的注释说明
     * @param imageData 图片内容 Data, 与其他两个参数, 选一个设置, 三选一
     * @param videoPath 视频路径, 与其他两个参数, 选一个设置, 三选一
     * @param url 链接, 可选项
     * @param linkTitle 在有链接时, 链接分享的标题, 必传
     * @param linkSummary 链接的描述, 只允许链接传递, 可选
     * @param linkThumbUri 链接的缩略图, 支持urlTo . , 只允许链接传递, 可选
     * @param linkThumbData 链接的缩略图, 支持urlTo . , 只允许链接传递, 可选
     */
    public static void share_QQ(
            final Activity activity,
            final int callbackID,
            final int sceneType,
            final String contentText,
            final String imageUri,
            final byte[] imageData,
            final String videoPath,
            final String url,
            final String linkTitle,
            final String linkSummary,
            final String linkThumbUri,
            final byte[] linkThumbData) {
        // sceneType is passed through without a range check, so valid values are the ones the QQ
        // parameter type defines. Per the Javadoc, link title, summary and thumbnails only apply
        // when url is set.
        QQShareParam shareParam = QQShareParam.newBuilder()
                .setSceneType(sceneType)
                .setContentText(contentText)
                .setImageUrl(imageUri)
                .setImageData(imageData)
                .setVideoUrl(videoPath)
                .setLinkUrl(url)
                .setLinkTitle(linkTitle)
                .setLinkSummary(linkSummary)
                .setLinkThumbUri(linkThumbUri)
                .setLinkThumbData(linkThumbData)
                .build();
        share(activity, shareParam, callbackID);
    }

    /**
     * share_TapTap TapTap 分享<br/>
     * 只支持图片、文本分享,  只支持文本, 请将两张图都设置为 null<br/>
     *
     * @param activity Activity 对象
     * @param callbackID  回调函数 id <br/>
     * @param title 标题, 只支持中国版, 可选项
     * @param contentText 文本内容
     * @param imageUri 图片内容 uri 规则与 WX 的一致, 见 share_WeChat 方法的注释说明, 与其他一个参数, 选一个设置, 二选一
     * @param imageData 图片内容 Data, 与其他一个参数, 选一个设置, 二选一
     * @param appId 选中的游戏 appId, 只支持中国版, 可选
     * @param groupLabelID 分组 id, 只支持中国版, 可选
     * @param hashtagIDs #话题id列表，最多5个，对应帖子详情右侧展示，#话题1# #话题2#逗号分隔，话题ID需要转换成整数，多个ID之间用英文逗号「,」分隔，例如「123,456」，可选
     * @param failUrl 分享失败时使用的链接
     */
    public static void share_TapTap(
            final Activity activity,
            final int callbackID,
            final String title,
            final String contentText,
            final String imageUri,
            final byte[] imageData,
            final String appId,
            final String groupLabelID,
            final String hashtagIDs, final String failUrl) {
        // hashtagIDs stays one comma-separated string, e.g. "123,456". It is forwarded without
        // being parsed or counted, so the five-tag limit is not enforced here.
        TapTapShareParam shareParam = TapTapShareParam.newBuilder()
                .setTitle(title)
                .setContentText(contentText)
                .setImageUrl(imageUri)
                .setImageData(imageData)
                .setAppId(appId)
                .setGroupLabelId(groupLabelID)
                .setHashtagIds(hashtagIDs)
                .setFailUrl(failUrl)
                .build();
        share(activity, shareParam, callbackID);
    }

    /**
     * share_TikTok TikTok 分享<br/>
     * 参数互斥,只能单一传递<br/>
     * 支持:图片,视频,文本<br/>
     *
     * @param activity Activity 对象
     * @param callbackID 回调函数 id, 用于 nativeOn 回调过来
     * @param contentText 文本内容, 与其他两个参数, 选一个设置, 三选一
     * @param imageUri 图片内容 uri, 规则与 WX 的一致, 见 share_WeChat 方法的注释说明
     * @param imageData 图片内容 Data, 与其他两个参数, 选一个设置, 三选一
     * @param videoPath 视频路径, 与其他两个参数, 选一个设置, 三选一
     */
    public static void share_TikTok(
            final Activity activity,
            final int callbackID,
            final String contentText,
            final String imageUri,
            final byte[] imageData,
            final String videoPath) {
        // Per the Javadoc these fields are mutually exclusive, but all are forwarded as given.
        // Picking one is left to the builder.
        TikTokShareParam shareParam = TikTokShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUri)
                .setImageData(imageData)
                .setVideoUrl(videoPath)
                .build();
        share(activity, shareParam, callbackID);
    }

    /**
     * share_Twitter Twitter 分享方法<br/>
     * 参数互斥,只能单一传递<br/>
     * 支持:图片,链接,文本<br/>
     *
     * @param activity Activity 对象
     * @param callbackID 回调函数 id, 用于 nativeOn 回调过来
     * @param contentText 纯文本标题, 有此项, 则不能是链接与 图片 一起使用
     * @param imageUri 图片内容 uri 规则与 WX 的一致, 见 share_WeChat 方法的注释说明
     * @param imageData 图片内容 Data, 与其他两个参数, 选一个设置, 三选一
     * @param linkUrl 链接, 与其他两个参数, 选一个设置, 三选一
     */
    public static void share_Twitter(
            final Activity activity,
            final int callbackID,
            final String contentText,
            final String imageUri,
            final byte[] imageData,
            final String linkUrl) {
        // Text, image and link are forwarded together. The exclusivity in the Javadoc is not
        // enforced here.
        TwitterShareParam shareParam = TwitterShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUri)
                .setImageData(imageData)
                .setLinkUrl(linkUrl)
                .build();
        share(activity, shareParam, callbackID);
    }

    /**
     * share_WeChat 微信分享方法<br/>
     * 支持 图片、链接<br/>
     * !!!!!!!!!!!!!!!!!注意 分享 QQ, 微信的图片数据(data)与图片路径(uri)二者传一即可!!!!!!!!!!!!!!!!!
     * !!!!!!!!!!!!!!!!!不可同时都传递, 分享链接, 只传递 链接标题即可!!!!!!!!!!!!!!!!!
     *
     * @param activity  Activity 对象
     * @param callbackID 回调函数 id, 用于 nativeOn 回调过来
     * @param sceneType 打开分享 的 类型, 见 XDGShareConst
     * @param contentText 纯文本标题, 有此项, 则不能是链接与 图片 一起使用
     * @param imageUri 图片内容 uri, 与 imageData 二者只选一个传递给 share_WeChat, 支持 http(s), file:// , 或虚幻 file:,  content://
     * @param imageData 图片内容 Data, 与 imageUri 使用, 只选一个传递给 share_WeChat
     * @param linkUrl 链接, 可选项
     * @param linkTitle 在有链接时, 链接分享的标题, 必传
     * @param linkSummary 链接的描述, 只允许链接传递, 可选
     * @param linkThumbUri 链接的缩略图, 支持urlTo . , 只允许链接传递, 可选
     * @param linkThumbData 链接的缩略图, data 数据. , 只允许链接传递, 与 linkThumbUri 二选一
     */
    public static void share_WeChat(
            final Activity activity,
            final int callbackID,
            final int sceneType,
            final String contentText,
            final String imageUri,
            final byte[] imageData,
            final String linkUrl,
            final String linkTitle,
            final String linkSummary,
            final String linkThumbUri,
            final byte[] linkThumbData) {

        // sceneType is forwarded without a check. Image URI and image data, and likewise
        // linkThumbUri and linkThumbData, are pairs where only one should be non-null. Both values
        // of each pair are forwarded here as given.
        WeChatShareParam shareParam = WeChatShareParam.newBuilder()
                .setSceneType(sceneType)
                .setContentText(contentText)
                .setImageUrl(imageUri)
                .setImageData(imageData)
                .setLinkUrl(linkUrl)
                .setLinkTitle(linkTitle)
                .setLinkSummary(linkSummary)
                .setLinkThumbUri(linkThumbUri)
                .setLinkThumbData(linkThumbData)
                .build();
        share(activity, shareParam, callbackID);
    }


    /**
     * share_Weibo 微博分享方法<br/>
     * 支持图片视频或者纯文本分享<br/>
     * 用哪个参数不填会自动识别
     *
     * @param activity         Activity 对象
     * @param callbackID         回调函数 id <br/>
     * @param contentText         contentText A text message <br/>
     * @param imageUri  图片内容 uri, <br/>
     *                            参与判断是否分享图片<br/>
     *                            支持 content:// file:// assets:// http: 协议
     * @param imageData           A binary data as an image object added to message
     * @param videoPath           视频路径
     */
    public static void share_Weibo(
            final Activity activity,
            final int callbackID,
            final String contentText,
            final String imageUri,
            final byte[] imageData,
            final String videoPath,
            final String superGroupName,
            final String superGroupSection,
            final String superGroupExtras) {
        // The super group name, section and extras are forwarded as plain strings along with the
        // content, without validation.
        WeiboShareParam shareParam = WeiboShareParam.newBuilder()
                .setContentText(contentText)
                .setImageUrl(imageUri)
                .setImageData(imageData)
                .setVideoUrl(videoPath)
                .setSuperGroupName(superGroupName)
                .setSuperGroupSection(superGroupSection)
                .setSuperGroupExtras(superGroupExtras)
                .build();
        share(activity, shareParam, callbackID);
    }

    /**
     * share_XHS 小红书分享<br/>
     * 支持图片、文本或视频的分享, 用哪个参数不填会自动识别<br/>
     *
     * @param activity    Activity 对象
     * @param callbackID     回调函数 id <br/>
     * @param title       标题, 视频时支持, <br/>
     * @param contentText  文本内容, 与其他两个参数, 选一个设置, 三选一
     * @param imageUri 图片内容 uri, 规则与 WX 的一致, 见 share_WeChat 方法的注释说明
     * @param imageData    图片内容 Data, 与其他两个参数, 选一个设置, 三选一
     * @param videoPath    视频路径, 与其他两个参数, 选一个设置, 三选一
     */
    public static void share_XHS(
            final Activity activity,
            final int callbackID,
            final String title,
            final String contentText,
            final String imageUri,
            final byte[] imageData,
            final String videoPath
    ) {
        // title is forwarded for every content kind, though per the Javadoc only video shares use
        // it.
        XhsShareParam shareParam = XhsShareParam.newBuilder()
                .setTitle(title)
                .setContentText(contentText)
                .setImageUrl(imageUri)
                .setImageData(imageData)
                .setVideoUrl(videoPath)
                .build();
        share(activity, shareParam, callbackID);
    }
}
