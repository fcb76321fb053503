package com.aldaro.pbx.server.manager.metaFile;

import com.google.gson.Gson;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityManagerAbstract;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Request handler for metadata items, created once through getInstance with its own MetaDataDao
 * and Gson. Grid fetches return every item of the file named by the metaFile parameter; form
 * fetches with a name return that item, wrapped as a list. Both filter setters do nothing, so the
 * setFilter call in processRequestParameters leaves the lookups unchanged.
 */
public class MetaDataManager extends EntityManagerAbstract<MetaDataItem, MetaDataDao>{
	
	public static Logger logger = Logger.getLogger(MetaDataManager.class);
	
	private static MetaDataManager manager;
	
	private Gson gson;
	private MetaDataDao dao;
	
	private List<Criteria> filter;
	
	/**
	 * Lazy singleton: the first call's path and Gson win, and later calls return that instance
	 * whatever arguments they pass.
	 */
	public static MetaDataManager getInstance(String metaFilePath, Gson gson){
		if(manager==null){
			MetaDataDao dao = new MetaDataDao(metaFilePath, gson);
			manager = new MetaDataManager(dao, gson);
		}
		return manager;
	}

	/**
	 * Keeps its own dao and gson, which getList and getEntity below use.
	 */
	private MetaDataManager(MetaDataDao dao, Gson gson) {
		this.dao = dao;
		this.gson = gson;
	}
	
	@Override
	public String getHttpPkName(){
		return MetaDataItem.httpPkName;
	}
	
	@Override
	public void setFilter(List<Criteria> filter){
		
	}

	@Override
	public void setFilter(Map<String, String[]> parameters) {
		
	}

	@Override
	public String getList(Map<String, String[]> parameters) {
		// Only a metaFile criterion is passed, so the DAO returns all items of the matching file
		// or files.
		String metaFile = Utils.getParameterAsString(parameters, "metaFile");
		Criteria criteria = new Criteria("metaFile", "equals", metaFile);
		List<Criteria> criteriaList = new ArrayList<>();
		criteriaList.add(criteria);
		List<MetaDataItem> list = dao.getListByFilter(criteriaList);
		return Utils.wrapListAsResponse(list, gson);
	}

	@Override
	public String getEntity(Map<String, String[]> parameters) {
		String pkValue = Utils.getParameterAsString(parameters, getHttpPkName());
		MetaDataItem entity = null;
		// Example: metaFile "extensionForm.data.json" and name "email" give two criteria, so the
		// DAO returns at most the first item named "email" from each matching file.
		if(pkValue != null && !pkValue.isEmpty()){
			String metaFile = Utils.getParameterAsString(parameters, "metaFile");
			List<Criteria> criteriaList = new ArrayList<>();
			criteriaList.add(new Criteria("metaFile", "equals", metaFile));			
			criteriaList.add(new Criteria(getHttpPkName(), "equals", pkValue));
			List<MetaDataItem> oneItemAsList = dao.getListByFilter(criteriaList);
			// Wrapped as a list response, because the DAO lookup returns a list even for a single
			// item.
			return Utils.wrapListAsResponse(oneItemAsList, gson);
		} else {
			entity = createEntityFromDefault(); //TODO is entity needed at all ?
			return Utils.wrapOneAsResponse(entity, gson);
		}
	}
	
	@Override
	public String getEntity(String pkValue) {
		return null;
	}

	@Override
	protected MetaDataItem createEntityFromDefault() {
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
	public MetaDataItem createBeanFromMap(Map<String, String[]> parameters) {
		// Builds the item from the six request parameters copied by its map constructor.
		return new MetaDataItem(parameters);
	}

	@Override
	public String deleteEntity(String pkValue) {
		return null;
	}

}
