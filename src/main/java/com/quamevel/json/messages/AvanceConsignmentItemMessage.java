/*
 * Describes one consignment item as a JSON message: its ids, tracking identifier, size and weight,
 * item counts, notes, dates and a list of attached ancillaries. Most methods build display text
 * from these fields: a grouped tracking identifier, a weight with its unit, available-of-total
 * counts, a state label and summaries of the ancillaries, with the plain summary kept to 60
 * characters. Run state and customs state are stored as ints and read by comparing them with the
 * ordinals of the two nested enums, so the enums and the stored ints must agree on order.
 */
package com.quamevel.json.messages;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

public class AvanceConsignmentItemMessage extends JsonMessage {
    public int ServerId;
    public int ClientId;
    public String TrackingIdentifier;
    public double Weight;
    public double Length;
    public double Width;
    public double Height;
    public double Volume;
    public String PackagingDescription;
    public int NumberOfItems;
    public int NumberOfItemsAvailable;
    public int NumberOfItemsLoaded;
    public String Notes;
    public String Origin;
    public int ActualNumberOfItems;
    public boolean Skipped;
    public boolean Checked;
    /**
     * When true, getAncillarySummaryHTML throws away its ancillary text and returns a bold
     * not-available notice instead.
     */
    public boolean MarkedNotAvailble;
    /**
     * Holds a ManifestItemRunState ordinal, as getAWBStateSummaryString compares it: 0 AVAILABLE,
     * 1 INCLUDED, 2 EXCLUDED.
     */
    public int StateEnum;
    /**
     * Holds a ManifestItemCustomsStateEnum ordinal, 0 for AVAILABLE through 5 for
     * LOADED_AND_ALLOCATED. It is read only while StateEnum is INCLUDED or MarkedNotAvailble is
     * set.
     */
    public int ManifestItemCustomsState;
    public String DamageNotes;
    public Date AvailableAt;
    public Date LoadedAt;
    /**
     * Boxed Integer, so unlike the int ids it can be null.
     */
    public Integer ManifestId;
    public boolean IsDamaged;
    public String FailureNotes;
    public boolean ScannedForDelivery = false;
    public int Priority;
    public boolean ScannedOn = false;
    /**
     * Starts as an empty list, but the field is public and can be set to null, which addAncillary
     * and each summary method check for.
     */
    public ArrayList<Ancillary> Ancillaries = new ArrayList<Ancillary>();
    /**
     * Order matters: ManifestItemCustomsState is compared with these ordinals, so inserting or
     * reordering constants changes how stored values are read.
     */
    public enum ManifestItemCustomsStateEnum {
        AVAILABLE,
        NOTCHECKEDIN,
        CUSTOMSISSUE,
        OTHERISSUE,
        LOADED,
        LOADED_AND_ALLOCATED
    }

    public AvanceConsignmentItemMessage() {
        super(JsonMessageType.AvanceConsignmentItemMessage);
    }

    /**
     * Sets only the client id; ServerId and every count stay 0 until set.
     */
    public AvanceConsignmentItemMessage(int clientId) {
        super(JsonMessageType.AvanceConsignmentItemMessage);
        this.ClientId = clientId;
    }

    public AvanceConsignmentItemMessage(SQLiteDatabase db, int clientId) {
        super(JsonMessageType.AvanceConsignmentItemMessage);

        this.ClientId = clientId;
    }

    public int get_serverId() {
        return ServerId;
    }

    public void set_serverId(int _serverId) {
        this.ServerId = _serverId;
    }

    public int get_clientId() {
        return ClientId;
    }

    public void set_clientId(int _clientId) {
        this.ClientId = _clientId;
    }

    public String get_AWBTrackingIdentifier()
    {

        // A null identifier gives an empty string rather than throwing.
        if(TrackingIdentifier == null)
        {
            return "";
        }
        else if(TrackingIdentifier.toCharArray().length == 11)
        {
            // 11-character identifiers are grouped as 3-4-4: "NNN-NNNN NNNN"
            String result = "";
            // i is the index of c in the identifier. Example: "12345678901" gives "123-4567 8901",
            // with the hyphen inserted before index 3 and the space before index 7.
            int i = 0;
            for (char c : TrackingIdentifier.toCharArray())
            {
                if ((i) <= 2)
                {
                    result += c;
                }
                else if ((i) == 3)
                {
                    result += "-" + c;
                }
                else if ((i) > 3 && (i) <= 6)
                {
                    result += c;
                }
                else if ((i) == 7)
                {
                    result += " " + c;
                }
                else
                {
                    result += c;
                }
                i++;
            }
            return result;
        }
        else
        {
            // Any other length keeps indices 0 to 2, puts a hyphen in place of the character at
            // index 3, and keeps the rest. So "123X45678" gives "123-45678", and an identifier of
            // three characters or fewer comes back unchanged.
            String result = "";
            int i = 0;
            for (char c : TrackingIdentifier.toCharArray())
            {
                if ((i) <= 2)
                {
                    result += c;
                }
                else if ((i) == 3)
                {
                    result += "-";
                }
                else if ((i) > 3 && (i) <= 7)
                {
                    result += c;
                }
                else
                {
                    result += c;
                }
                i++;
            }
            return result;
        }
    }

