/*
 * Supplies the SQL and detail wiring for the webmin_user table to the inherited data-access base.
 * Group membership lives in perms_group_users keyed by userid. PermsUserGroupDao maintains the
 * same link table from the group side, so a user's groups and a group's users are the same rows.
 * The list query ignores the tenant and returns pass as NULL, while the by-id query returns the
 * stored pass.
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

public class PermsWebminUserDao extends EntityDaoAbstract<PermsWebminUser> {
	public static Logger logger = Logger.getLogger(PermsWebminUserDao.class);

	public PermsWebminUserDao(final JdbcHelper jdbcHelper) {
		super();
		this.jdbcHelper = jdbcHelper;
	}

	@Override
	public UniCreator<PermsWebminUser> getCreator() {
		return PermsWebminUser.getCreator();
	}

	@Override
	public PermsWebminUser createEntity(final String pkValue) {
		final PermsWebminUser user = new PermsWebminUser();

		// Only the id is set. Long.valueOf throws NumberFormatException for a null or non-numeric
		// pkValue.
		user.setId(Long.valueOf(pkValue));

		return user;
	}

	@Override
	public String getSqlListByUser(final String tenantId) {
		// tenantId is ignored, so every user is listed regardless of tenant. The pass column is
		// NULL, so list results carry no password.
		final String sql = "SELECT id, name, NULL AS pass" + " FROM webmin_user" + " ORDER BY name";
		return sql;
	}

	@Override
	public String getSqlDelete() {
		final String sql = "DELETE " + " FROM webmin_user" + " WHERE id = ? ";
		return sql;
	}

	@Override
	public String getSqlUpdate() {
		// Position 1 is name, 2 is pass and 3 is id, matching the order PermsWebminUser's binder
		// uses.
		final String sql = "UPDATE webmin_user" + " SET name = ?, pass = ?"
				+ " WHERE id = ?";
		return sql;
	}

	@Override
	public List<String> getSqlList4Details() {
		final List<String> list = new ArrayList<String>();
		// The single detail query's result is read as index 0 by setDetailIdsAsCSV and becomes the
		// groups string.
		list.add("SELECT groupid FROM perms_group_users WHERE userid = ?");

		return list;
	}

	@Override
	public String getSqlEntityById() {
		final String sql = "SELECT id, name, pass"
				+ " FROM webmin_user WHERE id = ? ";
		return sql;
	}

	@Override
	public void setDetailIdsAsCSV(final PermsWebminUser user, final List<List<String>> details) {
		user.setGroups(Utils.getListAsCSV(details.get(0)));
	}

	@Override
	public String getSqlInsert() {
		// There are only two placeholders. The binder's attempt to set position 3 fails, and that
		// failure is caught inside the binder.
		final String sql = "INSERT INTO webmin_user" + " (name, pass)"
				+ " VALUES (?, ?)";
		return sql;
	}

	@Override
	public void deleteDetails(final String parentId) {
		// Clears all of the user's group links, keyed by userid; the webmin_user row itself is
		// left to the delete SQL.
		deleteInstanceDetails("perms_group_users", parentId);
	}

	@Override
	public void insertDetails(final PermsWebminUser instance, final String userId) {
		// The group ids from the groups string are written as Types.INTEGER, each paired with this
		// userid.
		insertInstanceDetails("perms_group_users", "groupid", Types.INTEGER, instance.getGroups(), userId);
	}

	private void insertInstanceDetails(final String detailTable, final String detailIdName, final int targetSQLType,
			final String detailIdsAsCSV, final String userId) {
		insertDetails(detailTable, "userid", detailIdName, targetSQLType, detailIdsAsCSV, userId);
	}

	private void deleteInstanceDetails(final String detailTable, final String userId) {
		deleteDetails(detailTable, "userid", userId);
	}

	@Override
	public List<PermsWebminUser> getListByFilter(final List<Criteria> criteria) {
		return null;
	}

	@Override
	public PermsWebminUser getEntity(final Map<String, String[]> parameters) {
		return null;
	}

}
