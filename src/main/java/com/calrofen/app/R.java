package com.calrofen.app;

public final class R {

    public static final class array {
        private array() {
        }

        public static int com_google_firebase_crashlytics_build_ids_arch = 2130903040;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 2130903041;
        public static int com_google_firebase_crashlytics_build_ids_lib = 2130903042;
    }

    public static final class mipmap {
        private mipmap() {
        }

        /**
         * app图标
         */
        public static int ic_launcher = 2131689472;
        /**
         * app背景
         */
        public static int ic_launcher_background = 2131689473;
        /**
         * app前景
         */
        public static int ic_launcher_foreground = 2131689474;
        /**
         * app圆形图标
         */
        public static int ic_launcher_round = 2131689475;

        /**
         * 图标：灰色添加方块
         */
        public static int icon_add_gray_square = 2131689476;

        /**
         * 图标：第一次绑定设备
         */
        public static int icon_bind_device_first = 2131689494;

        /**
         * 图标：绑定多个设备
         */
        public static int icon_bind_device_many =  2131689495;

        /**
         * 图标：绑定设备状态失败
         */
        public static int icon_bind_device_state_fail = 2131689496;

        /**
         * 图标：绑定设备状态正常
         */
        public static int icon_bind_device_state_normal = 2131689497;

        /**
         * 图标：设备绑定步骤1
         */
        public static int icon_bind_device_step1 =  2131689498;

        /**
         * 图标：设备绑定步骤2
         */
        public static int icon_bind_device_step2 = 2131689499;

        /**
         * 图标：设备绑定步骤3
         */
        public static int icon_bind_device_step3 = 2131689500;

        /**
         * 图标：设备绑定步骤4
         */
        public static int icon_bind_device_step4 = 2131689501;

        /**
         * 图标：设备绑定步骤5
         */
        public static int icon_bind_device_step5 = 2131689502;

        /**
         * 图标：设备绑定步骤6
         */
        public static int icon_bind_device_step6 = 2131689503;

        /**
         * 图标：红色删除
         */
        public static int icon_delete_red = 2131689521;

        /**
         * 图标：设备信息 - 激活时间
         */
        public static int icon_device_info_activity_time = 2131689522;

        /**
         * 图标：数据图标 <--- 选中
         */
        public static int icon_home_data_select = 2131689533;

        /**
         * 图标：数据图标 ---> 未选中
         */
        public static int icon_home_data_unselect = 2131689534;

        /**
         * 图标：新手引导界面Guide
         */
        public static int icon_home_guide_alarm = 2131689535;
        public static int icon_home_guide_operation = 2131689536;
        public static int icon_home_guide_target = 2131689537;

        /**
         * 图标：首页 <--  监测选中
         */
        public static int icon_home_monitor_select = 2131689538;

        /**
         * 图标：首页 ---> 监测未选中
         */
        public static int icon_home_monitor_unselect = 2131689539;

        /**
         * 图标：服务 <--  选中
         */
        public static int icon_home_service_select = 2131689540;

        /**
         * 图标：服务 ---> 未选中
         */
        public static int icon_home_service_unselect = 2131689541;

        /**
         * 图标：首页 <--  我的  选中
         */
        public static int icon_home_user_select = 2131689543;

        /**
         * 图标：首页 ---> 我的      未选中
         */
        public static int icon_home_user_unselect = 2131689544;

        /**
         * 图标：logo图片背景
         */
        public static int icon_logo_info_bg = 2131689559;

        /**
         * 图标：logo主要图标
         */
        public static int icon_logo_info_max = 2131689560;

        /**
         * 图标：logo背景图片
         */
        public static int icon_logo_top_bg = 2131689561;

        /**
         * 图标：logo图标
         */
        public static int icon_logo_top_logo = 2131689562;

        /**
         * 图标：扫描 -- code输入模式
         */
        public static int icon_scan_code_input = 2131689571;

        /**
         * 图标：扫描 -- photo选中模式
         */
        public static int icon_scan_code_photo = 2131689572;

        /**
         * 图标：用户 - 异常报警
         */
        public static int icon_user_abnormal_alert = 2131689575;

        /**
         * 图标：用户 - 关于
         */
        public static int icon_user_about = 2131689576;

        /**
         * 图标：用户 - 报警
         */
        public static int icon_user_alarm = 2131689577;

        /**
         * 图标：用户 - 我的设备
         */
        public static int icon_user_device = 2131689578;

        /**
         * 图标：用户生活记录
         */
        public static int icon_user_life = 2131689579;

        /**
         * 图标：用户-操作指南
         */
        public static int icon_user_operation_guide = 2131689580;

