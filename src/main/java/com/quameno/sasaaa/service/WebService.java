/*
 * Declares two Retrofit calls that post to the same script path built from the given id.
 */
package com.quameno.sasaaa.service;

import com.quameno.sasaaa.model.Ads;
import com.quameno.sasaaa.model.Data;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WebService {

    /**
     * The bare ads query word is fixed in the path, so the reply decodes into Ads.
     */
    @POST("macros/s/{id}/exec?ads")
    Call<Ads> getAds(@Path("id") String id);

    /**
     * Retrofit sends url as the s query parameter and URL-encodes it.
     */
    @POST("macros/s/{id}/exec")
    Call<Data> getData(@Path("id") String id, @Query("s") String url);

}
