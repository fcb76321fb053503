/*
 * Converts a reference row (tenant, name, description, numeric code) between result sets, request
 * parameters and prepared statements through one shared static creator. RefDao uses this creator
 * for whichever table it was built with. Every such table must therefore carry the id, tenantid,
 * name, description and numcode columns read and bound here.
 */
package com.aldaro.pbx.cc.server.manager.ref;

import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Entity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.log4j.Logger;

public class Ref implements Entity<Ref>
{
	public static Logger logger = Logger.getLogger( Ref.class );
	
	public static final String httpPkName = "id";
	public static final String sqlPkName = "id";
	public static final String httpTenantId = "current_tenant_id";
	public static final String sqlTenantId = "tenantid";
	
	private static UniCreator<Ref> creator = new UniCreator<Ref>()
	{

		@Override
		public Ref createBean( ResultSet rs ) throws SQLException
		{
			Ref instance = new Ref();
			instance.setId( rs.getLong( Ref.sqlPkName ) );
			// getObject with Long.class keeps a NULL tenant as null. By contrast, getLong for the
			// id and getInt for numcode give 0 on NULL.
			instance.setTenantid( rs.getObject( Ref.sqlTenantId, Long.class ) );
			instance.setName( rs.getString( "name" ) );
			instance.setDescription( rs.getString( "description" ) );
			instance.setNumcode( rs.getInt( "numcode" ) );
			return instance;
		}

		@Override
		public Ref createBean( Map<String, String[]> parameters )
		{
			Ref instance = new Ref();

			String tid = Utils.getParameterAsString( parameters, Ref.httpTenantId );
			// A missing or empty value, or "null" in any case, gives a null tenant or id. Other
			// non-numeric text throws NumberFormatException from Long.valueOf.
			if( tid != null && !tid.isEmpty() && !tid.equalsIgnoreCase( "null" ) )
				instance.setTenantid( Long.valueOf( tid ) );
			else
				instance.setTenantid( null );

			String sid = Utils.getParameterAsString( parameters, Ref.httpPkName );
			if( sid != null && !sid.isEmpty() && !sid.equalsIgnoreCase( "null" ) )
				instance.setId( Long.valueOf( sid ) );
			else
				instance.setId( null );

			instance.setName( Utils.getParameterAsString( parameters, "name" ) );
			instance.setDescription( Utils.getParameterAsString( parameters, "description" ) );
			Integer numCode = Utils.getParameterAsInt( parameters, "numcode" );
			// A missing numcode becomes 0, so mapStatement always has a value to unbox in setInt.
			if(numCode==null){
				numCode=0;
			}
			instance.setNumcode( numCode );
			return instance;
		}

		@Override
		public void mapStatement( PreparedStatement stmt, Ref instance ) throws SQLException
		{
			// Indices follow the update SQL: tenantid, name, description and numcode, then the id
			// for its WHERE clause. The insert SQL stops at numcode.
			Long tid = instance.getTenantid();
			try
			{
				if( tid != null )
					stmt.setLong( 1, tid );
				else
					stmt.setNull( 1, java.sql.Types.BIGINT );
			}
			catch( SQLException e )
			{

			}

			stmt.setString( 2, instance.getName() );
			stmt.setString( 3, instance.getDescription() );
			stmt.setInt( 4, instance.getNumcode() );
			Long id = instance.getId();
			try
			{
				// The insert has four placeholders, so index 5 has a slot only in the update. A
				// failure binding it is logged at debug level together with the id.
				if( id != null )
				{
					stmt.setLong( 5, instance.getId() );
				}
				else
					stmt.setNull( 5, java.sql.Types.BIGINT );
			}
			catch( SQLException e )
			{
				if( logger.isDebugEnabled())
					logger.debug( "mapStatement id=" + id );
			}

		}
	};

	public static UniCreator<Ref> getCreator()
	{
		return creator;
	};

	private Long id;
	private String name;
	private String description;
	private Long tenantid;
	private Integer numcode;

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

	public String getDescription()
	{
		return description;
	}

	public void setDescription( String desc )
	{
		this.description = desc;
	}

	public Long getTenantid()
	{
		return tenantid;
	}

	public void setTenantid( Long tenantid )
	{
		this.tenantid = tenantid;
	}

	
	public Integer getNumcode()
	{
		return numcode;
	}

	
	public void setNumcode( Integer numcode )
	{
		this.numcode = numcode;
	}

}
