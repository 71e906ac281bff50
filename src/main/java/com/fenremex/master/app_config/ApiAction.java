/*
 * Wraps each server endpoint in a static method that returns a parsed result object. Each method
 * fills a HashMap of form fields and posts it through HttpUtils to one of the URL constants. It
 * logs the raw response and turns the JSON into an entity class with the shared parse helper.
 * HttpUtils returns the response body as a String, so the request is done before the method
 * returns. Every method can return null when the response cannot be parsed, and getInvatationInfo
 * also returns null without sending anything when no user data is cached.
 */
package com.fenremex.master.app_config;

import com.alibaba.fastjson.JSON;
import com.fenremex.master.BaseApplication;
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.manager.UserAccountManager;
import com.fenremex.master.model.entity.AppointmentRcordInfo;
import com.fenremex.master.model.entity.BannerInfo;
import com.fenremex.master.model.entity.BaseResuInfo;
import com.fenremex.master.model.entity.CollectDetailInfo;
import com.fenremex.master.model.entity.CollectInfo;
import com.fenremex.master.model.entity.CommentCountInfo;
import com.fenremex.master.model.entity.InvatatinInfo;
import com.fenremex.master.model.entity.MessageDetailInfo;
import com.fenremex.master.model.entity.NoReadMessageCountInfo;
import com.fenremex.master.model.entity.ReneringsTypeInfo;
import com.fenremex.master.model.entity.SetImageInfo;
import com.fenremex.master.model.entity.SingleImageInfo;
import com.fenremex.master.model.entity.SystemMessageInfo;
import com.fenremex.master.model.entity.UpdataUserDataInfo;
import com.fenremex.master.model.entity.UserInfo;
import com.fenremex.master.model.entity.VersionInfo;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.SystemUtility;

import java.util.HashMap;
import java.util.Map;

/****
 * network request
 */
public class ApiAction {
    /**
     * Used only by parse's error log; the request methods log under the tag "this".
     */
    private static final String TAG = "ApiAction";
    private static final String BASEURL = "https://main.decor.example";
    /**
     * Every endpoint below except VERSION is built from this prefix, so changing BASEURL moves
     * them all together.
     */
    public static final String MAIN_URL = BASEURL + "/main";

    //Banner图
    public static final String BANNER_IMAGE = MAIN_URL + "/banner/findAll";

    //用户注册地址
    public static final String REGISTER = MAIN_URL + "/user/reg";

    //获取验证码
    public static final String VERIFY_CODE = MAIN_URL + "/user/sendsms";

    //登陆
    public static final String LOGIN = MAIN_URL + "/user/login";

    //推送的Token
    public static final String PUSH_TOKEN = MAIN_URL + "/token/getToken";

    //修改密码
    public static final String CHAGE_PWD = MAIN_URL + "/user/resetpwd";

    //取单图的类型
    public static final String SINGLE_XGT_TYPE = MAIN_URL + "/xgt/getSingleXgtType";

    //取套图的类型
    public static final String SUIT_XGT_TYPE = MAIN_URL + "/xgt/getSuitXgtType";

    //获取套图
    public static final String SUIT = MAIN_URL + "/xgt/suitXgt";

    //获取套图详情
    public static final String SUIT_XGT_DETAIL = MAIN_URL + "/xgt/suitXgtDetail";

    //获取单图
    public static final String SING_IMAGE = MAIN_URL + "/xgt/singleXgt";

    //修改头像
    public static final String UPDATA_HEAD = MAIN_URL + "/user/v/updHeadImg";

    //修改名字
    public static final String CHANGE_NAME = MAIN_URL + "/user/v/updName";

    //获取预约记录
    public static final String APPOINTMENT_RCORD = MAIN_URL + "/order/v/orderList";

    //获取评论次数
    public static final String CHECK_COMMENT = MAIN_URL + "/shifu/v/checkcomment";

    //提交评论
    public static final String REVIEWS = MAIN_URL + "/shifu/v/addcomment";

