/*
 * Base for the SQL sources. It holds the connection, supported locales and default locale that
 * subclasses use to run queries and build localized entries.
 */
package com.draberel.basegallery.dbconnection;

import com.draberel.dbcommon.DBConnection;

public abstract class AbstractSQLDataSource {
    protected DBConnection dbConnection;
    protected String[] supportedLocales;
    protected String defaultLocale;

    public AbstractSQLDataSource(DBConnection dbConnection, String[] supportedLocales, String defaultLocale) {
        this.dbConnection = dbConnection;
        this.supportedLocales = supportedLocales;
        this.defaultLocale = defaultLocale;
    }
}
