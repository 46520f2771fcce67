package net.fennora.sytaren.common.httpapi.api;

import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.request.ProjectConfigRequest;
import net.fennora.sytaren.common.httpapi.response.ProjectConfigResponse;

/**
 * Fetches the SDK configuration of a key.
 */
public class ProjectConfigHttp extends HttpApiBase<ProjectConfigRequest, ProjectConfigResponse> {
    @Override
    public String getApiName() {
        return "project-config";
    }

    @Override
    public Class<ProjectConfigResponse> getClazz() {
        return ProjectConfigResponse.class;
    }
}
