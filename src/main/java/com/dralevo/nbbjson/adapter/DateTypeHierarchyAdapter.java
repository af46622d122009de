/*
 * Converts Dates to and from JSON numbers holding milliseconds since the epoch, as Date.getTime
 * returns them. For example, Date(1500) is written as 1500 and read back unchanged. A null input
 * on either side yields null.
 */
package com.dralevo.nbbjson.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class DateTypeHierarchyAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return (json == null) ? null : new Date(json.getAsLong());
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return (src == null) ? null : new JsonPrimitive(src.getTime());
    }
}
