/*
 * Reads and writes provisioning categories kept as INI sections in categories.txt files on three
 * levels: one system file, one user file and one file per tenant subdirectory of the user folder.
 * The constructor builds this directory layout and the system and user files, then scans tenant
 * subdirectories into a tenant-to-file map that updateEntity can extend later. Listing, lookup and
 * merge methods load a file through getIniFromFile and turn each section into a
 * ProvisioningCategory tagged with its level and tenant. Deletion cascades from system to user and
 * tenant levels, removing linked phones and configuration files through ProvisioningModelDao and
 * ProvisioningCfgfileDao before dropping the section and storing the file.
 */
package com.aldaro.pbx.cc.server.manager.provisioningModel;

import com.google.gson.Gson;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.log4j.Logger;
import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;
import org.ini4j.Profile;

public class ProvisioningCategoryDao implements EntityDao<ProvisioningCategory>
{
    public static Logger logger = Logger.getLogger(ProvisioningCategoryDao.class);
    public static final String PROVISIONING_FOLDER = "provisioning";
    public static final String USER_PROVISIONING_FOLDER = "user_provisioning";
    public static final String PROVISIONING_CATEGORIES_FILE = "categories.txt";
    
    /**
     * Splits the comma separated "level:tenant:name" entries passed to deleteEntity.
     */
    public static final String DELETE_LIST_SEPARATOR = ",";
    /**
     * Placed between name, tenant and level in the HTML label of each category ref.
     */
    public static final String REF_HTML_SEPARATOR = "&nbsp;&nbsp;|&nbsp;&nbsp;";

    /**
     * Root under which the "provisioning" and "user_provisioning" folders live.
     */
    private String provisioningModelDirectory;
    private Ini  categoriesAsIni;
    private File systemCategoriesFile;
    private File userCategoriesFile;
    /**
     * Tenant name to its categories file; stays null until at least one tenant directory is found
     * or created by updateEntity.
     */
    private HashMap<String, File> tenantCategoriesFileMap;
    private Gson gson;

    public ProvisioningCategoryDao( String provisioningModelDirectory, Gson gson)
    {
        this.gson                       = gson;
        this.provisioningModelDirectory = provisioningModelDirectory;
        categoriesAsIni                 = new Ini();
        
        
        // Directories and empty files are created up front so later loads find a file on each
        // fixed level; creation failures are only logged at debug level and construction still
        // completes.
        File systemDir = new File( getSystemDirPath());
        if ( !systemDir.exists() )
        {
        	systemDir.mkdirs();
        }
        
        systemCategoriesFile = new File( getSystemCategoriesFilePath());
        if ( !systemCategoriesFile.exists() )
        {
            try
            {
                systemCategoriesFile.createNewFile();
            }
            catch (IOException ioe)
            {
                if (logger.isDebugEnabled())
                    logger.debug( Utils.getStackTrace( ioe));
            }
        }
        
        
        
        File userDir = new File( getUserDirPath());
        if ( !userDir.exists() )
        {
        	userDir.mkdirs();
        }
        
        userCategoriesFile = new File(getUserCategoriesFilePath());
        if ( !userCategoriesFile.exists() )
        {
            try
            {
                userCategoriesFile.createNewFile();
            }
            catch (IOException ioe)
            {
                if (logger.isDebugEnabled())
                    logger.debug( Utils.getStackTrace( ioe));
            }
        }
        // Runs after the user directory exists, since tenants are the subdirectories of that
        // directory.
        tenantCategoriesFileMap = createTenantCategoriesFileMap();
    }

    
    private String getUserDirPath()
    {
    	return provisioningModelDirectory + File.separator + USER_PROVISIONING_FOLDER;
    }
    
    private String getSystemDirPath()
    {
    	return provisioningModelDirectory + File.separator +PROVISIONING_FOLDER;
    }
    
    private String getSystemCategoriesFilePath()
    {
    	return getSystemDirPath() + File.separator + PROVISIONING_CATEGORIES_FILE;
    }
    