    //获取未读消息的条数
    public static final String NO_READ_MESSAGE = MAIN_URL + "/message/v/hasNoReadMsg";

    //设置密码
    public static final String SET_PASSWORD = MAIN_URL + "/user/v/updatepwd";

    //退出登陆
    public static final String LOGOUT = MAIN_URL + "/user/logout";

    //获取所有收藏列表
    public static final String MY_COLLECT = MAIN_URL + "/myCollect/v/getFirstList";

    //获取某类型下收藏列表
    public static final String COLLECT_LIST = MAIN_URL + "/myCollect/v/findByType";

    //系统消息列表
    public static final String SYSTEM_MESSAGE = MAIN_URL + "/message/v/selMessageAll";

    //系统消息详情
    public static final String MESSAGE_DETAIL = MAIN_URL + "/message/v/selMessage";

    //获取一条邀请文案
    public static final String INVATATION = MAIN_URL + "/myInvite/v/invatation";

    //获取推荐的装修公司的列表
    public static final String MASTER = MAIN_URL + "/shifu/shifulist";

    //获取工程进度表
    public static final String TEAM = MAIN_URL + "/shifu/shifuschema";

    //城市列表
    public static final String CITYLIST = MAIN_URL + "/user/cityList";

    //版本更新
    public static final String VERSION = "http://www.mortgage.example/mortgage/version/checkVersionForOther";

    //反馈问题
    public static final String FEEDBACK = MAIN_URL + "/user/feedback";

    //获取邀请记录
    public static final String INVITELIST = MAIN_URL + "/myInvite/v/query";

    //领导带看
    public static final String LEADER_REC = MAIN_URL + "/myLeaderRec/v/add";

    //收藏效果图
    public static final String COLLECT_RENDERINGS = MAIN_URL + "/xgt/v/xgtCollect";

    //获取公司详情
    public static final String SFDETAILS = MAIN_URL + "/shifu/shifudetail";

    //评论回复
    public static final String COMMENT = MAIN_URL + "/shifu/comment";

    //对某个回复评论信息
    public static final String COMMENT_TEXT = MAIN_URL + "/shifu/commentext";

    //添加自己的评论回复
    public static final String ADD_COMMENTTEXT = MAIN_URL + "/shifu/v/addcommentext";

//_______________________选择装修公司的接口__________________________

    //选择装修类型
    public static final String ZXTYPE = MAIN_URL + "/order/selzxType";

    //选择装修风格
    public static final String ZXSTYLE = MAIN_URL + "/order/selzxStyle";

    //验证订单
    public static final String VALIDATE_ORDER = MAIN_URL + "/order/v/validateOrder";

    //获取店铺
    public static final String USEFUL = MAIN_URL + "/shifu/useful";

    //猜你喜欢
    public static final String GUESSLIKE = MAIN_URL + "/order/selxgt";

    //竞价
    public static final String ADDBID = MAIN_URL + "/order/v/addBid";


    /****
     * 获取套图详情
     */
    public static SetImageInfo getSuitImageDetai(String id){
        String content = null;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        // The suit id is sent as the single form field "id".
        content = HttpUtils.doPost(SUIT_XGT_DETAIL, params);
        Log.e("this", "content 套图详情= " + content);
        return parse(content, SetImageInfo.class);
    }

    /****
     * 套图的标签
     */
    public static ReneringsTypeInfo getSuitXGTType() {
        String content = null;
        content = HttpUtils.doPost(SUIT_XGT_TYPE);
        Log.e("this", "content 套图= " + content);
        return parse(content, ReneringsTypeInfo.class);
    }

