/*
 * Holds one provisioning model and converts it between an ini section, HTTP request parameters and
 * a Gson-serialisable bean. The model carries a line count, template file names, output and
 * command values, numbered input/output file pairs and required files.
 * createProvisioningModelFromIniSection reads a section into a model, and
 * fillIniSectionFromProvisioningModel writes one back. The Map/Gson constructor builds a model
 * from a request and cuts level|tenant|file references down to the file name. The two list fields
 * are transient, and each list setter also rebuilds a JSON text copy in a plain string field, so
 * Gson output carries the lists as strings. ifMeet and isMeetCriteriaList test a model against
 * filter criteria.
 */
package com.aldaro.pbx.cc.server.manager.provisioningModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.Entity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ini4j.Ini;
import org.ini4j.Profile;

public class ProvisioningModel implements Entity<ProvisioningModel> {
	/**
	 * Request parameter that carries the primary key. The request constructor reads it through
	 * getHttpPkName, and the manager uses it for lookups and deletes.
	 */
	public static final String httpPkName = "name";
	
	/**
	 * HTTP_ keys are read only from requests, while INI_ keys serve both as ini keys and as
	 * request parameter names.
	 */
	public static final String HTTP_TENANT			= "tenant";
	public static final String HTTP_CATEGORY	 	= "category";
	public static final String HTTP_INPUT_OUTPUT 	= "input_output";
	public static final String HTTP_REQUIRED 	 	= "required";
	
	public static final String INI_DESCRIPTION 				= "description";
	public static final String INI_LABEL 					= "label";
	public static final String INI_LINES 					= "lines";
	public static final String INI_PHONE_TEMPLATE 			= "phone_template";
	public static final String INI_LINE_TEMPLATE 			= "line_template";
	public static final String INI_BLF_TEMPLATE 			= "blf_template";	
	public static final String INI_SPEEDDIAL_TEMPLATE 		= "speeddial_template";
	public static final String INI_OUTPUT 					= "output";
	public static final String INI_COMMAND_1 				= "command_1";
	public static final String INI_REPEAT_REGISTRATIONS 	= "repeat_registrations";
	
	public static final String USER_STYLE_COLOR = "color:#d64949;";
	public static final String TENANT_STYLE_COLOR = "color:#287fd6;";
	
	/**
	 * Separator inside level|tenant|filename references; it is a regex metacharacter, so
	 * convertToFilePath escapes it before splitting.
	 */
	public static final String CONFIG_FILE_REF_SEPARATOR 			= "|";

	/**
	 * Not stored in the ini: the caller supplies it on the ini path, and on the request path it
	 * comes from the "level" parameter, defaulting to SYSTEM.
	 */
	private Level level;
	private String tenant;
	private String category;
	
	private String name;
	private String description;
	private String label;
	private int lines;
	/**
	 * Requests only ever set 0 or 1 here, while the ini path stores whatever integer the section
	 * holds.
	 */
	private int repeat_registrations;
	private String phone_template;
	private String line_template;
	private String blf_template;
	private String speeddial_template;
	
	/**
	 * Transient, so Gson skips it; setInput_output_list keeps the JSON text in input_output below
	 * in step with this list.
	 */
	private transient List<ProvisioningIO> input_output_list;
	private String input_output;
	
	private String output;
	private String command_1;
	
	/**
	 * Transient like input_output_list; setRequired_list mirrors it into the required string as
	 * JSON text.
	 */
	private transient List<Required> required_list;
	private String required;
	
	/**
	 * One required file name. As an inner class it needs an enclosing model, hence model.new
	 * Required(...) in the ini reader.
	 */
	class Required {
		private String required_required;
		
		public Required(String required_required) {
			this.required_required = required_required;
		}

		public String getRequired_required() {
			return required_required;
		}

		public void setRequired_required(String required_required) {
			this.required_required = required_required;
		}
		