    private String getUserCategoriesFilePath()
    {
    	return getUserDirPath() + File.separator + PROVISIONING_CATEGORIES_FILE;
    }

    
    /**
     * Treats each subdirectory name of the user folder as a tenant, creates its categories.txt
     * when absent and maps the tenant to that file. Returns null rather than an empty map when
     * there are no subdirectories or the folder cannot be listed, so every reader of the map
     * checks for null first.
     */
    private HashMap<String, File> createTenantCategoriesFileMap()
    {
        HashMap<String, File> map = null;
        
        String userDirPath = getUserDirPath();
        
        File userDir = new File(userDirPath);
        // The directory filter keeps plain files such as the user-level categories.txt out of the
        // tenant list.
        String[] files = userDir.list(DirectoryFileFilter.INSTANCE);
        if (logger.isDebugEnabled())
        {
            logger.debug("getTenantCategoriesFileMap: tenants number = " + (files == null ? "null" : files.length));
        }
        
        if ((files != null) && (files.length > 0))
        {
            for (int i=0; i<files.length; i++)
            {
                String tenant = files[i];
                String tenantDirPath = userDirPath + File.separator + tenant;
                
                String tenantCategoriesFileName = tenantDirPath + File.separator + PROVISIONING_CATEGORIES_FILE;
                
                if (logger.isDebugEnabled())
                    logger.debug("tenantCategoriesFile.createNewFile: tenantCategoriesFileName=" + tenantCategoriesFileName);
                File tenantCategoriesFile = new File( tenantCategoriesFileName);
                if ( !tenantCategoriesFile.exists() )
                {
                    try
                    {
                        tenantCategoriesFile.createNewFile();
                        if (logger.isDebugEnabled())
                            logger.debug("tenantCategoriesFile.createNewFile: " + tenantCategoriesFile.getAbsolutePath());
                    }
                    catch (IOException ioe)
                    {
                        if (logger.isDebugEnabled())
                            logger.debug( Utils.getStackTrace( ioe));
                    }            
                }
                
                if (map==null)
                {
                    map = new HashMap<String, File>();
                }
                
                // The file is mapped even when createNewFile failed, so a later read of it goes
                // through getIniFromFile, which yields null for a missing file.
                map.put(tenant, tenantCategoriesFile);
                    
            }
        }
        
        return map;
    }

    
    /**
     * Returns the key set of the tenant map, a view that reflects later additions made by
     * updateEntity, or null when no tenant is known.
     */
    public Set<String> getTenants()
    {
        Set<String> result = null;
        if (tenantCategoriesFileMap != null)
        {
                result = tenantCategoriesFileMap.keySet();
        }
        return result;
    }

    
    @Override
    public List<ProvisioningCategory> getListBy(String tenantId)
    {
        return null;
    }

    /**
     * True only when some criterion is named "multi" with value "1"; null or empty criteria give
     * false.
     */
    private boolean isMulti(List<Criteria> criteria) 
    {
    	boolean result = false;
    	if ( criteria != null && criteria.size() > 0 )
    	{
            for (Criteria cr: criteria)
            {
                if ("multi".equals(cr.getFieldName()) && "1".equals(cr.getValue()))
                {
                    return true;
                }
            }
    	}
        return result;
	}

	@Override
    public List<ProvisioningCategory> getListBy(Map<String, String[]> parameters)
    {
        return null;
    }
    
