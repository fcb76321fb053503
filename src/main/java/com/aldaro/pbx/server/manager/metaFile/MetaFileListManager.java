/*
 * Request handler that lists the metadata form files, created once through getInstance with a
 * MetaFileListDao. Grid fetches return every matching file name as a list response, and both
 * filter setters do nothing.
 */
package com.aldaro.pbx.server.manager.metaFile;

import com.google.gson.Gson;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityManagerAbstract;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MetaFileListManager extends EntityManagerAbstract<MetaFileListItem, MetaFileListDao>{
	
	public static Logger logger = Logger.getLogger(MetaFileListManager.class);
	
	private static MetaFileListManager manager;
	
	private Gson gson;
	private MetaFileListDao dao;
	
	private List<Criteria> filter;
	
	/**
	 * Lazy singleton: only the first call's path and Gson are used, and later calls return that
	 * instance unchanged.
	 */
	public static MetaFileListManager getInstance(String metaFilePath, Gson gson){
		if(manager==null){
			MetaFileListDao dao = new MetaFileListDao(metaFilePath);
			manager = new MetaFileListManager(dao, gson);
		}
		return manager;
	}

	private MetaFileListManager(MetaFileListDao dao, Gson gson) {
		this.dao = dao;
		this.gson = gson;
	}
	
	@Override
	public String getHttpPkName(){
		// The key parameter is "name", the same text that MetaDataItem uses.
		return "name";
	}
	
	@Override
	public void setFilter(List<Criteria> filter){
		
	}

	@Override
	public void setFilter(Map<String, String[]> parameters) {
		
	}

	@Override
	public String getList(Map<String, String[]> parameters) {
		// Passes null criteria, which the DAO accepts because it lists every matching file anyway.
		List<MetaFileListItem> list = dao.getListByFilter(null);
		return Utils.wrapListAsResponse(list, gson);
	}

	@Override
	public String getEntity(String pkValue) {
		return null;
	}

	@Override
	public String createEntity(Map<String, String[]> parameters) {
		return null;
	}

	@Override
	public String updateEntity(Map<String, String[]> parameters) {
		return null;
	}

	@Override
	public String deleteEntity(String pkValue) {
		return null;
	}

	@Override
	protected MetaFileListItem createEntityFromDefault() {
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public MetaFileListItem createBeanFromMap(Map parameters) {
		return null;
	}

}
