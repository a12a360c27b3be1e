/*
 * Sends HTTP requests for the app and returns response bodies as strings: form-encoded POST and
 * query-string GET through the Apache client, multipart upload and file download through
 * HttpURLConnection, and a coordinate conversion GET. The GET, POST and multipart methods add
 * their relative path to a base URL read from a system property with a fallback. sendGet and
 * sendPost use the survey base when httpType is 1 and the community base otherwise. Each
 * Apache-client call builds its own client and shuts it down when done, so calls share no
 * connection state.
 */
package com.drarolia.android.common;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	/**
	 * Lazily created shared instance; the class has no instance fields, so every caller gets an
	 * equivalent stateless helper.
	 */
	private static HttpHelper http;
	/**
	 * Base for community requests, read once at class initialization; the system property
	 * overrides the fallback.
	 */
	private static final String URL = System.getProperty("drarolia.community.url", "http://www.community.example");

	/**
	 * Base for survey requests, used only when httpType is 1.
	 */
	private static final String SURVEY_URL = System.getProperty("drarolia.survey.url", "http://api.survey.example");

	private HttpHelper() {
	}

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static HttpHelper getInstance() {
		if (http == null) {
			http = new HttpHelper();
		}
		return http;

	}

	/**
	 * 使用Post方法发送请求
	 * 
	 * @param url
	 * @param params
	 * @param httpType 0为发送社区地址，1为发送调研地址
	 * @return
	 * @throws Exception
	 */
	public String sendPost(String url, Map<String, Object> params, int httpType)
			throws Exception {
		String returnJson = null;
		try {
			HttpClient client = new DefaultHttpClient();
			// Connect and read timeouts of 60 seconds each; a read timeout surfaces as
			// SocketTimeoutException, which the outer catch turns into a null result.
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
			client.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 60000);
			HttpPost post = null;
			
			// Any httpType other than 1 falls back to the community base, so an unknown value
			// still sends a request; for example, url "/a" with type 1 posts to SURVEY_URL + "/a".
			switch (httpType) {
			case 0:
				post = new HttpPost(URL + url);
				break;
				
			case 1:
				post = new HttpPost(SURVEY_URL + url);
				break;
				
			default:
				post = new HttpPost(URL + url);
				break;
			}
			
			// 添加post请求的参数
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// Null or empty params send an empty form body; a null value becomes an empty string,
			// so its key is still sent.
			if ((params != null) && (params.size() > 0)
					&& (params.entrySet() != null)) {
				Set<Entry<String, Object>> entrys = params.entrySet();
				Entry<String, Object> entry;
				for (Iterator<Entry<String, Object>> iterator = entrys
						.iterator(); iterator.hasNext();) {
					entry = iterator.next();
					String key = entry.getKey();
					String value = "";
					if (entry.getValue() != null) {
						value = entry.getValue().toString();
					}
					nvps.add(new BasicNameValuePair(key, value));
				}
			}
			try {
				// Form body is encoded as UTF-8; the rethrow passes any encoding failure to the
				// caller unchanged.
				post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			} catch (Exception e1) {
				throw e1;
			}

			try {
				HttpResponse response = client.execute(post);
				// Only a 200 response yields a body; any other status leaves returnJson null, the
				// same result a read timeout gives.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					returnJson = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
				}

			} catch (IOException e) {
				throw e;
			} finally {
				// Runs on success and failure alike, so each call releases its own client's
				// connections.
				client.getConnectionManager().shutdown();
			}

		} catch (SocketTimeoutException e) {
		}
		return returnJson;
	}

	/**
	 * 使用Get方法发送请求
	 * 
	 * @param url
	 * @param params
	 * @param httpType 0为发送社区地址，1为发送调研地址
	 * @return
	 * @throws Exception
	 */
	public String sendGet(String url, Map<String, Object> params, int httpType)
			throws Exception {
		String returnJson = null;
		try {
			String s = "";
			// Builds the query string with each value UTF-8 URL-encoded and keys appended as
			// given; for example, {a=1, b=x y} gives "?a=1&b=x+y", in the map's iteration order.
			if ((params != null) && (params.size() > 0)
					&& (params.entrySet() != null)) {
				Set<Entry<String, Object>> entrys = params.entrySet();
				Entry<String, Object> entry;
				for (Iterator<Entry<String, Object>> iterator = entrys
						.iterator(); iterator.hasNext();) {
					entry = iterator.next();
					String key = entry.getKey();
					String value = "";
					if (entry.getValue() != null) {
						value = URLEncoder
								.encode(entry.getValue().toString(),
										HTTP.UTF_8);
					}
					s += key + "=" + value + "&";
				}
				// Drops the trailing '&' left by the loop; the map is non-empty here, so s always
				// ends with '&'.
				s = s.substring(0, s.length() - 1);
				s = "?" + s;
			}

			HttpClient client = new DefaultHttpClient();
			// 打开,等待，读取数据的时间超时
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

			// Both candidate URLs are built up front; the switch picks one, and any type other
			// than 1 uses the community base.
			String sendCommunityUrl = URL + url + s;
			String sendSurveyUrl = SURVEY_URL + url + s;
			HttpGet get = null;
			
			switch (httpType) {
			case 0:
				get = new HttpGet(sendCommunityUrl);
				break;
				
			case 1:
				get = new HttpGet(sendSurveyUrl);
				break;
				
			default:
				get = new HttpGet(sendCommunityUrl);
				break;
			}
			
			try {
				get.setHeader("charset", HTTP.UTF_8);
				HttpResponse response = client.execute(get);
				// These are set on the local response object after execution and do not travel
				// with the request.
				response.setHeader("Content-Type", "application/json");
				response.setHeader("charset", HTTP.UTF_8);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					returnJson = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
				}
			} catch (IOException e) {
				throw e;
			} finally {
				client.getConnectionManager().shutdown();
			}
		} catch (SocketTimeoutException e) {
		}

		return returnJson;
	}

	/**
	 * 发送带有图片文件的post请求
	 * 
	 * @param url
	 * @param params
	 * @param files
	 * @return
	 * @throws Exception
	 */
	public String sendPostForMultipart(String url, Map<String, Object> params,
			Map<String, InputStream> files) throws Exception {
		int code = 0;
		DataOutputStream dos = null;
		HttpURLConnection conn = null;
		DataInputStream dis = null;
		// 表单分隔符
		String BOUNDARY = UUID.randomUUID().toString();
		String result = "";
		try {
			URL urlMap = new URL(URL + url);
			conn = (HttpURLConnection) urlMap.openConnection();
			// Only a read timeout is set; when it fires, the SocketTimeoutException catch swallows
			// it and the method returns the empty result.
			conn.setReadTimeout(60 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("User-Agent", "appclient1.0");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + BOUNDARY);
			dos = new DataOutputStream(conn.getOutputStream());
			// 有参数
			if (params != null) {
				StringBuilder paramStringBuffer = new StringBuilder();
				// Each field becomes one part: boundary line, headers, blank line, value, CRLF. A
				// null value is written as the text "null" by StringBuilder.
				for (Entry<String, Object> entry : params.entrySet()) { // 构建表单字段内容
					if (entry == null) {
						continue;
					}
					paramStringBuffer.append("--");
					paramStringBuffer.append(BOUNDARY);
					paramStringBuffer.append("\r\n");
					paramStringBuffer.append("Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"" + "\r\n");
					paramStringBuffer
							.append("Content-Type: text/plain; charset=UTF-8\r\n");
					paramStringBuffer.append("Content-Transfer-Encoding: 8bit\r\n");
					paramStringBuffer.append("\r\n");
					paramStringBuffer.append(entry.getValue());
					paramStringBuffer.append("\r\n");
				}
				// Converted with the platform's default charset.
				dos.write(paramStringBuffer.toString().getBytes());
			}

			// 有图片
			if (files != null) {
				StringBuilder fileStringBuffer = new StringBuilder();
				Entry<String, InputStream> file;
				for (Iterator<Entry<String, InputStream>> iterator = files
						.entrySet().iterator(); iterator.hasNext();) {
					file = iterator.next();
					if (file == null) {
						continue;
					}
					fileStringBuffer.append("--");
					fileStringBuffer.append(BOUNDARY);
					fileStringBuffer.append("\r\n");
					// Every file part uses the field name facePic; the map key supplies only the
					// filename.
					fileStringBuffer.append("Content-Disposition: form-data; name=\"facePic\"; filename="
							+ "\"" + file.getKey() + "\"" + "\r\n");
					fileStringBuffer.append("Content-Type: application/octet-stream; charset=UTF-8\r\n");
					fileStringBuffer.append("\r\n");
					// Headers for this file are written before its bytes, then the builder is
					// cleared so the next file starts empty.
					dos.write(fileStringBuffer.toString().getBytes());
					fileStringBuffer.setLength(0);
					InputStream fileInputStream = file.getValue();
					try {
						byte[] data2 = new byte[5120];
						int count = -1;
						// Copies in 5120-byte chunks; a null stream yields a part with headers and
						// no content.
						while (fileInputStream != null
								&& (count = fileInputStream.read(data2)) != -1) {
							dos.write(data2, 0, count);
						}
						dos.writeBytes("\r\n");

						// 写完要记得刷新
						dos.flush();
					} catch (Exception e) {
						throw e;
					} finally {
						// Each supplied stream is closed here, so the caller cannot reuse it after
						// this call.
						if (fileInputStream != null) {
							fileInputStream.close();
						}
					}
				}
			}
			// The closing boundary ends the multipart body and is written even when both maps are
			// null.
			dos.writeBytes("--" + BOUNDARY + "--" + "\r\n");
			dos.flush();
			// For status 400 and above getInputStream throws IOException, which is rethrown; other
			// non-200 codes reach the check below with the body already read.
			dis = new DataInputStream(conn.getInputStream());
			byte[] data3 = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len;
			while ((len = dis.read(data3, 0, 1024)) != -1) {
				bos.write(data3, 0, len);
			}
			code = conn.getResponseCode();
			if (bos.size() > 0) {
				// Decoded with the platform's default charset.
				result = new String(bos.toByteArray());
			}
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("response code is not 200. responseCode = " + code);
			}
		} catch (SocketTimeoutException e) {
		} catch (IOException e) {
			throw e;
		} finally {
			// Streams and connection are released on every path, including rethrown exceptions.
			if (dos != null) {
				dos.close();
			}
			if (dis != null) {
				dis.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * 根据url下载文件
	 * 
	 * @param httpUrl
	 * @return
	 */
	public File downLoadFile(String httpUrl) {
		Environment.getExternalStorageDirectory();
		// 在SD卡中创建一个文件夹
		File dir = new File("/sdcard/appdata");

		if (!dir.exists()) {
			// mkdir creates only the last level; if the directory is still missing, opening the
			// output stream throws and the method returns null.
			dir.mkdir();
		}

		// 在新建的文件夹中新建一个文件
		File file = new File("/sdcard/appdata/apptemp.apk");
		URL url;
		HttpURLConnection conn = null;
		FileOutputStream os = null;
		InputStream is = null;
		try {
			url = new URL(httpUrl);
			conn = (HttpURLConnection) url.openConnection();

			conn.setReadTimeout(15000);
			is = conn.getInputStream();
			os = new FileOutputStream(file);
			conn.connect();

			// Status 400 or above returns null; opening the output stream has already emptied any
			// earlier file at that path.
			if (conn.getResponseCode() >= 400) {
				return null;

			} else {
				// 将文件中的内容读取出来
				byte[] buffer = new byte[4 * 1024];
				int byteRead = -1;
				// Copies in 4 KB chunks until the end of the stream.
				while (is != null && (byteRead = is.read(buffer)) != -1) {
					os.write(buffer, 0, byteRead);
				}
			}
		} catch (MalformedURLException e) {
			// A malformed URL or any I/O failure is logged and reported as null.
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}

			// 关闭文件流
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 关闭数据流
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after a full copy; returns the file at the fixed path.
		return file;
	}

	/**
	 * 百度地图的坐标转化
	 * 
	 * @param x
	 * @param y
	 * @return
	 * @throws IOException
	 */
	public static String changeCoordForBaidu(Double x, Double y)
			throws IOException {
		String returnJson = null;

		try {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			client.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 30000);

			// The base comes from a system property, followed by fixed query values and both
			// coordinates via Double.toString, so x = 116.4 gives "x=116.4". A null x or y throws
			// NullPointerException, which reaches the caller.
			String urlStr = System.getProperty("drarolia.geoconv.url", "http://api.map.baidu.com") + "/ag/coord/convert?from=2&to=4&x="
					+ x.toString()
					+ "&y="
					+ y.toString();

			HttpGet get = new HttpGet(urlStr);
			try {
				HttpResponse response = client.execute(get);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// No charset is given, so the entity's declared charset or the library default
					// applies.
					returnJson = EntityUtils.toString(response.getEntity());
				}
			} catch (IOException e) {
				throw e;
			} finally {
				client.getConnectionManager().shutdown();
			}
		} catch (SocketTimeoutException e) {
		}

		return returnJson;
	}

}