    /****
     * 套图
     */
    public static SetImageInfo getSuitImage(int start, int count, String[] param) {
        // The assignment is overwritten by the doPost result before use, so the method's result
        // depends only on the response.
        String content = null;

        Map<String, Object> params = new HashMap<String, Object>();
        // param is positional and must hold at least four entries in the order style, type, area,
        // color; a shorter array throws ArrayIndexOutOfBoundsException before any request is made.
        params.put("style", param[0]);
        params.put("type", param[1]);
        params.put("area", param[2]);
        params.put("color", param[3]);
        // start and count page the result list and are boxed from int into the Object-valued map.
        params.put("start", start);
        params.put("count", count);
        content = HttpUtils.doPost(SUIT, params);
        Log.e("this", "content 套图所有= " + content);
        return parse(content, SetImageInfo.class);
    }

    /****
     * 单图
     */
    public static SingleImageInfo getSingeImage(int start, int count, String[] param) {
        String content = null;

        Map<String, Object> params = new HashMap<String, Object>();
        // Also reads four positional entries, but indices 1 and 2 go to "space" and "part",
        // whereas getSuitImage sends them as "type" and "area", so the same filter array cannot
        // serve both calls.
        params.put("style", param[0]);
        params.put("space", param[1]);
        params.put("part", param[2]);
        params.put("color", param[3]);
        params.put("start", start);
        params.put("count", count);
        content = HttpUtils.doPost(SING_IMAGE, params);
        Log.e("this", "content 单图所有= " + content);
        return parse(content, SingleImageInfo.class);
    }

    /**
     * 单图筛选条件
     */
    public static ReneringsTypeInfo getSingleXGTType(String space, String part) {
        String content = null;
        Map<String, Object> params = null;
        // The string "0" means no filter for that dimension. Example: space="3", part="0" sends
        // only space=3, and space="0", part="5" sends only part=5; a null argument throws
        // NullPointerException from equals.
        if (!space.equals("0") && !part.equals("0")) {

            params = new HashMap<String, Object>();
            params.put("space", space);
            params.put("part", part);
        } else if (!space.equals("0")) {

            params = new HashMap<String, Object>();
            params.put("space", space);
        } else if (!part.equals("0")) {

            params = new HashMap<String, Object>();
            params.put("part", part);
        }
        // When both arguments are "0", no branch runs and params is still null here, so doPost
        // receives a null map instead of an empty one.
        content = HttpUtils.doPost(SINGLE_XGT_TYPE, params);

        // The log line includes both filter values so the response can be matched to the request.
        Log.e("this", "content 单图  space= " + space + "   part=" + part + "content=" + content);

        return parse(content, ReneringsTypeInfo.class);
    }

    /**
     * Banner图
     */
    public static BannerInfo getBannerImage() {
        String content = null;
        content = HttpUtils.doPost(BANNER_IMAGE);
        Log.e("this", "content Banner图= " + content);
        return parse(content, BannerInfo.class);
    }

    /****
     * 用户注册
     */
    public static UserInfo register(String mobile, String pwd, String name,
                                    String verifyCode, String invitationCode) {
        String content = null;
        Map<String, Object> params = new HashMap<String, Object>();
        // userType is fixed at 1 here, and also in getVerifyCode, doLogin and doChagePwd.
        params.put("userType", 1);
        params.put("mobile", mobile);
        params.put("pwd", pwd);
        params.put("name", name);
        params.put("verifyCode", verifyCode);
        params.put("invitationCode", invitationCode);
        content = HttpUtils.doPost(REGISTER, params);
        Log.e("this", "content 用户注册= " + content);
        return parse(content, UserInfo.class);
    }

    /**
     * Requests an SMS code for mobile; type is forwarded unchanged as "flag".
     */
    public static BaseResuInfo getVerifyCode(String mobile, int type) {
        String content = null;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userType", 1);
        params.put("mobile", mobile);
        params.put("flag", type);
        content = HttpUtils.doPost(VERIFY_CODE, params);
        Log.e("this", "content 验证码=草泥马 " + content);
        return parse(content, BaseResuInfo.class);
    }

    /**
     * Sends mobile and password and parses the reply into the same UserInfo type that register
     * returns.
     */
    public static UserInfo doLogin(String mobile, String pwd) {
        String content = null;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userType", 1);
        params.put("mobile", mobile);
        params.put("pwd", pwd);
        content = HttpUtils.doPost(LOGIN, params);
        Log.e("this", "content 登录= " + content);
        return parse(content, UserInfo.class);
    }

