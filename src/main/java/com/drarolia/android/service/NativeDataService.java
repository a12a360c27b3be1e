/*
 * Stores app data in five private SharedPreferences files and reads it back. Every method opens
 * its file through the Context it is given. Most save methods return the result of commit().
 * Login, account, profile, SNS binding and nearby-store responses are kept as raw JSON. On load,
 * that JSON is passed to AccountDHO or StoreDHO, and the load method returns the parser's int
 * code, or a User for the login data. Saving the date-ordered e-ticket list also rebuilds an image
 * cache keyed by URL, which loadNativeQRCodeImageByURL reads. sweepAwayAllNativeUserInfor empties
 * four of the files but leaves native_info_app_system untouched.
 */
package com.drarolia.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;

import com.drarolia.android.alipay.Base64;
import com.drarolia.android.common.ImageUtil;
import com.drarolia.android.dho.AccountDHO;
import com.drarolia.android.dho.StoreDHO;
import com.drarolia.android.entity.User;
import com.drarolia.android.vo.Connector;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields besides the singleton, so nothing is cached in memory between calls and every
 * value comes from the preference files on each call.
 */
public class NativeDataService {

	private static NativeDataService nativeDataService = null;
	
	private NativeDataService() {

	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static NativeDataService getInstance() {
		
		if (null == nativeDataService) {
			
			nativeDataService = new NativeDataService();
			
		}
		
		return nativeDataService;
		
	} 
	
	/**
	 * Puts the raw login response and the login key in one commit, so both are written or neither
	 * is. Returns false when the prefs or the editor is null; loadNativeUser parses this JSON
	 * again later.
	 */
	public boolean saveNativeUser(Context context, String returnJson, String loginKey) {
		
		boolean saveFlag = false;
		
		SharedPreferences sp = context.getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			Editor editor = sp.edit();
			
			if(editor != null) {
			
				editor.putString("userJson", returnJson);
				
				editor.putString("loginKey", loginKey);
				
				saveFlag = editor.commit();
				
			}
		
		}
		
		return saveFlag;
		
	}
	
	public User loadNativeUser(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			String loadJson = sp.getString("userJson", null);
			
			if(loadJson != null && !"".equals(loadJson.trim())) {
				
				try {
					
					// parseLogin returns 0 for a usable login. Any other code, a missing or blank
					// JSON, or a JSONException all reach the null at the end.
					int loadSuccFlag = AccountDHO.parseLogin(loadJson.trim());
					
					if(loadSuccFlag == 0) {
						
						// Returns the shared User instance with the login key read from the same
						// file; if no key was saved, the login key is set to null.
						User user = User.getInstance();
						
						user.setLoginKey(sp.getString("loginKey", null));
						
						return user;
						
					}
					
				} catch (JSONException e) {
					
					e.printStackTrace();
					
				}
				
			}
			
		}
		
