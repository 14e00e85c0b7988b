/*
 * Holds one scannable item of a manifest as a JSON message, tagged with the ManifestItem message
 * type through the superclass constructor. Most members are plain accessors over its fields, but a
 * few getters build display text. These are the tracking identifier split into spaced groups, the
 * weight with a unit, an available-of-total item count, and an HTML line of ancillary identifiers
 * ending in a count of available items beyond the ancillaries. Ancillaries are added one at a time
 * through addAncillary, and getAncillaries hands back that same list, so callers share it.
 */
package com.quamevel.envoy.model;

import com.quamevel.json.messages.Ancillary;
import com.quamevel.json.messages.JsonMessage;
import com.quamevel.json.messages.JsonMessageType;

import java.util.ArrayList;

// Manifest Item message
// Represents a scannable object on a manifest. The ancillaries hold additional information relating to the item.

public class ManifestItem extends JsonMessage {
    private int Id;
    private int AssociationId;
    private int ManifestId;
    private int StateEnum;  // This represents the state of the item.
    private String TrackingIdentifier;
    private int TrackingIdentifierSource;
    private int Ordering;
    private int PackagingTypeId;
    private String PackagingTypeDescription;
    private String PackagingDescription;
    private float Weight;
    private float Volume;
    private float Width;
    private float Height;
    private float Length;
    private int IsDamaged;
    private int ManifestItemCustomsState;

    /**
     * The three counts feed getNumberOfItemsSummaryString and getAncillarySummaryHTMLString;
     * NumberOfItemsAvailable is compared with both the total and the number of ancillaries.
     */
    private int NumberOfItems;
    private int NumberOfItemsAvailable;
    private int NumberOfItemsLoaded;
    // Notes types.

    private String FailureReasonTag;
    private String FailureReasonDetailTag;
    private String FailureNotes;
    // CustomerNotes
    private String CustomerNotes;
    // InternalNotes
    private String InternalNotes;
    // SuccessNotes
    private String SuccessNotes;

    /**
     * Timestamps are primitive longs, so an unset one reads as 0 rather than null.
     */
    private long LodgedAt;
    private long CompletedAt;
    private long AddedAt;
    private long LoadedAt;
    private long NotAvailableAt;
    // Source abbreviation.
    private String SourceAbbreviation;

    // Ancillaries
    private ArrayList<Ancillary> _ancillaries = new ArrayList<>();

    /**
     * Passes the ManifestItem message type to the JsonMessage superclass; every other field keeps
     * its Java default (0, 0.0f or null) until set, and the ancillary list starts empty.
     */
    public ManifestItem() {
        super(JsonMessageType.ManifestItem);
    }

    /**
     * Declared with a void return, so this is an ordinary method called on an existing instance
     * rather than a constructor. It assigns only the listed fields and leaves Id, AssociationId,
     * the timestamps and the other notes as they were. It also replaces the ancillary list with a
     * new empty one, so ancillaries added before the call no longer belong to this item.
     */
    public void ManifestItem(int manifestId,
                             int stateEnum,
                             String trackingIdentifier,
                             String packagingDescription,
                             float weight,
                             float height,
                             float length,
                             float volume,
                             float width,
                             int isDamaged,
                             int numberOfItems,
                             int numberOfItemsAvailable,
                             int numberOfItemsLoaded,
                             String customerNotes) {
        ManifestId = manifestId;
        StateEnum = stateEnum;
        TrackingIdentifier = trackingIdentifier;
        PackagingDescription = packagingDescription;
        Weight = weight;
        Height = height;
        Length = length;
        Volume = volume;
        Width = width;
        IsDamaged = isDamaged;
        NumberOfItemsAvailable = numberOfItemsAvailable;
        NumberOfItems = numberOfItems;
        NumberOfItemsLoaded = numberOfItemsLoaded;
        CustomerNotes = customerNotes;
        _ancillaries = new ArrayList<>();
    }

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public int getAssociationId() {
        return AssociationId;
    }

    public void setAssociationId(int AssociationId) {
        this.AssociationId = AssociationId;
    }

    public int getManifestId() {
        return ManifestId;
    }

    public void setManifestId(int ManifestId) {
        this.ManifestId = ManifestId;
    }

