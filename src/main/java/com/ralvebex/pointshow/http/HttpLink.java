/*
 * Sends GET requests to WebService.wsUrl and POST requests to a given URL over HttpURLConnection,
 * and turns every outcome into a string plus a status code in TempObject. doGet and doPost build
 * the request, then both hand the connection to readResponse, which checks the HTTP status, reads
 * the body as UTF-8 and sets the status code. A POST body is built fully in memory first, either
 * as URL-encoded fields or as multipart parts from FormFile objects, because its byte length is
 * needed before the connection is opened.
 */
package com.ralvebex.pointshow.http;

import android.content.Context;
import android.util.Log;

import com.ralvebex.pointshow.util.TempObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 访问服务器。每个方法返回服务器的返回内容, 失败时返回"-1"(不返回null),
 * 并设置TempObject.checkHttpReturnResult: 0 成功, 1 服务器返回错误或"-1"/"", 2 网络不通。
 */
public class HttpLink {
	private static final String TAG = "HttpLink";
	private static final String ENCODING = "UTF-8";
	private static final int TIMEOUT = 15000;
	/**
	 * Separates the multipart parts; multipartBody writes field values and file data without
	 * scanning them, so none of them may contain this text.
	 */
	private static final String BOUNDARY = "---------------------------7da2137580612";

	/** GET请求WebService.wsUrl */
	public static String getString(HashMap<String, String> params) {
		return doGet(params);
	}

	/** GET请求WebService.wsUrl */
	public static String get(Context context, HashMap<String, String> params) {
		return doGet(params);
	}

	/** POST请求url, files有内容时以multipart/form-data上传 */
	public static String post(Context context, String url,
			HashMap<String, String> params, FormFile[] files) {
		return doPost(url, params, files);
	}

	/** POST请求url, files有内容时以multipart/form-data上传 */
	public static String postString(String url, HashMap<String, String> params,
			FormFile[] files) {
		return doPost(url, params, files);
	}

	private static String doGet(HashMap<String, String> params) {
		HttpURLConnection conn = null;
		try {
			String query = encodeParams(params);
			String url = WebService.wsUrl;
			// Example: params {a="x y"} give the query "a=x+y", joined with "?", or with "&" when
			// wsUrl already has a query.
			if (query.length() > 0)
				url = url + (url.indexOf("?") >= 0 ? "&" : "?") + query;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			return readResponse(conn);
		} catch (IOException e) {
			Log.e(TAG, "get error: " + e.toString());
			// An IOException from opening, connecting or reading is reported as 2; any other
			// exception is reported as 1.
			TempObject.checkHttpReturnResult = 2;
			return "-1";
		} catch (Exception e) {
			Log.e(TAG, "get error: " + e.toString());
			TempObject.checkHttpReturnResult = 1;
			return "-1";
		} finally {
			// disconnect in finally frees the connection on every path, including after
			// readResponse has returned.
			if (conn != null)
				conn.disconnect();
		}
	}

	private static String doPost(String url, HashMap<String, String> params,
			FormFile[] files) {
		byte[] body;
		String contentType;
		try {
			// A null or empty files array gives a plain form-encoded body; if params is also
			// empty, that body has zero length.
			if (files != null && files.length > 0) {
				body = multipartBody(params, files);
				contentType = "multipart/form-data; boundary=" + BOUNDARY;
			} else {
				body = encodeParams(params).getBytes(ENCODING);
				contentType = "application/x-www-form-urlencoded; charset=" + ENCODING;
			}
		} catch (Exception e) {
			// 请求内容无法生成(如上传文件的数据流为null), 不是网络问题
			Log.e(TAG, "post body error: " + e.toString());
			TempObject.checkHttpReturnResult = 1;
			return "-1";
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Charset", ENCODING);
			conn.setRequestProperty("Content-Type", contentType);
			// The length is known because body was built in full above, so the connection does not
			// need to buffer the request itself.
			conn.setFixedLengthStreamingMode(body.length);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(body);
			out.flush();
			out.close();
			return readResponse(conn);
		} catch (IOException e) {
			Log.e(TAG, "post error: " + e.toString());
			TempObject.checkHttpReturnResult = 2;
			return "-1";
		} catch (Exception e) {
			Log.e(TAG, "post error: " + e.toString());
			TempObject.checkHttpReturnResult = 1;
			return "-1";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** 读取返回内容并设置checkHttpReturnResult */
	private static String readResponse(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Integer division keeps only the hundreds digit: 200 and 204 pass, while 302 or 404 give
		// 3 or 4 and return "-1" with status 1 without reading the body.
		if (code / 100 != 2) {
			Log.e(TAG, "http code " + code);
			TempObject.checkHttpReturnResult = 1;
			return "-1";
		}
		InputStream in = conn.getInputStream();
		String str;
		try {
			str = new String(readAll(in), ENCODING).trim();
		} finally {
			in.close();
		}
		// Trimming first means a body of only whitespace, or a literal "-1", also counts as a
		// server error, so callers need to test for "-1" only.
		if (str.equals("-1") || str.equals("")) {
			TempObject.checkHttpReturnResult = 1;
			return "-1";
		}
		TempObject.checkHttpReturnResult = 0;
		return str;
	}

	private static String encodeParams(HashMap<String, String> params)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				// A null value is sent as an empty field, as in "k="; entry order follows HashMap
				// iteration and is not fixed.
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), ENCODING)).append('=')
						.append(URLEncoder.encode(value, ENCODING));
			}
		}
		return sb.toString();
	}

	private static byte[] multipartBody(HashMap<String, String> params,
			FormFile[] files) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String value = entry.getValue() == null ? "" : entry.getValue();
				StringBuilder sb = new StringBuilder();
				sb.append("--").append(BOUNDARY).append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"")
						.append(entry.getKey()).append("\"\r\n\r\n");
				sb.append(value).append("\r\n");
				out.write(sb.toString().getBytes(ENCODING));
			}
		}
		// files is non-null here, because doPost calls this only for a non-empty array.
		for (FormFile file : files) {
			// A part with no stream aborts the whole body; by then the streams of earlier files
			// have already been read and closed.
			if (file.getInStream() == null)
				throw new IllegalArgumentException("no data for " + file.getFilname());
			String type = file.getContentType();
			// 调用方传入的是整个请求的multipart类型, 文件部分用二进制类型
			if (type == null || type.startsWith("multipart/"))
				type = "application/octet-stream";
			StringBuilder sb = new StringBuilder();
			sb.append("--").append(BOUNDARY).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"")
					.append(file.getParameterName()).append("\"; filename=\"")
					.append(file.getFilname()).append("\"\r\n");
			sb.append("Content-Type: ").append(type).append("\r\n\r\n");
			out.write(sb.toString().getBytes(ENCODING));
			try {
				out.write(readAll(file.getInStream()));
			} finally {
				// The stream is closed even when reading it fails, so a FormFile cannot be sent a
				// second time.
				file.getInStream().close();
			}
			out.write("\r\n".getBytes(ENCODING));
		}
		// The last boundary carries the extra "--" suffix that ends the multipart body.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(ENCODING));
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
