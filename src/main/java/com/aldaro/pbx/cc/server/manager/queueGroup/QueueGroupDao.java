/*
 * Supplies the queue-group SQL and hooks that the EntityDaoAbstract base runs against the
 * queue_groups table and the queue_group_queues link table. QueueGroup's creator maps rows and
 * statements. Each group's queue names are stored as link rows and come back to the bean as one
 * CSV. getQueueIdsByGroupIds gathers queue names across several groups.
 */
package com.aldaro.pbx.cc.server.manager.queueGroup;

import com.aldaro.pbx.cc.server.manager.entity.EntityDaoAbstract;
import com.aldaro.pbx.cc.server.manager.entity.UniCreator;
import com.aldaro.pbx.server.manager.Utils;
import com.aldaro.pbx.server.manager.entity.Criteria;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jdbchelper.JdbcHelper;

import org.apache.log4j.Logger;

public class QueueGroupDao extends EntityDaoAbstract<QueueGroup>
{
	public static Logger logger = Logger.getLogger( QueueGroupDao.class );
	
	public QueueGroupDao( JdbcHelper jdbcHelper )
	{
		this.jdbcHelper = jdbcHelper;
	}

	@Override
	public UniCreator<QueueGroup> getCreator()
	{
		return QueueGroup.getCreator();
	}

	@Override
	public QueueGroup createEntity( String pkValue )
	{
		QueueGroup entity = new QueueGroup();
		// Long.valueOf throws NumberFormatException for a non-numeric key.
		entity.setId( Long.valueOf( pkValue ) );
		return entity;
	}

	@Override
	public String getSqlListByUser( String tenantId )
	{
		// An empty tenant id lists every group, and any other value adds one tenant placeholder.
		// Rows are sorted by name either way.
		String sql = "SELECT id, tenantid, name, description FROM queue_groups"
		        + (isValueEmpty(tenantId) ? "" : " WHERE " + QueueGroup.sqlTenantId + " = ?")
		        + " ORDER BY name";
		return sql;
	}

	@Override
	public String getSqlDelete()
	{
		String sql = "DELETE  FROM queue_groups WHERE " + QueueGroup.sqlPkName + " = ? ";
		return sql;
	}

	@Override
	public String getSqlUpdate()
	{
		return "UPDATE queue_groups SET tenantid = ?, name = ?, description = ? WHERE " + QueueGroup.sqlPkName + " = ?";
	}

	@Override
	public List<String> getSqlList4Details()
	{
		// Each query's position in this list is the index of its results in the details argument
		// of setDetailIdsAsCSV.
		List<String> list=new ArrayList<String>();
		list.add("SELECT queue_name FROM queue_group_queues c WHERE queue_group_id = ?");
		return list;	
	}

	@Override
	public String getSqlEntityById()
	{
		String sql = "SELECT id, tenantid, name, description FROM queue_groups WHERE " + QueueGroup.sqlPkName
		        + " = ? ";
		return sql;
	}

	@Override
	public void setDetailIdsAsCSV( QueueGroup queueGroup, List<List<String>> details )
	{
			// Index 0 holds the queue_name rows of the only detail query, joined into the CSV
			// stored in queues.
			queueGroup.setQueues( Utils.getListAsCSV(details.get( 0 )));
	}

	@Override
	public String getSqlInsert()
	{
		String sql = "INSERT INTO queue_groups (tenantid, name, description) VALUES (?, ?, ?)";																				
		return sql;
	}

	@Override
	public void deleteDetails( String pkValue )
	{
		deleteDetails( "queue_group_queues", "queue_group_id", pkValue );
	}

	@Override
	public void insertDetails( QueueGroup queueGroup, String queueGroupId )
	{
		String queuesAsCSV = queueGroup.getQueues();
		// The link table, key column, value column and VARCHAR type tell the base insertDetails
		// where the group's CSV of queue names goes, keyed by queueGroupId.
		insertDetails( "queue_group_queues", "queue_group_id", "queue_name", Types.VARCHAR, queuesAsCSV, queueGroupId );
	}
	
	public String getQueueIdsByGroupIds(String groupIdsAsCSV){
		// bind every group id as a parameter instead of concatenating the CSV into the SQL
		List<String> groupIds = new ArrayList<String>();
		// Blank and padded entries are dropped, so "3, ,7 " gives ["3", "7"] and placeholders "?,
		// ?". A null or all-blank input returns the CSV of an empty list without running a query.
		if( groupIdsAsCSV != null )
			for( String groupId : groupIdsAsCSV.split( "," ) )
				if( !groupId.trim().isEmpty() )
					groupIds.add( groupId.trim() );
		if( groupIds.isEmpty() )
			return Utils.getListAsCSV( new ArrayList<String>() );
		StringBuilder placeholders = new StringBuilder();
		for( int i = 0; i < groupIds.size(); i++ )
			placeholders.append( i == 0 ? "?" : ", ?" );
		String sql="SELECT qg.queue_name FROM queue_group_queues qg WHERE qg.queue_group_id IN ("+placeholders+")";
		// Ids are bound as strings in the order they were parsed. The query has no DISTINCT, so a
		// queue in several of the groups appears once per match.
		List<String> ids=jdbcHelper.queryForStringList( sql, groupIds.toArray() );
		return Utils.getListAsCSV( ids );
	}

	@Override
	public List<QueueGroup> getListByFilter( List<Criteria> criteria )
	{
		return null;
	}

	@Override
	public QueueGroup getEntity( Map<String, String[]> parameters )
	{
		return null;
	}
}
