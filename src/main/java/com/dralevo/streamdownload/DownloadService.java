/*
 * Declares a Retrofit GET whose full URL is given on each call, with the body streamed rather than
 * buffered.
 */
package com.dralevo.streamdownload;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadService {
    @Streaming
    @GET
    Call<ResponseBody> downloadWithDynamicUrl(@Url String fullUrl);
}
