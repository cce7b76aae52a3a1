package com.garbevia.bestring.webservices;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.garbevia.bestring.R;
import com.garbevia.bestring.models.Order;
import com.garbevia.bestring.webservices.responses.ProcessPaymentResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Static factories for Volley requests against the POS services, order handler and cashless
 * servers. Each one builds the URL from a string resource plus the path, sets that server's
 * Authorization header, and queues the request before returning it. Callers may cancel the
 * returned request but must not queue it again.
 */
public class VolleyManager {
    private static final String TAG = VolleyManager.class.getName();

    /**
     * This is the standard HTTP header name. Its value is the raw resource string, with no scheme
     * prefix added here.
     */
    private static final String HEADER_AUTHENTICATION_KEY = "Authorization";


    /** Main Apis */
    /**
     * Executes the passed GSON Request to the server. This is used for simple requests that do not need the list of parameters
     * @param method - The HTTP method to use for the request
     * @param path - The path of the server resource to execute the request to
     * @param classType - The type of class to create from the result
     * @param successListener - Listener for a successful request
     * @param errorListener - Listener for an error request
     * @param <T> - The type this method will return
     * @return The GSON request that has been added to the queue
     */
    public static <T> GsonRequest<T> executeNewGsonRequest(int method, String path, Class<T> classType, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        // The empty string is typed as Object in the next call, so it reaches the serializing
        // GsonRequest constructor. It is sent as a JSON string literal, not as an empty body.
        return executeNewGsonRequest(method, path, classType, "", successListener, errorListener);
    }

    /**
     * Executes the passed GSON Request to the server. This is used for simple requests that do not need the list of parameters
     * @param method - The HTTP method to use for the request
     * @param path - The path of the server resource to execute the request to
     * @param classType - The type of class to create from the result
     * @param bodyParameters - POST parameters to send in server request
     * @param successListener - Listener for a successful request
     * @param errorListener - Listener for an error request
     * @param <T> - The type this method will return
     * @return The GSON request that has been added to the queue
     */
    public static <T> GsonRequest<T> executeNewGsonRequest(int method, String path, Class<T> classType, final Object bodyParameters, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        // The path is appended to the base URL with no separator added, so the two must join
        // correctly as they stand.
        String apiBaseUrl = VolleyHelper.getContext().getString(R.string.server_pos_services_url);

        // bodyParameters is statically Object, so a String or a Map is still serialized by Gson;
        // null sends no body.
        GsonRequest<T> request = new GsonRequest<T>(method, apiBaseUrl + path, classType, bodyParameters, successListener, errorListener, new Gson()){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = getFCSHeaders();
                return headers;
            }
        };

