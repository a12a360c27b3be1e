/*
 * Static helpers shared across the app. They cover process-wide flags and a lazily created
 * analytics tracker, factories for empty collections and bundles, and connectivity and
 * location-provider checks. Login state is read through NativeDataService. setUserAuthorParams and
 * setVersionInfo enrich a request parameter map in place, and getUserAuthorClass builds the same
 * kind of timestamp signature into a value object. alertToLogin shows a dialog that retries a
 * stored login on a background thread and reports back through a Handler; when that is not
 * possible or fails, it falls back to openLoginActivity.
 */
package com.drarolia.android.common;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.drarolia.android.R;
import com.drarolia.android.activity.LoginActivity;
import com.drarolia.android.entity.LocationAddress;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.service.NativeDataService;
import com.drarolia.android.vo.LoginVO;
import com.drarolia.android.vo.UserAuthorClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Waiter {

    public static final int      threadCount                    = 20;

    public static final int      cacheSize                      = 10;
    public static final int      mixCacheSize                   = 3;
    /**
     * Public static flags and the cached address are process-wide; any class may read or overwrite
     * them, so their meaning depends on writers elsewhere.
     */
    public static boolean        is_welcome                     = true;

    public static boolean        is_reLogin                     = false;
    public static boolean        hasGetGeoCoding                = false;
    public static LocationAddress locationAddress               = null;

    private static GoogleAnalyticsTracker tracker                = null;

    /**
     * Creates the tracker on the first call with debug output turned off, then hands back that
     * same cached instance on every later call.
     */
    public static GoogleAnalyticsTracker getGoogleAnalyticsTracker() {
        if (tracker == null) {
            tracker = GoogleAnalyticsTracker.getInstance();
            tracker.setDebug(false);
        }
        return tracker;
    }

    /**
     * IdentityHashMap compares keys by reference, not equals, so two distinct String objects with
     * the same text become two separate entries.
     */
    public static Map<String, Object> getEmptyIdentityHashMap() {
        return new IdentityHashMap<String, Object>();
    }

    public static List getEmptyList() {
        return new ArrayList();
    }

    public static Map getEmptyMap4NewObj() {
        return new HashMap();
    }
    
    public static Bundle getEmptyBundle(){
      return new Bundle();
    }

    /**
     * Turns a server result code into a sign that callers test with isRight(code) < 0: isRight(0)
     * returns 1, and isRight(5) or isRight(-2) returns -1.
     */
    public static int isRight(int codeid) throws Exception {
        if (codeid == 0) {
            return 1;
        }
        return -1;
    }

    /**
     * Flattens each entry into "key_value" through toString, in the map's own iteration order; for
     * example {a=1, b=x} gives ["a_1", "b_x"]. A null map gives an empty list, while a null key or
     * value throws NullPointerException from toString.
     */
    public static List<String> buildNeedList(Map map) {
        List<String> list = (List<String>) Waiter.getEmptyList();
        if (map != null) {
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = entry.getKey().toString();
                String value = entry.getValue().toString();
                list.add(key + "_" + value);
            }
        } else {
            return list;
        }
        return list;
    }

    public static boolean netWorkAvailable(Context context) {
        boolean available = false;
        // The application context is used for the service lookup, so any Context, such as an
        // Activity, may be passed in.
        Context mContext = context.getApplicationContext();
        ConnectivityManager connManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo info = connManager.getActiveNetworkInfo();
            // A network counts only if one is active and reports itself available; a missing
            // ConnectivityManager or a missing active network gives false.
            if (info != null && info.isAvailable()) {
                available = true;
            }
        }
        return available;
    }
    
    /**
     * True when either the GPS or the network location provider is enabled.
     */
    public static boolean geoAvailable(Context context){
      LocationManager lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);  
      boolean gpsEnabled=false;  
      boolean networkEnabled=false;  
        
      try{  
          // An IllegalArgumentException from either provider check is swallowed, leaving that
          // provider counted as disabled, so the other provider can still make the result true.
          gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);  
      }catch(IllegalArgumentException ex){  
      }  
        
      try{  
          networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);  
      }catch(IllegalArgumentException ex){  
      }  
      return gpsEnabled||networkEnabled;
    }

    /**
     * Logged in means a stored user exists with a non-null id other than -1 and a hashId that is
     * not blank after trimming; any other case gives false.
     */
    public static boolean isLoginIn(Context context) {
        User mUser = NativeDataService.getInstance().loadUserIdAndHashId(context);
        if (mUser != null) {
            Long userId = mUser.getId();
            String userHashId = mUser.getHashId();
            if ((userId == null) || userId == -1 || userHashId == null
                    || "".equals(userHashId.trim())) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the toast text: the given message if not null; otherwise the not_network string when
     * no connection is available, or else the generic error string.
     */
    public static void alertErrorMessage(String errorMessage, Context context) {
        if (errorMessage != null) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        } else {
            if (!netWorkAvailable(context)) {
                Toast.makeText(context, context.getString(R.string.not_network),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getString(R.string.error),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Fills and shows the caller's builder. The negative button retries login with the stored
     * credentials, and the positive button has no listener, so it only closes the dialog.
     */
    public static void alertToLogin(final Context context,final AlertDialog.Builder alertDialog ,final Application application){
        alertDialog.setTitle(R.string.warm_tips_lable);
        alertDialog.setMessage(R.string.no_login);
        alertDialog.setNegativeButton("去登录", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                User user = NativeDataService.getInstance().loadNativeUser(context);
                // A silent retry needs both a stored user name and a login key; without either,
                // the user is sent straight to LoginActivity.
                if(user!=null&&user.getUserName()!=null&&user.getLoginKey()!=null){
                  final ProgressDialog progress = new ProgressDialog(context);
                  progress.setTitle("正在登录...");
                  progress.setMessage("请稍等...");
                  progress.show();;
                  final LoginVO vo = new LoginVO();
                  vo.userName=user.getUserName().trim();
                  vo.key=user.getLoginKey().trim();
                  
                  // The Handler is created inside onClick, so handleMessage runs on that thread's
                  // Looper and may touch the progress dialog and show toasts. msg.what carries the
                  // parse result, where 0 means success.
                  final Handler handler = new Handler(){
                      @Override
                      public void handleMessage(Message msg) {
                          super.handleMessage(msg);
                          if(progress!=null){
                             progress.dismiss();
                          }
                          int result = msg.what;
                          if(result==0){
                              Toast.makeText(context, "登录成功!", Toast.LENGTH_SHORT).show();
                          }else{
                              // On failure, AccountService.errorMessage is shown; the parsers in
                              // AccountDHO set it from the server reply. If it is null, the
                              // network-or-generic fallback text is shown instead, and then the
                              // login screen opens.
                              Waiter.alertErrorMessage(AccountService.errorMessage, context);
                              Waiter.openLoginActivity(context);
                          }
                      }
                  };
                  // The network request and parsing run off the calling thread. On success the
                  // reply is saved as the native user before the handler is signalled, so the
                  // stored user is already written when the success toast appears.
                  new Thread(){
                      @Override
                      public void run() {
                          super.run();
                          AccountService service = AccountService.getInstance();
                          String returnJson = service.getLoginJson(vo, application);
                          int result = service.parseLoginJson(returnJson, context,application);
                          if(result==0){
                              NativeDataService.getInstance().saveNativeUser(context, returnJson, vo.key);
                          }
                          handler.sendEmptyMessage(result);
                      };
                  }.start();
                }else{
                  openLoginActivity(context);
                }
            }
        });
        alertDialog.setPositiveButton("取消", null);       
        alertDialog.show();
    }
    
    /**
     * exitUser runs on its own thread while LoginActivity is started at once, so the activity may
     * open before the account is cleared.
     */
    public static void openLoginActivity(final Context context){
      new Thread(){
        @Override
        public void run() {
            AccountService.getInstance().exitUser(context);
        }
    }.start();
    Intent intent = new Intent(context,LoginActivity.class);
    context.startActivity(intent);
    }
    
    /**
     * True only for the ids 0, 1, 8 and 21; null or any other id gives false.
     */
    public static boolean isMunicipality(Integer provinceId){
        if(provinceId==null){
            return false;
        }else{
            if(provinceId==0||provinceId==1||provinceId==8||provinceId==21){
                return true;
            }else{
                return false;
            }
        }
    }
    
    public static Map<String, Object> setUserAuthorParams(Map<String, Object> mParams,Context context) {
        // The default signkey is set first, so the map carries a signkey even when no usable user
        // is stored.
        mParams.put("signkey", User.signKeyDefault);
        User userObj = NativeDataService.getInstance().loadUserIdAndHashId(context);

        // With a stored id and hashId, the default signkey is overwritten by
        // AppTools.getSignKey(id, hashId, millis). uniqueid and identifystamp are added, and
        // identifystamp holds the same timestamp that was signed. The given map is changed and
        // returned.
        if ((userObj != null) && (userObj.getId() != null)
                && (userObj.getHashId() != null)) {
            long timeStamp = Calendar.getInstance()
                    .getTimeInMillis();
            String signKey = AppTools.getSignKey(userObj.getId().toString(), userObj.getHashId(),
                    new Long(timeStamp).toString());
            mParams.put("uniqueid", userObj.getId());
            mParams.put("identifystamp", timeStamp);
            mParams.put("signkey", signKey);
        }
        return mParams;
    }
    
    public static Map<String, Object> setVersionInfo(Map<String, Object> mParams,Application application) {
        PackageInfo packageInfo = null;
        try {
            // If the package lookup fails, the error is only printed and version is left out, but
            // application and mobilefrom are still added.
            packageInfo = Waiter.getAppPackageInfo(application);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            // The map value is the StringBuffer object itself, not a String; for example,
            // versionCode 12 and versionName 1.2 give "12#1.2".
            StringBuffer versionSB = new StringBuffer();
            versionSB.append(packageInfo.versionCode);
            versionSB.append("#");
            versionSB.append(packageInfo.versionName);
            mParams.put("version", versionSB);
        }
        mParams.put("application", "starry_life");
        mParams.put("mobilefrom", "android");
        return mParams;
    }
    
    /**
     * Unlike setUserAuthorParams, this always signs: a missing user, id or hashId becomes an empty
     * string in the signature. The identify stamp is the same millisecond value that was passed to
     * getSignKey.
     */
    public static UserAuthorClass getUserAuthorClass(Context context){
        UserAuthorClass userAuthor = new UserAuthorClass();
        long timeStamp = Calendar.getInstance().getTimeInMillis();
        
        String userIdStr = "";
        String hashId = "";
        User user = NativeDataService.getInstance().loadUserIdAndHashId(context);
        if(user!=null){
            if(user.getId()!=null){
                userIdStr = user.getId().toString();
            }
            if(user.getHashId()!=null){
                hashId = user.getHashId();
            }
        }
        
        String signKey = AppTools.getSignKey(userIdStr, hashId, Long.valueOf(timeStamp).toString());
        
        userAuthor.setUniqueId(userIdStr);
        userAuthor.setIdentifyStamp(Long.valueOf(timeStamp).toString());
        userAuthor.setSignKey(signKey);
        return userAuthor;
    }

    /**
     * Looks up the fixed name com.drarolia.android, not the running package's own name.
     * NameNotFoundException reaches the caller.
     */
    public static PackageInfo getAppPackageInfo(Application application)
            throws PackageManager.NameNotFoundException {
        PackageInfo info = null;
        PackageManager manager = application.getPackageManager();
        info = manager.getPackageInfo("com.drarolia.android", 0);
        return info;
    }
}
