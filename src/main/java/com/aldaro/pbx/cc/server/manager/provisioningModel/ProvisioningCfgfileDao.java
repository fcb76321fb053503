/*
 * Stores provisioning configuration files as plain text files under a model directory, split into
 * a system folder, a user folder, and one subfolder per tenant inside the user folder. Every
 * lookup turns a level, tenant and file name into a File through getFile, and checkInsideDir
 * confirms that each resolved path stays beneath its base folder. Reads go through getCfgfile,
 * which creates an empty file when none exists and loads its text. updateEntity writes text back
 * and then registers the file name in its category through ProvisioningCategoryDao. Deletes remove
 * the file and can also drop it from a category, removing the category itself in some cases once
 * it is empty.
 */
package com.aldaro.pbx.cc.server.manager.provisioningModel;

import com.google.gson.Gson;
import com.aldaro.pbx.cc.common.provisioning.ProvisioningCfgfileType;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityDao;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.log4j.Logger;

public class ProvisioningCfgfileDao implements EntityDao<ProvisioningCfgfile> {
  
  public static Logger logger = Logger.getLogger(ProvisioningCfgfileDao.class);
  
  public static final String PROVISIONING_FOLDER = "provisioning";
  public static final String USER_PROVISIONING_FOLDER = "user_provisioning";
  public static final String PROVISIONING_CATEGORIES_FILE = "categories.txt";
  public static final String DELETE_LIST_SEPARATOR = ",";
  public static final String REF_HTML_SEPARATOR = "&nbsp;&nbsp;|&nbsp;&nbsp;";
  
  /**
   * Root of the model tree; the system and user level folders are both built directly beneath it.
   */
  private String provisioningModelDirectory;
  /**
   * Maps tenant name to tenant folder path. It is null after construction when the user folder has
   * no subdirectories, so getFile swaps in an empty map on the first tenant-level access.
   */
  private Map<String, String> tenantDirectoriesMap;
  private Gson gson;
  
  /**
   * Both level folders are created before the tenant scan, so the user folder normally exists by
   * the time it is listed.
   */
  public ProvisioningCfgfileDao(String provisioningModelDirectory, Gson gson) {
    this.provisioningModelDirectory = provisioningModelDirectory;
    this.gson = gson;
    File systemDir = new File(getSystemDirPath());
    if(!systemDir.exists()){
      systemDir.mkdirs();
    }
    File userDir = new File(getUserDirPath());
    if(!userDir.exists()){
      userDir.mkdirs();
    }
    tenantDirectoriesMap =  getTenantDirectoriesMap();
  }
  
  private String getUserDirPath() {
    return provisioningModelDirectory+File.separator+USER_PROVISIONING_FOLDER;
  }

  private String getSystemDirPath() {
    return provisioningModelDirectory+File.separator+PROVISIONING_FOLDER;
  }
  
  private String getSystemCategoriesFilePath() {
    return getSystemDirPath()+File.separator+PROVISIONING_CATEGORIES_FILE;
  }
  
  private String getUserCategoriesFilePath() {
    return getUserDirPath()+File.separator+PROVISIONING_CATEGORIES_FILE;
  }
  
  
  /**
   * Builds the tenant map from the user folder's immediate subdirectories; for example,
   * user_provisioning/acme becomes acme mapped to the model path plus user_provisioning/acme. It
   * returns null rather than an empty map when no subfolder is found or the folder cannot be
   * listed.
   */
  private HashMap<String, String> getTenantDirectoriesMap() {
    HashMap<String, String> map = null;
    String userDirPath = getUserDirPath();
    File userDir = new File(userDirPath);
    String tenant;
    /*check only child directories*/
    String tenantDirPath;
    // DirectoryFileFilter keeps only directories, so plain files such as categories.txt in the
    // user folder are never taken for tenants.
    String[] files = userDir.list(DirectoryFileFilter.INSTANCE);
    if(logger.isDebugEnabled()){
      logger.debug("getTenantDirectoriesMap: tenants number = "+(files==null ? 0 : files.length));
    }
    if(files!=null && files.length>0){
      for(int i=0; i<files.length; i++){
        tenant = files[i];
        tenantDirPath = userDirPath+File.separator+tenant;
        if(map==null){
          map = new HashMap<String, String>();
        }
        map.put(tenant, tenantDirPath);
      }
    }
    return map;
  }

