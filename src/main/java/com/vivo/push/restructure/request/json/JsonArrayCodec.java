/*
 * Writes values into a JSON array in call order and reads them back through a cursor. A reader
 * must therefore call the read methods in exactly the order the writer used. Reads past the end
 * return 0, false or null instead of throwing. A list is stored as its count followed by one JSON
 * string per element, and a null list as a single JSON null.
 */
package com.vivo.push.restructure.request.json;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * json array codec
 *
 */
public final class JsonArrayCodec {
    private JSONArray array;

    private int position = 0;

    /**
     * Only the parsing constructor sets this. It stays 0 for a codec built to write, so every read
     * on such a codec returns its default.
     */
    private int length;

    public JsonArrayCodec() {
        array = new JSONArray();
    }

    public JsonArrayCodec(String json) throws JSONException {
        array = new JSONArray(json);
        position = 0;
        length = array.length();
    }

    public final int readInt() throws JSONException {
        if (position < length) {
            return array.getInt(position++);
        }
        return 0;
    }

    public final void writeInt(int value) {
        array.put(value);
    }

    public final long readLong() throws JSONException {
        if (position < length) {
            return array.getLong(position++);
        }
        return 0;
    }

    public final void writeLong(long value) {
        array.put(value);
    }

    public final <T extends JsonEntity> void readList(JsonEntity.Creator<T> creator, List<T> list) throws JSONException {
        boolean isNull;
        if (position < length) {
            isNull = array.isNull(position);
        } else {
            isNull = true;
        }
        // A null slot or the end of the array means no list. The cursor still moves one place so
        // that later fields stay aligned, and the list is left unchanged.
        if (isNull) {
            position++;
            return;
        }
        int size = array.getInt(position++);
        for (int i = 0; i < size; i++) {
            T jsonEntity = null;
            // For [2,"a","b"], size is 2 and the creator gets "a" and then "b". If the array ends
            // early, null entries are added so the count is still met.
            if (position < length) {
                jsonEntity = creator.fromJson(array.getString(position++));
            }
            list.add(jsonEntity);
        }
    }

    public final <T extends JsonEntity> void writeList(List<T> list) {
        if (list != null) {
            array.put(list.size());
            Iterator<T> it = list.iterator();
            while (it.hasNext()) {
                array.put(it.next().toJson());
            }
            return;
        }
        array.put(null);
    }

    public final String readString() throws JSONException {
        if (position < length) {
            return array.getString(position++);
        }
        return null;
    }

    public final void writeString(String value) {
        array.put(value);
    }

    public final boolean readBoolean() throws JSONException {
        if (position < length) {
            return array.getBoolean(position++);
        }
        return false;
    }

    public final void writeBoolean(boolean value) {
        array.put(value);
    }

    public final String toJson() {
        if (array != null) {
            return array.toString();
        }
        return "";
    }
}
