// Stand-in for xUtils 2's RequestParams: query-string parameters go into the URL, body parameters into
// a form body, which turns multipart once a file is added.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private static final String BOUNDARY = "----xutils-stand-in-boundary";
	private final List<String[]> query = new ArrayList<String[]>();
	private final List<String[]> body = new ArrayList<String[]>();
	private final List<Object[]> files = new ArrayList<Object[]>();

	public void addQueryStringParameter(String name, String value) {
		query.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		body.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		files.add(new Object[] { name, file });
	}

	public String withQuery(String url) throws IOException {
		if (query.isEmpty()) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + encode(query);
	}

	public boolean hasBody() {
		return !body.isEmpty() || !files.isEmpty();
	}

	public String contentType() {
		return files.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
				: "multipart/form-data; boundary=" + BOUNDARY;
	}

	public void writeBody(OutputStream out) throws IOException {
		if (files.isEmpty()) {
			out.write(encode(body).getBytes("UTF-8"));
		} else {
			for (String[] p : body) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n\r\n"
						+ p[1] + "\r\n").getBytes("UTF-8"));
			}
			for (Object[] f : files) {
				File file = (File) f[1];
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
				in.close();
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		}
		out.close();
	}

	private static String encode(List<String[]> pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] p : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
		}
		return sb.toString();
	}
}
