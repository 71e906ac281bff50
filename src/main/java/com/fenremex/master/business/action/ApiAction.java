/*
 * Synchronous wrappers, one per server call. Each static method fills a parameter map, posts it
 * with HttpUtils.doPost to a fixed endpoint, logs the raw reply under the tag "this", and hands
 * the text to parse. parse uses fastjson to turn the JSON into the requested entity class.
 * Endpoint strings are built from MAIN_URL, inherited from BaseAction, except VERSION, which is a
 * full address on another host. No state is kept between calls; the only outside inputs are the
 * cached user read in getInvatationInfo and the application instance read in checkVersion.
 */
package com.fenremex.master.business.action;

import com.alibaba.fastjson.JSON;
import com.fenremex.master.app.BaseApplication;
import com.fenremex.master.business.manager.UserAccountManager;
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
import com.fenremex.master.support.http.HttpUtils;
import com.fenremex.master.support.utils.Log;
import com.fenremex.master.support.utils.SystemUtility;

import java.util.HashMap;
import java.util.Map;

public class ApiAction extends BaseAction {

    /**
     * Written as a full address rather than built from MAIN_URL, so changing BaseAction's host
     * does not move it.
     */
    public static final String VERSION = "http://www.loan-partner.example/mortgage/version/checkVersionForOther";

    public static final String VERIFY_CODE = MAIN_URL + "/user/sendsms";//发送短信
    public static final String REGISTER = MAIN_URL + "/user/reg";//用户注册接口地址
    public static final String LOGIN = MAIN_URL + "/user/login";//用户登录接口地址
    public static final String SET_PASSWORD = MAIN_URL + "/user/v/updatepwd";//修改密码
    public static final String CHAGE_PWD = MAIN_URL + "/user/resetpwd";//忘记密码
    public static final String LOGOUT = MAIN_URL + "/user/logout";//退出登录
    public static final String PUSH_TOKEN = MAIN_URL + "/token/getToken";//发送推送token
    public static final String BANNER_IMAGE = MAIN_URL + "/banner/findAll";//图片获取
    public static final String SING_IMAGE = MAIN_URL + "/xgt/singleXgt";//单图列表
    public static final String SUIT = MAIN_URL + "/xgt/suitXgt";//套图列表
    public static final String SUIT_XGT_TYPE = MAIN_URL + "/xgt/getSuitXgtType";//获取风格
    public static final String SINGLE_XGT_TYPE = MAIN_URL + "/xgt/getSingleXgtType";//获取分类
    public static final String SUIT_XGT_DETAIL = MAIN_URL + "/xgt/suitXgtDetail";//获得套图细节
    public static final String COLLECT_RENDERINGS = MAIN_URL + "/xgt/v/xgtCollect";//收藏效果图
    public static final String CHANGE_NAME = MAIN_URL + "/user/v/updName";//修改名字
    public static final String UPDATA_HEAD = MAIN_URL + "/user/v/updHeadImg";//修改头像
    public static final String APPOINTMENT_RCORD = MAIN_URL + "/order/v/orderList";//预约记录
    public static final String FEEDBACK = MAIN_URL + "/user/feedback";//意见反馈
    public static final String CHECK_COMMENT = MAIN_URL + "/shifu/v/checkcomment";  //查询剩余点评次数
    public static final String REVIEWS = MAIN_URL + "/shifu/v/addcomment"; //点评师傅
    public static final String GUESSLIKE = MAIN_URL + "/order/selxgt";   //猜你喜欢
    public static final String COMMENT_TEXT = MAIN_URL + "/shifu/commentext"; //师傅点评列表（只有文字点评）
    public static final String ADD_COMMENTTEXT = MAIN_URL + "/shifu/v/addcommentext"; //（只有文字点评）
    public static final String COMMENT = MAIN_URL + "/shifu/comment"; //师傅点评列表（有图点评）
    public static final String USEFUL = MAIN_URL + "/shifu/useful";   //点赞
    public static final String SFDETAILS = MAIN_URL + "/shifu/shifudetail";   //师傅详情
    public static final String TEAM = MAIN_URL + "/shifu/shifuschema";   //团队简介
    public static final String MASTER = MAIN_URL + "/shifu/shifulist";  //师傅列表
    public static final String ZXTYPE = MAIN_URL + "/order/selzxType";   //获取装修类型
    public static final String ZXSTYLE = MAIN_URL + "/order/selzxStyle";  //获取装修风格
    public static final String ADDBID = MAIN_URL + "/order/v/addBid";  //立即预约
    public static final String INVITELIST = MAIN_URL + "/myInvite/v/query"; //获取我邀请的人列表
    public static final String INVATATION = MAIN_URL + "/myInvite/v/invatation"; //获取邀请信息
    public static final String LEADER_REC = MAIN_URL + "/myLeaderRec/v/add";  //推荐组长
    public static final String CITYLIST = MAIN_URL + "/user/cityList";  //获取城市列表
    public static final String VALIDATE_ORDER = MAIN_URL + "/order/v/validateOrder"; //设计预约订单是否重复
    public static final String MY_COLLECT = MAIN_URL + "/myCollect/v/getFirstList";  //获取我的所有精选
    public static final String COLLECT_LIST = MAIN_URL + "/myCollect/v/findByType"; //登录后进入我的精选、效果图、报价、答案、攻略时候调用
    public static final String SYSTEM_MESSAGE = MAIN_URL + "/message/v/selMessageAll"; //查询系统消息列表
    public static final String MESSAGE_DETAIL = MAIN_URL + "/message/v/selMessage"; //查询消息列表详情
    public static final String NO_READ_MESSAGE = MAIN_URL + "/message/v/hasNoReadMsg"; //是否有未读消息

