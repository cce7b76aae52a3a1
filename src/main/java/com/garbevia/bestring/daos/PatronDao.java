/*
 * Persists Patron contact records in the PATRON table for BaseDao. Insert and update bind the same
 * eight data columns besides id, and every text field falls back to "N/A" when null. getObject
 * reads the values back unchanged, so a patron saved with a missing field comes back with "N/A"
 * rather than null. Patrons have no child rows to load or save.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.models.cashless.Patron;

public class PatronDao extends BaseDao<Patron> {
    /**
     * These column names are instance fields. Each must line up with the bind order used by both
     * the insert and update binders below.
     */
    private String FIRST_NAME_COLUMN = "first_name";
    private String LAST_NAME_COLUMN = "last_name";
    private String EMAIL_COLUMN = "email";
    private String PHONE_COLUMN = "phone";
    private String EMERGENCY_CONTACT_NAME_COLUMN = "emergency_contact_name";
    private String EMERGENCY_CONTACT_PHONE_COLUMN = "emergency_contact_phone";
    private String ALLERGIES_COLUMN = "allergies";
    private String LAST_UPDATED_COLUMN = "last_updated";

    public PatronDao(Context context) {
        super(context);
    }

    public PatronDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getInsertStatementString() {
        StringBuilder sb = new StringBuilder();
        // INSERT OR REPLACE is keyed on id, so saving a known patron rewrites the whole row.
        sb.append("INSERT OR REPLACE INTO ");
        sb.append(getTableName());
        sb.append(" (");
        sb.append("id");
        sb.append(",");
        sb.append(FIRST_NAME_COLUMN);
        sb.append(",");
        sb.append(LAST_NAME_COLUMN);
        sb.append(",");
        sb.append(EMAIL_COLUMN);
        sb.append(",");
        sb.append(PHONE_COLUMN);
        sb.append(",");
        sb.append(EMERGENCY_CONTACT_NAME_COLUMN);
        sb.append(",");
        sb.append(EMERGENCY_CONTACT_PHONE_COLUMN);
        sb.append(",");
        sb.append(ALLERGIES_COLUMN);
        sb.append(",");
        sb.append(LAST_UPDATED_COLUMN);
        sb.append(") VALUES (?,?,?,?,?,?,?,?,?)");
        return sb.toString();
    }

    @Override
    protected void fillInInsertStatement(Patron object, SQLiteStatement statement) {
        statement.bindLong(1, object.getId());
        // The "N/A" fallback keeps bindString from receiving null, which it rejects with
        // IllegalArgumentException.
        statement.bindString(2, object.getFirstName() == null ? "N/A" : object.getFirstName());
        statement.bindString(3, object.getLastName() == null ? "N/A" : object.getLastName());
        statement.bindString(4, object.getEmail() == null ? "N/A" : object.getEmail());
        statement.bindString(5, object.getPhone() == null ? "N/A" : object.getPhone());
        statement.bindString(6, object.getEmergencyContactName() == null ? "N/A" : object.getEmergencyContactName());
        statement.bindString(7, object.getEmergencyContactPhone() == null ? "N/A" : object.getEmergencyContactPhone());
        statement.bindString(8, object.getAllergies() == null ? "N/A" : object.getAllergies());
        // last_updated is stored as the model's raw long and read back with getLong, so whatever
        // unit it uses passes through unchanged.
        statement.bindLong(9, object.getLastUpdated());
    }

    @Override
    protected String getUpdateStatementString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ");
        sb.append(getTableName());
        sb.append(" SET ");
        sb.append(FIRST_NAME_COLUMN);
        sb.append(" = ?, ");
        sb.append(LAST_NAME_COLUMN);
        sb.append(" = ?, ");
        sb.append(EMAIL_COLUMN);
        sb.append(" = ?, ");
        sb.append(PHONE_COLUMN);
        sb.append(" = ?, ");
        sb.append(EMERGENCY_CONTACT_NAME_COLUMN);
        sb.append(" = ?, ");
        sb.append(EMERGENCY_CONTACT_PHONE_COLUMN);
        sb.append(" = ?, ");
        sb.append(ALLERGIES_COLUMN);
        sb.append(" = ?, ");
        sb.append(LAST_UPDATED_COLUMN);
        sb.append(" = ? ");
        sb.append(" WHERE ");
        sb.append("id");
        sb.append(" = ? ");
        return sb.toString();
    }

    @Override
    protected void fillInUpdateStatement(Patron object, SQLiteStatement statement) {
        // Uses the same fallbacks as the insert, so an update never writes null text either.
        statement.bindString(1, object.getFirstName() == null ? "N/A" : object.getFirstName());
        statement.bindString(2, object.getLastName() == null ? "N/A" : object.getLastName());
        statement.bindString(3, object.getEmail() == null ? "N/A" : object.getEmail());
        statement.bindString(4, object.getPhone() == null ? "N/A" : object.getPhone());
        statement.bindString(5, object.getEmergencyContactName() == null ? "N/A" : object.getEmergencyContactName());
        statement.bindString(6, object.getEmergencyContactPhone() == null ? "N/A" : object.getEmergencyContactPhone());
        statement.bindString(7, object.getAllergies() == null ? "N/A" : object.getAllergies());
        statement.bindLong(8, object.getLastUpdated());
        // Bind 9 is the WHERE id, and the id itself is not part of the SET list.
        statement.bindLong(9, object.getId());
    }

    @Override
    protected Patron getObject(Cursor cursor) {
        Patron result = new Patron();
        result.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        // Text is read without translating "N/A", so callers see the placeholder for any field
        // that was null when saved.
        result.setFirstName(cursor.getString(cursor.getColumnIndexOrThrow(FIRST_NAME_COLUMN)));
        result.setLastName(cursor.getString(cursor.getColumnIndexOrThrow(LAST_NAME_COLUMN)));
        result.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(EMAIL_COLUMN)));
        result.setPhone(cursor.getString(cursor.getColumnIndexOrThrow(PHONE_COLUMN)));
        result.setEmergencyContactName(cursor.getString(cursor.getColumnIndexOrThrow(
                EMERGENCY_CONTACT_NAME_COLUMN)));
        result.setEmergencyContactPhone(cursor.getString(cursor.getColumnIndexOrThrow(
                EMERGENCY_CONTACT_PHONE_COLUMN)));
        result.setAllergies(cursor.getString(cursor.getColumnIndexOrThrow(ALLERGIES_COLUMN)));
        result.setLastUpdated(cursor.getLong(cursor.getColumnIndexOrThrow(LAST_UPDATED_COLUMN)));
        return result;
    }

    /**
     * Patron has no related rows, so there is nothing to load here and nothing to save in
     * saveChildren.
     */
    @Override
    protected void loadChildren(Patron object) {

    }

    @Override
    protected void saveChildren(Patron object, SQLiteDatabase writableDatabase) throws SQLiteException {

    }

    @Override
    protected String getTableName() {
        return "PATRON";
    }
}
