/*
 * Stores User records in the USER table and their location links in LOCATIONS_USERS, as a BaseDao
 * subclass that supplies SQL text, bindings, row mapping and query filters. Insert and update
 * write id, username, password and company_id, binding them in each string's placeholder order,
 * and reading maps the same four columns back. Saving children writes one link row per location.
 * Query restrictions are built only from the fields of a sample user that are set.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.models.Location;
import com.garbevia.bestring.models.User;

public class UserDao extends BaseDao<User> {
    private static final String USERNAME_COLUMN = "username";
    private static final String PASSWORD_COLUMN = "password";
    private static final String COMPANY_ID_COLUMN = "company_id";

    public UserDao(Context context) {
        super(context);
    }

    @Override
    protected String getInsertStatementString() {
        // When the id matches a unique key of an existing row, INSERT OR REPLACE overwrites that
        // row instead of raising a conflict.
        return "INSERT OR REPLACE INTO " + getTableName() + " (id," + USERNAME_COLUMN + "," + PASSWORD_COLUMN + "," + COMPANY_ID_COLUMN + ") VALUES (?,?,?,?)";
    }

    @Override
    protected void fillInInsertStatement(User user, SQLiteStatement statement) {
        statement.bindLong(1, user.getId());
        statement.bindString(2, user.getUsername());
        statement.bindString(3, user.getPassword());
        statement.bindLong(4, user.getCompanyId());
    }

    @Override
    protected String getUpdateStatementString() {
        return "UPDATE " + getTableName() + " SET " + USERNAME_COLUMN + " = ?, " + PASSWORD_COLUMN + " = ?, " + COMPANY_ID_COLUMN + " = ?" + " WHERE id = ?";
    }

    @Override
    protected void fillInUpdateStatement(User user, SQLiteStatement statement) {
        statement.bindString(1, user.getUsername());
        statement.bindString(2, user.getPassword());
        statement.bindLong(3, user.getCompanyId());
        // The id is bound fourth to match the WHERE placeholder, which follows the three SET
        // placeholders.
        statement.bindLong(4, user.getId());
    }

    @Override
    protected User getObject(Cursor fromCursor) {
        User user = new User();

        user.setId(fromCursor.getLong(fromCursor.getColumnIndexOrThrow("id")));
        user.setUsername(fromCursor.getString(fromCursor.getColumnIndexOrThrow(USERNAME_COLUMN)));
        user.setPassword(fromCursor.getString(fromCursor.getColumnIndexOrThrow(PASSWORD_COLUMN)));
        user.setCompanyId(fromCursor.getLong(fromCursor.getColumnIndexOrThrow(COMPANY_ID_COLUMN)));

        return user;
    }

    @Override
    protected void loadChildren(User user) {
        //Unused
    }

    @Override
    protected void saveChildren(User user, SQLiteDatabase database) throws SQLiteException {
        // A null or empty location list writes nothing. The statement is compiled once and reused
        // for every location, and clearBindings resets both parameters between rows. Links are
        // only added or replaced here.
        if (user.getLocations() != null) {
            SQLiteStatement statement = database.compileStatement("INSERT OR REPLACE INTO LOCATIONS_USERS (location_id, user_id) VALUES (?,?)");
            for (Location location : user.getLocations()) {
                statement.bindLong(1, location.getId());
                statement.bindLong(2, user.getId());
                statement.executeInsert();
                statement.clearBindings();
            }
        }
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(User objectInstance) {
        SqlRestrictionsWrapper sqlRestrictions = new SqlRestrictionsWrapper();

        // Each set field adds one clause and one value in the same order, so clause i pairs with
        // value i. Example: id 0, companyId 7 and username "kim" give "company_id = ?" and
        // "username = ?" with values "7" and "kim". A user with id 0, companyId 0 and a null
        // username gives no restrictions.
        if (objectInstance.getId() > 0) {
            {
                sqlRestrictions.addRestriction("id = ?");
                sqlRestrictions.addRestrictionValue(Long.toString(objectInstance.getId()));
            }
        }

        if (objectInstance.getCompanyId() > 0) {
            {
                sqlRestrictions.addRestriction(COMPANY_ID_COLUMN + " = ?");
                sqlRestrictions.addRestrictionValue(Long.toString(objectInstance.getCompanyId()));
            }
        }

        if (objectInstance.getUsername() != null) {
            {
                sqlRestrictions.addRestriction(USERNAME_COLUMN + " = ?");
                sqlRestrictions.addRestrictionValue(objectInstance.getUsername());
            }
        }

        return sqlRestrictions;
    }

    @Override
    protected String getTableName() {
        return "USER";
    }
}
