/*
 * Stores and reads the agent's preferences, per-feed settings, statistics, entry and media
 * references, media filters, content-expiry rows and duplicate-detection hashes in an embedded
 * Derby database over JDBC. A static initializer loads the driver and builds, from each Table's
 * column list, a CREATE TABLE string and a positional INSERT string, which createTablesIfNoneExist
 * and the insert methods reuse. Writes pull bean values through reflective getters into
 * bindFromJavaToDatabase; reads push ResultSet columns through bindResultSetToContainer and
 * bindFromDatabaseToJava into bean setters. Methods without a Connection parameter open and close
 * their own connection; overloads taking one leave closing it to the caller.
 */
package org.ap.services;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.regex.Pattern;

import org.ap.Enums.AgentPreferencesTableColumn;
import org.ap.Enums.ApplicationPreferencesTableColumn;
import org.ap.Enums.ContentFolderStructure;
import org.ap.Enums.ContentNamingFormat;
import org.ap.Enums.DefaultFeedPreferencesTableColumn;
import org.ap.Enums.DeleteExpiredContentTableColumn;
import org.ap.Enums.DuplicateMediaTableColumn;
import org.ap.Enums.DuplicateStoriesTableColumn;
import org.ap.Enums.EmailLogEntriesLevel;
import org.ap.Enums.EntitlementType;
import org.ap.Enums.EntryReferencesTableColumn;
import org.ap.Enums.FeedFolderStructure;
import org.ap.Enums.FeedNamingFormat;
import org.ap.Enums.FeedPreferencesTableColumn;
import org.ap.Enums.FileNameExtension;
import org.ap.Enums.LogLevel;
import org.ap.Enums.LogType;
import org.ap.Enums.MediaFiltersTableColumn;
import org.ap.Enums.MediaReferencesTableColumn;
import org.ap.Enums.MediaRole;
import org.ap.Enums.MediaType;
import org.ap.Enums.Scheduling;
import org.ap.Enums.SerialDataBits;
import org.ap.Enums.SerialFlowControl;
import org.ap.Enums.SerialParity;
import org.ap.Enums.SerialStopBits;
import org.ap.Enums.StatisticsTableColumn;
import org.ap.Enums.Table;
import org.ap.Enums.TableColumn;
import org.ap.WebFeedsAgent;
import org.ap.models.AgentPreferences;
import org.ap.models.ApplicationPreferences;
import org.ap.models.DeleteExpiredContentTableRow;
import org.ap.models.EntryReference;
import org.ap.models.FeedPreferences;
import org.ap.models.MediaFilter;
import org.ap.models.MediaReference;
import org.ap.models.Statistics;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;

/**
 * This class handles all database services.
 */

public class DatabaseServices {
    // Static
    //
    public static final String DB_CONNECTION_URL = "jdbc:derby:" + WebFeedsAgent.JAR_FILE_PATH + WebFeedsAgent.class.getSimpleName() + ";create=true";

    /**
     * Constants
     */
    static final String DB_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

    /**
     * Global data members
     */
    static final StringBuilder[] createTableSql = new StringBuilder[Table.values().length];
    /**
     * Holds, at each Table ordinal, an INSERT that lists every column of that table in
     * getTableColumns order with one ? each. The insert methods bind the value for column ordinal
     * i at position i+1, so the enum order and this string must stay aligned. createTableSql is
     * laid out the same way, one CREATE TABLE per ordinal.
     */
    static final StringBuilder[] insertIntoTableSql = new StringBuilder[Table.values().length];

    static final Logger logger = Logger.getLogger(DatabaseServices.class);

    static {
        // Load the database driver
        //
        try {
            // Loading the embedded driver class lets DriverManager resolve the jdbc:derby URL that
            // every method connects to. A failure is caught and logged by message only, so class
            // initialization still completes and the SQL strings below are still built.
            Class.forName(DB_DRIVER);
        }
        catch (Throwable t) {
            logger.error("" + t.getMessage());
        }
        // Initialize the SQL strings
        //
        for (Table table : Table.values()) {
            // Both strings are built once for every Table constant, before any method can run.
            // They stay StringBuilders and are turned into text with toString() at each use, so
            // nothing may append to them after this block.
            StringBuilder createTableSqlStringBuilder = new StringBuilder();
            StringBuilder insertIntoTableSqlStringBuilder = new StringBuilder();
            initializeStaticSql(table, createTableSqlStringBuilder, insertIntoTableSqlStringBuilder);
            // Storing by ordinal is what lets later code fetch a table's SQL as
            // insertIntoTableSql[table.ordinal()] or createTableSql[table.ordinal()].
            createTableSql[table.ordinal()] = createTableSqlStringBuilder;
            insertIntoTableSql[table.ordinal()] = insertIntoTableSqlStringBuilder;
        }
    }

