/*
 * Wraps the account-related HTTP endpoints behind a lazily created singleton. Each method builds a
 * parameter map, usually with Waiter's user-authorisation and version fields, sends it through
 * HttpHelper, and passes the trimmed response to an AccountDHO parser. Most methods return an int
 * status where 0 means success and -2 usually means no response or a parse exception, though some
 * use -1 or -3. After a successful login parse, initAllUserInfo fetches account info, profile and
 * SNS bindings in that order, handing each trimmed response to NativeDataService for saving. The
 * public static errorMessage is shared by every call and is reset to null at the start of most
 * requests.
 */
package com.drarolia.android.service;

import android.app.Application;
import android.content.Context;

import com.drarolia.android.common.HttpHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.dho.AccountDHO;
import com.drarolia.android.entity.Account;
import com.drarolia.android.entity.Friend;
import com.drarolia.android.entity.PayOrderInfo;
import com.drarolia.android.entity.User;
import com.drarolia.android.entity.UserProfile;
import com.drarolia.android.vo.AccountVO;
import com.drarolia.android.vo.LoginVO;
import com.drarolia.android.vo.UserLogVO;
import com.drarolia.android.vo.UserProfileVO;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AccountService {

	/**
	 * Created on the first getInstance call and reused afterwards; the private constructor leaves
	 * getInstance as the only way to obtain it.
	 */
	private static AccountService accountService;
	/**
	 * Shared by all callers and threads; most methods reset it to null before sending, so a value
	 * read later belongs to the latest request, not necessarily the caller's own.
	 */
	public static String errorMessage = null;
	private AccountService() { }	
	public static AccountService getInstance(){	
		
		if(null == accountService){
			accountService = new AccountService();
		}	
		return accountService;
	}
	/**
	 * Two-step login: fetch the raw JSON, then parse it. A null or blank response becomes -2, and
	 * a successful parse with a non-null context goes on to load user data, so the result can also
	 * be -300, -400 or -500.
	 */
	public int doLogin(LoginVO loginVO,Context context,Application application){
		String returnJson = this.getLoginJson(loginVO,application);
		return this.parseLoginJson(returnJson, context, application);
	}
	
	/**
	 * Returns the raw login response, or null when sendPost throws; the exception is only printed,
	 * so callers see any failure as a null string.
	 */
	public String getLoginJson(LoginVO loginVO,Application application){
		HttpHelper httpHelper = HttpHelper.getInstance();
		Map<String, Object> sendKeyValueMap = Waiter.getEmptyIdentityHashMap();
		sendKeyValueMap = Waiter.setVersionInfo(sendKeyValueMap, application);
		sendKeyValueMap.put("username", loginVO.userName);
		sendKeyValueMap.put("password", loginVO.key);		
		sendKeyValueMap.put("drivercode", loginVO.deviceToken);
		sendKeyValueMap.put("drivertype", loginVO.deviceType);
		sendKeyValueMap.put("loginfrom", "android");
		// The same fixed apikey value is also sent by register and thirdLoginReturnJson.
		sendKeyValueMap.put("apikey", "IPHONE_APP");
		sendKeyValueMap.put("signkey", User.signKeyDefault);
		String returnJson = null;
		AccountService.errorMessage = null;
		try {
			returnJson = httpHelper.sendPost("/mapiaccount_v2/get_log_info", sendKeyValueMap,0);
		} 
		catch (Exception e) {
			e.printStackTrace();			
		}	
		return returnJson;		
	}
	public int parseLoginJson(String returnJson,Context context,Application application){
		// A blank response is treated like a transport failure and maps to -2 without calling the
		// parser.
		if(returnJson==null || "".equals(returnJson.trim())){
			return -2;
		}
		try {
			int resultCode = AccountDHO.parseLogin(returnJson.trim());
			// With a null context the parsed code is returned as is and nothing is saved or
			// fetched, so the login reports success without loading account, profile or SNS data.
			if(resultCode==0 && context!=null){				  
				User user = User.getInstance();
				// The ids are saved only when parsing left a user id on the User singleton; a null
				// id skips the save, but the follow-up fetches still run.
				if(user.getId()!=null){			
					NativeDataService nativeData = NativeDataService.getInstance();
					nativeData.saveUserIdAndHashId(context,user.getId().toString(),user.getHashId());
				}
				// Replaces the login code, so a login the server accepted can still return -300,
				// -400 or -500 if a later fetch fails.
				resultCode = initAllUserInfo(context,application);				
			}
			return resultCode;
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return -2;
	}
	/**
	 * Sends only the sign string plus the fixed apikey and loginfrom values, without version info
	 * or signkey, and returns the raw response unparsed, or null if the request threw.
	 */
	public String thirdLoginReturnJson(String signStr){
		HttpHelper httpHelper = HttpHelper.getInstance();
		Map<String, Object> sendKeyValueMap = Waiter.getEmptyIdentityHashMap();
		sendKeyValueMap.put("signstr", signStr);
		sendKeyValueMap.put("apikey", "IPHONE_APP");
		sendKeyValueMap.put("loginfrom", "android");
		String returnJson = null;
		AccountService.errorMessage = null;
		try {
			returnJson = httpHelper.sendPost("/mapiaccount_v2/verify_third", sendKeyValueMap,0);
		} 
		catch (Exception e) {
			e.printStackTrace();			
		}	
		return returnJson;
	}
	/**
	 * Sign-up reuses the login parser and returns its code; unlike parseLoginJson, it does not
	 * fetch any user data afterwards.
	 */
	public int register(LoginVO loginVO,Application application){
		HttpHelper httpHelper = HttpHelper.getInstance();
		Map<String, Object> sendKeyValueMap = Waiter.getEmptyIdentityHashMap();
		sendKeyValueMap = Waiter.setVersionInfo(sendKeyValueMap, application);
		sendKeyValueMap.put("email", loginVO.userName);
		sendKeyValueMap.put("password", loginVO.key);	
		sendKeyValueMap.put("apikey", "IPHONE_APP");
		sendKeyValueMap.put("signupfrom", "5");
		sendKeyValueMap.put("signkey", User.signKeyDefault);
		String returnJson = null;
		AccountService.errorMessage = null;
		try {
			returnJson = httpHelper.sendPost("/mapiaccount_v2/signup", sendKeyValueMap,0);
		} 
		catch (Exception e) {
			e.printStackTrace();			
		}	
		if(returnJson==null || "".equals(returnJson.trim())){
			return -2;
		}
		try {
			// The untrimmed response is parsed here, and only JSONException is caught, so any
			// other runtime exception from the parser reaches the caller.
			return AccountDHO.parseLogin(returnJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -2;
	}
	
	/**
	 * Runs three fetches in a fixed order and stops at the first failure, replacing its code with
	 * a step marker. For example, account info 0 and profile -2 gives -400, and getSNSList is
	 * never called. Any nonzero code, positive ones included, counts as failure.
	 */
	public int initAllUserInfo(Context context,Application application){
		int resultCode = getAccountInfo(context,application);
		if(resultCode!=0){
			return -300;
		}
		resultCode = getProfile(context,application);
		if(resultCode!=0){
			return -400;
		}
		resultCode = getSNSList(context,application);
		if(resultCode!=0){
			return -500;
		}
		return 0;
	}
	/**
	 * A GET with the stored user authorisation. The response is saved only when parseAccountInfo
	 * returns 0, so a failed parse leaves the local store untouched by this call.
	 */
	public int getAccountInfo(Context context,Application application){
		
		HttpHelper httpHelper = HttpHelper.getInstance();
		Map<String, Object> sendKeyValueMap = Waiter.getEmptyIdentityHashMap();		
		sendKeyValueMap = Waiter.setUserAuthorParams(sendKeyValueMap, context);
		sendKeyValueMap = Waiter.setVersionInfo(sendKeyValueMap, application);
		String returnJson = null;
		AccountService.errorMessage = null;
		try {
			returnJson = httpHelper.sendGet("/mapiaccount_v2/get_account_base_info", sendKeyValueMap,0);
		} 
		catch (Exception e) {
			e.printStackTrace();			
		}	
		if(returnJson==null || "".equals(returnJson.trim())){
			return -2;
		}
		try {		
			int resultCode = AccountDHO.parseAccountInfo(returnJson.trim());
			if(resultCode==0){
				NativeDataService.getInstance().saveNativeAccount(context,returnJson.trim());
			}
			return resultCode;
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return -2;
	}
	/**
	 * Same flow as getAccountInfo against the profile endpoint, saving through
	 * saveNativeUserProfile only on 0.
	 */
	public int getProfile(Context context,Application application){
		
		HttpHelper httpHelper = HttpHelper.getInstance();
		Map<String, Object> sendKeyValueMap = Waiter.getEmptyIdentityHashMap();
		sendKeyValueMap = Waiter.setUserAuthorParams(sendKeyValueMap, context);
		sendKeyValueMap = Waiter.setVersionInfo(sendKeyValueMap, application);
		String returnJson = null;
		AccountService.errorMessage = null;
		try {
			returnJson = httpHelper.sendGet("/mapiaccount_v2/get_profile", sendKeyValueMap,0);
		} 
		catch (Exception e) {
			e.printStackTrace();			
		}	
		if(returnJson==null || "".equals(returnJson.trim())){
			return -2;
		}
		try {		
			int resultCode = AccountDHO.parseProfile(returnJson.trim());
			if(resultCode==0){
				NativeDataService.getInstance().saveNativeUserProfile(context,returnJson.trim());
			}
			return resultCode;
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return -2;
	}
	
	/**
	 * 更新头像
	 */
	public int updateProfileFaceicon(InputStream file,Context context,Application application){		
		HttpHelper httpHelper = HttpHelper.getInstance();
		// Starts from a plain HashMap rather than Waiter.getEmptyIdentityHashMap, as
		// updateAccountInfo also does.
		Map<String, Object> sendKeyValueMap = new HashMap<String,Object>();			
		sendKeyValueMap = Waiter.setUserAuthorParams(sendKeyValueMap, context);
		sendKeyValueMap = Waiter.setVersionInfo(sendKeyValueMap, application);
		Map<String, InputStream> fileMap = new HashMap<String,InputStream>();
		// The stream is sent as the multipart file part named pic; this method does not close it.
		fileMap.put("pic", file);
		String returnJson = null;
		AccountService.errorMessage = null;
		try {
			returnJson = httpHelper.sendPostForMultipart("/mapiaccount/update_profile_image300", sendKeyValueMap, fileMap);
		} 
		catch (Exception e) {
			e.printStackTrace();			
		}	
		if(returnJson==null || "".equals(returnJson.trim())){
			return -2;
		}
		try {		
			return AccountDHO.parseUpdateFaceImage(returnJson.trim());			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -2;
	}
	
	public int updateAccountInfo(AccountVO accountVO,Context context,Application application){
		
		HttpHelper httpHelper = HttpHelper.getInstance();
		Map<String, Object> sendKeyValueMap = new HashMap<String,Object>();
		sendKeyValueMap = Waiter.setUserAuthorParams(sendKeyValueMap, context);
		sendKeyValueMap = Waiter.setVersionInfo(sendKeyValueMap, application);
		sendKeyValueMap.put("realName", accountVO.realName);
		sendKeyValueMap.put("email", accountVO.email);
		sendKeyValueMap.put("mobile", accountVO.mobile);		
		String returnJson = null;
		AccountService.errorMessage = null;
		try {
			returnJson = httpHelper.sendPost("/mapiaccount/update_account", sendKeyValueMap,0);
		} 
		catch (Exception e) {
			e.printStackTrace();			
		}	
		if(returnJson==null || "".equals(returnJson.trim())){
			return -2;
		}
		try {
			int resultCode = AccountDHO.parseDefaultJson(returnJson.trim());
			if(resultCode==0){
				// On success the account is fetched again and that code is returned instead, so an
				// accepted update whose refresh gets no response still reports -2.
				resultCode = getAccountInfo(context,application);					
			}
			return resultCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -2;
		
	}
	
	/**
	 * Fire-and-forget: the response is discarded and failures are only printed, so callers get no
	 * signal about whether the log was recorded.
	 */
	public void addUserLog(UserLogVO userLogVO,Context context,Application application){
		HttpHelper httpHelper = HttpHelper.getInstance();
		Map<String, Object> sendKeyValueMap = Waiter.getEmptyIdentityHashMap();
		sendKeyValueMap = Waiter.setUserAuthorParams(sendKeyValueMap, context);
		sendKeyValueMap = Waiter.setVersionInfo(sendKeyValueMap, application);
		sendKeyValueMap.put("branduserid", userLogVO.brandUserId);
		sendKeyValueMap.put("type", userLogVO.type);
		sendKeyValueMap.put("id", userLogVO.id);
		sendKeyValueMap.put("sid", userLogVO.sId);	
		sendKeyValueMap.put("appid", userLogVO.appId);
		sendKeyValueMap.put("longitude", userLogVO.longitude);
		sendKeyValueMap.put("latitude", userLogVO.latitude);
		sendKeyValueMap.put("ip", userLogVO.ip);
		AccountService.errorMessage = null;
		try {
			httpHelper.sendPost("/mapiaccount/add_user_log", sendKeyValueMap,0);
		} 
		catch (Exception e) {
			e.printStackTrace();			
		}	
	}
	/**
	 * Clears the locally saved user data first, then drops the in-memory User, Account and
	 * UserProfile objects by setting each to null.
	 */
	public void exitUser(Context context){
		NativeDataService nativeData = NativeDataService.getInstance();
		nativeData.sweepAwayAllNativeUserInfor(context);
		User.setUser(null);
		Account.setAccount(null);
		UserProfile.setProfile(null);
	}
	
	/**
	 * Returns the parsed order info, or null on a blank response or a parse exception; unlike most
	 * methods, it does not reset errorMessage.
	 */
	public PayOrderInfo buyStarryPoint(long moneyNum,Context context,Application application){
		
		PayOrderInfo payOrderInfo = null;
		HttpHelper httpHelper = HttpHelper.getInstance();
		Map<String, Object> sendKeyValueMap = Waiter.getEmptyIdentityHashMap();
		sendKeyValueMap = Waiter.setUserAuthorParams(sendKeyValueMap, context);
		sendKeyValueMap = Waiter.setVersionInfo(sendKeyValueMap, application);
		sendKeyValueMap.put("sum", moneyNum);		
		String returnJson = null;
		try {
			returnJson = httpHelper.sendPost("/mapiexchange/paystarrypoint", sendKeyValueMap,0);
		} 
		catch (Exception e) {
			e.printStackTrace();			
		}	
		if(returnJson==null || "".equals(returnJson.trim())){
			// This early return also skips the background balance refresh below.
			return payOrderInfo;
		}
		try {			
			payOrderInfo = AccountDHO.parseBuyStarryPointJson(returnJson.trim());			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The refresh runs whenever the user is logged in, even when parsing failed, and the
		// method returns without waiting for it; getAccountInfo on that thread also resets
		// errorMessage.
		if(Waiter.isLoginIn(context)){
			// refresh the account balance in the background
			new Thread(){
				public void run(){
					try {
						getAccountInfo(context,application);
					} catch (Exception e) {
						e.printStackTrace();
					}			   	
			       }
			}.start();	
		}
		
		return payOrderInfo;
	}
	
	/**
	 * Status codes here differ from the other methods: -1 for a null or empty response, -2 when
	 * sendPost throws, -3 when the parser throws, otherwise the parser's own code.
	 */
	public int updateProfile(UserProfileVO profileVO,Context context,Application application){
		int resultCode = -1;
		HttpHelper httpHelper = HttpHelper.getInstance();    
		Map<String, Object> sendKeyValueMap = Waiter.getEmptyIdentityHashMap();
		sendKeyValueMap = Waiter.setUserAuthorParams(sendKeyValueMap, context);
		sendKeyValueMap = Waiter.setVersionInfo(sendKeyValueMap, application);
		sendKeyValueMap.put("gender", profileVO.getGender());
		sendKeyValueMap.put("brithYear", profileVO.getBirthYear());
		sendKeyValueMap.put("birthMonth", profileVO.getBirthMonth());
		sendKeyValueMap.put("birthDay", profileVO.getBirthDay());
		sendKeyValueMap.put("income", profileVO.getIncome());
		sendKeyValueMap.put("education", profileVO.getEducation());
		sendKeyValueMap.put("province", profileVO.getProvince());
		sendKeyValueMap.put("city", profileVO.getCity());
		sendKeyValueMap.put("profession", profileVO.getProfession());
		sendKeyValueMap.put("position", profileVO.getPosition());
		sendKeyValueMap.put("married", profileVO.getMarried());		
		sendKeyValueMap.put("haveChildren", profileVO.getHaveChildren());
		sendKeyValueMap.put("haveHouse", profileVO.getHaveHouse());
		sendKeyValueMap.put("havePet", profileVO.getHavePet());
		sendKeyValueMap.put("haveCar", profileVO.getHaveCar());
				
		String returnJson = null;
		try {
			returnJson = httpHelper.sendPost("/mapiaccount/update_profile", sendKeyValueMap,0);
		} 
		catch (Exception e) {
			e.printStackTrace();
			// returnJson stays null after a throw, so the check below returns this -2 rather than
			// the default -1.
			resultCode = -2;
		}
		// Only the exact empty string is checked, not a trimmed one, so a whitespace-only response
		// goes on to the parser.
		if(returnJson==null || "".equals(returnJson)){
			return resultCode;
		}
		try {
			resultCode = AccountDHO.parseDefaultJson(returnJson.trim());			
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = -3;			
		}
			return resultCode;	
		
	}
	
	/**
	 * Returns -1 rather than -2 for a blank response or a parse exception; on 0 the trimmed
	 * response is saved through saveNativeSNSBindInfo.
	 */
	public int getSNSList(Context context,Application application){
		int resultCode = -1;		
		HttpHelper httpHelper = HttpHelper.getInstance();
		Map<String, Object> sendKeyValueMap = Waiter.getEmptyIdentityHashMap();
		sendKeyValueMap = Waiter.setUserAuthorParams(sendKeyValueMap, context);
		sendKeyValueMap = Waiter.setVersionInfo(sendKeyValueMap, application);
		String returnJson = null;
		AccountService.errorMessage = null;
		try {
			returnJson = httpHelper.sendGet("/mapiaccount/get_sns_settinglist", sendKeyValueMap,0);
		} 
		catch (Exception e) {
			e.printStackTrace();			
		}
		if(returnJson==null || "".equals(returnJson.trim())){
			return resultCode;
		}
		try {			
			resultCode = AccountDHO.parseGetSNSList(returnJson.trim());
			if(resultCode==0){
				NativeDataService.getInstance().saveNativeSNSBindInfo(context,returnJson.trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = -1;			
		}
		return resultCode;
		
	}
	
	/**
	 * Returns the raw GET response for the chosen type. Codes 1 to 5, 101 and 102 each select one
	 * endpoint. Any other value sends no request and returns null, and a failed request also
	 * yields null.
	 */
	public String bindSNS(int snsType,Context context,Application application){
		String url = null;
		HttpHelper httpHelper = HttpHelper.getInstance();
		Map<String, Object> sendKeyValueMap = Waiter.getEmptyIdentityHashMap();		
		sendKeyValueMap = Waiter.setUserAuthorParams(sendKeyValueMap, context);
		sendKeyValueMap = Waiter.setVersionInfo(sendKeyValueMap, application);
		switch(snsType){
		case 2:
			try {
				url = httpHelper.sendGet("/mapisnsbind/synchronizeset163wb", sendKeyValueMap,0);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				url = httpHelper.sendGet("/mapisnsbind/synchronizesetsinawb", sendKeyValueMap,0);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				url = httpHelper.sendGet("/mapisnsbind/synchronizesettxwb", sendKeyValueMap,0);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 101:
			try {
				url = httpHelper.sendGet("/mapisnsbind/synchronizesetrenren", sendKeyValueMap,0);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 102:
			try {
				url = httpHelper.sendGet("/mapisnsbind/synchronizesetkaixin", sendKeyValueMap,0);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 5:
			try {
				url = httpHelper.sendGet("/mapisnsbind/synchronizesetsouhu", sendKeyValueMap,0);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4:
			try {
				url = httpHelper.sendGet("/mapisnsbind/synchronizesetdouban", sendKeyValueMap,0);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return url;
	}
	
	/**
	 * Sends the id of the binding to remove. A blank response returns -1, and a parse exception
	 * also leaves -1, because the catch does not change resultCode.
	 */
	public int removeSNSBind(int id,Context context,Application application){
		int resultCode = -1;		
		HttpHelper httpHelper = HttpHelper.getInstance();
		Map<String, Object> sendKeyValueMap = Waiter.getEmptyIdentityHashMap();
		sendKeyValueMap = Waiter.setUserAuthorParams(sendKeyValueMap, context);
		sendKeyValueMap = Waiter.setVersionInfo(sendKeyValueMap, application);
		sendKeyValueMap.put("id", id);
		String returnJson = null;
		AccountService.errorMessage = null;
		try {
			returnJson = httpHelper.sendPost("/mapiaccount/remove_sns_setting", sendKeyValueMap,0);
		} 
		catch (Exception e) {
			e.printStackTrace();			
		}
		if(returnJson==null || "".equals(returnJson.trim())){
			return resultCode;
		}
		try {			
			resultCode = AccountDHO.parseDefaultJson(returnJson.trim());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultCode;
	}
	
	 
	/**
	 * Returns null for a blank response or a JSONException, otherwise whatever
	 * parseFollowNickNameListJson builds.
	 */
	public ArrayList<Friend> getFollowNickNameList(Context context, Application application) {
		ArrayList<Friend> flist=null;
		HttpHelper httpHelper = HttpHelper.getInstance();
		Map<String, Object> sendKeyValueMap = Waiter.getEmptyIdentityHashMap();
		sendKeyValueMap = Waiter.setUserAuthorParams(sendKeyValueMap, context);
		sendKeyValueMap = Waiter.setVersionInfo(sendKeyValueMap, application);

		String returnJson = null;
		AccountService.errorMessage = null;
		try {
			returnJson = httpHelper.sendGet("/mapiaccount_v2/get_follow_nickname", sendKeyValueMap, 0);
		} 
		catch (Exception e) {
			e.printStackTrace();			
		}	
		if(returnJson==null || "".equals(returnJson.trim())){
			return flist;
		}
		try {
			flist = AccountDHO.parseFollowNickNameListJson(returnJson.trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flist;
	}	
}