        /**
         * 图标：用户 - 电话
         */
        public static int icon_user_phone = 2131689581;

        /**
         * 图标：用户 - 血糖报告
         */
        public static int icon_user_report = 2131689582;

        /**
         * 图标：用户 - 设置
         */
        public static int icon_user_setting = 2131689583;

        /**
         * 图标：用户 - 系统检查
         */
        public static int icon_user_system_check = 2131689584;

        /**
         * 图标：用户 血糖 -- 目标范围
         */
        public static int icon_user_target = 2131689585;

        public static int icon_welcome_icon = 2131689586;

        /**
         * 控件：logo app 图标
         */
        public static int icon_widget_app_logo_green = 2131689587;

        /**
         * 控件：logo app 长款 图标
         */
        public static int icon_widget_app_logo_long_green = 2131689588;

        /**
         * 控件：logo app 长款 白色 图标
         */
        public static int icon_widget_app_logo_long_white = 2131689589;

        /**
         * 控件：logo app 白色 图标
         */
        public static int icon_widget_app_logo_white = 2131689590;

        /**
         * 控件：数据为空
         */
        public static int icon_widget_data_null = 2131689591;

        /**
         * 控件：预览界面 图标:Line
         */
        public static int icon_widget_preview_line_chart = 2131689592;

        /**
         * 控件：预览界面 图标: Square
         */
        public static int icon_widget_preview_square = 2131689593;

        /**
         * 控件：未连接设备小部件：Line
         */
        public static int icon_widget_unconnect_line_chart_left = 2131689594;
        public static int icon_widget_unconnect_line_chart_right = 2131689595;

        /**
         * 控件：未连接设备小部件：Square
         */
        public static int icon_widget_unconnect_square_left = 2131689596;
        public static int icon_widget_unconnect_square_right = 2131689597;
    }

    public static final class drawable {
        private drawable() {
        }

        /**
         * 渐变背景：欢迎界面
         */
        public static int bg_welcome_gradient = 2131230893;

        /**
         * app启动图标（背景）
         */
        public static int ic_launcher_background = 2131230953;

        /**
         * app启动图 （前景）
         */
        public static int ic_launcher_foreground = 2131230954;
    }

    public static final class layout {
        private layout() {
        }

        /**
         * 关于App界面
         */
        public static int activity_about = 2131558428;

        /**
         * 添加指尖血糖数据界面
         */
        public static int activity_add_fingertip = 2131558430;

        /**
         * 添加食物界面
         */
        public static int activity_add_food = 2131558431;

        /**
         * 添加注射胰岛素界面
         */
        public static int activity_add_insulin = 2131558432;

        /**
         * 添加药物界面
         */
        public static int activity_add_medicine = 2131558433;

        /**
         * 添加睡眠界面
         */
        public static int activity_add_sleep = 2131558434;

        /**
         * 添加运动界面
         */
        public static int activity_add_sport = 2131558435;

        /**
         * 血糖数据 - 本地数据库数据界面
         */
        public static int activity_blood_sugar_data_db = 2131558438;

        /**
         * 血糖目标界面
         */
        public static int activity_blood_sugar_target = 2131558440;

        /**
         * 血糖预警设置界面
         */
        public static int activity_blood_sugar_warn_set = 2131558441;

        /**
         * 系统权限检查界面
         */
        public static int activity_check_system_permission = 2131558444;

        /**
         * 连接步骤界面
         */
        public static int activity_connect_step = 2131558445;

        /**
         * 创建用户后，设置用户信息界面
         */
        public static int activity_create_user_set_info = 2131558448;

        /**
         * 我的设备历史界面
         */
        public static int activity_device_history = 2131558451;

        /**
         * 设备消息界面
         */
        public static int activity_device_message = 2131558452;

        /**
         * 主页Activity
         */
        public static int activity_home = 2131558453;

        /**
         * 输入连接码界面
         */
        public static int activity_input_connect_code = 2131558454;

        /**
         * 生活记录历史界面
         */
        public static int activity_life_history = 2131558456;

        /**
         * 登录界面
         */
        public static int activity_login = 2131558457;

        /**
         * 通知界面
         */
        public static int activity_notify_data = 2131558458;

        /**
         * 扫码界面
         */
        public static int activity_qrcode_scan=2131558460;

        /**
         * 血糖报告界面
         */
        public static int activity_report = 2131558461;

        /**
         * 设置预警警报值界面
         */
        public static int activity_set_warn_alert_value = 2131558470;

        /**
         * 设置预警声音界面
         */
        public static int activity_set_warn_sound = 2131558471;

        /**
         * 设置界面
         */
        public static int activity_setting = 2131558472;

