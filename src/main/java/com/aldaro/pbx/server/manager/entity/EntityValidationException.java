package com.aldaro.pbx.server.manager.entity;

/**
 * A field of an entity failed validation; the client shows the message beside that field.
 */
public class EntityValidationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private String entityName;
	private String fieldName;
	private String validationMessage;

	public EntityValidationException(String entityName, String fieldName, String validationMessage) {
		super(entityName + "." + fieldName + ": " + validationMessage);
		this.entityName = entityName;
		this.fieldName = fieldName;
		this.validationMessage = validationMessage;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getValidationMessage() {
		return validationMessage;
	}
}
