package net.fennora.sytaren.speech.txz;

import com.google.gson.JsonObject;

/**
 * The item that a voice command names on the page shown, as the engine sends it (e.g. "name").
 */
public class TxzShowingObject {
    public final JsonObject object;

    public TxzShowingObject(JsonObject object) {
        this.object = object;
    }

    public JsonObject getObject() {
        return object;
    }
}
