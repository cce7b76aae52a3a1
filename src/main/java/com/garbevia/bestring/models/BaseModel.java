/*
 * Root of the stored models; only the id lives here, and it is 0 until set.
 */
package com.garbevia.bestring.models;

/**
 * Holds the id shared by every stored model: the SQLite "id" column and the JSON key "id".
 * Subclasses that are Parcelable write the id themselves.
 */
public class BaseModel {

    private long id;

    public BaseModel() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
