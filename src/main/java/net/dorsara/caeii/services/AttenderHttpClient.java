/*
 * Sends HTTP requests through HttpURLConnection with 2-second read and connect timeouts and
 * returns the response body as text. The main invokeService adds an optional Authorization header
 * and, for POST, writes a form-urlencoded body that getParams and getQuery build from the
 * parameter map; the status code and body go into an AttenderHttpResponse. The short overload does
 * a plain request and returns only the body. Every connection is disconnected in a finally block,
 * and I/O failures are printed rather than thrown, so callers get default or empty results
 * instead.
 */
package net.dorsara.caeii.services;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.message.BasicNameValuePair;

public class AttenderHttpClient {

	/* ********************** Static members ************************* */

	public static final int GET = 1;
	/**
	 * invokeService tests only for POST; any other value, GET included, keeps the connection's
	 * default GET method and sends no body.
	 */
	public static final int POST = 0;
	/**
	 * Both timeouts are in milliseconds, so 2000 is two seconds.
	 */
	public static final int READ_TIMEOUT = 2000;
	public static final int CONNECT_TIMEOUT = 2000;

	private static final String METHOD_POST = "POST";
	private static final String METHOD_GET = "GET";

	public static final String ENCODING_UTF8 = "UTF-8";

	/* *************************** Methods *************************** */

	public static AttenderHttpResponse invokeService(Context _context,
													 String _URL, WeakHashMap<String, String> _params, int methodType, String authorization) {
		HttpURLConnection urlConnection = null;
		// Created up front so a failed request still returns an object, with code 0 and text null.
		AttenderHttpResponse output=new AttenderHttpResponse();
		try {
			URL url = new URL(_URL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setReadTimeout(READ_TIMEOUT);
			urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
			urlConnection.setDoInput(true);

			if (authorization!=null) {
                urlConnection.setRequestProperty("Authorization", authorization);
            }

			if (methodType == POST) {
				urlConnection.setDoOutput(true);
				urlConnection.setRequestMethod(METHOD_POST);
				urlConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				urlConnection.setRequestProperty("Accept", "application/json");
				// The stream is opened even when _params is null, which sends a POST with an empty
				// body.
				OutputStream out = urlConnection.getOutputStream();

				// Add data to form
				if (_params != null) {
					List<org.apache.http.NameValuePair> params = getParams(_URL,
							_params);
					BufferedWriter wr = new BufferedWriter(
							new OutputStreamWriter(out, "UTF-8"));
					wr.write(getQuery(params));
					// Closing the writer flushes the encoded form before the body is finished.
					wr.close();
				}

				out.close();
			}
			urlConnection.connect();
			// A status of 400 or above makes getInputStream throw IOException, so the code is then
			// never recorded and stays 0.
			InputStream in = new BufferedInputStream(
					urlConnection.getInputStream());
			output.set_responseCode(urlConnection.getResponseCode());
			output.set_responseText(readStream(in));
			in.close();

		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return output;
	}

	/* ************* Overloaded for non params request ************** */

	public static String invokeService(Context _context, String _URL) {
		HttpURLConnection urlConnection = null;
		// Returned unchanged when the request fails.
		String result = "";
		try {
			URL url = new URL(_URL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setReadTimeout(READ_TIMEOUT);
			urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
			urlConnection.connect();
			InputStream in = new BufferedInputStream(
					urlConnection.getInputStream());
			result = readStream(in);
			in.close();

		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return result;
	}

	private static String getQuery(List<org.apache.http.NameValuePair> params)
			throws UnsupportedEncodingException {
		// Example: pairs (q, "a b") and (n, "1") give q=a+b&n=1, each name and value URL-encoded
		// as UTF-8.
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (org.apache.http.NameValuePair pair : params) {
			if (first) {
				first = false;
			} else {
				result.append("&");
			}

			result.append(URLEncoder.encode(pair.getName(), ENCODING_UTF8));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), ENCODING_UTF8));
		}

		return result.toString();
	}

	public static List<org.apache.http.NameValuePair> getParams(String URL,
                                                                WeakHashMap<String, String> params) {

		List<org.apache.http.NameValuePair> nameValuePairs = new ArrayList<org.apache.http.NameValuePair>();

		if (params != null) {
			// WeakHashMap has no set iteration order, so parameters may appear in any order.
			Iterator<Map.Entry<String, String>> it = params.entrySet()
					.iterator();
			org.apache.http.NameValuePair param;
			Map.Entry<String, String> currentParam;
			while (it.hasNext()) {
				currentParam = it.next();
				// Keys and values must be non-null, since toString is called on each.
				param = new BasicNameValuePair(currentParam.getKey()
						.toString(), currentParam.getValue().toString());

				nameValuePairs.add(param);

				Log.d("param", currentParam.getKey().toString() + "="
						+ currentParam.getValue().toString());

			}
		}

		return nameValuePairs;
	}

	public static String getUrlBuilder(String URL,
                                       WeakHashMap<String, String> params) {
		String url = "";
		try {
			url = URL.concat("?").concat(
					getQuery(getParams(URL, params)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return url;
	}

	private static String readStream(InputStream is) {
		String s = "";
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			// Reads one byte at a time until -1; the callers' BufferedInputStream keeps this from
			// hitting the network per byte.
			int i = is.read();
			while (i != -1) {
				bo.write(i);
				i = is.read();
			}
			// Decodes with the platform default charset; an IOException mid-read returns "" and
			// drops the bytes already read.
			s = bo.toString();
		} catch (IOException e) {

		}
		return s;
	}

}
