/*
 * Holds the fixed set of MessageModel results that controllers report to their callers, and shows
 * a model's text as a toast. Each constant is built once, when the class is initialized, from a
 * numeric code and, for most constants, a string resource looked up through the running
 * application. Codes are grouped by feature: small values for network and token problems, and
 * hexadecimal blocks such as 0x1000 for navigation apps or 0x2000 for groups. In the blocks shown,
 * the code ending in 0 is the success and the codes after it are failures. For example,
 * EDIT_PASS_FAILURE is 0x1121 with the text of settingeditpassview_editpassword__fail3, while
 * GET_APPINFO_SUCCESS is 0x1000 and has no text set. Callers pass a model to one of the show
 * methods to display its message.
 */
package com.iflytek.eclass.common;

import android.content.Context;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;

/**
 * Every message is resolved during static initialization, the first time any member of this class
 * is used, so the application object and its resources must already be available by then. If they
 * are not, getString returns an empty string, and that constant stays silent for the rest of the
 * process. The text is also fixed from then on, so a later change of locale does not update it.
 * Some constants share a text, such as EDIT_PASS_FAILURE and EDIT_PASS_FAILURE_PHRASE_INFO_ERROR,
 * and only their codes tell them apart.
 */
public class MessageConfig {
	
	/******************************************网络相关*****************************************/
	//无网络
	public static final MessageModel WITHOUT_NETWORK = 
		new MessageModel.Builder(1)
		.message(getString(R.string.info_nonet)).build();
	
	//无Token
	public static final MessageModel WITHOUT_TOKEN = 
		new MessageModel.Builder(2)
		.message(getString(R.string.message_no_token)).build();
	
	//连接超时
	public static final MessageModel CONNECT_TIMEOUT = 
		new MessageModel.Builder(4)
		.message(getString(R.string.info_connect_time_out)).build();
	/**************************************************************************************/
	
	/******************************************导航栏应用********************************************/
	//获取应用信息成功
	public static final MessageModel GET_APPINFO_SUCCESS = 
		new MessageModel.Builder(0x1000).build();
	
	//获取应用信息失败
	public static final MessageModel GET_APPINFO_FAILURE = 
		new MessageModel.Builder(0x1001).build();
	
	//解析应用信息失败
	public static final MessageModel GET_APPINFO_FAILURE_PHRASE_INFO_ERROR = 
		new MessageModel.Builder(0x1002).build();
	/**************************************************************************************/
	
	/******************************************导航栏banner********************************************/
	//获取banner信息成功
	public static final MessageModel GET_BANNERINFO_SUCCESS = 
		new MessageModel.Builder(0x1010).build();
	
	//获取banner信息失败
	public static final MessageModel GET_BANNERINFO_FAILURE = 
		new MessageModel.Builder(0x1011).build();
	
	//解析banner信息失败
	public static final MessageModel GET_BANNERINFO_FAILURE_PHRASE_INFO_ERROR = 
		new MessageModel.Builder(0x1012).build();
	/**************************************************************************************/
	
	/******************************************二维码相关********************************************/
	//创建二维码成功
	public static final MessageModel CREATE_QRCODE_SUCCESS = 
		new MessageModel.Builder(0x1100).build();
	
	//创建二维码失败（创建二维码失败）
	public static final MessageModel CREATE_QRCODE_FAILURE_CREATEQR_FAIL = 
		new MessageModel.Builder(0x1101).message(getString(R.string.settingsfragment_create_qrcode_fail)).build();
	
	//创建二维码失败（获取家长频道失败）
	public static final MessageModel CREATE_QRCODE_FAILURE_GETCHANNEL_FAIL = 
		new MessageModel.Builder(0x1102).message(getString(R.string.settingsfragment_get_channel_fail)).build();
		/**************************************************************************************/
	
	/******************************************检查更新********************************************/
	//获取更新信息成功
	public static final MessageModel GET_UPDATE_INFO_SUCCESS = 
		new MessageModel.Builder(0x1110).build();
	
	//获取更新信息失败
	public static final MessageModel GET_UPDATE_INFO_FAILURE = 
		new MessageModel.Builder(0x1111).message(getString(R.string.settingsaboutview_get_updateinfo_fail)).build();
	
