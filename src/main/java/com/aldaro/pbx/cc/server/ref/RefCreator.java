/*
 * RefCreator maps a result row's k and v columns into a Ref. One shared instance serves every
 * query.
 */
package com.aldaro.pbx.cc.server.ref;

import java.sql.ResultSet;
import java.sql.SQLException;

import jdbchelper.BeanCreator;

public class RefCreator implements BeanCreator<Ref> {

    private static RefCreator creator = new RefCreator();

    @Override
    public Ref createBean(ResultSet rs) throws SQLException {
        Ref ref = new Ref();
        // The aliases k and v come from the SELECTs that RefDao builds.
        ref.setK(rs.getString("k"));
        ref.setV(rs.getString("v"));

        return ref;
    }

    public static RefCreator getCreator() {
        return creator;
    }

}
