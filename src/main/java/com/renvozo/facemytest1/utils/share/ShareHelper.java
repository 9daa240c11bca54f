/*
 * Shares pictures and text to Sina Weibo and QQ through the shared NetClient, checks and creates
 * Weibo follow relations, and turns each service's error codes into user-facing Chinese messages.
 * Each upload method builds a parameter map, calls NetClient upload with a progress listener, and
 * parses the JSON reply. It returns "success", a mapped message, NetConstants.RESULT_NO_RESPONSE
 * when the client returns null, or a fixed network-failure text when an exception is thrown. When
 * a Weibo reply has no id, getWeiboErrorMessage maps it, and getShareErrorMessage is the fallback
 * when error_code cannot be read. The only shared state is the static appKey and the two
 * friendship URLs, and the cancel methods stop an upload only by matching the exact URL string
 * that the upload used.
 */
package com.renvozo.facemytest1.utils.share;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.bitmapfun.util.DirManager;
import com.renvozo.util.app.BaseApplication;
import com.renvozo.util.log.LogUtil;
import com.renvozo.util.net.NetClient;
import com.renvozo.util.net.NetConstants;
import com.renvozo.util.net.JsonUtil;
import com.renvozo.util.net.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博与QQ分享相关的帮助方法
 */
public class ShareHelper {

	/**
	 * appKey is sent as the uid when following the official account, and as source_id when
	 * checking whether that account is followed.
	 */
	private static String appKey = "YOUR_WEIBO_APP_KEY";

	/**
	 * The two friendship URLs are shared by the two follow methods and the two follow-check
	 * methods.
	 */
	private static String friendshipShowUrl = "https://api.weibo.com/2/friendships/show.json";
	private static String friendshipCreateUrl = "https://api.weibo.com/2/friendships/create.json";
	
	// QQ错误类型对应
	public static String getQqErrorMessage(int errorCode) {
		// Each case appends to an empty string, so the result is just the one mapped text, e.g.
		// 100014 gives the permission message and an unlisted 42 gives "未知错误(42)".
		String message = "";

		switch (errorCode) {

		case -64:
		case -23:
		case -22:
		case -21:
		case 100013:
		case 100014:
		case 100015:
		case 100016:
			message += "未获得足够权限";
			break;
		case 1:
			message += "参数错误";
			break;
		case 2:
			message += "频率受限";
			break;
		case 3:
			message += "鉴权失败";
			break;
		case 4:
			message += "服务器内部错误";
			break;
		case 5:
			message += "用户误操作";
			break;
		case 6:
			message += "该账号未开通微博";
			break;
		case 7:
			message += "用户未实名认证";
			break;
		case 3801:
			message += "该相册不存在";
			break;
		case 100000:
		case 100001:
		case 100002:
		case 100003:
		case 100004:
		case 100005:
		case 100006:
		case 100007:
		case 100008:
		case 100009:
			message += "请求不合法";
			break;
		case 100010:
			message += "回调地址不合法";
			break;
		case 100011:
			message += "APP不处于上线状态";
			break;
		case 100012:
			message += "非post方式";
			break;
		case 100017:
			message += "获取appid失败";
			break;
		case 100018:
			message += "获取code值失败";
			break;
		case 100019:
			message += "用code换取access token值失败";
			break;
		case 100020:
			message += "code被重复使用了";
			break;
		case 100021:
			message += "获取access token值失败";
			break;
		case 100022:
			message += "获取refresh token值失败";
			break;
		case 100023:
			message += "获取app具有的权限列表失败";
			break;
		case 100024:
			message += "获取uin对某appid的权限列表失败";
			break;
		case 100025:
			message += "获取全量api信息、全量分组信息";
			break;
		case 100026:
			message += "设置用户对某app授权api列表失败";
			break;
		case 100027:
			message += "设置用户对某app授权时间失败";
			break;
		case 100028:
			message += "丢失了which的参数";
			break;
		case 100029:
			message += "错误的http请求";
			break;
		case 100030:
			message += "请重新登录";
			break;
		case 100031:
			message += "第三方app没有该api权限";
			break;
		default:
			message += "未知错误(" + errorCode + ")";
			break;
		}

		return message;
	}
	/**
	 * shareErrorType转换错误信息
	 * @param errorType
	 * @return
	 */
	protected static String getShareErrorMessage(Context context, String errorType) {

		// The context must be non-null because getResources is called on it directly.
		String message = "";

		Resources resources = context.getResources();
		// The unknown-error text is the default, and only an exact match with one of the four tags
		// replaces it. A raw server body passed in, as the Weibo methods do, therefore yields the
		// unknown-error text unless the body equals a tag.
		message = resources.getString(R.string.share_unkwonError);
		if ("error".equals(errorType)) {
			message = resources.getString(R.string.share_requestFailed);
		} else if ("error_net".equals(errorType)) {
			message = resources.getString(R.string.share_connectFailed);
		} else if ("error_picNotFound".equals(errorType)) {
			message = resources.getString(R.string.share_picNotFound);
		} else if ("error_server".equals(errorType)) {
			message = resources.getString(R.string.share_serverNoresponse);
		}
		return message;
	}

