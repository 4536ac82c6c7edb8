/*
 * Shared string constants, mostly keys for intents, preferences and JSON fields, plus file names,
 * extensions and file-state markers. As interface fields they are implicitly public static final,
 * and implementing classes can use them unqualified.
 */
package com.galtarel.jssq.utils;

public interface CommonString {
	// 供测试用
	boolean TEST = false;
	String tag = "zyf";

	/**
	 * Text used to mark a null object.
	 */
	String NULLOBJECT = "is null";
	String ERROR_CODE_1 = "error_code_1";
	// 加一个用户未登陆的跳转
	String USER_NOT_LOGIN = "usernotlogin";

	String FROM_ACTIVITY = "fromactivity";

	String MAIN_TAB_TYPE = "tabType";

	// 分享的参考平台
	String TARGET_PLATFORM = "targetPlatform";

	String IS_FAVORITE = "isFavorite";
	// 表示用的哪个模块文件
	String CLASS = "class";
	/**
	 * Same text as the live prefix CheckNppType uses for live file names.
	 */
	String LIVE = "live";

	String LIVE_URL = "present2Guest";

	String H5_URL = "htmlUrl";
	// 微信登录
	String WECHAT_OPEN_ID = "openid";
	/**
	 * WECHAT_TOKEN and ACCESSTOKEN hold the same key, so they read and write the same entry in any
	 * map or bundle.
	 */
	String WECHAT_TOKEN = "accessToken";

	String WRONG_DATA = "wrongdata";

	// 账号
	String USER_INFO = "userbean";
	String USER_ID = "userId";
	String PLATORM = "platform";
	String USERDATA = "userData";

	String ACCESSTOKEN = "accessToken";
	/**
	 * Holds only a scheme with a colon, not a full address.
	 */
	String IMAGE_URL = "https:";
	String USERHEADERNAME = "user_header_img.png";
	String USERBACKIMGNAME = "user_background_img.png";

	String USER_HEADER_URL = "headerUrl";
	String USER_BACKGROUND_URL = "backgroundUrl";
	String USER_SEX = "sex";
	String USER_SIGNATURE = "signature";
	String USER_HEADER = "userHeaderImg";

	// App文件夹下的.log 和.amr .m4a命名
	String LOGTXT = "log.txt";
	String NPP_BEAN = "NppBean";
	// nppId
	String NPP_ID = "nppId";
	// 显示每个分类的文件大小
	String AUDIO_SIZE = "audioSize";
	String AUDIO_LENGTH = "audioLength";

	// 文件名
	String FILENAME = "filename";
	/**
	 * AUDIO_NAME and AUDIO share the value audio, so they address the same key.
	 */
	String AUDIO_NAME = "audio";

	// 文件状态
	String LOCK = "LOCK";
	String FOLDER = "FOLDER";
	String THUMBS = "THUMBS";
	String CRASH = "CRASH";

	// 表示本地是否有该文件
	String FILE_EXIST = "fileexist";
	String FILE_NOT_EXIST = "filenotfound";
	String IMAGE_PRE = "//s";

	// finish all
	String FINISH_ALL = "finish_all";
	String RECORD_SAVE = "record_save";

	/**
	 * Suffix for a status file, written with its leading dot like the audio extensions below.
	 */
	String STATUS_FILE = ".status";

	String AMRFILE = ".amr";
	String MP3FILE = ".mp3";
	String M4AFILE = ".m4a";
	/**
	 * IOSFILE equals M4AFILE, so the two cannot be told apart by value.
	 */
	String IOSFILE = ".m4a";

	/**
	 * Same folder CheckNppType appends to the app path when it looks up npp files.
	 */
	String RECORD_PATH = "/npplist";
	String IMAGE_UNSPECIFIED = "image/*";

	String USER_FEEDBACK = "USER_FEEDBACK";
	String FINISH_ACTION = "finish_action";
	String WHETHER_DELETE_PPT = "deletePpt";
	String THROUGH_NET = "throughNet";
	String UPLOADTITLE = "upload_title";
	String PARENT_NAME = "parent_name";
	String UPLOAD_FAIL = "uploadfail";
	String EXTRA_BUNDLE = "launchBundle";

	String NPP_MAPS = "nppsMap";
	String ALBUM_ID = "albumId";
	String PPT_ID = "pptId";
	String ALBUMS = "albums";
	String DIR_NAME = "directoryName";
	String DIR_ID = "directoryId";
	String ALBUM = "album";
	String DESCRIPTION = "description";
	String TITLE = "title";
	String UPLOAD_TIME = "uploadTime";
	String NPP_NUM = "nppNum";
	String AUDIO_URL = "audioUrl";
	String MP3_URL = "audioUrlMp3";
	String AUDIO = "audio";
	String CATEGORIES = "categories";
	String FIRST_TAG_CATEGORY = "firstClassCategory";
	String SMALL_THUMB = "thumbSmall";
	String MEDIUM_THUMB = "thumbMedium";
	String LARGE_THUMB = "thumbLarge";
	String THUMB = "thumb";
	String PLAY_NUM = "playNum";
	String SHARE_ID = "shareId";
	String SHARE_NUM = "shareNum";
	String FAVORITE_NUM = "favoriteNum";
	String COMMENT_NUM = "commentNum";
	String NAME = "name";
	String PAGE = "page";
	String PAGE_AMOUNT = "pageAmount";
	String OFFSET = "offset";
	String LIMIT = "limit";
	String CONTENT = "content";
	String COMMENT_ID = "commentId";
	String CREATE_TIME = "createTime";
	String NICKNAME = "nickname";
	String COMMENT_AT = "commentAt";
	String AT_NICKNAME = "atNickname";
	String LIKE = "isLike";
	String LIKE_NUM = "likeNum";
	String ACTION = "action";
	String ROOM_NAME = "roomName";
	String END_TIME = "endTime";
	String BEGIN_TIME = "beginTime";
	String ROOM_ADDRESS = "roomAddress";
	String ROOM_DESCRIPTION = "roomDescription";
	String ROOM_KEY = "roomKey";
	String ROOM_ID = "roomId";
	String ROOM_OPEN = "open";
	String PRIVATE_KEY = "privateKey";
	String USER_ATTENTION = "userAttention";
	String FOLLOWING = "following";
	/**
	 * The values for FOLLOW and UNFOLLOW are past-tense words, not their constant names.
	 */
	String UNFOLLOW = "unfollowed";
	String FOLLOW = "followed";
	String INVATATION = "invitation";
	String FOLLOWED_NUM = "followedNum";
	String FOLLOW_NUM = "followNum";
	String TYPE = "type";

	/**
	 * The key is the generic word result, not a scan-specific name.
	 */
	String SCAN_RESULT = "result";
	String TEXT = "text";
	String PRICE = "price";
	String DISCOUNT = "discount";

	String OLD_PASS = "originalPassword";
	String NEW_PASS = "newPassword";
	String ACTION_LIST = "actionList";

	String LIVE_KEY = "liveKey";
	String WITH_RECOMMENDATION = "withRecommendation";

}
