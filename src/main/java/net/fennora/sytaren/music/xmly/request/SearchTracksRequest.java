/*
 * Describes a track search: q holds the query text, and offset and limit page the results; both
 * are 0 until set, because they have no initializers.
 */
package net.fennora.sytaren.music.xmly.request;

import androidx.annotation.NonNull;

public class SearchTracksRequest extends XMLYRequest {
    public String q;
    public int offset;
    public int limit;

    public int getOffset() {
        return offset;
    }

    public String getQ() {
        return q;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setQ(String q) {
        this.q = q;
    }

    @Override
    public @NonNull
    String file() {
        return "customized/search/tracks";
    }

    /**
     * This is the only request in this package that overrides protocol(), and it fixes the value
     * to "https".
     */
    @Override
    public @NonNull
    String protocol() {
        return "https";
    }
}
