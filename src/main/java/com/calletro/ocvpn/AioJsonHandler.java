/*
 * Adapts the async HTTP client's JSON callbacks to three small listener interfaces. A JSON object
 * success goes to SuccessListener and each retry number goes to RetryListener. All three failure
 * overloads, whatever the error body type, become one FailureListener call with no arguments.
 * String and JSONArray successes are only logged, and start and finish do nothing. Each listener
 * is optional and a null one turns its callback into a no-op. Only the success listener can be set
 * through a constructor, so the retry and failure listeners are set by assigning the
 * package-visible fields.
 */
package com.calletro.ocvpn;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AioJsonHandler extends JsonHttpResponseHandler {

    SuccessListener successListener;
    RetryListener retryListener;
    FailureListener failureListener;

    public AioJsonHandler(){

    }
    public AioJsonHandler(SuccessListener successListener0) {
        successListener = successListener0;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Log.d("AioJson", "onSuccess responseString " + responseString);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        Log.d("AioJson", "onSuccess JSONArray " + response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if(successListener != null) {
            successListener.onSuccess2(response);
        }
    }

    @Override
    public void onRetry(int retryNo) {
        if (retryListener != null) {
            retryListener.onRetry2(retryNo);
        }
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, org.json.JSONArray errorResponse) {
        if (failureListener != null) {
            failureListener.onFailed();
        }
    }

    @Override
    public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
        if (failureListener != null) {
            failureListener.onFailed();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
        if (failureListener != null) {
            failureListener.onFailed();
        }
    }

    public interface SuccessListener {
        void onSuccess2(JSONObject response);
    }

    public interface RetryListener {
        void onRetry2(int retryNo);
    }

    public interface FailureListener {
        void onFailed();
    }
}