    /**
     * Resets the password by mobile and SMS verify code; setPassowrd instead changes it by
     * checking the old password.
     */
    public static BaseResuInfo doChagePwd(String mobile, String pwd, String verifyCode) {
        String content = null;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userType", 1);
        params.put("mobile", mobile);
        params.put("pwd", pwd);
        params.put("verifyCode", verifyCode);
        content = HttpUtils.doPost(CHAGE_PWD, params);
        Log.e("this", "content 修改密码= " + content);
        return parse(content, BaseResuInfo.class);
    }

    /**
     * Collects an image; width and height go with the URL, and field and type are forwarded
     * unchanged.
     */
    public static BaseResuInfo collectRenderings(String title, String url, int type, int imgWidth, int imgHeight, String field) {
        String content = null;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("title", title);
        params.put("url", url);
        params.put("type", type);
        params.put("field", field);
        params.put("imgWidth", imgWidth);
        params.put("imgHeight", imgHeight);
        content = HttpUtils.doPost(COLLECT_RENDERINGS, params);
        Log.e("this", "content 收藏= " + content);
        return parse(content, BaseResuInfo.class);
    }

    /**
     * headImg is sent as given; the reply is parsed into UpdataUserDataInfo, like changeName.
     */
    public static UpdataUserDataInfo updataHeadIcon(String headImg) {
        String content = null;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("headImg", headImg);
        content = HttpUtils.doPost(UPDATA_HEAD, params);
        Log.e("this", "content 更新头像= " + content);
        return parse(content, UpdataUserDataInfo.class);
    }

    public static UpdataUserDataInfo changeName(String name) {
        String content = null;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        content = HttpUtils.doPost(CHANGE_NAME, params);
        Log.e("this", "content 换名字= " + content);
        return parse(content, UpdataUserDataInfo.class);
    }

    /**
     * Sends no form fields, so the server decides whose records to return.
     */
    public static AppointmentRcordInfo getAppointmentRcord() {
        String content = null;

        content = HttpUtils.doPost(APPOINTMENT_RCORD);
        Log.e("this", "content 预约记录= " + content);
        return parse(content, AppointmentRcordInfo.class);
    }

    /**
     * Fetches the comment count for the given uid, which doReviews also takes.
     */
    public static CommentCountInfo checkCmment(String uid) {
        String content = null;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        content = HttpUtils.doPost(CHECK_COMMENT, params);
        Log.e("this", "content 点评次数= " + content);
        return parse(content, CommentCountInfo.class);
    }

    /**
     * Submits a review; imgFiles is one String, and the three star ratings are sent as separate
     * int fields without range checks.
     */
    public static BaseResuInfo doReviews(String uid, String comment, String imgFiles, int linkStar, int serveStar, int timeStar) {
        String content = null;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("comment", comment);
        params.put("imgFiles", imgFiles);
        params.put("linkStar", linkStar);
        params.put("serveStar", serveStar);
        params.put("timeStar", timeStar);
        content = HttpUtils.doPost(REVIEWS, params);
        Log.e("this", "content 点评= " + content);
        return parse(content, BaseResuInfo.class);
    }

    /**
     * Sends no form fields and parses the reply into NoReadMessageCountInfo.
     */
    public static NoReadMessageCountInfo getNoReadMessageCount() {
        String content = null;

        content = HttpUtils.doPost(NO_READ_MESSAGE);
        Log.e("this", "content 未读条数= " + content);
        return parse(content, NoReadMessageCountInfo.class);
    }

    /**
     * Argument order is new password first, then old; swapping them still sends a valid request
     * with the values reversed.
     */
    public static BaseResuInfo setPassowrd(String newpwd, String oldpwd) {
        String content = null;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("newpwd", newpwd);
        params.put("oldpwd", oldpwd);
        content = HttpUtils.doPost(SET_PASSWORD, params);
        Log.e("this", "content 设置密码= " + content);
        return parse(content, BaseResuInfo.class);
    }