    /**
     * Always gathers system then user categories; tenant files are read only when the criteria ask
     * for "multi", in map iteration order. The combined list is then filtered and sorted, and null
     * is returned when nothing is found or nothing matches.
     */
    @Override
    public List<ProvisioningCategory> getListByFilter(List<Criteria> criteria)
    {
        List<ProvisioningCategory> provisioningCategories = null;
        List<ProvisioningCategory> userProvisioningCategories = null;
        
        provisioningCategories = getCategoriesFromFile( systemCategoriesFile, Level.SYSTEM, null);

        userProvisioningCategories = getCategoriesFromFile( userCategoriesFile, Level.USER, null);
        if (userProvisioningCategories!=null)
        {
        	if (provisioningCategories!=null)
        	{
        		// The system list is extended in place, so the result keeps the system entries
        		// first before sorting.
        		provisioningCategories.addAll( userProvisioningCategories);
        	}else
        	{
        		provisioningCategories = userProvisioningCategories;
        	}
        }
        
        
        if (isMulti(criteria) )
        {
			if (tenantCategoriesFileMap!=null && tenantCategoriesFileMap.size() > 0) 
			{

				for (String tenant: tenantCategoriesFileMap.keySet())
				{
					if (logger.isDebugEnabled()) 
					{
						logger.debug("getListByFilter: tenant" + tenant);
					}
					File tenantCategoriesFile = tenantCategoriesFileMap.get( tenant);
					if (logger.isDebugEnabled()) 
					{
						logger.debug("getListByFilter: tenantCategoriesFile=" + tenantCategoriesFile.getAbsolutePath());
					}
					List<ProvisioningCategory> tenantProvisioningCategories = getCategoriesFromFile( tenantCategoriesFile, Level.TENANT, tenant);
					if (tenantProvisioningCategories!=null)
					{
						if (provisioningCategories!=null)
						{
							provisioningCategories.addAll( tenantProvisioningCategories);
						}else
						{
							provisioningCategories = tenantProvisioningCategories;
						}
					}
					
		            
		        }
			}
        }
        
        List<ProvisioningCategory> filteredList = applyCriteria( provisioningCategories, criteria);
        
        if (logger.isDebugEnabled()) 
		{
			logger.debug("getListByFilter: filteredList: size=" + (filteredList==null?"null":filteredList.size()));
		}
        if (filteredList!=null)
        {
        	Collections.sort( filteredList, new ProvisioningCategoryComparator());
        }
        return filteredList;
        
    }

    /**
     * Without criteria the input list is returned as is, possibly null; otherwise a new list holds
     * the entries whose isMeetCriteriaList accepts every criterion given, and null means no entry
     * matched.
     */
    private List<ProvisioningCategory> applyCriteria( List<ProvisioningCategory> list, List<Criteria> criteria)
    {
    	if ( (criteria == null || criteria.size() == 0) )
    	{
    		return list;
    	}

    	List<ProvisioningCategory> filteredList = null;

		if ( list != null && list.size() > 0 )
		{
			for (ProvisioningCategory provisioningCategory : list)
			{
				if ( provisioningCategory.isMeetCriteriaList( criteria))
				{
					if (filteredList==null)
					{
						filteredList = new ArrayList<>();
					}
					filteredList.add( provisioningCategory);
				}
			}
    	}
		return filteredList;
    	
    }
    
    
	/**
	 * Orders by name with the level order number appended as text, so equal names sort SYSTEM,
	 * USER, TENANT: "Lobby" becomes "Lobby0", "Lobby1" and "Lobby2".
	 */
	private class ProvisioningCategoryComparator implements Comparator<ProvisioningCategory>
	{
		@Override
		public int compare(ProvisioningCategory o1, ProvisioningCategory o2)
		{
			String name1 = o1.getName() + o1.getLevel().getOrderNum();
			String name2 = o2.getName() + o2.getLevel().getOrderNum();
			return name1.compareTo( name2);
		}
		
		@Override
		public boolean equals(Object obj)
		{
			return super.equals(obj);
		}
		
	}
    
    
    
    /**
     * Loads a file as INI through ini4j; a missing file, a malformed file or any read error is
     * logged at debug level and gives null instead of an exception.
     */
    private Ini getIniFromFile(File file)
    {
        Ini ini= null;
        
        try 
        {
            ini = new Ini( file);
        }
        catch (FileNotFoundException fnfe)
        {
            if (logger.isDebugEnabled())
                logger.debug( file.getAbsoluteFile() + "/" + Utils.getStackTrace( fnfe));
        }
        catch (InvalidFileFormatException iffe)
        {
            if (logger.isDebugEnabled())
                logger.debug( Utils.getStackTrace( iffe));
        }
        catch (IOException ioe)
        {
            if (logger.isDebugEnabled())
                logger.debug( Utils.getStackTrace( ioe));
        }
        return ini;
        
    }
    
    
    @Override
    public ProvisioningCategory getEntity(String pkValue)
    {
        return null;
    }

