/*
 * Central table of server addresses and endpoint paths, shared as constants. The jssq.server
 * system property, when set, redirects the HTTP base, the socket address and the service pages to
 * one server; otherwise fixed defaults are used. The remaining constants appear in several forms:
 * paths with a leading slash, paths without one, bare names with no api prefix, and full web URLs
 * that end either in a %d slot for String.format or in a trailing = for appending an id.
 */
package com.galtarel.jssq.module.net;

/**
 * All fields are implicitly public static final, so SERVER and every value derived from it is
 * fixed when the interface is first initialized; setting jssq.server after that changes nothing
 * here.
 */
public interface NetApi {
    // 服务器地址（HTTP 和 socket 同一个），-Djssq.server=http://127.0.0.1:端口 指向本机的替身服务器
    String SERVER = System.getProperty("jssq.server");
    String BASE_URL = SERVER != null ? SERVER : "http://app.example";
    /**
     * Has no leading slash, unlike NET_NPP_INFO further down, which holds the same path as
     * /api/npp.
     */
    String NPP_INFO = "api/npp";
    String SOCKET_ADDRESS = SERVER != null ? SERVER : "https://socket.example";
    // 收入、客服网页（地址带 accessToken，只走 https）
    String SERVICE_URL = SERVER != null ? SERVER.replaceFirst("^http:", "https:") : "https://service.example";
    String PPT_INFO = "api/ppt";

    /**
     * Resolved as a relative URL against BASE_URL, a leading slash makes a path start at the host
     * root, while a fragment such as api/ppt/uploadPpt is resolved relative to the base's own
     * path.
     */
    String UPDATE_VERSION = "/api/admin/checkVersion";
    String UPLOADFILE = "api/ppt/uploadPpt";
    String UPLOAD_NPP_ZIP = "/api/user/uploadZip";
    //创建直播间
    String NET_CREATE_LIVEROOM = "/api/npp/addLiveRoom";
    //更新直播间信息
    String NET_UPDATE_LIVEROOM = "/api/npp/uodateLiveRoom";
    //删除直播间
    String NET_DELETE_LIVEROOM = "/api/npp/deleteLiveRoom";
    //获取所有直播间
    String NET_ALL_LIVEROOM = "/api/npp/getAllRoom";
    //设置直播间状态
    String NET_SET_LIVE_STATES = "/api/npp/updateLiveStatus";

    //更新npp
    String NET_UPDATE_NPP = "/api/npp/updateNpp/V2";
    //搜索页面热门npp
    String NET_SEARCH_HOT_NPP = "/api/getHotNppInSearch";

    String NET_CHECK_NPP = "/api/npp/checkNppForShowing";


    //创建相簿
    String NET_CREATE_ALBUM = "/api/npp/createAlbum";
    //删除相簿
    String NET_DELETE_ALBUM = "/api/npp/deleteAlbum";
    //修改相簿标题
    String NET_RENAME_ALBUM = "api/npp/updateAlbumTitle";
    String NET_UPLOAD_ZIP = "/api/npp/uploadImageFromAlbum";


    //创建npp
    String NET_CREATE_NPP_BYP = "/api/npp/addNppFromAlbum";
    /**
     * Same endpoint as NET_CREATE_NPP_FORPPT below, which adds a leading slash;
     * APIService.postCreateNpp also reaches it when its path arguments are npp and addNpp.
     */
    String NET_CREATE_NPP = "api/npp/addNpp";

    /**
     * 创建推荐tab标签
     */
    String NET_CREATE_TAG = "/api/npp/createTag";
    String NET_TUI_JAIN = "/api/npp/leading/V2";
    String NET_TAG_NPP = "/api/npp/getNppByCategories/V2";

    /**
     * 编辑npp
     */
    String NET_EDIT_NPP = "/api/npp/editNPP";
    //发布NPP场景创建PPT对应的NPP
    String NET_CREATE_NPP_FORPPT = "/api/npp/addNpp";
    //移动Npp
    String NET_MOVE_NPP = "api/npp/moveNppToAlbum";