		public String serialize() {
            // Example: a name of a.cfg gives {"required_required":"a.cfg"}; the value is
            // concatenated as is.
            return "{\"required_required\":\"" + required_required + "\"}";
		}
	}
	
	/**
	 * An input/output file-name pair. When read from an ini slot that has only one side set, the
	 * other side stays null.
	 */
	public class ProvisioningIO {
		private String io_input;
		private String io_output;
		
		public ProvisioningIO() {
			super();
		}
		
		public ProvisioningIO(String input, String output) {
			io_input = input;
			io_output = output;
		}
		
		public String getIo_input() {
			return io_input;
		}
		public void setIo_input(String io_input) {
			this.io_input = io_input;
		}
		public String getIo_output() {
			return io_output;
		}
		public void setIo_output(String io_output) {
			this.io_output = io_output;
		}
		public String toString() {
			return "ProvisioningIO:" + serialize();
		}
		public String serialize() {
            // A null side is concatenated as the text null inside quotes, e.g.
            // {"io_input":"in.tpl","io_output":"null"}.
            return "{\"io_input\":\"" + io_input + "\",\"io_output\":\"" + io_output + "\"}";
		}

	}

	/**
	 * Returns null when section is null. The name is taken from the section header, and level and
	 * tenant come from the caller because the ini holds neither.
	 */
	public static ProvisioningModel createProvisioningModelFromIniSection(Profile.Section section, Level level, String tenant) {
		ProvisioningModel model = null;
		if (section != null) {
			model = new ProvisioningModel();
			model.setTenant(tenant);
			model.setLevel(level);
			
			model.setName(section.getName());
			model.setDescription(section.get(INI_DESCRIPTION));
			model.setLabel(section.get(INI_LABEL));
			
			String lines = section.get(INI_LINES);
			// A missing or empty value becomes 0; a non-numeric value makes Integer.valueOf throw
			// NumberFormatException.
			if (lines == null || lines.isEmpty()) {
				lines = "0";
			}
			model.setLines(Integer.valueOf(lines));
			
			model.setBlf_template(section.get(INI_BLF_TEMPLATE));
			model.setLine_template(section.get(INI_LINE_TEMPLATE));
			model.setPhone_template(section.get(INI_PHONE_TEMPLATE));
			model.setSpeeddial_template(section.get(INI_SPEEDDIAL_TEMPLATE));
			model.setOutput(section.get(INI_OUTPUT));
			model.setCommand_1(section.get(INI_COMMAND_1));
			
			String repeat_registrations = section.get(INI_REPEAT_REGISTRATIONS);
			if (repeat_registrations == null || repeat_registrations.isEmpty()) {
				repeat_registrations = "0";
			}
			model.setRepeat_registrations(Integer.valueOf(repeat_registrations));
			
			
			List<ProvisioningIO> input_output = null;
			// Scans slots 1 to 10 and keeps a slot when either side is non-empty, closing gaps:
			// input_1 and input_3 become list entries 0 and 1. Keys numbered above 10 are not
			// read.
			for (int i=1; i<=10; i++) {
				String input_ = section.get("input_" + i);
				String output_ = section.get("output_" + i);
				
				ProvisioningIO provisioningIO = null;
				if (input_ != null && input_.length() > 0) {
					if (provisioningIO == null) {
						provisioningIO = model.new ProvisioningIO();
					}
					provisioningIO.setIo_input(input_);
				}
				if (output_ != null && output_.length() > 0) {
					// Creates the pair here only when the input side was empty, so an output-only
					// slot still yields one pair.
					if (provisioningIO == null) {
						provisioningIO = model.new ProvisioningIO();
					}
					provisioningIO.setIo_output(output_);
				}
				if (provisioningIO != null) {
					if(input_output == null) {
						input_output = new ArrayList<ProvisioningIO>();
					}
					input_output.add(provisioningIO);
				}
			}
			// With no filled slot the list is never set, so getInput_output_list returns null
			// rather than an empty list.
			if (input_output != null) {
				model.setInput_output_list(input_output);
			}
			
			List<Required> required_list = null;
			// Same scan over required_1 to required_10; empty values are dropped and gaps closed.
			for (int i=1; i<=10; i++) {
				String required_ = section.get("required_" + i);				
				Required requiredFile = null;
				if (required_ != null && required_.length() > 0) {
					if (requiredFile == null) {
						requiredFile = model.new Required(required_);
					}					
				}
				if (requiredFile != null) {
					if (required_list == null) {
						required_list = new ArrayList<ProvisioningModel.Required>();
					}
					required_list.add(requiredFile);
				}
			}
			if (required_list != null) {
				model.setRequired_list(required_list);
			}			
		}
		return model;
	}
	
	
	/**
	 * Writes the scalar fields into the section named after the model, then clears numbered keys 1
	 * to 10 and rewrites the lists from 1 without gaps. A section read with slots 1 and 3 is
	 * therefore saved back as slots 1 and 2.
	 */
	public static void fillIniSectionFromProvisioningModel(Ini ini, ProvisioningModel provisioningModel) {
		String sectionName = provisioningModel.getName();
		
		ini.put(sectionName, INI_DESCRIPTION, provisioningModel.getDescription());
		ini.put(sectionName, INI_LABEL, provisioningModel.getLabel());
		ini.put(sectionName, INI_LINES, provisioningModel.getLines());
		ini.put(sectionName, INI_BLF_TEMPLATE, provisioningModel.getBlf_template());
		ini.put(sectionName, INI_PHONE_TEMPLATE, provisioningModel.getPhone_template());
		ini.put(sectionName, INI_SPEEDDIAL_TEMPLATE, provisioningModel.getSpeeddial_template());
		ini.put(sectionName, INI_LINE_TEMPLATE, provisioningModel.getLine_template());
		ini.put(sectionName, INI_OUTPUT, provisioningModel.getOutput());
		ini.put(sectionName, INI_COMMAND_1, provisioningModel.getCommand_1());
		ini.put(sectionName, INI_REPEAT_REGISTRATIONS, provisioningModel.getRepeat_registrations());
		
		// remove current INPUT-OUTPUT parameters
		for (int i=1; i<=10; i++) {
			ini.remove(sectionName, "input_" + i);
			ini.remove(sectionName, "output_" + i);
		}
		// set new INPUT-OUTPUT parameters (file names only)
		List<ProvisioningIO> input_output = provisioningModel.getInput_output_list();
		if (input_output != null && input_output.size() > 0) {
			int i=1;
			for (ProvisioningIO provisioningIO : input_output) {
				String io_input = provisioningIO.getIo_input();
				String io_output = provisioningIO.getIo_output();
				ini.put(sectionName, "input_" + i, io_input);
				ini.put(sectionName, "output_" + i, io_output);
				i++;
			}
		}
		// remove current REQUIRED parameters
		for (int i=1; i<=10; i++) {
			ini.remove(sectionName, "required_" + i);
		}
		// set new REQUIRED parameters (file names only)
		List<Required> requiredList = provisioningModel.getRequired_list();
		if (requiredList != null && requiredList.size() > 0) {
			int i=1;
			for (Required r : requiredList) {
				String rr = r.getRequired_required();
				ini.put(sectionName, "required_" + i, rr);
				i++;
			}
		}
	}
	
	
	// *********************************
	// ************* INIT **************
	// *********************************
	
