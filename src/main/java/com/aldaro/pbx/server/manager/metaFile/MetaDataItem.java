/*
 * Form metadata item that serves as an entity whose identifier is its name. It can be built from a
 * name, from request parameters, or by Gson from a data element of a metadata file, after which
 * MetaDataDao sets its position id.
 */
package com.aldaro.pbx.server.manager.metaFile;

import com.aldaro.pbx.common.meta.form.MetaDataFormItem;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Entity;

import java.util.Map;

public class MetaDataItem extends MetaDataFormItem implements Entity<MetaDataItem>{
	
	/**
	 * The same key is the request parameter and the filter field that select an item by name.
	 */
	public static final String httpPkName = "name";
	
	/**
	 * Position of the item in its file's data array, set by MetaDataDao rather than read from the
	 * JSON.
	 */
	private int id;
	
	/**
	 * This class has no setter for it, so it can only be filled by Gson from a matching JSON
	 * field.
	 */
	private MetaDataItemValidator[] validators;
	
	/**
	 * Gives Gson a no-argument constructor to instantiate when MetaDataDao deserialises elements.
	 */
	private MetaDataItem(){
	}
	
	public MetaDataItem(String name){
		super.setName(name);
	}
	
	/**
	 * Copies six request parameters into the item: name as the key plus type, titleKey,
	 * titleStyle, showOnlyIf and parentFormName.
	 */
	public MetaDataItem(Map<String, String[]> parameters){
		String pkValue = Utils.getParameterAsString(parameters, getHttpPkName());
		setName(pkValue);
		
		String type = Utils.getParameterAsString(parameters, "type");
		setType(type);
		
		String titleKey = Utils.getParameterAsString(parameters, "titleKey");
		setTitleKey(titleKey);
		
		String titleStyle = Utils.getParameterAsString(parameters, "titleStyle");
		setTitleStyle(titleStyle);
		
		String showOnlyIf = Utils.getParameterAsString(parameters, "showOnlyIf");
		setShowOnlyIf(showOnlyIf);
		
		String parentFormName = Utils.getParameterAsString(parameters, "parentFormName");
		setParentFormName(parentFormName);		
	}

	@Override
	public String getEntityIdAsString() {
		return getName();
	}

	@Override
	public String getHttpPkName() {
		return httpPkName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	

}