    public int getStateEnum() {
        return StateEnum;
    }

    public void setStateEnum(int StateEnum) {
        this.StateEnum = StateEnum;
    }

    /**
     * Builds the display form in a StringBuilder, with count as the zero-based position of each
     * character. ABCDEFGHIJ becomes ABC DEFG HIJ, ABCD becomes ABC D, and three or fewer
     * characters come back unchanged. The identifier must be set first, since toCharArray on a
     * null value throws NullPointerException.
     */
    public String getTrackingIdentifier() {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        // Insert a space before the 4th and the 8th character.
        for (char c : TrackingIdentifier.toCharArray()) {
            // Positions 0 to 2 form the first group of three.
            if (count <= 2) {
                sb.append(c);
            } else if (count == 3) {
                sb.append(" ");
                sb.append(c);
            } else if (count <= 6) {
                sb.append(c);
            } else if (count == 7) {
                sb.append(" ");
                sb.append(c);
            } else {
                // Every position from 8 on is copied with no further spaces, so long identifiers
                // keep one unbroken tail group.
                sb.append(c);
            }
            ++count;
        }
        return sb.toString();
    }

    public void setTrackingIdentifier(String TrackingIdentifier) {
        this.TrackingIdentifier = TrackingIdentifier;
    }

    public int getTrackingIdentifierSource() {
        return TrackingIdentifierSource;
    }

    public void setTrackingIdentifierSource(int TrackingIdentifierSource) {
        this.TrackingIdentifierSource = TrackingIdentifierSource;
    }

    public int getOrdering() {
        return Ordering;
    }

    public void setOrdering(int Ordering) {
        this.Ordering = Ordering;
    }

    public int getPackagingTypeId() {
        return PackagingTypeId;
    }

    public void setPackagingTypeId(int PackagingTypeId) {
        this.PackagingTypeId = PackagingTypeId;
    }

    public String getPackagingTypeDescription() {
        return PackagingTypeDescription;
    }

    public void setPackagingTypeDescription(String PackagingTypeDescription) {
        this.PackagingTypeDescription = PackagingTypeDescription;
    }

    public String getPackagingDescription() {
        return PackagingDescription;
    }

    public void setPackagingDescription(String PackagingDescription) {
        this.PackagingDescription = PackagingDescription;
    }

    public float getWeight() {
        return Weight;
    }

    public void setWeight(float Weight) {
        this.Weight = Weight;
    }

    /**
     * Appends the unit to Java's float-to-string form, so 2.5f gives 2.5 Kg and 3f gives 3.0 Kg.
     */
    public String getWeightString() {
        return Weight + " Kg";
    }

    public float getVolume() {
        return Volume;
    }

    public void setVolume(float Volume) {
        this.Volume = Volume;
    }

    public float getWidth() {
        return Width;
    }

    public void setWidth(float Width) {
        this.Width = Width;
    }

    public float getHeight() {
        return Height;
    }

    public void setHeight(float Height) {
        this.Height = Height;
    }

    public float getLength() {
        return Length;
    }

    public void setLength(float Length) {
        this.Length = Length;
    }

    public long getLodgedAt() {
        return LodgedAt;
    }

    public void setLodgedAt(long LodgedAt) {
        this.LodgedAt = LodgedAt;
    }

    public long getCompletedAt() {
        return CompletedAt;
    }

    public void setCompletedAt(long CompletedAt) {
        this.CompletedAt = CompletedAt;
    }

    public long getAddedAt() {
        return AddedAt;
    }

    public void setAddedAt(long AddedAt) {
        this.AddedAt = AddedAt;
    }

    /**
     * Any positive stored value counts as damaged; zero and negative values read as not damaged.
     */
    public boolean getIsDamaged() {
        return IsDamaged > 0;
    }

    public void setIsDamaged(int IsDamaged) {
        this.IsDamaged = IsDamaged;
    }

    public int getNumberOfItems() {
        return NumberOfItems;
    }

    public void setNumberOfItems(int NumberOfItems) {
        this.NumberOfItems = NumberOfItems;
    }

    public int getNumberOfItemsAvailable() {
        return NumberOfItemsAvailable;
    }

