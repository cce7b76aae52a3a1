package com.garbevia.bestring.daos;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.List;

/**
 * The data access operations every DAO offers; BaseDao implements them all.
 */
public interface GenericDao<T> {

    void save(T object) throws SQLiteException;

    void saveList(List<T> objects) throws SQLiteException;

    void update(T object);

    void delete(T object);

    void delete(T object, SQLiteDatabase db);

    void deleteList(List<T> objects) throws SQLiteException;

    List<T> findAll();

    List<T> findByExample(T example);

    T findOneByExample(T example);
}
