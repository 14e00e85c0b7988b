/*
 * Plain data holder for one waypoint: identifiers, a description, address lines, flattened
 * locality details with coordinates, standing instructions and a code. Each is exposed through a
 * getter and setter pair, with natural ordering by description so collections of waypoints can be
 * sorted.
 */
package com.quamevel.envoy.model;

public class Waypoint implements Comparable<Waypoint> {
    /**
     * id and remoteId are separate integers that nothing here links, and both read as 0 until set.
     */
    private int id;
    private int createdByAssociationId;
    private int remoteId;
    private int discriminator;
    private int allocationId;
    /**
     * description is the only sort key used by compareTo, so it must be set before the waypoint
     * goes into any sorted collection.
     */
    private String description;
    private String addressLines;
    private int localityRemoteId;
    /**
     * Coordinates are primitive doubles, so a waypoint whose locality coordinates were never set
     * reports 0.0, 0.0 rather than null.
     */
    private double localityLatitude;
    private double localityLongitude;
    private String localityName;
    private String localityPostalCode;
    private String localityStateOrProvince;
    private String localityStateOrProvinceAbbreviation;
    private String localityCountryCode;
    private String standingInstructions;
    private String code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCreatedByAssociationId() {
        return createdByAssociationId;
    }

    public void setCreatedByAssociationId(int createdByAssociationId) {
        this.createdByAssociationId = createdByAssociationId;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public int getDiscriminator() {
        return discriminator;
    }

    public void setDiscriminator(int discriminator) {
        this.discriminator = discriminator;
    }

    public int getAllocationId() {
        return allocationId;
    }

    public void setAllocationId(int allocationId) {
        this.allocationId = allocationId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddressLines() {
        return addressLines;
    }

    public void setAddressLines(String addressLines) {
        this.addressLines = addressLines;
    }

    public int getLocalityRemoteId() {
        return localityRemoteId;
    }

    public void setLocalityRemoteId(int localityRemoteId) {
        this.localityRemoteId = localityRemoteId;
    }

    public double getLocalityLatitude() {
        return localityLatitude;
    }

    public void setLocalityLatitude(double localityLatitude) {
        this.localityLatitude = localityLatitude;
    }

    public double getLocalityLongitude() {
        return localityLongitude;
    }

    public void setLocalityLongitude(double localityLongitude) {
        this.localityLongitude = localityLongitude;
    }

    public String getLocalityName() {
        return localityName;
    }

    public void setLocalityName(String localityName) {
        this.localityName = localityName;
    }

    public String getLocalityPostalCode() {
        return localityPostalCode;
    }

    public void setLocalityPostalCode(String localityPostalCode) {
        this.localityPostalCode = localityPostalCode;
    }

    public String getLocalityStateOrProvince() {
        return localityStateOrProvince;
    }

    public void setLocalityStateOrProvince(String localityStateOrProvince) {
        this.localityStateOrProvince = localityStateOrProvince;
    }

    public String getLocalityStateOrProvinceAbbreviation() {
        return localityStateOrProvinceAbbreviation;
    }

    public void setLocalityStateOrProvinceAbbreviation(String localityStateOrProvinceAbbreviation) {
        this.localityStateOrProvinceAbbreviation = localityStateOrProvinceAbbreviation;
    }

    public String getLocalityCountryCode() {
        return localityCountryCode;
    }

    public void setLocalityCountryCode(String localityCountryCode) {
        this.localityCountryCode = localityCountryCode;
    }

    public String getStandingInstructions() {
        return standingInstructions;
    }

    public void setStandingInstructions(String standingInstructions) {
        this.standingInstructions = standingInstructions;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    // Sorts waypoints by description.
    @Override
    public int compareTo(Waypoint waypoint) {
        // String.compareTo orders by UTF-16 code unit, so the ordering is case-sensitive and Zeta
        // sorts before alpha. Both descriptions must be non-null, or a NullPointerException is
        // thrown during sorting. Two waypoints with the same description compare as 0 even though
        // equals is not overridden, so a sorted set such as TreeSet keeps only one of them.
        return this.description.compareTo(waypoint.description);
    }
}
