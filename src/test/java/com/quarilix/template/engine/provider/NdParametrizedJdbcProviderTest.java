/*
 * Runs the parametrized JDBC provider's selection against an in-memory HSQLDB table of two
 * customers. Its arguments are placed straight into its private map by reflection, and the test
 * checks that a named parameter in the query is bound from the argument of the same name.
 */
package com.quarilix.template.engine.provider;

import static org.junit.Assert.assertArrayEquals;

import com.quarilix.template.engine.NdProviderStaticSingleArg;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Hashtable;

import org.junit.Test;

public class NdParametrizedJdbcProviderTest
{
    @Test
    public void quotedArgumentNameIsBoundAsParameter() throws Exception
    {
        try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:parametrized", "SA", ""))
        {
            try (Statement statement = connection.createStatement())
            {
                statement.execute("create table customers (name varchar(20), region varchar(20))");
                statement.execute("insert into customers values ('Ann', 'EU'), ('Bob', 'US')");
            }
            NdParametrizedJdbcProvider provider = new NdParametrizedJdbcProvider();
            // The arguments setArgs keeps; its inherited processing needs a template manager.
            Field field = NdParametrizedJdbcProvider.class.getDeclaredField("argsByName");
            field.setAccessible(true);
            Hashtable args = (Hashtable) field.get(provider);
            // The placeholder :region sits inside quotes, yet it must still be replaced by the
            // region argument rather than compared as literal text.
            args.put("query", new NdProviderStaticSingleArg("query", "select name from customers where region = ':region'"));
            args.put("region", new NdProviderStaticSingleArg("region", "EU"));

            // Only Ann is in region EU, so exactly one name comes back.
            assertArrayEquals(new String[] {"Ann"}, provider.executeSelection(connection));
        }
    }
}