        /**
         * 共享好友添加界面
         */
        public static int activity_share_friend_add = 2131558473;

        /**
         * 共享好友数据界面
         */
        public static int activity_share_friend_data = 2131558474;

        /**
         * 共享好友信息界面
         */
        public static int activity_share_friend_info = 2131558475;

        /**
         * 用户信息界面
         */
        public static int activity_user_info = 2131558477;

        /**
         * 欢迎界面
         */
        public static int activity_welcome = 2131558481;

        /**
         * 小部件代码视图，趋势图
         */
        public static int app_widget_line_chart_view_layout = 2131558482;

        /**
         * 对话窗口：添加记录类型
         */
        public static int dialog_add_life_list = 2131558502;

        /**
         * 对话框视图：绑定设备
         */
        public static int dialog_bind_device = 2131558503;

        /**
         * 预警选择对话框
         */
        public static int dialog_blood_sugar_warn_select = 2131558504;

        /**
         * 对话框：设备异常情况对话布局
         */
        public static int dialog_device_abnormal = 2131558506;

        /**
         * 血糖Fragment
         */
        public static int fragment_blood_sugar = 2131558514;

        /**
         * 历史血糖数据Fragment
         */
        public static int fragment_data_blood_sugar_history = 2131558515;

        /**
         * 数据碎片（多天）
         */
        public static int fragment_data_many_days = 2131558516;

        /**
         * 数据片段（单日）
         */
        public static int fragment_data_single_day = 2131558517;

        /**
         * 主页 -Tab数据 统计Fragment
         */
        public static int fragment_data_statistics = 2131558518;

        /**
         * 主页 -Tab 服务Fragment
         */
        public static int fragment_discover = 2131558519;

        /**
         * 主页碎片-Tab我的
         */
        public static int fragment_user = 2131558520;

        /**
         * 告警范围适配器项
         */
        public static int item_alert_range_adapter = 2131558524;

        /**
         * 本地数据库血糖数据界面 - RecyclerView适配器项
         */
        public static int item_blood_sugar_db_info_adapter = 2131558525;

        /**
         * 系统检查列表适配器
         */
        public static int item_check_system_adapter = 2131558528;

        /**
         * 连接步骤适配器
         */
        public static int item_connect_step_adapter = 2131558529;
        public static int item_device_history_adapter = 2131558531;

        /**
         * 关注好友数据适配器
         */
        public static int item_follow_friend_data_adapter = 2131558532;

        /**
         * 信息消息适配器
         */
        public static int item_message_info_adapter = 2131558535;

        /**
         * 照片添加适配器项目
         */
        public static int item_photo_add_photo = 2131558536;

        /**
         * 服务信息适配器
         */
        public static int item_service_info_adapter = 2131558539;

        /**
         * 声音信息适配器
         */
        public static int item_sound_info_adapter = 2131558540;

        /**
         * 布局：绑定设备视图
         */
        public static int layout_bind_device_view = 2131558543;

        /**
         * 布局：设备连接视图
         */
        public static int layout_device_connect_view = 2131558548;

        /**
         * 设备数据同步视图
         */
        public static int layout_device_data_syncing_view = 2131558549;

        /**
         * 绑定首个设备操作项 视图布局
         */
        public static int layout_first_bind_device_view = 2131558551;

        /**
         * 关注入口栏view
         */
        public static int layout_follow_entrance = 2131558552;

        /**
         * 主页-底部菜单布局
         */
        public static int layout_home_bottom_menu_view = 2131558553;

        /**
         * 新手用户引导设置界面使用的布局
         */
        public static int layout_home_guide_user_set = 2131558554;

        /**
         * 主页警告布局信息视图
         */
        public static int layout_home_warn_info_view = 2131558557;

        /**
         * 绑定设备操作状态View
         */
        public static int layout_item_bind_step_state_view = 2131558563;

        /**
         * 用户信息视图
         */
        public static int layout_user_info_view = 2131558582;

        /**
         * 警告设置项目视图
         */
        public static int layout_warn_setting_item_view = 2131558583;

        /**
         * 添加照片视图
         */
        public static int view_add_photo = 2131558658;

        /**
         * 小部件代码视图，趋势图
         */
        public static int widget_layout_line_chart = 2131558671;

        /**
         * 小部件代码视图：趋势图 null值的时候显示
         */
        public static int widget_layout_line_chart_null = 2131558672;

        public static int widget_layout_line_chart_unconnect = 2131558673;

        /**
         * 小部件代码视图， 方形
         */
        public static int widget_layout_square = 2131558674;

        /**
         * 小部件代码视图，方形NULL
         */
        public static int widget_layout_square_null = 2131558675;

        public static int widget_layout_square_unconnect = 2131558676;
    }

