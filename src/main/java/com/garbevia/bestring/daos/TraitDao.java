/*
 * Maps Trait objects to rows of the TRAIT table, which has two columns, id and name, by giving the
 * BaseDao it extends its SQL text, parameter binding and cursor reading. Each statement string is
 * paired with a fill method whose bind indices follow that string's placeholder order. Traits have
 * no child rows, so both child hooks do nothing.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.Trait;

public class TraitDao extends BaseDao<Trait> {
    private static final String NAME_COLUMN = "name";

    public TraitDao(Context context) {
        super(context);
    }

    public TraitDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getInsertStatementString() {
        // If the id clashes with a unique key of an existing row, INSERT OR REPLACE deletes that
        // row and inserts this one instead of failing.
        return "INSERT OR REPLACE INTO " + getTableName() + " (id," + NAME_COLUMN + ") VALUES (?,?)";
    }

    @Override
    protected void fillInInsertStatement(Trait trait, SQLiteStatement statement) {
        statement.bindLong(1, trait.getId());
        statement.bindString(2, trait.getName());
    }

    @Override
    protected String getUpdateStatementString() {
        return "UPDATE " + getTableName() + " SET " + NAME_COLUMN + " = ? WHERE id = ?";

    }

    @Override
    protected void fillInUpdateStatement(Trait trait, SQLiteStatement statement) {
        statement.bindString(1, trait.getName());
        // The id is bound last because it fills the WHERE placeholder, which comes after the name
        // placeholder in SET.
        statement.bindLong(2, trait.getId());
    }

    @Override
    protected Trait getObject(Cursor fromCursor) {
        Trait trait = new Trait();

        trait.setId(fromCursor.getLong(fromCursor.getColumnIndexOrThrow("id")));
        trait.setName(fromCursor.getString(fromCursor.getColumnIndexOrThrow(NAME_COLUMN)));

        return trait;
    }

    @Override
    protected void loadChildren(Trait parent) {

    }

    @Override
    protected void saveChildren(Trait parent, SQLiteDatabase database) throws SQLiteException {

    }

    @Override
    protected String getTableName() {
        return "TRAIT";
    }
}
