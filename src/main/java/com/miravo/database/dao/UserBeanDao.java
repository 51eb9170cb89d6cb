/*
 * Maps UserBean objects to rows of the four-column USER_BEAN table for greenDAO's AbstractDao,
 * which calls these hooks on insert, load, update and delete. The column order (id, login name,
 * head URL, last time) is shared by the Properties ordinals, the CREATE TABLE list, the 1-based
 * bind indexes and the cursor offsets, and all four must change together. The key is the Long _id;
 * DaoMaster creates and drops the table through the static methods and registers this class.
 */
package com.miravo.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.miravo.database.bean.UserBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_BEAN".
 */
public class UserBeanDao extends AbstractDao<UserBean, Long> {

    public static final String TABLENAME = "USER_BEAN";

    /**
     * Properties of entity UserBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is read at cursor offset + n and bound at index n + 1; only Id is the primary
         * key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LoginName = new Property(1, String.class, "loginName", false, "LOGIN_NAME");
        public final static Property HeadUrl = new Property(2, String.class, "headUrl", false, "HEAD_URL");
        public final static Property LastTime = new Property(3, Long.class, "lastTime", false, "LAST_TIME");
    }

    public UserBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true adds IF NOT EXISTS, so the call does nothing when USER_BEAN already exists; false
        // fails in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "_id" INTEGER PRIMARY KEY is SQLite's row id, filled in automatically when NULL is
        // inserted; no UNIQUE on LOGIN_NAME, so one login name may appear in several rows.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LOGIN_NAME\" TEXT," + // 1: loginName
                "\"HEAD_URL\" TEXT," + // 2: headUrl
                "\"LAST_TIME\" INTEGER);"); // 3: lastTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // true adds IF EXISTS so a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserBean entity) {
        // The reused statement keeps bindings from the last entity until cleared; after this each
        // null field stays NULL. Example: login "a", others null binds only index 2.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving a null id unbound lets SQLite choose the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String loginName = entity.getLoginName();
        if (loginName != null) {
            stmt.bindString(2, loginName);
        }

        String headUrl = entity.getHeadUrl();
        if (headUrl != null) {
            stmt.bindString(3, headUrl);
        }

        Long lastTime = entity.getLastTime();
        if (lastTime != null) {
            stmt.bindLong(4, lastTime);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // A NULL _id is read as a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected UserBean readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset + 3 in ordinal order, turning NULLs into null fields.
        UserBean entity = new UserBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // loginName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // headUrl
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // lastTime
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, UserBean entity, int offset) {
        // Overwrites all four fields of the given object, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLoginName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHeadUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(UserBean entity, long rowId) {
        // Puts the id SQLite assigned on insert into the entity, so later updates and deletes
        // address that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(UserBean entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
