/*
 * Holds the integer codes used to talk to the camera device: codes the app sends, codes it
 * receives over UDP, and status, mode and settings values, all as constants with no behaviour.
 * Most are three-byte values written either as one hex literal or as (high<<16)+(middle<<8)+low,
 * so 0x8E048A and (0x8E<<16)+(0x04<<8)+0x8A are the same number. Several names share a value, so
 * comparing against one of them also matches the others. Two such names can't be separate case
 * labels in one switch.
 */
package com.tellato.tellato.common;

/***通信地址解析类***/
public class CommunicatingCode {
	/******************************API接口代码******************************/
	/******************获取APP配置信息******************/
	public static final int GET_TELLATO_CURRENT_STATUS=0x8E048A;//获取设备当前状态
	/**
	 * Shares 0x820183 with SEND_GET_WIFI_SSID and SEND_CHANGE_WIFI_SSID, just as
	 * GET_TELLATO_CURRENT_STATUS and QUERY_TELLATO_STATUS_CODE both equal 0x8E048A.
	 */
	public static final int GET_TELLATO_WIFI_SSID=0x820183;//获取DOORA wifi名
	/**
	 * GET_FLASH_MODE, GET_SIZE_MODE and GET_MIRROR_MODE all hold 0, so a value compared against
	 * them can't tell the three apart. The flash, size and mirror values are the FLASH_MODE_*,
	 * SIZE_MODE_* and MIRROR_MODE_* constants further down.
	 */
	public static final int GET_FLASH_MODE = 0;//获取闪光灯模式
	public static final int GET_SIZE_MODE = 0;//获取视频像素
	public static final int GET_MIRROR_MODE = 0;//获取镜像状态
	/******************发送APP指令******************/
	public static final int QUERY_TELLATO_STATUS_CODE=0x8E048A;//查询设备当前状态
	public static final int SEND_GET_IMEI_NUMBER=0x840185;//获取IMEI号
	public static final int SEND_GET_WIFI_SSID=0x820183;//获取wifi名
	/**
	 * Get and change use the same code here, and again 0x830182 for the password below, so the
	 * value alone does not tell a get from a change.
	 */
	public static final int SEND_CHANGE_WIFI_SSID=0x820183;//修改wqifi名
	public static final int SEND_GET_WIFI_PWD = 0x830182;//获取wifi密码
	public static final int SEND_CHANGE_WIFI_PWD = 0x830182;//修改wifi密码
	/**
	 * The download codes all keep high byte 0x89 and differ only in the lower two bytes, for
	 * example 0x890000 against 0x89038A.
	 */
	public static final int SEND_DOWNLOAD_GROUP_SUCCESS=0x890000;// 成功下载第N组多媒体
	public static final int SEND_DOWNLOAD_NEXT_GROUP=0x890089;//请求下载第N+1组
	public static final int SEND_DOWNLOAD_ALL_SUCCESS=0x89038A;//所有文件下载完成
	public static final int SEND_DOWNLOAD_ONE_SUCCESS=0x890188;//成功下载第N个视频
	public static final int SEND_DOWNLOAD_ACK=0x89028B;//设备下载完一组视频文件后需要应答
	/**
	 * The sound codes share high byte 0x8C and the language codes below share 0x8B, so each family
	 * can be recognised by its top byte.
	 */
	public static final int SEND_GET_CAPTURE_SOUND=0x8C028E;//拍照提示音
	public static final int SEND_SET_CAPTURE_SOUND_OFF=0x8C018D;//关闭拍照提示音
	public static final int SEND_SET_CAPTURE_SOUND_ON=0x8C008C;//打开拍照提示音
	public static final int SEND_GET_BUTTON_SOUND=0x8C0589;//获取按键音状态
	public static final int SEND_SET_BUTTON_SOUND_OFF=0x8C0488;//关闭按键音
	public static final int SEND_SET_BUTTON_SOUND_ON=0x8C038F;//打开按键音
	public static final int SEND_GET_CURRENT_LANGUAGE=0x8B0388;//获取语言设置
	public static final int SEND_SET_LANGUAGE_ENGLISH=0x8B008B;//切换到英语
	public static final int SEND_SET_LANGUAGE_CHINESE_SIMPLE=0x8B018A;//切换到简体中文
	public static final int SEND_SET_LANGUAGE_CHINESE_COMPLEX=0x8B0289;//切换到繁体中文
	public static final int SEND_REQUEST_G_SENSOR=0x8A008A;//请求GSENSOR值
	public static final int SEND_REQUEST_HALL_SENSOR=0x8A018B;//请求霍尔传感器状态
	public static final int SEND_SET_RATE_TO_50HZ=0x850184;//切换到50Hz
	public static final int SEND_SET_RATE_TO_60HZ=0x850287;//切换到60Hz
	public static final int SEND_APP_GO_TO_SETTING=0x8E008E;//I am setting
	/**
	 * Each beauty family steps its middle byte by one per level: flawless runs 0x51 to 0x5B for
	 * levels 0 to 10, so level 3 is 0x8154E5 with middle byte 0x54. The low byte does not step
	 * evenly (E0, E3, E2, E5), so a level's code must be taken from these constants, not computed
	 * from the level number.
	 */
	public static final int SEND_FACE_FLAWLESS_0=0x8151E0;//关闭美颜
	public static final int SEND_FACE_FLAWLESS_1=0x8152E3;//一级美颜
	public static final int SEND_FACE_FLAWLESS_2=0x8153E2;//二级美颜
	public static final int SEND_FACE_FLAWLESS_3=0x8154E5;//三级美颜
	public static final int SEND_FACE_FLAWLESS_4=0x8155E4;//四级美颜
	public static final int SEND_FACE_FLAWLESS_5=0x8156E7;//五级美颜
	public static final int SEND_FACE_FLAWLESS_6=0x8157E6;//六级美颜
	public static final int SEND_FACE_FLAWLESS_7=0x8158E9;//七级美颜
	public static final int SEND_FACE_FLAWLESS_8=0x8159E8;//八级美颜
	public static final int SEND_FACE_FLAWLESS_9=0x815AEB;//九级美颜
	public static final int SEND_FACE_FLAWLESS_10=0x815BEA;//十级美颜
	/**
	 * Soften levels use middle bytes 0x21 to 0x2B; level 10 is 0x812BAA.
	 */
	public static final int SEND_FACE_SOFTEN_0=0x8121A0;//关闭磨皮
	public static final int SEND_FACE_SOFTEN_1=0x8122A3;//一级磨皮
	public static final int SEND_FACE_SOFTEN_2=0x8123A2;//二级磨皮
	public static final int SEND_FACE_SOFTEN_3=0x8124A5;//三级磨皮
	public static final int SEND_FACE_SOFTEN_4=0x8125A4;//四级磨皮
	public static final int SEND_FACE_SOFTEN_5=0x8126A7;//五级磨皮
	public static final int SEND_FACE_SOFTEN_6=0x8127A6;//六级磨皮
	public static final int SEND_FACE_SOFTEN_7=0x8128A9;//七级磨皮
	public static final int SEND_FACE_SOFTEN_8=0x8129A8;//八级磨皮
	public static final int SEND_FACE_SOFTEN_9=0x812AAB;//九级磨皮
	public static final int SEND_FACE_SOFTEN_10=0x812BAA;//十级磨皮
	/**
	 * Whiten levels use middle bytes 0x01 to 0x0B; level 0 is 0x810180.
	 */
	public static final int SEND_FACE_WHITEN_0=0x810180;//关闭美白
	public static final int SEND_FACE_WHITEN_1=0x810283;//一级美白
	public static final int SEND_FACE_WHITEN_2=0x810382;//二级美白
	public static final int SEND_FACE_WHITEN_3=0x810485;//三级美白
	public static final int SEND_FACE_WHITEN_4=0x810584;//四级美白
	public static final int SEND_FACE_WHITEN_5=0x810687;//五级美白
	public static final int SEND_FACE_WHITEN_6=0x810786;//六级美白
	public static final int SEND_FACE_WHITEN_7=0x810889;//七级美白
	public static final int SEND_FACE_WHITEN_8=0x810988;//八级美白
	public static final int SEND_FACE_WHITEN_9=0x810A8B;//九级美白
	public static final int SEND_FACE_WHITEN_10=0x810B8A;//十级美白
	/**
	 * Thin-face levels use middle bytes 0x81 to 0x8B; level 5 is 0x818607.
	 */
	public static final int SEND_FACE_THIN_0=0x818100;//关闭瘦脸
	public static final int SEND_FACE_THIN_1=0x818203;//一级瘦脸
	public static final int SEND_FACE_THIN_2=0x818302;//二级瘦脸
	public static final int SEND_FACE_THIN_3=0x818405;//三级瘦脸
	public static final int SEND_FACE_THIN_4=0x818504;//四级瘦脸
	public static final int SEND_FACE_THIN_5=0x818607;//五级瘦脸
	public static final int SEND_FACE_THIN_6=0x818706;//六级瘦脸
	public static final int SEND_FACE_THIN_7=0x818809;//七级瘦脸
	public static final int SEND_FACE_THIN_8=0x818908;//八级瘦脸
	public static final int SEND_FACE_THIN_9=0x818A0B;//九级瘦脸
	public static final int SEND_FACE_THIN_10=0x818B0A;//十级瘦脸
	/**
	 * Eye levels use middle bytes 0x41 to 0x4B. All five beauty families share high byte 0x81, and
	 * their middle-byte ranges do not overlap, so the middle byte alone identifies family and
	 * level.
	 */
	public static final int SEND_EYE_ENLARGEMENT_0=0x8141C0;//关闭大眼
	public static final int SEND_EYE_ENLARGEMENT_1=0x8142C3;//一级大眼
	public static final int SEND_EYE_ENLARGEMENT_2=0x8143C2;//二级大眼
	public static final int SEND_EYE_ENLARGEMENT_3=0x8144C5;//三级大眼
	public static final int SEND_EYE_ENLARGEMENT_4=0x8145C4;//四级大眼
	public static final int SEND_EYE_ENLARGEMENT_5=0x8146C7;//五级大眼
	public static final int SEND_EYE_ENLARGEMENT_6=0x8147C6;//六级大眼
	public static final int SEND_EYE_ENLARGEMENT_7=0x8148C9;//七级大眼
	public static final int SEND_EYE_ENLARGEMENT_8=0x8149C8;//八级大眼
	public static final int SEND_EYE_ENLARGEMENT_9=0x814ACB;//九级大眼
	public static final int SEND_EYE_ENLARGEMENT_10=0x814BCA;//十级大眼
	public static final int SEND_FACE_POSITION=0x860086;//人脸在标准位置
	
