/*
 * Keeps provisioning phone models and categories in INI files under a base directory: one system
 * file, one user file, and one file per tenant subfolder of the user folder. The constructor
 * creates the system and user folders and files when absent, then records each tenant's models and
 * categories files in two maps that later lookups use. Each read parses the whole INI file again
 * into ProvisioningModel or ProvisioningCategory objects, so nothing is cached between calls.
 * Writes rewrite a whole INI file and then adjust category phone lists through
 * ProvisioningCategoryDao. The reference methods build keys of the form level|tenant|name for
 * selection lists.
 */
package com.aldaro.pbx.cc.server.manager.provisioningModel;

import com.google.gson.Gson;
import com.aldaro.pbx.cc.common.provisioning.ProvisioningCfgfileType;
import com.aldaro.pbx.cc.server.manager.provisioningModel.ProvisioningCategory.CategoryConffile;
import com.aldaro.pbx.cc.server.manager.provisioningModel.ProvisioningCategory.CategoryPhone;
import com.aldaro.pbx.cc.server.ref.Ref;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityDao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.log4j.Logger;
import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;
import org.ini4j.Profile;

public class ProvisioningModelDao implements EntityDao<ProvisioningModel> 
{
	public static Logger logger = Logger.getLogger(ProvisioningModelDao.class);
	
	/**
	 * Folder names under the base directory: system files go in PROVISIONING_FOLDER, while user
	 * files and per-tenant subfolders go in USER_PROVISIONING_FOLDER.
	 */
	public static final String PROVISIONING_FOLDER = "provisioning";
	public static final String USER_PROVISIONING_FOLDER = "user_provisioning";
	public static final String PROVISIONING_MODELS_FILE = "models.txt";
	public static final String PROVISIONING_CATEGORIES_FILE = "categories.txt";
	/**
	 * Separates the entries of the pkValue that deleteEntity receives.
	 */
	public static final String DELETE_LIST_SEPARATOR = ",";
	/**
	 * Placed between the name, tenant and level parts of the HTML labels that createCategoryRef
	 * builds.
	 */
	public static final String REF_HTML_SEPARATOR = "&nbsp;&nbsp;|&nbsp;&nbsp;";
	
	private String provisioningModelDirectory; 
	private Ini modelsAsIni;
	private File systemModelsFile;
	private File userModelsFile;
	/**
	 * Maps a tenant (a subfolder name) to its models.txt. It is null when no tenant subfolder
	 * existed at construction, and updateEntity adds entries for tenants it creates.
	 */
	private HashMap<String, File> tenantModelsFileMap;
	private File systemCategoriesFile;
	private File userCategoriesFile;
	/**
	 * Maps a tenant to its categories.txt. It is filled only at construction.
	 */
	private HashMap<String, File> tenantCategoriesFileMap;
	
	private Gson gson;
	
	/**
	 * Directories are created before their files because createNewFile fails when the parent
	 * folder is missing. Creation failures are only logged at debug level, so a file may still be
	 * absent afterwards, and getIniFromFile then returns null for it. The tenant maps are built
	 * last, once the user folder exists.
	 */
	public ProvisioningModelDao(String provisioningModelDirectory, Gson gson)
	{
		this.provisioningModelDirectory = provisioningModelDirectory;
		this.gson = gson;
		
		this.modelsAsIni = new Ini();
		
		// system models
		File systemDir = new File(getSystemDirPath());
		// mkdirs also creates the base directory itself when it is absent.
		if(!systemDir.exists()) systemDir.mkdirs();
		systemModelsFile = new File(getSystemModelsFilePath());
		if(!systemModelsFile.exists())
		{
			try 
			{
				systemModelsFile.createNewFile();
			} 
			catch (IOException ioe) 
			{
				if(logger.isDebugEnabled())	logger.debug(Utils.getStackTrace(ioe));
			}
		}
		systemCategoriesFile = new File(getSystemCategoriesFilePath());
		if (!systemCategoriesFile.exists()) 
		{
			try {
				systemCategoriesFile.createNewFile();
			} catch (IOException ioe) {
				if (logger.isDebugEnabled())
					logger.debug(Utils.getStackTrace(ioe));
			}
		}
		
		// user models
		File userDir = new File(getUserDirPath());
		if(!userDir.exists()) userDir.mkdirs();
		userModelsFile = new File(getUserModelsFilePath());
		if(!userModelsFile.exists())
		{
			try 
			{
				userModelsFile.createNewFile();
			} 
			catch (IOException ioe) 
			{
				if(logger.isDebugEnabled())	logger.debug(Utils.getStackTrace(ioe));
			}
		}
		userCategoriesFile = new File(getUserCategoriesFilePath());
		if (!userCategoriesFile.exists()) {
			try {
				userCategoriesFile.createNewFile();
			} catch (IOException ioe) {
				if (logger.isDebugEnabled())
					logger.debug(Utils.getStackTrace(ioe));
			}
		}
		
		// tenants' models
		tenantModelsFileMap = getTenantModelsFileMap();
		
		// tenants' categories
		tenantCategoriesFileMap = getTenantCategoriesFileMap();
	}

	/**
	 * Paths are plain concatenations joined by File.separator; for example, a base of "/data"
	 * gives "/data/user_provisioning".
	 */
	private String getUserDirPath() 
	{
		return provisioningModelDirectory + File.separator + USER_PROVISIONING_FOLDER; 
	}

