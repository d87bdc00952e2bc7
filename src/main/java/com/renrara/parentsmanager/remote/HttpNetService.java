/*
 * Sends form parameters as a UTF-8 url-encoded POST and returns the response body as a string. The
 * body is built first so its exact byte length can be fixed for streaming, then written, and the
 * reply is read only on HTTP 200. Any other status or an IOException gives null, and the
 * connection is disconnected in finally on every path.
 */
package com.renrara.parentsmanager.remote;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求
 * 
 */
public class HttpNetService {

	/** 连接和读取超时(毫秒) */
	private static final int TIMEOUT = 15000;

	/**
	 * 以表单方式(UTF-8)POST提交参数
	 * 
	 * @param url
	 * @param params
	 * @return 返回内容,没有返回时为null
	 */
	public static String httpClientPost(String url, List<BasicNameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (BasicNameValuePair param : params) {
				if (body.length() > 0) {
					body.append("&");
				}
				body.append(URLEncoder.encode(param.getName(), "UTF-8"));
				body.append("=");
				// Name and value are encoded separately so '=' and '&' inside them cannot split
				// pairs, e.g. name "b" with value "x y" adds "b=x+y".
				body.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			byte[] data = body.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The bytes written must match data.length exactly, or the request fails with an
			// IOException.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.flush();
			out.close();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					result.write(buffer, 0, len);
				}
				in.close();
				return new String(result.toByteArray(), "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