    public String get_trackingIdentifier() {
        return TrackingIdentifier;
    }

    public void set_trackingIdentifier(String _trackingIdentifier) {
        this.TrackingIdentifier = _trackingIdentifier;
    }

    public double get_weight() {
        return Weight;
    }

    public void set_weight(double _weight) {
        this.Weight = _weight;
    }

    /**
     * With round set, Math.round returns a long, so 12.6 becomes "13 Kg". Without it the double
     * prints as is, so 12.0 becomes "12.0 Kg".
     */
    public String getPrintableWeight(boolean round ) {
        if (round) {
            return Math.round(this.Weight) + " Kg";
        } else {
            return this.Weight + " Kg";
        }

    }

    /**
     * Casts the rounded value to int, which matches getPrintableWeight(true) for any weight that
     * fits in an int.
     */
    public String getPrintableWeight() {
        return (int) Math.round(this.Weight) + " Kg";
    }

    public double get_length() {
        return Length;
    }

    public void set_length(double _length) {
        this.Length = _length;
    }

    public double get_width() {
        return Width;
    }

    public void set_width(double _width) {
        this.Width = _width;
    }

    public double get_height() {
        return Height;
    }

    public void set_height(double _height) {
        this.Height = _height;
    }

    public double get_volume() {
        return Volume;
    }

    public void set_volume(double _volume) {
        this.Volume = _volume;
    }

    public String get_packagingDescription() {
        return PackagingDescription;
    }

    public void set_packagingDescription(String _packagingDescription) {
        this.PackagingDescription = _packagingDescription;
    }

    public String get_numberOfItemsSummaryString()
    {
        // The two comparisons together mean equality. 5 available of 5 gives "5", while 3 of 5
        // gives "3/5", and so does 6 of 5.
        if(NumberOfItemsAvailable >= NumberOfItems && NumberOfItemsAvailable <= NumberOfItems)
        {
            return NumberOfItems + "";
        }
        else
            return NumberOfItemsAvailable + "/" + NumberOfItems;
    }

    public String get_actualNumberOfItemsSummaryString()
    {
        // Same rule applied to ActualNumberOfItems: 4 actual of 4 gives "4", and 2 of 4 gives
        // "2/4".
        if(ActualNumberOfItems >= NumberOfItems && ActualNumberOfItems <= NumberOfItems)
        {
            return NumberOfItems + "";
        }
        else
            return ActualNumberOfItems + "/" + NumberOfItems;
    }

    public int ge_numberOfItems() {
        return NumberOfItems;
    }

    public void set_numberOfItems(int _numberOfItems) {
        this.NumberOfItems = _numberOfItems;
    }

    public String get_origin() {
        return Origin;
    }

    public void set_origin(String _origin) {
        this.Origin = _origin;
    }

    public int get_actualNumberOfItems() {
        return ActualNumberOfItems;
    }

    public void set_actualNumberOfItems(int _actualNumberOfItems) {
        this.ActualNumberOfItems = _actualNumberOfItems;
    }

    public String getAWBStateSummaryString()
    {
        String result = "";

        // INCLUDED items report their customs state. Any customs value not listed below, including
        // AVAILABLE, reads as "Available".
        if(StateEnum == ManifestItemRunState.INCLUDED.ordinal())
        {
            if (this.ManifestItemCustomsState == ManifestItemCustomsStateEnum.NOTCHECKEDIN.ordinal())
            {
                return "Not Available\nNot Checked In";
            }
            else if (this.ManifestItemCustomsState == ManifestItemCustomsStateEnum.CUSTOMSISSUE.ordinal())
            {
                return "Not Available\nCustoms Issue";
            }
            else if (this.ManifestItemCustomsState == ManifestItemCustomsStateEnum.OTHERISSUE.ordinal())
            {
                return "Not Available\nOther Issue";
            }
            else if (this.ManifestItemCustomsState == ManifestItemCustomsStateEnum.LOADED.ordinal())
            {
                return "Loaded";
            }
            else if (this.ManifestItemCustomsState == ManifestItemCustomsStateEnum.LOADED_AND_ALLOCATED.ordinal())
            {
                return "Ready for delivery";
            }
            else
            {
                return "Available";
            }
        }
        else if(StateEnum == ManifestItemRunState.EXCLUDED.ordinal())
        {
            return "Excluded";
        }
        else if(StateEnum == ManifestItemRunState.AVAILABLE.ordinal())
        {

        }

        // Reached only when StateEnum is AVAILABLE or matches no run state, in which case the
        // unchanged starting string is returned.
        return result;
    }

    public void addAncillary(Ancillary _ancillary)
    {
        // Creates the list on first use if the public field was set to null.
        if(Ancillaries == null)
            Ancillaries = new ArrayList<Ancillary>();

        Ancillaries.add(_ancillary);
    }

