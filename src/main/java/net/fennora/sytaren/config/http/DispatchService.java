/*
 * Retrofit interface whose one call POSTs an ApiRequest wrapping SdkDispatcherRequest to
 * /sdk/distribution/get and returns an unstarted Call for an ApiResponse of SdkDispatcherResponse.
 */
package net.fennora.sytaren.config.http;

import net.fennora.sytaren.http.ApiRequest;
import net.fennora.sytaren.http.ApiResponse;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DispatchService {
    @POST("/sdk/distribution/get")
    @NotNull
    Call<ApiResponse<SdkDispatcherResponse>> sdkDispatch(@Body @NotNull ApiRequest<SdkDispatcherRequest> body);
}