    /**
     * 字符串资源
     */
    public static final class string {
        private string() {
        }

        /**
         * App 名字
         */
        public static int app_name = 2131886160;

        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886252;

        public static int com_google_firebase_crashlytics_version_control_info = 2131886253;

        public static int default_web_client_id = 2131886383;

        /**
         * GCM 默认发送者ID
         */
        public static int gcm_defaultSenderId = 2131886489;

        public static int google_api_key = 2131886490;

        public static int google_app_id = 2131886491;

        public static int google_crash_reporting_api_key = 2131886492;

        /**
         * Google 存储桶
         */
        public static int google_storage_bucket = 2131886493;

        /**
         * 项目ID
         */
        public static int project_id = 2131886788;
    }

    /**
     * 风格
     */
    public static final class style {
        private style() {
        }

        public static int AppTheme_Splash = 2131951627;
        public static int img_add_life_icon = 2131952754;
        public static int img_home_guide_end = 2131952756;
        public static int line_add_life_layout = 2131952758;
        public static int text_add_life_name = 2131952767;

        /**
         * 文本：对话框血糖预警选择
         */
        public static int text_dialog_blood_sugar_warn_select = 2131952771;

        /**
         * 文本：主页引导按钮
         */
        public static int text_home_guide_btn = 2131952772;

        /**
         * 文本：主页引导消息
         */
        public static int text_home_guide_message = 2131952773;

        /**
         * 文本：主页引导标题
         */
        public static int text_home_guide_title = 2131952774;

    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
        public static int widget_info_line_chart = 2132082693;
        public static int widget_info_square = 2132082694;
    }

    public static final class raw {
        private raw() {
        }

        public static int blood_warning_bluetooth_sound1 = 2131820544;
        public static int sound_bolibei = 2131820548;
        public static int sound_maliao = 2131820549;
        public static int sound_shuidi = 2131820550;
        public static int sound_shuijing = 2131820551;
        public static int sound_xiaoxingxing = 2131820552;
    }

    public static final class attr {
        private attr() {
        }

        public static int homeWarnInfoBg = 2130969247;
        public static int homeWarnInfoMsg = 2130969248;
        public static int itemBindStepFail = 2130969295;
        public static int itemBindStepIng = 2130969296;
        public static int itemBindStepNormal = 2130969297;
        public static int itemBindStepSuccess = 2130969298;
        public static int warnSetItemOptionHide = 2130970146;
        public static int warnSetItemSwitchHide = 2130970147;
        public static int warnSetItemSwitchInfo = 2130970148;
        public static int warnSetItemSwitchTitle = 2130970149;
        public static int warnSetItemTopTitle = 2130970150;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] ItemBindStepStateView = {
                /* attr/itemBindStepFail */
                2130969295,
                /* attr/itemBindStepIng */
                2130969296,
                /* attr/itemBindStepNormal */
                2130969297,
                /* attr/itemBindStepSuccess */
                2130969298,
        };
        /**
         * <p>这些是要使用的索引
         * {@link ItemBindStepStateView}
         * 属性:</p>
         *
         * @attr ref
         * com.calrofen.app.R.attr.itemBindStepFail
         */
        public static int ItemBindStepStateView_itemBindStepFail = 0x0;
        /**
         * @attr ref
         * com.calrofen.app.R.attr.itemBindStepIng
         */
        public static int ItemBindStepStateView_itemBindStepIng = 0x1;
        /**
         * @attr ref
         * com.calrofen.app.R.attr.itemBindStepNormal
         */
        public static int ItemBindStepStateView_itemBindStepNormal = 0x2;
        /**
         * @attr ref
         * com.calrofen.app.R.attr.itemBindStepSuccess
         */
        public static int ItemBindStepStateView_itemBindStepSuccess = 0x3;

        public static int[] LineHomeWarnInfoView = {
                /* attr/homeWarnInfoBg */
                2130969247,
                /* attr/homeWarnInfoMsg */
                2130969248,
        };

        /**
         * 首页提示视图:背景
         * 索引：{@link LineHomeWarnInfoView}
         */
        public static int LineHomeWarnInfoView_homeWarnInfoBg = 0x0;

        /**
         * 首页提示视图:信息
         * 索引：{@link LineHomeWarnInfoView}
         */
        public static int LineHomeWarnInfoView_homeWarnInfoMsg = 0x1;

