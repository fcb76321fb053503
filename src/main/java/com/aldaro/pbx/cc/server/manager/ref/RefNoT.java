/*
 * Converts a reference row without a tenant column (id, name, description, numcode) between result
 * sets, request parameters and prepared statements through one shared static creator. It matches
 * Ref with the tenant handling removed, so each statement index is one lower.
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

public class RefNoT implements Entity<RefNoT>
{
	public static Logger logger = Logger.getLogger( RefNoT.class );
	
	public static final String httpPkName = "id";
	public static final String sqlPkName = "id";

	private static UniCreator<RefNoT> creator = new UniCreator<RefNoT>()
	{

		@Override
		public RefNoT createBean( ResultSet rs ) throws SQLException
		{
			RefNoT instance = new RefNoT();
			// getLong and getInt give 0 for a NULL id or numcode, so a row read here never yields
			// a null id.
			instance.setId( rs.getLong( RefNoT.sqlPkName ) );
			instance.setName( rs.getString( "name" ) );
			instance.setDescription( rs.getString( "description" ) );
			instance.setNumcode( rs.getInt( "numcode" ) );
			return instance;
		}

		@Override
		public RefNoT createBean( Map<String, String[]> parameters )
		{
			RefNoT instance = new RefNoT();

			String sid = Utils.getParameterAsString( parameters, RefNoT.httpPkName );
			// The id counts as absent when missing, empty or "null" in any case. Other non-numeric
			// text throws NumberFormatException.
			if( sid != null && !sid.isEmpty() && !sid.equalsIgnoreCase( "null" ) )
				instance.setId( Long.valueOf( sid ) );
			else
				instance.setId( null );

			instance.setName( Utils.getParameterAsString( parameters, "name" ) );
			instance.setDescription( Utils.getParameterAsString( parameters, "description" ) );
			Integer numCode = Utils.getParameterAsInt( parameters, "numcode" );
			// Defaulting to 0 keeps numcode non-null, which setInt needs when unboxing in
			// mapStatement.
			if(numCode==null){
				numCode=0;
			}
			instance.setNumcode( numCode );
			return instance;
		}

		@Override
		public void mapStatement( PreparedStatement stmt, RefNoT instance ) throws SQLException
		{
			// Name, description and numcode are bound at 1 to 3 and the id at 4. A statement for
			// this entity must list its columns in that order with the id last.
			stmt.setString( 1, instance.getName() );
			stmt.setString( 2, instance.getDescription() );
			stmt.setInt( 3, instance.getNumcode() );
			Long id = instance.getId();
			try
			{
				// A null id is bound as SQL NULL. A failure binding index 4 is logged at debug
				// level with the id and does not propagate.
				if( id != null )
				{
					stmt.setLong( 4, instance.getId() );
				}
				else
					stmt.setNull( 4, java.sql.Types.BIGINT );
			}
			catch( SQLException e )
			{
				if( logger.isDebugEnabled())
					logger.debug( "mapStatement id=" + id );
			}

		}
	};

	public static UniCreator<RefNoT> getCreator()
	{
		return creator;
	};

	private Long id;
	private String name;
	private String description;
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

	
	public Integer getNumcode()
	{
		return numcode;
	}

	
	public void setNumcode( Integer numcode )
	{
		this.numcode = numcode;
	}

}
