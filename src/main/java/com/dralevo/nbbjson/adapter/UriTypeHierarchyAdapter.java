/*
 * Stores a Uri as its string form and rebuilds it with Uri.parse, so a value round-trips through
 * JSON as the same text. Unlike the Date adapter, it makes no null checks of its own.
 */
package com.dralevo.nbbjson.adapter;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class UriTypeHierarchyAdapter implements JsonDeserializer<Uri>, JsonSerializer<Uri> {
  @Override
  public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    return Uri.parse(json.getAsString());
  }

  @Override
  public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
    return new JsonPrimitive(src.toString());
  }
}
