package com.sydavo.core.db;

/**
 * Common base of the app's data sources.
 */
public abstract class CoreDataSource {
}
