/*
 * Routes every get and post to one static backend chosen by type, and reports results only through
 * the supplied callback. No backend object exists until setTelsanorHttpClientType runs, and the
 * first getInstance call runs it with VOLLEY. A static call made earlier is therefore overwritten
 * by that first getInstance. While no backend is set, requests and release are only logged, and
 * the callback is never invoked.
 */
package com.telsanor.platform.android.net;

import android.content.Context;

import com.telsanor.platform.android.util.Log;

import java.util.HashMap;

/**
 * Process-wide facade; every request goes to the one static backend chosen by
 * setTelsanorHttpClientType.
 */
public class TelsanorHttpClient {
    private static final String TAG = TelsanorHttpClient.class.getName();

    /**
     * Only records the selected type; the VOLLEY default here does not create a backend object.
     */
    private static TelsanorHttpClientType mTelsanorHttpClientType = TelsanorHttpClientType.VOLLEY;
    private static ITelsanorHttpClient iTelsanorHttpClient        = null;
    private static TelsanorHttpClient sInstance                 = null;

    /**
     * Synchronized only around creation. The first call also installs a fresh Volley backend,
     * replacing a type set before it.
     */
    public static synchronized TelsanorHttpClient getInstance(){
        if( sInstance==null ){
            sInstance = new TelsanorHttpClient();
            setTelsanorHttpClientType( TelsanorHttpClientType.VOLLEY );
        }

        return sInstance;
    }
    public static void setTelsanorHttpClientType(TelsanorHttpClientType telsanorHttpClientType) {
        Log.v(TAG, "setTelsanorHttpClientType() telsanorHttpClientType: [" + telsanorHttpClientType + "]");
        mTelsanorHttpClientType = telsanorHttpClientType;


        // Each VOLLEY selection builds a new WrapperVolley and replaces the previous backend
        // object.
        if( mTelsanorHttpClientType==TelsanorHttpClientType.VOLLEY ){                       // Volley
            iTelsanorHttpClient = new WrapperVolley();

        }else if( mTelsanorHttpClientType==TelsanorHttpClientType.ASYNC_HTTP_CLIENT ){      // AsyncHttpClient

        }else if( mTelsanorHttpClientType==TelsanorHttpClientType.RETROFIT ){               // Retrofit
        }
    }

    /**
     * Forwards to the backend but keeps the reference, so later requests still go to the same
     * backend.
     */
    public void release(){
        Log.v(TAG, "release()" );

        if( iTelsanorHttpClient==null ){
            Log.v(TAG, "iTelsanorClient == null" );

        }else{
            iTelsanorHttpClient.release();
        }
    }

    /**
     * Same as the four-argument get with null params.
     */
    public void get(Context context, String url, ITelsanorResponse response){
        get( context, url, null, response );
    }

    public void get(Context context, String url, HashMap<String, String> params, ITelsanorResponse response){
        Log.v(TAG, "get()" );

        // With no backend the request is dropped and response is never called, so a caller waiting
        // on it gets no result.
        if( iTelsanorHttpClient==null ){
            Log.v(TAG, "iTelsanorClient == null" );

        }else{
            iTelsanorHttpClient.get( context, url, params, response );
        }

    }
    /**
     * Sends null as the callback; what the backend does with a null callback depends on that
     * backend.
     */
    public void post( Context context, String url, HashMap<String, String> params ){
        post( context, url, params, null );
    }
    public void post( Context context, String url, ITelsanorResponse response){
        post( context, url, null, response );
    }
    /**
     * Each overload above ends here; params may be null.
     */
    public void post( Context context, String url, HashMap<String, String> params, ITelsanorResponse response){
        Log.v(TAG, "post()" );

        if( iTelsanorHttpClient==null ){
            Log.v(TAG, "iTelsanorClient == null" );

        }else{
            iTelsanorHttpClient.post( context, url, params, response );
        }
    }

}