    //ppt列表接口
    String NET_PPT = "/api/ppt";
    String NET_LUNBO = "/api/npp/carouselData";
    //移动ppt
    String NET_MOVE_PPT = "api/ppt/moveToDirectory";

    /**
     * Holds the same path as NET_LUNBO, so changing one leaves the other on the old endpoint.
     */
    String NET_LUNBO_WEB = "/api/npp/carouselData";
    String NET_DELETE_PPT = "/api/ppt/delete";
    //用户状态接口
    String NET_USER = "/api/user";
    //播放轨迹接口
    String NET_PLAY_RECORD = "/api/npp/playRecord";
    //播放日志接口
    String NET_LOOK_PPT = "/api/ppt/logPlay";
    //我发布的Npp列表
    String NET_MY_FABU = "/api/npp/nppsWithoutAlbum";
    //我收藏的ppt列表
    String NET_MY_COLLECT_PPT = "/api/ppt/favorite";
    //本日播放轨迹列表
    String NET_PLAY_TODAY = "/api/npp/playRecordForToday";
    //本周播放轨迹列表
    String NET_PLAY_WEEK = "/api/npp/playRecordForThisWeek";
    //更多播放轨迹列表
    String NET_PLAY_MORE = "/api/npp/playRecordForThisMonth";
    //清除播放轨迹
    String NET_CLEAN_PLAY_RECORD = "/api/npp/deletePlayData";
    /**
     * 作品集
     */
    String NET_ALBUM = "/api/npp/getAlbumByUserId";
    /**
     * 作品集_NPP
     */
    String NET_ALBUM_NPP = "getNppByAlbumId";
    //Npp公网地址
    String NET_SHARE = "";
    String NET_NPP_INFO = "/api/npp";
    /**
     * 删除NPP
     */
    String NET_DELETE_NPP = "/api/npp/delete";
    //作品集封面
    String NET_SETTING_ALBUM_FACE = "api/npp/updateAlbumThumb";
    //发现--个推
    String NET_EXPLORER = "explore";
    //发现--热榜NPP
    String NET_HOT_NPP = "topicNpp";
    //发现--猜你喜欢
    String NET_GUESS_LIKE = "guessLikeNpp";
    //发现--标签
    String NET_BIAO_QIAN = "/api/npp/getTags";
    /**
     * 热门边栏
     */
    String NET_HOT = "/api/npp/hotTopic";

    /**
     * Ends in pptId=, so the id is appended by concatenation rather than String.format; for
     * example, appending 42 gives ...shareMobile?pptId=42.
     */
    String NET_SHARE_PPT = "https://web.example/ppt/shareMobile?pptId=";
    //标签列表
    String NET_UP_BIAOQIAN = "api/npp/getTags";
    // 第一标签分类
    String FIRST_TAG_URL = "npp/firstClassCategory";
    /**
     * FIRST_TAG_URL above holds the same path without the api/ prefix.
     */
    String NET_FIRST_CATEGORY = "api/npp/firstClassCategory";

    //分享的网页地址
    String htmlShareUrl = "https://web.example/npp/player2Mobile1?nppId=%d";
    //分享的图片地址
    String imageShareUrl = "https://web.example/npp/player?nppId=%d";



    //图文分享
    String HTML_ShareUrl = "https://web.example/npp/player2Mobile1?nppId=%d";
    //图文支付
    String HTML_CopayUrl = "https://web.example/npp/player2Mobile1?nppId=";
    //直播分享的图片地址
    String IMAGE_ShareUrl = "https://web.example/npp/player?nppId=%d";
    /**
     * 注册接口
     */
    String NET_REGISTER_CODE = "register/sendVerificationCodeForRegister";
    /**
     * Written from the host root with /api/, unlike NET_REGISTER_CODE above, which has neither the
     * slash nor the api prefix.
     */
    String NET_REGISTER = "/api/register/validateVCAndUpdatePasswordForRegister";
    /**
     * 忘记密码重置
     */
    String NET_RESETPW_CODE = "login/sendVerificationCodeForForgetPassword";
    String NET_RESETPW = "/api/login/validateVCAndUpdatePasswordForForgetPassword";
    //兴趣选择
    String NET_GETXIHAO = "getAllInterests";
    String NET_TNTERESTCHOICE = "user/updateInterest";
    /**
     * 获取用户兴趣列表
     */
    String NET_GET_USER_XIHAO = "user/getSelectedInterestList";
    /**
     * 检查收藏接口
     */
    String NET_CHECK_COLLECT = "isFavorite";
    /**
     * 检查关注的人
     */
    String NET_CHECK_FOLLOW = "check";
    /**
     * Same value as NET_FOLLOW_LIST further down.
     */
    String NET_GUANZHU = "findFollow";