    @Override
    public ProvisioningCategory getEntity(Map<String,String[]> parameters)
    {
        return null;
    }
    
    @Override
    public ProvisioningCategory createEntity(String pkValue)
    {
        return null;
    }

    @Override
    public ProvisioningCategory insertEntity(ProvisioningCategory t)
    {
        return null;
    }

    /**
     * Writes the category as a section into the file of its level, defaulting to SYSTEM when the
     * level is null. A tenant without a known file gets its directory and categories.txt created
     * first. Storing failures are rethrown as RuntimeException so the caller sees that nothing was
     * saved.
     */
    @Override
    public ProvisioningCategory updateEntity(ProvisioningCategory instance)
    {
    	Level level = instance.getLevel();
    	if (level==null)
    	{
    		level = Level.SYSTEM;
    	}
    	
    	File file = systemCategoriesFile;
    	if (level.equals(Level.USER))
    	{
    		file = userCategoriesFile;
    	}else
    	if (level.equals(Level.TENANT))
    	{
    		String tenant = instance.getTenant();
    		if (tenantCategoriesFileMap!=null)
    		{
    			// An unknown tenant yields null here, which sends control into the creation branch
    			// below.
    			file = tenantCategoriesFileMap.get( tenant);
    		}
    		if (file == null)
    		{
    			String tenantDirPath = getUserDirPath() + File.separator + tenant;
    			
    			File tenantDir = new File(tenantDirPath);
    			if ( !tenantDir.exists())
    			{
    				boolean mkdirs = tenantDir.mkdirs();
    				if (mkdirs == false)
    				{
    		            if (logger.isDebugEnabled())
    		                logger.debug( "updateEntity tenantDir.mkdirs(): false to create a " + tenantDirPath);
    				}
    			}
    			
    			String tenantFileName = tenantDirPath + File.separator + PROVISIONING_CATEGORIES_FILE;
				file = new File(tenantFileName);
				if (!file.exists())
				{
					try 
					{
						boolean createNewFile = file.createNewFile();
						if (createNewFile == false)
						{
				            if (logger.isDebugEnabled())
				                logger.debug( "updateEntity categoriesFile.createNewFile(): false to create a " + tenantFileName);
						}
						else
						{
							// The tenant is registered only when the file was newly created, so
							// later reads and merges for this tenant find the same file.
							if (tenantCategoriesFileMap==null)
							{
								tenantCategoriesFileMap = new HashMap<String, File>();
							}
							tenantCategoriesFileMap.put( tenant, file);
						}
					} 
					catch (IOException ioe)
					{
			            if (logger.isDebugEnabled())
			                logger.debug( Utils.getStackTrace( ioe));
					}
				}
    		}
    	}
    	// Loads the current contents first so that other sections of the file are kept when the
    	// whole file is written back.
    	Ini ini = getIniFromFile( file);
    	ProvisioningCategory.fillIniSectionFromProvisioningCategory( ini, instance);
    	try
		{
			ini.store( file);
		}
		catch (IOException e)
		{
            if (logger.isDebugEnabled())
                logger.debug( "updateEntity ini.store:" + Utils.getStackTrace( e));
            throw new RuntimeException( "updateEntity: cannot store " + file.getName(), e);
		}
        return instance;
    }

    
    /**
     * Maps a level, with null treated as SYSTEM, to its categories file. For TENANT it gives null
     * when no tenant map exists or the tenant is not in it.
     */
    private File getCategoriesFile(Level level, String tenant)
    {
		if (level==null)
    	{
    		level = Level.SYSTEM;
    	}
		
		File categoriesFile = null;
		if (level.equals( Level.SYSTEM))
		{
			categoriesFile = systemCategoriesFile;
		}else
		if (level.equals( Level.USER))
		{
			categoriesFile = userCategoriesFile;
		}else
		if (level.equals( Level.TENANT) && tenantCategoriesFileMap!=null)
		{
			categoriesFile = tenantCategoriesFileMap.get( tenant);
		}
		return categoriesFile;
    }
    
