package com.aldaro.pbx.cc.server.changelog;

import com.aldaro.pbx.cc.server.meta.TypeResolver;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 
 * This is enumeration for Change Log entity operation type: ADD, CHANGE, DELETE.
 *
 */
public enum ActivityType {
  /**
   * The single-letter codes are the stored column values; the JSON form is produced separately by
   * ActivityTypeAdapter.
   */
  ADD("A"), // Add
  CHANGE("C"), // Update
  DELETE("D");// Delete
  
  ActivityType(String value) {
    this.value = value;
  }
  
  private String value;
  
  public String getValue() {
    return this.value;
  }
  
  public static ActivityType fromValue(String value) {
    
    for (ActivityType activityType : ActivityType.values()) {
      // Matching ignores case, so "a" and "A" both give ADD. A null value matches nothing and ends
      // in the exception below.
      if (activityType.getValue().equalsIgnoreCase(value)) {
        return activityType;
      }
    }
    throw new IllegalArgumentException("Unknown value=[" + value + "] for ActivityType.");
  }
  
  /**
   * Resolves ActivityType from a result set column.
   */
  public static class Resolver implements TypeResolver<ActivityType> {
    
    @Override
    public ActivityType resolve(ResultSet rs, String colName) throws SQLException {
      // A NULL or unknown column value throws IllegalArgumentException rather than returning null.
      return ActivityType.fromValue(rs.getString(colName));
    }
  }
  
}
