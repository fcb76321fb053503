/*
 * Turns HTTP request parameters into queue-group operations and JSON replies. One process-wide
 * instance, built on the first getInstance call, holds a QueueGroupDao and a Gson. Each operation
 * runs request map, then QueueGroup creator, then DAO, then Utils wrapper with Gson, and returns
 * the response string.
 */
package com.aldaro.pbx.cc.server.manager.queueGroup;

import com.google.gson.Gson;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;
import com.aldaro.pbx.server.manager.entity.EntityManagerAbstract;

import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

import org.apache.log4j.Logger;

public class QueueGroupManager extends EntityManagerAbstract<QueueGroup, QueueGroupDao>
{
	public static Logger logger = Logger.getLogger( QueueGroupManager.class );
	private static QueueGroupManager manager;
	private Gson gson;
	private QueueGroupDao dao;

	private List<Criteria> filter;

	/**
	 * Being synchronized means concurrent first calls build only one instance. Once it exists, the
	 * arguments of later calls are ignored.
	 */
	public static synchronized QueueGroupManager getInstance( JdbcHelper jdbcHelper, Gson gson )
	{
		if( manager == null )
		{
			QueueGroupDao dao = new QueueGroupDao( jdbcHelper );
			manager = new QueueGroupManager( dao, gson );
		}
		return manager;
	}

	private QueueGroupManager( QueueGroupDao dao, Gson gson )
	{
		this.dao = dao;
		this.gson = gson;
	}

	@Override
	public String getHttpPkName()
	{
		return QueueGroup.httpPkName;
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
		List<QueueGroup> list = null;

		String tenantId=Utils.getParameterAsString(parameters, QueueGroup.httpTenantId);
		
		// Listing runs only while no criteria filter has been set through setFilter(List). With
		// one set, null is passed to the wrapper.
		if( filter == null )
			list = dao.getListBy(tenantId);
		return Utils.wrapListAsResponse( list, gson );
	}

	@Override
	public String createEntity( Map<String, String[]> parameters )
	{
		// Create and update build the bean the same way. The insert SQL has no id column, while
		// the update uses the request's id in its WHERE clause.
		QueueGroup queueGroup = QueueGroup.getCreator().createBean( parameters );
		QueueGroup createdQueueGroup = dao.insertEntity( queueGroup );
		return Utils.wrapOneAsResponse( createdQueueGroup, gson );
	}

	@Override
	public String deleteEntity( String pkValue )
	{
		QueueGroup queueGroup = dao.deleteEntity( pkValue );
		return Utils.wrapOneAsResponse( queueGroup, gson );
	}

	@Override
	public String getEntity( String pkValue )
	{
		QueueGroup queueGroup = dao.getEntity( pkValue );
		return Utils.wrapOneAsResponse( queueGroup, gson );
	}

	@Override
	public String updateEntity( Map<String, String[]> parameters )
	{
		QueueGroup queueGroup = QueueGroup.getCreator().createBean( parameters );
		QueueGroup updatedQueueGroup = dao.updateEntity( queueGroup );
		return Utils.wrapOneAsResponse( updatedQueueGroup, gson );
	}

	// Setters/Getters
	public QueueGroupDao getDao()
	{
		return dao;
	}

	public void setDao( QueueGroupDao dao )
	{
		this.dao = dao;
	}

	@Override
	protected QueueGroup createEntityFromDefault() 
	{
		return null;
	}

	@Override
	public QueueGroup createBeanFromMap( Map parameters ) 
	{
		return null;
	}
}
