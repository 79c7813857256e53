/*
 * Maps Account objects to the SQLite table ACCOUNT for greenDAO's AbstractDao, which calls these
 * methods for inserts, updates and queries. createTable and dropTable manage the schema, and
 * bindValues writes an Account into a prepared statement. readEntity and readKey turn a cursor row
 * back into an Account, and updateKeyAfterInsert stores the new row id. Every method uses the same
 * column indexes as the Property ordinals and the createTable order, so adding or moving a column
 * means changing all of them together.
 */
package com.sp.sdk.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ACCOUNT".
 */
public class AccountDao extends AbstractDao<Account, Long> {

    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks id as the primary key, and its column is named _id, the name Android
         * cursor adapters expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property LoginTime = new Property(3, String.class, "loginTime", false, "LOGIN_TIME");
        public final static Property GameName = new Property(4, String.class, "gameName", false, "GAME_NAME");
        public final static Property IconPath = new Property(5, String.class, "iconPath", false, "ICON_PATH");
        /**
         * timesTamp and status are primitive Java types, which is why their columns are NOT NULL
         * and are read without isNull checks.
         */
        public final static Property TimesTamp = new Property(6, long.class, "timesTamp", false, "TIMES_TAMP");
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property Type = new Property(8, String.class, "type", false, "TYPE");
    }

    public AccountDao(DaoConfig config) {
        super(config);
    }

    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid: a null id on insert gets the
        // next rowid, which updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_NAME\" TEXT," + // 1: userName
                "\"PASSWORD\" TEXT," + // 2: password
                "\"LOGIN_TIME\" TEXT," + // 3: loginTime
                "\"GAME_NAME\" TEXT," + // 4: gameName
                "\"ICON_PATH\" TEXT," + // 5: iconPath
                "\"TIMES_TAMP\" INTEGER NOT NULL ," + // 6: timesTamp
                "\"STATUS\" INTEGER NOT NULL ," + // 7: status
                "\"TYPE\" TEXT);"); // 8: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Account entity) {
        // Statements are reused, and null fields are skipped rather than bound. Without this
        // clear, a skipped field would keep the previous entity's value; after it, the field binds
        // as SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one more than the column ordinal; for example, userName
            // has ordinal 1 and binds at 2.
            stmt.bindLong(1, id);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }

        String loginTime = entity.getLoginTime();
        if (loginTime != null) {
            stmt.bindString(4, loginTime);
        }

        String gameName = entity.getGameName();
        if (gameName != null) {
            stmt.bindString(5, gameName);
        }

        String iconPath = entity.getIconPath();
        if (iconPath != null) {
            stmt.bindString(6, iconPath);
        }
        // The two primitives are always bound, and the int status is widened to long.
        stmt.bindLong(7, entity.getTimesTamp());
        stmt.bindLong(8, entity.getStatus());

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Account entity) {
        // The SQLiteStatement form wraps the statement and reuses the generic binding, so both
        // paths bind the same way.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and the key is column
        // offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Account readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, because Cursor.getLong gives 0 for a
        // NULL; a NULL _id therefore becomes a null Long, not 0.
        Account entity = new Account( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // loginTime
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // gameName
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // iconPath
                cursor.getLong(offset + 6), // timesTamp
                cursor.getInt(offset + 7), // status
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Does the same reads as the other readEntity, but writes them into an existing Account,
        // so greenDAO can refresh an object in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLoginTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGameName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIconPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTimesTamp(cursor.getLong(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(Account entity, long rowId) {
        // Stores SQLite's row id as the key; it equals _id because that column is the rowid alias.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Account entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Account entity) {
        // Unlike getKey, this needs a non-null entity; a null id means the Account has not been
        // stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh stored entities.
        return true;
    }

}
