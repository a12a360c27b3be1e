/*
 * Parses JSON replies from account endpoints into shared model objects or return values. Several
 * parsers follow one envelope: a non-zero codeid means failure. On failure the optional message is
 * copied into the static AccountService.errorMessage, which Waiter later shows, and a code or null
 * is returned. Otherwise the fields present and non-null in obj are copied onto the instance from
 * a model's getInstance and stored back through its static setter. JSON errors are rethrown
 * unchanged to the caller.
 */
package com.drarolia.android.dho;

import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Account;
import com.drarolia.android.entity.Friend;
import com.drarolia.android.entity.PayOrderInfo;
import com.drarolia.android.entity.ThirdSNS;
import com.drarolia.android.entity.User;
import com.drarolia.android.entity.UserProfile;
import com.drarolia.android.service.AccountService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountDHO {

    /**
     * Returns 0 on success, the server codeid on failure, and -1 when codeid is absent or 0 but
     * obj is missing. For example, {"codeid":3,"message":"x"} sets errorMessage to "x" and returns
     * 3. The isNull check short-circuits, so a missing codeid is treated like 0.
     */
    public static int parseLogin(String returnJson) throws JSONException {
        int result = 0;
        try {
            JSONObject jo = new JSONObject(returnJson);
            if(!jo.isNull("codeid")&&jo.getInt("codeid")!=0){
                if(!jo.isNull("message")){
                    AccountService.errorMessage = jo.getString("message");  
                }
                result = jo.getInt("codeid");
            }else if (!jo.isNull("obj")) {
                  JSONObject obj = jo.getJSONObject("obj");
                  // Keys missing from obj leave the matching fields of this User untouched, so
                  // values from an earlier parse may remain.
                  User user = User.getInstance();
                  if (!obj.isNull("user_id")) {
                      user.setId(obj.getLong("user_id"));
                  }
                  if (!obj.isNull("user_code")) {
                      user.setHashId(obj.getString("user_code"));
                  }
                  if (!obj.isNull("user_name")) {
                      user.setUserName(obj.getString("user_name"));
                  }
                  if (!obj.isNull("email")) {
                      user.setEmail(obj.getString("email"));
                  }
                  if (!obj.isNull("real_name")) {
                      user.setRealName(obj.getString("real_name"));
                  }
                  if (!obj.isNull("client_ip")) {
                      user.setIp(obj.getString("client_ip"));
                  }
                  if (!obj.isNull("email_valid")) {
                      user.setEmailValid(obj.getInt("email_valid"));
                  }
                  // Stored back only on the success path; failure replies never call User.setUser.
                  User.setUser(user);
            }else{
                result = -1;
            }
        } catch (JSONException e) {
            throw e;
        }
        return result;
    }
    
    /**
     * Same return contract as parseLogin (0, the server codeid, or -1 without obj), filling
     * Account with face URLs, names, points, email, gender and mobile.
     */
    public static int parseAccountInfo(String returnJson) throws JSONException {
        int result = 0;
        try {
            JSONObject jo = new JSONObject(returnJson);
            if(!jo.isNull("codeid")&&jo.getInt("codeid")!=0){
                if(!jo.isNull("message")){
                    AccountService.errorMessage = jo.getString("message");  
                }
                result = jo.getInt("codeid");
            }else if (!jo.isNull("obj")) {
                    JSONObject accountObj = jo.getJSONObject("obj");
                    // Only keys present in obj are written, so fields missing from this reply keep
                    // whatever the Account instance already held.
                    Account account = Account.getInstance();
                    if (!accountObj.isNull("face_big")) {
                        account.setFacePicBig(accountObj.getString("face_big"));
                    }
                    if (!accountObj.isNull("face_small")) {
                        account.setFacePicSmall(accountObj.getString("face_small"));
                    }
                    if (!accountObj.isNull("real_name")) {
                        account.setRealName(accountObj.getString("real_name"));
                    }
                    if (!accountObj.isNull("starry_point")) {
                        account.setStarryPoint(accountObj.getInt("starry_point"));
                    }
                    if (!accountObj.isNull("point")) {
                        account.setPoint(accountObj.getInt("point"));
                    }
                    if (!accountObj.isNull("email")) {
                        account.setEmail(accountObj.getString("email"));
                    }
                    if (!accountObj.isNull("gender")) {
                        account.setGender(accountObj.getInt("gender"));
                    }
                    if (!accountObj.isNull("mobile")) {
                        account.setMobile(accountObj.getString("mobile"));
                    }
                    Account.setAccount(account);
            }else{
                result = -1;
            }
        } catch (JSONException e) {
            throw e;
        }
        return result;
    }
    
    /**
     * Same return contract as parseLogin, filling UserProfile. Every field is read with getInt, so
     * a value that cannot be read as a number throws JSONException instead of being skipped.
     */
    public static int parseProfile(String returnJson) throws JSONException {
        int result = 0;
        try {
            JSONObject jo = new JSONObject(returnJson);
            if(!jo.isNull("codeid")&&jo.getInt("codeid")!=0){
                if(!jo.isNull("message")){
                    AccountService.errorMessage = jo.getString("message");  
                }
                result = jo.getInt("codeid");
            }else if (!jo.isNull("obj")) {
                    JSONObject obj = jo.getJSONObject("obj");
                    UserProfile profile = UserProfile.getInstance();
                    if (!obj.isNull("gender")) {
                        profile.setGender(obj.getInt("gender"));
                    }
                    if (!obj.isNull("birth_day")) {
                        profile.setBirthDay(obj.getInt("birth_day"));
                    }
                    if (!obj.isNull("birth_month")) {
                        profile.setBirthMonth(obj.getInt("birth_month"));
                    }
                    if (!obj.isNull("birth_year")) {
                        profile.setBirthYear(obj.getInt("birth_year"));
                    }
                    if (!obj.isNull("income")) {
                        profile.setIncome(obj.getInt("income"));
                    }
                    if (!obj.isNull("education")) {
                        profile.setEducation(obj.getInt("education"));
                    }
                    if (!obj.isNull("country")) {
                        profile.setCountry(obj.getInt("country"));
                    }
                    if (!obj.isNull("province")) {
                        profile.setProvince(obj.getInt("province"));
                    }
                    if (!obj.isNull("city")) {
                        profile.setCity(obj.getInt("city"));
                    }        
                    if (!obj.isNull("profession")) {
                        profile.setProfession(obj.getInt("profession"));
                    }
                    if (!obj.isNull("position")) {
                        profile.setPosition(obj.getInt("position"));
                    }        
                    if (!obj.isNull("married")) {
                        profile.setMarried(obj.getInt("married"));
                    }
                    if (!obj.isNull("have_children")) {
                        profile.setHaveChildren(obj.getInt("have_children"));
                    }
                    if (!obj.isNull("have_house")) {
                        profile.setHaveHouse(obj.getInt("have_house"));
                    }
                    if (!obj.isNull("have_pet")) {
                        profile.setHavePet(obj.getInt("have_pet"));
                    }
                    if (!obj.isNull("have_car")) {
                        profile.setHaveCar(obj.getInt("have_car"));
                    }
                    UserProfile.setProfile(profile);
            }else{
                result = -1;
            }
        } catch (JSONException e) {
            throw e;
        }
        return result;
    }
    
    /**
     * Returns null for text that does not start with "{", for a codeid other than 0 or 1 (after
     * copying its message), and for a reply without obj; otherwise it returns a new PayOrderInfo.
     * A null argument throws NullPointerException from startsWith.
     */
    public static PayOrderInfo parseBuyStarryPointJson(String returnJson)throws Exception {
        PayOrderInfo payOrderInfo = null;
        try {
            if (returnJson.startsWith("{")) {
                JSONObject jo = new JSONObject(returnJson);
                if(!jo.isNull("codeid")){
                    Integer codeid = jo.getInt("codeid");
                    // Codes 0 and 1 are both accepted. codeid is autoboxed from getInt, so the
                    // null test is always passed.
                    if(codeid!=null&&codeid!=0&&codeid!=1){
                        if(!jo.isNull("message")){
                            AccountService.errorMessage = jo.getString("message");
                        }
                        return null;
                    }
                }
                if (!jo.isNull("obj")) {
                    JSONObject obj = jo.getJSONObject("obj");
                    payOrderInfo = new PayOrderInfo();
                    if (!obj.isNull("payid")) {
                        payOrderInfo.setPayInfoId(obj.getString("payid"));
                    }
                    if (!obj.isNull("payMoney")) {
                        // payMoney is read as a double and narrowed to float, so for example 19.99
                        // is stored as the nearest float value.
                        payOrderInfo.setPayMoney(new Double(obj.getDouble("payMoney")).floatValue());
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return payOrderInfo;
    }
    
    /**
     * Returns -1 only for a failing codeid, after copying its message. Non-JSON text, a missing
     * codeid, or a missing obj or sns all return 0, the same as success, without touching the SNS
     * list.
     */
    public static int parseGetSNSList(String returnJson)throws Exception {
        int result = 0;
        try {
            if (returnJson.startsWith("{")) {
                JSONObject jo = new JSONObject(returnJson);
                JSONObject obj = null;
                JSONArray snsArray = null;
                if(!jo.isNull("codeid")){
                    int codeid = jo.getInt("codeid");
                    if(Waiter.isRight(codeid)<0){
                        if(!jo.isNull("message")){
                            AccountService.errorMessage = jo.getString("message");
                        }
                        return -1;
                    }
                    // obj is read only when codeid is present, so a reply without codeid is
                    // ignored even if it carries obj.
                    if (!jo.isNull("obj")) {
                        obj = jo.getJSONObject("obj");
                        if(!obj.isNull("sns")){
                            snsArray = obj.getJSONArray("sns");
                            // Each parsed entry is appended to the list from
                            // ThirdSNS.prepareSNSList(), and the list is then stored with
                            // setSnsList. An array element that is not an object throws
                            // ClassCastException, which is rethrown as Exception.
                            List<ThirdSNS> snsList = ThirdSNS.prepareSNSList();
                            
                            for(int i = 0;i<snsArray.length();i++){
                                JSONObject sns = (JSONObject) snsArray.get(i);
                                ThirdSNS thirdSNS = new ThirdSNS();
                                if(!sns.isNull("id")){
                                    thirdSNS.setId(sns.getInt("id"));
                                }
                                if(!sns.isNull("code")){
                                    thirdSNS.setCode(sns.getString("code"));
                                }
                                if(!sns.isNull("name")){
                                    thirdSNS.setName(sns.getString("name"));
                                }
                                if(!sns.isNull("image")){
                                    thirdSNS.setImage(sns.getString("image"));
                                }
                                if(!sns.isNull("bind")){
                                    thirdSNS.setBind(sns.getInt("bind"));
                                }
                                snsList.add(thirdSNS);
                            }
                            ThirdSNS.setSnsList(snsList);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return result;
    }
    
    public static int parseUpdateFaceImage(String returnJson)throws Exception{
        int result = 0;
        try{
            if (returnJson.startsWith("{")) {
                JSONObject jo = new JSONObject(returnJson);
                JSONObject obj = null;
                JSONObject userfaceObj = null;
                // codeid and message are read with getInt and getString, so a missing key throws
                // JSONException instead of falling back. On failure the server codeid itself is
                // returned.
                int codeid = jo.getInt("codeid");
                if(Waiter.isRight(codeid)<0){
                    AccountService.errorMessage = jo.getString("message");
                    return jo.getInt("codeid");
                }
                // Only the two face URLs of Account change; a reply without obj or userface still
                // returns 0.
                if (!jo.isNull("obj")) {
                    obj = jo.getJSONObject("obj");
                    if(!obj.isNull("userface")){
                        userfaceObj = obj.getJSONObject("userface");
                        Account account = Account.getInstance();
                        if(!userfaceObj.isNull("facepic")){
                            account.setFacePicBig(userfaceObj.getString("facepic"));
                        }
                        if(!userfaceObj.isNull("smallface")){
                            account.setFacePicSmall(userfaceObj.getString("smallface"));
                        }
                        Account.setAccount(account);
                    }
                }       
            }
        }catch(Exception e){
          throw e;
        }
        return result;
    }
    
    /**
     * Returns null on a non-zero codeid (after copying its message) and when obj or list is
     * missing. A present but empty array gives an empty list. Unlike the int parsers, the failure
     * code is not returned.
     */
    public static ArrayList<Friend> parseFollowNickNameListJson(String returnJson) throws JSONException {
        ArrayList<Friend> friendList = null;
        try {
            JSONObject jo = new JSONObject(returnJson);
            if(!jo.isNull("codeid")&&jo.getInt("codeid")!=0){
                if(!jo.isNull("message")){
                    AccountService.errorMessage = jo.getString("message");  
                }
            }else if (!jo.isNull("obj")) {
                    JSONObject obj = jo.getJSONObject("obj");
                    if(!obj.isNull("list")){
                        JSONArray friendArray = obj.getJSONArray("list");
                        friendList = new ArrayList<Friend>();
                        for(int i = 0;friendArray!=null&&i < friendArray.length();i++){
                            JSONObject friendObj = (JSONObject) friendArray.get(i);
                            // Each friend gets only a nickname and a gender; a missing key leaves
                            // that field at the Friend default.
                            Friend friend = new Friend();
                            if(!friendObj.isNull("nickname")){
                                friend.setNickName(friendObj.getString("nickname"));
                            }
                            if(!friendObj.isNull("gender")){
                                friend.setGender(friendObj.getInt("gender"));
                            }
                            friendList.add(friend);
                        }
                    }
            }
        } catch (JSONException e) {
            throw e;
        }
        return friendList;
    }    
    
    /**
     * Checks only the envelope and ignores obj: it returns 0 for success, the non-zero codeid
     * (copying its message) for failure, and -1 when codeid is absent. For example, {"codeid":0}
     * gives 0, {"codeid":7} gives 7, and {} gives -1.
     */
    public static int parseDefaultJson(String returnJson)throws JSONException{
        int result = 0;
        try {
            JSONObject jo = new JSONObject(returnJson);
            if(!jo.isNull("codeid")){
                result = jo.getInt("codeid");
                if(result!=0){
                    if(!jo.isNull("message")){
                        AccountService.errorMessage = jo.getString("message");  
                    }
                    return jo.getInt("codeid");
                }
            }else{
                result = -1;
            }
        } catch (JSONException e) {
            throw e;
        }
        return result;
    }
}