	private String getSystemDirPath() 
	{
		return provisioningModelDirectory + File.separator + PROVISIONING_FOLDER; 
	}
	
	/**
	 * For example, a base of "/data" gives "/data/provisioning/models.txt".
	 */
	private String getSystemModelsFilePath() 
	{
		return getSystemDirPath() + File.separator + PROVISIONING_MODELS_FILE; 
	}
	
	private String getSystemCategoriesFilePath()
	{
		return getSystemDirPath() + File.separator + PROVISIONING_CATEGORIES_FILE; 
	}
	
	private String getUserModelsFilePath() 
	{
		return getUserDirPath() + File.separator + PROVISIONING_MODELS_FILE; 
	}

	private String getUserCategoriesFilePath()
	{
		return getUserDirPath() + File.separator + PROVISIONING_CATEGORIES_FILE; 
	}

	/**
	 * Treats each immediate subdirectory of the user folder as a tenant, makes sure it holds a
	 * models.txt (creating an empty one when absent), and maps the tenant name to that File. The
	 * File is mapped even if its creation failed. The result is null, not an empty map, when there
	 * are no subdirectories.
	 */
	private HashMap<String, File> getTenantModelsFileMap()
	{
		HashMap<String, File> map = null;
		
		String userDirPath = getUserDirPath();
		File userDir = new File(userDirPath);
		// File.list returns null when the path is not a directory or cannot be read, which the
		// null check below handles.
		String[] files = userDir.list(DirectoryFileFilter.INSTANCE);
		
		if(logger.isDebugEnabled()) logger.debug("getTenantModelsFileMap: tenants number = " + (files == null ? 0 : files.length));
		if(files != null && files.length > 0)
		{
			for(int i = 0; i < files.length; i++)
			{
				String tenant = files[i];
				String tenantDirPath = userDirPath + File.separator + tenant;
				String tenantModelFileName = tenantDirPath + File.separator + PROVISIONING_MODELS_FILE;
				
				if(logger.isDebugEnabled()) logger.debug("tenantModelsFile.createNewFile: tenantModelFileName=" + tenantModelFileName);
				File tenantModelsFile = new File(tenantModelFileName);
				if(!tenantModelsFile.exists())
				{
					try 
					{
						tenantModelsFile.createNewFile();
						if(logger.isDebugEnabled()) logger.debug("tenantModelsFile.createNewFile: " +  tenantModelsFile.getAbsolutePath());
					} 
					catch (IOException ioe) 
					{
						if(logger.isDebugEnabled()) logger.debug(Utils.getStackTrace(ioe));
					}
					
				}
				if(map == null) map = new HashMap<String, File>();
				map.put(tenant, tenantModelsFile);
			}
		}
		return map;
	}
	
	/**
	 * Runs the same subfolder scan as getTenantModelsFileMap, but for categories.txt, and also
	 * returns null when there are no tenants.
	 */
	private HashMap<String, File> getTenantCategoriesFileMap()
	{
		HashMap<String, File> map = null;
		
		String userDirPath = getUserDirPath();
		File userDir = new File(userDirPath);
		String[] files = userDir.list(DirectoryFileFilter.INSTANCE);
		
		if(logger.isDebugEnabled()) logger.debug("getTenantCategoriesFileMap: tenants number = " + (files == null ? 0 : files.length));
		if(files != null && files.length > 0)
		{
			for(int i = 0; i < files.length; i++)
			{
				String tenant = files[i];
				String tenantDirPath = userDirPath + File.separator + tenant;
				String tenantCategoriesFileName = tenantDirPath + File.separator + PROVISIONING_CATEGORIES_FILE;
				
				if(logger.isDebugEnabled()) logger.debug("tenantCategoriesFile.createNewFile: tenantCategoriesFileName=" + tenantCategoriesFileName);
				File tenantCategoriesFile = new File(tenantCategoriesFileName);
				if(!tenantCategoriesFile.exists())
				{
					try 
					{
						tenantCategoriesFile.createNewFile();
						if(logger.isDebugEnabled()) logger.debug("tenantCategoriesFile.createNewFile: " +  tenantCategoriesFile.getAbsolutePath());
					} 
					catch (IOException ioe) 
					{
						if(logger.isDebugEnabled()) logger.debug(Utils.getStackTrace(ioe));
					}
					
				}
				if(map == null) map = new HashMap<String, File>();
				map.put(tenant, tenantCategoriesFile);
			}
		}
		return map;
	}

	@Override
	public List<ProvisioningModel> getListBy(String tenantId) 
	{
		return null;
	}

	@Override
	public List<ProvisioningModel> getListBy(Map<String, String[]> parameters) 
	{
		return null;
	}