	//获取更新信息失败（本地应用信息读取错误）
	public static final MessageModel GET_UPDATE_INFO_FAILURE_LOCAL_INFO_ERROR = 
		new MessageModel.Builder(0x1112).message(getString(R.string.settingsaboutview_get_locaolinfo_fail)).build();
	
	//获取更新信息失败（更新信息解析错误）
	public static final MessageModel GET_UPDATE_INFO_FAILURE_PHRASE_INFO_ERROR = 
		new MessageModel.Builder(0x1113).message(getString(R.string.settingsaboutview_get_updateinfo_fail)).build();
		/**************************************************************************************/
	
	/******************************************修改密码*******************************************/
	//修改密码成功
	public static final MessageModel EDIT_PASS_SUCCESS = 
		new MessageModel.Builder(0x1120).message(getString(R.string.settingeditpassview_editpassword_success)).build();
	
	//修改密码失败
	public static final MessageModel EDIT_PASS_FAILURE = 
		new MessageModel.Builder(0x1121).message(getString(R.string.settingeditpassview_editpassword__fail3)).build();
	
	//修改密码解析信息失败
	public static final MessageModel EDIT_PASS_FAILURE_PHRASE_INFO_ERROR = 
		new MessageModel.Builder(0x1122).message(getString(R.string.settingeditpassview_editpassword__fail3)).build();
	
	//修改密码旧密码未匹配
	public static final MessageModel EDIT_PASS_FAILURE_NOT_MATCHING = 
		new MessageModel.Builder(0x1123).message(getString(R.string.settingeditpassview_editpassword__fail4)).build();
	
	//输入已为最新密码
	public static final MessageModel EDIT_PASS_FAILURE_ERROR_PASSWORD = 
		new MessageModel.Builder(0x1124).message(getString(R.string.settingeditpassview_editpassword__fail5)).build();
		/**************************************************************************************/
	
	/******************************************意见反馈*******************************************/
	//反馈成功
	public static final MessageModel FEED_BACK_SUCCESS = 
		new MessageModel.Builder(0x1130).message(getString(R.string.settingsfeedbackview_feedback_success)).build();
	
	//反馈失败
	public static final MessageModel FEED_BACK_FAILURE = 
		new MessageModel.Builder(0x1131).message(getString(R.string.settingsfeedbackview_feedback_fail)).build();
		/**************************************************************************************/
		
	/******************************************获取代课状态*******************************************/
	//获取代课状态成功
	public static final MessageModel GET_SUBSTITUTESTATE_SUCCESS = 
		new MessageModel.Builder(0x1140).message(getString(R.string.get_substitutestate_success)).build();
	
	//获取代课状态失败
	public static final MessageModel GET_SUBSTITUTESTATE_FAILURE = 
		new MessageModel.Builder(0x1141).message(getString(R.string.get_substitutestate_fail)).build();
		/**************************************************************************************/
		
	/******************************************设置代课状态*******************************************/
	//设置代课状态成功
	public static final MessageModel SET_SUBSTITUTESTATE_SUCCESS = 
		new MessageModel.Builder(0x1150).message(getString(R.string.set_substitutestate_success)).build();
	
	//设置代课状态失败
	public static final MessageModel SET_SUBSTITUTESTATE_FAILURE = 
		new MessageModel.Builder(0x1151).message(getString(R.string.set_substitutestate_fail)).build();
		/**************************************************************************************/
	
	/******************************************群组相关********************************************/
	//获取班级动态未读数目成功
	public static final MessageModel GROUP_GET_MSG_NUM_SUCCESS = 
		new MessageModel.Builder(0x2000).message(getString(R.string.group_get_msg_num_success)).build();
	
	//获取班级动态未读数目失败
	public static final MessageModel GROUP_GET_MSG_NUM_FAILURE = 
		new MessageModel.Builder(0x2001).message(getString(R.string.group_get_msg_num_failure)).build();
	
	//获取班级动态分类信息成功
	public static final MessageModel GROUP_LOAD_CLASSIFY_SUCCESS = 
		new MessageModel.Builder(0x2010).message(getString(R.string.group_load_classify_success)).build();
	
	//获取班级动态分类信息失败
	public static final MessageModel GROUP_LOAD_CLASSIFY_FAILURE = 
		new MessageModel.Builder(0x2011).message(getString(R.string.group_load_classify_failure1)).build();
	
