package com.talrorex.common;

/**
 * @Description: 项目常量申明 <br/>
 *
 */
public interface NameDef {
	/**
	 * Interface fields are public static final. Primitive and String values are inlined where they
	 * are used, so after changing a value the code that uses it must be rebuilt.
	 */
	boolean kIsDebug = false;            // debug开关
	/**
	 * In BaseAdapter, resultCode holds both these codes and the server's 'ret' value, so a 'ret'
	 * of -1 to -3 cannot be told apart from them. Non-200 replies and failed requests give -2.
	 * Failures with an array body give a literal -1, which equals kTimeOut.
	 */
	int kRequestError = -2;          	// 网络访问错误
	int kTimeOut = -1;               	// 网络访问超时
	int kTokenInvalid	=	-3;			// 登录过期
	String kResourceId = "rid";              // 资源key id

	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes (10 MiB). It is a long so it compares with byte counts
	 * without a cast.
	 */
	long kLowStorageThreshold = 10 * 1024 * 1024;
	
	/**
	 * This is separate from the default of 3 image loading threads in FinalBitmapUtil.
	 */
	int kMaxDownloadThreadCount = 3;  //文件下载最大线程数
	int kMaxTaskCount = 100;  //文件下载任务最大数量

	String kDynamicAction = "com.bn.pp2.dynamicreceiver";
	String kDefaultLoadingMessage = "\u6b63\u5728\u52aa\u529b\u83b7\u53d6\u6570\u636e...";

	/**
	 * 存储
	 */
	String kRootPath = "/";            // 路径前缀
	String kParentDirName = "gardalin";    // 目录名
	String kDefaultDBName = "ZGW_DB";  // 数据库名 
	String kParentDir = "parentdir";   //视频区图片下载保存目录
	String kDownloadDirName = "download"; //用于存放云课堂图片的目录 
	String kWcxDirName = "wcxFile";   //网络文件下载目录

	
	/**
	 * 程序第一次启动
	 */
	String kSharePreferenceFirstIn  = "ZGWShareFirstIn";  //首次启动提交文件
	String kIsFirstIn = "isFirstIn";  
	String kSharePreferenceDB       = "ShareDb";
	/**
	 * This is the same key name as the 'token' parameter that AuthAdapter sends.
	 */
	String kLoginToken = "token";
	String kUserName = "username";   //用户名
	String kPassWord = "password";   //密码
	String kMobile = "mobile";    //手机号
	//网络
	String kValAppKey = "YOUR_APP_KEY";
	String kValueAppBundleId = "YOUR_APP_BUNDLE_ID";
	String kValFormat = "json";  //http返回数据格式
	/**
	 * Method values come in three forms: query fragments like this one, .json paths, and dotted
	 * names such as 'News.get'. AuthAdapter repeats this literal instead of using the constant.
	 */
	String kValMethodLogin = "c=check"; //登录
	String kValMethodUserInfo = "/user/show.json";  //获取用户信息
	String kValMethodLogout = "/auth/logout.json"; //注销用户
	String kValMethodModifyUserInfo = "/user/modify.json";  //修改用户信息
	String kValMethodChangePwd = "/user/chanage_password.json"; //修改密码
	String kValMethodVersion = "/version/detection.json"; //获取有效版本
	String kValMethodObtainSubject = "/course/subject.json"; //获取学科
	String kValMethodObtainGrade = "/course/grade.json"; //获取年级/级别
	String kValMethodObtainYearTerm = "/course/yearsandterms.json"; //获取学代/学期
	String kValMethodSelectCourse = "/course/course.json"; //选择课表
	String kValMethodSelectCourseDetail = "/course/course/show.json"; // 查看课表详情
	String kValMethodCourseTableInfo = "/course/weekcourse.json"; // 获取课表信息
	String kValMethodComfirmCourse = "/course/course/add.json"; // 设置课程
	 // 获取课程列表资源
	String kValMethodObtainResource = "/course/micro_class.json";
	// 获取课程的某个资源的资源句柄
	String kValMethodObtainResourceUrl = "/course/micro_class/show.json";
	// 查看某课程的某次课，包含的资源列表
	String kValMethodObtainSpecialTopicResource = "/course/micro_class/relation/show.json";
	String kValMethodObtainCollectResource = "/user/collect.json";
	String kValMethodAddCollectResource = "/course/micro_class/collect.json";
	String kValMethodDelCollectResource = "/user/collect/destroy.json";
	String kValMethodObtainComment = "/course/comment.json";
	String kValMethodObtainAddComment = "/course/comment/add.json";
	String kValMethodObtainChapter = "/school/chapter.json"; //获取课程对应的章节
	//网盘
	String kValMethodObtainSkyDriveDirectoryAndFile = "/skydrive/directory_and_file.json"; //获取
	String kValMethodBrowseSkyDriveFile = "/skydrive/file/show.json"; //浏览网盘文件
	String kValMethodDeleteSkyDriveFile = "/skydrive/file/destroy.json"; //删除网盘文件
	String kValMethodRenameSkyDriveFile = "/skydrive/file/rename.json"; //重命名网盘文件
	String kValMethodUploadSkyDriveFile =  "/skydrive/file/upload.json";  //上传文件
	String kValMethodShareSkyDriveFile = "/skydrive/share/resource_school.json";  //分享文件
	String kValMethodDeleteSkyDriveDirectory = "/skydrive/directory/destroy.json"; //删除网盘文件夹
	String  kValMethodCreateSkyDriveDirectory = "/skydrive/directory/create.json"; //创建网盘文件夹
	String kValMethodRenameSkyDriveDirectory = "/skydrive/directory/update.json"; //重命名网盘文件夹
	//宽带行天下
	String kValMethodObtainNews = "News.get"; //获取科技宽带行天下、趣回忆、校园新闻
	String kValMethodObtainStudent = "student.get";
	String kValMethodObtainStudentBlog = "pblogs.get";
	String kValMethodObtainSchoolNews = "newsArticle.get";
	String kValMethodObtainClassNews = "classnews.get";
	//学校空间
	String kValMethodObtainMajor = "/school/specialty.json";
	String kValMethodSchoolResource = "/resource_school/resource.json";  //学校资料查询列表
	String kValMethodResourceShow = "/resource_school/resource/show.json";  //学校资料查看次数
	
