/*
 * Maps Modifier objects to rows of the MODIFIER table and back, supplying the SQL text, parameter
 * binding, cursor mapping and query filters that BaseDao drives. Enum fields are stored as their
 * ordinals and the price as decimal text, so getObject reverses what the insert and update binders
 * write. Loading a modifier also fetches its Trait through TraitDao by the stored trait id. Saving
 * writes no child rows.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.ModifierAction;
import com.garbevia.bestring.enums.ModifierPlacement;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.Trait;

import java.math.BigDecimal;

public class ModifierDao extends BaseDao<Modifier> {

    /**
     * menu_id is written on insert and used as a query filter, but the update statement leaves it
     * unchanged.
     */
    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String TRAIT_ID_COLUMN = "trait_id";
    private static final String MODIFIER_ACTION_COLUMN = "modifier_action";
    private static final String PRICE_COLUMN = "price";
    private static final String PLACEMENT_COLUMN = "placement";

    public ModifierDao(Context context) {
        super(context);
    }

    public ModifierDao(Context context, FetchType fetchType) {
        super(context, fetchType);
    }

    @Override
    protected String getInsertStatementString() {
        StringBuilder sb = new StringBuilder();
        // INSERT OR REPLACE means saving an existing id overwrites that row instead of failing on
        // the key conflict.
        sb.append("INSERT OR REPLACE INTO ");
        sb.append(getTableName());
        sb.append(" (");
        sb.append("id");
        sb.append(",");
        sb.append(MENU_ID_COLUMN);
        sb.append(",");
        sb.append(TRAIT_ID_COLUMN);
        sb.append(",");
        sb.append(MODIFIER_ACTION_COLUMN);
        sb.append(",");
        sb.append(PRICE_COLUMN);
        sb.append(",");
        sb.append(PLACEMENT_COLUMN);
        sb.append(") VALUES (?,?,?,?,?,?)");
        return sb.toString();
    }

    @Override
    protected void fillInInsertStatement(Modifier object, SQLiteStatement statement) {
        // Parameter indexes follow the column order built in getInsertStatementString, so the two
        // must change together.
        statement.bindLong(1, object.getId());
        statement.bindLong(2, object.getMenuId());
        statement.bindLong(3, object.getTraitId());
        // Enums are stored as ordinals, so reordering the ModifierAction or ModifierPlacement
        // constants would change the meaning of rows already stored.
        statement.bindLong(4, object.getAction().ordinal());
        // Price is stored as BigDecimal text so no precision is lost: 2.50 is written as "2.50"
        // and read back with the same scale.
        statement.bindString(5, object.getPrice().toString());
        statement.bindLong(6, object.getPlacement().ordinal());
    }

    @Override
    protected String getUpdateStatementString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ");
        sb.append(getTableName());
        sb.append(" SET ");
        sb.append(TRAIT_ID_COLUMN);
        sb.append(" = ?, ");
        sb.append(MODIFIER_ACTION_COLUMN);
        sb.append(" = ?, ");
        sb.append(PRICE_COLUMN);
        sb.append(" = ?, ");
        sb.append(PLACEMENT_COLUMN);
        sb.append(" = ? WHERE ");
        sb.append("id");
        sb.append(" = ?");
        return sb.toString();
    }

    @Override
    protected void fillInUpdateStatement(Modifier object, SQLiteStatement statement) {
        // Binds 1 to 4 follow the SET list order, and bind 5 is the id for the WHERE clause.
        statement.bindLong(1, object.getTraitId());
        statement.bindLong(2, object.getAction().ordinal());
        statement.bindString(3, object.getPrice().toString());
        statement.bindLong(4, object.getPlacement().ordinal());
        statement.bindLong(5, object.getId());
    }

    @Override
    protected Modifier getObject(Cursor cursor) {
        Modifier result = new Modifier();

        result.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        result.setTraitId(cursor.getLong(cursor.getColumnIndexOrThrow(TRAIT_ID_COLUMN)));
        // values()[n] reverses the ordinal written on save. A stored number beyond the enum's size
        // throws ArrayIndexOutOfBoundsException.
        result.setAction(ModifierAction.values()[cursor.getInt(cursor.getColumnIndexOrThrow(MODIFIER_ACTION_COLUMN))]);
        result.setPrice(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(PRICE_COLUMN))));
        result.setPlacement(ModifierPlacement.values()[cursor.getInt(cursor.getColumnIndexOrThrow(PLACEMENT_COLUMN))]);

        return result;
    }

    @Override
    protected void loadChildren(Modifier object) {
        // An example Trait carrying only the id is matched through TraitDao. A new TraitDao is
        // created for every modifier loaded.
        TraitDao traitDao = new TraitDao(getContext());
        Trait trait = new Trait();
        trait.setId(object.getTraitId());
        object.setTrait(traitDao.findOneByExample(trait));
    }

    @Override
    protected void saveChildren(Modifier object, SQLiteDatabase writableDatabase) throws SQLiteException {
        // no - op
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(Modifier object) {
        SqlRestrictionsWrapper result = new SqlRestrictionsWrapper();
        // Ids of zero or less count as unset. An example with only menuId set therefore filters on
        // the menu alone, and an example with neither set adds no restriction.
        if (object.getId() > 0L) {
            result.addRestriction("id = ?");
            result.addRestrictionValue(Long.toString(object.getId()));
        }
        if (object.getMenuId() > 0L) {
            result.addRestriction(MENU_ID_COLUMN + " = ?");
            result.addRestrictionValue(Long.toString(object.getMenuId()));
        }
        return result;
    }

    @Override
    protected String getTableName() {
        return "MODIFIER";
    }
}
