package com.aldaro.pbx.server.manager.metaFile;

/**
 * A validator of a metadata item, as read by Gson from the item's <code>validators</code>.
 */
public class MetaDataItemValidator {
	private String type;
	private String errorMessage;
}