    String NET_FAVORITE_NPP = "favorite";
    /**
     * 获取模拟直播的连接
     */
    String NET_GETLIVE = "getLiveByLiveKey";
    String NPP_UPLOAD_LIVE = "npp/uploadMp4Audio";
    /**
     * Ends in a slash, so anything concatenated onto it becomes the last path segment of the rtmp
     * address.
     */
    String livePlayUrl = "rtmp://live.example/audio/";
    /**
     * Same path shape as livePlayUrl, on a different host.
     */
    String liveUrl = "rtmp://live-push.example/audio/";

    /**
     * Ends in roomId=, so the room id is appended by concatenation.
     */
    String liveRoomUrl = "https://web.example/npp/present2Guest?roomId=";
    String NET_FANKUI = "/api/user/feedback";
    String NET_USAGE = "/api/feedback";
    String SHARE_ID = "/api/npp/logShare";
    // 微博登录
    String NET_LOGIN_WB = "/weibo/appLogin";
    // 手机QQ登录
    String NET_LOGIN_QQ = "/tencent/qqAppLogin";
    //微信登录
    String NET_LOGIN_WX = "/api/wechat/appLogin";
    //新用户登录
    String NET_LOGIN_NEW = "/api/login";
    //绑定账号
    String NET_BIND_CODE = "login/sendUniversalVerificationCode";
    String BINDING_PHONE = "api/login/validateUniversalVerificationCode";


    // 我的界面
    // 编辑资料修改用户名
    String NET_UPDATE_USERNAME = "/api/user/updateNickname";
    // 编辑资料修改性别
    String NET_UPDATE_SEX = "/api/user/updateSex";
    // 编辑资料修改联系地址
    String NET_UPDATE_LOCATION = "/api/user/updateLocation";
    //编辑资料修改生日
    String NET_UPDATE_BORTH = "/api/user/updateBirthday";

    // 编辑资料修改签名
    String NET_UPDATE_DESCRPTION = "/api/user/updateSignature";
    //编辑背景封面
    String NET_UPDATE_BACKGD = "/api/updateBackground";
    // 我的关注人
    String NET_FOLLOW_LIST = "findFollow";
    // 我的粉丝数
    String NET_FANS = "findFans";
    // 检查是否关注此人
    String NET_CHECK_FOLLOWED = "api/follow/check";
    // 关注此人
    String NET_FOLLOW = "/api/follow";
    // 取消关注此人
    String NET_CANCEL_FOLLOW = "/api/follow/cancel";
    // 我的收藏
    String NET_COLLECT = "npp/favorite";
    //图文点赞
    String NET_NPP_LIKE = "npp/like";
    //图文取消点赞
    String NET_NPP_UN_LIKE = "npp/cancelLike";
    String NET_UNCOLLECT = "npp/unfavorite";
    String NET_CHECK_UNREADMESSAGE = "/api/user/checkUnreadMessage";
    String NET_UPDATE_HEADER = "updateHeader";

