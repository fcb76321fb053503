/*
 * Models a provisioning category: a named group of phone entries and typed configuration files,
 * scoped by a level and a tenant. Categories are read from and written to INI sections, built from
 * HTTP request parameters, and filtered by criteria. Files are held in six per-type lists and
 * phones in one list, with JSON strings and comma-joined view strings derived from them by the
 * update methods. The factory and the constructor set level and tenant first, because phone and
 * file entries copy them when created. Parent and child category lists are combined by name, with
 * child entries appended after parent ones.
 */
package com.aldaro.pbx.cc.server.manager.provisioningModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldaro.pbx.cc.common.provisioning.ProvisioningCfgfileType;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.Entity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ini4j.Ini;
import org.ini4j.Profile;

/**
 * Entity keyed by name. The transient lists are the working data; the String fields phones,
 * conffiles and their 4View forms are derived copies, refreshed only when the private update
 * methods run.
 */
public class ProvisioningCategory implements Entity<ProvisioningCategory> {
	
	// http name for primary key 
	public static final String httpPkName = "name"; 

	/**
	 * Request parameter names read by the parameter constructor and matched as field names in
	 * ifMeet.
	 */
	public static final String HTTP_LEVEL = "level";
	public static final String HTTP_TENANT = "tenant";
	
	/**
	 * Option keys inside an INI section. Each key may repeat, one value per phone or file, and
	 * getIniCfgfileNameByType maps each file type to its key.
	 */
	public static final String INI_PHONE = "phone";
	public static final String INI_CONFFILE_PHONE = "conf_file_phone";
	public static final String INI_CONFFILE_LINE = "conf_file_line";
	public static final String INI_CONFFILE_BLF = "conf_file_blf";
	public static final String INI_CONFFILE_SPEEDDIAL = "conf_file_speeddial";
	public static final String INI_CONFFILE_INPUT = "conf_file_input";
	public static final String INI_CONFFILE_REQUIRED = "conf_file_required";
	public static final String INI_DESCRIPTION = "description";
	
	public static final String USER_STYLE_COLOR = "color:#d64949;";
	public static final String TENANT_STYLE_COLOR = "color:#287fd6;";

	/**
	 * Joins level, tenant and name in getCategoryAsString. It is a regex metacharacter, so
	 * getPartsFromCategoryAsString escapes it before splitting.
	 */
	public static final String CATEGORY_REF_SEPARATOR = "|";


	/**
	 * Level and tenant are copied into each phone and file entry when it is created or parsed, so
	 * they must be set before those lists are filled.
	 */
	private Level level;
	private String tenant;
	private String name; // primary key 
	private String description;

	
	/**
	 * Transient, so Gson and Java serialization skip it; the phones string carries the same
	 * entries as JSON.
	 */
	private transient List<CategoryPhone> phones_list;
	// json formatted collection of phones
	private String phones;
	// string phones to be shown in user interface
	private String phones4View;

	
	/**
	 * One list per file type. A type with no files has null rather than an empty list, which is
	 * why the readers here check for null.
	 */
	private transient List<CategoryConffile> conffiles_phone_list;
	private transient List<CategoryConffile> conffiles_line_list;
	private transient List<CategoryConffile> conffiles_blf_list;
	private transient List<CategoryConffile> conffiles_speeddial_list;
	private transient List<CategoryConffile> conffiles_input_list;
	private transient List<CategoryConffile> conffiles_required_list;
	
	// json formatted collection of configuration files
	private String conffiles;
	// string configuration files to be shown in user interface
	private String conffiles4View;

	
	
	
	/**
	 * Non-static inner class, so each instance is created through an enclosing category. None of
	 * its fields are transient, so the phones JSON carries level, tenant and phone for each entry.
	 */
	public class CategoryPhone {
		private Level level;
		private String tenant;
		private String phone;
		public CategoryPhone(Level level, String tenant, String phone) {
			this.level = level;
			this.tenant = tenant;
			this.phone = phone;
		}
		public Level getLevel() {
			return level;
		}
		public void setLevel(Level level) {
			this.level = level;
		}
		public String getTenant() {
			return tenant;
		}
		public void setTenant(String tenant) {
			this.tenant = tenant;
		}
		public String getPhone() {
			return phone;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}