    /**
     * 获得单图分类，参数为 "0" 时不传
     */
    public static ReneringsTypeInfo getSingleXGTType(String space, String part) {
        String content;
        Map<String, Object> params = null;
        // "0" means no filter, and only values other than "0" are sent. For example, space "3"
        // with part "0" sends just space=3, while both "0" leaves params null. Neither argument
        // may be null, since equals is called on each.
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

        // When both filters are "0" the map passed here is null; how that request goes out is up
        // to HttpUtils.doPost.
        content = HttpUtils.doPost(SINGLE_XGT_TYPE, params);
        Log.e("this", "content 单图" + "  space= " + space + "   part=" + part + "content=" + content);
        return parse(content, ReneringsTypeInfo.class);
    }

    /**
     * 获得套图风格
     */
    public static ReneringsTypeInfo getSuitXGTType() {
        String content;
        // Takes no parameters, so the single-argument doPost is used.
        content = HttpUtils.doPost(SUIT_XGT_TYPE);
        Log.e("this", "content 套图= " + content);
        return parse(content, ReneringsTypeInfo.class);

    }

    /**
     * 获得套图列表
     *
     * @param start   页码
     * @param count   每页的个数
     * @param strings 风格、类型、面积、颜色
     */
    public static SetImageInfo getSuitImage(int start, int count, String[] strings) {
        // strings needs at least four entries, in the order style, type, area, color; a shorter
        // array throws ArrayIndexOutOfBoundsException before any request is made.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("style", strings[0]);
        params.put("type", strings[1]);
        params.put("area", strings[2]);
        params.put("color", strings[3]);
        // start and count are stored as Integer values; HttpUtils decides their text form on the
        // wire.
        params.put("start", start);
        params.put("count", count);
        String content = HttpUtils.doPost(SUIT, params);
        Log.e("this", "content 套图所有= " + content);
        return parse(content, SetImageInfo.class);
    }

    /**
     * 获得详情
     */
    public static SetImageInfo getSuitImageDetai(String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        String content = HttpUtils.doPost(SUIT_XGT_DETAIL, params);
        Log.e("this", "content 套图详情= " + content);
        return parse(content, SetImageInfo.class);
    }

