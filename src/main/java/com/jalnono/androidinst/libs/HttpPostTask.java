package com.jalnono.androidinst.libs;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts its parameters form-encoded to the first URL it is executed with and returns the reply,
 * or null when the post fails. Failures are logged, never thrown at the caller.
 */
public class HttpPostTask extends AsyncTask<String, Void, String> {
	private static final int TIMEOUT_MS = 10000;

	private final List<String[]> params = new ArrayList<String[]>();

	/**
	 * Every caller passes null; the task needs no context to post.
	 */
	public HttpPostTask(Context context) {
	}

	/**
	 * A null value is kept as null and sent as the bare name.
	 */
	public void addParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	@Override
	protected String doInBackground(String... urls) {
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			for (String[] param : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param[0], "UTF-8"));
				if (param[1] != null) {
					body.append('=').append(URLEncoder.encode(param[1], "UTF-8"));
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");

			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (IOException e) {
			Log.e("HttpPostTask", "post to " + urls[0] + " failed", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
