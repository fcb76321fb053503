package com.aldaro.pbx.server.manager.metaFile;

import com.aldaro.pbx.server.manager.entity.Entity;

/**
 * A form metadata file, named by its file name.
 */
public class MetaFileListItem implements Entity<MetaFileListItem> {
	private String name;

	public MetaFileListItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getEntityIdAsString() {
		return name;
	}

	@Override
	public String getHttpPkName() {
		return "name";
	}
}