    /**
     * 获得单图列表
     *
     * @param strings 风格、空间、局部、颜色
     */
    public static SingleImageInfo getSingeImage(int start, int count, String[] strings) {
        // Same four-slot layout as getSuitImage, but slots 1 and 2 mean space and part instead of
        // type and area.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("style", strings[0]);
        params.put("space", strings[1]);
        params.put("part", strings[2]);
        params.put("color", strings[3]);
        params.put("start", start);
        params.put("count", count);

        String content = HttpUtils.doPost(SING_IMAGE, params);
        Log.e("this", "content 单图所有= " + content);
        return parse(content, SingleImageInfo.class);
    }

    /**
     * 获取封面
     */
    public static BannerInfo getBannerImage() {
        // No filters or paging; the server returns the whole banner set in one reply.
        String content = HttpUtils.doPost(BANNER_IMAGE);
        Log.e("this", "content Banner图= " + content);
        return parse(content, BannerInfo.class);
    }

    /**
     * 注册接口地址
     * <p/>
     * mobile  String   是  手机号
     * pwd 	String	  是  密码
     * name 	String	  是 昵称
     * verifyCode 	String	   是	验证码
     * invitationCode	String	是
     */
    public static UserInfo register(String mobile, String pwd, String name, String verifyCode, String invitationCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        // userType is fixed at 1 here and in getVerifyCode, doLogin and doChagePwd; callers cannot
        // choose it.
        params.put("userType", 1);
        params.put("mobile", mobile);
        params.put("pwd", pwd);
        params.put("name", name);
        params.put("verifyCode", verifyCode);
        params.put("invitationCode", invitationCode);

        String content = HttpUtils.doPost(REGISTER, params);
        Log.e("this", "content 用户注册= " + content);
        return parse(content, UserInfo.class);
    }

    /**
     * 获取验证码
     *
     * @param mobile 手机号
     */
    public static BaseResuInfo getVerifyCode(String mobile, int type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userType", 1);
        params.put("mobile", mobile);
        // The caller's type is sent unchanged as "flag", with no check of its value here.
        params.put("flag", type);

        String content = HttpUtils.doPost(VERIFY_CODE, params);
        Log.e("this", "content 验证码=草泥马 " + content);
        return parse(content, BaseResuInfo.class);
    }

    /**
     * 用户登录地址
     *
     * @param mobile 手机号
     * @param pwd    密码
     */
    public static UserInfo doLogin(String mobile, String pwd) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userType", 1);
        params.put("mobile", mobile);
        params.put("pwd", pwd);