	//资源
	String kValMethodResourceCenterGrade = "/resource_center/grade.json";//资源中心年级
	String kValMethodResourceCenterSubject = "/resource_center/subject.json"; //资源中心科目
	String kValMethodResourceCenterChapter = "/resource_center/chapter.json"; //资源中心章节
	String kValMethodResourceCenterCource = "/resource_center/syllabus.json"; //资源中心课程
	String kValMethodResourceCenterKnowledge = "/resource_center/knowledge.json"; //资源中心知识点
	

	
	String kListKey = "list";  //http data中用list内容
	String kTotalCount = "total_number"; //http请求的中返回元素个数字段名称
	int kValPageSize = 10; // 每页请求的数量
	String kPechId = "specid";  //专业ID
	String kKeyMethod = "Method";  // http请求的关键字段，用于区分不同请求类别
	String kKeyAppKey = "source";  //http请求的关键字段，注册时需要
	String kKeySource = "super activity"; 	// 资源key 来源
	
	String kKeySubject = "sid"; // 科目key id
	String kGradeId = "gid"; // 年级/级别 key id
	String kKeySearchType = "stype"; // 模糊搜索 关键字内容 是否包含  skey  （ 0 要求完全相等（默认） 1 按模糊搜索  2 包含key关键字 ）
	String kKeySearchKey = "skey"; // 模糊搜索 关键字
    String kSkyDriveFid = "fid";  // 文件夹编号 （查询线上资源时用到的 ）
    String kSkyDriveCount = "count"; // 网盘文件夹中一个的文件类 中文件个数
    String kSkyDrivePage = "page"; // 网盘共享文件翻页
    String kSkyDriveName = "dname"; // 网盘文件夹名称
    String kSkyDriveDid = "did"; // 网盘文件ID
    String kSkyDriveType = "type"; // 网盘文件夹类型
    String kSkyDriveDirectoryName = "name"; // 网盘文件夹名称
    String kSkyDriveFileType = "ftype"; // 网盘文件类型
    String kSkyDriveFids = "fids";// 网盘文件所属的文件夹编号，可为空，此数据为json字符串原型：[{"did":[""],"id":[""]},{"did":[""],"id":[""]}
    String kKeyClassId = "classId"; // 课程CID
	String kKeyOs = "os"; //终端类型 1 ：IOS 2：Android 3:Windows Phone
	String kKeyOsType = "ostype"; //ios 下有用   值为 1 ：iphone   2：ipad
	String kKeyAppBundleId = "appid"; //ios 下有用 
	String kKeyVersionCode = "vcode"; //很精确的版本号
	/**
	 * This is the same string as kSkyDrivePage.
	 */
	String kKeyPageIndex = "page";  // page参数（不能单独传，且不能小于0，从0开始）
	String kKeyPageSize = "limit";  // limit参数（不能单独传，且不能小于0）
	String kKeyFormat = "format"; // 返回数据的格式，值可以是xml和json
	String kTimeStamp="TimeStamp"; //时间戳																									
	String kTokenValidTime="difftype"; //设备类别																									
	