	/**
	 * Reads every level from disk on each call and appends the models in this order: system, user,
	 * then each tenant in HashMap key order. The combined list is then filtered and sorted. When
	 * exactly one model remains, it also receives the categoryAsString of the merged category that
	 * ProvisioningCategoryDao finds for its level, tenant and name. The result is null when
	 * nothing was read, or when no model matches a non-empty criteria list.
	 */
	@Override
	public List<ProvisioningModel> getListByFilter(List<Criteria> criteria) 
	{
		List<ProvisioningModel> provisioningModels = null;
		List<ProvisioningModel> userProvisioningModels = null;
		// getModelsFromFile returns a fresh ArrayList, so appending the other levels to it changes
		// no shared state.
		provisioningModels = getModelsFromFile(systemModelsFile, Level.SYSTEM, null);
		userProvisioningModels = getModelsFromFile(userModelsFile, Level.USER, null);
		if(userProvisioningModels != null)
		{
			if(provisioningModels != null)
				provisioningModels.addAll(userProvisioningModels);
			else
				provisioningModels = userProvisioningModels;
		}
		
		List<ProvisioningModel> tenantProvisioningModels;
		if(tenantModelsFileMap != null && tenantModelsFileMap.size() > 0)
		{
			for(String tenant: tenantModelsFileMap.keySet())
			{
				if(logger.isDebugEnabled()) logger.debug("getListByFilter: tenant" + tenant);
				File tenantModelsFile = tenantModelsFileMap.get(tenant);
				if(logger.isDebugEnabled()) logger.debug("getListByFilter: tenantModelsFile=" + tenantModelsFile.getAbsolutePath());
				tenantProvisioningModels = getModelsFromFile(tenantModelsFile, Level.TENANT, tenant);
				if(tenantProvisioningModels != null)
				{
					if(provisioningModels != null)
						provisioningModels.addAll(tenantProvisioningModels);
					else
						provisioningModels = tenantProvisioningModels;
				}
			}
		}
		
		
		// With null or empty criteria, the combined list is returned unchanged.
		List<ProvisioningModel> filteredList = applyCriteria(provisioningModels, criteria);
		
		if(logger.isDebugEnabled()) logger.debug("getListByFilter: filteredList: size=" + (filteredList == null ? "null" : filteredList.size()));
		
		if(filteredList != null)
		{
			if(logger.isDebugEnabled()) logger.debug("getListByFilter: filteredList: size=" + filteredList.size());
			// The sort reorders filteredList in place.
			Collections.sort(filteredList,  new ProvisioningModelComparator());
			
			if(filteredList.size() == 1)
			{
				ProvisioningModel pm = filteredList.get(0);
				
				// A new category DAO is built per call over the same base directory and Gson.
				ProvisioningCategoryDao dao = new ProvisioningCategoryDao(provisioningModelDirectory, getGson());
				ProvisioningCategory category = dao.getMergedCategoryByPhone(pm.getLevel(), pm.getTenant(), pm.getName());
				if(category != null) pm.setCategoryAsString(category.getCategoryAsString());
			}
		}
		else
		{
			if(logger.isDebugEnabled()) logger.debug("getListByFilter: filteredList is null");
		}
		
		return filteredList;
	}
	
    /**
     * Keeps the models for which isMeetCriteriaList returns true, in their original order. It
     * returns null rather than an empty list when none match or the input is empty.
     */
    private List<ProvisioningModel> applyCriteria(List<ProvisioningModel> provisioningModels, List<Criteria> criteria)
    {
    	if(criteria == null || criteria.size() == 0) return provisioningModels;
    	
    	List<ProvisioningModel> filteredList = null;
    	    	
    	if(provisioningModels != null && provisioningModels.size() > 0)
    	{
    		for(ProvisioningModel provisioningModel: provisioningModels)
    		{
    			if(provisioningModel.isMeetCriteriaList(criteria))
    			{
    				if(filteredList == null) filteredList = new ArrayList<ProvisioningModel>();
    				filteredList.add(provisioningModel);
    			}
    		}
    	}
    	return filteredList;
    }
    

	/**
	 * Used by getListByFilter. The key compared is the name and the order number joined into one
	 * string, so ordering is lexicographic on that combined string.
	 */
	private class ProvisioningModelComparator implements Comparator<ProvisioningModel>
	{
		/**
		 * Orders models by name, then by level order num.
		 */
		@Override
		public int compare(ProvisioningModel o1, ProvisioningModel o2) {
			// For example, name "X" with order number 1 gives "X1", which sorts before "X2" for
			// the same name at order 2.
			String name1 = o1.getName() + o1.getLevel().getOrderNum();
			String name2 = o2.getName() + o2.getLevel().getOrderNum();
			return name1.compareTo(name2);
		}

		@Override
		public boolean equals(Object obj) {
			return super.equals(obj);
		}
	}
	
	/**
	 * Used by getCategoryRef, with the same name-plus-order-number string key.
	 */
	private class ProvisioningCategoryComparator implements Comparator<ProvisioningCategory>
	{
		/**
		 * Orders categories by name, then by level order num.
		 */
		@Override
		public int compare(ProvisioningCategory o1, ProvisioningCategory o2) {
			String name1 = o1.getName() + o1.getLevel().getOrderNum();
			String name2 = o2.getName() + o2.getLevel().getOrderNum();
			return name1.compareTo(name2);
		}

		@Override
		public boolean equals(Object obj) {
			return super.equals(obj);
		}
	}
	
	/**
	 * Parses the whole file with ini4j; a missing file, a malformed file or a read error is logged
	 * at debug level and yields null, so every caller must check for null. An Ini built from a
	 * File keeps that file, which lets storeIni call store() without arguments.
	 */
	private Ini getIniFromFile(File file)
	{
		Ini ini = null;
		try 
		{
			ini = new Ini(file);
		} catch (FileNotFoundException fnfe) 
		{
			if(logger.isDebugEnabled())	logger.debug(file.getAbsoluteFile() + "/" +  Utils.getStackTrace(fnfe));
		} 
		catch (InvalidFileFormatException iffe) 
		{
			if(logger.isDebugEnabled())	logger.debug(Utils.getStackTrace(iffe));
		}
		catch (IOException ioe) 
		{
			if(logger.isDebugEnabled())	logger.debug(Utils.getStackTrace(ioe));
		}
		
		return ini;
	}
	
