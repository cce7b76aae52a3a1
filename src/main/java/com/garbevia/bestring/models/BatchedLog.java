/*
 * Holds one serialized report as text under the BaseModel id of its queue row.
 */
package com.garbevia.bestring.models;

/**
 * A row of BATCHED_LOGS: a TabletStatusReport as Gson JSON, waiting for upload. The json must be
 * set before saving.
 */
public class BatchedLog extends BaseModel {

    private String json;

    public BatchedLog() {
    }

    /**
     * Sets only the json; the id keeps its default of 0.
     */
    public BatchedLog(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
