/*
 * Holds one synchronised table's tag, generation and version, read and written through accessors.
 */
package com.quamevel.envoy.model;

/**
 * A synchronised table's row in "SynchronisedTable": its tag, generation and version.
 */
public class SynchronisedTable {

    /**
     * Has no setter in this class and starts at 0, so getAssociationId returns 0 for an object
     * filled only through these setters.
     */
    private int associationId;
    private String tag;
    private int generation;
    private int version;

    public int getAssociationId() {
        return associationId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getGeneration() {
        return generation;
    }

    public void setGeneration(int generation) {
        this.generation = generation;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