  @Override
  public List<ProvisioningCfgfile> getListBy(Map<String, String[]> parameters) {
    // TODO Implement
    return null;
  }

  @Override
  public List<ProvisioningCfgfile> getListByFilter(List<Criteria> criteria) {
    return null;
  }

  @Override
  public List<ProvisioningCfgfile> getListBy(String tenantId) {
    // TODO Implement
    return null;
  }
  
  /**
   * Orders by file name with the level's order number appended as text, so two files named x.cfg
   * at order numbers 1 and 2 compare as "x.cfg1" and "x.cfg2".
   */
  private class ProvisioningCfgfileComparator implements Comparator<ProvisioningCfgfile> {
    @Override
    public int compare(ProvisioningCfgfile o1, ProvisioningCfgfile o2) {
      String name1 = o1.getFileName() + o1.getLevel().getOrderNum();
      String name2 = o2.getFileName() + o2.getLevel().getOrderNum();
      return name1.compareTo(name2);
    }
    
    @Override
    public boolean equals(Object obj){
      return super.equals(obj);
    }
  }

  @Override
  public ProvisioningCfgfile getEntity(String pkValue) {
    return null;
  }

  /**
   * Gathers level, tenant, category, file name and type from the request and loads the file
   * through getCfgfile, which also creates the file when it is missing.
   */
  @Override
  public ProvisioningCfgfile getEntity(Map<String, String[]> parameters) {
  
    ProvisioningCfgfile instance = null;

    String level = Utils.getParameterAsString (parameters, "level");
    String tenant = Utils.getParameterAsString (parameters, "tenant");
    String category = Utils.getParameterAsString (parameters,"category");
    String fileName = Utils.getParameterAsString (parameters,ProvisioningCfgfile.getHttpPkNameStatic());
    fileName = ProvisioningCfgfile.getNameFromTriple(fileName);
    String typeAsString = Utils.getParameterAsString (parameters,"type");
    // valueOf throws IllegalArgumentException when the text matches no constant and
    // NullPointerException when the parameter is absent; Level.valueOf below behaves the same way.
    ProvisioningCfgfileType type = ProvisioningCfgfileType.valueOf(typeAsString);
    
    instance = getCfgfile(Level.valueOf(level), tenant, category, fileName);
    instance.setType(type);
    
    return instance;
  }

  @Override
  public ProvisioningCfgfile createEntity(String pkValue) {
    return null;
  }

  @Override
  public ProvisioningCfgfile insertEntity(ProvisioningCfgfile t) {
    return null;
  }

  /*
   * Writes the instance's file text to disk and registers the file in its category
   */
  @Override
  public ProvisioningCfgfile updateEntity(ProvisioningCfgfile instance) {
    ProvisioningCfgfile updatedInstance = instance;
    /*get file on disk*/
    updatedInstance = getCfgfile(instance.getLevel(), instance.getTenant(), instance.getCategory(), instance.getFileName());
    updatedInstance.setType(instance.getType());
    updatedInstance.setFileText(instance.getFileText());
    /*save file text*/
    updateFile(updatedInstance);
    
    String categoryAsString = updatedInstance.getCategory();
    // A file with no category is written but not registered in any category.
    if(categoryAsString!=null && categoryAsString.length()>0){
      Level level = updatedInstance.getLevel();
      String tenant = updatedInstance.getTenant();
      String cfgfile = updatedInstance.getFileName();
      ProvisioningCfgfileType type = updatedInstance.getType();
      updateCategoryWithCfgfile(level, tenant, categoryAsString, cfgfile, type);
    }

    return updatedInstance;
  }

  public boolean isFileExist(ProvisioningCfgfile instance) {
    /*get file on disk*/
    return isFileExist(instance.getLevel(), instance.getTenant(), instance.getCategory(), instance.getFileName());
    
  }