    /**
     * Posts with no fields; local login state is not changed here.
     */
    public static BaseResuInfo doLogout() {
        String content = null;

        content = HttpUtils.doPost(LOGOUT);
        Log.e("this", "content 退出登陆= " + content);
        return parse(content, BaseResuInfo.class);
    }

    /**
     * Pages through all collections using start and pageSize; getCollectList adds "type" to narrow
     * them to one kind.
     */
    public static CollectInfo getMyCollect(int start, int pageSize) {
        String content = null;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("start", start);
        params.put("pageSize", pageSize);
        content = HttpUtils.doPost(MY_COLLECT, params);
        Log.e("this", "content 所有收藏列表= " + content);
        return parse(content, CollectInfo.class);
    }

    public static CollectDetailInfo getCollectList(int start, int pageSize, int type) {
        String content = null;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("start", start);
        params.put("pageSize", pageSize);
        params.put("type", type);
        content = HttpUtils.doPost(COLLECT_LIST, params);
        Log.e("this", "content 收藏列表= " + content);
        return parse(content, CollectDetailInfo.class);
    }

    /**
     * Unlike the other paged calls, this takes pageSize before pageIndex and sends pageIndex
     * rather than start.
     */
    public static SystemMessageInfo getSystemMessageList(int pageSize, int pageIndex) {
        String content = null;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageSize", pageSize);
        params.put("pageIndex", pageIndex);
        content = HttpUtils.doPost(SYSTEM_MESSAGE, params);
        Log.e("this", "content 系统消息= " + content);
        return parse(content, SystemMessageInfo.class);
    }

    public static VersionInfo checkVersion(String pack) {
        String content = null;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pack", pack);
        params.put("type", "apk");
        // The current version code is read through BaseApplication.getInstance(), so this call
        // must run after the Application's onCreate has set the instance.
        params.put("vcode", SystemUtility.getVersionCode(BaseApplication.getInstance()));
        // The only request posted outside MAIN_URL; its host is given in full in VERSION.
        content = HttpUtils.doPost(VERSION, params);
        Log.e("this", "content 版本检测= " + content);
        return parse(content, VersionInfo.class);
    }

    /**
     * isRead is forwarded as an int exactly as given.
     */
    public static MessageDetailInfo getMessageDetail(int messageId, int isRead) {
        String content = null;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("messageId", messageId);
        params.put("isRead", isRead);
        content = HttpUtils.doPost(MESSAGE_DETAIL, params);
        Log.e("this", "content 消息详情= " + content);
        return parse(content, MessageDetailInfo.class);
    }

    public static InvatatinInfo getInvatationInfo() {
        String content = null;
        InvatatinInfo info=null;
        // Reads the cached login from UserAccountManager instead of taking arguments, so the
        // invite code and name come from the current user.
        UserInfo userInfo = UserAccountManager.getInstance().getUserInfo();
        // Without a cached user or its data, no request is made and info stays null.
        if (userInfo != null && userInfo.data != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("code", userInfo.data.myInvicode);
            params.put("name", userInfo.data.name);
            content = HttpUtils.doPost(INVATATION, params);
            Log.e("this", "content 获取邀请信息= " + content);
             // The parsed result is null on malformed JSON, just as when the guard above fails, so
             // callers cannot tell the two cases apart from the return value.
             info= parse(content, InvatatinInfo.class);
        }
        return info;
    }

    /**
     * Shared by every request method. Any exception from fastjson is caught and logged with the
     * raw content, and null is returned, so a parse failure never propagates and every caller must
     * check for null.
     */
    private static <T> T parse(String content, Class<T> clazz) {
        T t = null;
        try {
            t = JSON.parseObject(content, clazz);
        } catch (Exception e) {
            Log.e(TAG, "解析出错啦 :" + e + content);
        }
        return t;
    }

}