    public String getAncillaryPMCUnitNumbersString()
    {
        String result = "";

        if(Ancillaries != null)
        {
            for(Ancillary a : Ancillaries)
            {
                // The != compares references, and result is the starting literal only before the
                // first append. So the first number is assigned alone and each later one follows
                // ", "; for example, A1 then B2 gives "A1, B2".
                if(result != "")
                    result += ", " + a.getPmcNumber();
                else
                    result = a.getPmcNumber();
            }
        }

        return result;
    }

    public String getAncillarySummaryString()
    {
        String result = "";

        if(Ancillaries != null)
        {
            for(Ancillary a : Ancillaries)
            {
                // Identifiers are joined with single spaces, with the first one assigned alone by
                // the same reference test as above.
                if(result != "")
                    result += " " + a.getStringIdentifier();
                else
                    result = a.getStringIdentifier();
            }

            // Counts the items that have no ancillary. For example, 3 ancillaries for 5 actual
            // items append " LOOSE 2"; equal or larger ancillary counts append nothing, since the
            // second test alone decides.
            if(Ancillaries.size() != ActualNumberOfItems && Ancillaries.size() < ActualNumberOfItems)
            {
                result += " LOOSE " + (ActualNumberOfItems - Ancillaries.size());
            }

        }
        else
        {
            // Without a list, every item counts as loose and the text begins with a space, e.g. "
            // LOOSE 4".
            result += " LOOSE " + ActualNumberOfItems;
        }

        // Shortens in up to three steps, stopping once the text is at most 60 characters. First
        // LOOSE becomes L, then every space is removed, and finally the text is cut to its first
        // 59 characters with T in front, giving exactly 60.
        if(result.length() > 60)
        {
            result = result.replace("LOOSE", "L");

            if(result.length() > 60)
            {
                result = result.replace(" ", "");

                if(result.length() > 60)
                {
                    result = "T" + result.substring(0,59);
                }
            }


        }

        return result;
    }

    public String getAncillarySummaryHTML()
    {
        String result = "";

        if(Ancillaries != null)
        {
            for(Ancillary a : Ancillaries)
            {
                if(result != "")
                    result += " " + a.getHTMLStringIdentifier();
                else
                    result = a.getHTMLStringIdentifier();
            }

            // Same loose count as the plain summary, with LOOSE wrapped in bold tags.
            if(Ancillaries.size() != ActualNumberOfItems && Ancillaries.size() < ActualNumberOfItems)
            {
                result += " <b>LOOSE</b> " + (ActualNumberOfItems - Ancillaries.size());
            }
        }
        else
        {
            result += " <b>LOOSE</b> " + ActualNumberOfItems;
        }

        // Only the LOOSE-to-L step applies here, so the HTML text can stay over 60 characters. The
        // length checked also counts the tag characters.
        if(result.length() > 60)
        {
            result = result.replace("LOOSE", "L");
        }

        // A not-available mark replaces the summary built above with a bold notice chosen by the
        // customs state.
        if (this.MarkedNotAvailble)
        {
            if (this.ManifestItemCustomsState == ManifestItemCustomsStateEnum.NOTCHECKEDIN.ordinal())
            {
                result = "<b>Not Available - Not Checked In</b>";
            }
            else if (this.ManifestItemCustomsState == ManifestItemCustomsStateEnum.CUSTOMSISSUE.ordinal())
            {
                result = "<b>Not Available - Customs Issue</b>";
            }
            else if (this.ManifestItemCustomsState == ManifestItemCustomsStateEnum.OTHERISSUE.ordinal())
            {
                result = "<b>Not Available - Other Issue</b>";
            }
            else
            {
                result = "<b>Not Available</b>";
            }
        }

        return result;
    }

    public String get_damageNotes() {
        return DamageNotes;
    }

    public void set_damageNotes(String _damageNotes) {
        this.DamageNotes = _damageNotes;
    }

    public String get_failureNotes() {
        return FailureNotes;
    }

    public void set_failureNotes(String _failureNotes) {
        this.FailureNotes = _failureNotes;
    }

    public boolean get_isDamaged() {
        return IsDamaged;
    }

    public void set_isDamaged(boolean _isDamaged) {
        this.IsDamaged = _isDamaged;
    }

    public boolean is_markedNotAvailble() {
        return MarkedNotAvailble;
    }

    public void set_markedNotAvailble(boolean _markedNotAvailble) {
        this.MarkedNotAvailble = _markedNotAvailble;
    }

    public String PriorityString() {
        String result = "Normal";

        // 0, 1 and 2 map to Normal, High and Urgent; any other value keeps the Normal default.
        if(this.Priority == 0)
            result = "Normal";
        else if(this.Priority == 1)
            result = "High";
        else if(this.Priority == 2)
            result = "Urgent";

        return result;
    }
    /**
     * StateEnum is compared with these ordinals, so this order must match the stored values.
     */
    public enum ManifestItemRunState
    {
        AVAILABLE,
        INCLUDED,
        EXCLUDED
    }
}