	public static String shareQqTweetWithPic(Context context, String accessToken, String openId, 
			String content, String picPath, String latitude, String longitude, ProgressListener listener) {
		// Latitude and longitude are sent only when both are non-null. A reply without an int
		// "ret" throws a JSONException and ends in the catch with the network-failure text.
		String result = "";
		try {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("access_token", accessToken);
			paramMap.put("oauth_consumer_key", StringCrypt.getKeyB());
			paramMap.put("openid", openId);
			paramMap.put("content", content);
			if (latitude != null && longitude != null) {
				paramMap.put("latitude", latitude);
				paramMap.put("longitude", longitude);
			}
			// picPath is posted as the "pic" multipart field, and a null response is treated as no
			// reply from the server.
			String response = NetClient.getInstance().upload("https://graph.qq.com/t/add_pic_t", paramMap, "pic", 
					picPath, listener);
			if (response != null) {
				JSONObject jObj = new JSONObject(response);
				int returnCode = jObj.getInt("ret");
				LogUtil.logDebug("ShareManager", "returnCode:" + returnCode);
				// Code 0 is success, and -1 plus the login and permission codes give the re-login
				// message. These are intercepted before getQqErrorMessage, which would otherwise
				// map several of them to the permission text. Any other code, e.g. 3801, goes
				// through getQqErrorMessage.
				switch (returnCode) {
				case 0:
					result = "success";
					break;
				case -64:
				case -1:
				case 100013:
				case 100015:
				case 100014:
				case 100016:
				case -22:
				case -23:
				case -21:
					result = "分享失败，请重新登录";
					break;					
				default:
					result = ShareHelper.getQqErrorMessage(returnCode);
					break;
				}
			} else {
				result = NetConstants.RESULT_NO_RESPONSE;
			}
		} catch (Exception e) {
			LogUtil.logException(e);
			result = "请求失败，请检查网络(A)";
		}
		return result;
	}	
	/**
	 * @param photoDes	描述
	 * @param apid	相册id
	 * @param picPath	图片路径
	 * @return
	 * 
	 * 0					成功
	 * 3801					该相册不存在
	 */
	public static String shareQqPhoto(Context context, String accessToken, String openId, 
			String photoDes, String apid, String picPath, String latitude, String longitude, ProgressListener listener) {
		// albumid is sent only when apid is non-null, and the coordinates are sent as x and y,
		// unlike the tweet call.
		String result = "";
		try {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("access_token", accessToken);
			paramMap.put("oauth_consumer_key", StringCrypt.getKeyB());
			paramMap.put("openid", openId);
			paramMap.put("photodesc", photoDes);
			if (apid != null) {
				paramMap.put("albumid", apid);
			}
			if (latitude != null && longitude != null) {
				paramMap.put("x", latitude);
				paramMap.put("y", longitude);
			}
			String response = NetClient.getInstance().upload("https://graph.qq.com/photo/upload_pic", paramMap, "picture", 
					picPath, listener);
			if (response != null) {
				JSONObject jObj = new JSONObject(response);
				int returnCode = jObj.getInt("ret");
				LogUtil.logDebug("ShareManager", "returnCode:" + returnCode);
				// Unmapped codes return the literal "error", which is the tag that
				// getShareErrorMessage maps to the request-failed string, rather than the text
				// from getQqErrorMessage.
				switch (returnCode) {
				case 0:
					result = "success";
					break;
				case -1:
				case 100014:
				case 100016:
				case -23:
				case 100030:
					result = "分享失败，请重新登录";
					break;
				case 3801:
					result = "该相册不存在,分享失败";
					break;
				default:
					result = "error";
					break;
				}
			} else {
				result = NetConstants.RESULT_NO_RESPONSE;
			}
		} catch (Exception e) {
			LogUtil.logException(e);
			result = "请求失败，请检查网络(A)";
		}
		return result;
	}