    // pkValue is a comma separated list of "level:tenant:name" entries
    @Override
    public ProvisioningCategory deleteEntity(String pkValue)
    {
        // A null or empty key skips all deletion but still returns an instance named with that
        // key.
        if ( pkValue != null && !pkValue.isEmpty())
        {
            String[] deleteArr = pkValue.split( DELETE_LIST_SEPARATOR);
            if (deleteArr!=null && deleteArr.length > 0 )
            {
            	// Sorting groups entries with the same level and tenant next to each other, so
            	// each file is loaded and stored once per group. Example:
            	// "USER:null:b,SYSTEM:null:a" is handled as "SYSTEM:null:a" first, then
            	// "USER:null:b".
            	Arrays.sort( deleteArr);
            }
            
            File file = null;
            Ini ini = null;
            String old_level  = "";
            String old_tenant = "";
            
        	for (int i = 0; i < deleteArr.length; i++)
          	{
          		// Each entry must carry three colon separated parts; tenant is the text "null" for
          		// system and user entries, and an empty level means SYSTEM.
          		String[] ltn = deleteArr[i].split(":");
          		String sLevel = ltn[0];
          		if ( sLevel == null || sLevel.isEmpty())
          		{
          			sLevel = "SYSTEM";
          		}
          		
          		String tenant = ltn[1];
          		String name = ltn[2];
          		
          		// On a change of level or tenant the previous file is stored before the next one
          		// is loaded; on the first entry ini is still null, so storeIni does nothing.
          		if ( !old_level.equals(sLevel) || !old_tenant.equals(tenant))
          		{
          			old_level = sLevel;
          			old_tenant = tenant;
          			storeIni(ini);
    				// Level.valueOf throws IllegalArgumentException for a name other than SYSTEM,
    				// USER or TENANT.
    				Level level = Level.valueOf( sLevel);
    				file = getCategoriesFile( level, tenant);
    				ini = getIniFromFile( file);
          		}
          		// The cascade loads and stores files on its own, including this entry's file; the
          		// section is then also removed from the ini held for this group, which is written
          		// when the group ends.
          		cascadeDeleteCategory( Level.valueOf(sLevel), tenant, name);
        		ini.remove( name);
        	}
        	// Writes the file of the last group, which the loop never reaches a change for.
        	storeIni(ini);
        }

        ProvisioningCategory instance = new ProvisioningCategory();
        instance.setName( pkValue);
        return instance;
    }

	/**
	 * A SYSTEM or USER category without a tenant, given as null or the text "null", is also
	 * removed from every known tenant; a SYSTEM category is also removed on USER level with the
	 * same tenant. The category on its own level is removed last.
	 */
	private void cascadeDeleteCategory( Level level, String tenant, String name) 
	{
		Set<String> tenants = getTenants();
		if ((Level.SYSTEM.equals(level) || Level.USER.equals(level)) && (tenant==null || "null".equals(tenant)) && tenants!=null && !tenants.isEmpty())
		{
			for (String t : tenants)
			{
				deleteCategory( Level.TENANT, t, name);
			}
		}
		
		if (Level.SYSTEM.equals(level))
		{
			deleteCategory( Level.USER, tenant, name);
		}
		deleteCategory( level, tenant, name);
	}

