/*
 * Saves companies together with their location groups: the company row goes to COMPANY, and its
 * groups are written through LocationGroupDao plus link rows in COMPANIES_LOCATION_GROUPS.
 * saveChildren receives the same SQLiteDatabase used for the parent, so every child write goes
 * through that handle. Reading a company fills only id and name, since loadChildren does nothing,
 * and clearTable empties COMPANY.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.models.Company;
import com.garbevia.bestring.models.LocationGroup;

public class CompanyDao extends BaseDao<Company>{
    private static final String NAME_COLUMN = "name";

    public CompanyDao(Context pContext) {
        super(pContext);
    }

    /**
     * A null list leaves existing links untouched, while an empty list removes every link for the
     * company; otherwise links are rebuilt from scratch, so a group dropped from the list loses
     * its link row but keeps its own row.
     */
    @Override
    protected void saveChildren(Company pCompany, SQLiteDatabase pDatabase) throws SQLiteException {
        if(pCompany.getLocationGroups() != null){
            LocationGroupDao locationGroupDao = new LocationGroupDao(getContext());

            // We remove the old location group links
            SQLiteStatement deleteStatement = pDatabase.compileStatement("DELETE FROM COMPANIES_LOCATION_GROUPS WHERE company_id = ?");
            deleteStatement.bindLong(1, pCompany.getId());
            deleteStatement.executeUpdateDelete();

            SQLiteStatement statement = pDatabase.compileStatement("INSERT INTO COMPANIES_LOCATION_GROUPS (company_id, location_group_id) VALUES (?,?)");
            // Both statements are compiled once and reused for every group; the group statement
            // uses LocationGroupDao's own insert SQL and is handed to its save together with the
            // same database.
            SQLiteStatement locationGroupStatement = pDatabase.compileStatement(locationGroupDao.getInsertStatementString());

            for(LocationGroup locationGroup : pCompany.getLocationGroups()){
                locationGroupDao.save(locationGroupStatement, locationGroup, pDatabase);

                statement.bindLong(1, pCompany.getId());
                statement.bindLong(2, locationGroup.getId());
                // A group listed twice gets two link rows unless the table forbids duplicates.
                statement.executeInsert();
                statement.clearBindings();
            }
        }
    }

    @Override
    protected String getTableName() {
        return "COMPANY";
    }

    @Override
    protected String getInsertStatementString() {
        // INSERT OR REPLACE overwrites a company row that clashes on a unique key instead of
        // failing.
        return "INSERT OR REPLACE INTO "+getTableName()+" ("+ID_COLUMN+","+NAME_COLUMN+") VALUES (?,?)";
    }

    @Override
    protected void fillInInsertStatement(Company pCompany, SQLiteStatement pStatement) {
        pStatement.bindLong(1, pCompany.getId());
        pStatement.bindString(2, pCompany.getName());
    }

    @Override
    protected String getUpdateStatementString() {
        return "UPDATE "+getTableName()+" SET "+NAME_COLUMN+" = ? WHERE "+ID_COLUMN+" = ?";
    }

    @Override
    protected void fillInUpdateStatement(Company pCompany, SQLiteStatement pStatement) {
        pStatement.bindString(1, pCompany.getName());
        pStatement.bindLong(2,pCompany.getId());
    }

    @Override
    protected void loadChildren(Company pCompany) {

    }

    @Override
    protected Company getObject(Cursor pCursor) {
        Company returnValue = new Company();

        returnValue.setId(pCursor.getLong(pCursor.getColumnIndexOrThrow(ID_COLUMN)));
        returnValue.setName(pCursor.getString(pCursor.getColumnIndexOrThrow(NAME_COLUMN)));

        return returnValue;
    }

    /**
     * Runs a single DELETE on COMPANY through a writable handle that is closed afterwards.
     */
    public void clearTable(){
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM "+getTableName());
        db.close();
    }
}
