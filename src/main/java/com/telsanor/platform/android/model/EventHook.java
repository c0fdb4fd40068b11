/*
 * Holds one event hook's action name and argument lists, plus a run counter.
 */
package com.telsanor.platform.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class EventHook {
    @SerializedName("action")
    private String action;
    private List<Object> params;
    private List<Object> options;
    /**
     * Starts at 0 and rises by one per increaseRunCount call.
     */
    private int runCount = 0;

    public void increaseRunCount() {
        runCount += 1;
    }
}
