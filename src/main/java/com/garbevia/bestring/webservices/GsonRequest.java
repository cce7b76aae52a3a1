package com.garbevia.bestring.webservices;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * Volley adapter for JSON requests that will be parsed into Java objects by Gson.
 */
public class GsonRequest<T> extends JsonRequest<T> {
	/**
	 * Each request holds its own Gson instance; every factory in VolleyManager passes in a new
	 * one.
	 */
	protected final Gson mGson;
	/**
	 * The class token is needed because T is erased at runtime, and Gson uses it to choose the
	 * type to build.
	 */
	protected final Class<T> mClazz;

	/**
	 * Make a request whose body is serialized to JSON by Gson and return a parsed object from JSON.
	 * 
	 * @param url
	 *            URL of the request to make
	 * @param clazz
	 *            Relevant class object, for Gson's reflection
	 * @param jsonBody
	 *            Object to serialize as the request body, or null for no body
	 */
	public GsonRequest(int method, String url, Class<T> clazz,
			Object jsonBody, Response.Listener<T> listener, Response.ErrorListener errorListener,
			Gson gson) {

		// A null body is passed on as null, so no body is sent. Anything else is serialized by
		// Gson, including a String: abc goes out as "abc", with the quotes.
		super(method, url, (jsonBody == null) ? null : gson.toJson(jsonBody),
				listener, errorListener);

		mClazz = clazz;
		mGson = gson;
	}

	public GsonRequest(int method, String url, Class<T> clazz,
			String jsonBody, Response.Listener<T> listener, Response.ErrorListener errorListener,
			Gson gson) {

		// The String is sent verbatim, so it must already be JSON, or null for no body.
		super(method, url, jsonBody, listener, errorListener);

		mClazz = clazz;
		mGson = gson;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header. Volley falls back to ISO-8859-1 when
			// no charset is named.
			String json = new String(
					response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// Gson returns null for an empty body, which reaches the listener as a success with a
			// null result. The cache entry is built from the response headers.
			return Response.success(mGson.fromJson(json, mClazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name ends up here. Both failures reach the error listener as a
			// ParseError.
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}
}