    /**
     * This method checks if any database table exists. If none exists, it creates all the required database tables.
     * 
     * @return true = database tables were created.
     * @throws Throwable
     */
    public static boolean createTablesIfNoneExist() throws Throwable {
        Connection connection = null;
        DatabaseMetaData meta = null;
        Statement stmt = null;
        ResultSet result = null;
        boolean createdTables = false;
        try {
            // Every call opens a fresh connection to the URL, whose create=true attribute makes
            // Derby create the database on first use. JDBC connections start in auto-commit mode,
            // so each CREATE below is committed at once and is visible to the nested update
            // methods, which open connections of their own.
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            // Get metadata on the DB
            //
            meta = connection.getMetaData();
            // Check if at least one DB table exists
            //
            result = meta.getTables(null, null, null, new String[] { "TABLE" });
            // If no DB tables exist, create them
            //
            if (!result.next()) {
                // Reaching this branch means getTables returned no row of type TABLE, which is
                // taken as a first run. An existing database with even one user table of any name
                // takes the else branch, and nothing is created or seeded.
                createdTables = true;
                logger.info("First run. Creating tables.");
                stmt = connection.createStatement();
                // Create all DB tables
                //
                for (Table table : Table.values()) {
                    // Tables are created in Table declaration order, and each is seeded right
                    // after its own CREATE, because the seeding methods begin with deleteAll on
                    // that table and need it to exist already.
                    logger.debug(createTableSql[table.ordinal()]);
                    stmt.execute(createTableSql[table.ordinal()].toString());
                    // Populate some DB tables
                    //
                    switch (table) {
                        case AgentPreferences:
                            // Default-constructed beans supply the initial row for the three
                            // preference tables; every other table starts empty.
                            updateAgentPreferences(new AgentPreferences());
                            break;
                        case ApplicationPreferences:
                            updateApplicationPreferences(new ApplicationPreferences());
                            break;
                        case DefaultFeedPreferences:
                            updateDefaultFeedPreferences(new FeedPreferences());
                            break;
                    }
                }
                // Update DB with some values
                //
                update(Table.AgentPreferences, AgentPreferencesTableColumn.ConfigurationServer, "http://configuration-server.example/");
                update(Table.AgentPreferences, AgentPreferencesTableColumn.WebSocketsServer, "ws://203.0.113.10:8181/WebSocketPOC");

                logger.info("Create tables completed.");
            }
            else {
                // Log the existing DB tables
                //
                logger.info("DB tables:");
                // The cursor already sits on the first table after the successful result.next()
                // above, so its name is read before the loop advances; starting with the loop
                // would skip that first table.
                logger.info(result.getString("TABLE_NAME"));
                while (result.next()) {
                    logger.info(result.getString("TABLE_NAME"));
                }
            }
        }
        catch (SQLException sqlException) {
            // When getRootCause reports a root cause, that innermost throwable is logged by class
            // name and thrown in place of the SQLException, so callers can receive non-SQL types
            // such as InterruptedException. Otherwise the stack trace is printed and the
            // SQLException itself is rethrown. Most database methods below repeat this same
            // handling.
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            // The finally block runs on success and on every thrown path, closing the statement
            // before the connection it belongs to. Under JDBC, closing a Statement also closes its
            // current ResultSet.
            if (stmt != null) {
                stmt.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
        // True only when the first-run branch created and seeded the tables; false means tables
        // were already present.
        return createdTables;
    }

    /**
     * This is a generic update method which updates the passed in table|column with the passed in parameter.
     * 
     * @param table
     * @param column
     * @param parameter
     * @throws Throwable
     */
    public static void update(Table table, TableColumn column, Object parameter) throws Throwable {
        // A null WHERE makes the UPDATE apply to every row of the table, which suits the
        // single-row preference tables.
        update(table, column, parameter, null);
    }

    /**
     * This is a generic update method which updates the passed in table|column with the passed in parameter.
     * 
     * @param table
     * @param column
     * @param parameter
     * @param where
     * @throws Throwable
     */
    public static void update(Table table, TableColumn column, Object parameter, String where) throws Throwable {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            StringBuilder sqlStringBuilder = new StringBuilder();
            // Build SQL string
            //
            sqlStringBuilder.append("" + "UPDATE " + DatabaseServices.doubleQuote(table.toString()) + " SET ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(column.toString()) + "=?");
            // The where text is appended verbatim, so callers must write a complete condition
            // themselves, quoting identifiers with doubleQuote and literals with singleQuote after
            // escapeSingleQuotes. The value for the SET goes into the one placeholder and is typed
            // by the column's SQL type when it is null.
            if (where != null) {
                sqlStringBuilder.append(" WHERE " + where);
            }
            // Create prepared statement
            //
            preparedStatement = connection.prepareStatement(sqlStringBuilder.toString());
            // Bind data
            //
            DatabaseServices.bindFromJavaToDatabase(preparedStatement, 1, parameter, column.getSqlType());
            // Execute SQL
            //
            int updateCount = preparedStatement.executeUpdate();
            // A count of zero means the WHERE matched no row; it is only logged, not treated as an
            // error.
            logger.debug("updated " + updateCount + (updateCount == 1 ? " row " : " rows ") + "in table " + table.toString());
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method writes the passed in agentPreferences to the agentPreferences table.
     * 
     * @param agentPreferences
     * @throws Throwable
     */
    public static void updateAgentPreferences(AgentPreferences agentPreferences) throws Throwable {
        Connection connection = null;
        Statement statement = null;
        PreparedStatement preparedStatement = null;
        try {
            // deleteAll runs on its own auto-commit connection and has finished before this insert
            // is prepared, so the table is replaced rather than updated: exactly one row remains
            // afterwards, and if the insert fails the table is left empty.
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            // For now, just delete the entire table
            //
            deleteAll(Table.AgentPreferences);
            // Create the prepared statement
            //
            preparedStatement = connection.prepareStatement(insertIntoTableSql[Table.AgentPreferences.ordinal()].toString());
            // Bind data
            //
            for (int index = 0; index < AgentPreferencesTableColumn.values().length; index++) {
                // Getters are found by naming convention from the column constant's name.
                // Primitive boolean columns use is<Name>; every other type, Boolean wrapper
                // included, uses get<Name>. StringUtils.capitalize upper-cases only the first
                // letter, so if the ConfigurationServer column is not boolean-typed it resolves to
                // getConfigurationServer().
                AgentPreferencesTableColumn column = AgentPreferencesTableColumn.lookupByOrdinal(index);
                String methodName = column.name();
                if (column.getJavaType() == boolean.class) {
                    methodName = "is" + StringUtils.capitalize(methodName);
                }
                else {
                    methodName = "get" + StringUtils.capitalize(methodName);
                }
                // getDeclaredMethod finds only methods declared by AgentPreferences itself, not
                // inherited ones. A getter absent there raises NoSuchMethodException, which the
                // Throwable handler prints and rethrows before anything is inserted.
                Method method = AgentPreferences.class.getDeclaredMethod(methodName);
                Object parameter = method.invoke(agentPreferences, new Object[0]);
                // Position index+1 pairs column ordinal index with the same slot in the prepared
                // INSERT. invoke boxes primitive results, so a boolean getter arrives as Boolean
                // and binds through setBoolean.
                bindFromJavaToDatabase(preparedStatement, index + 1, parameter, column.getSqlType());
            }
            // Execute SQL
            //
            preparedStatement.executeUpdate();
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method writes the passed in applicationPreferences to the applicationPreferences table.
     * 
     * @param applicationPreferences
     * @throws Throwable
     */
    public static void updateApplicationPreferences(ApplicationPreferences applicationPreferences) throws Throwable {
        Connection connection = null;
        Statement statement = null;
        PreparedStatement preparedStatement = null;
        try {
            // Same replace-the-table sequence as updateAgentPreferences, applied to the
            // application preferences table: delete every row on a separate connection, then
            // insert this bean as the only row.
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            // For now, just delete the entire table
            //
            deleteAll(Table.ApplicationPreferences);
            // Create the prepared statement
            //
            preparedStatement = connection.prepareStatement(insertIntoTableSql[Table.ApplicationPreferences.ordinal()].toString());
            // Bind data
            //
            for (int index = 0; index < ApplicationPreferencesTableColumn.values().length; index++) {
                ApplicationPreferencesTableColumn column = ApplicationPreferencesTableColumn.lookupByOrdinal(index);
                String methodName = column.name();
                if (column.getJavaType() == boolean.class) {
                    methodName = "is" + StringUtils.capitalize(methodName);
                }
                else {
                    methodName = "get" + StringUtils.capitalize(methodName);
                }
                // Getters are looked up on ApplicationPreferences with the same is/get rule, so
                // every ApplicationPreferencesTableColumn constant needs a matching getter
                // declared in that class.
                Method method = ApplicationPreferences.class.getDeclaredMethod(methodName);
                Object parameter = method.invoke(applicationPreferences, new Object[0]);
                bindFromJavaToDatabase(preparedStatement, index + 1, parameter, column.getSqlType());
            }
            // Execute SQL
            //
            preparedStatement.executeUpdate();
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method writes the passed in defaultFeedPreferences to the defaultFeedPreferences table.
     * 
     * @param defaultFeedPreferences
     * @throws Throwable
     */
    public static void updateDefaultFeedPreferences(FeedPreferences defaultFeedPreferences) throws Throwable {
        Connection connection = null;
        Statement statement = null;
        PreparedStatement preparedStatement = null;
        try {
            // The default feed preferences table reuses the FeedPreferences bean, so
            // FeedPreferences must declare a getter for every DefaultFeedPreferencesTableColumn
            // constant, in addition to those of FeedPreferencesTableColumn used by
            // insertFeedPreferences.
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            // For now, just delete the entire table
            //
            deleteAll(Table.DefaultFeedPreferences);
            // Create the prepared statement
            //
            preparedStatement = connection.prepareStatement(insertIntoTableSql[Table.DefaultFeedPreferences.ordinal()].toString());
            // Bind data
            //
            for (int index = 0; index < DefaultFeedPreferencesTableColumn.values().length; index++) {
                // Binding follows DefaultFeedPreferencesTableColumn ordinals, which must list
                // columns in the same order as the column list used to build this table's INSERT.
                DefaultFeedPreferencesTableColumn column = DefaultFeedPreferencesTableColumn.lookupByOrdinal(index);
                String methodName = column.name();
                if (column.getJavaType() == boolean.class) {
                    methodName = "is" + StringUtils.capitalize(methodName);
                }
                else {
                    methodName = "get" + StringUtils.capitalize(methodName);
                }
                Method method = FeedPreferences.class.getDeclaredMethod(methodName);
                Object parameter = method.invoke(defaultFeedPreferences, new Object[0]);
                bindFromJavaToDatabase(preparedStatement, index + 1, parameter, column.getSqlType());
            }
            // Execute SQL
            //
            preparedStatement.executeUpdate();
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method increments the passed in counter column for the passed in entitlement.
     * 
     * @param entitlementId
     * @param counterColumn
     * @throws Throwable
     */
    public static void updateStatisticsCounter(long entitlementId, StatisticsTableColumn counterColumn) throws Throwable {
        Connection connection = null;
        Statement statement = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            StringBuilder sqlStringBuilder = new StringBuilder();
            // Build SQL string
            //
            sqlStringBuilder.append("" + "UPDATE " + DatabaseServices.doubleQuote(Table.Statistics.toString()) + " SET ");
            // The increment happens inside one UPDATE as "<column>"="<column>"+1, so the counter
            // value is never read into Java and written back.
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(counterColumn.toString()) + "=" + DatabaseServices.doubleQuote(counterColumn.toString()) + "+1 ");
            sqlStringBuilder.append("" + "WHERE ");
            // The id is concatenated as a decimal literal; for entitlementId 42 the condition ends
            // =42. If no statistics row has that id, zero rows change and nothing reports it.
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(StatisticsTableColumn.EntitlementId.toString()) + "=" + entitlementId);
            // Create statement
            //
            statement = connection.createStatement();
            // Execute SQL
            //
            statement.executeUpdate(sqlStringBuilder.toString());
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method writes the passed in mediaFilter to the appropriate table. The table depends on whether we are updating the default media filters table or a regular media filters table.
     * 
     * @param mediaFilter
     * @param defaultMediaFilters update default media filters table.
     * @throws Throwable
     */
    public static void insertMediaFilter(MediaFilter mediaFilter, boolean defaultMediaFilters) throws Throwable {
        // The flag alone picks the table: true writes to DefaultMediaFilters, false to
        // MediaFilters. Both are bound with MediaFiltersTableColumn below, so the
        // DefaultMediaFilters INSERT must list the same columns in the same order.
        Table table = Table.MediaFilters;
        if (defaultMediaFilters) {
            table = Table.DefaultMediaFilters;
        }
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            // Each call adds a new row; nothing here looks for an existing filter with the same
            // values or index.
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            // Create the prepared statement
            //
            preparedStatement = connection.prepareStatement(insertIntoTableSql[table.ordinal()].toString());
            // Bind data
            //
            for (int index = 0; index < MediaFiltersTableColumn.values().length; index++) {
                MediaFiltersTableColumn column = MediaFiltersTableColumn.lookupByOrdinal(index);
                String methodName = column.name();
                if (column.getJavaType() == boolean.class) {
                    methodName = "is" + StringUtils.capitalize(methodName);
                }
                else {
                    methodName = "get" + StringUtils.capitalize(methodName);
                }
                Method method = MediaFilter.class.getDeclaredMethod(methodName);
                Object parameter = method.invoke(mediaFilter, new Object[0]);
                bindFromJavaToDatabase(preparedStatement, index + 1, parameter, column.getSqlType());
            }
            // Execute SQL
            //
            preparedStatement.executeUpdate();
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method writes the passed in entryReference to the entryReferences table
     * 
     * @param entryReference
     * @throws Throwable
     */
    public static void insertEntryReference(EntryReference entryReference) throws Throwable {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            // Inserts without looking for an existing row with the same entitlement and index;
            // getEntryReference later reads only the first row that matches such a pair.
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            // Create the prepared statement
            //
            preparedStatement = connection.prepareStatement(insertIntoTableSql[Table.EntryReferences.ordinal()].toString());
            // Bind data
            //
            for (int index = 0; index < EntryReferencesTableColumn.values().length; index++) {
                EntryReferencesTableColumn column = EntryReferencesTableColumn.lookupByOrdinal(index);
                String methodName = column.name();
                if (column.getJavaType() == boolean.class) {
                    methodName = "is" + StringUtils.capitalize(methodName);
                }
                else {
                    methodName = "get" + StringUtils.capitalize(methodName);
                }
                Method method = EntryReference.class.getDeclaredMethod(methodName);
                Object parameter = method.invoke(entryReference, new Object[0]);
                bindFromJavaToDatabase(preparedStatement, index + 1, parameter, column.getSqlType());
            }
            // Execute SQL
            //
            preparedStatement.executeUpdate();
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method writes the passed in mediaReference to the mediaReferences table
     * 
     * @param mediaReference
     * @throws Throwable
     */
    public static void insertMediaReference(MediaReference mediaReference) throws Throwable {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            // Media references are stored as independent rows that queries address by
            // entitlementId, entryIndex and index; this insert adds one row and leaves its
            // siblings untouched.
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            // Create the prepared statement
            //
            preparedStatement = connection.prepareStatement(insertIntoTableSql[Table.MediaReferences.ordinal()].toString());
            // Bind data
            //
            for (int index = 0; index < MediaReferencesTableColumn.values().length; index++) {
                MediaReferencesTableColumn column = MediaReferencesTableColumn.lookupByOrdinal(index);
                String methodName = column.name();
                if (column.getJavaType() == boolean.class) {
                    methodName = "is" + StringUtils.capitalize(methodName);
                }
                else {
                    methodName = "get" + StringUtils.capitalize(methodName);
                }
                Method method = MediaReference.class.getDeclaredMethod(methodName);
                Object parameter = method.invoke(mediaReference, new Object[0]);
                bindFromJavaToDatabase(preparedStatement, index + 1, parameter, column.getSqlType());
            }
            // Execute SQL
            //
            preparedStatement.executeUpdate();
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method writes the passed in feedPreferences to the feedPreferences table
     * 
     * @param feedPreferences
     * @throws Throwable
     */
    public static void insertFeedPreferences(FeedPreferences feedPreferences) throws Throwable {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            // Appends one feed row with no check for an existing row with the same entitlementId;
            // each added row raises the FeedPreferences count that resetStatistics loops over.
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            // Create the prepared statement
            //
            preparedStatement = connection.prepareStatement(insertIntoTableSql[Table.FeedPreferences.ordinal()].toString());
            // Bind data
            //
            for (int index = 0; index < FeedPreferencesTableColumn.values().length; index++) {
                FeedPreferencesTableColumn column = FeedPreferencesTableColumn.lookupByOrdinal(index);
                String methodName = column.name();
                if (column.getJavaType() == boolean.class) {
                    methodName = "is" + StringUtils.capitalize(methodName);
                }
                else {
                    methodName = "get" + StringUtils.capitalize(methodName);
                }
                Method method = FeedPreferences.class.getDeclaredMethod(methodName);
                Object parameter = method.invoke(feedPreferences, new Object[0]);
                bindFromJavaToDatabase(preparedStatement, index + 1, parameter, column.getSqlType());
            }
            // Execute SQL
            //
            preparedStatement.executeUpdate();
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method writes the passed in statistics to the statistics table if the statistics id doesn't already exist in the table.
     * 
     * @param statistics
     * @throws Throwable
     */
    public static void insertStatisticsOnlyIfNotExist(Statistics statistics) throws Throwable {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            // getTotalStatistics runs on this same connection and leaves it open; this method
            // closes it in its own finally. Only a count of 0 reaches the insert below.
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            // Check if the statistics already exists in the statistics table
            //
            int count = getTotalStatistics(statistics.getEntitlementId(), connection);
            // An existing row means nothing is written. Zero rows means a new row is inserted.
            // More than one row is logged too.
            if (count == 1) {
                return;
            }
            else if (count != 0) {
                // More than one row for the id is only reported as a warning, naming the table
                // through StatisticsTableColumn.getTable(); no row is removed or added.
                logger.warn("Table " + StatisticsTableColumn.getTable().toString() + " has more than one row for " + StatisticsTableColumn.EntitlementId.toString() + " = "
                        + statistics.getEntitlementId());
                return;
            }
            // Create the prepared statement
            //
            preparedStatement = connection.prepareStatement(insertIntoTableSql[Table.Statistics.ordinal()].toString());
            // Bind data
            //
            for (int index = 0; index < StatisticsTableColumn.values().length; index++) {
                StatisticsTableColumn column = StatisticsTableColumn.lookupByOrdinal(index);
                String methodName = column.name();
                if (column.getJavaType() == boolean.class) {
                    methodName = "is" + StringUtils.capitalize(methodName);
                }
                else {
                    methodName = "get" + StringUtils.capitalize(methodName);
                }
                // Statistics getters come from the Statistics class by the same is/get naming rule
                // used for the preference tables.
                Method method = Statistics.class.getDeclaredMethod(methodName);
                Object parameter = method.invoke(statistics, new Object[0]);
                bindFromJavaToDatabase(preparedStatement, index + 1, parameter, column.getSqlType());
            }
            // Execute SQL
            //
            count = preparedStatement.executeUpdate();
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method writes the passed in deleteExpiredContentTableRow to the deleteExpiredContent table if the same entitlementId/contentFilePath pair and expiration doesn't already exist in the table.
     * 
     * @param deleteExpiredContentTableRow
     * @throws Throwable
     */
    public static void insertDeleteExpiredContentTableRowOnlyIfNotMatch(DeleteExpiredContentTableRow deleteExpiredContentTableRow) throws Throwable {
        Connection connection = null;
        Statement statement = null;
        ResultSet result = null;
        PreparedStatement preparedStatement = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            // Check if the same entitlementId/contentFilePath pair already exist in the deleteExpiredContent table
            //
            {
                StringBuilder sqlStringBuilder = new StringBuilder();
                sqlStringBuilder.append("" + "SELECT * FROM ");
                sqlStringBuilder.append("" + DatabaseServices.doubleQuote(Table.DeleteExpiredContent.toString()) + " ");
                sqlStringBuilder.append("" + "WHERE ");
                // Looks for an existing row with the same entitlement id and file path. The path
                // text is escaped and single-quoted, so a path a'b.txt appears as 'a''b.txt' in
                // the SQL and matches the text stored earlier, since bindFromJavaToDatabase writes
                // a File through setString(toString()).
                sqlStringBuilder.append("" + DatabaseServices.doubleQuote(DeleteExpiredContentTableColumn.EntitlementId.toString()) + "=" + deleteExpiredContentTableRow.getEntitlementId() + " AND ");
                sqlStringBuilder.append("" + DatabaseServices.doubleQuote(DeleteExpiredContentTableColumn.ContentFilePath.toString()) + "="
                        + DatabaseServices.singleQuote(DatabaseServices.escapeSingleQuotes(deleteExpiredContentTableRow.getContentFilePath().toString())));
                // Execute SQL
                //
                result = statement.executeQuery(sqlStringBuilder.toString());
                // Only the first matching row is read; its values are copied into a fresh bean
                // through bindResultSetToContainer so its expiration can be compared with the
                // incoming one.
                if (result.next()) {
                    // Check if expirations are the same
                    //
                    DeleteExpiredContentTableRow deleteExpiredContentTableRowFromDB = new DeleteExpiredContentTableRow();
                    bindResultSetToContainer(Table.DeleteExpiredContent, result, deleteExpiredContentTableRowFromDB);
                    // Equal expirations mean the stored row already matches, and the method
                    // returns without writing; the finally block still closes both statements and
                    // the connection. A different expiration deletes every row with that id and
                    // path on a separate connection, then falls through to the insert, so the pair
                    // ends with just the one new row.
                    if (deleteExpiredContentTableRowFromDB.getDeleteExpiredContentFilesExpiration() == deleteExpiredContentTableRow.getDeleteExpiredContentFilesExpiration()) {
                        // The same data exists in the DB
                        //
                        return;
                    }
                    else {
                        // The entitlementId/contentFilePath pair already exist, delete the existing row, and add a new one with the new expiration date
                        //
                        DatabaseServices.deleteDeleteExpiredContentTableRowByIdAndPath(deleteExpiredContentTableRow.getEntitlementId(), deleteExpiredContentTableRow.getContentFilePath());
                    }
                }
            }
            // Create the prepared statement
            //
            preparedStatement = connection.prepareStatement(insertIntoTableSql[Table.DeleteExpiredContent.ordinal()].toString());
            // Bind data
            //
            for (int index = 0; index < DeleteExpiredContentTableColumn.values().length; index++) {
                DeleteExpiredContentTableColumn column = DeleteExpiredContentTableColumn.lookupByOrdinal(index);
                String methodName = column.name();
                if (column.getJavaType() == boolean.class) {
                    methodName = "is" + StringUtils.capitalize(methodName);
                }
                else {
                    methodName = "get" + StringUtils.capitalize(methodName);
                }
                Method method = DeleteExpiredContentTableRow.class.getDeclaredMethod(methodName);
                Object parameter = method.invoke(deleteExpiredContentTableRow, new Object[0]);
                bindFromJavaToDatabase(preparedStatement, index + 1, parameter, column.getSqlType());
            }
            // Execute SQL
            //
            preparedStatement.executeUpdate();
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method inserts the passed in hashCode into the duplicateStories table, along with the current time for the lastModified column.
     * 
     * @param hashCode
     * @throws Throwable
     */
    public static void insertHashCodeIntoDuplicateStoriesTable(long hashCode) throws Throwable {
        // The two placeholders are bound by fixed position, hash first and timestamp second, so
        // the DuplicateStories INSERT built from its column enum must list HashCode before
        // LastModified.
        logger.debug("insertHashCodeIntoDuplicateStoriesTable(" + hashCode + ")");
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            // Create the prepared statement
            //
            preparedStatement = connection.prepareStatement(insertIntoTableSql[Table.DuplicateStories.ordinal()].toString());
            // Bind data
            //
            DatabaseServices.bindFromJavaToDatabase(preparedStatement, 1, new Long(hashCode), DuplicateStoriesTableColumn.HashCode.getSqlType());
            // LastModified stores the insertion time as epoch milliseconds in a long, which is the
            // value cleanDupTables later compares against its cutoff.
            DatabaseServices.bindFromJavaToDatabase(preparedStatement, 2, new Long(System.currentTimeMillis()), DuplicateStoriesTableColumn.LastModified.getSqlType());
            // Execute SQL
            //
            int updateCount = preparedStatement.executeUpdate();
            logger.debug("inserted " + updateCount + (updateCount == 1 ? " row " : " rows ") + "into table " + Table.DuplicateStories.toString());
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method inserts the passed in hashCode into the duplicateMedia table, along with the current time for the lastModified column.
     * 
     * @param hashCode
     * @throws Throwable
     */
    public static void insertHashCodeIntoDuplicateMediaTable(long hashCode) throws Throwable {
        logger.debug("insertHashCodeIntoDuplicateMediaTable(" + hashCode + ")");
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            // Create the prepared statement
            //
            preparedStatement = connection.prepareStatement(insertIntoTableSql[Table.DuplicateMedia.ordinal()].toString());
            // Bind data
            //
            DatabaseServices.bindFromJavaToDatabase(preparedStatement, 1, new Long(hashCode), DuplicateMediaTableColumn.HashCode.getSqlType());
            // Mirrors the story-hash insert for DuplicateMedia with the same fixed positions: the
            // hash at 1 and the insertion time in epoch milliseconds at 2.
            DatabaseServices.bindFromJavaToDatabase(preparedStatement, 2, new Long(System.currentTimeMillis()), DuplicateMediaTableColumn.LastModified.getSqlType());
            // Execute SQL
            //
            int updateCount = preparedStatement.executeUpdate();
            logger.debug("inserted " + updateCount + (updateCount == 1 ? " row " : " rows ") + "into table " + Table.DuplicateMedia.toString());
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method checks if the hashcode from the story exists in a history table. If not, add the hashcode to the table, and return false.
     * 
     * @param hashCode
     * @return
     * @throws Throwable
     */
    public static synchronized boolean isDuplicateStoryInsertIfFalse(long hashCode) throws Throwable {
        // Being static synchronized, this method holds the DatabaseServices class lock for the
        // whole check and insert, so within one JVM two callers with the same hash cannot both see
        // a count of 0 and both insert. isDuplicateMediaInsertIfFalse locks the same monitor, so
        // the two never run at once; direct calls to the insert method do not take the lock.
        logger.debug("isDuplicateStoryInsertIfFalse(" + hashCode + ")");
        Connection connection = null;
        Statement statement = null;
        ResultSet result = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            // COUNT(*) without GROUP BY yields exactly one row, read from column 1. A negative
            // hash is concatenated as, for example, =-5, which SQL reads as a negative literal.
            result = statement.executeQuery("" + "SELECT COUNT(*) FROM " + DatabaseServices.doubleQuote(Table.DuplicateStories.toString()) + " WHERE "
                    + DatabaseServices.doubleQuote(DuplicateStoriesTableColumn.HashCode.toString()) + "=" + hashCode);
            if (result.next()) {
                // Any non-zero count reports a duplicate. Example: the first call with hash 123
                // finds 0, inserts 123 and returns false; a second call with 123 finds 1 and
                // returns true.
                if (result.getLong(1) != 0) {
                    // The story already exists in the table
                    //
                    return true;
                }
            }
            // When this method is called, this story doesn't exist in the table
            // Add it now
            //
            insertHashCodeIntoDuplicateStoriesTable(hashCode);
            // The insert ran on its own auto-commit connection while this method's connection was
            // still open, so the new row is already visible to the next check.
            return false;
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method checks if the hashcode from the media story exists in a history table. If not, adds the hashcode to the table, and returns false.
     * 
     * @param hashCode
     * @return
     * @throws Throwable
     */
    public static synchronized boolean isDuplicateMediaInsertIfFalse(long hashCode) throws Throwable {
        // Same check-then-insert as isDuplicateStoryInsertIfFalse, against the DuplicateMedia
        // table and under the same class lock.
        logger.debug("isDuplicateMediaInsertIfFalse(" + hashCode + ")");
        Connection connection = null;
        Statement statement = null;
        ResultSet result = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            result = statement.executeQuery("" + "SELECT COUNT(*) FROM " + DatabaseServices.doubleQuote(Table.DuplicateMedia.toString()) + " WHERE "
                    + DatabaseServices.doubleQuote(DuplicateMediaTableColumn.HashCode.toString()) + "=" + hashCode);
            if (result.next()) {
                if (result.getLong(1) != 0) {
                    // The media story already exists in the history table
                    //
                    return true;
                }
            }
            // When this method is called, this media story doesn't exist in the table
            // Add it now
            //
            insertHashCodeIntoDuplicateMediaTable(hashCode);
            return false;
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method returns the parameters found in the applicationPreferences.
     * 
     * @param applicationPreferences
     * @return applicationPreferences with values from applicationPreferences table.
     * @throws Throwable
     */
    public static ApplicationPreferences getApplicationPreferences(ApplicationPreferences applicationPreferences) throws Throwable {
        Connection connection = null;
        Statement statement = null;
        ResultSet result = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            // Execute SQL
            //
            result = statement.executeQuery("" + "SELECT * FROM " + DatabaseServices.doubleQuote(Table.ApplicationPreferences.toString()));
            // The caller's bean is filled in place and also returned. Only the first row is read,
            // with no ORDER BY; if the table is empty, the bean comes back with whatever values it
            // already held.
            if (result.next()) {
                bindResultSetToContainer(Table.ApplicationPreferences, result, applicationPreferences);
            }
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
        return applicationPreferences;
    }

    /**
     * This method returns the parameters found in the agentPreferences.
     * 
     * @param agentPreferences
     * @return preferences values from agentPreferences table.
     * @throws Throwable
     */
    public static AgentPreferences getAgentPreferences(AgentPreferences agentPreferences) throws Throwable {
        Connection connection = null;
        Statement statement = null;
        ResultSet result = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            // Execute SQL
            //
            result = statement.executeQuery("" + "SELECT * FROM " + DatabaseServices.doubleQuote(Table.AgentPreferences.toString()));
            // Same in-place fill as getApplicationPreferences; an empty AgentPreferences table
            // returns the passed bean untouched.
            if (result.next()) {
                bindResultSetToContainer(Table.AgentPreferences, result, agentPreferences);
            }
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
        return agentPreferences;
    }

    /**
     * This method returns the feedPreferences by ID.
     * 
     * @param entitlementId
     * @return the feedPreferences; an SQLException is thrown if not found.
     * @throws Throwable
     */
    public static FeedPreferences getFeedPreferencesById(long entitlementId) throws Throwable {
        FeedPreferences feedPreferences = null;
        Connection connection = null;
        Statement statement = null;
        ResultSet result = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            StringBuilder sqlStringBuilder = new StringBuilder();
            sqlStringBuilder.append("" + "SELECT * FROM ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(Table.FeedPreferences.toString()) + " ");
            sqlStringBuilder.append("" + "WHERE ");
            // Builds SELECT * FROM "<FeedPreferences>" WHERE "<EntitlementId>"=<id>; with several
            // rows for one id, only the first one returned is bound.
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(FeedPreferencesTableColumn.EntitlementId.toString()) + "=" + entitlementId);
            // Execute SQL
            //
            result = statement.executeQuery(sqlStringBuilder.toString());
            if (result.next()) {
                // A bean is created only when a row exists. The not-found case throws an
                // SQLException inside the try, which passes through this method's own SQLException
                // handler before reaching the caller, so this method never returns null.
                feedPreferences = new FeedPreferences();
                bindResultSetToContainer(Table.FeedPreferences, result, feedPreferences);
            }
            else {
                // FeedPreferences were not found
                //
                throw new SQLException("" + "Unable to find feedPreferences with " + FeedPreferencesTableColumn.EntitlementId.toString() + " = " + entitlementId + ".");
            }
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
        return feedPreferences;
    }

    /**
     * This method returns the feedPreferences by index.
     * 
     * @param index (starting at 0)
     * @return the feedPreferences; an SQLException is thrown if not found.
     * @throws Throwable
     */
    public static FeedPreferences getFeedPreferencesByIndex(int index) throws Throwable {
        Connection connection = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            // READ_UNCOMMITTED lets this read see rows other connections have not yet committed
            // and avoids waiting on their locks; the level applies only to this short-lived
            // connection.
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            // The overload leaves the connection open, and this wrapper closes it in finally.
            return getFeedPreferencesByIndex(index, connection);
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            throw t;
        }
        finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method returns the feedPreferences by index. WARNING: It assumes that the passed in Connection is writeable if the connection was also passed in.
     * 
     * @param index (starting at 0)
     * @return the feedPreferences; an SQLException is thrown if not found.
     * @throws Throwable
     */
    public static FeedPreferences getFeedPreferencesByIndex(int index, Connection connection) throws Throwable {
        FeedPreferences feedPreferences = null;
        Statement statement = null;
        ResultSet result = null;
        try {
            statement = connection.createStatement();
            StringBuilder sqlStringBuilder = new StringBuilder();
            sqlStringBuilder.append("SELECT * FROM (");
            // ROW_NUMBER() OVER () numbers rows from 1 in whatever order the inner select yields
            // them, since no ORDER BY is given, so a 0-based index maps to row number index+1:
            // index 0 selects row 1. Positions hold only while the table and its scan order stay
            // unchanged between calls. The outer derived table carries an alias because Derby
            // requires a correlation name on a subquery in FROM.
            sqlStringBuilder.append("SELECT ROW_NUMBER() OVER () AS index, f.* FROM (select * from " + DatabaseServices.doubleQuote(Table.FeedPreferences.toString()) + ") as f");
            sqlStringBuilder.append(") AS unused_but_required_alias WHERE index = " + (index + 1));
            // Execute SQL
            //
            result = statement.executeQuery(sqlStringBuilder.toString());
            // The row also carries the extra numbering column; bindResultSetToContainer reads only
            // the FeedPreferences columns by name, so that column is ignored.
            if (result.next()) {
                feedPreferences = new FeedPreferences();
                bindResultSetToContainer(Table.FeedPreferences, result, feedPreferences);
            }
            else {
                // FeedPreferences were not found
                //
                throw new SQLException("" + "Unable to find feedPreferences (index: " + (index + 1) + ").");
            }
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            // Only the statement is closed; the connection belongs to the caller and stays open
            // after this method returns.
            if (statement != null) {
                statement.close();
            }
        }
        return feedPreferences;
    }

    /**
     * This method returns the statistics by ID.
     * 
     * @param entitlementId
     * @return the statistics; an SQLException is thrown if not found.
     * @throws Throwable
     */
    public static Statistics getStatisticsById(long entitlementId) throws Throwable {
        Connection connection = null;
        try {
            // No catch here: whatever the overload throws, including its root-cause rethrow,
            // reaches the caller unchanged, and the connection is still closed in finally.
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            return getStatisticsById(entitlementId, connection);
        }
        finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method returns the statistics by ID. WARNING: It assumes that the passed in Connection is writeable if the connection was also passed in.
     * 
     * @param entitlementId
     * @param connection
     * @return the statistics; an SQLException is thrown if not found.
     * @throws Throwable
     */
    public static Statistics getStatisticsById(long entitlementId, Connection connection) throws Throwable {
        Statistics statistics = null;
        Statement statement = null;
        ResultSet result = null;
        try {
            // Runs on the caller's connection, so it sees that connection's own uncommitted work;
            // the id is concatenated as a numeric literal.
            statement = connection.createStatement();
            StringBuilder sqlStringBuilder = new StringBuilder();
            sqlStringBuilder.append("" + "SELECT * FROM ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(Table.Statistics.toString()) + " ");
            sqlStringBuilder.append("" + "WHERE ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(StatisticsTableColumn.EntitlementId.toString()) + "=" + entitlementId);
            // Execute SQL
            //
            result = statement.executeQuery(sqlStringBuilder.toString());
            if (result.next()) {
                statistics = new Statistics();
                bindResultSetToContainer(Table.Statistics, result, statistics);
            }
            else {
                // Statistics were not found
                //
                throw new SQLException("" + "Unable to find statistics with " + StatisticsTableColumn.EntitlementId.toString() + " = " + entitlementId + ".");
            }
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
        }
        return statistics;
    }

    /**
     * This method returns the statistics by index.
     * 
     * @param index (starting at 0)
     * @return the statistics; an SQLException is thrown if not found.
     * @throws Throwable
     */
    public static Statistics getStatisticsByIndex(int index) throws Throwable {
        Connection connection = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            // Same split as getStatisticsById: the overload runs the query and this wrapper only
            // owns and closes the connection.
            return getStatisticsByIndex(index, connection);
        }
        finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method returns the statistics by index. WARNING: It assumes that the passed in Connection is writeable if the connection was also passed in.
     * 
     * @param index
     * @param connection
     * @return the statistics; an SQLException is thrown if not found.
     * @throws Throwable
     */
    public static Statistics getStatisticsByIndex(int index, Connection connection) throws Throwable {
        Statistics statistics = null;
        Statement statement = null;
        ResultSet result = null;
        try {
            statement = connection.createStatement();
            StringBuilder sqlStringBuilder = new StringBuilder();
            sqlStringBuilder.append("SELECT * FROM (");
            // Same ROW_NUMBER numbering as getFeedPreferencesByIndex, over the Statistics table,
            // so index 0 selects row 1; the not-found message reports the 0-based index as passed.
            sqlStringBuilder.append("SELECT ROW_NUMBER() OVER () AS index, f.* FROM (select * from " + DatabaseServices.doubleQuote(Table.Statistics.toString()) + ") as f");
            sqlStringBuilder.append(") AS unused_but_required_alias WHERE index = " + (index + 1));
            // Execute SQL
            //
            result = statement.executeQuery(sqlStringBuilder.toString());
            if (result.next()) {
                statistics = new Statistics();
                bindResultSetToContainer(Table.Statistics, result, statistics);
            }
            else {
                // Statistics were not found
                //
                throw new SQLException("" + "Unable to find statistics with index = " + index + ".");
            }
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
        }
        return statistics;
    }

    /**
     * This method returns the deleteExpiredContentTableRow by index.
     * 
     * @param index
     * @return the deleteExpiredContentTableRow; an SQLException is thrown if not found.
     * @throws Throwable
     */
    public static DeleteExpiredContentTableRow getDeleteExpiredContentTableRowByIndex(int index) throws Throwable {
        DeleteExpiredContentTableRow deleteExpiredContentTableRow = null;
        Connection connection = null;
        Statement statement = null;
        ResultSet result = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            StringBuilder sqlStringBuilder = new StringBuilder();
            sqlStringBuilder.append("SELECT * FROM (");
            // Same positional numbering over DeleteExpiredContent, on a connection this method
            // opens and closes itself. A loop from 0 up to a row count sees later positions shift
            // down if rows are deleted while it runs.
            sqlStringBuilder.append("SELECT ROW_NUMBER() OVER () AS index, f.* FROM (select * from "
                    + DatabaseServices.doubleQuote(Table.DeleteExpiredContent.toString()) + ") as f");
            sqlStringBuilder.append(") AS unused_but_required_alias WHERE index = " + (index + 1));
            // Execute SQL
            //
            result = statement.executeQuery(sqlStringBuilder.toString());
            if (result.next()) {
                deleteExpiredContentTableRow = new DeleteExpiredContentTableRow();
                bindResultSetToContainer(Table.DeleteExpiredContent, result, deleteExpiredContentTableRow);
            }
            else {
                // DeleteExpiredContentTableRow was not found
                //
                throw new SQLException("" + "Unable to find deleteExpiredContentTableRow with index = " + index + ".");
            }
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
        return deleteExpiredContentTableRow;
    }

    /**
     * This method returns the entryReference at the passed in index for the entry list at the passed in entitlement id.
     * 
     * @param entitlementId
     * @param index
     * @return the entryReference; an SQLException is thrown if not found.
     * @throws Throwable
     */
    public static EntryReference getEntryReference(long entitlementId, int index) throws Throwable {
        EntryReference entryReference = null;
        Connection connection = null;
        Statement statement = null;
        ResultSet result = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            StringBuilder sqlStringBuilder = new StringBuilder();
            sqlStringBuilder.append("" + "SELECT * FROM ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(Table.EntryReferences.toString()) + " ");
            sqlStringBuilder.append("" + "WHERE ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(EntryReferencesTableColumn.EntitlementId.toString()) + "=" + entitlementId + " AND ");
            // Matches on both the entitlement id and the stored Index column, which holds the
            // value the EntryReference bean carried when inserted, not a position numbered by the
            // database as in the ByIndex methods.
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(EntryReferencesTableColumn.Index.toString()) + "=" + index);
            // Execute SQL
            //
            result = statement.executeQuery(sqlStringBuilder.toString());
            if (result.next()) {
                entryReference = new EntryReference();
                bindResultSetToContainer(Table.EntryReferences, result, entryReference);
            }
            else {
                // EntryReference was not found
                //
                throw new SQLException("" + "Unable to find entryReference (entitlementId: " + entitlementId + "; index: " + index + ").");
            }
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
        return entryReference;
    }

    /**
     * This method returns the mediaReference at the passed in index, for the mediaReference list of the passed in entry index for the passed in entitlement id.
     * 
     * @param entitlementId
     * @param entryIndex
     * @param index
     * @return the mediaReference; an SQLException is thrown if not found.
     * @throws Throwable
     */
    public static MediaReference getMediaReference(long entitlementId, int entryIndex, int index) throws Throwable {
        MediaReference mediaReference = null;
        Connection connection = null;
        Statement statement = null;
        ResultSet result = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            StringBuilder sqlStringBuilder = new StringBuilder();
            sqlStringBuilder.append("" + "SELECT * FROM ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(Table.MediaReferences.toString()) + " ");
            sqlStringBuilder.append("" + "WHERE ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(MediaReferencesTableColumn.EntitlementId.toString()) + "=" + entitlementId + " AND ");
            // All three keys must match: the entitlement, the entry's index and the media
            // reference's own index. For entitlementId 7, entryIndex 2 and index 0 the clause ends
            // =7 AND ...=2 AND ...=0.
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(MediaReferencesTableColumn.EntryIndex.toString()) + "=" + entryIndex + " AND ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(MediaReferencesTableColumn.Index.toString()) + "=" + index);
            // Execute SQL
            //
            result = statement.executeQuery(sqlStringBuilder.toString());
            if (result.next()) {
                mediaReference = new MediaReference();
                bindResultSetToContainer(Table.MediaReferences, result, mediaReference);
            }
            else {
                // MediaReference was not found
                //
                throw new SQLException("" + "Unable to find mediaReference (entitlementId: " + entitlementId + "; entryIndex: " + entryIndex + "; index: " + index + ").");
            }
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
        return mediaReference;
    }

    /**
     * This method returns the mediaFilter found in the entitlement's mediaFiltersTable, at the passed in index.
     * 
     * @param feedPreferences
     * @param index
     * @return the mediaFilter; an SQLException is thrown if not found.
     * @throws Throwable
     */
    public static MediaFilter getMediaFilter(FeedPreferences feedPreferences, int index) throws Throwable {
        // Default filters are shared across entitlements, so that table is queried by Index alone,
        // while per-entitlement filters also require the EntitlementId match. Both tables are
        // addressed through MediaFiltersTableColumn names, so their column names must be the same.
        Table table = Table.MediaFilters;
        if (feedPreferences.isUseDefaultMediaFilters()) {
            table = Table.DefaultMediaFilters;
        }
        MediaFilter mediaFilter = null;
        Connection connection = null;
        Statement statement = null;
        ResultSet result = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            StringBuilder sqlStringBuilder = new StringBuilder();
            sqlStringBuilder.append("" + "SELECT * FROM " + DatabaseServices.doubleQuote(table.toString()) + " WHERE ");
            if (!feedPreferences.isUseDefaultMediaFilters()) {
                sqlStringBuilder.append("" + DatabaseServices.doubleQuote(MediaFiltersTableColumn.EntitlementId.toString()) + "=" + feedPreferences.getEntitlementId() + " AND ");
            }
            // With useDefault false, entitlementId 7 and index 2 the query is SELECT * FROM
            // "<MediaFilters>" WHERE "<EntitlementId>"=7 AND "<Index>"=2; with defaults it is only
            // WHERE "<Index>"=2.
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(MediaFiltersTableColumn.Index.toString()) + "=" + index);
            // Execute SQL
            //
            result = statement.executeQuery(sqlStringBuilder.toString());
            if (result.next()) {
                mediaFilter = new MediaFilter();
                // The row is bound using the selected table's own column list, so a default filter
                // is filled from the DefaultMediaFilters columns.
                bindResultSetToContainer(table, result, mediaFilter);
            }
            else {
                // mediaFilter was not found
                //
                if (feedPreferences.isUseDefaultMediaFilters()) {
                    throw new SQLException("" + "Unable to find a default mediaFilter with index = " + index + ".");
                }
                else {
                    throw new SQLException("" + "Unable to find a mediaFilter with " + MediaFiltersTableColumn.EntitlementId.toString() + " = " + feedPreferences.getEntitlementId() + ", index = "
                            + index + ".");
                }
            }
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
        return mediaFilter;
    }

    /**
     * This method finds the earliest time when a polling session should occur for all the feed preferences stored in the DB.
     * 
     * @return the time in millisecs since 1970, when the next polling session should occur. Returns System.currentTimeMillis() if the query returns no row.
     * @throws Throwable
     */
    public static long getNextPollingSessionStartTime() throws Throwable {
        Connection connection = null;
        Statement statement = null;
        ResultSet result = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            StringBuilder sqlStringBuilder = new StringBuilder();
            // Each feed becomes eligible at its last polling time plus its minimum delay, and the
            // outer MIN picks the earliest. Example: feeds with (1000, 500) and (1200, 100) give
            // 1500 and 1300, so 1300 is returned.
            sqlStringBuilder.append("SELECT MIN(f) FROM (");
            // min(lastPollingSessionTime + minimumDelayBeforeFeedBecomesEllegibleForNextPollingSession)
            //
            sqlStringBuilder.append("SELECT "
                    + DatabaseServices
                            .doubleQuote(FeedPreferencesTableColumn.LastPollingSessionTime.toString())
                    + " +  "
                    + DatabaseServices
                            .doubleQuote(FeedPreferencesTableColumn.MinimumDelayBeforeFeedBecomesEllegibleForNextPollingSession.toString())
                    + " AS f FROM " + DatabaseServices.doubleQuote(Table.FeedPreferences.toString()));
            sqlStringBuilder.append(") AS unused_but_required_alias");
            // Execute SQL
            //
            result = statement.executeQuery(sqlStringBuilder.toString());
            // An aggregate without GROUP BY returns one row even over an empty table; MIN is then
            // SQL NULL, which getLong reads as 0.
            if (result.next()) {
                // Found a min value
                //
                return result.getLong(1);
            }
            else {
                // No min value found. Return current time
                //
                return System.currentTimeMillis();
            }
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method counts the total number of rows in the passed in table.
     * 
     * @param table
     * @return
     * @throws Throwable
     */
    public static int getTotalRows(Table table) throws Throwable {
        Connection connection = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            // Thin wrapper that owns the connection; the overload performs the count.
            return getTotalRows(table, connection);
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method counts the total number of rows found in the passed in table. WARNING: It assumes that the passed in Connection is writeable if the connection was also passed in.
     * 
     * @param table
     * @param connection
     * @return
     * @throws Throwable
     */
    public static int getTotalRows(Table table, Connection connection) throws Throwable {
        Statement statement = null;
        ResultSet result = null;
        try {
            statement = connection.createStatement();
            // COUNT(*) over the whole table. The trailing return 0 is reached only if no row comes
            // back, and the caller's connection stays open.
            result = statement.executeQuery("" + "SELECT COUNT(*) FROM " + DatabaseServices.doubleQuote(table.toString()));
            if (result.next()) {
                return result.getInt(1);
            }
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
        }
        return 0;
    }

    /**
     * This method returns the number of entryReferences for the passed in entitlement.
     * 
     * @param entitlementId
     * @return
     * @throws Throwable
     */
    public static int getTotalEntryReferences(long entitlementId) throws Throwable {
        Connection connection = null;
        Statement statement = null;
        ResultSet result = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            StringBuilder sqlStringBuilder = new StringBuilder();
            sqlStringBuilder.append("" + "SELECT COUNT(*) FROM ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(Table.EntryReferences.toString()) + " ");
            sqlStringBuilder.append("" + "WHERE ");
            // Counts rows for one entitlement. The count is a number of rows, not a maximum Index
            // value; it matches the index range 0..count-1 only when stored indexes run without
            // gaps.
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(EntryReferencesTableColumn.EntitlementId.toString()) + "=" + entitlementId);
            // Execute SQL
            //
            result = statement.executeQuery(sqlStringBuilder.toString());
            if (result.next()) {
                return result.getInt(1);
            }
            else {
                // No rows found
                //
                return 0;
            }
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method returns the number of mediaReferences for the passed in entitlement's entryReferences, at the passed in index.
     * 
     * @param entitlementId
     * @param entryIndex
     * @return
     * @throws Throwable
     */
    public static int getTotalMediaReferences(long entitlementId, int entryIndex) throws Throwable {
        Connection connection = null;
        Statement statement = null;
        ResultSet result = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            StringBuilder sqlStringBuilder = new StringBuilder();
            sqlStringBuilder.append("" + "SELECT COUNT(*) FROM ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(Table.MediaReferences.toString()) + " ");
            sqlStringBuilder.append("" + "WHERE ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(MediaReferencesTableColumn.EntitlementId.toString()) + "=" + entitlementId + " AND ");
            // Counts the media rows of one entry of one entitlement, the same key pair that
            // deleteMediaReferences removes.
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(MediaReferencesTableColumn.EntryIndex.toString()) + "=" + entryIndex);
            // Execute SQL
            //
            result = statement.executeQuery(sqlStringBuilder.toString());
            if (result.next()) {
                return result.getInt(1);
            }
            else {
                // No rows found
                //
                return 0;
            }
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method returns the number of mediaFilters for the passed in entitlement.
     * 
     * @param feedPreferences
     * @return
     * @throws Throwable
     */
    public static int getTotalMediaFilters(FeedPreferences feedPreferences) throws Throwable {
        Table table = Table.MediaFilters;
        // The same flag that picks the table also drops the WHERE clause, so with defaults the
        // count covers every default filter regardless of the bean's entitlement id. Without
        // defaults, entitlementId 7 counts only rows whose EntitlementId is 7.
        logger.debug("isUseDefaultMediaFilters(): " + feedPreferences.isUseDefaultMediaFilters());
        if (feedPreferences.isUseDefaultMediaFilters()) {
            table = Table.DefaultMediaFilters;
        }
        Connection connection = null;
        Statement statement = null;
        ResultSet result = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            StringBuilder sqlStringBuilder = new StringBuilder();
            sqlStringBuilder.append("" + "SELECT COUNT(*) FROM ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(table.toString()));
            if (!feedPreferences.isUseDefaultMediaFilters()) {
                sqlStringBuilder.append(" WHERE ");
                sqlStringBuilder.append("" + DatabaseServices.doubleQuote(MediaFiltersTableColumn.EntitlementId.toString()) + "=" + feedPreferences.getEntitlementId());
            }
            // Execute SQL
            //
            result = statement.executeQuery(sqlStringBuilder.toString());
            if (result.next()) {
                return result.getInt(1);
            }
            else {
                // Rows found: 0
                //
                return 0;
            }
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method returns the number of statistics stored for the passed in entitlementId. WARNING: It assumes that the passed in Connection is writeable if the connection was also passed in.
     * 
     * @param entitlementId
     * @param connection
     * @return
     * @throws Throwable
     */
    public static int getTotalStatistics(long entitlementId, Connection connection) throws Throwable {
        Statement statement = null;
        ResultSet result = null;
        try {
            // Runs on the caller's connection, which insertStatisticsOnlyIfNotExist passes so that
            // the count and the following insert share one session; the connection is not closed
            // here.
            statement = connection.createStatement();
            StringBuilder sqlStringBuilder = new StringBuilder();
            sqlStringBuilder.append("" + "SELECT COUNT(*) FROM ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(Table.Statistics.toString()) + " ");
            sqlStringBuilder.append("" + "WHERE ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(StatisticsTableColumn.EntitlementId.toString()) + "=" + entitlementId);
            // Execute SQL
            //
            result = statement.executeQuery(sqlStringBuilder.toString());
            if (result.next()) {
                return result.getInt(1);
            }
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
        }
        return 0;
    }

    /**
     * This method returns the number of deleteExpiredContentTableRows stored for the passed in entitlementId.
     * 
     * @param entitlementId
     * @return
     * @throws Throwable
     */
    public static int getTotalDeleteExpiredContentTableRows(long entitlementId) throws Throwable {
        Connection connection = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            // No catch here: failures from the overload propagate as thrown, with the connection
            // closed in finally.
            return getTotalDeleteExpiredContentTableRows(entitlementId, connection);
        }
        finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method returns the number of deleteExpiredContentTableRows stored for the passed in entitlementId. WARNING: It assumes that the passed in Connection is writeable if the connection was also passed
     * in.
     * 
     * @param entitlementId
     * @param connection
     * @return
     * @throws Throwable
     */
    public static int getTotalDeleteExpiredContentTableRows(long entitlementId, Connection connection) throws Throwable {
        Statement statement = null;
        ResultSet result = null;
        try {
            // Counts the expiry rows of one entitlement on the caller's connection, closing only
            // its own statement.
            statement = connection.createStatement();
            StringBuilder sqlStringBuilder = new StringBuilder();
            sqlStringBuilder.append("" + "SELECT COUNT(*) FROM ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(Table.DeleteExpiredContent.toString()) + " ");
            sqlStringBuilder.append("" + "WHERE ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(DeleteExpiredContentTableColumn.EntitlementId.toString()) + "=" + entitlementId);
            // Execute SQL
            //
            result = statement.executeQuery(sqlStringBuilder.toString());
            if (result.next()) {
                return result.getInt(1);
            }
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
        }
        return 0;
    }

    /**
     * This method deletes all the data in the passed in table.
     * 
     * @param table
     * @throws Throwable
     */
    public static void deleteAll(Table table) throws Throwable {
        logger.debug("deleteAll(" + table.toString() + ")");
        Connection connection = null;
        Statement statement = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            // Execute SQL
            //
            statement.executeUpdate("DELETE FROM " + DatabaseServices.doubleQuote(table.toString()));
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method deletes all the mediaFilters in the mediaFiltersTable and defaultMediaFiltersTable
     * 
     * @throws Throwable
     */
    public static void deleteAllMediaFilters() throws Throwable {
        // Default filters are cleared first, then per-entitlement ones, each through its own call
        // and connection; if the first delete throws, the second does not run.
        DatabaseServices.deleteAll(Table.DefaultMediaFilters);
        DatabaseServices.deleteAll(Table.MediaFilters);
    }

    /**
     * This method deletes all the deleteExpiredContentTableRows found in the table for the passed in entitlementId.
     * 
     * @param entitlementId
     * @throws Throwable
     */
    public static void deleteDeleteExpiredContentTableRowsById(long entitlementId) throws Throwable {
        logger.debug("deleteDeleteExpiredContentTableRowsById()");
        Connection connection = null;
        Statement statement = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            StringBuilder sqlStringBuilder = new StringBuilder();
            sqlStringBuilder.append("" + "DELETE FROM " + DatabaseServices.doubleQuote(Table.DeleteExpiredContent.toString()) + " ");
            sqlStringBuilder.append("" + "WHERE ");
            // Removes every expiry row of the entitlement, whatever its path or expiration.
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(DeleteExpiredContentTableColumn.EntitlementId.toString()) + "=" + entitlementId);
            // Execute SQL
            //
            int updateCount = statement.executeUpdate(sqlStringBuilder.toString());
            logger.debug("deleted " + updateCount + (updateCount == 1 ? " row " : " rows ") + "from table " + Table.DeleteExpiredContent.toString());
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method deletes the single deleteExpiredContentTableRow from the table that has the same entitlementId/contentFilePath pair as the passed in parameters.
     * 
     * @param entitlementId
     * @param contentFilePath
     * @throws Throwable
     */
    public static void deleteDeleteExpiredContentTableRowByIdAndPath(long entitlementId, File contentFilePath) throws Throwable {
        logger.debug("deleteDeleteExpiredContentTableRowByIdAndPath()");
        Connection connection = null;
        Statement statement = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            StringBuilder sqlStringBuilder = new StringBuilder();
            sqlStringBuilder.append("" + "DELETE FROM " + DatabaseServices.doubleQuote(Table.DeleteExpiredContent.toString()) + " ");
            sqlStringBuilder.append("" + "WHERE ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(DeleteExpiredContentTableColumn.EntitlementId.toString()) + "=" + entitlementId + " AND ");
            // The path text is escaped and single-quoted exactly as in the lookup of
            // insertDeleteExpiredContentTableRowOnlyIfNotMatch, so both agree on which rows a File
            // denotes; every row matching both id and path is removed, and the log reports how
            // many.
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(DeleteExpiredContentTableColumn.ContentFilePath.toString()) + "="
                    + DatabaseServices.singleQuote(DatabaseServices.escapeSingleQuotes(contentFilePath.toString())));
            // Execute SQL
            //
            int updateCount = statement.executeUpdate(sqlStringBuilder.toString());
            logger.debug("deleted " + updateCount + (updateCount == 1 ? " row " : " rows ") + "from table " + Table.DeleteExpiredContent.toString());
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method delete the passed in entryReference.
     * 
     * @param entryReference
     * @throws Throwable
     */
    public static void deleteEntryReference(EntryReference entryReference) throws Throwable {
        logger.debug("deleteEntryReference()");
        Connection connection = null;
        Statement statement = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            StringBuilder sqlStringBuilder = new StringBuilder();
            sqlStringBuilder.append("" + "DELETE FROM " + DatabaseServices.doubleQuote(Table.EntryReferences.toString()) + " ");
            sqlStringBuilder.append("" + "WHERE ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(EntryReferencesTableColumn.EntitlementId.toString()) + "=" + entryReference.getEntitlementId() + " AND ");
            // Only the bean's entitlement id and index are used; its other fields are ignored.
            // Media references of that entry are not touched here and are removed separately
            // through deleteMediaReferences.
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(EntryReferencesTableColumn.Index.toString()) + "=" + entryReference.getIndex());
            // Execute SQL
            //
            int updateCount = statement.executeUpdate(sqlStringBuilder.toString());
            logger.debug("deleted " + updateCount + (updateCount == 1 ? " row " : " rows ") + "from table " + Table.EntryReferences.toString());
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method deletes all mediaReferences with the passed in entitlementId and entryIndex in the mediaReferences table.
     * 
     * @param entitlementId
     * @param entryIndex
     * @throws Throwable
     */
    public static void deleteMediaReferences(long entitlementId, int entryIndex) throws Throwable {
        logger.debug("deleteMediaReferences()");
        Connection connection = null;
        Statement statement = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            StringBuilder sqlStringBuilder = new StringBuilder();
            sqlStringBuilder.append("" + "DELETE FROM " + DatabaseServices.doubleQuote(Table.MediaReferences.toString()) + " ");
            sqlStringBuilder.append("" + "WHERE ");
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(MediaReferencesTableColumn.EntitlementId.toString()) + "=" + entitlementId + " AND ");
            // Removes all media rows of the entry, whatever their own index.
            sqlStringBuilder.append("" + DatabaseServices.doubleQuote(MediaReferencesTableColumn.EntryIndex.toString()) + "=" + entryIndex);
            // Execute SQL
            //
            int updateCount = statement.executeUpdate(sqlStringBuilder.toString());
            logger.debug("deleted " + updateCount + (updateCount == 1 ? " row " : " rows ") + "from table " + Table.MediaReferences.toString());
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method resets the statistics table
     * 
     * @throws Throwable
     */
    public static void resetStatistics() throws Throwable {
        Connection connection = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            // Set the transaction isolation level
            //
            connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            // Delete all the statistics
            //
            deleteAll(Table.Statistics);
            // Get the total number of entitlements
            //
            long totalFeedPreferences = getTotalRows(Table.FeedPreferences, connection);
            logger.debug("totalFeedPreferences: " + totalFeedPreferences);
            // For each entitlement create a record in the statistics table
            //
            for (int index = 0; index < totalFeedPreferences; index++) {
                // Rows are visited by position: a count of 3 visits indexes 0, 1 and 2, which the
                // lookup maps to row numbers 1 to 3. The count is taken once, so rows added or
                // removed during the loop change which rows are reached.
                FeedPreferences feedPreferences = null;
                try {
                    feedPreferences = getFeedPreferencesByIndex(index, connection);
                }
                catch (SQLException sqlException) {
                    // An SQLException with no cause skips this index, and one caused by
                    // InterruptedException rethrows that cause. Because the lookup itself rethrows
                    // root causes, an InterruptedException can also arrive directly and is caught
                    // in the next clause.
                    if (sqlException.getCause() == null) {
                        // A database level error occurred
                        continue;
                    }
                    else if (sqlException.getCause() instanceof InterruptedException) {
                        throw sqlException.getCause();
                    }
                }
                catch (InterruptedException interruptedException) {
                    throw interruptedException;
                }
                catch (Throwable t) {
                    // Any other non-SQL failure skips this index, so one unreadable feed row does
                    // not stop statistics rows being created for the rest.
                    continue;
                }
                // Each entitlement gets a new Statistics row; since the table was emptied at the
                // start, the count check inside finds no existing row unless one was inserted
                // since.
                insertStatisticsOnlyIfNotExist(new Statistics(feedPreferences.getEntitlementId()));
            }
        }
        finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method cleans the duplicate tables
     * 
     * @param timeInMillis older than this will be deleted.
     * @throws Throwable
     */
    public static void cleanDupTables(long timeInMillis) throws Throwable {
        logger.debug("cleanDupTables(" + timeInMillis + ")");
        Connection connection = null;
        Statement statement = null;
        try {
            connection = DriverManager.getConnection(DB_CONNECTION_URL);
            statement = connection.createStatement();
            // Rows strictly older than now minus timeInMillis are deleted. Example: now
            // 100,000,000 and timeInMillis 86,400,000 give a cutoff of 13,600,000, so a row
            // stamped exactly 13,600,000 survives. Media rows are cleared first, then story rows.
            int updateCount = statement
                    .executeUpdate("DELETE FROM "
                            + DatabaseServices.doubleQuote(Table.DuplicateMedia.toString())
                            + " WHERE "
                            + DatabaseServices.doubleQuote(DuplicateMediaTableColumn.LastModified.toString()) + "<" + (System.currentTimeMillis() - timeInMillis));
            logger.debug("deleted " + updateCount + (updateCount == 1 ? " row " : " rows ") + "from table " + Table.DuplicateMedia.toString());
            // The cutoff is recomputed from a new currentTimeMillis, so it can be slightly later
            // than the media cutoff. Both deletes reuse one statement, and if the first throws the
            // second is skipped.
            updateCount = statement.executeUpdate("DELETE FROM " + DatabaseServices.doubleQuote(Table.DuplicateStories.toString()) + " WHERE "
                    + DatabaseServices.doubleQuote(DuplicateStoriesTableColumn.LastModified.toString()) + "<" + (System.currentTimeMillis() - timeInMillis));
            logger.debug("deleted " + updateCount + (updateCount == 1 ? " row " : " rows ") + "from table " + Table.DuplicateStories.toString());
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
        finally {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * This method binds the table row to the javabean.
     * 
     * @param table (specifies database table)
     * @param result ResultSet to the database table row
     * @param container object.
     * @throws Throwable
     */
    private static void bindResultSetToContainer(Table table, ResultSet result, Object container) throws Throwable {
        try {
            // Iterates the table's column list, not the ResultSet's, so extra result columns such
            // as the ROW_NUMBER index are ignored, while a table column missing from the row makes
            // the read by name throw.
            for (Enum<?> obj : table.getTableColumns()) {
                TableColumn column = (TableColumn) obj;
                String methodName = null;
                Method method = null;
                // Date columns are rejected before any read, even though bindFromJavaToDatabase
                // can write Date values as Timestamps, so a Date-typed column cannot be read back
                // through this method.
                if (column.getJavaType() == Date.class) {
                    throw new IOException("Attempted to bind a java.util.Date");
                }
                // Get the value from the resultSet: result.getLong(arg0); fall back to getString if that getter fails
                //
                try {
                    // The getter name comes from the Java type's simple name: long gives getLong,
                    // int getInt, boolean getBoolean, String getString; URL gives getURL, which
                    // ResultSet also declares. The value from this first invoke is discarded; it
                    // only tests that the getter exists and works for this column.
                    methodName = "get" + StringUtils.capitalize(column.getJavaType().getSimpleName());
                    method = ResultSet.class.getDeclaredMethod(methodName, String.class);
                    method.invoke(result, obj.name());
                }
                catch (Exception e) {
                    // Types with no ResultSet getter, such as File, Pattern, URI or the enums,
                    // throw NoSuchMethodException above and fall back to reading the column as
                    // text for bindFromDatabaseToJava to convert. A getter that exists but fails
                    // when invoked also falls back here.
                    methodName = "getString";
                    method = ResultSet.class.getDeclaredMethod(methodName, String.class);
                }
                // Get the container method that will receive the data: container.setName(Object parameter)
                //
                methodName = "set" + StringUtils.capitalize(obj.name());
                // The setter must take exactly the column's Java type: getDeclaredMethod does no
                // widening or boxing, so a long column needs set<Name>(long), not set<Name>(Long),
                // and the setter must be declared on the container's own class.
                Method containerSetter = container.getClass().getDeclaredMethod(methodName, column.getJavaType());
                // The column is read a second time with whichever getter survived the probe;
                // primitive getters return 0 or false for SQL NULL, while getString returns null.
                Object parameter = method.invoke(result, obj.name());
                // Bind data received from the resultSet, to the container object
                //
                bindFromDatabaseToJava(containerSetter, container, parameter, column.getJavaType());
            }
        }
        catch (SQLException sqlException) {
            Throwable cause = ExceptionUtils.getRootCause(sqlException);
            if (cause != null) {
                logger.debug(cause.getClass().getName());
                throw cause;
            }
            else {
                sqlException.printStackTrace();
                throw sqlException;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }
    }

    /**
     * This method binds the parameter to the method, by converting the parameter to the appropriate java type.
     * 
     * @param containerMethod : an object's method, which will act as a container for the parameter.
     * @param container : an object
     * @param parameter
     * @param javaType
     * @throws Throwable
     */
    private static void bindFromDatabaseToJava(Method containerMethod, Object container, Object parameter, Class<?> javaType) throws Throwable {
        // Conversion happens only when the value arrived as a String but the setter wants another
        // type, which is the getString fallback case. A String for a type not listed below matches
        // no branch, so the setter is not called and the bean keeps its value.
        if ((parameter instanceof String) && (javaType != String.class)) {
            // Looks like there's some processing to do. For example, the parameter.toString() type needs to be converted to the javaType type, in the cases where they are different.
            //
            if (javaType == ContentNamingFormat.class) {
                // Most project enums are restored through their own lookupByString, which receives
                // the text that bindFromJavaToDatabase wrote via toString().
                containerMethod.invoke(container, ContentNamingFormat.lookupByString((String) parameter));
            }
            else if (javaType == ContentFolderStructure.class) {
                containerMethod.invoke(container, ContentFolderStructure.lookupByString((String) parameter));
            }
            else if (javaType == EmailLogEntriesLevel.class) {
                containerMethod.invoke(container, EmailLogEntriesLevel.lookupByString((String) parameter));
            }
            else if (javaType == EntitlementType.class) {
                containerMethod.invoke(container, EntitlementType.lookupByString((String) parameter));
            }
            else if (javaType == FeedNamingFormat.class) {
                containerMethod.invoke(container, FeedNamingFormat.lookupByString((String) parameter));
            }
            else if (javaType == FeedFolderStructure.class) {
                containerMethod.invoke(container, FeedFolderStructure.lookupByString((String) parameter));
            }
            else if (javaType == File.class) {
                // File is rebuilt from the stored path text, the inverse of the toString() write,
                // so stored a/b.txt becomes new File("a/b.txt").
                containerMethod.invoke(container, new File((String) parameter));
            }
            else if (javaType == FileNameExtension.class) {
                containerMethod.invoke(container, FileNameExtension.lookupByString((String) parameter));
            }
            else if (javaType == LogLevel.class) {
                containerMethod.invoke(container, LogLevel.lookupByString((String) parameter));
            }
            else if (javaType == LogType.class) {
                containerMethod.invoke(container, LogType.lookupByString((String) parameter));
            }
            else if (javaType == MediaRole.class) {
                containerMethod.invoke(container, MediaRole.lookupByString((String) parameter));
            }
            else if (javaType == MediaType.class) {
                containerMethod.invoke(container, MediaType.lookupByString((String) parameter));
            }
            else if (javaType == Pattern.class) {
                // Pattern.compile recompiles the regex source that Pattern.toString() wrote; an
                // invalid stored pattern throws PatternSyntaxException, which propagates to the
                // caller.
                containerMethod.invoke(container, Pattern.compile((String) parameter));
            }
            else if (javaType == Scheduling.class) {
                containerMethod.invoke(container, Scheduling.lookupByString((String) parameter));
            }
            else if (javaType == SerialDataBits.class) {
                // The serial enums use Enum.valueOf, which needs the stored text to equal a
                // constant's declared name exactly, case included; any other text throws
                // IllegalArgumentException.
                containerMethod.invoke(container, SerialDataBits.valueOf((String) parameter));
            }
            else if (javaType == SerialFlowControl.class) {
                containerMethod.invoke(container, SerialFlowControl.valueOf((String) parameter));
            }
            else if (javaType == SerialParity.class) {
                containerMethod.invoke(container, SerialParity.valueOf((String) parameter));
            }
            else if (javaType == SerialStopBits.class) {
                containerMethod.invoke(container, SerialStopBits.valueOf((String) parameter));
            }
            else if (javaType == URI.class) {
                // new URI and new URL parse the stored text and throw URISyntaxException or
                // MalformedURLException when it does not parse.
                containerMethod.invoke(container, new URI((String) parameter));
            }
            else if (javaType == URL.class) {
                containerMethod.invoke(container, new URL((String) parameter));
            }
        }
        else {
            // Values already of a usable type, such as boxed numbers and booleans from typed
            // getters, or null from a NULL text column, go to the setter as they are; invoke
            // unboxes wrappers for primitive setters.
            containerMethod.invoke(container, parameter);
        }
    }

    /**
     * This method binds a java object to a prepared statement by converting the object to the appropriate sql type.
     * 
     * @param preparedStatement
     * @param position : in preparedStatement to bind to.
     * @param parameter
     * @param sqlType : used when binding a null parameter.
     * @throws Throwable
     */
    private static void bindFromJavaToDatabase(PreparedStatement preparedStatement, int position, Object parameter, int sqlType) throws Throwable {
        // Since parameter is an object, there is no way to access it's methods. So I have to do an instanceof to convert it to its original java object.
        //
        if (parameter == null) {
            // Null is the only case that uses sqlType: setNull needs the column's java.sql.Types
            // code, which each caller takes from the column enum.
            preparedStatement.setNull(position, sqlType);
        }
        else if (parameter instanceof Boolean) {
            // Checks run from specific types to the catch-all string. Example: Long 42 binds with
            // setLong(position, 42), while a File a/b.txt falls to the last branch and binds as
            // setString("a/b.txt").
            preparedStatement.setBoolean(position, (Boolean) parameter);
        }
        else if (parameter instanceof Integer) {
            preparedStatement.setInt(position, (Integer) parameter);
        }
        else if (parameter instanceof Long) {
            preparedStatement.setLong(position, (Long) parameter);
        }
        else if (parameter instanceof String) {
            preparedStatement.setString(position, (String) parameter);
        }
        else if (parameter instanceof Date) {
            // A java.util.Date is converted to a Timestamp carrying the same epoch milliseconds.
            preparedStatement.setTimestamp(position, new Timestamp(((Date) parameter).getTime()));
        }
        else {
            // All the new enums, and URI will be defaulted to the toString() method.
            //
            preparedStatement.setString(position, parameter.toString());
        }
    }

    /**
     * This method initializes the static createTableSql and insertIntoTableSql strings.
     * 
     * @param table
     * @param createTableSql will be used to create a new database table.
     * @param insertIntoTableSql used to insert data into the new table.
     */
    private static void initializeStaticSql(Table table, StringBuilder createTableSql, StringBuilder insertIntoTableSql) {
        // Add CREATE statement
        //
        createTableSql.append("CREATE TABLE " + DatabaseServices.doubleQuote(table.toString()) + " (");
        // INSERT statement
        //
        insertIntoTableSql.append("INSERT INTO " + DatabaseServices.doubleQuote(table.toString()) + " (");
        // The parameters shadow the static arrays of the same names, so every append goes to the
        // per-table builders passed in. For a table with a BIGINT column A and a VARCHAR(255)
        // column B the results are CREATE TABLE "T" ("A" BIGINT,"B" VARCHAR(255)) and INSERT INTO
        // "T" ("A","B") VALUES (?,?).
        StringBuilder question_marks = new StringBuilder();
        // Each column
        //
        for (Enum<?> obj : table.getTableColumns()) {
            TableColumn column = (TableColumn) obj;
            // Each column contributes its quoted name and SQL type name; a non-null type
            // parameter, such as a length, is appended in parentheses right after the type and
            // before any comma.
            createTableSql.append(DatabaseServices.doubleQuote(column.toString()) + " " + column.getSqlTypeName());
            insertIntoTableSql.append(DatabaseServices.doubleQuote(column.toString()));
            question_marks.append("?");
            if (column.getSqlTypeParameter() != null) {
                createTableSql.append("(" + column.getSqlTypeParameter() + ")");
            }
            // A comma follows every column except the one whose ordinal is the last position in
            // the column list, which assumes getTableColumns lists the enum's constants in ordinal
            // order from 0. With three columns, ordinals 0 and 1 get commas and 2 does not.
            if (obj.ordinal() < table.getTableColumns().toArray().length - 1) {
                createTableSql.append(",");
                insertIntoTableSql.append(",");
                question_marks.append(",");
            }
        }
        // Add final closing parenthesis
        //
        createTableSql.append(")");
        // The placeholder list is closed together with the INSERT, giving one ? per column in the
        // same order as the column names.
        insertIntoTableSql.append(") VALUES (" + question_marks + ")");
    }

    /**
     * This has to be used if any input could potentially have single quotes.
     * 
     * @param str a string which might contain single quotes
     * @return a string that has the single quotes replaced by a double single quotes. This string can be used in a SQL string, when you expect the SQL string to result in the same input string.
     */
    public static String escapeSingleQuotes(String str) {
        // replaceAll treats its arguments as a regex and a replacement, but a single quote is
        // special in neither, so each ' simply becomes ''; it's becomes it''s. A null str throws
        // NullPointerException.
        return str.replaceAll("'", "''");
    }

    /**
     * This method returns the string with single quotes around it.
     * 
     * @param str
     * @return
     */
    public static String singleQuote(String str) {
        // Adds no escaping of its own; text should pass through escapeSingleQuotes first, as the
        // expiry queries do, so a'b ends up as 'a''b'.
        return "'" + str + "'";
    }

    /**
     * This method returns the str in double quotes.
     * 
     * @param str to surround with double quotes.
     * @return double quotes around str.
     */
    public static String doubleQuote(String str) {
        // Double-quoted identifiers are delimited in SQL, so Derby keeps their exact case: "Abc"
        // and ABC name different objects. Every table and column name here goes through this
        // method so creation and queries spell them identically; embedded double quotes are not
        // escaped.
        return "\"" + str + "\"";
    }
}