  /**
   * Adds the file name to the category's list for the given type, fetching or creating the
   * category at the same level and tenant. Matching is by name only. Example: with list [a.cfg,
   * b.cfg], adding b.cfg sets alreadyInList and nothing is saved, while adding c.cfg appends it
   * and saves the category.
   */
  private void updateCategoryWithCfgfile(Level level, String tenant, String categoryAsString, String cfgfile, ProvisioningCfgfileType type) {
    //by default change category in current level
    String categoryName = categoryAsString;
    ProvisioningCategoryDao categoryDao = new ProvisioningCategoryDao(provisioningModelDirectory, getGson());
    ProvisioningCategory category = categoryDao.getCategoryOrCreate(level, tenant, categoryName);
    boolean alreadyInList = false;
    /*select list and add new cfgfile to it*/
    List<ProvisioningCategory.CategoryConffile> conffiles = category.getConffileListByType(type);
    if(conffiles!=null && conffiles.size()>0){
      for(ProvisioningCategory.CategoryConffile categoryCfgfile : conffiles){
        if( categoryCfgfile.getConffile().equals(cfgfile) ){
          alreadyInList = true;
          break;
        }
      }
      if(!alreadyInList){
        conffiles.add(category.new CategoryConffile(level, tenant, cfgfile, type));
      }
    } else{
      // A null or empty list is replaced by a fresh one holding just this file.
      conffiles = new ArrayList<ProvisioningCategory.CategoryConffile>();
      conffiles.add(category.new CategoryConffile(level, tenant, cfgfile, type));
    }
    // Storing the list back is what attaches a newly created list to the category before it is
    // saved.
    category.setConffileListByType(conffiles, type);
    
    /*save with new list*/
    if(!alreadyInList){
      categoryDao.updateEntity(category);
    }
    
  }
  
  /**
   * The key is level, tenant and file name joined by colons, and an empty level means SYSTEM; for
   * example, ":acme:x.cfg" deletes SYSTEM-level x.cfg. A key with fewer than three parts throws
   * ArrayIndexOutOfBoundsException, and category lists are not touched.
   */
  @Override
  public ProvisioningCfgfile deleteEntity(String pkValue) {
    
    ProvisioningCfgfile deletedFile = null;
    if(pkValue!=null && !pkValue.isEmpty()){
      String [] ltn = pkValue.split(":");
      String sLevel = ltn[0];
      if(sLevel == null || sLevel.isEmpty()){
        sLevel = "SYSTEM";
      }
      Level level = Level.valueOf(sLevel);
      String tenant = ltn[1];
      String fileName = ltn[2];
      File file = null;
      
      deleteFile(level, tenant, fileName);
      
      //return deleted file
      deletedFile = new ProvisioningCfgfile();
      deletedFile.setFileName(fileName);
    }
    
    return deletedFile;
  }
  
  /**
   * Parses the key as the string version does and, when a category is named, also removes the file
   * from that category. The type is parsed before the key check, so an absent or unknown type
   * fails the call even when no key is given.
   */
  public ProvisioningCfgfile deleteEntity(Map<String, String[]> parameters) {
    
    ProvisioningCfgfile deletedFile = null;
    String category = Utils.getParameterAsString(parameters, "category");
    String typeAsString = Utils.getParameterAsString(parameters, "type");
    ProvisioningCfgfileType type = ProvisioningCfgfileType.valueOf(typeAsString);
    String pkValue = Utils.getParameterAsString(parameters, ProvisioningCfgfile.getHttpPkNameStatic());
    if(pkValue!=null && !pkValue.isEmpty()){
      String [] ltn = pkValue.split(":");
      String sLevel = ltn[0];
      if(sLevel == null || sLevel.isEmpty()){
        sLevel = "SYSTEM";
      }
      Level level = Level.valueOf(sLevel);
      String tenant = ltn[1];
      String fileName = ltn[2];
      deleteFile(level, tenant, fileName);
      
      if(category!=null && category.length()>0){
        updateCategoryWithDeletedCfgfile(level, tenant, category, fileName, type);
      }
      
      //return deleted file
      deletedFile = new ProvisioningCfgfile();
      deletedFile.setFileName(fileName);
      deletedFile.setLevel(level);
      deletedFile.setTenant(tenant);
    }
    
    return deletedFile;
  }

