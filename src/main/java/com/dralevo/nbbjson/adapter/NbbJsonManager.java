/*
 * Gives subclasses JSON conversion through one shared Gson instance with the Uri and Date adapters
 * registered; each subclass only names the type to decode into.
 */
package com.dralevo.nbbjson.adapter;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.Date;

public abstract class NbbJsonManager<T> {
  public static final Gson GSON = new GsonBuilder()
      .d()
      .c(Uri.class, new UriTypeHierarchyAdapter())
      .c(Date.class, new DateTypeHierarchyAdapter())
      .create();

  public T fromJson(String jsonString) {
    try {
      return GSON.fromJson(jsonString, getTargetType());
    } catch (JsonSyntaxException e) {
      e.printStackTrace();
      return null;
    }
  }

  public String toJson(T target) {
    return GSON.toJson(target);
  }

  protected abstract Type getTargetType();
}