		/**
		 * Returns only the phone string and drops level and tenant.
		 */
		public String serialize() {
			return this.phone;
		}
	}
	/**
	 * File entry tagged with its type. Level and tenant are transient, so Gson writes only
	 * conffile and type; convertConffilesJsonToList restores the other two from the owning
	 * category after parsing.
	 */
	public class CategoryConffile {
		private transient Level level;
		private transient String tenant;
		private String conffile;
		private ProvisioningCfgfileType type;
		public CategoryConffile(Level level, String tenant, String conffile, ProvisioningCfgfileType type) {
			this.level = level;
			this.tenant = tenant;
			this.conffile = conffile;
			this.type = type;
		}
		public Level getLevel() {
			return level;
		}
		public void setLevel(Level level) {
			this.level = level;
		}
		public String getTenant() {
			return tenant;
		}
		public void setTenant(String tenant) {
			this.tenant = tenant;
		}
		public String getConffile() {
			return conffile;
		}
		public void setConffile(String conffile) {
			this.conffile = conffile;
		}
		public ProvisioningCfgfileType getType() {
			return type;
		}
		public void setType(ProvisioningCfgfileType type) {
			this.type = type;
		}

		public String serialize() {
			return this.conffile;
		}
	}
	
	
	
	//---------------------------------------------------------------
	public static ProvisioningCategory createProvisioningCategoryFromIniSection(Profile.Section section, Level level, String tenant, Gson gson) {
		// A null section returns null. Level and tenant are set before anything else because
		// setPhonesFromStrings and setConffilesFromStrings copy them into every new entry.
		ProvisioningCategory entity = null;
		if (section != null) {
			entity = new ProvisioningCategory();
			entity.setTenant(tenant);
			entity.setLevel(level);
			
			// The section name becomes the primary key.
			entity.setName(section.getName());
			entity.setDescription(section.get(INI_DESCRIPTION));
			
			// getAll gathers every value of the repeated phone key; a missing or empty key leaves
			// the phone list null.
			List<String> phones = section.getAll(INI_PHONE);
			entity.setPhonesFromStrings(phones);
			entity.updatePhonesAsJson(gson);

			
			// phones
			entity.updatePhonesAsJson(gson);
			
			
			// configuration files

			List<String> conffiles_phone_list = section.getAll(INI_CONFFILE_PHONE);
			// Each call fills one typed list. The lists start null on a new entity, so values are
			// never appended to earlier content here.
			entity.setConffilesFromStrings(conffiles_phone_list, ProvisioningCfgfileType.PHONE);

			List<String> conffiles_line = section.getAll(INI_CONFFILE_LINE);
			entity.setConffilesFromStrings(conffiles_line, ProvisioningCfgfileType.LINE);

			List<String> conffiles_blf = section.getAll(INI_CONFFILE_BLF);
			entity.setConffilesFromStrings(conffiles_blf, ProvisioningCfgfileType.BLF);

			List<String> conffiles_speeddial = section.getAll(INI_CONFFILE_SPEEDDIAL);
			entity.setConffilesFromStrings(conffiles_speeddial, ProvisioningCfgfileType.SPEEDDIAL);

			List<String> conffiles_input = section.getAll(INI_CONFFILE_INPUT);
			entity.setConffilesFromStrings(conffiles_input, ProvisioningCfgfileType.INPUT);

			List<String> conffiles_required = section.getAll(INI_CONFFILE_REQUIRED);
			entity.setConffilesFromStrings(conffiles_required, ProvisioningCfgfileType.REQUIRED);

			// configuration files as JSON
			entity.updateConffilesAsJson(gson);
		}

		return entity;
	}
	/**
	 * Writes the category back under a section named after it. Putting the description first
	 * creates the section if needed, so the following ini.get finds it.
	 */
	public static void fillIniSectionFromProvisioningCategory(Ini ini, ProvisioningCategory entity) {
		String sectionName = entity.getName();
		
		ini.put(sectionName, INI_DESCRIPTION, entity.getDescription());
		
		Profile.Section section = ini.get(sectionName);

		// phones
		List<CategoryPhone> listPhones = entity.getPhones_list();
		// A non-empty list is written as a repeated key. An empty or null list removes the key, so
		// values from an earlier write do not survive.
		if (listPhones != null && listPhones.size() > 0) {
			String[] phones = new String[listPhones.size()];
			for (int i = 0; i < listPhones.size(); i++) {
				phones[i] = listPhones.get(i).getPhone();
			}
			section.putAll(INI_PHONE, phones);
		} else {
			section.remove(INI_PHONE);
		}
		
		// configuration files
		for(int i = 0; i < ProvisioningCfgfileType.values().length; i++) {
			// Iterates every enum constant, so each mapped type's key is either rewritten or
			// removed.
			ProvisioningCfgfileType type = ProvisioningCfgfileType.values()[i]; 
			List<CategoryConffile> listConffiles = entity.getConffileListByType(type);
			
			// Null for a type outside the six mapped ones.
			String iniCfgfileName = getIniCfgfileNameByType(type);
			if (listConffiles != null && listConffiles.size() > 0) {
				String[] files = new String[listConffiles.size()];
				for (int j = 0; j < listConffiles.size(); j++) {
					files[j] = listConffiles.get(j).getConffile();
				}
				
				section.putAll(iniCfgfileName, files);
			} else {
				section.remove(iniCfgfileName);
			}
		}
	}

