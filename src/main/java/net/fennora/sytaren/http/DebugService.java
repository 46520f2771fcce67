/*
 * Declares one Retrofit GET call whose response body stays an untyped Object.
 */
package net.fennora.sytaren.http;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.http.GET;

public interface DebugService {
    @GET("/sytaren/logCongfig.json")
    @NotNull
    Call<Object> verifyConfig();
}
