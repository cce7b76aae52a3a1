/*
 * Base for schema steps: callers invoke executeUpgradeStatements, which applies a step's table
 * changes before its trigger changes.
 */
package com.garbevia.bestring.daos.dbstructure;

import android.database.sqlite.SQLiteDatabase;

public abstract class AndroidDatabaseUpgrade {
	protected abstract void upgradeTables(SQLiteDatabase database);
	protected abstract void upgradeTriggers(SQLiteDatabase database);

	/**
	 * Tables go first because a trigger can only be created on a table that already exists.
	 */
	public void executeUpgradeStatements(SQLiteDatabase database) {
		upgradeTables(database);
		upgradeTriggers(database);
	}
}
