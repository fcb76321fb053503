/*
 * Converts a queue group between a result-set row, a request parameter map and prepared-statement
 * parameters through one shared static creator, which the DAO and manager reach through
 * getCreator. The bean holds the id, tenant, name, description and a CSV of queue names. Reading a
 * row leaves queues unset, and the DAO fills it from the link table afterwards.
 */
package com.aldaro.pbx.cc.server.manager.queueGroup;

import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Entity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class QueueGroup implements Entity<QueueGroup>
{
	public static final String httpPkName = "id";
	public static final String sqlPkName = "id";	
	public static final String httpTenantId = "current_tenant_id";
	public static final String sqlTenantId = "tenantid";	
	
	private static UniCreator<QueueGroup> creator = new UniCreator<QueueGroup>(  )
	{
		@Override
		public QueueGroup createBean( ResultSet rs ) throws SQLException
		{
			QueueGroup entity = new QueueGroup();
			entity.setId( rs.getLong( sqlPkName ) );
			// getObject with Long.class keeps a NULL tenant as null, where getLong would give 0.
			entity.setTenantid( rs.getObject( sqlTenantId, Long.class ));
			entity.setName( rs.getString( "name" ) );
			entity.setDesc( rs.getString( "description" ) );
			return entity;
		}

		@Override
		public QueueGroup createBean( Map<String, String[]> parameters )
		{
			QueueGroup entity = new QueueGroup();

			// The tenant and id count as absent when missing, empty or "null" in any case: "NULL"
			// gives null and "12" gives 12L. Other non-numeric text makes Long.valueOf throw
			// NumberFormatException.
			String tid = Utils.getParameterAsString(parameters, httpTenantId );
			if(tid!=null && !tid.isEmpty() && !tid.equalsIgnoreCase("null"))
				entity.setTenantid( Long.valueOf( tid ) );
			else
				entity.setTenantid(null);
			
			String sid = Utils.getParameterAsString( parameters, httpPkName );
			if(sid!=null && !sid.isEmpty() && !sid.equalsIgnoreCase("null"))
				entity.setId( Long.valueOf( sid ) );
			else
				entity.setId(null);
			
			entity.setName( Utils.getParameterAsString( parameters, "name" ) );
			// The request key is "desc", while rows are read from the "description" column.
			entity.setDesc( Utils.getParameterAsString( parameters, "desc" ) );
			entity.setQueues( Utils.getParameterAsString( parameters, "queues" ) );

			return entity;
		}

		@Override
		public void mapStatement( PreparedStatement stmt, QueueGroup r ) throws SQLException
		{
			// Bind order follows the update SQL: tenantid, name and description, then the id for
			// its WHERE clause. Binding with setObject and BIGINT also works for a null tenant.
			stmt.setObject( 1, r.getTenantid(), java.sql.Types.BIGINT );
			stmt.setString( 2, r.getName() );
			stmt.setString( 3, r.getDesc() );

			Long id = r.getId();
			try
			{
				// The insert SQL has three placeholders and the update SQL has four, so index 4
				// has a slot only in the update.
				if( id != null )
				{
					stmt.setLong( 4, r.getId() );
				}
				else
					stmt.setNull( 4, java.sql.Types.BIGINT );
			}
			catch( SQLException e )
			{
			}
			
		}
	};
	
	public static UniCreator<QueueGroup> getCreator()
	{
		return creator;
	}
	
	private Long id;
	private String name;
	private String desc;
	private Long tenantid;
	private String queues;
	
	@Override
	public String getEntityIdAsString()
	{
		return Long.toString( id );
	}

	@Override
	public String getHttpPkName()
	{
		return httpPkName;
	}

	public Long getId()
	{
		return id;
	}

	public void setId( Long id )
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDesc( String desc )
	{
		this.desc = desc;
	}

	
	public Long getTenantid()
	{
		return tenantid;
	}

	
	public void setTenantid( Long tenantid )
	{
		this.tenantid = tenantid;
	}

	public String getQueues()
	{
		return queues;
	}

	public void setQueues( String queuesAsCSV )
	{
		this.queues = queuesAsCSV;
	}
	
}
