/*
 * Serves reference-table requests with one manager per table name. getInstance caches managers in
 * a static map keyed by table name, and each manager owns a RefDao for its table. Each operation
 * runs request map, then Ref creator, then DAO, then the Utils JSON wrapper with the stored Gson.
 */
package com.aldaro.pbx.cc.server.manager.ref;

import com.google.gson.Gson;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityManagerAbstract;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

public class RefManager extends EntityManagerAbstract<Ref, RefDao>
{
	/**
	 * Same text as the prefix RefDao puts before the table name in its numcode validation error.
	 */
	public static final String REF_ENTITY_PREFIX = "ccref_";
	private static HashMap<String, RefManager> managerMap = new HashMap<String, RefManager>();
	private Gson gson;
	private RefDao dao;

	private List<Criteria> filter;

	/**
	 * Being synchronized guards the shared HashMap. The jdbcHelper and gson passed on the first
	 * call for a table stay in use, and those of later calls for that table are ignored.
	 */
	public static synchronized RefManager getInstance( JdbcHelper jdbcHelper, Gson gson, String tableName )
	{
		RefManager manager;
		if( managerMap.get( tableName ) != null )
		{
			manager = managerMap.get( tableName );
		}
		else
		{
			manager = new RefManager( new RefDao( jdbcHelper, tableName ), gson );
			managerMap.put( tableName, manager );
		}

		return manager;
	}

	private RefManager( RefDao dao, Gson gson )
	{
		this.dao = dao;
		this.gson = gson;
	}

	@Override
	public String getHttpPkName()
	{
		return Ref.httpPkName;
	}

	@Override
	public void setFilter( Map<String, String[]> parameters )
	{
		// Parameter-map filters are ignored.
		return;
	}

	@Override
	public void setFilter( List<Criteria> filter )
	{
		this.filter = filter;
	}

	@Override
	public String getList( Map<String, String[]> parameters )
	{
		List<Ref> list = null;

		String tenantId = Utils.getParameterAsString( parameters, Ref.httpTenantId );

		// Listing runs only while no criteria filter is set. A non-empty current_tenant_id narrows
		// the rows to that tenant.
		if( filter == null )
			list = dao.getListBy( tenantId );
		return Utils.wrapListAsResponse( list, gson );
	}

	@Override
	public String createEntity( Map<String, String[]> parameters )
	{
		Ref instance = Ref.getCreator().createBean( parameters );
		Ref createdInstance = dao.insertEntity( instance );
		return Utils.wrapOneAsResponse( createdInstance, gson );
	}

	@Override
	public String deleteEntity( String pkValue )
	{
		Ref instance = dao.deleteEntity( pkValue );
		return Utils.wrapOneAsResponse( instance, gson );
	}

	@Override
	public String getEntity( String pkValue )
	{
		Ref instance = dao.getEntity( pkValue );
		return Utils.wrapOneAsResponse( instance, gson );
	}

	@Override
	public String updateEntity( Map<String, String[]> parameters )
	{
		// The request's id selects the row to update. Without an id, that parameter is bound as
		// NULL.
		Ref instance = Ref.getCreator().createBean( parameters );
		Ref updatedInstance = dao.updateEntity( instance );
		return Utils.wrapOneAsResponse( updatedInstance, gson );
	}

	// Setters/Getters
	public RefDao getDao()
	{
		return dao;
	}

	public void setDao( RefDao dao )
	{
		this.dao = dao;
	}

	@Override
	protected Ref createEntityFromDefault()
	{
		return null;
	}

	@Override
	public Ref createBeanFromMap( Map parameters )
	{
		return null;
	}
}