	public static String shareWeiboWithPic(Context context, String accessToken, String content, String picPath,
			boolean isSharePic, String latitude, String longitude, ProgressListener listener) {
		String result = "";

		/** 分享锁屏图片时，先把assets中的图片复制到缓存目录 **/
		if (isSharePic) {
			// When isSharePic is set, picPath holds an asset file name and is replaced by the
			// cached file's path. A null result from the copy returns "IO错误" before any network
			// call.
			picPath = cacheShareLockImage(context, picPath);
			if (picPath == null) {
				result = "IO错误";
				return result;
			}
		}

		try {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("access_token", accessToken);
			paramMap.put("status", content);
			if (latitude != null && longitude != null) {
				paramMap.put("lat", latitude);
				paramMap.put("long", longitude);
			}
			String response = NetClient.getInstance().upload("https://upload.api.weibo.com/2/statuses/upload.json", paramMap, "pic",
					picPath, listener);
			if (response != null) {
				JSONObject jObj = new JSONObject(response);
				// A reply that carries "id" counts as a posted status. Otherwise error_code is
				// read, and if it is absent or not an int, getInt throws and the raw body goes to
				// getShareErrorMessage.
				if (jObj.has("id")) {
					result = "success";
				} else {
					try {
						LogUtil.logError("ShareManager", "errorCode:" + jObj.getInt("error_code") + " result:"
								+ response);
						result = getWeiboErrorMessage(jObj.getInt("error_code"));
					} catch (Exception e) {
						result = ShareHelper.getShareErrorMessage(context, response);
					}
				}
			} else {
				result = NetConstants.RESULT_NO_RESPONSE;
			}
		} catch (Exception e) {
			LogUtil.logException(e);
			// This catch also covers a reply body that is not valid JSON.
			result = "请求失败，请检查网络(A)";
		}
		return result;
	}

	/**
	 * 关注官方微博
	 */
	public static String followOfficialAccount(String accessToken) {
		String result = "";
		try {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("access_token", accessToken);
			paramsMap.put("uid", appKey);
			result = NetClient.getInstance().request(friendshipCreateUrl, paramsMap);
			Log.d("ShareManager", "getAccess_token response=" + result);
			// A null or empty reply skips parsing and is returned unchanged, so a caller may get
			// null.
			if (!TextUtils.isEmpty(result)) {
				JSONObject jo = new JSONObject(result);
				if (jo != null) {
					if (jo.has("id"))
						return "success";
					else if (hasWeiboError(jo)) {
						try {
							// error_code is read with get and string concatenation, so both
							// numeric and string codes parse. If parsing fails, the service's own
							// "error" text is returned instead.
							return getWeiboErrorMessage(Integer.parseInt(jo.get("error_code") + ""));
						} catch (Exception e) {
							LogUtil.logException(e);
							return (String) jo.get("error");
						}
					}
				}
				// A reply with neither an id nor both error fields is passed in as an error tag.
				// That gives the unknown-error text unless the body exactly matches a tag.
				result = getShareErrorMessage(BaseApplication.getAppContext(), result);
			}

		} catch (JSONException e) {
			LogUtil.logException(e);
			Log.e("ShareManager", "e:" + e.getMessage());
			result = "请求失败，请检查网络(C)";
		}
		return result;
	}

