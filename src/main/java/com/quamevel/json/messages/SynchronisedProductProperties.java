/*
 * A plain holder for a product's id, name, supplier description and specific gravity.
 */
package com.quamevel.json.messages;

public class SynchronisedProductProperties {

    public int Id;
    public String Name;
    public String SupplierDescription;
    public double SpecificGravity;

    public SynchronisedProductProperties() {

    }
}