	/**
	 * Concatenates the typed lists in enum declaration order. Returns null, not an empty list,
	 * when no type has files.
	 */
	public List<CategoryConffile> getCfgfileList() {
		List<CategoryConffile> result = null;
		
		for (int i = 0; i < ProvisioningCfgfileType.values().length; i++) {
			ProvisioningCfgfileType type = ProvisioningCfgfileType.values()[i];
			List<CategoryConffile> listConffiles = getConffileListByType(type);
			if (listConffiles != null && !listConffiles.isEmpty()) {
				
				if (result == null) {
					result = new ArrayList<CategoryConffile>();
				}
				result.addAll(listConffiles);
			}
		}
		
		return result;
	}
	/**
	 * Maps a file type to its INI key; any other value, including null, gives null.
	 */
	private static String getIniCfgfileNameByType(ProvisioningCfgfileType type) {
		String iniName = null;
		if (ProvisioningCfgfileType.PHONE.equals(type)) {
			iniName = INI_CONFFILE_PHONE;
		} else if (ProvisioningCfgfileType.LINE.equals(type)) {
			iniName = INI_CONFFILE_LINE;
		} else if (ProvisioningCfgfileType.BLF.equals(type)) {
			iniName = INI_CONFFILE_BLF;
		} else if (ProvisioningCfgfileType.SPEEDDIAL.equals(type)) {
			iniName = INI_CONFFILE_SPEEDDIAL;
		} else if (ProvisioningCfgfileType.INPUT.equals(type)) {
			iniName = INI_CONFFILE_INPUT;
		} else if (ProvisioningCfgfileType.REQUIRED.equals(type)) {
			iniName = INI_CONFFILE_REQUIRED;
		}
		
		return iniName;
	}

	/**
	 * No-argument form used by the factory and by mergeCategories, which fill fields through
	 * setters.
	 */
	public ProvisioningCategory() {
	}
	/**
	 * Tenant and level are set before the phone and file JSON is parsed, because parsing stamps
	 * them onto each entry. A missing or empty level falls back to SYSTEM. Any other value is
	 * upper-cased, so "system" becomes SYSTEM, and Level.valueOf throws IllegalArgumentException
	 * for a name it does not know.
	 */
	public ProvisioningCategory(Map<String, String[]> parameters, Gson gson) {
		
		String tenant = Utils.getParameterAsString(parameters, HTTP_TENANT);
		setTenant(tenant);
		
		String level = Utils.getParameterAsString(parameters, HTTP_LEVEL);
		if (level == null || level.isEmpty()) {
			level = Level.SYSTEM.name(); 
		}
		setLevel(Level.valueOf(level.toUpperCase()));
		
		String name = Utils.getParameterAsString(parameters, getHttpPkName());
		setName(name);
		
		String description = Utils.getParameterAsString(parameters, "description");
		setDescription(description);
		
		// phones
		String phones = Utils.getParameterAsString(parameters, "phones");
		// A null or empty phones parameter leaves the list null, and updatePhonesAsJson then
		// stores "[]" and an empty view string.
		List<CategoryPhone> phoneList = convertPhonesJsonToList(phones, gson);
		setPhones_list(phoneList);
		updatePhonesAsJson(gson);
		
		// configuration files
		String conffiles = Utils.getParameterAsString(parameters, "conffiles");
		List<CategoryConffile> fileList = convertConffilesJsonToList(conffiles, gson);
		// Only the typed lists are filled on this path; the conffiles and conffiles4View strings
		// are not recomputed here.
		decomposeConffileListByTypes(fileList);
	}

	/**
	 * The anonymous TypeToken subclass keeps the generic element type that erasure would otherwise
	 * lose, so Gson builds CategoryPhone objects. Level and tenant read from the JSON are
	 * overwritten with this category's values. Null or empty input returns null.
	 */
	private List<CategoryPhone> convertPhonesJsonToList(String phones, Gson gson) {
		List<CategoryPhone> list = null;
		if (phones != null && phones.length() > 0) {
			Type collectionType = new TypeToken<ArrayList<CategoryPhone>>(){}.getType();
			list = gson.fromJson(phones, collectionType);
		}
		if (list != null && list.size() > 0) {
			for (CategoryPhone categoryPhone : list) {
				categoryPhone.setLevel(getLevel());
				categoryPhone.setTenant(getTenant());
			}
		}
		return list;
	}