	/**
	 * Returns true when the file for the instance's level and tenant holds a section with the same
	 * name. A tenant absent from the map gives false.
	 */
	public boolean isModelExist(ProvisioningModel instance)
	{
		Level level =  instance.getLevel();
		String tenant = instance.getTenant();
		String name = instance.getName();
		
		ProvisioningModel model = getModel(level, tenant, name);
		
		return model != null;
	}
	
	/**
	 * Resolves the file through getModelsFile, reads every model in it, and returns the first one
	 * whose name equals the given name exactly (case-sensitive), or null.
	 */
	private ProvisioningModel getModel(Level level, String tenant, String name)
	{
		ProvisioningModel result = null;
		
		File file = getModelsFile(level, tenant);
		if(file != null)
		{
			List<ProvisioningModel> list = getModelsFromFile(file, level, tenant);
			if(list != null && !list.isEmpty())
			{
				for(ProvisioningModel provisioningModel: list)
				{
					if(provisioningModel.getName().equals(name))
					{
						return provisioningModel;
					}
				}
			}
			
		}
		
		return result;
	}
	
	/**
	 * Each INI section becomes one model, built from that section and stamped with the given level
	 * and tenant. The result is null when the file cannot be read or has no sections.
	 */
	private List<ProvisioningModel> getModelsFromFile(File file, Level level, String tenant)
	{
		List<ProvisioningModel> provisioningModels= null;
		
		Ini ini = getIniFromFile(file);
		if(ini != null)
		{
			Set<String> models = ini.keySet();
			if(models != null && models.size() > 0)
			{
				for (Iterator<String> iterator = models.iterator(); iterator.hasNext();) 
				{
					String modelName = iterator.next();
					if(logger.isDebugEnabled()) logger.debug("getModelsFromFile: level=" + level.getValue() + " tenant=" + tenant + " modelName=" + modelName);
					Profile.Section section = ini.get(modelName);
					ProvisioningModel model = ProvisioningModel.createProvisioningModelFromIniSection(section, level, tenant);
					if(provisioningModels == null) provisioningModels = new ArrayList<ProvisioningModel>();
					if(logger.isDebugEnabled()) logger.debug("getModelsFromFile: model.getLabel()=" + model.getLabel());
					provisioningModels.add(model);
				}
			}
		}
		
		return provisioningModels;
	}
	

	@Override
	public ProvisioningModel getEntity(String pkValue) 
	{
		return null;
	}

	@Override
	public ProvisioningModel getEntity(Map<String, String[]> parameters) 
	{
		return null;
	}

	@Override
	public ProvisioningModel createEntity(String pkValue) 
	{
		return null;
	}

	@Override
	public ProvisioningModel insertEntity(ProvisioningModel t) 
	{
		return null;
	}
	
	/**
	 * Serves as both insert and update: it writes the section for the model's name into its
	 * level's file, stores the whole file, and then adds the phone to the category named in
	 * categoryAsString. A null level is treated as SYSTEM. For a tenant not yet in the map, it
	 * creates user_provisioning/<tenant>/models.txt and registers that file.
	 */
	@Override
	public ProvisioningModel updateEntity(ProvisioningModel provisioningModel) 
	{
		Level level = provisioningModel.getLevel();
		if(level == null) level = Level.SYSTEM;
		
		File modelsFile = systemModelsFile;
		if(level.equals(Level.USER)) 
		{
			 modelsFile = userModelsFile;
		}
		else if(level.equals(Level.TENANT))
		{
			String tenant = provisioningModel.getTenant();
			modelsFile = tenantModelsFileMap != null ? tenantModelsFileMap.get(tenant) : null;
			if(modelsFile == null)
			{
				//add
				String tenantDirPath = getUserDirPath() + File.separator + tenant; 
				File tenantDir = new File(tenantDirPath);
				// Tenants whose folder would resolve outside the user folder are refused, and the
				// model is returned without any write. For example, a tenant of "" resolves to the
				// user folder itself, which lacks the trailing separator the check requires, so it
				// is refused.
				if(!isInsideDirectory(new File(getUserDirPath()), tenantDir))
				{
					if(logger.isDebugEnabled()) logger.debug("updateEntity: tenant directory is outside of " + getUserDirPath() + ": " + tenantDirPath);
					return provisioningModel;
				}
				if(!tenantDir.exists())
				{
					// A failed mkdirs is only logged; createNewFile below then throws an
					// IOException, which is caught and logged.
					if(!tenantDir.mkdirs())
					{
						if(logger.isDebugEnabled()) logger.debug("updateEntity tenantDir.mkdirs(): false to create a " + tenantDirPath);
					}
				}
				String tenantModelFileName = tenantDirPath + File.separator + PROVISIONING_MODELS_FILE;
				modelsFile = new File(tenantModelFileName);
				if(!modelsFile.exists())
				{
					try 
					{
						if(!modelsFile.createNewFile())
						{
							if(logger.isDebugEnabled()) logger.debug("updateEntity modelsFile.createNewFile(): false to create a " + tenantModelFileName);
						}
						else
						{
							// The map is updated only when the file was created here, or when it
							// already existed (the else branch).
							if(tenantModelsFileMap == null) tenantModelsFileMap = new HashMap<String, File>();
							tenantModelsFileMap.put(tenant, modelsFile);
						}
					} 
					catch (IOException ioe) 
					{
						if(logger.isDebugEnabled()) logger.debug(Utils.getStackTrace(ioe));
					}
				}
				else
				{
					if(tenantModelsFileMap == null) tenantModelsFileMap = new HashMap<String, File>();
					tenantModelsFileMap.put(tenant, modelsFile);
				}
			}
			
		}
		
		// The file is re-read before writing, so the other sections in it are kept when the whole
		// file is stored again.
		Ini ini = getIniFromFile(modelsFile);
		ProvisioningModel.fillIniSectionFromProvisioningModel(ini, provisioningModel);
		try {
			ini.store(modelsFile);
		} catch (IOException e) {
			if(logger.isDebugEnabled()) logger.debug("updateEntity ini.store:" + Utils.getStackTrace(e));
			// A store failure is rethrown unchecked, so the category phone list is not touched for
			// an unsaved model.
			throw new RuntimeException("updateEntity: cannot store " + modelsFile.getName(), e);
		}
		
		String tenant = provisioningModel.getTenant();
		String phone = provisioningModel.getName();
		String categoryAsString = provisioningModel.getCategoryAsString();
		// The model's name is the phone added to the category, and this runs only after the model
		// file was stored.
		updateCategoryWithPhone(level,tenant,categoryAsString,phone,"add");
		return provisioningModel;
	}
	
