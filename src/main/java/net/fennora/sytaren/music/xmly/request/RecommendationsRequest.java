/*
 * Describes the recommendations call: kind starts as "album", device_type as "android", and paging
 * as offset 0 with limit 20, all of which can be replaced through setters.
 */
package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

public class RecommendationsRequest extends XMLYRequest {
    public String kind = "album";
    public String device_type = "android";
    public int offset = 0;
    public int limit = 20;
    public String fields;

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public @NonNull String file() {
        // Returned as a bare word with no leading slash, unlike the other request paths in this
        // package.
        return "recommendations";
    }
}