	String kOperateType = "userOperate";
	/**
	 * This is the same string as kSkyDriveType.
	 */
	String kOptList = "type";
	String kOptWDXX = "my message";  //我的消息	
	String kOptWDHD = "my activity";   //我的活动		
	String kOptWDQD = "my sign";  //我的签到
	String kOptWDSC = "my collect";  //我的收藏
	String kOptESJY = "my transactions";  //二手交易
	String kOptSWZL = "shiwuzhaoling";  //失物招领
	String kOptZPXX = "zhaopinxinxi";  //招聘信息
	String kOptJYZD = "jiuyezhidao";  //就业指导
	String kOptDSWP = "missing goog";   //丢失物品	
	String kOptWXBX = "repair";  //维修报修
	String kOptXJCX = "xueji query";  //学籍查询
	String kOptLQCX = "luqu query";  //录取查询
	String kOptSTCY = "shitangcanyin";  //食堂餐饮
	String kOptZSXX = "zhaoshengxinxi";  //招生信息	
	String kOptXYJS = "xueyuanjieshao";  //学院介绍
	String kOptXYXW = "xueyuan NEWS";  //学院新闻
	String kOptXSHD = "activity";  //学生活动	
	String kOptXYFG = "school album";  //校园风光			
	
	String kMediaType = "media";  //监听图片被点击的标识
	String kMediaPlayUrl = "mediaUrl";  //监听图片被点击的标识
	String kMediaName = "medianame";  //监听图片被点击的标识
	
	int kOnlineVideoFile = 257;  //线上视频资源
	int kLocalVideoFile = 256;  //本地视频资源	
	int kOptShareNetDiskFile = 768;   //分享网络文件	
	
	String kKeyVid = "vid"; //微课科目id
	
	String kCourseId = "courseid";   //CourseId 某门课程的ID 	
	String kSourceId = "syid";   //资源id 
	String kFileSize = "size";   //下载文件本地存储文件大小
	String kFilepath = "filepath";   //下载文件路径
	String kFileData = "filedata";  //服务器文件大小信息
	String kFileName = "filename";   //文件名称
	String kFileCreateTime = "createTime";   //文件创建时间
	
	String kValSource_MyCollect= "myCollectResource";    //我收藏的资源
	String kValSource_ResourceCategory= "resouceCategory";    //分类资源
	String kValSource_SpecialTopic= "specialTopicResource";    //特别选题
	
	/**
	 * Response 字段
	 */
	String kResponseCode = "code";   
	/**
	 * BaseAdapter casts this field to Integer. A value of 0 selects 'data', and any other value
	 * selects 'msg'.
	 */
	String kResponseStatus = "ret";
	String kResponseResult = "data";
	
	
	String kKnowledgeId = "kid"; //知识点id	
	/**
	 * This is the same string as kCommentId; both are 'cid'.
	 */
	String kChapterId = "cid"; //章节id
	
	String KSchoolId = "schid"; //学校id	
	
	String kCommentId = "cid"; // 评论id
	String kCommentContent = "content"; // 评论内容	
	
    String kNoteBookRoot = "notebook"; // 笔记目录
    String kTitle = "title"; //标题
	
}
