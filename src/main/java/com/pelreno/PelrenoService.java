/*
 * Retrofit interface whose single GET request fetches an ImageResult for an app id that is
 * substituted into the request path.
 */
package com.pelreno;

import com.pelreno.model.ImageResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface PelrenoService {
    @GET("/images/{appid}")
    Call<ImageResult> listImagesections(@Path("appid") String appid);
}
