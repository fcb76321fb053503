/*
 * Maps one permission-entity record between three forms: a JDBC result row, an HTTP parameter map
 * and the bound parameters of a prepared statement. The shared static creator does all three
 * conversions, and the bean itself only holds the eight fields. Rows are read with
 * createBean(ResultSet), request beans are built with createBean(Map), and beans are bound with
 * mapStatement, whose parameter order must stay in step with the SQL text that uses it.
 */
package com.aldaro.pbx.cc.server.manager.perms;

import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Entity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

public class PermsEntity implements Entity<PermsEntity> {

		/**
		 * One creator instance is shared by every caller, and its methods keep no state between
		 * calls.
		 */
		private static UniCreator<PermsEntity> creator = new UniCreator<PermsEntity>(){

			@Override
			public PermsEntity createBean(ResultSet rs) throws SQLException {
				PermsEntity instance = new PermsEntity();
				// getLong returns 0 when the id column is SQL NULL, whereas numcode below is read
				// with getObject so that a NULL stays null.
				instance.setId(rs.getLong("id"));
				instance.setChrcode(rs.getString("chrcode"));
				instance.setName(rs.getString("name"));
				instance.setDescription(rs.getString("description"));
				instance.setNumcode(rs.getObject("numcode", Long.class));
				instance.setDbtable(rs.getString("dbtable"));
				instance.setPk_field(rs.getString("pk_field"));
				instance.setLabel_field(rs.getString("label_field"));
				return instance;
			}

			@Override
			public PermsEntity createBean(Map<String, String[]> parameters) {
				PermsEntity instance = new PermsEntity();
				// fill bean from map
				String sid = Utils.getParameterAsString(parameters, "id");
				// An absent, empty or literal "null" value (in any case) leaves id null; any other
				// text goes to Long.valueOf, so "42" gives 42 and "abc" throws
				// NumberFormatException.
				if (sid != null && !sid.isEmpty() &&
						!sid.equalsIgnoreCase("null")) {
					instance.setId(Long.valueOf(sid));
				}else{
					instance.setId(null);
				}
				
				// fill bean from map
				instance.setChrcode(Utils.getParameterAsString(parameters, "chrcode"));
				
				// fill bean from map
				instance.setName(Utils.getParameterAsString(parameters, "name"));
				
				// fill bean from map
				instance.setDescription(Utils.getParameterAsString(parameters, "description"));
				
				// fill bean from map
				String numcode = Utils.getParameterAsString(parameters, "numcode");
				if (numcode != null && !numcode.isEmpty() &&
						!numcode.equalsIgnoreCase("null")) {
					instance.setNumcode(Long.valueOf(numcode));
				}else{
					instance.setNumcode(null);
				}
				
				// fill bean from map
				instance.setDbtable(Utils.getParameterAsString(parameters, "dbtable"));
				
				// fill bean from map
				instance.setPk_field(Utils.getParameterAsString(parameters, "pk_field"));
				
				// fill bean from map
				instance.setLabel_field(Utils.getParameterAsString(parameters, "label_field"));
				
				return instance;
			}

			@Override
			public void mapStatement(PreparedStatement stmt, PermsEntity instance) throws SQLException {
				// Placeholders are filled in the order chrcode, name, description, numcode,
				// dbtable, pk_field, label_field, id, which matches the update statement in
				// PermsEntityDao, with id bound last for its WHERE clause.
				int param = 1;
				
				stmt.setString(param++, instance.getChrcode());
				
				stmt.setString(param++, instance.getName());
				
				stmt.setString(param++, instance.getDescription());
				
				//need to check if null. If null then set param null. Else set param value
				Long numcode = instance.getNumcode();
				// param++ is evaluated before the setter runs, so even when the setter throws and
				// the empty catch drops the SQLException, param has still advanced and the
				// following fields keep their positions.
				try{
					if(numcode !=null)
						stmt.setLong(param++, instance.getNumcode());
					else
						stmt.setNull(param++,Types.BIGINT);
				}catch (SQLException e){
					
				}	
				
				stmt.setString(param++, instance.getDbtable());
				
				stmt.setString(param++, instance.getPk_field());
				
				stmt.setString(param++, instance.getLabel_field());
				
				//need to check if null. If null then set param null. Else set param value
				Long id = instance.getId();
				try{
					// id is bound as the eighth parameter, and a null id is sent as SQL NULL of
					// type BIGINT.
					if(id !=null)
						stmt.setLong(param++, instance.getId());
					else
						stmt.setNull(param++,Types.BIGINT);
				}catch (SQLException e){
					
				}		
				
			}
		};

		public static UniCreator<PermsEntity> getCreator() {
			return creator;
		}
		
		@Override
		public String getEntityIdAsString() {
			// Unboxes id, so calling this before id is set throws NullPointerException.
			return Long.toString(id);
		}

		public static final String httpPkName = "id";
		
		public static final String sqlPkName = "id";
		
		@Override
		public String getHttpPkName() {
			return httpPkName;
		}
		
		public PermsEntity() {
			super();
		}

		private Long id;
		public Long getId() {
			return id;
		}
		public void setId(Long id) {
			this.id = id;
		}



		private String name;
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
		private String description;
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		
		private Long numcode;
		public Long getNumcode() {
			return numcode;
		}
		public void setNumcode(Long numcode) {
			this.numcode = numcode;
		}
		
		private String dbtable;
		public String getDbtable() {
			return dbtable;
		}
		public void setDbtable(String dbtable) {
			this.dbtable = dbtable;
		}
		
		private String pk_field;
		public String getPk_field() {
			return pk_field;
		}
		public void setPk_field(String pk_field) {
			this.pk_field = pk_field;
		}
		
		private String label_field;
		public String getLabel_field() {
			return label_field;
		}
		public void setLabel_field(String label_field) {
			this.label_field = label_field;
		}
		
		private String chrcode;
		public String getChrcode() {
			return chrcode;
		}
		public void setChrcode(String chrcode) {
			this.chrcode = chrcode;
		}
		
		
}
