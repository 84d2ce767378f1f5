/*
 * Serializable bean with no logic that carries three lists and a string; the setters store the
 * given references as they are, so the caller and this object share the same list instances.
 */
package com.sylazo.android.type;

import java.io.Serializable;
import java.util.List;

public class CheckSubscribe implements Serializable {

    private static final long serialVersionUID = -6267577928176678657L;

    /**
     * All fields stay null until their setters run; nothing here creates empty lists, so callers
     * must handle a null list.
     */
    private List<SubscribeInfo> all;
    private List<SubscribeInfo> sub;
    private List<Integer> unsub;
    private String lastChecked;

    public List<SubscribeInfo> getAll() {
        return all;
    }

    public void setAll(List<SubscribeInfo> all) {
        this.all = all;
    }

    public List<SubscribeInfo> getSub() {
        return sub;
    }

    public void setSub(List<SubscribeInfo> sub) {
        this.sub = sub;
    }

    public List<Integer> getUnsub() {
        return unsub;
    }

    public void setUnsub(List<Integer> unsub) {
        this.unsub = unsub;
    }

    public String getLastChecked() {
        return lastChecked;
    }

    public void setLastChecked(String lastChecked) {
        this.lastChecked = lastChecked;
    }

}
