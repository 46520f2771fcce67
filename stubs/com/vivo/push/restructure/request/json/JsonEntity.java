// Stand-in for the vivo push SDK's JsonEntity (vendor SDK, not served): an entity that JsonArrayCodec writes as
// one JSON string and reads back through its Creator.
package com.vivo.push.restructure.request.json;

public interface JsonEntity {

    String toJson();

    interface Creator<T extends JsonEntity> {
        T fromJson(String json);
    }
}
