/*
 * Holds one activity_log row. Each persisted field is annotated with its column name and, for id,
 * tenant, object id and activity type columns, the TypeResolver class used to read it.
 * ActivityLogDao's creator fills the fields reflectively through these setters, so each annotated
 * field needs a setter matching its name.
 */
package com.aldaro.pbx.cc.server.changelog;

import com.aldaro.pbx.cc.server.meta.Column;
import com.aldaro.pbx.cc.server.meta.TypeResolver;
import com.aldaro.pbx.server.manager.entity.Entity;

import java.sql.Timestamp;

public class ActivityLog implements Entity{

	/**
	 * Request parameter names read by ActivityLogDao's creator when building a bean from HTTP
	 * parameters; HTTP_PK_NAME is also what getHttpPkName returns.
	 */
	public static final String HTTP_PK_NAME = "id";
	//used for HTTP method only
	public static final String HTTP_TENANT_ID = "tenantId";
	
	@Column(name="id", typeResolver=TypeResolver.LongResolver.class)
	private Long id;

	@Column(name="tenantid", typeResolver=TypeResolver.LongResolver.class)
	private Long tenantId;
	
	/**
	 * Maps to the tenant column, which the default list order sorts ascending after the newest
	 * timestamp.
	 */
	@Column(name="tenant")
	private String tenantName;

	@Column(name="object_id", typeResolver=TypeResolver.LongResolver.class)
	private Long objectId;

	@Column(name="object_type")
	private String objectType;

	@Column(name="object_composite_visual_id")
	private String objectCompositeId;

	/**
	 * Read through ActivityType's own resolver rather than as a plain string.
	 */
	@Column(name="activity_type", typeResolver=ActivityType.Resolver.class)
	private ActivityType activityType;

	@Column(name="activity_timestamp")
	private Timestamp timestamp;
	
	@Column(name="activity_by")
	private String activityBy;

	/**
	 * Unboxes id, so a bean without an id throws NullPointerException here.
	 */
	@Override
	public String getEntityIdAsString() {
		return Long.toString(id);
	}

	@Override
	public String getHttpPkName() {
		return HTTP_PK_NAME;
	}


	public Long getId() {
		return id;
	}


	public void setId(Long id) {
		this.id = id;
	}


	public Long getTenantId() {
		return tenantId;
	}


	public void setTenantId(Long tenantId) {
		this.tenantId = tenantId;
	}


	public Long getObjectId() {
		return objectId;
	}


	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}


	public String getObjectType() {
		return objectType;
	}


	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getObjectCompositeId() {
		return objectCompositeId;
	}

	public void setObjectCompositeId(String objectCompositeId) {
		this.objectCompositeId = objectCompositeId;
	}

	public ActivityType getActivityType() {
		return activityType;
	}


	public void setActivityType(ActivityType activityType) {
		this.activityType = activityType;
	}


	public Timestamp getTimestamp() {
		return timestamp;
	}


	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}


	public String getActivityBy() {
		return activityBy;
	}


	public void setActivityBy(String activityBy) {
		this.activityBy = activityBy;
	}


	public String getTenantName() {
		return tenantName;
	}


	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}
}