	public ProvisioningModel() {
		
	}
	
	@SuppressWarnings("unchecked")
	public ProvisioningModel(Map<String, String[]> parameters, Gson gson) {

		// Tenant and category are taken from the request unchanged; category is set only on this
		// path, never from the ini.
		String tenant = Utils.getParameterAsString(parameters, HTTP_TENANT);
		setTenant(tenant);
		
		String level = Utils.getParameterAsString(parameters, "level");
		if (level == null || level.isEmpty()) {
			level = Level.SYSTEM.name();
		}
		// The name is upper-cased before lookup, so "system" gives SYSTEM; an unknown name makes
		// Enum.valueOf throw IllegalArgumentException.
		setLevel(Level.valueOf(level.toUpperCase()));
		
		String category = Utils.getParameterAsString(parameters, HTTP_CATEGORY);
		setCategoryAsString(category);
		
		String name = Utils.getParameterAsString(parameters, getHttpPkName());
		setName(name);
		
		String description = Utils.getParameterAsString(parameters, INI_DESCRIPTION);
		setDescription(description);
		
		String label = Utils.getParameterAsString(parameters, INI_LABEL);
		setLabel(label);
		
		String lines = Utils.getParameterAsString(parameters, INI_LINES);
		if (lines == null || lines.isEmpty()) {
			lines = "0";
		}
		setLines(Integer.valueOf(lines));
		
		String phone_template = Utils.getParameterAsString(parameters, INI_PHONE_TEMPLATE);
		// Template values may arrive as level|tenant|file references; only the file name part is
		// stored.
		setPhone_template(convertToFilePath(phone_template));
		
		String line_template = Utils.getParameterAsString(parameters, INI_LINE_TEMPLATE);
		setLine_template(convertToFilePath(line_template));
		
		String blf_template = Utils.getParameterAsString(parameters, INI_BLF_TEMPLATE);
		setBlf_template(convertToFilePath(blf_template));
		
		String speeddial_template = Utils.getParameterAsString(parameters, INI_SPEEDDIAL_TEMPLATE);
		setSpeeddial_template(convertToFilePath(speeddial_template));
		
		String output = Utils.getParameterAsString(parameters, INI_OUTPUT);
		setOutput(output);
		
		String command_1 = Utils.getParameterAsString(parameters, INI_COMMAND_1);
		setCommand_1(command_1);
		
		String repeat_registrations = Utils.getParameterAsString(parameters, INI_REPEAT_REGISTRATIONS);
		// Treated as a checkbox flag: any non-empty value other than "null" or "false" gives 1, so
		// "true", "on" and even "0" all give 1, and a missing value gives 0.
		if (repeat_registrations != null && !repeat_registrations.isEmpty() && !"null".equals(repeat_registrations) && !"false".equals(repeat_registrations)) {
			setRepeat_registrations(1);
		} else {
			setRepeat_registrations(0);
		}
		
		String input_output = Utils.getParameterAsString(parameters, HTTP_INPUT_OUTPUT);
        Type collectionType = new TypeToken<ArrayList<ProvisioningIO>>(){}.getType();
        // The parameter is a JSON array of objects with io_input and io_output. A missing
        // parameter makes Gson return null, and the list and its text are then both null.
        ArrayList<ProvisioningIO> iol = gson.fromJson(input_output, collectionType);
        if (iol != null && iol.size() > 0) {
        	for (ProvisioningIO provisioningIO : iol) {
        		String input = provisioningIO.getIo_input();
        		// Only io_input is reduced to a file name; io_output is kept exactly as sent.
        		input = convertToFilePath(input);
        		provisioningIO.setIo_input(input);
        	}
        }
        setInput_output_list(iol);
        
        String requiredHTTP = Utils.getParameterAsString(parameters, HTTP_REQUIRED);
        Type collectionTypeR = new TypeToken<ArrayList<Required>>(){}.getType();
        // Same JSON handling for required files; each required_required value is reduced to its
        // file name.
        ArrayList<Required> rl = gson.fromJson(requiredHTTP, collectionTypeR);
        if (rl != null && rl.size() > 0) {
        	for (Required required : rl) {
        		String required_required = required.getRequired_required();
        		required_required = convertToFilePath(required_required);
        		required.setRequired_required(required_required);
			}
        }
        setRequired_list(rl);
	}
	 