	/**
	 * Does nothing when the category is not found on that level. Otherwise it deletes the phones
	 * and configuration files the category lists, then removes its section from its own file and
	 * stores it.
	 */
	private void deleteCategory( Level level, String tenant, String categoryName) 
	{
	    ProvisioningCategory category = getCategory( level, tenant, categoryName);
	    if ( category == null)
	    {
	    	return;
	    }
	    
	    List<ProvisioningCategory.CategoryPhone> phonesList = category.getPhones_list();
	    if ( phonesList != null && !phonesList.isEmpty() )
	    {
    		// Builds the same "LEVEL:tenant:phone" comma separated key format that deleteEntity
    		// reads, e.g. "TENANT:acme:1001,USER:null:1002".
    		StringBuffer sb = new StringBuffer();
    		int i = 0;
	    	for (ProvisioningCategory.CategoryPhone categoryPhone : phonesList)
			{
	    		if ( i > 0)
	    		{
	    			sb.append( ",");
	    		}
	    		sb.append( categoryPhone.getLevel().getValue());
	    		sb.append( ":");
	    		sb.append( categoryPhone.getTenant());
	    		sb.append( ":");
	    		sb.append( categoryPhone.getPhone());
	    		i++;
			}
	    	String csvPhones = sb.toString();
	    	
	    	// A new DAO is built for each call, sharing this DAO's directory and Gson.
	    	ProvisioningModelDao modelDao = new ProvisioningModelDao(provisioningModelDirectory, getGson());
			modelDao.deleteEntity(csvPhones);
		
	    }
		
	    List<ProvisioningCategory.CategoryConffile> fileList = category.getCfgfileList();
	    if (fileList!=null && !fileList.isEmpty())
	    {
	    	ProvisioningCfgfileDao cfgfileDao = new ProvisioningCfgfileDao(provisioningModelDirectory, getGson());
	    	for (ProvisioningCategory.CategoryConffile categoryConffile : fileList)
			{
	    		cfgfileDao.deleteFile( categoryConffile.getLevel(), categoryConffile.getTenant(), categoryConffile.getConffile());
			}
	    }

	    // The file is reloaded here, after the phone and file deletions, rather than reusing any
	    // ini held by the caller.
	    File file = getCategoriesFile( level, tenant);
	    Ini ini= getIniFromFile( file);
	    ini.remove( categoryName);
	    storeIni(ini);
	}

	/**
	 * Writes the ini back to the file it was loaded from; null is ignored, and a write failure is
	 * rethrown as RuntimeException naming that file.
	 */
	private void storeIni(Ini ini)
	{
		if ( ini!=null)
    	{
            try
			{
				ini.store();
			}
			catch (IOException ioe)
			{
				if (logger.isDebugEnabled())
	                logger.debug( Utils.getStackTrace( ioe));
				throw new RuntimeException( "storeIni: cannot store " + ini.getFile(), ioe);
			}
    	}
	}
    
    @Override
    public void deleteDetails(String pkValue)
    {
    }

    @Override
    public void insertDetails(ProvisioningCategory t, String pkValue)
    {
    }

    @Override
    public void setDetailIdsAsCSV(ProvisioningCategory t, List<List<String>> details)
    {
    }
    
    /**
     * Each INI section becomes one category tagged with the given level and tenant. Returns null
     * when the file cannot be loaded or holds no sections, never an empty list.
     */
    private List<ProvisioningCategory> getCategoriesFromFile( File file, Level level, String tenant)
    {
        List<ProvisioningCategory> categories = null;
        
        Ini ini = getIniFromFile( file);
        
        if (ini!=null)
        {
            Set<String> set = ini.keySet();
            if (set!=null && set.size() > 0)
            {
                for (String categoryName : set)
                {
                    if (logger.isDebugEnabled())
                        logger.debug( "getCategoriesFromFile: level=" + level.getValue() + " tenant=" + tenant + " categoryName=" + categoryName);
                    
                    Profile.Section section = ini.get(categoryName);
                    ProvisioningCategory category = ProvisioningCategory.createProvisioningCategoryFromIniSection(section, level, tenant, getGson());
                    
                    if (categories == null)
                    {
                        categories = new ArrayList<ProvisioningCategory>();
                    }
                    categories.add(category);
                }
            }
            
        }
        
        return categories;
    }

