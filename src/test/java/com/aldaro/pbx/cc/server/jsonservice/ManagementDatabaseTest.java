/*
 * Opens the embedded Derby management database twice from the same asterisk_root. Through the
 * second helper it checks the server type, the rows of rep_component and a row written through the
 * first helper.
 */
package com.aldaro.pbx.cc.server.jsonservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.aldaro.pbx.TestSupport;

import org.junit.jupiter.api.Test;

/** The embedded management database: made with its tables on first use, opened as it is later. */
class ManagementDatabaseTest {

	@Test
	void anExistingDatabaseIsOpenedWithoutRunningTheSchemaAgain() {
		String root = (String) TestSupport.settings().get("asterisk_root");
		TLJdbcHelper first = JdbcHelperFactory.getNewDerbyJdbcHelper(root);
		first.execute("INSERT INTO user_extensions (name, phones) VALUES ('mgmt_reopen', '201,202')");

		TLJdbcHelper reopened = JdbcHelperFactory.getNewDerbyJdbcHelper(root);
		assertEquals(TLJdbcHelper.SqlServerType.DERBY, reopened.getSqlServerType());
		assertEquals(17, reopened.queryForInt("SELECT COUNT(*) FROM rep_component"));
		// The row inserted through the first helper comes back through the second, so both helpers
		// open the same database files under the test root.
		assertEquals("201,202", reopened.queryForStringList("SELECT phones FROM user_extensions WHERE name = 'mgmt_reopen'").get(0));
	}
}