		return null;
		
	}
	
	/**
	 * Kept in the user file, so sweepAwayAllNativeUserInfor removes it along with the login data.
	 */
	public boolean saveThirdLoginSignStr(Context context, String signStr) {
		
		boolean saveFlag = false;
		
		SharedPreferences sp = context.getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE);

		if(sp != null) {
			
			Editor editor = sp.edit();
			
			if(editor != null) {
				
				editor.putString("thirdSignStr", signStr);
				
				saveFlag = editor.commit();
				
			}
			
		}
		
		return saveFlag;
		
	}
	
	public String loadThirdLoginSignStr(Context context) {
		
		String signStr = null;
		
		SharedPreferences sp = context.getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE);

		if(sp != null) {
			
			signStr = sp.getString("thirdSignStr", null);

		}
		
		return signStr;
		
	}
	
	public boolean saveNativeAccount(Context context, String returnJson) {
		
		boolean saveFlag = false;

		SharedPreferences sp = context.getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE);
		
		
		if(sp != null) {
			
			Editor editor = sp.edit();
			
			if(editor != null) {
				
				editor.putString("accountJson", returnJson);
				
				saveFlag = editor.commit();
				
			}
			
		}
		
		return saveFlag;
		
	}
	
	/**
	 * Returns the code from AccountDHO.parseAccountInfo for the saved JSON, or -1 when nothing
	 * non-blank is stored or parsing throws. The profile, SNS and store-list loaders follow the
	 * same pattern, each with its own key and parser.
	 */
	public int loadNativeAccount(Context context) {
		
		
		SharedPreferences sp = context.getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			String loadJson = sp.getString("accountJson", null);
			
			if(loadJson != null && !"".equals(loadJson.trim())) {
				
				try {
					
					return AccountDHO.parseAccountInfo(loadJson.trim());
					
				} catch (JSONException e) {
					
					e.printStackTrace();
					
				}
				
			}
			
		}
		
		return -1;
		
	}
	
	public boolean saveNativeUserProfile(Context context, String returnJson) {
		
		boolean saveFlag = false;

		SharedPreferences sp = context.getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE);
		
		
		if(sp != null) {
			
			Editor editor = sp.edit();
			
			if(editor != null) {
				
				editor.putString("userProfileJson", returnJson);
				
				saveFlag = editor.commit();
				
			}
			
		}
		
		return saveFlag;
		
	}
	
	public int loadNativeUserProfile(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			String loadJson = sp.getString("userProfileJson", null);
			
			if(loadJson != null && !"".equals(loadJson.trim())) {
				
				try {
					
					return AccountDHO.parseProfile(loadJson.trim());
					
				} catch (JSONException e) {
					
					e.printStackTrace();
					
				}
				
			}
			
		}
		
		return -1;
		
	}
	
	public boolean saveNativeSNSBindInfo(Context context, String returnJson) {
		
		boolean saveFlag = false;

		SharedPreferences sp = context.getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE);
		
		
		if(sp != null) {
			
			Editor editor = sp.edit();
			
			if(editor != null) {
				
				editor.putString("snsBindInfo", returnJson);
				
				saveFlag = editor.commit();
				
			}
			
		}
		
		return saveFlag;
		
	}
	
	public int loadNativeSNSBindInfo(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			String loadJson = sp.getString("snsBindInfo", null);
			
			if(loadJson != null && !"".equals(loadJson.trim())) {
				
				try {
					
					return AccountDHO.parseGetSNSList(loadJson.trim());
					
				} catch (Exception e) {
					
					e.printStackTrace();
					
				}
				
			}
			
		}
		
		return -1;
		
	}
	
	/**
	 * Clears the user, e-ticket, QR-image and nickname-history files in turn. City, category, cart
	 * UUID, contacts, guide flag and exit-tip setting all live in native_info_app_system and so
	 * survive.
	 */
	public void sweepAwayAllNativeUserInfor(Context context) {
		
		//user information sp clear
		
		SharedPreferences sp = context.getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			if(sp.edit() != null) {
				
				// Each sp.edit() returns a new Editor, so the editor checked for null is not the
				// one that is cleared; the commit result is ignored.
				sp.edit().clear().commit();
				
			}
			
		}
		
		//eticket information sp clear
		
		sp = context.getSharedPreferences("native_eticket", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			if(sp.edit() != null) {
				
				sp.edit().clear().commit();
				
			}
			
		}
		
		//eticket qrcode information sp clear
		
		sp = context.getSharedPreferences("native_eticket_qrcode", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			if(sp.edit() != null) {
			
				sp.edit().clear().commit();
				
			}
			
		}
		
		//input friend history information sp clear
		
		sp = context.getSharedPreferences("present_nickname_history", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			if(sp.edit() != null) {
				
				sp.edit().clear().commit();
				
			}
			
		}
		
	}
	
	public boolean saveNativeNearStoreList(Context context, String returnJson) {
		
		boolean saveFlag = false;
		
		SharedPreferences sp = context.getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE);
		
		
		if(sp != null) {
			
			Editor editor = sp.edit();
			
			if(editor != null) {
			
				editor.putString("nearStoreJson", returnJson);
				
				saveFlag = editor.commit();
				
			}
			
		}
		
		return saveFlag;
		
	}
	
	public int loadNativeStoreList(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			String loadJson = sp.getString("nearStoreJson", null);
		
			if(loadJson != null && !"".equals(loadJson.trim())) {
				
				try {
					
					return StoreDHO.parseStoreList(loadJson.trim());
					
				} catch (JSONException e) {
					
					e.printStackTrace();
					
				}
				
			}
			
		}
		
		return -1;
		
	}
	
	/**
	 * Saves the list JSON, then rebuilds the QR image cache from it. The cache file is cleared and
	 * committed first, so old images are gone even if the parsing below fails. Nothing is
	 * returned, so callers cannot tell whether either step worked.
	 */
	public void saveNativeEticketListOrderByDate(Context context, String returnJson) {
		
		SharedPreferences sp = context.getSharedPreferences("native_eticket", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			Editor editor = sp.edit();
			
			if(editor != null) {
			
				editor.putString("eticketListOrderByDate", returnJson);
				
				editor.commit();
				
			}
			
			try {
				
				SharedPreferences sp4QRCode = context.getSharedPreferences("native_eticket_qrcode", Context.MODE_PRIVATE);
				
				if(sp4QRCode != null) {
					
					Editor editor4QRCode = sp4QRCode.edit();
					
					if(editor4QRCode != null) {
						
						// clear old datas
						
						editor4QRCode.clear();
						
						editor4QRCode.commit();
						
						// Expects the shape {obj:{list:[{detail_list:[{task_code:url}]}]}}. A
						// missing obj or list throws JSONException, which is caught at the end;
						// the cache then stays empty while the list JSON stays saved.
						JSONObject jo = new JSONObject(returnJson);
						
						JSONObject obj = jo.getJSONObject("obj");
						
						JSONArray eticketArray = obj.getJSONArray("list");
						
						for(int e = 0; eticketArray != null && e < eticketArray.length(); e++) {
							
							JSONObject eticketObj = eticketArray.getJSONObject(e);
							
							if(eticketObj.isNull("detail_list") == false) {
								
								JSONArray detailArray = eticketObj.getJSONArray("detail_list");
								
								for(int d = 0; detailArray != null && d < detailArray.length(); d++) {
									
									JSONObject detailObj = detailArray.getJSONObject(d);
									
									if(detailObj.isNull("task_code") == false) {
										
										try {
											
											// task_code holds a URL. The image at that URL is
											// downloaded, Base64-encoded and stored as a string
											// under the URL as its key, which is the key
											// loadNativeQRCodeImageByURL looks up.
											String url = detailObj.getString("task_code");
											
											ImageUtil imageUtil = new ImageUtil();
											
											InputStream inputStream = imageUtil.getStream(url);
											
											if(inputStream != null) {
												
												byte[] bytes = imageUtil.readInputStream(inputStream);
												
												String saveStr = new String(Base64.encode(bytes));
												
												editor4QRCode.putString(url, saveStr);
												
												// Committing after each image keeps the images
												// already stored if a later one fails; an exception
												// here only skips this one detail entry.
												editor4QRCode.commit();
												
											}
											
										} catch (Exception e1) {

											e1.printStackTrace();
											
										}
										
									}
									
								}
								
							}
							
						}
						
					}
					
				}
				
			} catch (JSONException e) {
				
				e.printStackTrace();
				
			}
		
		}
		
	}
	
	public String loadNativeEticketListOrderByDate(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("native_eticket", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			return sp.getString("eticketListOrderByDate", null);
			
		}
		
		return null;
		
	}
	
	public boolean saveNativeEticketListGroupByBrand(Context context, String returnJson) {
		
		boolean saveFlag = false;
		
		SharedPreferences sp = context.getSharedPreferences("native_eticket", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			Editor editor = sp.edit();
			
			if(editor != null) {
				
				editor.putString("eticketListGroupByBrand", returnJson);
				
				saveFlag = editor.commit();
				
			}
			
		}
		
		return saveFlag;
		
	}
	
	public String loadNativeEticketListGroupByBrand(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("native_eticket", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			return sp.getString("eticketListGroupByBrand", null);
			
		}
		
		return null;
		
	}
	
	/**
	 * Returns null when no image is cached under this URL. Otherwise ImageUtil turns the stored
	 * string into a stream, and Drawable.createFromStream builds the drawable from it.
	 */
	public Drawable loadNativeQRCodeImageByURL(Context context,String url) {
		
		
		SharedPreferences sp = context.getSharedPreferences("native_eticket_qrcode", Context.MODE_PRIVATE);
		
		Drawable drawable = null;
		
		if(sp != null) {
			
			String imageStr = sp.getString(url, null);
			
			if(imageStr != null) {
				
				ImageUtil imageUtil = new ImageUtil();
				
				InputStream inputStream = imageUtil.string2InputStream(imageStr);
				
				drawable = Drawable.createFromStream(inputStream, null);
				
			}
			
		}
		
		return drawable;
		
	}
	
	public boolean saveNativeCitySet(Context context, String cityId) {
		
		boolean saveFlag = false;
		
		SharedPreferences sp = context.getSharedPreferences("native_info_app_system", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			Editor editor = sp.edit();
			
			if(editor != null) {
			
				editor.putString("cityId", cityId);
				
				saveFlag = editor.commit();
				
			}
			
		}
		
		return saveFlag;
		
	}
	
	public String loadNativeCitySet(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("native_info_app_system", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			// When no city has been saved, the fixed id "8_-1" is returned, and the same value is
			// returned when the prefs object is null.
			return sp.getString("cityId", "8_-1");
			
		}
		
		return "8_-1";
		
	}
	
	public boolean saveNativeCategory(Context context, String returnJson) {
		
		boolean saveFlag = false;
		
		SharedPreferences sp = context.getSharedPreferences("native_info_app_system", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			Editor editor = sp.edit();
			
			if(editor != null) {
				
				editor.putString("commonCategoryJson", returnJson);
				
				saveFlag = editor.commit();
				
			}
			
		}
		
		return saveFlag;
		
	}
	
	public String loadNativeCategory(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("native_info_app_system", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			return sp.getString("commonCategoryJson", null);
			
		}
		
		return null;
		
	}
	
	public boolean saveNativeShoppingCarUUID(Context context, String uuid) {
		
		boolean saveFlag = false;
		
		SharedPreferences sp = context.getSharedPreferences("native_info_app_system", Context.MODE_PRIVATE);
		
		if(sp != null) {
			Editor editor = sp.edit();
			if(editor != null) {
				editor.putString("shoppingCarUUID", uuid);
				saveFlag = editor.commit();
			}
		}
		
		return saveFlag;
		
	}
	
	public String loadNativeShoppingCarUUID(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("native_info_app_system", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			return sp.getString("shoppingCarUUID", null);
			
		}
		
		return null;
		
	}
	
	/**
	 * After the key is removed, loadNativeShoppingCarUUID returns null again until a new UUID is
	 * saved.
	 */
	public boolean removeNativeShoppingCarUUID(Context context) {
		boolean saveFlag = false;
		SharedPreferences sp = context.getSharedPreferences("native_info_app_system", Context.MODE_PRIVATE);
		
		if(sp != null) {
			Editor editor = sp.edit();
			if(editor != null) {
				editor.remove("shoppingCarUUID");
				saveFlag = editor.commit();
			}
		}
		
		return saveFlag;
	}
	
	/**
	 * If serialising the list throws, the put is skipped but the editor is still committed. The
	 * method can then return true while the old connectorList value stays as it was.
	 */
	public boolean saveNativeConnector(Context context, ArrayList<Connector> list) {
		
		boolean saveFlag = false;

		SharedPreferences sp = context.getSharedPreferences("native_info_app_system", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			Editor editor = sp.edit();
			
			if(editor != null) {
				
				try {
					
					editor.putString("connectorList", connectorsToJson(list).toString());
					
				} catch (JSONException e) {
					
					e.printStackTrace();
					
				}
				
				saveFlag = editor.commit();
				
			}
			
		}
		
		return saveFlag;
		
	}
	
	/**
	 * A null list gives an empty array. The org.json put drops a key whose value is null, so
	 * missing name, phone or email fields are simply absent. The loader's isNull checks treat
	 * absent and null fields the same way.
	 */
	private JSONArray connectorsToJson(ArrayList<Connector> list) throws JSONException {
		
		JSONArray array = new JSONArray();
		
		for(int i = 0; list != null && i < list.size(); i++) {
			
			Connector connector = list.get(i);
			
			JSONObject obj = new JSONObject();
			
			obj.put("name", connector.name);
			
			obj.put("phone", connector.phone);
			
			obj.put("email", connector.email);
			
			array.put(obj);
			
		}
		
		return array;
		
	}
	
	public ArrayList<Connector> loadNativeConnector(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("native_info_app_system", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			String connectorListStr = sp.getString("connectorList", null);
			
			try {
				
				if(connectorListStr != null) {
					
					JSONArray connectorArray = new JSONArray(connectorListStr);
					
					ArrayList<Connector> list = new ArrayList<Connector>();
					
					for(int i = 0; connectorArray != null && i < connectorArray.length(); i++) {

						// getString turns each stored object back into its JSON text, which is
						// then parsed again into a JSONObject.
						String connectorStr = connectorArray.getString(i);
						
						JSONObject connectorObj = new JSONObject(connectorStr);
						
						Connector connector = new Connector();
						
						if(connectorObj.isNull("name") == false) {
							
							connector.name = connectorObj.getString("name");
							
						}
						
						if(connectorObj.isNull("phone") == false) {
							
							connector.phone = connectorObj.getString("phone");
							
						}
						
						if(connectorObj.isNull("email") == false) {
							
							connector.email = connectorObj.getString("email");
							
						}
						
						list.add(connector);

					}
					
					return list;
					
				}
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}
			
		}
		
		return null;
		
	}
	
	/**
	 * Writes false. loadShowGuideFlag defaults to true, so it reports the guide as shown until
	 * this method has been called once.
	 */
	public boolean closeShowGuideFlag(Context context) {
		
		boolean saveFlag = false;
		
		SharedPreferences sp = context.getSharedPreferences("native_info_app_system", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			Editor editor = sp.edit();
			
			if(editor != null) {
				
				editor.putBoolean("showGuideFlag", false);
				
				saveFlag = editor.commit();
				
			}
		
		}
		
		return saveFlag;
		
	}
	
	public boolean loadShowGuideFlag(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("native_info_app_system", Context.MODE_PRIVATE);
		
		return sp.getBoolean("showGuideFlag", true);
		
	}
	
	/**
	 * Keeps at most 15 names, each stored with the name as both key and value. With 15 saved and a
	 * new name, one entry is removed first and the new one added, leaving 15. A name that is
	 * already present is just rewritten and the count does not change.
	 */
	public boolean saveInputNickNameHistory(Context context, String nickName) {
		
		boolean saveFlag = false;
		
		SharedPreferences sp = context.getSharedPreferences("present_nickname_history", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			Editor editor = sp.edit();
			
			Map<String, String> nicknameMap = (Map<String, String>)sp.getAll();
			
			if(nicknameMap.size() >= 15 && !nicknameMap.containsKey(nickName)) {
				
				ArrayList<String> nickNameList = loadInputNickNameHistory(context);
				
				if(nickNameList != null) {
					
					// The entry removed is the last one in the list built from getAll(), so it
					// follows the map's iteration order; no time of entry is stored.
					String removeNickName = nickNameList.get(nickNameList.size()-1);
					
					if(editor != null && removeNickName != null) {
						
						editor.remove(removeNickName);
						
						editor.commit();
						
					}
					
				}
				
			}
			
			if(editor != null) {
				
				editor.putString(nickName, nickName);
				
				saveFlag = editor.commit();
				
			}
			
		}
		
		return saveFlag;
		
	}
	
	/**
	 * Collects the value of every entry in the nickname file; returns an empty list when none are
	 * saved.
	 */
	public ArrayList<String> loadInputNickNameHistory(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("present_nickname_history", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			Map<String, String> nicknameMap = (Map<String, String>)sp.getAll();
			
			Set<Map.Entry<String, String>> entrys = nicknameMap.entrySet();
			
			ArrayList<String> list = new ArrayList<String>();
			
			Iterator<Entry<String, String>> iterator = entrys.iterator();
			
			while(iterator.hasNext()){
				
				Entry<String, String> entry = iterator.next();
				
				String value = entry.getValue();
				
				list.add(value);
				
			}
			
			return list;
			
		}
		
		return null;
		
	}
	
	/**
	 * Stores the inverse of noAgainFlag. Passing true saves false, so loadExitTipsConfig then
	 * returns false; before any save it returns true.
	 */
	public void saveExitTipsConfig(Context context, boolean noAgainFlag) {
		
		SharedPreferences sp = context.getSharedPreferences("native_info_app_system", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			Editor editor = sp.edit();
			
			editor.putBoolean("exitTipsFlag", !noAgainFlag ? true : false);
			
			editor.commit();
			
		}
		
	}
	
	public boolean loadExitTipsConfig(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences("native_info_app_system", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			return sp.getBoolean("exitTipsFlag", true);
			
		} else {
			
			return true;
			
		}
		
	}
	
	/**
	 * Both values go into the user file, so sweepAwayAllNativeUserInfor clears them too.
	 */
	public boolean saveUserIdAndHashId(Context context, String userId, String hashId) {
		
		boolean saveFlag = false;
		
		SharedPreferences sp = context.getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			Editor editor = sp.edit();
			
			editor.putString("userId", userId);
			
			editor.putString("hashId", hashId);
			
			saveFlag = editor.commit();
			
		}

		return saveFlag;
		
	}
	
	/**
	 * Fills the shared User instance and returns null only when the prefs object is null. The id
	 * is set only when a non-empty userId is stored; Long.valueOf throws NumberFormatException out
	 * of this method if that value is not a number. The hash id is always set, to the empty
	 * default when it is missing.
	 */
	public User loadUserIdAndHashId(Context context) {
		
		User user = null;
		
		SharedPreferences sp = context.getSharedPreferences("native_info_user_private", Context.MODE_PRIVATE);
		
		if(sp != null) {
			
			user = User.getInstance();
			
			sp.getString("userId", "");
			
			if(!"".equals(sp.getString("userId", ""))) {
				
				user.setId(Long.valueOf(sp.getString("userId", "")));
				
			}
			
			user.setHashId(sp.getString("hashId", ""));
			
		}
		
		return user;
		
	}
	
}
