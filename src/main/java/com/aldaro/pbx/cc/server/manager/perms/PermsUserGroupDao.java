/*
 * Supplies the SQL text and detail-table wiring that the inherited data-access base uses for
 * perms_groups rows and for each group's links in perms_group_users and perms_group_roles. A
 * group's user ids and role ids each travel as one string. setDetailIdsAsCSV fills those strings
 * from the detail query results, and insertDetails and deleteDetails pass them to the inherited
 * helpers keyed on groupid. The order of getSqlList4Details matters, because index 0 of the
 * results is read as users and index 1 as roles.
 */
package com.aldaro.pbx.cc.server.manager.perms;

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

public class PermsUserGroupDao extends EntityDaoAbstract<PermsUserGroup> {
	public static Logger logger = Logger.getLogger(PermsUserGroupDao.class);

	/**
	 * Assigns the inherited jdbcHelper field after super(), so the base class can run the SQL
	 * returned below.
	 */
	public PermsUserGroupDao(final JdbcHelper jdbcHelper) {
		super();
		this.jdbcHelper = jdbcHelper;
	}

	@Override
	public UniCreator<PermsUserGroup> getCreator() {
		return PermsUserGroup.getCreator();
	}

	@Override
	public PermsUserGroup createEntity(final String pkValue) {
		final PermsUserGroup instance = new PermsUserGroup();

		// Only the id is set. Long.valueOf throws NumberFormatException for a null or non-numeric
		// pkValue.
		instance.setId(Long.valueOf(pkValue));

		return instance;
	}

	@Override
	public String getSqlListByUser(final String tenantId) {
		// An empty tenantId adds neither a WHERE clause nor a placeholder, so groups of every
		// tenant are listed. For tenantId "7", one parameter is bound to "... FROM perms_groups
		// WHERE tenantid = ? ORDER BY name".
		final String sql = "SELECT id, tenantid, name, description, numcode" + " FROM perms_groups" + (isValueEmpty(tenantId) ? "" : " WHERE tenantid = ?") + " ORDER BY name";
		return sql;
	}

	@Override
	public String getSqlDelete() {
		final String sql = "DELETE " + " FROM perms_groups" + " WHERE id = ? ";
		return sql;
	}

	@Override
	public String getSqlUpdate() {
		// Positions 1 to 4 are the four columns and position 5 is the id, so the statement binding
		// must follow this order.
		final String sql = "UPDATE perms_groups" + " SET tenantid = ?, name = ?, description = ?, numcode = ?" + " WHERE id = ?";
		return sql;
	}

	@Override
	public List<String> getSqlList4Details() {
		final List<String> list = new ArrayList<String>();
		// This query must stay first and the role query second, because setDetailIdsAsCSV reads
		// details.get(0) as users and details.get(1) as roles.
		list.add("SELECT userid FROM perms_group_users WHERE groupid = ?");
		list.add("SELECT roleid FROM perms_group_roles WHERE groupid = ?");

		return list;
	}

	@Override
	public String getSqlEntityById() {
		final String sql = "SELECT id, tenantid, name, description, numcode" + " FROM perms_groups WHERE id = ? ";
		return sql;
	}

	@Override
	public void setDetailIdsAsCSV(final PermsUserGroup group, final List<List<String>> details) {
		group.setUsers(Utils.getListAsCSV(details.get(0)));
		group.setRoles(Utils.getListAsCSV(details.get(1)));
	}

	@Override
	public String getSqlInsert() {
		// Has four placeholders and no id column, unlike the update, which has five.
		final String sql = "INSERT INTO perms_groups" + " (tenantid, name, description, numcode)" + " VALUES (?, ?, ?, ?)";
		return sql;
	}

	@Override
	public void deleteDetails(final String parentId) {
		// Removes only the link rows keyed by groupid; the perms_groups row is left to the delete
		// SQL.
		deleteInstanceDetails("perms_group_users", parentId);
		deleteInstanceDetails("perms_group_roles", parentId);
	}

	@Override
	public void insertDetails(final PermsUserGroup instance, final String parentId) {
		// The user ids and role ids taken from the group's strings are bound as Types.INTEGER.
		insertInstanceDetails("perms_group_users", "userid", Types.INTEGER, instance.getUsers(), parentId);
		insertInstanceDetails("perms_group_roles", "roleid", Types.INTEGER, instance.getRoles(), parentId);
	}

	private void insertInstanceDetails(final String detailTable, final String detailIdName, final int targetSQLType,
			final String detailIdsAsCSV, final String parentId) {
		insertDetails(detailTable, "groupid", detailIdName, targetSQLType, detailIdsAsCSV, parentId);
	}

	private void deleteInstanceDetails(final String detailTable, final String parentId) {
		deleteDetails(detailTable, "groupid", parentId);
	}

	@Override
	public List<PermsUserGroup> getListByFilter(final List<Criteria> criteria) {
		return null;
	}

	@Override
	public PermsUserGroup getEntity(final Map<String, String[]> parameters) {
		return null;
	}

}