	/**
	 * update Category when phone update (register or delete phone from category)
	 * @param level
	 * @param tenant
	 * @param categoryAsString (levelValue|tenant|name)
	 * @param phone 
	 * @param updateType ("add","remove")
	 */
	private void updateCategoryWithPhone(Level level,String tenant,
			String categoryAsString,String phone,String updateType){
		// Only the name part of categoryAsString is used; level and tenant come from the caller.
		// When the string does not split into three parts, categoryName stays null and is passed
		// on as is.
		String categoryName = null;
		
		String[] parts = ProvisioningCategory.getPartsFromCategoryAsString(categoryAsString);
		if (parts != null && parts.length == 3) {
			categoryName = parts[2];
		} else if (logger.isDebugEnabled()) {
			logger.debug("wrong categoryAsString format: categoryAsString="
					+ categoryAsString);
		}

		ProvisioningCategoryDao categoryDao = new ProvisioningCategoryDao(
				provisioningModelDirectory,this.getGson());
		ProvisioningCategory category = categoryDao.getCategoryOrCreate(level,tenant, categoryName);

		// The phone is matched by exact string. The loop stops at the first match, so for "remove"
		// only that first entry is dropped.
		boolean alreadyInList = false;
		List<CategoryPhone> phones = category.getPhones_list();
		if (phones != null && phones.size() > 0) {
			Iterator<CategoryPhone> iterator = phones.iterator();
			while (iterator.hasNext()) {
				CategoryPhone categoryPhone = iterator.next();
				if (categoryPhone.getPhone().equals(phone)) {
					alreadyInList = true;
					if ("remove".equals(updateType)) 
						iterator.remove();
					break;
				}
			}
			if (!alreadyInList) {
				if ("add".equals(updateType)) 
					phones.add(category.new CategoryPhone(level, tenant, phone));
			}

		} else {
			// A category with no phones gets a fresh list, which stays empty for "remove".
			phones = new ArrayList<CategoryPhone>();
			if ("add".equals(updateType)) 
				phones.add(category.new CategoryPhone(level, tenant, phone));
		}
		category.setPhones_list(phones);

		// Since && binds tighter than ||, the category is stored only when its list changed: a new
		// phone was added, or a listed phone was removed. Adding a phone that is already listed,
		// or removing an absent one, writes nothing.
		if (!alreadyInList && "add".equals(updateType) || alreadyInList && "remove".equals(updateType)) 
			categoryDao.updateEntity(category);

	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The appended separator stops a sibling such
	 * as "user_provisioning2" from counting as inside "user_provisioning", and also keeps the base
	 * folder itself from counting. An I/O error gives false.
	 */
	private boolean isInsideDirectory(File baseDir, File file)
	{
		try
		{
			String basePath = baseDir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		}
		catch (IOException ioe)
		{
			if(logger.isDebugEnabled()) logger.debug(Utils.getStackTrace(ioe));
			return false;
		}
	}

	/**
	 * A null level counts as SYSTEM. TENANT gives null when the map is null or the tenant is not
	 * in it.
	 */
	private File getModelsFile(Level level, String tenant)
	{
		if(level == null) level = Level.SYSTEM;
	
		File modelsFile = null;
		if(level.equals(Level.SYSTEM)) 
			modelsFile = systemModelsFile;
		else if(level.equals(Level.USER)) 
			modelsFile = userModelsFile;
		else if(level.equals(Level.TENANT))
			modelsFile = tenantModelsFileMap != null ? tenantModelsFileMap.get(tenant) : null;
		
		return modelsFile;
	}
	
	/**
	 * Maps a level to its categories file in the same way as getModelsFile.
	 */
	private File getCategoriesFile(Level level, String tenant)
	{
		if(level == null) level = Level.SYSTEM;
	
		File categoriesFile = null;
		if(level.equals(Level.SYSTEM)) 
			categoriesFile = systemCategoriesFile;
		else if(level.equals(Level.USER)) 
			categoriesFile = userCategoriesFile;
		else if(level.equals(Level.TENANT))
			categoriesFile = tenantCategoriesFileMap.get(tenant);
		
		return categoriesFile;
	}
	
	/**
	 * Deletes provisioning template(s) and updates categories.
	 * 
	 * @param pkValue - commas separated list of provisioning templates (in format <level>:<tenant>:<name>)
	 */
	@Override
	public ProvisioningModel deleteEntity(String pkValue) 
	{
		if(pkValue != null && !pkValue.isEmpty())
		{
			String[] deleteArr = pkValue.split(DELETE_LIST_SEPARATOR);
			
			// sort to analyze move to following level (or tenant)
			if(deleteArr != null && deleteArr.length > 0)
			{
				// Sorting puts entries that share a level:tenant prefix next to each other, so
				// each run of them loads and stores its file once. For example,
				// "USER::a,SYSTEM::b,USER::c" becomes SYSTEM::b, USER::a, USER::c, which means two
				// loads.
				Arrays.sort(deleteArr);
			}
			
			File modelsFile = null;
			Ini ini = null;
			String old_level = "";
			String old_tenant = "";
			for(int i = 0; i < deleteArr.length; i++)
			{
				//Format: level:tenant:name
				String[] ltn = deleteArr[i].split(":");
				String sLevel = ltn[0];
				// An empty level defaults to SYSTEM. Any other value must match a Level constant
				// name, or valueOf throws IllegalArgumentException.
				if(sLevel == null || sLevel.isEmpty()) sLevel = "SYSTEM";
				Level level = Level.valueOf(sLevel);
				String tenant = ltn[1];
				String name = ltn[2];
				
				// When the level or tenant changes, the INI edited so far is written before the
				// next file is loaded. storeIni ignores the initial null.
				if(!old_level.equals(sLevel) || !old_tenant.equals(tenant))
				{
					old_level = sLevel;
					old_tenant = tenant;
					storeIni(ini);
					modelsFile = getModelsFile(level, tenant);
					ini = getIniFromFile(modelsFile);
				}
				
					
				// Removes the section with that name; an absent name leaves the INI unchanged.
				ini.remove(name);
				
				// The deleted name is removed from the phone list of every category at the same
				// level and tenant. Only categories that listed it are written.
				ProvisioningCategoryDao categoryDao = new ProvisioningCategoryDao(provisioningModelDirectory,this.getGson());
				List<ProvisioningCategory> list = categoryDao.getCategories(level, tenant);
				if (list != null) {
					for (ProvisioningCategory provisioningCategory : list) {
						String categoryAsString = provisioningCategory.getCategoryAsString();
						updateCategoryWithPhone(level, tenant, categoryAsString, name, "remove");
					}
				}
			}
			// Writes the last group, which the loop leaves unsaved.
			storeIni(ini);
		}
		// The returned model carries only a name, set to the whole pkValue; for example,
		// "USER::a,USER::c".
		ProvisioningModel provisioningModel = new ProvisioningModel();
		provisioningModel.setName(pkValue);
		return provisioningModel;
	}
	
	/**
	 * A null INI is ignored. Otherwise the INI is written back to the file it was loaded from, and
	 * an I/O failure is rethrown unchecked, so the entries left in deleteEntity are not processed.
	 */
	private void storeIni(Ini ini)
	{
		if(ini != null)
		{
			try 
			{
				ini.store();
			} catch (IOException ioe) 
			{
				if(logger.isDebugEnabled()) logger.debug(Utils.getStackTrace(ioe));
				throw new RuntimeException("storeIni: cannot store " + ini.getFile(), ioe);
			}
		}
	}


	@Override
	public void deleteDetails(String pkValue) 
	{
	}

	@Override
	public void insertDetails(ProvisioningModel t, String pkValue) 
	{
	}

	@Override
	public void setDetailIdsAsCSV(ProvisioningModel t, List<List<String>> details) 
	{
	}
	
	/**
	 * Reads the "category" parameter as level|tenant|name, loads the merged category through
	 * ProvisioningCategoryDao, and returns one Ref per configuration file of the requested type.
	 * It returns an empty list when the parameter is absent or empty. The "type" parameter must
	 * name a ProvisioningCfgfileType constant.
	 */
	public List<Ref> getConfigFileReferences(Map<String, String[]> parameters) 
    {
    	List<Ref> result = new ArrayList<Ref>();
    	
    	
    	String refObject = Utils.getParameterAsString(parameters, "object");
    	String category = Utils.getParameterAsString(parameters, "category");
    	String typeAsString = Utils.getParameterAsString(parameters, "type");
    	
    	if(logger.isDebugEnabled()) logger.debug("ProvisioningModelDao.getConfigFileReferences: refObject=" + refObject + " category=" + category + " type=" + typeAsString);
    	Level level = null;
    	String sLevel = null;
    	String tenant = null;
    	String categoryName = null;
    	if(category != null && !category.isEmpty())
    	{
    		
    		// The pipe is escaped because split takes a regular expression; a bare "|" would split
    		// between every character.
    		String[] parts = category.split("\\|");
	    	if(parts != null && parts.length == 3)
	    	{
	    		sLevel = parts[0];
	    		// When the value does not have three parts, level, tenant and categoryName stay
	    		// null and are passed on as they are.
	    		level = Level.valueOf(sLevel);
	    		tenant = parts[1];
	    		categoryName = parts[2];
	    	}
	    	
    		ProvisioningCategory provisioningCategory = new ProvisioningCategoryDao(provisioningModelDirectory, getGson()).getMergedCategory(level, tenant, categoryName);
    		
    		ProvisioningCfgfileType type = ProvisioningCfgfileType.valueOf(typeAsString);
    		List<CategoryConffile> files =  provisioningCategory.getConffileListByType(type);
    		if(files != null && files.size() > 0)
    		{
    			for(int j = 0; j < files.size(); j++)
    			{
    				Ref ref = createRef(files.get(j).getLevel(), files.get(j).getTenant(), files.get(j).getConffile());
    				if(ref != null) result.add(ref);
    			}
    		}
    	}
    	
    	return result;
    }

	/**
	 * Returns list of hierarchical provisioning configuration file
	 * 
	 */
    public List<Ref> getReferences(Map<String, String[]> parameters) 
    {
    	// Lists regular files in the system folder, then in the user folder, then in each tenant
    	// subfolder; the subfolders themselves are read only as tenant names. Within each folder,
    	// the order is whatever File.list returns. createRef drops every models.txt entry.
    	List<Ref> result = new ArrayList<Ref>();
    	
    	String refObject = Utils.getParameterAsString(parameters, "object");
    	if(logger.isDebugEnabled()) logger.debug("ProvisioningModelDao.getReferences: refObject=" + refObject);
    	String[] files = null;
    	
    	String systemDirPath = getSystemDirPath();
    	File systemDir = new File(systemDirPath);
    	files = systemDir.list(FileFileFilter.FILE);
    	if(files != null && files.length > 0)
    	{
    		for(int i = 0; i < files.length; i++)
    		{
    			Ref ref = createRef(Level.SYSTEM, null, files[i]);
    			if(ref != null) result.add(ref);
    		}
    	}
    	
    	String userDirPath = getUserDirPath();
    	File userDir = new File(userDirPath);
    	files = userDir.list(FileFileFilter.FILE);
    	if(files != null && files.length > 0)
    	{
    		for(int i = 0; i < files.length; i++)
    		{
    			Ref ref = createRef(Level.USER, null, files[i]);
    			if(ref != null) result.add(ref);
    		}
    	}
    	
    	String[] dirs = userDir.list(DirectoryFileFilter.INSTANCE);
    	if(dirs != null && dirs.length > 0)
    	{
    		for(int i = 0; i < dirs.length; i++)
    		{
    			String tenant = dirs[i];
    			
    			String tenantDirPath = userDirPath + File.separator + tenant;
    			File tenantDir = new File(tenantDirPath);
    			files = tenantDir.list(FileFileFilter.FILE);
    			if(files != null && files.length > 0)
    			{
    				for(int j = 0; j < files.length; j++)
    				{
    					Ref ref = createRef(Level.TENANT, tenant, files[j]);
    					if(ref != null) result.add(ref);
    				}
    			}
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Returns null for models.txt. Otherwise the key is level value, tenant and file name joined
     * by "|", with a tenant of null, "null" or "" written as "null". The value is the bare file
     * name; for example, TENANT, "t1", "a.cfg" gives the TENANT value followed by "|t1|a.cfg".
     */
    private Ref createRef(Level level, String tenant, String fileName)
    {
    	if(PROVISIONING_MODELS_FILE.equals(fileName)) return null;
		
		Ref ref = null;
		String k = "";
		String v = "";
		String colorPrefix = "";
		
		if(Level.USER.equals(level))
		{
			colorPrefix = "<span style='color:#d64949;'>";
		}
		else if(Level.TENANT.equals(level))
		{
			colorPrefix = "<span style='color:#287fd6;'>";
		}
		String colorSuffix = "</span>";
		
		if(tenant == null || "null".equals(tenant) || "".equals(tenant))
		{
			k = level.getValue() + "|" + "null" + "|" + fileName;
			v = fileName;
		}
		else
		{
			k = level.getValue() + "|" + tenant + "|" + fileName;
			v = fileName;
		}
		
		ref = new Ref(k, v);
		
		return ref;
    }

    /**
     * Builds one category per INI section, stamped with the given level and tenant and parsed with
     * this DAO's Gson. It returns null when the file cannot be read or has no sections.
     */
    private List<ProvisioningCategory> getCategoriesFromFile(File file, Level level, String tenant)
	{
		List<ProvisioningCategory> categories= null;
		
		Ini ini = getIniFromFile(file);
		if(ini != null)
		{
			Set<String> categoryNames = ini.keySet();
			if(categoryNames != null && categoryNames.size() > 0)
			{
				for (Iterator<String> iterator = categoryNames.iterator(); iterator.hasNext();) 
				{
					String categoryName = iterator.next();
					if(logger.isDebugEnabled()) logger.debug("getCategoriesFromFile: level=" + level.getValue() + " tenant=" + tenant + " categoryName=" + categoryName);
					Profile.Section section = ini.get(categoryName);
					ProvisioningCategory category = ProvisioningCategory.createProvisioningCategoryFromIniSection(section, level, tenant,getGson());
					if(categories == null) categories = new ArrayList<ProvisioningCategory>();
					categories.add(category);
				}
			}
		}
		
		return categories;
	}
    
    /**
     * Returns the first category in the merged list whose name equals categoryName exactly, or
     * null. categoryName must not be null.
     */
    private ProvisioningCategory getMergedCategory(Level level, String tenant, String categoryName)
    {
    	ProvisioningCategory result = null;
    	List<ProvisioningCategory> list = getMergedCategoriesBy(level, tenant);
    	if(list != null && list.size() > 0)
    	{
    		for(ProvisioningCategory provisioningCategory: list)
    		{
    			if(categoryName.equals(provisioningCategory.getName()))
    			{
    				result = provisioningCategory;
    				break;
    			}
    		}
    	}
    	return result;
    }
    
    /**
     * Merge list of ProvsioningCategories for the specified tenant
     * 
     * @param level
     * @param tenant
     * @return List<ProvisioningCategory> - system level categories, merged with the user level ones for level USER or TENANT,
     * 			   and with the tenant's ones for level TENANT; empty list if no categories defined
     */
    private List<ProvisioningCategory> getMergedCategoriesBy(Level level, String tenant)
    {
    	List<ProvisioningCategory> categories = null;
    	
    	File categoriesFile = systemCategoriesFile;
		List<ProvisioningCategory> systemLevelCategories = getCategoriesFromFile(categoriesFile, Level.SYSTEM, null);
		// An unreadable or empty system file becomes an empty list, so the method never returns
		// null.
		if(systemLevelCategories == null) systemLevelCategories = new ArrayList<ProvisioningCategory>();
    	categories = systemLevelCategories;// set the system model list
    	
    	
    	// The level must not be null. User categories are merged in only when the user file yields
    	// at least one.
    	if(level.equals(Level.USER) || level.equals(Level.TENANT))
    	{
    		categoriesFile = userCategoriesFile;
    		List<ProvisioningCategory> userLevelCategories = getCategoriesFromFile(categoriesFile, Level.USER, null);
    		if(userLevelCategories != null && userLevelCategories.size() > 0)
    		{
    			categories = ProvisioningCategory.mergeCategoriesLists(systemLevelCategories,userLevelCategories);
    		}
    	}
    	
    	// Tenant categories are merged onto the result so far, which is the system list or the
    	// system and user merge.
    	if(level.equals(Level.TENANT))
    	{
    		if(tenant != null && !tenant.isEmpty())
    		{
    			// A tenant missing from the map, or a null map, skips the tenant merge.
    			categoriesFile = tenantCategoriesFileMap != null ? tenantCategoriesFileMap.get(tenant) : null;
    			if(categoriesFile != null)
    			{
    				List<ProvisioningCategory> tenantLevelCategories = getCategoriesFromFile(categoriesFile, Level.TENANT, tenant);
    	    		if(tenantLevelCategories != null && tenantLevelCategories.size() > 0)
    	    		{
    	    			categories = ProvisioningCategory.mergeCategoriesLists(categories,tenantLevelCategories);
    	    		}
    			}
    		}
    		
    	}
    	
    	
    	return categories;
    }
    
    /**
     * The "level" parameter must name a Level constant. The merged categories for that level and
     * tenant are sorted and turned into one Ref each.
     */
    public List<Ref> getCategoryRef(Map<String, String[]> parameters) 
    {
    	List<Ref> result = new ArrayList<Ref>();
    	String level = Utils.getParameterAsString(parameters, "level");
    	String tenant = Utils.getParameterAsString(parameters, "tenant");
    	
    	List<ProvisioningCategory> categories = getMergedCategoriesBy(Level.valueOf(level), tenant);
    	
    	//sort categories
    	if(categories != null) Collections.sort(categories, new ProvisioningCategoryComparator());
    	for(ProvisioningCategory provisioningCategory: categories)
		{
			Ref ref = createCategoryRef(provisioningCategory);
			result.add(ref);
		}
    	
    	return result;
    }
    
    /**
     * The key has the same level|tenant|name form as createRef, again with an empty tenant written
     * as "null". The value is an HTML label: a coloured span for USER and TENANT, then the
     * HTML-escaped name, the escaped tenant when there is one, and the level value, separated by
     * REF_HTML_SEPARATOR.
     */
    private Ref createCategoryRef(ProvisioningCategory category)
    {
    	Ref ref = null;
		String k = "";
		String v = "";
		Level level = category.getLevel();
		String tenant = category.getTenant();
		String categoryName = category.getName();
		
		String colorPrefix = "";
		
		if(Level.USER.equals(level))
		{
			colorPrefix = "<span style='color:#d64949;'>";
		}
		else if(Level.TENANT.equals(level))
		{
			colorPrefix = "<span style='color:#287fd6;'>";
		}
		String colorSuffix = "</span>";
		
		if(tenant == null || "null".equals(tenant) || "".equals(tenant))
		{
			k = level.getValue() + "|" + "null" + "|" + categoryName;
			v = colorPrefix + ProvisioningCategoryDao.escapeHtml(categoryName) + REF_HTML_SEPARATOR + level.getValue() + colorSuffix;
		}
		else
		{
			k = level.getValue() + "|" + tenant + "|" + categoryName;
			v = colorPrefix + ProvisioningCategoryDao.escapeHtml(categoryName) + REF_HTML_SEPARATOR + ProvisioningCategoryDao.escapeHtml(tenant) + REF_HTML_SEPARATOR + level.getValue() + colorSuffix;
		}
		
		ref = new Ref(k, v);
		
		return ref;
    }

	/**
	 * This Gson, supplied at construction, is passed to every ProvisioningCategoryDao created here
	 * and to category parsing.
	 */
	public Gson getGson() {
		return gson;
	}

}