  /**
   * The category plays no part in the path that getFile builds, so null is passed. A missing file
   * is not an error, and forceDelete would remove a directory recursively. The File is returned in
   * either case.
   */
  public File deleteFile(Level level, String tenant, String fileName) {
    /*set directory path depends on level, for user and system levels it is constant, for tenant level it should be discovered*/
    File file = getFile(level, tenant, null, fileName);
    if(file.exists()){
      try {
        FileUtils.forceDelete(file);
        if(logger.isDebugEnabled()){
          logger.debug("getCfgfile: FileUtils.forceDelete(file): "+file.getAbsolutePath());
        }
      } catch (IOException ioe) {
        if(logger.isDebugEnabled()){
          logger.debug(Utils.getStackTrace(ioe));
        }
        throw new RuntimeException("deleteFile: cannot delete "+file.getName(), ioe);
      }
    }
    return file;
  }

  /**
   * Removes the first list entry whose name matches. If the category then holds no files, the
   * change is saved when an entry was removed, and the category is deleted when it is
   * tenant-level, or user-level with a system category of the same name. Otherwise the category is
   * saved only if something was removed.
   */
  private void updateCategoryWithDeletedCfgfile(Level level, String tenant, String categoryAsString, String cfgfile, ProvisioningCfgfileType type) {
    //by default change category in current level
    String categoryName = categoryAsString;
    ProvisioningCategoryDao categoryDao = new ProvisioningCategoryDao(provisioningModelDirectory, getGson());
    ProvisioningCategory category = categoryDao.getCategoryOrCreate(level, tenant, categoryName);
    boolean removedFromList = false;
    /*select list and remove deleted cfgfile from it*/
    List<ProvisioningCategory.CategoryConffile> conffiles = category.getConffileListByType(type);
    if(conffiles!=null && conffiles.size()>0){
      for(Iterator<ProvisioningCategory.CategoryConffile> itr=conffiles.iterator(); itr.hasNext();){
        ProvisioningCategory.CategoryConffile categoryCfgfile = itr.next();
        if(categoryCfgfile.getConffile().equals(cfgfile)){
          removedFromList = true;
          itr.remove();
          break;
        }
      }
    }
    category.setConffileListByType(conffiles, type);
    
    /*save category if any file is existing*/
    boolean hasAnyFiles = category.hasAnyFiles();
    if(!hasAnyFiles){
      if(removedFromList) categoryDao.updateEntity(category);
      // From here the category's own level, not the argument, decides which deletion rule applies.
      level = category.getLevel();
      // Same colon-joined level, tenant and name form that this class splits keys on.
      String pkValue = category.getLevel().getValue()+":"+tenant+":"+categoryName;
      if(Level.TENANT.equals(level)){
        categoryDao.deleteEntity(pkValue);
      }
      else if(Level.USER.equals(level)){
        ProvisioningCategory systemParent = categoryDao.getCategory(Level.SYSTEM, tenant, categoryName);
        if(systemParent!=null){
          categoryDao.deleteEntity(pkValue);
        }
      }
    } else if(removedFromList){
      categoryDao.updateEntity(category);
    }
    
  }
  
  @Override
  public void deleteDetails(String pkValue) {
    
  }

  @Override
  public void insertDetails(ProvisioningCfgfile t, String pkValue) {
    
  }

  @Override
  public void setDetailIdsAsCSV(ProvisioningCfgfile t, List<List<String>> details) {
    
  }

  /**
   * Returns a bean holding the resolved File and its text. A read error is rethrown only when the
   * file exists; if the file could not be created, the text stays null.
   */
  public ProvisioningCfgfile getCfgfile(Level level, String tenant, String category, String fileName){
  
    ProvisioningCfgfile result = null;
    
    result = new ProvisioningCfgfile();
    result.setFileName(fileName);
    result.setLevel(level);
    result.setTenant(tenant);
    result.setCategory(category);
    
    File file = getOrCreateFile(level, tenant, category, fileName);
    
    result.setFile(file);
    
    String fileText = null;
    try {
      // This commons-io overload decodes with the platform default charset.
      fileText = FileUtils.readFileToString(file);
      if(logger.isDebugEnabled()){
        // Logs at most the first 100 characters of the text.
        logger.debug("getCfgfile: FileUtils.readFileToString(file): "+file.getAbsolutePath()
        +" fileText{100chars}="+((fileText==null) ? "NULL" : fileText.substring(0, Math.min(100, fileText.length())))
        );
      }
    } catch (IOException e) {
      if(logger.isDebugEnabled()){
        logger.debug("getCfgfile: FileUtils.readFileToString(file): "+file.getAbsolutePath()
        +" IOException="
        +Utils.getStackTrace(e)
        );
      }
      if(file.exists()){
        throw new RuntimeException("getCfgfile: cannot read "+file.getName(), e);
      }
    }
    result.setFileText(fileText);
    
    return result;
  }
  
