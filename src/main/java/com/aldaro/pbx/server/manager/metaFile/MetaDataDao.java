/*
 * Reads form metadata items from JSON files in one directory. A criteria list picks the file name
 * pattern (field metaFile) and, optionally, an item name (field name). Each matching top-level
 * file must hold an object whose response member has a numeric status and a data array; every
 * array element is turned into a MetaDataItem by Gson and given its array position as id. Without
 * a name, all elements of all matching files are collected; with a name, at most the first match
 * from each file. The result is null, not an empty list, when nothing is found.
 */
package com.aldaro.pbx.server.manager.metaFile;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityDao;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.log4j.Logger;

public class MetaDataDao implements EntityDao<MetaDataItem> {

	public static Logger logger = Logger.getLogger(MetaDataDao.class);
	
	private String metaFilePath;
	private File directory;
	private Gson gson;
	
	/**
	 * The directory is fixed when the DAO is built; every lookup lists files under it.
	 */
	public MetaDataDao(String metaFilePath, Gson gson) {
		this.metaFilePath  = metaFilePath;
		this.directory = new File(metaFilePath);
		this.gson = gson;
	}
	


	@Override
	public List<MetaDataItem> getListBy(Map<String, String[]> parameters) {
		return null;
	}

	/*
	Without a name filter all rows of the matching metaFile are returned.
	With a name filter only the first row matching the given name is
	extracted from each matching file.
	*/
	
	@Override
	public List<MetaDataItem> getListByFilter(List<Criteria> criteria) {
		List<MetaDataItem> metaDataItems = null;
		
		// When no metaFile criterion is given, the empty pattern is used; a repeated field keeps
		// the value of its last criterion.
		String fileName = "";
		String metaDataItemName = null;
		if(criteria != null && criteria.size() > 0){
			for(Criteria item:criteria){
				if("metaFile".equals(item.getFieldName())){
					fileName = item.getValue();
				}
				if(getHttpPkName().equals(item.getFieldName())){
					metaDataItemName = item.getValue();
				}
			}
		}
		
//		read file
		MetaDataItem[] metaDataItemArray = null;
		IOFileFilter fileFilter =  new WildcardFileFilter(fileName);
		// A null directory filter makes listFiles search only the directory itself, not its
		// subdirectories.
		Collection<File> list = FileUtils.listFiles(directory, fileFilter, null);
		if(list != null && (!list.isEmpty())){
			for(File file: list){
				try {
					// The file is read with the platform default charset.
					String json = FileUtils.readFileToString(file);
					
					JsonParser parser = new JsonParser();
					JsonObject jsonObject = parser.parse(json).getAsJsonObject();
					// The chain needs a response object holding a data array; a missing member
					// throws from here rather than skipping the file.
					JsonObject response = jsonObject.get("response").getAsJsonObject();
					// The call throws unless status is present and numeric; only the data array
					// shapes the result.
					response.get("status").getAsInt();
					JsonArray data = response.get("data").getAsJsonArray();
					
					
					for(int i=0; i<data.size(); i++) {
						JsonElement element = data.get(i);
						if (element.isJsonArray()) {
							logger.debug("isJsonArray: " + element.toString());
						} else if (element.isJsonObject()) {
							logger.debug("isJsonObject: " + element.toString());
						}
						MetaDataItem metaDataItem = gson.fromJson(element.toString(), MetaDataItem.class);
						// The id is the element's position in its own file, so ids restart at 0
						// for each file and can repeat across files.
						metaDataItem.setId(i);
						if(metaDataItemName!=null){
							if(metaDataItemName.equals(metaDataItem.getName())){
								if(metaDataItems==null) metaDataItems = new ArrayList<>();
								metaDataItems.add(metaDataItem);
								// The break leaves only this file's loop; later matching files can
								// still add their own first match.
								break;
							}
						} else {
							if(metaDataItems==null) metaDataItems = new ArrayList<>();
							metaDataItems.add(metaDataItem);
						}
					}
				} catch (IOException e) {
					logger.debug(Utils.getStackTrace(e));
				}						
			}
		}
		
		// Stays null when no file matches or no element passes the name test, because the list is
		// created lazily on the first add.
		return metaDataItems;

	}
	
	private String getHttpPkName(){
		// Matches MetaDataItem.httpPkName, so the name criterion built by MetaDataManager is
		// recognised here.
		return "name";
	}

	@Override
	public MetaDataItem getEntity(Map<String, String[]> parameters) {
		return null;
	}

	@Override
	public MetaDataItem createEntity(String pkValue) {
		return null;
	}

	@Override
	public MetaDataItem insertEntity(MetaDataItem t) {
		return null;
	}

	@Override
	public MetaDataItem updateEntity(MetaDataItem t) {
		return null;
	}

	@Override
	public MetaDataItem deleteEntity(String pkValue) {
		return null;
	}

	@Override
	public void deleteDetails(String pkValue) {
		
	}

	@Override
	public void insertDetails(MetaDataItem t, String pkValue) {
		
	}

	@Override
	public void setDetailIdsAsCSV(MetaDataItem t, List<List<String>> details) {
		
	}


	@Override
	public List<MetaDataItem> getListBy(String tenantId) {
		return null;
	}

	@Override
	public MetaDataItem getEntity(String pkValue) {
		return null;
	}

	/**
	 * Holds a status and a list of data, the same pair that getListByFilter reads from the
	 * response object by hand.
	 */
	class MetaDataResponse<T>{
		int status;
		List<T> data;
		
		public MetaDataResponse(){
			
		}
		
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public List<T> getData() {
			return data;
		}
		public void setData(List<T> data) {
			this.data = data;
		}		
	}

}
