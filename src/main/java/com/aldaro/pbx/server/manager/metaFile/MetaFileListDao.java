/*
 * Lists metadata form files in one directory. Every top-level file whose name fits the pattern
 * "*Form.data.json" becomes an item holding only its file name. Criteria are ignored, and the
 * result is null when no file matches.
 */
package com.aldaro.pbx.server.manager.metaFile;

import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;

public class MetaFileListDao implements EntityDao<MetaFileListItem> {

	private String metaFilePath;
	private File directory;
	private IOFileFilter fileFilter;

	public MetaFileListDao(String metaFilePath) {
		this.metaFilePath = metaFilePath;
		this.directory = new File(metaFilePath);
		// Example: "extensionForm.data.json" matches the pattern, while "extension.data.json" does
		// not.
		this.fileFilter = new WildcardFileFilter("*Form.data.json");
		
	}

	@Override
	public List<MetaFileListItem> getListBy(Map<String, String[]> parameters) {
		return null;
	}

	@Override
	public List<MetaFileListItem> getListByFilter(List<Criteria> criteria) {
		List<MetaFileListItem> metaFiles = null;

		// A null directory filter limits the search to the directory itself, without
		// subdirectories.
		Collection<File> list = FileUtils.listFiles(directory, fileFilter, null);
		if (list != null && (!list.isEmpty())) {
			for (File file : list) {
				if(metaFiles==null) metaFiles = new ArrayList<>(); 
				// Only the bare file name is stored, which MetaDataManager later takes as its
				// metaFile parameter.
				metaFiles.add(new MetaFileListItem(file.getName()));
			}
		}
		// Null rather than an empty list when the directory has no matching file.
		return metaFiles;
	}

	@Override
	public List<MetaFileListItem> getListBy(String tenantId) {
		return null;
	}

	@Override
	public MetaFileListItem getEntity(String pkValue) {
		return null;
	}

	@Override
	public MetaFileListItem createEntity(String pkValue) {
		return null;
	}

	@Override
	public MetaFileListItem insertEntity(MetaFileListItem t) {
		return null;
	}

	@Override
	public MetaFileListItem updateEntity(MetaFileListItem t) {
		return null;
	}

	@Override
	public MetaFileListItem deleteEntity(String pkValue) {
		return null;
	}

	@Override
	public void deleteDetails(String pkValue) {

	}

	@Override
	public void insertDetails(MetaFileListItem t, String pkValue) {

	}

	@Override
	public void setDetailIdsAsCSV(MetaFileListItem t, List<List<String>> details) {

	}
	

	@Override
	public MetaFileListItem getEntity(Map<String, String[]> parameters) {
		return null;
	}

}