  private void updateFile(ProvisioningCfgfile provisioningCfgfile) {

    File file = provisioningCfgfile.getFile();
    String fileText = provisioningCfgfile.getFileText();

    try {
      // Replaces the whole file content using the platform default charset, and commons-io creates
      // missing parent folders. A failure is rethrown as an unchecked exception.
      FileUtils.writeStringToFile(file, fileText);
    } catch (IOException e) {
      if(logger.isDebugEnabled()){
        logger.debug("updateFile: FileUtils.writeStringToFile(file, fileText): "+file.getAbsolutePath()
        +" IOException="
        +Utils.getStackTrace(e)
        );
      }
      throw new RuntimeException("updateFile: cannot write "+file.getName(), e);
    }

  }

  /**
   * Method for providing requested file,
   * if the file is absent - new file should be created
   * */
  private File getOrCreateFile(Level level, String tenant, String category, String fileName) {
    File file = getFile(level, tenant, category, fileName);
    if(!file.exists()){
      try {
        // A creation failure is only logged and the File is still returned, which leaves
        // getCfgfile with null text.
        file.createNewFile();
        if(logger.isDebugEnabled()){
          logger.debug("getCfgfile: file.createNewFile: "+file.getAbsolutePath());
        }
      } catch (IOException ioe) {
        if(logger.isDebugEnabled()){
          logger.debug(Utils.getStackTrace(ioe));
        }
      }
    }
    return file;
  }
  
  private boolean isFileExist(Level level, String tenant, String category, String fileName) {
    File file = getFile(level, tenant, category, fileName);
    return file.exists();
  }

  /**
   * A null level means SYSTEM. SYSTEM and USER files sit directly in their level folder, and
   * TENANT files sit in user_provisioning/<tenant>. A level matching none of the three branches
   * yields null.
   */
  private File getFile(Level level, String tenant, String category, String fileName) {
    File file = null;
    /*default level*/
    if(level == null){
      level = Level.SYSTEM;
    }
    /*set directory path depends on level, for user and system levels it is constant, for tenant level it should be discovered*/
    if(level.equals(Level.SYSTEM)){
      file = checkInsideDir(getSystemDirPath(), new File(getSystemDirPath(),fileName));
    } else if(level.equals(Level.USER)){
      file = checkInsideDir(getUserDirPath(), new File(getUserDirPath(),fileName));
    } else if(level.equals(Level.TENANT)){
      if(tenantDirectoriesMap==null){
        tenantDirectoriesMap = new LinkedHashMap<String, String>();
      }
      String tenantDirPath = tenantDirectoriesMap.get(tenant);
      if(tenantDirPath==null){
        tenantDirPath = getUserDirPath()+File.separator+tenant;
        // The tenant folder is checked before mkdirs, so a tenant such as "../x" is rejected
        // before any folder is created.
        File tenantDir = checkInsideDir(getUserDirPath(), new File(tenantDirPath));
        if(!tenantDir.exists()){
          tenantDir.mkdirs();
        }
        // Caches the new tenant so later calls skip the check and the mkdirs.
        tenantDirectoriesMap.put(tenant, tenantDirPath);
      }
      file = checkInsideDir(tenantDirPath, new File(tenantDirPath,fileName));
    }
    return file;
  }

  /**
   * Canonical paths resolve ".." and symbolic links. Requiring the base plus a separator as prefix
   * means only paths strictly below the base pass, so both the base itself and a sibling such as
   * "provisioning2" are rejected. For example, file name "../user_provisioning/a" under the
   * provisioning folder resolves outside it and throws.
   */
  private File checkInsideDir(String baseDirPath, File file) {
    try {
      String basePath = new File(baseDirPath).getCanonicalPath();
      String filePath = file.getCanonicalPath();
      if(!filePath.startsWith(basePath + File.separator)){
        throw new IllegalArgumentException("Path is outside of provisioning directory: "+file.getPath());
      }
    } catch (IOException ioe) {
      throw new IllegalArgumentException("Cannot resolve path: "+file.getPath(), ioe);
    }
    return file;
  }
  
  public Gson getGson() {
    return gson;
  }

}