	/******************************UDP接收代码******************************/
	public static final int RECEIVE_LANGUAGE_SIMPLE = (0x0a<<16)+(0x01<<8)+0x0b;
	/**
	 * Worked out, (0x0a<<16)+(0x02<<8)+0x08 is 0x0A0208. Each part is below 0x100, so the
	 * additions never carry into the next byte and act like bitwise OR.
	 */
	public static final int RECEIVE_LANGUAGE_COMPLEX = (0x0a<<16)+(0x02<<8)+0x08;
	public static final int RECEIVE_LANGUAGE_ENGLISH = (0x0a<<16)+(0x00<<8)+0x0a;
	public static final int RECEIVE_BUTTON_SOUND_OFF = (0x0b<<16)+(0x03<<8)+0x08;
	public static final int RECEIVE_BUTTON_SOUND_ON = (0x0b<<16)+(0x02<<8)+0x09;
	public static final int RECEIVE_CAPTURE_SOUND_OFF = (0x0b<<16)+(0x01<<8)+0x0a;
	public static final int RECEIVE_CAPTURE_SOUND_ON = (0xb0<<12)+(0x00<<8)+0x0b;
	public static final int RECEIVE_CAPTURE_ORDER = (0x02<<16)+(0x05<<8)+0x07;
	public static final int RECEIVE_SET_IMEI_SUCCESS = 0x060c0a;
	/**
	 * The download codes received share high byte 0x09; RECEIVE_TELLATO_DOWNLOAD_ALL works out to
	 * 0x09050C.
	 */
	public static final int RECEIVE_TELLATO_QUERY_DOWNLOAD = (0x09<<16)+(0x00<<8)+0x09;
	public static final int RECEIVE_TELLATO_SURE_DOWNLOAD_FINISHED = (0x09<<16)+(0x01<<8)+0x08;
	public static final int RECEIVE_TELLATO_CANCEL_DOWNLOAD = (0x09<<16)+(0x02<<8)+0x0b;
	public static final int RECEIVE_TELLATO_DOWNLOAD_ALL = (0x09<<16)+(0x05<<8)+0x0c;
	/**
	 * The record codes share high byte 0x03, from RECEIVE_START_RECORD = 0x030605 to
	 * RECEIVE_EXIT_RECORD = 0x03090A.
	 */
	public static final int RECEIVE_START_RECORD = (0x03<<16)+(0x06<<8)+0x05;
	public static final int RECEIVE_PAUSE_RECORD = (0x03<<16)+(0x07<<8)+0x04;
	public static final int RECEIVE_CONTINUE_RECORD = (0x03<<16)+(0x08<<8)+0x0b;
	public static final int RECEIVE_EXIT_RECORD = (0x03<<16)+(0x09<<8)+0x0a;
	public static final int RECEIVE_DEVICE_START_CHARGING = (0x04<<16)+(0x0a<<8)+0x0e;
	public static final int RECEIVE_DEVICE_CHARGING_FINISHED = (0x05<<16)+(0x0b<<8)+0x0e;
	/**
	 * The mode-change codes share high byte 0x07 with RECEIVE_FACE_TRACK, which is 0x071111.
	 */
	public static final int RECEIVE_CHANGE_MODE_TO_PREVIEW = (0x07<<16)+(0x0d<<8)+0x0a;
	public static final int RECEIVE_CHANGE_MODE_TO_VIDEO = (0x07<<16)+(0x0e<<8)+0x09;
	public static final int RECEIVE_CHANGE_MODE_TO_PLAYBACK = (0x07<<16)+(0x0f<<8)+0x08;
	public static final int RECEIVE_FACE_TRACK = (0x07<<16)+(0x11<<8)+0x11;
	/**
	 * The sensor and orientation codes share high byte 0x01; RECEIVE_GSENSOR_VERTICAL is 0x010100.
	 */
	public static final int RECEIVE_GSENSOR_VERTICAL = (0x01<<16)+(0x01<<8)+0x00;
	public static final int RECEIVE_CAMERA_TO_FACE = (0x01<<16)+(0x06<<8)+0x07;
	public static final int RECEIVE_CAMERA_NOT_TO_FACE = (0x01<<16)+(0x05<<8)+0x04;
	public static final int RECEIVE_GSENSOR_VERTICAL_ROTATE_90 = (0x01<<16)+(0x02<<8)+0x03;
	public static final int RECEIVE_GSENSOR_VERTICAL_ROTATE_180 = (0x01<<16)+(0x03<<8)+0x02;
	public static final int RECEIVE_GSENSOR_VERTICAL_ROTATE_270 = (0x01<<16)+(0x04<<8)+0x05;
	/**
	 * The three customer event values are single bytes (0x06, 0x11, 0x22), far below every
	 * three-byte code, so none of them equals a RECEIVE_ code above.
	 */
	public static final int RECEIVE_CUSTOMER_DEFAULT_EVENT = 0x6;
	public static final int RECEIVE_CUSTOMER_INT_EVENT = 0x11;
	public static final int RECEIVE_CUSTOMER_STRING_EVENT = 0x22;
	/******************************其他代码******************************/
	public static final int TELLATO_CURRENT_STATUS_SETTING=0x0D000D;
	/**
	 * These four hold the same values as TELLATO_STATUS_SETTING to TELLATO_STATUS_VIDEO below;
	 * only TELLATO_STATUS_BUSY (0x0D0409) has no CURRENT_ counterpart.
	 */
	public static final int TELLATO_CURRENT_STATUS_PREVIEW=0x0D020F;
	public static final int TELLATO_CURRENT_STATUS_PLAYBACK=0x0D010C;
	public static final int TELLATO_CURRENT_STATUS_VIDEO=0x0D030E;
	/**
	 * A two-byte value, (0xc6<<8)+0x01 = 0xC601, as is GET_CUSTOMER_PROPERTY_VALUE at 0xD701, so
	 * both sit below the three-byte codes.
	 */
	public static final int CUSTOMER_INT_VALUE_EVENT = (0xc6<<8)+0x01;
	public static final int GET_CUSTOMER_PROPERTY_VALUE = 0xd701;
	/**
	 * SIZE_MODE_3M is 0x950194 and SIZE_MODE_5M is 0x950297. Mirror codes use high byte 0x94 and
	 * flash codes 0x93, so the three settings families never overlap.
	 */
	public static final int SIZE_MODE_3M = (0x95<<16)+(0x01<<8)+0x94;
	public static final int SIZE_MODE_5M = (0x95<<16)+(0x02<<8)+0x97;
	public static final int MIRROR_MODE_ON = (0x94<<16)+(0x02<<8)+0x96;
	public static final int MIRROR_MODE_OFF = (0x94<<16)+(0x01<<8)+0x95;
	public static final int FLASH_MODE_AUTO = (0x93<<16)+(0x03<<8)+0x90;
	public static final int FLASH_MODE_OFF = (0x93<<16)+(0x02<<8)+0x91;
	public static final int FLASH_MODE_ON = (0x93<<16)+(0x01<<8)+0x92;
	public static final int FLASH_MODE_LIGHT = (0x93<<16)+(0x04<<8)+0x97;
	/**
	 * Comparing a status value against this set or the TELLATO_CURRENT_STATUS_* set gives the same
	 * result for setting, preview, playback and video.
	 */
	public static final int TELLATO_STATUS_SETTING=0x0D000D;
	public static final int TELLATO_STATUS_PREVIEW=0x0D020F;
	public static final int TELLATO_STATUS_PLAYBACK=0x0D010C;
	public static final int TELLATO_STATUS_VIDEO=0x0D030E;
	public static final int TELLATO_STATUS_BUSY=0x0D0409;//BUSY
	
	/**
	 * The four degree codes keep the low byte at 0x00 and differ only in the middle byte: buffing
	 * 0x960400, thin face 0x960100, big eye 0x960200, whitening 0x960300.
	 */
	public static final int SET_BUFFING_DEGREE = (0x96<<16)+(0x04<<8)+0x00;
	public static final int SET_THIN_FACE_DEGREE = (0x96<<16)+(0x01<<8)+0x00;
	public static final int SET_BIG_EYE_DEGREE = (0x96<<16)+(0x02<<8)+0x00;
	public static final int SET_WHITENING_DEGREE = (0x96<<16)+(0x03<<8)+0x00;
	/**
	 * The camera information codes share high byte 0x97: settings 0x970196, hardware 0x970295,
	 * serial 0x970394.
	 */
	public static final int GET_CAMERA_SETTINGS = 0x970196;//获取DOORAA视频参数信息
	public static final int GET_CAMERA_SN = 0x970394;//获取DOORAA序列号
	public static final int GET_CAMERA_HARDID = 0x970295;//获取DOORAA硬件版本
}