    String NET_UPDATE_MESSAGE = "/api/user/updateMessageAfterRead";
    String NET_UPDATE_ALL_MESSAGE = "/api/user/updateMessageAfterReadAll";
    String NET_SETTING_PPT_FACE = "api/ppt/updateDirectoryThumb";
    String NET_USER_MESSAGE = "/api/user/getMyMessage";
    String NET_GET_PPT_FOLDER = "directory";
    //获取PPT列表
    String NET_PPT_DIRETORY = "/api/ppt/directory";
    // 取消收藏
    String NET_CANCLE_COLLECT_PPT = "api/ppt/unfavorite";
    //创建目录
    String NET_CREAT_PPT_DIRECTORY = "api/ppt/directory";
    //收藏PPT
    String NET_COLLECT_PPT = "api/ppt/favorite";
    //判断收藏状态
    String NET_PPT_COLLECT_STATUS = "api/ppt/isFavorite";
    //公开Ppt
    String NET_MAKE_PPT_PUBLICK = "api/ppt/makePublic";
    //公开npp
    String NET_MAKE_NPP_PUBLICK = "api/npp/makePublic";
    String NET_MAKE_NPP_PRIVATE = "api/npp/makePrivate";
    String NET_MAKE_PPT_PRIVATE = "api/ppt/makePrivate";
    //删除收藏文件夹
    String NET_DELETE_DIRACTORY = "/api/ppt/directory/delete";

    //最新活动
    String NET_HUODONG_NPP = "api/npp/eventNpp/V2";
    //活动详情
    String NET_HUODONG_INFO = "api/event/getEventById";
    //往日活动
    String NET_WANGRI_HUODONG = "/api/event/getAllEvents";

    /**
     * Bare names like these, resolved as relative URLs against a base, replace the base's last
     * path segment unless the base path ends in a slash.
     */
    String NET_USER_HOT_NPP = "userHotNpps";
    String PLAY_HOT_NPP = "recommandNppInPlayview";
    String NET_SEARCH = "solrSearch";
    String NET_SEARCH_RECORD = "searchRecord";
    String NET_REMOVE_RECORD = "deleteSearchRecord";
    String NET_USER_SEARCH = "frequentSearch";
    String NET_LOGIN = "login";
    String NET_SIGN_OUT = "logout";
    String NET_CONCERN = "follow";
    //绑定微信，微博，qq接口
    String BINDING_WECHAT = "binding/weChat";
    String UNBINDING_WECHAT = "binding/unBindingWeChat";
    String BINDING_QQ = "binding/tencent";
    String UNBINDING_QQ = "binding/unBindingTencent";
    String BINDING_WEIBO = "binding/weibo";
    String UNBINDING_WEIBO = "binding/unBindingWeibo";
    String BINDING_MESSAGE = "binding/getBindingMessage";

    String NET_JIAO_YU = "getNppByCategories";


    String NET_ORDER = "order";
    String NET_ORDER_CANCEL = "order/cancel";

    /**
     * Same value as NET_ORDER above.
     */
    String NET_ORDER_INFO = "order";

    String NET_ORDER_SIGN = "order/pay";

    String NET_ORDER_SIGNW = "order/prepay";

    String NET_GET_ACTIVITY_PRICE = "getAllTicketsByEventId";
    //评论
    String NET_PINGLUN = "comment/commentNpp";
    //获取评论
    String NET_GET_PINGLUN = "comment/commentForNpp";
    String COMMENT_AT = "commentAt";

    //轮播图活动
    String NET_ACTIVITE_NPP = "eventNpp";

    //轮播图活动URL
    String NET_EVENT_URL = "https://web.example/activityMobile?event=";

    String NET_ACTIVITE = "/api/npp/event";

    //取消图文支付
    String NET_ABORT_NPP = "getAbortNpp";

    //兴趣立得推荐
    String NET_LEDING_INFO = "api/npp/leadingInfo";

    String NET_ALL_DAKA = "/api/user/getAllColumnists";
    String NET_DAKA = "/api/user/getColumnist";
    String NET_ZHUANLAN = "getAllNppsByVUser";
    String NET_ADD_LIVEROOM = "api/npp/addLive";
    // 常用设置
    String COMMON_SETTING = "api/user/setCommonSetting";
    // 获取常用设置
    String COMMON_GETTING = "api/user/getCommonSetting";


    /**
     * 收费协议
     */
    String Agreement_Pay = "https://pay.example/static/agreement-files/paymentAgreement.html";
    /**
     * Hard-coded, so unlike BASE_URL it ignores the jssq.server override.
     */
    String Agreement = "http://app.example/login/agreement";
    /**
     * Holds a field name rather than a path; the string matches the enterpriseId field in
     * UserBean.
     */
    String ENTER = "enterpriseId";
}