	/**
	 * 获取对应的微博@列表
	 * @param context
	 * @param accessToken
	 * @param regex
	 * @return
	 */
	public static ArrayList<String> searchAtUsers(Context context, String accessToken, String regex) {
		// A list is returned in every case, and it is empty when the request fails or the reply is
		// not a JSON array.
		ArrayList<String> userList = new ArrayList<String>();
		try {
			// The query is encoded with the single-argument URLEncoder.encode, which uses the
			// platform default charset. count=50 caps the number of suggestions.
			String url = "https://api.weibo.com/2/search/suggestions/at_users.json?access_token=" + accessToken
					+ "&q=" + URLEncoder.encode(regex) + "&count=50&type=0&range=2";
			String result = NetClient.getInstance().request(url, null);
			if (result != null && JsonUtil.isValidJson(result)) {
				JSONArray jArr = new JSONArray(result);
				for (int i = 0; i < jArr.length(); i++) {
					// Every element must have a nickname. If one is missing, getString throws, and
					// the list keeps only the names added before it.
					userList.add(jArr.getJSONObject(i).getString("nickname"));
				}
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}

		return userList;
	}

	public static void cancelWeiboUpload() {
		// This works only while the string matches the upload URL in shareWeiboWithPic character
		// for character.
		NetClient.getInstance().cancelRequest("https://upload.api.weibo.com/2/statuses/upload.json");
	}

	/**
	 * 判断是否关注了官方微博
	 */
	public static boolean isFollowingOfficialAccount(String accessToken, String officialUid) {
		// A failed request, an empty reply or a missing source object all return false. False
		// therefore means either not followed or unknown.
		try {
			String url = friendshipShowUrl + "?access_token=" + accessToken + "&source_id=" + appKey + "&target_id="
					+ officialUid;
			String result = NetClient.getInstance().request(url, null);
			Log.d("ShareManager", "response=" + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jo = new JSONObject(result);
				if (jo != null) {
					// The answer is the followed_by flag inside the source object of the reply.
					// getBoolean throws if that flag is absent, which leads to false.
					Boolean isFollowing = jo.getJSONObject("source").getBoolean("followed_by");
					if (isFollowing != null) { // 是否粉了官方微博
						return isFollowing;
					}
				}
			}

		} catch (Exception e) {
			LogUtil.logException(e);
			Log.e("ShareManager", "e:" + e.getMessage());
		}
		return false;
	}

	public static boolean isFollowingWeiboUser(String accessToken, String sourceId, String targetId) {
		try {
			// targetId is sent as source_id and sourceId as target_id, and the answer is again
			// read from source.followed_by.
			String url = friendshipShowUrl + "?access_token=" + accessToken + "&source_id=" + targetId + "&target_id="
					+ sourceId;
			String result = NetClient.getInstance().request(url, null);
			Log.d("ShareManager", "response=" + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jo = new JSONObject(result);
				if (jo != null) {
					Boolean isFollowing = jo.getJSONObject("source").getBoolean("followed_by");
					if (isFollowing != null) {
						return isFollowing;
					}
				}
			}

		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return false;
	}

	// -----------------帮组方法-----------------------------------------------------------------------------------------------------
	/**
	 * 判断微博是否出现错误
	 * 
	 * @param json
	 * @return
	 */
	public static boolean hasWeiboError(JSONObject json) {
		boolean reault = false;
		try {
			// The result is true only when both keys are present. A reply carrying only
			// error_code, or only error, gives false.
			if (json.has("error_code") && json.has("error")) {
				reault = true;
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return reault;
	}

	/**
	 * 微博错误类型对应
	 * 
	 * @param errorCode
	 * @return
	 */
	private static String getWeiboErrorMessage(int errorCode) {

		String message = "";

		// Seven token-related codes, e.g. 21327 and 21501, share the re-login message. An unlisted
		// code such as 10015 gives "未知错误(10015)".
		switch (errorCode) {
		case 10001:
			message = "新浪微博系统错误";
			break;
		case 10002:
			message = "新浪微博服务暂停";
			break;
		case 10003:
			message = "新浪微博远程服务错误";
			break;
		case 10004:
			message = "新浪微博IP限制不能请求该资源";
			break;
		case 10005:
			message = "该资源需要appkey拥有授权";
			break;
		case 10006:
			message = "缺少source (appkey) 参数";
			break;
		case 10007:
			message = "新浪微博不支持的MediaType";
			break;
		case 10008:
			message = "新浪微博任务过多，系统繁忙";
			break;
		case 10009:
			message = "新浪微博远程服务错误";
			break;
		case 10010:
			message = "新浪微博任务超时";
			break;
		case 10011:
			message = "新浪微博RPC错误";
			break;
		case 10012:
			message = "非法请求";
			break;
		case 10013:
			message = "不合法的微博用户";
			break;
		case 10014:
			message = "应用的接口访问权限受限";
			break;
		case 10016:
			message = "缺失必选参数 ";
			break;
		case 10017:
			message = "参数值非法";
			break;
		case 10018:
			message = "请求长度超过限制";
			break;
		case 10020:
			message = "接口不存在";
			break;
		case 10021:
			message = "请求的HTTP方法不支持";
			break;
		case 10022:
			message = "IP请求频次超过上限";
			break;
		case 10023:
			message = "请求频次超过上限";
			break;
		case 10024:
			message = "亲，由于新浪微博的限制，九格切图每小时只能分享13组照片至新浪微博。请稍后再试！";
			break;
		case 20001:
			message = "IDs参数为空";
			break;
		case 20002:
			message = "Uid参数为空";
			break;
		case 20003:
			message = "用户不存在";
			break;
		case 20005:
			message = "不支持的图片类型，仅仅支持JPG、GIF、PNG";
			break;
		case 20006:
			message = "图片太大";
			break;
		case 20007:
			message = "请确保使用multpart上传图片";
			break;
		case 20008:
			message = "内容为空";
			break;
		case 20009:
			message = "IDs参数太长了";
			break;
		case 20012:
			message = "输入文字太长，请确认不超过140个字符";
			break;
		case 20013:
			message = "输入文字太长，请确认不超过300个字符";
			break;
		case 20014:
			message = "安全检查参数有误，请重试";
			break;
		case 20015:
			message = "帐号、IP或应用非法，暂时无法完成此操作";
			break;
		case 20016:
			message = "发布内容过于频繁";
			break;
		case 20017:
			message = "提交相似的信息";
			break;
		case 20018:
			message = "包含非法网址";
			break;
		case 20019:
			message = "提交相同的信息";
			break;
		case 20020:
			message = "包含广告信息";
			break;
		case 20021:
			message = "包含非法内容";
			break;
		case 20022:
			message = "此IP地址上的行为异常";
			break;
		case 20031:
			message = "需要验证码";
			break;
		case 20032:
			message = "发布成功，目前服务器可能会有延迟，请耐心等待1-2分钟";
			break;
		case 20046:
			message = "注册邮箱未激活";
			break;
		case 20101:
			message = "不存在的微博";
			break;
		case 20102:
			message = "不是你发布的微博";
			break;
		case 20103:
			message = "不能转发自己的微博";
			break;
		case 20104:
			message = "不合法的微博";
			break;
		case 20109:
			message = "微博ID为空";
			break;
		case 20111:
			message = "不能发布相同的微博";
			break;
		case 20201:
			message = "不存在的微博评论";
			break;
		case 20202:
			message = "不是你发布的评论";
			break;
		case 20203:
			message = "不是你发布的评论";
			break;
		case 20204:
			message = "评论ID为空";
			break;
		case 21311:
			message = "参数consumer_key不存在";
			break;
		case 21312:
			message = "参数consumer_key不合法";
			break;
		case 21313:
			message = "参数consumer_key缺失";
			break;
		case 21314:
		case 21317:
		case 21501:
		case 21332:
		case 21327:
		case 21315:
		case 21316:
			message = "分享失败，请重新登录";
			break;
		case 21318:
			message = "Pin码认证失败";
			break;
		case 21319:
			message = "授权关系已经被解除";
			break;
		case 21320:
			message = "使用OAuth2必须使用https";
			break;
		case 21321:
			message = "未审核的应用使用人数超过限制";
			break;
		default:
			message = "未知错误(" + errorCode + ")";
			break;
		}
		return message;
	}
	
	/** 把assets中的锁屏分享图片复制到缓存目录，返回其路径，失败时返回null **/
	private static String cacheShareLockImage(Context context, String targetPicName) {

		String result = null;
		// The cached copy keeps the asset's file name under the cache directory. An existing file
		// is reused without copying again, so changed asset content under the same name is not
		// refreshed.
		String path = DirManager.getCacheDirPath(context) + File.separator + targetPicName;
		File f = new File(path);
		try {
			if (!f.exists()) {
				f.createNewFile();
				// The asset is opened from the share_lock_img folder inside assets, using the same
				// name as the target file.
				InputStream inputStream = context.getAssets().open(
						"share_lock_img" + File.separator + targetPicName);
				FileOutputStream fileOutputStream = new FileOutputStream(f);
				byte[] buffer = new byte[1024];
				int byteCount = 0;
				// Bytes are copied in 1024-byte chunks until read stops returning a positive
				// count. Only the bytes actually read in each pass are written.
				while ((byteCount = inputStream.read(buffer)) > 0) {// 循环从输入流读取
																	// buffer字节
					fileOutputStream.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
				}
				inputStream.close();
				fileOutputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// An empty or partial copy is not kept, so a later call copies again.
			f.delete();
			return result;
		}

		// Reaching this point with the file present returns its path, whether it was just copied
		// or already existed.
		if (f.exists() == true) {
			result = path;
		}

		return result;
	}
	/**
	 * 获取微博用户名
	 */
	public static String fetchWeiboScreenName(Context context, String accessToken, String uid) {
		String result = "";
		try {

			String url = "https://api.weibo.com/2/users/show.json?access_token=" + accessToken + "&uid=" + uid;
			String response = NetClient.getInstance().request(url, null);
			// On success the screen name is stored through WeiboAuthPrefs and only "success" is
			// returned, so callers read the name from those preferences.
			if (response != null) {
				JSONObject jObj = new JSONObject(response);
				if (jObj.has("screen_name")) {
					WeiboAuthPrefs.saveUserName(context, jObj.getString("screen_name"));
					result = "success";
				} else {
					try {
						// A reply without screen_name and without an int error_code falls back to
						// getShareErrorMessage with the raw body.
						result = getWeiboErrorMessage(jObj.getInt("error_code"));
					} catch (Exception e) {
						result = ShareHelper.getShareErrorMessage(context,
								response);
					}
				}
			} else {
				result = NetConstants.RESULT_NO_RESPONSE;
			}

		} catch (Exception e) {
			LogUtil.logException(e);
			result = "请求失败，请检查网络(A)";
		}
		return result;
	}
	
	/**
	 * 关注微博用户
	 */
	public static String followWeiboUser(String accessToken, String uid) {
		// This follows the same path as followOfficialAccount but with the caller's uid, and it
		// skips the extra error log in the catch.
		String result = "";
		try {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("access_token", accessToken);
			paramsMap.put("uid", uid);
			result = NetClient.getInstance().request(friendshipCreateUrl, paramsMap);
			Log.d("ShareManager", "getAccess_token response=" + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jo = new JSONObject(result);
				if (jo != null) {
					if (jo.has("id"))
						return "success";
					else if (hasWeiboError(jo)) {
						try {
							return getWeiboErrorMessage(Integer.parseInt(jo.get("error_code") + ""));
						} catch (Exception e) {
							LogUtil.logException(e);
							return (String) jo.get("error");
						}
					}
				}
				// A parsed reply that has neither an id nor the error fields returns the
				// unknown-error text unless the body equals a known tag.
				result = getShareErrorMessage(BaseApplication.getAppContext(), result);
			}

		} catch (JSONException e) {
			LogUtil.logException(e);
			result = "请求失败，请检查网络(C)";
		}
		return result;
	}

	public static void cancelQqUpload() {
		// This cancels the album upload URL used by shareQqPhoto, not the tweet URL used by
		// shareQqTweetWithPic.
		NetClient.getInstance().cancelRequest("https://graph.qq.com/photo/upload_pic");
	}
}
