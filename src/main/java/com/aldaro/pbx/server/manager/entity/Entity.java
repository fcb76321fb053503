/*
 * Contract for an entity: its identifier as a string and the name of its key request parameter.
 */
package com.aldaro.pbx.server.manager.entity;

public interface Entity<T>{

	String getEntityIdAsString();
	
	String getHttpPkName();
}
