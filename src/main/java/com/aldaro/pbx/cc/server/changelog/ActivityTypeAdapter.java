/*
 * Converts ActivityType to and from message-key strings in JSON, such as "change_log_add_action"
 * for ADD, which differ from the one-letter codes the enum's own values use. serialize and
 * deserialize map the same three strings, so a serialized value reads back as the same constant.
 */
package com.aldaro.pbx.cc.server.changelog;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * This class converts between Activity Type json strings and enum ActivityType.
 */
public class ActivityTypeAdapter implements JsonSerializer<ActivityType>, JsonDeserializer<ActivityType> {
  
  @Override
  public JsonElement serialize(ActivityType src, Type type, JsonSerializationContext jsc) {
    // Switching on a null src throws NullPointerException before any case is reached.
    switch (src) {
     case ADD:
        return new JsonPrimitive("change_log_add_action");
      case CHANGE:
        return new JsonPrimitive("change_log_change_action");
      case DELETE:
        return new JsonPrimitive("change_log_delete_action");
      default:
        break;
    }
    throw new IllegalArgumentException("Values is not supported");
  }
  
  @Override
  public ActivityType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    // getAsJsonPrimitive fails on a JSON object or array. The string is compared case-sensitively
    // against each key in turn.
    if ("change_log_add_action".equals(json.getAsJsonPrimitive().getAsString())) {
      return ActivityType.ADD;
    }
    if ("change_log_change_action".equals(json.getAsJsonPrimitive().getAsString())) {
      return ActivityType.CHANGE;
    }
    if ("change_log_delete_action".equals(json.getAsJsonPrimitive().getAsString())) {
      return ActivityType.DELETE;
    }
    // An unknown string raises IllegalArgumentException, not Gson's JsonParseException.
    throw new IllegalArgumentException("Unknown value for ActivityType");
  }
}