	// from level|tenant|filename to filename
	private String convertToFilePath(String parameter) {
		String result = parameter;
		if (parameter != null && !parameter.isEmpty()) {
			String[] parts = parameter.split("\\"+CONFIG_FILE_REF_SEPARATOR);
			if (parts != null && parts.length == 3) {
				String sLevel	= parts[0];
				String tenant	= parts[1];
				String fileName = parts[2];
				result = fileName;
			}
		}
		return result;
	}
	
	/**
	 * Checks one criterion. Any field or operator not handled below passes, so only recognised
	 * pairs can reject a model. name uses an exact, case-sensitive comparison; level accepts "all"
	 * or compares against getLevel().getValue() ignoring case.
	 */
	public boolean ifMeet(Criteria criteria) {
		String fieldName = criteria.getFieldName();
		String operator = criteria.getOperator();
		String value = criteria.getValue();
		
		if (fieldName.equals("name")) {
			if (operator.equals("equals")) {
				if (!getName().equals(value)) {
					return false;
				}
			}
		} else if (fieldName.equals("level")) {
			if (operator.equals("equals")) {
				if (!"all".equals(value) && !getLevel().getValue().equalsIgnoreCase(value)) {
					return false;
				}
			}
		} else if (fieldName.equals("tenant")) {
			if (operator.equals("equals")) {
				// A model with a null tenant passes every tenant criterion. Otherwise a null or
				// "null" value is treated as empty, so it matches only a model whose tenant is an
				// empty string.
				if (getTenant() != null) {
					String tenant = getTenant();
					if (tenant == null) {
						tenant = "";
					}
					if (value == null || "null".equals(value)) {
						value = "";
					}
					if (!"all".equals(value)) {
						if (!tenant.equals(value)) {
							return false;
						}
					}
				}
			}
		} else if (fieldName.equals("label")) {
			// iContains upper-cases both sides for a case-insensitive substring test, so "t3"
			// matches label "T3102". A null attribute counts as empty and then matches only an
			// empty value.
			if (operator.equals("iContains")) {
				String attribute = getLabel();
				if (attribute == null) {
					attribute = "";
				}
				if (attribute.toUpperCase().indexOf(value.toUpperCase()) == -1) {
					return false;
				}
			}
		} else if (fieldName.equals("description")) {
			if (operator.equals("iContains")) {
				String attribute = getDescription();
				if (attribute == null) {
					attribute = "";
				}
				if (attribute.toUpperCase().indexOf(value.toUpperCase()) == -1) {
					return false;
				}
			}
		} else if (fieldName.equals("phone_template")) {
			if (operator.equals("iContains")) {
				String attribute = getPhone_template();
				if (attribute == null) {
					attribute = "";
				}
				if (attribute.toUpperCase().indexOf(value.toUpperCase()) == -1) {
					return false;
				}
			}
		} else if (fieldName.equals("line_template")) {
			if (operator.equals("iContains")) {
				String attribute = getLine_template();
				if (attribute == null) {
					attribute = "";
				}
				if (attribute.toUpperCase().indexOf(value.toUpperCase()) == -1) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Criteria are combined with AND and the check stops at the first failure; a null or empty
	 * list matches every model.
	 */
	public boolean isMeetCriteriaList(List<Criteria> criteria) {
		if (criteria != null && criteria.size() > 0) {
			for (Criteria cr : criteria) {
				if (!ifMeet(cr)) {
					return false;
				}
			}
		}
		return true;
	}
	

	/**
	 * Multi-line dump of the scalar fields only; the input/output and required lists are left out.
	 */
	public String toString() {
		return "ProvisioningModel:[" + getName() +"\n"
				+ "level=" + getLevel() +"\n"
				+ "tenant=" + getTenant() +"\n"
				+ "category" + "=" + getCategoryAsString() +"\n"				
				+ "label" + "=" + getLabel() +"\n"
				+ "description" + "=" + getDescription() +"\n"
				+ "lines" + "=" + getLines() +"\n"
				+ "phone_template" + "=" + getPhone_template() +"\n"
				+ "line_template" + "=" + getLine_template() +"\n"
				+ "blf_template" + "=" + getBlf_template() +"\n"
				+ "speeddial_template" + "=" + getSpeeddial_template() +"\n"
				+ "output" + "=" + getOutput() +"\n"
				+ "command_1" + "=" + getCommand_1() +"\n"
				+ "repeat_registrations" + "=" + getRepeat_registrations() +"\n"
				+ "]"
				;
	}
	
	// *********************************
	// **** GETTERS AND SETTERS ********
	// *********************************
	
	@Override
	public String getEntityIdAsString() {
		// The id is the name alone; level and tenant are not part of it.
		return this.name;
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

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getLines() {
		return lines;
	}

	public void setLines(int lines) {
		this.lines = lines;
	}

	public int getRepeat_registrations() {
		return repeat_registrations;
	}

	public void setRepeat_registrations(int repeat_registrations) {
		this.repeat_registrations = repeat_registrations;
	}

	public String getPhone_template() {
		return phone_template;
	}

	public void setPhone_template(String phone_template) {
		this.phone_template = phone_template;
	}

	public String getLine_template() {
		return line_template;
	}

	public void setLine_template(String line_template) {
		this.line_template = line_template;
	}

	public String getBlf_template() {
		return blf_template;
	}
	
	public void setBlf_template(String blf_template) {
		this.blf_template = blf_template;
	}

	public String getSpeeddial_template() {
		return speeddial_template;
	}

	public void setSpeeddial_template(String speeddial_template) {
		this.speeddial_template = speeddial_template;
	}
	
	public List<ProvisioningIO> getInput_output_list() {
		return input_output_list;
	}

	public void setInput_output_list(List<ProvisioningIO> input_output_list) {
		this.input_output_list = input_output_list;
		// Recomputed on every set, so the JSON text always matches the list; a null or empty list
		// gives a null string.
		this.input_output = convertProvisioningIOListToString(this.input_output_list);
	}

	/**
	 * Two pairs give [{"io_input":"a","io_output":"b"},{"io_input":"c","io_output":"d"}], with
	 * commas only between elements.
	 */
	private String convertProvisioningIOListToString(
			List<ProvisioningIO> input_output) {
		String result = null;
		if (input_output != null && input_output.size() > 0) {
			result = "[";
			for (int i = 0; i < input_output.size(); i++) {
				ProvisioningIO pio = input_output.get(i);
				result += pio.serialize();
				if (i < input_output.size() - 1) {
					result += ",";
				}
			}
			result += "]";
		}
		return result;
	}

	public List<Required> getRequired_list() {
		return required_list;
	}

	public void setRequired_list(List<Required> required_list) {
		this.required_list = required_list;
		this.required = convertRequiredListToString(this.required_list);
	}

	/**
	 * Builds the text from the required_list field, not from its argument, so it relies on
	 * setRequired_list assigning the field before calling it.
	 */
	private String convertRequiredListToString(List<Required> required) {
		String result = null;
		if (required_list != null && required_list.size() > 0) {
			result = "[";
			for (int i = 0; i < required_list.size(); i++) {
				Required item = required_list.get(i);
				result += item.serialize();
				if (i < required_list.size() - 1) {
					result += ",";
				}
			}
			result += "]";
		}
		return result;
	}

	public String getOutput() {
		return output;
	}
	
	public void setOutput(String output) {
		this.output = output;
	}

	public String getCommand_1() {
		return command_1;
	}
	
	public void setCommand_1(String command_1) {
		this.command_1 = command_1;
	}

	public String getTenant() {
		return tenant;
	}
	
	public void setTenant(String tenant) {
		this.tenant = tenant;
	}

	public String getCategoryAsString() {
		return category;
	}

	public void setCategoryAsString(String categoryAsString) {
		this.category = categoryAsString;
	}
}