	/**
	 * Works like the phone variant. Because level and tenant are transient in CategoryConffile,
	 * they are absent from the JSON and only this loop sets them.
	 */
	private List<CategoryConffile> convertConffilesJsonToList(String conffiles, Gson gson) {
		List<CategoryConffile> list = null;
		if (conffiles != null && conffiles.length() > 0) {
			Type collectionType = new TypeToken<ArrayList<CategoryConffile>>(){}.getType();
			list = gson.fromJson(conffiles, collectionType);
		}
		if (list != null && list.size() > 0) {
			for (CategoryConffile categoryConffile : list) {
				categoryConffile.setLevel(getLevel());
				categoryConffile.setTenant(getTenant());
			}
		}
		return list;
	}
	

	
	/**
	 * Returns true as soon as any of the six typed lists holds at least one entry.
	 */
	public boolean hasAnyFiles() {
		
		if (conffiles_phone_list != null && conffiles_phone_list.size() > 0) {
			return true;
		}
		if (conffiles_line_list != null && conffiles_line_list.size() > 0) {
			return true;
		}
		if (conffiles_blf_list != null && conffiles_blf_list.size() > 0) {
			return true;
		}
		if (conffiles_speeddial_list != null && conffiles_speeddial_list.size() > 0) {
			return true;
		}
		if (conffiles_input_list != null && conffiles_input_list.size() > 0) {
			return true;
		}
		if (conffiles_required_list != null && conffiles_required_list.size() > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * A null list returns at once and keeps the current typed lists. Otherwise all six lists are
	 * replaced: a type missing from the input ends up null, and entries whose type matches none of
	 * the six are dropped. For example, PHONE a, LINE b, PHONE c gives phone [a, c], line [b], and
	 * null for the rest.
	 */
	private void decomposeConffileListByTypes(List<CategoryConffile> fileList) {
		
		if (fileList == null) {
			return;
		}
		
		// These locals shadow the fields. The fields change only in the setConffileListByType
		// calls at the end.
		List<CategoryConffile> conffiles_phone_list = null;
		List<CategoryConffile> conffiles_line_list = null;
		List<CategoryConffile> conffiles_blf_list = null;
		List<CategoryConffile> conffiles_speeddial_list = null;
		List<CategoryConffile> conffiles_input_list = null;
		List<CategoryConffile> conffiles_required_list = null;
		for (CategoryConffile categoryConffile : fileList) {
			if (ProvisioningCfgfileType.PHONE.equals(categoryConffile.getType())) {
				if (conffiles_phone_list == null) {
					conffiles_phone_list = new ArrayList<ProvisioningCategory.CategoryConffile>();
				}
				conffiles_phone_list.add(categoryConffile);
				
			} else if (ProvisioningCfgfileType.LINE.equals(categoryConffile.getType())) {
				if (conffiles_line_list == null) {
					conffiles_line_list = new ArrayList<ProvisioningCategory.CategoryConffile>();
				}
				conffiles_line_list.add(categoryConffile);
				
			} else if (ProvisioningCfgfileType.BLF.equals(categoryConffile.getType())) {
				if (conffiles_blf_list == null) {
					conffiles_blf_list = new ArrayList<ProvisioningCategory.CategoryConffile>();
				}
				conffiles_blf_list.add(categoryConffile);
				
			} else if (ProvisioningCfgfileType.SPEEDDIAL.equals(categoryConffile.getType())) {
				if (conffiles_speeddial_list == null) {
					conffiles_speeddial_list = new ArrayList<ProvisioningCategory.CategoryConffile>();
				}
				conffiles_speeddial_list.add(categoryConffile);
				
			} else if (ProvisioningCfgfileType.INPUT.equals(categoryConffile.getType())) {
				if (conffiles_input_list == null) {
					conffiles_input_list = new ArrayList<ProvisioningCategory.CategoryConffile>();
				}
				conffiles_input_list.add(categoryConffile);
				
			} else if (ProvisioningCfgfileType.REQUIRED.equals(categoryConffile.getType())) {
				if (conffiles_required_list == null) {
					conffiles_required_list = new ArrayList<ProvisioningCategory.CategoryConffile>();
				}
				conffiles_required_list.add(categoryConffile);
				
			}
		}
		
		setConffileListByType(conffiles_phone_list, ProvisioningCfgfileType.PHONE);
		setConffileListByType(conffiles_line_list, ProvisioningCfgfileType.LINE);
		setConffileListByType(conffiles_blf_list, ProvisioningCfgfileType.BLF);
		setConffileListByType(conffiles_speeddial_list, ProvisioningCfgfileType.SPEEDDIAL);
		setConffileListByType(conffiles_input_list, ProvisioningCfgfileType.INPUT);
		setConffileListByType(conffiles_required_list, ProvisioningCfgfileType.REQUIRED);
	}
	
	
	/**
	 * If either side is null, the other object itself is returned, not a copy. Otherwise the
	 * result takes level, tenant, name and description from the child. Each list holds the parent
	 * entries followed by the child entries, with no duplicate removal.
	 */
	public static ProvisioningCategory mergeCategories(
			ProvisioningCategory parent,
			ProvisioningCategory child) {
		
		if (child == null) {
			return parent;
		}
		
		if (parent == null) {
			return child;
		}
		
		ProvisioningCategory entity = new ProvisioningCategory();
		
		
		entity.setLevel(child.getLevel());
		entity.setTenant(child.getTenant());
		entity.setName(child.getName());
		entity.setDescription(child.getDescription());

		List<CategoryPhone> entityPhones = null;
		// phones
		List<CategoryPhone> parentPhones = parent.getPhones_list();
		List<CategoryPhone> childPhones = child.getPhones_list();
		if (parentPhones != null) {
			// Copying into a new list keeps later additions from changing the parent's list; the
			// entry objects themselves are shared.
			entityPhones = new ArrayList<ProvisioningCategory.CategoryPhone>(parentPhones);
		}
		if (childPhones != null) {
			if (entityPhones == null) {
				entityPhones = new ArrayList<ProvisioningCategory.CategoryPhone>();
			}
			entityPhones.addAll(childPhones);
		}
		// Neither updatePhonesAsJson nor updateConffilesAsJson is called, so the merged entity's
		// JSON and view strings stay null.
		entity.setPhones_list(entityPhones);
		
		// configuration files
		for(int i = 0; i < ProvisioningCfgfileType.values().length; i++) {
			// For each type, the result is null only when both parent and child have no list.
			ProvisioningCfgfileType type = ProvisioningCfgfileType.values()[i];

			List<CategoryConffile> entityConffiles = null;
			List<CategoryConffile> parentConffiles = parent.getConffileListByType(type);
			List<CategoryConffile> childConffiles = child.getConffileListByType(type);
			
			if (parentConffiles != null) {
				entityConffiles = new ArrayList<ProvisioningCategory.CategoryConffile>(parentConffiles);
			}
			if (childConffiles != null) {
				if (entityConffiles == null) {
					entityConffiles = new ArrayList<ProvisioningCategory.CategoryConffile>();
				}
				entityConffiles.addAll(childConffiles);
			}
			entity.setConffileListByType(entityConffiles, type);
		}
		
		
		return entity;
	}

	/**
	 * An empty or null side returns the other list object as is. Otherwise each parent is merged
	 * with every child of the same name, or kept alone if none matches. Children whose name is not
	 * yet in the result are then appended. Example: parents [A, B] and children [B, C] give [A,
	 * merged B, C].
	 */
	public static List<ProvisioningCategory> mergeCategoriesLists(
			List<ProvisioningCategory> parentCategories,
			List<ProvisioningCategory> childCategories) {

		List<ProvisioningCategory> categories = null;
		if (parentCategories == null || parentCategories.size() == 0) {
			categories = childCategories;
			
		} else if (childCategories == null || childCategories.size() == 0) {
			categories = parentCategories;
			
		} else {
			for (ProvisioningCategory parent : parentCategories) {
				boolean isParentMerged = false;
				for (ProvisioningCategory child : childCategories) {
					// Merge if have the same name. 
					if (parent.getName().equals(child.getName())) {

						if (categories == null) {
							categories = new ArrayList<ProvisioningCategory>();
						}
						
						ProvisioningCategory mergedCategory = mergeCategories(parent, child); // will have the same name, from child
						
						// A parent whose name matches two children adds two merged entries.
						categories.add(mergedCategory);
						isParentMerged = true;
					}
				}
				if (!isParentMerged) { // only parent category should be saved
					if (categories == null) {
						categories = new ArrayList<ProvisioningCategory>();
					}
					categories.add(parent);
				}
			}
			
			
			// A child whose name matches an entry already in the result is skipped. A merged entry
			// carries the child's name and content.
			for (ProvisioningCategory child : childCategories) {
				// find merged categories and skip
				boolean isChildMerged = false;
				if (categories != null) {
					for (ProvisioningCategory category : categories) {
						if (child.getName().equals(category.getName())) {
							isChildMerged = true;
							break;
						}
					}
				}
				
				if (!isChildMerged) { // only child category should be saved, we have nothing to merge to
					if (categories == null) {
						categories = new ArrayList<ProvisioningCategory>();
					}
					categories.add(child);
				}
			}
		}
		
		return categories;
	}
	


	private String convertToFilePath(String parameter) {

		String result = parameter;

		if (parameter != null && !parameter.isEmpty()) {
			String[] parts = getPartsFromCategoryAsString(parameter);
			if (parts != null && parts.length == 3) {
				
				String sLevel = parts[0];
				String tenant = parts[1];
				String fileName = parts[2];
				
				result = fileName;
			}
		}
		
		return result;
	}
	
	/**
	 * Checks one criterion. A field name or operator not handled below passes, so the method
	 * returns true unless a handled check fails.
	 */
	public boolean ifMeet(Criteria criteria) {
		
		String fieldName = criteria.getFieldName();
		String operator = criteria.getOperator();
		String value = criteria.getValue();
		
		// Field names are compared case-sensitively, and operators must be exactly "equals" or
		// "iContains".
		if (fieldName.equals(httpPkName)) {
			if (operator.equals("equals")) {
				if (getName().equals(value) == false) {
					return false;
				}
			}
			
		} else if (fieldName.equals(HTTP_LEVEL)) {
			if (operator.equals("equals")) {
				// The value "all" matches any level; otherwise the level's value is compared
				// ignoring case.
				if (!"all".equals(value) && getLevel().getValue().equalsIgnoreCase(value) == false) {
					return false;
				}
			}
			
			
		} else if (fieldName.equals(HTTP_TENANT)) {
			// The comparison runs only when a tenant is set, so a category with a null tenant
			// passes every tenant criterion.
			if (operator.equals("equals") && getTenant() != null) {

				String tenant = getTenant();
				tenant = tenant == null ? "" : tenant;

				// A null or literal "null" value becomes "", which then matches only an empty
				// tenant string.
				value = value == null || "null".equals(value) ? "" : value;

				if (!"all".equals(value) && tenant.equals(value) == false) {
					return false;
				}
			}
			
			
			
		} else if (fieldName.equals("description")) {
			// Case-insensitive substring test, done by upper-casing both sides. Description "Desk
			// phones" and value "desk" give "DESK PHONES", which contains "DESK", so the check
			// passes. A null description counts as "" and matches only an empty value.
			if (operator.equals("iContains")) {

				String attribute = getDescription();
				attribute = attribute == null ? "" : attribute;
				
				if (attribute.toUpperCase().indexOf(value.toUpperCase()) == -1) {
					return false;
				}
			}
		}

		return true;
	}
	/**
	 * All criteria must pass, and checking stops at the first failure. A null or empty list
	 * matches.
	 */
	public boolean isMeetCriteriaList(List<Criteria> criteria) {
		boolean result = true;
		if (criteria != null && criteria.size() > 0) {
			for (Criteria cr : criteria) {
				if (ifMeet(cr) == false) {
					result = false;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Multi-line text with name, level, tenant and description only; phones and files are left
	 * out.
	 */
	@Override
	public String toString() {
		return "ProvisioningCategory:[" + getName() + "\n"
					
					+ "level=" + getLevel() + "\n"
					+ "tenant=" + getTenant() + "\n"
					
					+ INI_DESCRIPTION + "=" + getDescription() + "\n"
					+ "]";
	}
	
	/**
	 * The name serves as the entity id because it is the primary key.
	 */
	@Override
	public String getEntityIdAsString() {
		return name;
	}

	@Override
	public String getHttpPkName() {
		return httpPkName;
	}
	
	public Level getLevel() {
		return level;
	}
	public void setLevel(Level level) {
		this.level = level;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTenant() {
		return tenant;
	}
	public void setTenant(String tenant) {
		this.tenant = tenant;
	}
	
	/**
	 * Replaces the phone list with one entry per string, each stamped with the current level and
	 * tenant. Null or empty input sets the list to null. The phones JSON and view string are not
	 * refreshed here.
	 */
	public void setPhonesFromStrings(List<String> phones) {
		List<CategoryPhone> phones_list = null;
		if (phones != null && phones.size() > 0) {
			for (String p : phones) {
				if (phones_list == null) {
					phones_list = new ArrayList<CategoryPhone>();
				}
				phones_list.add(new CategoryPhone(level, tenant, p));
			}
		} else {
			phones_list = null;
		}
		setPhones_list(phones_list);
	}
	/**
	 * Stores the given list object itself in the field for that type; a type outside the six is
	 * ignored.
	 */
	public void setConffileListByType(List<CategoryConffile> conffiles, ProvisioningCfgfileType type) {
		if (ProvisioningCfgfileType.PHONE.equals(type)) {
			conffiles_phone_list = conffiles;
		} else if (ProvisioningCfgfileType.LINE.equals(type)) {
			conffiles_line_list = conffiles;
		} else if (ProvisioningCfgfileType.BLF.equals(type)) {
			conffiles_blf_list = conffiles;
		} else if (ProvisioningCfgfileType.SPEEDDIAL.equals(type)) {
			conffiles_speeddial_list = conffiles;
		} else if (ProvisioningCfgfileType.INPUT.equals(type)) {
			conffiles_input_list = conffiles;
		} else if (ProvisioningCfgfileType.REQUIRED.equals(type)) {
			conffiles_required_list = conffiles;
		}
	}
	
	/**
	 * Returns the live field for that type, so changes to it change the category. Returns null for
	 * an unknown type or a type with no files.
	 */
	public List<CategoryConffile> getConffileListByType(ProvisioningCfgfileType type) {
		List<CategoryConffile> list = null;
		
		if (ProvisioningCfgfileType.PHONE.equals(type)) {
			list = conffiles_phone_list;
		} else if (ProvisioningCfgfileType.LINE.equals(type)) {
			list = conffiles_line_list;
		} else if (ProvisioningCfgfileType.BLF.equals(type)) {
			list = conffiles_blf_list;
		} else if (ProvisioningCfgfileType.SPEEDDIAL.equals(type)) {
			list = conffiles_speeddial_list;
		} else if (ProvisioningCfgfileType.INPUT.equals(type)) {
			list = conffiles_input_list;
		} else if (ProvisioningCfgfileType.REQUIRED.equals(type)) {
			list = conffiles_required_list;
		}
		
		return list;
	}
	
	/**
	 * Creates the list for a type if it is missing and returns the field itself, so adding to the
	 * result adds to the category. Returns null for an unknown type.
	 */
	private List<CategoryConffile> initConffilesListByType(ProvisioningCfgfileType type) {
		if (ProvisioningCfgfileType.PHONE.equals(type)) {
			if (conffiles_phone_list == null) {
				conffiles_phone_list = new ArrayList<CategoryConffile>();	
			}
			return conffiles_phone_list;
			
		} else if (ProvisioningCfgfileType.LINE.equals(type)) {
			if (conffiles_line_list == null) {
				conffiles_line_list = new ArrayList<CategoryConffile>();	
			}
			return conffiles_line_list;
			
		} else if (ProvisioningCfgfileType.BLF.equals(type)) {
			if (conffiles_blf_list == null) {
				conffiles_blf_list = new ArrayList<CategoryConffile>();	
			}
			return conffiles_blf_list;
			
		} else if (ProvisioningCfgfileType.SPEEDDIAL.equals(type)) {
			if (conffiles_speeddial_list == null) {
				conffiles_speeddial_list = new ArrayList<CategoryConffile>();	
			}
			return conffiles_speeddial_list;
			
		} else if (ProvisioningCfgfileType.INPUT.equals(type)) {
			if (conffiles_input_list == null) {
				conffiles_input_list = new ArrayList<CategoryConffile>();	
			}
			return conffiles_input_list;
			
		} else if (ProvisioningCfgfileType.REQUIRED.equals(type)) {
			if (conffiles_required_list == null) {
				conffiles_required_list = new ArrayList<CategoryConffile>();	
			}
			return conffiles_required_list;
		}
		
		return null;
	}

	/**
	 * Non-empty input appends to whatever list that type already holds, while null or empty input
	 * clears it. On a fresh entity the list starts empty, so ["a.cfg", "b.cfg"] with LINE yields a
	 * two-entry line list.
	 */
	public void setConffilesFromStrings(List<String> conffiles, ProvisioningCfgfileType type) {
		List<CategoryConffile> conffiles_typed = getConffileListByType(type);
		if (conffiles != null && conffiles.size() > 0) {
			for (String file : conffiles) {
				// Called on each pass but only creates the list on the first; later passes get the
				// same list back.
				conffiles_typed = initConffilesListByType(type);
				
				conffiles_typed.add(new CategoryConffile(level, tenant, file, type));
			}
			setConffileListByType(conffiles_typed, type);
		} else {
			setConffileListByType(null, type);
		}
	}

	
	
	/**
	 * Concatenates the six lists in the fixed order phone, line, blf, speeddial, input, required,
	 * then stores the JSON array and the view string. With no files, the JSON is "[]" and the view
	 * string is empty. Level and tenant are left out of the JSON because they are transient.
	 */
	private void updateConffilesAsJson(Gson gson) {
		List<CategoryConffile> result = new ArrayList<ProvisioningCategory.CategoryConffile>();
		
		if (conffiles_phone_list != null) {
			result.addAll(conffiles_phone_list);
		}
		if (conffiles_line_list != null) {
			result.addAll(conffiles_line_list);
		}
		if (conffiles_blf_list != null) {
			result.addAll(conffiles_blf_list);
		}
		if (conffiles_speeddial_list != null) {
			result.addAll(conffiles_speeddial_list);
		}
		if (conffiles_input_list != null) {
			result.addAll(conffiles_input_list);
		}
		if (conffiles_required_list != null) {
			result.addAll(conffiles_required_list);
		}
		
		this.conffiles = gson.toJson(result, new TypeToken<ArrayList<CategoryConffile>>(){}.getType());
		this.conffiles4View = convertConffileListToString4View(result);
	}
	/**
	 * Rebuilds the phones JSON and view string from phones_list. Each JSON element includes level,
	 * tenant and phone, since none of them are transient. A null list yields "[]".
	 */
	private void updatePhonesAsJson(Gson gson) {
		List<CategoryPhone> result = new ArrayList<ProvisioningCategory.CategoryPhone>();
		
		if (phones_list != null) {
			result.addAll(phones_list);
		}
		
		this.phones = gson.toJson(result, new TypeToken<ArrayList<CategoryPhone>>(){}.getType());
		this.phones4View = convertPhoneListToString4View(result);
	}
	
	/**
	 * Joins phones with commas and no spaces: entries 100 and 101 give "100,101", and an empty
	 * list gives "".
	 */
	private String convertPhoneListToString4View(List<CategoryPhone> list) {
		String result = "";
		if (list != null && list.size() > 0) {
			int i = 0;
			for (CategoryPhone phone : list) {
				result += (i == 0 ? "" : ",") + phone.phone;
				i++;
			}
		}
		
		return result;
	}
	/**
	 * Each element is shown as the file name followed by its type in parentheses, and elements are
	 * joined with commas. For example, two files give "a.cfg (T1),b.cfg (T2)", where T1 and T2 are
	 * the types' string forms.
	 */
	private String convertConffileListToString4View(List<CategoryConffile> list) {
		String result = "";
		if (list != null && list.size() > 0) {
			int i = 0;
			for (CategoryConffile categoryConffile : list) {
				result += (i == 0 ? "" : ",") + categoryConffile.conffile + " (" + categoryConffile.getType() + ")";
				i++;
			}
		}
		
		return result;
	}
	

	/**
	 * Builds a reference of the form level|tenant|name, with a null tenant written as the text
	 * "null". For example, a null tenant and name basic give "<level>|null|basic".
	 */
	public String getCategoryAsString() {
		String tenant = this.tenant;
		if (tenant == null) {
			tenant = "null";
		}
		
		return level + CATEGORY_REF_SEPARATOR + tenant + CATEGORY_REF_SEPARATOR + name; 
	}
	/**
	 * Splits on a literal "|". The backslash is needed because String.split takes a regex, and a
	 * bare "|" would split between every character. Split drops trailing empty parts, so a
	 * reference ending in "|" yields fewer than three parts.
	 */
	public static String[] getPartsFromCategoryAsString(String categoryAsString) {
		return categoryAsString.split("\\" + CATEGORY_REF_SEPARATOR);
	}
	public List<CategoryPhone> getPhones_list() {
		return phones_list;
	}
	public void setPhones_list(List<CategoryPhone> phones_list) {
		this.phones_list = phones_list;
	}
	
	private String convertPhonesListToString(List<CategoryPhone> phones_list) {
		String result = null;
		if (phones_list != null && phones_list.size() > 0) {
			result = "";
			for (int i = 0; i < phones_list.size(); i++) {
				CategoryPhone cp = phones_list.get(i);
				result += cp.serialize();
				if (i < phones_list.size() - 1) {
					result += ",";
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Raw JSON string; setting it does not rebuild phones_list.
	 */
	public String getPhones() {
		return phones;
	}
	public void setPhones(String phones) {
		this.phones = phones;
	}
	private static String convertConffilesListToString(List<CategoryConffile> list) {
		String result = null;
		if (list != null && list.size() > 0) {
			result = "";
			for (int i = 0; i < list.size(); i++) {
				CategoryConffile cp = list.get(i);
				result += cp.serialize();
				if (i < list.size() - 1) {
					result += ",";
				}
			}
		}
		
		return result;
	}
	public String getConffiles4View() {
		return conffiles4View;
	}
	/**
	 * Overwrites only the display string; the typed lists and the conffiles JSON are not touched.
	 */
	public void setConffiles4View(String conffiles4View) {
		this.conffiles4View = conffiles4View;
	}
	public String getPhones4View() {
		return phones4View;
	}
	public void setPhones4View(String phones4View) {
		this.phones4View = phones4View;
	}
}
