/*
 * Retrofit interface whose one GET call puts configName into /sdk-config/{configName}.json, so
 * "abc" fetches /sdk-config/abc.json and yields an EcConfigData.
 */
package net.fennora.sytaren.config.fake;

import net.fennora.sytaren.config.local.EcConfigData;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface FakeConfigService {

    @GET("/sdk-config/{configName}.json")
    @NotNull
    Call<EcConfigData> getFakeConfig(
            @Path("configName") @NotNull String configName
    );
}