	//解析动态分类信息失败
	public static final MessageModel GROUP_LOAD_CLASSIFY_PARSE_FAILURE = 
		new MessageModel.Builder(0x2012).message(getString(R.string.group_load_classify_failure2)).build();
	
	//获取班级动态成功
	public static final MessageModel GROUP_GET_FEEDS_SUCCESS = 
		new MessageModel.Builder(0x2020).message(getString(R.string.group_get_feeds_success)).build();
	
	//获取班级动态失败
	public static final MessageModel GROUP_GET_FEEDS_FAILURE = 
		new MessageModel.Builder(0x2021).message(getString(R.string.group_get_feeds_failure1)).build();
	
	//解析动态失败
	public static final MessageModel GROUP_GET_FEEDS_PARSE_FAILURE = 
		new MessageModel.Builder(0x2022).message(getString(R.string.group_get_feeds_failure2)).build();
	
	//提交备注成功
	public static final MessageModel GROUP_TASK_REMARK_SUCCESS = 
		new MessageModel.Builder(0x2030).message(getString(R.string.group_task_remark_success)).build();
	
	//提交备注失败
	public static final MessageModel GROUP_TASK_REMARK_FAILURE = 
		new MessageModel.Builder(0x2031).message(getString(R.string.group_task_remark_failure)).build();
	
	//获取班级动态详情成功
	public static final MessageModel GROUP_GET_MSG_SUCCESS = 
		new MessageModel.Builder(0x2100).message(getString(R.string.group_get_msg_success)).build();
	
	//获取班级动态详情失败
	public static final MessageModel GROUP_GET_MSG_FAILURE = 
		new MessageModel.Builder(0x2101).message(getString(R.string.group_get_msg_failure)).build();
	
	//获取动态详情成功
	public static final MessageModel GROUP_GET_FEED_SUCCESS = 
		new MessageModel.Builder(0x2100).message(getString(R.string.group_get_msg_success)).build();
	
	//获取动态详情失败
	public static final MessageModel GROUP_GET_FEED_FAILURE = 
		new MessageModel.Builder(0x2101).message(getString(R.string.group_get_msg_failure)).build();
	
	//动态已经删除
	public static final MessageModel GROUP_GET_FEED_DELETED = 
		new MessageModel.Builder(0x2101).message(getString(R.string.group_trend_ever_delete)).build();
	/**************************************************************************************/
	
	private static String getString(int id) {
		// Starts empty so that any failure below yields an empty message rather than null, and the
		// show methods then skip it.
		String res = "";
		try {
			// An exception of any kind is caught here, for example Resources.NotFoundException for
			// an id that is not a string resource, so building the constants never aborts class
			// initialization.
			res = EClassApplication.getApplication().getResources().getString(id);
		}catch (Exception e) {
			// Only the numeric id is logged, so the id has to be matched against R to learn which
			// string failed to load.
			LogUtil.error("MessageConfig", "获取" + id + "资源失败");
		}
		// The returned text becomes the constant's permanent message, because each constant is a
		// static final value built once.
		return res;
	}
	
	/**
	 * 显示Toast
	 * @param context Context
	 * @param model 消息
	 */
	public static void showToast(Context context,MessageModel model) {
		//如果为空默认不弹出
		if (null != model.getMessage() && model.getMessage().trim().length() > 0) {
			// The message is shown as an error toast. A message that is null, empty or only
			// whitespace shows nothing, which is also the result when its resource failed to load.
			// The model itself must not be null, because getMessage() is called on it without a
			// check.
			ToastUtil.showErrorToast(context, model.getMessage());
		}
	}
	
	/**
	 * 显示Toast
	 * @param context Context
	 * @param model 消息
	 */
	public static void showNoticeToast(Context context,MessageModel model) {
		// Uses the same blank-message check as showToast, but the text goes through ToastUtil's
		// notice style instead of the error style.
		if (null != model.getMessage() && model.getMessage().trim().length() > 0) {
			ToastUtil.showNoticeToast(context, model.getMessage());
		}	
	}
	
	/**
	 * 显示Toast
	 * @param context Context
	 * @param model 消息
	 */
	public static void showHookToast(Context context,MessageModel model) {
		// Uses the same check again and shows the text in ToastUtil's hook style; the three show
		// methods differ only in which ToastUtil method they call.
		if (null != model.getMessage() && model.getMessage().trim().length() > 0) {
			ToastUtil.showHookToast(context, model.getMessage());
		}	
	}
}