    /**
     * Gives null when the level and tenant map to no file, as with an unknown tenant.
     */
    public List<ProvisioningCategory> getCategories(Level level, String tenant)
    {
    	List<ProvisioningCategory>list = null;
    	
    	File file = getCategoriesFile( level, tenant);
    	if (file!=null)
    	{
    		list = getCategoriesFromFile(file, level, tenant);
    	}
    	return list;
    }
    
	/**
	 * Looks only in the file of the entity's own level and tenant, not in merged levels.
	 */
	public boolean isCategoryExist(ProvisioningCategory entity)
	{
		Level level = entity.getLevel();
		String tenant = entity.getTenant();
		String categoryName = entity.getName();
		ProvisioningCategory category = getCategory( level, tenant, categoryName);
		return (category==null?false:true);
	}

	/**
	 * Exact, case sensitive name match within one level's file; null when the file or the name is
	 * absent.
	 */
	public ProvisioningCategory getCategory(Level level, String tenant, String categoryName)
    {
    	ProvisioningCategory entity = null;
        List<ProvisioningCategory>list = getCategories(level, tenant);
        if (list!=null)
        {
        	for (ProvisioningCategory provisioningCategory : list)
			{
				if ( provisioningCategory.getName().equals(categoryName))
				{
					entity = provisioningCategory;
					break;
				}
			}
        }
        return entity;
    }

	/**
	 * The created instance is only built in memory; nothing is written until updateEntity is
	 * called with it.
	 */
	public ProvisioningCategory getCategoryOrCreate(Level level, String tenant, String categoryName)
	{
		ProvisioningCategory result = getCategory(level, tenant, categoryName);
		if (result==null)
		{
			result = new ProvisioningCategory();
			result.setName(categoryName);
			result.setLevel(level);
			result.setTenant( tenant);
		}
		return result;
	}

    /**
     * Searches the merged view for the given level and returns the first category, in merged
     * order, listing a phone whose name equals phoneName exactly; null when none does.
     */
    public ProvisioningCategory getMergedCategoryByPhone(Level level, String tenant, String phoneName)
    {
        ProvisioningCategory entity = null;
    	List<ProvisioningCategory>list = getMergedCategoriesBy(level, tenant);
        if (list!=null && list.size()>0)
        {
        	for (ProvisioningCategory provisioningCategory : list)
			{
        		List<ProvisioningCategory.CategoryPhone> catPhones = provisioningCategory.getPhones_list();
        		if (catPhones!=null && catPhones.size()>0)
				{
					for (ProvisioningCategory.CategoryPhone categoryPhone : catPhones)
					{
						if ( categoryPhone.getPhone().equals( phoneName))
						{
							entity = provisioningCategory;
				    		return entity;
						}	
					}
				}
			}
        }
        return entity;
    }

    /**
     * Searches the merged view for the given level by exact category name; categoryName must not
     * be null since equals is called on it.
     */
    public ProvisioningCategory getMergedCategory(Level level, String tenant, String categoryName)
    {
        ProvisioningCategory result = null;
    	List<ProvisioningCategory>list = getMergedCategoriesBy(level, tenant);
        if (list!=null && list.size()>0)
        {
        	for (ProvisioningCategory provisioningCategory : list)
			{
				if ( categoryName.equals(provisioningCategory.getName()))
				{
					result = provisioningCategory;
					break;
				}
			}
        }
        return result;
    }