        VolleyHelper.addRequest(request);
        return request;
    }

    /**
     * Executes the passed GSON Request to the server, sending the parameters both as the body and as headers
     * @param method - The HTTP method to use for the request
     * @param path - The path of the server resource to execute the request to
     * @param classType - The type of class to create from the result
     * @param bodyParameters - POST parameters to send in server request
     * @param successListener - Listener for a successful request
     * @param errorListener - Listener for an error request
     * @param <T> - The type this method will return
     * @return The GSON request that has been added to the queue
     */
    public static <T> GsonRequest<T> executeCompanyLoginRequest(int method, String path, Class<T> classType, final Map<String, String> bodyParameters, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        String apiBaseUrl = VolleyHelper.getContext().getString(R.string.server_pos_services_url);

        // The same map is serialized as the JSON body and also copied into the headers.
        GsonRequest<T> request = new GsonRequest<T>(method, apiBaseUrl + path, classType, bodyParameters, successListener, errorListener, new Gson()){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = getFCSHeaders();
                // putAll runs after the Authorization entry is set, so a parameter named
                // Authorization replaces the key. bodyParameters must be non-null here.
                headers.putAll(bodyParameters);
                return headers;
            }
        };

        VolleyHelper.addRequest(request);
        return request;
    }

    /**
     * Retrieves the HashMap of headers that must sent with each request the server
     * @return Map - the HashMap of headers to be sent to the server
     */
    private static Map<String, String> getFCSHeaders() {
        // A new map is built on each call, so callers can putAll into it without entries carrying
        // over to later requests.
        Map<String, String> headers = new HashMap<>();
        String authKey = VolleyHelper.getContext().getString(R.string.api_authentication);
        headers.put(HEADER_AUTHENTICATION_KEY, authKey);
        return headers;
    }


    /** Order Handler Apis */
    public static <T> GsonRequest<T> executeOrderServerRequest(int method, String path, Class<T> classType, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        String apiBaseUrl = VolleyHelper.getContext().getString(R.string.server_order_handler_url);

        // The null literal selects the String constructor, which sends no body.
        GsonRequest<T> request = new GsonRequest<T>(method, apiBaseUrl + path, classType, null, successListener, errorListener, new Gson()){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String authKey = VolleyHelper.getContext().getString(R.string.order_server_authentication);
                headers.put(HEADER_AUTHENTICATION_KEY, authKey);
                return headers;
            }
        };

        // Of the executeOrderServerRequest overloads, only this one queues with
        // addSingleTryRequest; the String and Object overloads use addRequest.
        VolleyHelper.addSingleTryRequest(request);
        return request;
    }

    /**
     * This overload is chosen when the argument's static type is String, and the string is sent
     * verbatim, so it must already be JSON.
     */
    public static <T> GsonRequest<T> executeOrderServerRequest(int method, String path, Class<T> classType, String postParameters, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        String apiBaseUrl = VolleyHelper.getContext().getString(R.string.server_order_handler_url);

        GsonRequest<T> request = new GsonRequest<T>(method, apiBaseUrl + path, classType, postParameters, successListener, errorListener, new Gson()){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String authKey = VolleyHelper.getContext().getString(R.string.order_server_authentication);
                headers.put(HEADER_AUTHENTICATION_KEY, authKey);
                return headers;
            }
        };

        VolleyHelper.addRequest(request);
        return request;
    }

    /**
     * This overload takes any non-String static type. The object is serialized by Gson, and null
     * sends no body.
     */
    public static <T> GsonRequest<T> executeOrderServerRequest(int method, String path, Class<T> classType, Object jsonBody, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        String apiBaseUrl = VolleyHelper.getContext().getString(R.string.server_order_handler_url);

        GsonRequest<T> request = new GsonRequest<T>(method, apiBaseUrl + path, classType, jsonBody, successListener, errorListener, new Gson()){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String authKey = VolleyHelper.getContext().getString(R.string.order_server_authentication);
                headers.put(HEADER_AUTHENTICATION_KEY, authKey);
                return headers;
            }
        };

        VolleyHelper.addRequest(request);
        return request;
    }

    /**
     * Same as the Object overload of executeOrderServerRequest, but queued with
     * addSingleTryRequest.
     */
    public static <T> GsonRequest<T> executeSingleTryOrderServerRequest(int method, String path, Class<T> classType, Object jsonBody, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        String apiBaseUrl = VolleyHelper.getContext().getString(R.string.server_order_handler_url);

        GsonRequest<T> request = new GsonRequest<T>(method, apiBaseUrl + path, classType, jsonBody, successListener, errorListener, new Gson()){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String authKey = VolleyHelper.getContext().getString(R.string.order_server_authentication);
                headers.put(HEADER_AUTHENTICATION_KEY, authKey);
                return headers;
            }
        };

        VolleyHelper.addSingleTryRequest(request);
        return request;
    }

    /**
     * Blocks the calling thread until a response arrives or VolleyHelper.TIMEOUT_MS passes. A
     * server error surfaces as an ExecutionException wrapping the Volley error. Must not be called
     * on the thread the future's result is delivered on.
     */
    public static ProcessPaymentResponse executeUploadOrderRequest(String path, Order jsonBody) throws InterruptedException, ExecutionException, TimeoutException {
        RequestFuture<ProcessPaymentResponse> future = RequestFuture.newFuture();
        String apiBaseUrl = VolleyHelper.getContext().getString(R.string.server_order_handler_url);
        // The order is serialized to a String first so that the String constructor sends it
        // verbatim. Through the Object constructor it would be encoded a second time, as a string
        // literal.
        String json = new Gson().toJson(jsonBody, Order.class);

        // The future serves as both the success and the error listener, so get either returns the
        // parsed response or throws.
        GsonRequest<ProcessPaymentResponse> request = new GsonRequest<ProcessPaymentResponse>(Request.Method.POST, apiBaseUrl + path, ProcessPaymentResponse.class, json, future, future, new Gson()) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String authKey = VolleyHelper.getContext().getString(R.string.order_server_authentication);
                headers.put(HEADER_AUTHENTICATION_KEY, authKey);
                return headers;
            }
        };

        VolleyHelper.addSingleTryRequest(request);
        // After a TimeoutException the request is still queued; it is not cancelled here.
        return future.get(VolleyHelper.TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /** Data Request Apis */
    public static <T> GsonRequest<T> executeSingleTryGsonRequest(final int method, final String url, Class<T> classType, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        // Takes a full URL, not a path, and adds no Authorization header. The null literal selects
        // the String constructor, so no body is sent.
        GsonRequest<T> request = new GsonRequest<T>(method, url, classType, null, successListener, errorListener, new Gson());

        VolleyHelper.addSingleTryRequest(request);
        return request;
    }


    public static JsonRequest<Map<String, String>> executeHeadRequest(String url, Response.Listener<Map<String, String>> successListener, Response.ErrorListener errorListener) {
        // The response headers are returned as the result instead of a parsed body. The null
        // argument means no request body is sent.
        JsonRequest<Map<String, String>> headRequest = new JsonRequest<Map<String, String>>(Request.Method.HEAD, url, null, successListener, errorListener){
            @Override
            protected Response<Map<String, String>> parseNetworkResponse(NetworkResponse response) {
                try{
                    return Response.success(response.headers, HttpHeaderParser.parseCacheHeaders(response));
                }catch(JsonSyntaxException e){
                    return Response.error(new ParseError(e));
                }
            }
        };

        VolleyHelper.addSingleTryRequest(headRequest);
        return headRequest;
    }


    /** Cashless Apis */
    /**
     * Executes the passed GSON Request to the Cashless Server, sending the parameters both as the body and as headers
     * @param method - The HTTP method to use for the request
     * @param path - The path of the server resource to execute the request to
     * @param classType - The type of class to create from the result
     * @param parameters - POST parameters to send in server request
     * @param successListener - Listener for a successful request
     * @param errorListener - Listener for an error request
     * @param <T> - The type this method will return
     * @return The GSON request that has been added to the queue
     */
    public static <T> GsonRequest<T> executeCashlessAuthenticationRequest(int method, String path, Class<T> classType, final Map<String, String> parameters, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        String apiBaseUrl = VolleyHelper.getContext().getString(R.string.server_cashless_url);

        // parameters is serialized as the JSON body and also merged into the headers, after the
        // cashless Authorization entry.
        GsonRequest<T> request = new GsonRequest<T>(method, apiBaseUrl + path, classType, parameters, successListener, errorListener, new Gson()){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = getFCSCashlessHeaders();
                // A parameter named Authorization overrides the cashless key here. parameters must
                // be non-null.
                headers.putAll(parameters);
                return headers;
            }
        };

        VolleyHelper.addRequest(request);
        return request;
    }

    /**
     * Same as getFCSHeaders but with the cashless key, and a new map on each call so putAll stays
     * per request.
     */
    private static Map<String, String> getFCSCashlessHeaders() {
        Map<String, String> headers = new HashMap<>();
        String authKey = VolleyHelper.getContext().getString(R.string.api_cashless_authentication);
        headers.put(HEADER_AUTHENTICATION_KEY, authKey);
        return headers;
    }

    /**
     * Executes the passed GSON Request to the Cashless Server. This is used for simple requests that do not need the list of parameters
     * @param method - The HTTP method to use for the request
     * @param path - The path of the server resource to execute the request to
     * @param classType - The type of class to create from the result
     * @param successListener - Listener for a successful request
     * @param errorListener - Listener for an error request
     * @param <T> - The type this method will return
     * @return The GSON request that has been added to the queue
     */
    public static <T> GsonRequest<T> executeNewCashlessGsonRequest(int method, String path, Class<T> classType, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        // As in executeNewGsonRequest, the empty string goes through the Object overload and is
        // sent as a JSON string literal.
        return executeNewCashlessGsonRequest(method, path, classType, "", successListener, errorListener);
    }

    /**
     * Executes the passed GSON Request to the Cashless Server. This is used for simple requests that do not need the list of parameters
     * @param method - The HTTP method to use for the request
     * @param path - The path of the server resource to execute the request to
     * @param classType - The type of class to create from the result
     * @param bodyParameters - POST parameters to send in server request
     * @param successListener - Listener for a successful request
     * @param errorListener - Listener for an error request
     * @param <T> - The type this method will return
     * @return The GSON request that has been added to the queue
     */
    public static <T> GsonRequest<T> executeNewCashlessGsonRequest(int method, String path, Class<T> classType, final Object bodyParameters, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        String apiBaseUrl = VolleyHelper.getContext().getString(R.string.server_cashless_url);

        // Unlike executeCashlessAuthenticationRequest, no body values are copied into the headers.
        GsonRequest<T> request = new GsonRequest<T>(method, apiBaseUrl + path, classType, bodyParameters, successListener, errorListener, new Gson()){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = getFCSCashlessHeaders();
                return headers;
            }
        };

        VolleyHelper.addRequest(request);
        return request;
    }

    /**
     * Same as executeNewCashlessGsonRequest, but queued with addSingleTryRequest.
     */
    public static <T> GsonRequest<T> executeSingleTryCashlessGsonRequest(int method, String path, Class<T> classType, final Object bodyParameters, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        String apiBaseUrl = VolleyHelper.getContext().getString(R.string.server_cashless_url);

        GsonRequest<T> request = new GsonRequest<T>(method, apiBaseUrl + path, classType, bodyParameters, successListener, errorListener, new Gson()){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = getFCSCashlessHeaders();
                return headers;
            }
        };

        VolleyHelper.addSingleTryRequest(request);
        return request;
    }

    /**
     * Identical to executeSingleTryGsonRequest: a full URL, no Authorization header and no body.
     * The cashless base URL is not applied.
     */
    public static <T> GsonRequest<T> executeSingleTryCashlessGsonRequest(final int method, final String url, Class<T> classType, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        GsonRequest<T> request = new GsonRequest<T>(method, url, classType, null, successListener, errorListener, new Gson());

        VolleyHelper.addSingleTryRequest(request);
        return request;
    }


    /**
     * Same as executeHeadRequest; no cashless base URL or Authorization header is added.
     */
    public static JsonRequest<Map<String, String>> executeCashlessHeadRequest(String url, Response.Listener<Map<String, String>> successListener, Response.ErrorListener errorListener) {
        JsonRequest<Map<String, String>> headRequest = new JsonRequest<Map<String, String>>(Request.Method.HEAD, url, null, successListener, errorListener){
            @Override
            protected Response<Map<String, String>> parseNetworkResponse(NetworkResponse response) {
                try{
                    return Response.success(response.headers, HttpHeaderParser.parseCacheHeaders(response));
                }catch(JsonSyntaxException e){
                    return Response.error(new ParseError(e));
                }
            }
        };

        VolleyHelper.addSingleTryRequest(headRequest);
        return headRequest;
    }
}
