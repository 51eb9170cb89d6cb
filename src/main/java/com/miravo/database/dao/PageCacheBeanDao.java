/*
 * Maps PageCacheBean objects to rows of the PAGE_CACHE_BEAN table for greenDAO's AbstractDao,
 * which calls these hooks on insert, load, update and delete. Its seven columns share one order in
 * the Properties ordinals, the CREATE TABLE list, the bind indexes (ordinal + 1) and the cursor
 * offsets (offset + ordinal); changing a column means changing all four. The Long _id is the key,
 * written back into the entity after an insert. DaoMaster creates and drops the table through the
 * static methods and registers this class.
 */
package com.miravo.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.miravo.database.bean.PageCacheBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PAGE_CACHE_BEAN".
 */
public class PageCacheBeanDao extends AbstractDao<PageCacheBean, Long> {

    public static final String TABLENAME = "PAGE_CACHE_BEAN";

    /**
     * Properties of entity PageCacheBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column "_id"; DataType at 1 is an Integer, while PageIndex at 2 is
         * stored as TEXT, not a number.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DataType = new Property(1, Integer.class, "dataType", false, "DATA_TYPE");
        public final static Property PageIndex = new Property(2, String.class, "pageIndex", false, "PAGE_INDEX");
        public final static Property LoginName = new Property(3, String.class, "loginName", false, "LOGIN_NAME");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Version = new Property(5, String.class, "version", false, "VERSION");
        public final static Property LastTime = new Property(6, Long.class, "lastTime", false, "LAST_TIME");
    }

    public PageCacheBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true turns the statement into CREATE TABLE IF NOT EXISTS, so a second call
        // on the same database is harmless; false makes it throw when the table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "_id" as INTEGER PRIMARY KEY aliases SQLite's row id: a NULL inserted there is replaced
        // by a fresh id. Nothing else is constrained, so any column may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PAGE_CACHE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DATA_TYPE\" INTEGER," + // 1: dataType
                "\"PAGE_INDEX\" TEXT," + // 2: pageIndex
                "\"LOGIN_NAME\" TEXT," + // 3: loginName
                "\"CONTENT\" TEXT," + // 4: content
                "\"VERSION\" TEXT," + // 5: version
                "\"LAST_TIME\" INTEGER);"); // 6: lastTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true lets the drop pass when the table is absent; false makes execSQL throw in
        // that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAGE_CACHE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PageCacheBean entity) {
        // Clearing first matters because the same statement serves every entity: without it a null
        // field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so on insert SQLite picks the id and updateKeyAfterInsert
        // copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer dataType = entity.getDataType();
        // An Integer data type is bound through bindLong, the only integer binder, and read back
        // with getInt.
        if (dataType != null) {
            stmt.bindLong(2, dataType);
        }

        String pageIndex = entity.getPageIndex();
        if (pageIndex != null) {
            stmt.bindString(3, pageIndex);
        }

        String loginName = entity.getLoginName();
        if (loginName != null) {
            stmt.bindString(4, loginName);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(6, version);
        }

        Long lastTime = entity.getLastTime();
        if (lastTime != null) {
            stmt.bindLong(7, lastTime);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // A row whose _id is NULL gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected PageCacheBean readEntity(Cursor cursor, int offset) {
        // Builds a new object from columns offset to offset + 6; for example with offset 0, column
        // 2 holds pageIndex. Each NULL column becomes a null field.
        PageCacheBean entity = new PageCacheBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // dataType
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pageIndex
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // loginName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // version
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // lastTime
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, PageCacheBean entity, int offset) {
        // Same column mapping as the other readEntity, but written into an existing object,
        // replacing every field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDataType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setPageIndex(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLoginName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVersion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLastTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(PageCacheBean entity, long rowId) {
        // rowId is what SQLite assigned on insert; the entity keeps it as its id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(PageCacheBean entity) {
        // A null entity gives a null key rather than a NullPointerException.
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
