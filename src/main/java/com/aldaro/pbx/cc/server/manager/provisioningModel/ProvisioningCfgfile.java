/*
 * Holds one provisioning configuration file: its level, tenant, category, type, bare file name and
 * text, filled from a request parameter map. The file name serves as both the entity id and the
 * HTTP key. The attached File is transient, so Gson leaves it out of JSON.
 */
package com.aldaro.pbx.cc.server.manager.provisioningModel;

import com.google.gson.Gson;
import com.aldaro.pbx.cc.common.provisioning.ProvisioningCfgfileType;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Entity;

import java.io.File;
import java.util.Map;

public class ProvisioningCfgfile implements Entity<ProvisioningCfgfile> {
    
    public static final String httpPkName = "fileName";
    public static final String HTTP_LEVEL = "level";
    public static final String HTTP_TENANT ="tenant";
    public static final String HTTP_CATEGORY ="category";
    public static final String HTTP_TYPE = "type";
    public static final String HTTP_FILE_TEXT = "fileText";

    
    private Level level;
    private String tenant;
    private String category;
    private ProvisioningCfgfileType type;
    private String fileName;
    private String fileText;
    private transient File file;
    
    
    public ProvisioningCfgfile(){
        super();
    }
    
    public ProvisioningCfgfile(Map<String, String[]> parameters, Gson gson) {
        
        String level = Utils.getParameterAsString(parameters, HTTP_LEVEL);
        
        // An absent or empty level falls back to SYSTEM. The value is upper-cased before valueOf,
        // so lower-case input is accepted, but an unknown name throws IllegalArgumentException.
        if(level==null || level.isEmpty()){
            level = Level.SYSTEM.name();
        }
        
        setLevel(Level.valueOf(level.toUpperCase()));
        
        String tenant = Utils.getParameterAsString(parameters, HTTP_TENANT);
        setTenant(tenant);
        
        String category = Utils.getParameterAsString(parameters, HTTP_CATEGORY);
        setCategory(category);
        
        String type = Utils.getParameterAsString(parameters, HTTP_TYPE);
        // Unlike level, type gets no default and no case change. A missing type makes valueOf
        // throw, and the name must match an enum constant exactly.
        setType(ProvisioningCfgfileType.valueOf(type));
        
        String fileName = Utils.getParameterAsString(parameters, this.getHttpPkName());
        // The key may arrive as a pipe-separated triple, and only its last part is stored.
        setFileName(getNameFromTriple(fileName));
        
        String fileText = Utils.getParameterAsString(parameters, HTTP_FILE_TEXT);
        setFileText(fileText);
    }

    
    
    /**
     * Returns the third part only when splitting on "|" gives exactly three parts. For example,
     * "SYSTEM|t1|phone.cfg" gives "phone.cfg", while "a|b", "a|b|c|d" and null come back
     * unchanged. Because split drops trailing empty strings, "a|b|" yields two parts and is also
     * returned whole.
     */
    public static String getNameFromTriple(String triple){
        String name =  triple;
        
        if(triple!=null){
            String[] parts = triple.split("\\|");
            if(parts!=null && parts.length ==3){
                name = parts[2];
            }
        }
        
        return name;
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


    public String getFileName() {
        return fileName;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public String getFileText() {
        return fileText;
    }


    public void setFileText(String fileText) {
        this.fileText = fileText;
    }


    @Override
    public String getEntityIdAsString() {
        // The id is the bare name left by getNameFromTriple, not the full triple.
        return fileName;
    }

    @Override
    public String getHttpPkName() {
        return httpPkName;
    }
    
    public static String getHttpPkNameStatic() {
        return httpPkName;
    }
    
    @Override
    public String toString() {
        // The summary puts name, level, tenant and category on separate lines and leaves out type
        // and file text.
        return new StringBuilder("ProvisioningCfgfile:[")
                .append(this.getFileName())
                .append("\n")
                .append("level=")
                .append(this.getLevel())
                .append("\n")
                .append("tenant=")
                .append(this.getTenant())
                .append("\n")
                .append("category")
                .append("=")
                .append(this.getCategory())
                .append("\n")
                .append("]")
                .toString();
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }



    public File getFile() {
        return file;
    }



    public void setFile(File file) {
        this.file = file;
    }

    public ProvisioningCfgfileType getType() {
        return type;
    }

    public void setType(ProvisioningCfgfileType type) {
        this.type = type;
    }
    
    
    
}