	/**
	 * Starts from the system categories, or an empty list when the system file has none, so the
	 * result is never null. USER and TENANT merge the user file on top of that; TENANT with a
	 * non-empty tenant also merges that tenant's file when one is mapped. Empty lists on a level
	 * are skipped rather than merged. The level must not be null.
	 */
	private List<ProvisioningCategory> getMergedCategoriesBy(Level level, String tenant)
	{
    	List<ProvisioningCategory> categories = null;
    	File categoriesFile = systemCategoriesFile;
        List<ProvisioningCategory> systemLevelCategories = getCategoriesFromFile( categoriesFile, Level.SYSTEM, null);
        if (systemLevelCategories==null)
        {
        	systemLevelCategories = new ArrayList<ProvisioningCategory>();
        }
        categories = systemLevelCategories;
        
        if ( level.equals(Level.USER) || level.equals(Level.TENANT) )
        {
        	categoriesFile = userCategoriesFile;
            List<ProvisioningCategory> userLevelCategories = getCategoriesFromFile( categoriesFile, Level.USER, null);
           
            if (userLevelCategories!=null && userLevelCategories.size()>0)
            {
            	categories = ProvisioningCategory.mergeCategoriesLists(systemLevelCategories, userLevelCategories);
            }
        }
        
        if ( level.equals(Level.TENANT) && tenant!=null && !tenant.isEmpty())
        {
        	if (tenantCategoriesFileMap!=null)
        	{
        		categoriesFile = tenantCategoriesFileMap.get( tenant);
        	}else
        	{
        		categoriesFile = null;
        	}
        	if (categoriesFile!=null)
        	{
                List<ProvisioningCategory> tenantLevelCategories = getCategoriesFromFile( categoriesFile, Level.TENANT, tenant);
                
                if (tenantLevelCategories!=null && tenantLevelCategories.size()>0)
                {
                	categories = ProvisioningCategory.mergeCategoriesLists(categories, tenantLevelCategories);
                }
        	}

        }
        return categories;
	}
    
    
    
    /**
     * Builds the category choices for the "level" and "tenant" request parameters from the merged
     * view, sorted by name then level order. Level.valueOf throws for a missing or unknown level
     * parameter.
     */
    public List<Ref> getCategoryRef(Map<String, String[]> parameters)
    {
        List<Ref> result = new ArrayList<Ref>();
    	String level = Utils.getParameterAsString(parameters, "level");
    	String tenant = Utils.getParameterAsString(parameters, "tenant");
    	
        List<ProvisioningCategory> categories = getMergedCategoriesBy( Level.valueOf( level), tenant);
        if (categories!=null)
        {
        	Collections.sort( categories, new ProvisioningCategoryComparator());
        }
        
    	for (ProvisioningCategory provisioningCategory : categories)
		{
    		Ref ref = createCategoryRef( provisioningCategory);
    		result.add(ref);
		}
    	

    	return result;
    }

	/**
	 * The key joins level, tenant and name with "|", using "null" for a missing tenant. Example:
	 * USER, no tenant, "Lobby" gives key "USER|null|Lobby" and a red span labelled "Lobby",
	 * separator, "USER". SYSTEM entries get an empty prefix but still close with the span suffix.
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
		if ( Level.USER.equals(level)){
			colorPrefix = "<span style='color:#d64949;'>";
		}else
		if ( Level.TENANT.equals(level)){
			colorPrefix = "<span style='color:#287fd6;'>";
		}
		String colorSuffix = "</span>";
		
		if ( tenant == null || "null".equals(tenant) || "".equals(tenant) )
		{
			k = level.getValue() + "|" + "null" + "|" + categoryName;
			v = colorPrefix + escapeHtml( categoryName) + REF_HTML_SEPARATOR + level.getValue() + colorSuffix;
		}else
		{
			k = level.getValue() + "|" + tenant + "|" + categoryName;
			v = colorPrefix + escapeHtml( categoryName) + REF_HTML_SEPARATOR + escapeHtml( tenant) + REF_HTML_SEPARATOR + level.getValue() + colorSuffix;
		}
		ref = new Ref( k, v);
		
		return ref;
	}

	/**
	 * Escapes a name placed as text in the HTML of a ref label.
	 */
	static String escapeHtml(String text)
	{
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return text == null ? null : text.replace( "&", "&amp;").replace( "<", "&lt;").replace( ">", "&gt;").replace( "\"", "&quot;").replace( "'", "&#39;");
	}

    
	/**
	 * Returns the Gson given to the constructor, also passed to the phone and configuration file
	 * DAOs built during deletion.
	 */
	public Gson getGson()
	{
		return gson;
	}

    

}