        // The parsed UserInfo is only returned; UserAccountManager is not updated here, so storing
        // the login is left to the caller.
        String content = HttpUtils.doPost(LOGIN, params);
        Log.e("this", "content 登录= " + content);
        return parse(content, UserInfo.class);
    }

    /**
     * 用户修改密码
     *
     * @param mobile     手机号码
     * @param pwd        密码
     * @param verifyCode 验证码
     */
    public static BaseResuInfo doChagePwd(String mobile, String pwd, String verifyCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userType", 1);
        params.put("mobile", mobile);
        params.put("pwd", pwd);
        params.put("verifyCode", verifyCode);

        // Resets the password using a verification code, unlike setPassowrd, which sends the old
        // and new passwords.
        String content = HttpUtils.doPost(CHAGE_PWD, params);
        Log.e("this", "content 修改密码= " + content);
        return parse(content, BaseResuInfo.class);
    }


    /**
     * 收藏效果图
     *
     * @param title     标题
     * @param url       图片路径
     * @param type      类型 1:单图 2:套图
     * @param imgWidth  图片宽
     * @param imgHeight 图片高
     * @param field     切割参数
     */
    public static BaseResuInfo collectRenderings(String title, String url, int type, int imgWidth, int imgHeight, String field) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("title", title);
        params.put("url", url);
        // type and the two image sizes go in as Integer values; title, url and field are sent
        // exactly as given.
        params.put("type", type);
        params.put("field", field);
        params.put("imgWidth", imgWidth);
        params.put("imgHeight", imgHeight);

        String content = HttpUtils.doPost(COLLECT_RENDERINGS, params);
        Log.e("this", "content 收藏= " + content);
        return parse(content, BaseResuInfo.class);
    }

    /**
     * 更新头像
     */
    public static UpdataUserDataInfo updataHeadIcon(String headImg) {

        Map<String, Object> params = new HashMap<String, Object>();
        // headImg is forwarded as given; no image is uploaded by this method.
        params.put("headImg", headImg);

        String content = HttpUtils.doPost(UPDATA_HEAD, params);
        Log.e("this", "content 更新头像= " + content);
        return parse(content, UpdataUserDataInfo.class);
    }

    /**
     * 更改名字
     */
    public static UpdataUserDataInfo changeName(String name) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);

        String content = HttpUtils.doPost(CHANGE_NAME, params);
        Log.e("this", "content 换名字= " + content);
        return parse(content, UpdataUserDataInfo.class);
    }

    /**
     * 获取预约记录
     */
    public static AppointmentRcordInfo getAppointmentRcord() {

        // Takes no arguments, so the request carries no parameters of its own.
        String content = HttpUtils.doPost(APPOINTMENT_RCORD);
        Log.e("this", "content 预约记录= " + content);
        return parse(content, AppointmentRcordInfo.class);
    }


    /**
     * 查询剩余点评次数
     */
    public static CommentCountInfo checkCmment(String uid) {
        Map<String, Object> params = new HashMap<String, Object>();
        // uid is the only parameter sent.
        params.put("uid", uid);
        String content = HttpUtils.doPost(CHECK_COMMENT, params);
        Log.e("this", "content 点评次数= " + content);
        return parse(content, CommentCountInfo.class);
    }

    /**
     * 点评师傅
     * <p/>
     * uid表示点评师傅的id
     * linkStar沟通评级   serveStar服务态度评级  timeStar施工周期评级
     * comment  文字评价
     * imgFiles 图片上传图片的id 多张用 ，隔开
     */

    public static BaseResuInfo doReviews(String uid, String comment, String imgFiles, int linkStar, int serveStar, int timeStar) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        params.put("comment", comment);
        // imgFiles is sent as a single string; the caller joins several image ids into it.
        params.put("imgFiles", imgFiles);
        // The three star ratings go in as Integer values, with no range check here.
        params.put("linkStar", linkStar);
        params.put("serveStar", serveStar);
        params.put("timeStar", timeStar);

        String content = HttpUtils.doPost(REVIEWS, params);
        Log.e("this", "content 点评= " + content);
        return parse(content, BaseResuInfo.class);
    }

    /**
     * 获取未读消息
     */
    public static NoReadMessageCountInfo getNoReadMessageCount() {

        String content = HttpUtils.doPost(NO_READ_MESSAGE);
        Log.e("this", "content 未读条数= " + content);
        return parse(content, NoReadMessageCountInfo.class);
    }

    /**
     * 设置密码
     */
    public static BaseResuInfo setPassowrd(String newpwd, String oldpwd) {

        // Unlike doChagePwd, this sends no mobile number or verification code, only the two
        // passwords.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("newpwd", newpwd);
        params.put("oldpwd", oldpwd);

        String content = HttpUtils.doPost(SET_PASSWORD, params);
        Log.e("this", "content 设置密码= " + content);
        return parse(content, BaseResuInfo.class);
    }

    /**
     * 退出登录
     */
    public static BaseResuInfo doLogout() {


        // Only notifies the server; no local account state is cleared in this method.
        String content = HttpUtils.doPost(LOGOUT);
        Log.e("this", "content 退出登陆= " + content);
        return parse(content, BaseResuInfo.class);
    }

    /**
     * 我的收藏
     */
    public static CollectInfo getMyCollect(int start, int pageSize) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Paging here is by start and pageSize, and getCollectList adds a type;
        // getSystemMessageList pages by pageIndex instead.
        params.put("start", start);
        params.put("pageSize", pageSize);
        String content = HttpUtils.doPost(MY_COLLECT, params);
        Log.e("this", "content 所有收藏列表= " + content);
        return parse(content, CollectInfo.class);
    }

    /**
     * 我的收藏列表
     */
    public static CollectDetailInfo getCollectList(int start, int pageSize, int type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("start", start);
        params.put("pageSize", pageSize);
        // type picks the collection category and is sent as given.
        params.put("type", type);
        String content = HttpUtils.doPost(COLLECT_LIST, params);
        Log.e("this", "content 收藏列表= " + content);
        return parse(content, CollectDetailInfo.class);
    }

    /**
     * 系统消息列表
     */
    public static SystemMessageInfo getSystemMessageList(int pageSize, int pageIndex) {
        // The argument order is pageSize then pageIndex, the reverse of the start-first order in
        // getMyCollect and getCollectList, so callers must not swap them.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageSize", pageSize);
        params.put("pageIndex", pageIndex);
        String content = HttpUtils.doPost(SYSTEM_MESSAGE, params);
        Log.e("this", "content 系统消息= " + content);
        return parse(content, SystemMessageInfo.class);
    }

    /**
     * 版本检测
     */
    public static VersionInfo checkVersion(String pack) {
        // pack is the only caller input; type is always "apk".
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pack", pack);
        params.put("type", "apk");
        // Reads the version code through BaseApplication.getInstance, so this must run after the
        // application's onCreate, while the instance is still null before that.
        params.put("vcode", SystemUtility.getVersionCode(BaseApplication.getInstance()));
        // Posted to VERSION, the one endpoint outside MAIN_URL.
        String content = HttpUtils.doPost(VERSION, params);
        Log.e("this", "content 版本检测= " + content);
        return parse(content, VersionInfo.class);
    }

    /**
     * 消息详情
     */
    public static MessageDetailInfo getMessageDetail(int messageId, int isRead) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Both values go in as Integer; isRead is sent just as the caller passes it.
        params.put("messageId", messageId);
        params.put("isRead", isRead);
        String content = HttpUtils.doPost(MESSAGE_DETAIL, params);
        Log.e("this", "content 消息详情= " + content);
        return parse(content, MessageDetailInfo.class);
    }

    /**
     * 获取邀请信息，未登录时返回 null
     */
    public static InvatatinInfo getInvatationInfo() {
        // If no user is cached or its data is null, no request is made and null is returned, the
        // same value a failed parse gives.
        UserInfo userInfo = UserAccountManager.getInstance().getUserInfo();
        if (userInfo == null || userInfo.data == null)
            return null;
        Map<String, Object> params = new HashMap<String, Object>();
        // The invite code and name come from the cached user, not from method parameters.
        params.put("code", userInfo.data.myInvicode);
        params.put("name", userInfo.data.name);
        String content = HttpUtils.doPost(INVATATION, params);
        Log.e("this", "content 获取邀请信息= " + content);
        return parse(content, InvatatinInfo.class);
    }

    /**
     * Shared by every method above. fastjson maps the reply onto clazz, and any exception, such as
     * malformed text or a type mismatch, is caught, logged with the raw content and turned into
     * null. Callers must therefore check the result for null rather than catch an exception.
     */
    private static <T> T parse(String content, Class<T> clazz) {
        T info = null;

        try {
            info = JSON.parseObject(content, clazz);

        } catch (Exception e) {
            // TAG comes from BaseAction, unlike the "this" tag used by the other logs here.
            Log.e(TAG, "解析出错啦 :" + e + content);
        }
        return info;

    }
}
