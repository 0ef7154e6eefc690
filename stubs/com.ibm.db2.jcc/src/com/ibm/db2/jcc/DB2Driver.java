/*
 * Stand-in for the DB2 JDBC driver (com.ibm.db2.jcc.DB2Driver), written from the toolkit's calls: it accepts
 * jdbc:db2://host:port/db and connects to PostgreSQL at that address through the PostgreSQL JDBC driver.
 * A DB2 compound statement (SQL that begins with BEGIN and ends with END) runs as a PostgreSQL DO block.
 */
package com.ibm.db2.jcc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class DB2Driver implements Driver {

	private static final String PREFIX = "jdbc:db2:";
	private static final Pattern COMPOUND = Pattern.compile("(?is)\\s*BEGIN\\s.*\\sEND\\s*");
	private static final Pattern TAKES_SQL = Pattern.compile("execute.*|prepare.*|addBatch|nativeSQL");

	static {
		try {
			DriverManager.registerDriver(new DB2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Connection connection = new org.postgresql.Driver().connect("jdbc:postgresql:" + url.substring(PREFIX.length()), info);
		return wrap(connection, Connection.class);
	}

	/** DB2 compound statements become PostgreSQL DO blocks; any other SQL passes unchanged. */
	static String translate(String sql) {
		return COMPOUND.matcher(sql).matches() ? "DO $db2$ " + sql.trim() + " $db2$" : sql;
	}

	/** A Connection or Statement that translates the SQL handed to it; the statements a connection creates do too. */
	private static <T> T wrap(T target, Class<T> type) {
		return type.cast(Proxy.newProxyInstance(DB2Driver.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (args != null && args.length > 0 && args[0] instanceof String && TAKES_SQL.matcher(method.getName()).matches()) {
				args[0] = translate((String) args[0]);
			}
			try {
				Object result = method.invoke(target, args);
				return method.getReturnType() == Statement.class ? wrap((Statement) result, Statement.class) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}));
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