    public void setNumberOfItemsAvailable(int NumberOfItemsAvailable) {
        this.NumberOfItemsAvailable = NumberOfItemsAvailable;
    }

    /**
     * The two comparisons together hold only when the counts are equal. So 5 available of 5 gives
     * 5, while 3 available of 5 gives 3/5 and 6 available of 5 gives 6/5.
     */
    public String getNumberOfItemsSummaryString() {
        // Return summary of items.
        if (NumberOfItemsAvailable >= NumberOfItems && NumberOfItemsAvailable <= NumberOfItems) {
            return "" + NumberOfItems;
        }
        return "" + NumberOfItemsAvailable + "/" + NumberOfItems;
    }

    public int getNumberOfItemsLoaded() {
        return NumberOfItemsLoaded;
    }

    public void setNumberOfItemsLoaded(int NumberOfItemsLoaded) {
        this.NumberOfItemsLoaded = NumberOfItemsLoaded;
    }

    public String getFailureReasonTag() {
        return FailureReasonTag;
    }

    public void setFailureReasonTag(String FailureReasonTag) {
        this.FailureReasonTag = FailureReasonTag;
    }

    public String getFailureReasonDetailTag() {
        return FailureReasonDetailTag;
    }

    public void setFailureReasonDetailTag(String FailureReasonDetailTag) {
        this.FailureReasonDetailTag = FailureReasonDetailTag;
    }

    public String getFailureNotes() {
        return FailureNotes;
    }

    public void setFailureNotes(String FailureNotes) {
        this.FailureNotes = FailureNotes;
    }

    public String getCustomerNotes() {
        return CustomerNotes;
    }

    public void setCustomerNotes(String customerNotes) {
        this.CustomerNotes = customerNotes;
    }

    public String getInternalNotes() {
        return InternalNotes;
    }

    public void setInternalNotes(String internalNotes) {
        this.InternalNotes = internalNotes;
    }

    public String getSuccessNotes() {
        return SuccessNotes;
    }

    public void setSuccessNotes(String successNotes) {
        this.SuccessNotes = successNotes;
    }

    public String getSourceAbbreviation() {
        return SourceAbbreviation;
    }

    public void setSourceAbbreviation(String SourceAbbreviation) {
        this.SourceAbbreviation = SourceAbbreviation;
    }

    public void addAncillary(Ancillary a) {
        _ancillaries.add(a);
    }

    /**
     * Returns the item's own list, not a copy, so additions or removals by the caller change this
     * item's ancillaries.
     */
    public ArrayList<Ancillary> getAncillaries() {
        return _ancillaries;
    }

    /**
     * Joins the HTML identifier of each ancillary, each preceded by a space, then adds a LOOSE
     * marker whenever the number of ancillaries differs from NumberOfItemsAvailable. With
     * ancillaries A and B and 5 available the result is " A B <b>LOOSE</b> 3". With no ancillaries
     * and 0 available it is an empty string, and with more ancillaries than available items the
     * trailing count is negative.
     */
    public String getAncillarySummaryHTMLString() {
        StringBuilder sb = new StringBuilder();
        for (Ancillary a : _ancillaries) {
            if (sb.toString().isEmpty()) {
                sb.append(" ");
                sb.append(a.getHTMLStringIdentifier());
            } else {
                // Append after a separating space.
                sb.append(" ");
                sb.append(a.getHTMLStringIdentifier());
            }
        }
        String result = sb.toString();
        if (_ancillaries.size() != NumberOfItemsAvailable) {
            result += " " + "<b>LOOSE</b> " + (NumberOfItemsAvailable - _ancillaries.size());
        }
        return result;
    }

    public int getManifestItemCustomsState() {
        return ManifestItemCustomsState;
    }

    public void setManifestItemCustomsState(int manifestItemCustomsState) {
        ManifestItemCustomsState = manifestItemCustomsState;
    }

    public long getLoadedAt() {
        return LoadedAt;
    }

    public void setLoadedAt(long loadedAt) {
        LoadedAt = loadedAt;
    }

    public long getNotAvailableAt() {
        return NotAvailableAt;
    }

    public void setNotAvailableAt(long notAvailableAt) {
        NotAvailableAt = notAvailableAt;
    }
}