        public static int[] LineWarnSettingItemView = {
                /* attr/warnSetItemOptionHide */
                2130970146,
                /* attr/warnSetItemSwitchHide */
                2130970147,
                /* attr/warnSetItemSwitchInfo */
                2130970148,
                /* attr/warnSetItemSwitchTitle */
                2130970149,
                /* attr/warnSetItemTopTitle */
                2130970150,
        };
        /**
         * attr：设置选项为"隐藏"，不显示此项目
         */
        public static int LineWarnSettingItemView_warnSetItemOptionHide = 0x0;
        /**
         * attr：设置此项为"隐藏"，不显示此项目
         */
        public static int LineWarnSettingItemView_warnSetItemSwitchHide = 0x1;
        /**
         * attr：设置这个warnSetItemSwitchInfo的值
         */
        public static int LineWarnSettingItemView_warnSetItemSwitchInfo = 0x2;
        public static int LineWarnSettingItemView_warnSetItemSwitchTitle = 0x3;
        /**
         * 顶部标题
         */
        public static int LineWarnSettingItemView_warnSetItemTopTitle = 0x4;
    }

    /**
     * View Id资源
     */
    public static final class id {

        private id() {
        }

        public static int addPhoto = 2131361872;
        public static int barchartAverage = 2131361893;
        public static int barchartLowHighEvent = 2131361895;
        public static int circleProgress = 2131361933;
        public static int clValue = 2131361935;
        public static int dataHintView = 2131361966;
        public static int edtCode = 2131362006;
        public static int edtEmail = 2131362007;
        public static int edtName = 2131362011;
        public static int edtNameLast = 2131362012;
        public static int edtPassword = 2131362014;
        public static int iconBack1 = 2131362069;
        public static int iconCodeInfo = 2131362070;
        public static int iconLogo = 2131362071;
        public static int imgArrow = 2131362078;
        public static int imgCheck = 2131362079;
        public static int imgClose = 2131362081;
        public static int imgDataNull = 2131362082;
        public static int imgDelete = 2131362083;
        public static int imgDevice = 2131362084;
        public static int imgGoogle = 2131362086;
        public static int imgHead = 2131362087;
        public static int imgIcon = 2131362089;
        public static int imgIcon1 = 2131362090;
        public static int imgIcon2 = 2131362091;
        public static int imgIcon3 = 2131362092;

        /**
         * 图片：折线图
         */
        public static int imgLineChart = 2131362093;

        /**
         * 列表项目：选项图标
         */
        public static int imgOption = 2131362100;

        /**
         * 图片：照片
         */
        public static int imgPhoto = 2131362101;

        public static int imgSound = 2131362104;

        public static int imgState = 2131362106;

        /**
         * View 背景图片
         */
        public static int imgTopBg = 2131362107;

        /**
         * 顶部栏Logo 图片
         */
        public static int imgTopLogo = 2131362108;

        /**
         * 选项：震动模式
         */
        public static int imgVibration = 2131362110;

        /**
         * 警告：图片
         */
        public static int imgWarn = 2131362111;

        /**
         * 闪光灯图标
         */
        public static int ivFlashlight = 2131362125;

        public static int linPrivacyNotice = 2131362134;

        /**
         * 横线
         */
        public static int line1 = 2131362136;

        public static int line2 = 2131362137;

        /**
         * 布局：激活
         */
        public static int lineActivation = 2131362139;

        /**
         * 布局：设备激活时间
         */
        public static int lineActivityTime = 2131362140;

        /**
         * 布局：添加生活记录
         */
        public static int lineAddLife = 2131362141;

        /**
         * 布局：添加时间
         */
        public static int lineAddTime = 2131362142;

        /**
         * App 版本
         */
        public static int lineAppVersionCode = 2131362143;

        /**
         * 布局：箭头
         */
        public static int lineArrow = 2131362144;

        /**
         * 布局：绑定
         */
        public static int lineBind = 2131362146;

        /**
         * 布局：绑定设备
         */
        public static int lineBindDevice = 2131362147;

        /**
         * 布局：绑定设备第一次
         */
        public static int lineBindDeviceFirst = 2131362148;

        /**
         * 布局：血糖
         */
        public static int lineBloodSugar = 2131362150;

        public static int lineBloodSugarChart = 2131362151;

        public static int lineBloodSugarNew = 2131362152;

        /**
         * 布局：底部
         */
        public static int lineBottom = 2131362153;

        public static int lineChart = 2131362154;

        public static int lineChartAGP = 2131362155;

        /**
         * 图表：多日
         */
        public static int lineChartManyDay = 2131362159;

        /**
         * 布局：连接
         */
        public static int lineConnect = 2131362165;

        /**
         * 布局：倒计时
         */
        public static int lineCountDownTimer = 2131362166;

        /**
         * 布局：监测 - 数据条数
         */
        public static int lineDataNum = 2131362168;

        /**
         * 布局：监测 - 数据追踪
         */
        public static int lineDataTrace = 2131362169;

        /**
         * 布局：监测 - 日波动量
         */
        public static int lineDayFluctuation = 2131362170;

        /**
         * 布局：设备状态
         */
        public static int lineDeviceState = 2131362171;

        /**
         * 布局：设备同步
         */
        public static int lineDeviceSync = 2131362172;

        /**
         * 底部线
         */
        public static int lineEndBottom = 2131362173;

        /**
         * 布局:结束时间
         */
        public static int lineEndTime = 2131362174;

        /**
         * 布局：分隔线
         */
        public static int lineFgx = 2131362175;

        /**
         * 布局：指尖血
         */
        public static int lineFinger = 2131362176;

        /**
         * 布局：关注入口
         */
        public static int lineFollowEntrance = 2131362177;

        /**
         * 布局：字体大小
         */
        public static int lineFontSize = 2131362178;

        /**
         * 布局：食物
         */
        public static int lineFood = 2131362179;

        /**
         * 布局：指导
         */
        public static int lineGuide = 2131362181;

        /**
         * 布局：高
         */
        public static int lineHigh = 2131362182;

        /**
         * 布局：生活记录历史
         */
        public static int lineHistoryLife = 2131362185;

        /**
         * 布局：历史报告
         */
        public static int lineHistoryReport = 2131362186;

        /**
         * 布局：输入
         */
        public static int lineInput = 2131362194;

        /**
         * 布局：胰岛素
         */
        public static int lineInsulin = 2131362195;

        /**
         * 布局:语言
         */
        public static int lineLanguage = 2131362196;

        public static int lineLayout = 2131362197;

        public static int lineLayout1 = 2131362198;

        /**
         * 尾部布局
         */
        public static int lineLayoutEnd = 2131362199;

        /**
         * 开始布局
         */
        public static int lineLayoutStart = 2131362200;

        /**
         * 顶部布局
         */
        public static int lineLayoutTop = 2131362201;

        /**
         * 布局：历史生活
         */
        public static int lineLifeHistory = 2131362202;

        public static int lineLog = 2131362203;

        /**
         * 布局：低
         */
        public static int lineLow = 2131362204;

        /**
         * 布局：药物
         */
        public static int lineMedicine = 2131362206;

        /**
         * 布局：菜单
         */
        public static int lineMenu = 2131362207;

        public static int lineMenu1 = 2131362208;

        public static int lineMenu2 = 2131362209;

        public static int lineMenu3 = 2131362210;

        public static int lineMenu4 = 2131362211;

        /**
         * 菜单：中心
         */
        public static int lineMenuCentre = 2131362212;

        /**
         * 布局：消息
         */
        public static int lineMessage = 2131362213;

        public static int lineNavigation = 2131362216;

        /**
         * 布局：夜间模式
         */
        public static int lineNightMode = 2131362217;

        /**
         * 布局：通知
         */
        public static int lineNotify = 2131362219;

        public static int lineOption1 = 2131362220;

        /**
         * 选项10
         */
        public static int lineOption10 = 2131362221;

        /**
         * 选项11
         */
        public static int lineOption11 = 2131362222;
        public static int lineOption12 = 2131362223;

        /**
         * 选项2
         */
        public static int lineOption2 = 2131362224;

        /**
         * 选项3
         */
        public static int lineOption3 = 2131362225;

        /**
         * 选项4
         */
        public static int lineOption4 = 2131362226;

        /**
         * 选项5
         */
        public static int lineOption5 = 2131362227;

        /**
         * 选项6
         */
        public static int lineOption6 = 2131362228;

        /**
         * 选项7
         */
        public static int lineOption7 = 2131362229;

        /**
         * 选项8
         */
        public static int lineOption8 = 2131362230;

        /**
         * 选项9
         */
        public static int lineOption9 = 2131362231;

        /**
         * 布局：或
         */
        public static int lineOr = 2131362232;

        public static int linePassword = 2131362233;

        /**
         * 布局：照片
         */
        public static int linePhoto = 2131362234;

        public static int lineScan = 2131362238;

        /**
         * 布局：选择国家
         */
        public static int lineSelectCountry = 2131362242;

        /**
         * 布局：选择声音
         */
        public static int lineSelectSound = 2131362244;

        /**
         * 布局:选择表
         */
        public static int lineSelectTable = 2131362245;

        /**
         * 布局：选择时间
         */
        public static int lineSelectTime = 2131362246;

        /**
         * 布局：服务
         */
        public static int lineService = 2131362248;

        public static int lineSetting = 2131362249;

        /**
         * 布局：信号丢失
         */
        public static int lineSignalLoss = 2131362250;

        /**
         * 布局：睡眠
         */
        public static int lineSleep = 2131362251;

        /**
         * 布局：运动
         */
        public static int lineSport = 2131362252;

        /**
         * 布局：步骤
         */
        public static int lineStep = 2131362253;

        /**
         * 布局：声音开关
         */
        public static int lineSwitchSound = 2131362254;

        /**
         * 布局：振动开关
         */
        public static int lineSwitchVibration = 2131362255;

        /**
         * 布局：TIR（目标范围内时间）
         */
        public static int lineTIR = 2131362256;

        /**
         * 布局：使用条款
         */
        public static int lineTermsUse = 2131362257;

        /**
         * 布局：时间
         */
        public static int lineTime = 2131362258;

        /**
         * 布局：标题
         */
        public static int lineTitleLayout = 2131362260;
        public static int lineTop = 2131362262;

        /**
         * 布局：类型
         */
        public static int lineType = 2131362263;

        /**
         * 布局：未连接
         */
        public static int lineUnConned = 2131362264;

        /**
         * 布局：单位
         */
        public static int lineUnit = 2131362266;

        /**
         * 布局：紧急低
         */
        public static int lineUrgentLow = 2131362267;

        /**
         * 布局：使用时间
         */
        public static int lineUsageTime = 2131362268;

        /**
         * 布局：用户信息
         */
        public static int lineUserInfo = 2131362269;

        /**
         * 布局：值
         */
        public static int lineValue = 2131362270;

        /**
         * 布局：警报 - 关闭
         */
        public static int lineWarnAlarmClose = 2131362275;

        /**
         * 布局：蓝牙警告
         */
        public static int lineWarnBluetooth = 2131362276;

        public static int lineWarnLayout = 2131362277;

        /**
         * 布局：网络警报
         */
        public static int lineWarnNetwork = 2131362278;

        /**
         * 布局：通知警告
         */
        public static int lineWarnNotify = 2131362279;

        /**
         * 布局：体重
         */
        public static int lineWeight = 2131362280;

        /**
         * 加载数据视图
         */
        public static int loadDataUI = 2131362284;

        public static int main = 2131362286;

        /**
         * 预览 - 预览视图
         */
        public static int previewView = 2131362415;

        /**
         * 进度
         */
        public static int progress = 2131362416;

        /**
         * 视图：设备连接
         */
        public static int recyclerConnect = 2131362423;

        /**
         * 视图：设备未连接
         */
        public static int recyclerUnConnect = 2131362424;

        /**
         * 列表视图
         */
        public static int recyclerView = 2131362425;

        /**
         * 刷新布局
         */
        public static int refreshLayout = 2131362426;

        public static int rvHistory = 2131362437;

        /**
         * 照片列表
         */
        public static int rvPhoto = 2131362438;

        /**
         * 步骤列表
         */
        public static int rvStep = 2131362440;

        /**
         * 开关：全部
         */
        public static int switchAll = 2131362518;

        /**
         * 开关：CGM预测
         */
        public static int switchCGMPredict = 2131362519;

        /**
         * 开关
         */
        public static int switchCompat = 2131362520;

        /**
         * 开关:请勿打扰
         */
        public static int switchNotDisturb = 2131362521;

        /**
         * 时间选择：结束
         */
        public static int timeSelectEnd = 2131362555;

        /**
         * 时间选择：开始
         */
        public static int timeSelectStart = 2131362556;

        public static int tsDataAVG = 2131362576;

        public static int tsDataGMI = 2131362577;

        public static int tsDataTIR = 2131362578;

        public static int tvActivationTime = 2131362579;

        public static int tvArrow = 2131362580;

        public static int tvBindDevice = 2131362581;

        /**
         * 文本视图：血糖
         */
        public static int tvBloodSugar = 2131362582;

        public static int tvBloodSugarDate = 2131362583;

        public static int tvBtn1 = 2131362584;

        /**
         * 按钮文本2
         */
        public static int tvBtn2 = 2131362585;

        /**
         * Btn3 文本
         */
        public static int tvBtn3 = 2131362586;

        /**
         * 文本界面：取消
         */
        public static int tvCancel = 2131362588;

        /**
         * 文本界面：检查
         */
        public static int tvCheck = 2131362589;

        /**
         * 文本界面：确认
         */
        public static int tvConfirm = 2131362591;

        /**
         * 文本视图：内容
         */
        public static int tvContent = 2131362592;

        /**
         * 文本视图：国家
         */
        public static int tvCountry = 2131362594;

        /**
         * 文本：日期
         */
        public static int tvDate = 2131362595;

        /**
         * 文本：删除用户
         */
        public static int tvDeleteUser = 2131362604;

        public static int tvDeviceName = 2131362605;

        public static int tvDeviceState = 2131362606;

        public static int tvEmail = 2131362609;

        /**
         * 文本视图：末尾标题
         */
        public static int tvEndTitle = 2131362610;

        public static int tvForgotPassword = 2131362613;

        public static int tvHintMessage = 2131362615;

        public static int tvHintTitle = 2131362616;

        /**
         * 标题：注销
         */
        public static int tvLogout = 2131362625;

        /**
         * 文本：制造商
         */
        public static int tvManufacturer = 2131362627;

        /**
         * 文本：信息
         */
        public static int tvMessage = 2131362629;

        /**
         * 消息1
         */
        public static int tvMessage1 = 2131362630;

        public static int tvMessage2 = 2131362631;

        public static int tvMessageBottom = 2131362633;

        public static int tvMessageHint = 2131362635;

        /**
         * 文本：消息顶部
         */
        public static int tvMessageTop = 2131362636;

        /**
         * 文本视图：名称
         */
        public static int tvName = 2131362638;

        /**
         * 文本视图：昵称
         */
        public static int tvNickName = 2131362639;

        /**
         * 文本：打开
         */
        public static int tvOpen = 2131362641;

        /**
         * 文本界面：或
         */
        public static int tvOr = 2131362642;

        /**
         * 文本视图：报表
         */
        public static int tvReport = 2131362644;

        /**
         * 文本：查看数据
         */
        public static int tvSeeData = 2131362647;

        /**
         * 文本：传感器编码
         */
        public static int tvSensorCode = 2131362648;

        /**
         * 文本视图：设置
         */
        public static int tvSetting = 2131362649;

        /**
         * 文本：视图声音名称
         */
        public static int tvSoundName = 2131362651;

        /**
         * 文本视图 起始标题
         */
        public static int tvStartTitle = 2131362653;

        /**
         * 文本：状态
         */
        public static int tvState = 2131362654;

        /**
         * 文本视图：停止
         */
        public static int tvStop = 2131362656;

        /**
         * 文本：时间
         */
        public static int tvTime = 2131362661;

        /**
         * 时间选择1
         */
        public static int tvTimeSelect1 = 2131362662;

        /**
         * 时间选择2
         */
        public static int tvTimeSelect2 = 2131362663;

        /**
         * 时间选择3
         */
        public static int tvTimeSelect3 = 2131362664;

        /**
         * 文本视图：标题
         */
        public static int tvTitle = 2131362665;

        public static int tvTitleMin = 2131362668;

        /**
         * 文本：顶部标题
         */
        public static int tvTopTitle = 2131362670;

        /**
         * 文本：顶部单位
         */
        public static int tvTopUnit = 2131362671;

        /**
         * 文本视图：顶部的值
         */
        public static int tvTopValue = 2131362672;

        /**
         * 文本视图：取消绑定
         */
        public static int tvUnbind = 2131362673;

        /**
         * 文本视图：单位
         */
        public static int tvUnit = 2131362674;

        /**
         * 文本：使用时间
         */
        public static int tvUsageTime = 2131362675;

        /**
         * 文本视图：用户邮箱
         */
        public static int tvUserEmail = 2131362676;

        /**
         *文本视图：用户名
         */
        public static int tvUserName = 2131362677;

        public static int tvValue = 2131362678;

        public static int tvValue1 = 2131362679;
        public static int tvValue2 = 2131362680;
        public static int tvValue3 = 2131362681;
        public static int tvValue4 = 2131362682;
        public static int tvValue5 = 2131362683;

        /**
         * 视图：按钮2-1
         */
        public static int viewBtn2_1 = 2131362691;

        /**
         * 视图：按钮2-2
         */
        public static int viewBtn2_2 = 2131362692;

        /**
         * 视图：按钮2-3
         */
        public static int viewBtn2_3 = 2131362693;

        /**
         * 视图：按钮3-1的视图
         */
        public static int viewBtn3_1 = 2131362694;

        public static int viewBtn3_2 = 2131362695;
        public static int viewBtn3_3 = 2131362696;
        public static int viewBtn3_4 = 2131362697;
        public static int viewBtn3_5 = 2131362698;

        /**
         * 设备状态：视图
         */
        public static int viewDeviceState = 2131362699;

        /**
         * 视图：分隔线
         */
        public static int viewFgx = 2131362700;

        public static int viewPager = 2131362703;

        /**
         * 扫描取景框视图
         */
        public static int viewfinderView = 2131362710;

        /**
         * 主页ViewPager
         */
        public static int vpHome = 2131362713;

        /**
         * app widget view
         */
        public static int widget_container = 2131362718;
    }
}
