/*
 * Holds one company's feature flags, limits and display settings, read once from an activation
 * node when the object is built. The constructor first looks up every key as optional text, then
 * turns each text into its field; when a key yields null, the field keeps its initializer. Flags
 * become true only for the exact text "true", and numbers go through Integer.parseInt or
 * Double.parseDouble. After construction the getters only read the fields. A few setters can
 * overwrite proximity, departure, proof-of-delivery, API key and debugging values later, and they
 * do no checking.
 */
package com.quamevel.activation;

import com.quamevel.gofer.storage.GoferOpenHelper;

public class CompanyWideSettings
{
    /**
     * These three flags are the only ones that start as true, so a missing key leaves them on,
     * while any text other than "true" turns them off.
     */
    private boolean _displayNameAndNotesFragment = true;
    private boolean _collectTransferDetails = true;
    private boolean _showMapsWithTraffic = true;

    /**
     * This initializer does not act as a fallback, because the constructor always assigns the
     * lookup result here, null included.
     */
    private String _colourSetting = "default";
    /**
     * Unlike the colour setting, this default survives when the company-brand-name lookup gives
     * null.
     */
    private String _companyBrandName = "Acme Freight";
    private boolean _supportingAvanceHaulage = false;
    private boolean _useDefaultColorSettings = true;

    private boolean _requireNameAndSignatureOnPickup = false;
    private boolean _requireNameAndSignatureOnDelivery = false;

    private boolean _airWaybillsSupported = false;
    private boolean _workWithItemIdentifiers = false;
    private boolean _scanItemsAtDelivery = false;
    private boolean _removeDeliverJobOnWad = false;
    private boolean _capturePhotosAsDeliveryPOD = false;
    private boolean _bulkChemicalSupported = false;
    private boolean _routeOptimisationSupported = false;
    private boolean _fetchMovementETDEnabled = false;

    private boolean _proximityNotifications = false;
    /**
     * The value is a boxed Double, so it can become null only through set_proximityThresholdInKms.
     */
    private Double _proximityThresholdInKms = 5.0;
    private boolean _departureNotifications = false;
    private boolean _podNotifications = false;

    /**
     * The default comes from a shared constant, so the value stays the same as the storage layer's
     * retention default unless the key overrides it.
     */
    private Integer _daysToRetainInactiveJobs = GoferOpenHelper.DAYS_TO_RETAIN_INACTIVE_JOBS;
    private Integer _connotesInRouteAfter24 = 12;
    private Integer _ETDStoppageTimePerDelivery = 2;
    private boolean _jobTransfers = false;
    private boolean _synchroniseGoferStatus = false;
    private boolean _synchroniseAncillaries = false;
    private boolean _synchroniseBarcodeRules = false;
    private boolean _synchroniseCommonNames = false;

    private boolean _directFreightSupported = false;
    private boolean _newZebraScanningEnabled = false;
    private boolean _completeJobConfirmationEnabled = false;
    private boolean _completeJobByQrCodeEnabled = false;
    private boolean _updateConsignmentNumber = false;
    private boolean _consignmentPhotosOnDelivery = false;
    private boolean _updateSeenNotification = false;
    private boolean _driverLoginSupport = false;
    private boolean _driverLoginQuestionsEnabled = false;

    private boolean _synchronisePoolConsignments = false;
    /**
     * Zero is kept when the key is absent; the int type means this getter can never return null,
     * unlike the boxed Integer fields above.
     */
    private int _allowableRunDurationInMinutes = 0;
    private boolean _enableOCRConsignments = false;
    private boolean _debuggingEnabled = false;

    /**
     * No initializer, so the value is whatever the lookup returns until set_googleAndroidAPIKey
     * replaces it.
     */
    private String _googleAndroidAPIKey;

    /**
     * All texts are read before any field is assigned, and each assignment uses only its own text,
     * so the order of the assignments below does not matter.
     */
    public CompanyWideSettings(ActivationNode companyWideSettingsTree)
    {
        String DisplayNameAndNotesFragmentText = companyWideSettingsTree.evaluateOptionalString("display-name-and-notes-fragment");
        String CollectTransferDetailsText = companyWideSettingsTree.evaluateOptionalString("collect-transfer-details");
        String ShowMapsWithTrafficText = companyWideSettingsTree.evaluateOptionalString("show-maps-with-traffic");
        String SupportingAvanceHaulageText = companyWideSettingsTree.evaluateOptionalString("supporting-avance-haulage");

        String RequireNameAndSignatureOnPickupText =
                companyWideSettingsTree.evaluateOptionalString("require-name-signature-on-pickup");
        String RequireNameAndSignatureOnDeliveryText =
                companyWideSettingsTree.evaluateOptionalString("require-name-signature-on-delivery");

        String AirWaybillsSupportedText = companyWideSettingsTree.evaluateOptionalString("air-waybills-supported");
        String WorkWithItemIdentifiersText = companyWideSettingsTree.evaluateOptionalString("work-with-item-identifiers");
        String ScanItemsAtDeliveryText = companyWideSettingsTree.evaluateOptionalString("scan-items-at-delivery");
        String RemoveDeliverJobOnWADText = companyWideSettingsTree.evaluateOptionalString("remove-deliver-job-on-wad");
        String CapturePhotosAsDeliveryPODText = companyWideSettingsTree.evaluateOptionalString("captue-photos-as-delivery-pod");
        String BulkChemicalSupportedText = companyWideSettingsTree.evaluateOptionalString("bulk-chemical-supported");
        String RouteOptimisationSupportedText = companyWideSettingsTree.evaluateOptionalString("route-optimisation-supported");

        String DaysToRetainInactiveJobText =
                companyWideSettingsTree.evaluateOptionalString("days_to_retain_inactive_jobs");

        String DirectFreightSupportedText = companyWideSettingsTree.evaluateOptionalString("direct-freight-supported");
        String ConnotesInRouteAfter24Text = companyWideSettingsTree.evaluateOptionalString("connotes-in-route-after-24");
        String DebuggingEnabledText = companyWideSettingsTree.evaluateOptionalString("debugging-enabled");

        String podNotificationsText = companyWideSettingsTree.evaluateOptionalString("pod-notifications");
        String departureNotificationsText = companyWideSettingsTree.evaluateOptionalString("departure-notifications");
        String proximityNotificationsText = companyWideSettingsTree.evaluateOptionalString("proximity-notifications");
        String proximityThresholdInKmsText = companyWideSettingsTree.evaluateOptionalString("proximity-threshold-in-kms");
        String jobTransfersEnabledText = companyWideSettingsTree.evaluateOptionalString("job-transfers-enabled");
        String synchroniseGoferStatusText = companyWideSettingsTree.evaluateOptionalString("synchronise-gofer-status");
        String synchroniseAncillariesText = companyWideSettingsTree.evaluateOptionalString("synchronise-ancillaries");
        String synchroniseBarcodeRulesText = companyWideSettingsTree.evaluateOptionalString("synchronise-barcode-rules");
        String synchroniseCommonNamesText = companyWideSettingsTree.evaluateOptionalString("synchronise-common-names");
        String newZebraScanningEnabledText = companyWideSettingsTree.evaluateOptionalString("new-zebra-scanning-activity-enabled");
        String completeJobConfirmationEnabledText = companyWideSettingsTree.evaluateOptionalString("complete-job-confirmation-enabled");
        String completeJobByQrCodeEnabledText = companyWideSettingsTree.evaluateOptionalString("complete-job-by-qr-code");
        String updateConsignmentNumberText = companyWideSettingsTree.evaluateOptionalString("update-consignment-number");
        String uploadConsignmentPhotosOnDeliveryText = companyWideSettingsTree.evaluateOptionalString("consignment-photos-on-delivery");
        String updateSeenNotificationText = companyWideSettingsTree.evaluateOptionalString("update-seen-notification");

        String driverLoginSupportText = companyWideSettingsTree.evaluateOptionalString("driver-login-support");
        String driverLoginQuestionsText = companyWideSettingsTree.evaluateOptionalString("driver-login-questions-enabled");

        String etdStoppageTimePerDeliveryText = companyWideSettingsTree.evaluateOptionalString("etd-stoppage-time-per-delivery");

        String allowableRunDurationInMinutesText = companyWideSettingsTree.evaluateOptionalString("allowable-run-duration-in-minutes");
        String _fetchMovementETDEnabledText = companyWideSettingsTree.evaluateOptionalString("fetch-movement-etd-enabled");
        String synchronisePoolConsignmentsText = companyWideSettingsTree.evaluateOptionalString("synchronise-pool-consignments");

        String enableOCRConsignmentsText = companyWideSettingsTree.evaluateOptionalString("enable-ocr-consignments");

        // Assigned straight from the lookup with no null check, so a missing key leaves whatever
        // evaluateOptionalString returns for an absent key.
        _googleAndroidAPIKey = companyWideSettingsTree.evaluateOptionalString("google-android-api-key");
        _colourSetting = companyWideSettingsTree.evaluateOptionalString("gofer-colour-setting");

        // The key is looked up twice: once to test for null and once for the value that gets
        // stored.
        _companyBrandName =
                (companyWideSettingsTree.evaluateOptionalString("company-brand-name") != null
                        ? companyWideSettingsTree.evaluateOptionalString("company-brand-name")
                        : _companyBrandName);

        // Integer.parseInt throws NumberFormatException on text such as "" or "90.5", and that
        // stops construction of the whole settings object.
        _allowableRunDurationInMinutes = (allowableRunDurationInMinutesText == null ? _allowableRunDurationInMinutes : Integer.parseInt(allowableRunDurationInMinutesText));
        // The comparison is exact and case-sensitive, so "true" gives true, while "TRUE", "True"
        // or "1" all give false.
        _fetchMovementETDEnabled = (_fetchMovementETDEnabledText == null ? _fetchMovementETDEnabled : _fetchMovementETDEnabledText.equals("true"));
        // With a default of true, a present but non-matching value flips the flag: "yes" here
        // yields false, not the default.
        _displayNameAndNotesFragment = (DisplayNameAndNotesFragmentText == null ? _displayNameAndNotesFragment : DisplayNameAndNotesFragmentText.equals("true"));
        _collectTransferDetails = (CollectTransferDetailsText == null ? _collectTransferDetails : CollectTransferDetailsText.equals("true"));
        _showMapsWithTraffic = (ShowMapsWithTrafficText == null ? _showMapsWithTraffic : ShowMapsWithTrafficText.equals("true"));
        _supportingAvanceHaulage = (SupportingAvanceHaulageText == null ? _supportingAvanceHaulage : SupportingAvanceHaulageText.equals("true"));
        _requireNameAndSignatureOnPickup = (RequireNameAndSignatureOnPickupText == null ? _requireNameAndSignatureOnPickup : RequireNameAndSignatureOnPickupText.equals("true"));
        _requireNameAndSignatureOnDelivery =
                (RequireNameAndSignatureOnDeliveryText == null ? _requireNameAndSignatureOnDelivery : RequireNameAndSignatureOnDeliveryText.equals("true"));
        _airWaybillsSupported = (AirWaybillsSupportedText == null ? _airWaybillsSupported : AirWaybillsSupportedText.equals("true"));
        _workWithItemIdentifiers = (WorkWithItemIdentifiersText == null ? _workWithItemIdentifiers : WorkWithItemIdentifiersText.equals("true"));
        _scanItemsAtDelivery = (ScanItemsAtDeliveryText == null ? _scanItemsAtDelivery : ScanItemsAtDeliveryText.equals("true"));
        _removeDeliverJobOnWad = (RemoveDeliverJobOnWADText == null ? _removeDeliverJobOnWad : RemoveDeliverJobOnWADText.equals("true"));
        _capturePhotosAsDeliveryPOD = (CapturePhotosAsDeliveryPODText == null ? _capturePhotosAsDeliveryPOD : CapturePhotosAsDeliveryPODText.equals("true"));
        _bulkChemicalSupported = (BulkChemicalSupportedText == null ? _bulkChemicalSupported : BulkChemicalSupportedText.equals("true"));
        _routeOptimisationSupported = (RouteOptimisationSupportedText == null ? _routeOptimisationSupported : RouteOptimisationSupportedText.equals("true"));

        _proximityNotifications = (proximityNotificationsText == null ? _proximityNotifications : proximityNotificationsText.equals("true"));
        _departureNotifications = (departureNotificationsText == null ? _departureNotifications : departureNotificationsText.equals("true"));
        _podNotifications = (podNotificationsText == null ? _podNotifications : podNotificationsText.equals("true"));
        // Double.parseDouble accepts decimal text, so "2.5" gives 2.5 km, and it throws
        // NumberFormatException on text that is not a number.
        _proximityThresholdInKms = (proximityThresholdInKmsText == null ? _proximityThresholdInKms : Double.parseDouble(proximityThresholdInKmsText));

        // When the key is present, its parsed value replaces the shared retention constant; "30"
        // gives 30.
        _daysToRetainInactiveJobs =
                (DaysToRetainInactiveJobText == null
                        ? _daysToRetainInactiveJobs
                        : Integer.parseInt(DaysToRetainInactiveJobText));

        _jobTransfers = (jobTransfersEnabledText == null ? _jobTransfers : jobTransfersEnabledText.equals("true"));

        _directFreightSupported = (DirectFreightSupportedText == null ? _directFreightSupported : DirectFreightSupportedText.equals("true"));
        // The default of 12 holds when the key is missing; "8" gives 8.
        _connotesInRouteAfter24 =
                (ConnotesInRouteAfter24Text == null
                        ? _connotesInRouteAfter24
                        : Integer.parseInt(ConnotesInRouteAfter24Text));
        _synchroniseAncillaries = (synchroniseAncillariesText == null ? _synchroniseAncillaries : synchroniseAncillariesText.equals("true"));
        _synchroniseGoferStatus = (synchroniseGoferStatusText == null ? _synchroniseGoferStatus : synchroniseGoferStatusText.equals("true"));
        _synchroniseBarcodeRules = (synchroniseBarcodeRulesText == null ? _synchroniseBarcodeRules : synchroniseBarcodeRulesText.equals("true"));
        _synchroniseCommonNames = (synchroniseCommonNamesText == null ? _synchroniseCommonNames : synchroniseCommonNamesText.equals("true"));

        _synchronisePoolConsignments = (synchronisePoolConsignmentsText == null ? _synchronisePoolConsignments : synchronisePoolConsignmentsText.equals("true"));
        _newZebraScanningEnabled = (newZebraScanningEnabledText == null ? _newZebraScanningEnabled : newZebraScanningEnabledText.equals("true"));
        _completeJobConfirmationEnabled = (completeJobConfirmationEnabledText == null ? _completeJobConfirmationEnabled : completeJobConfirmationEnabledText.equals("true"));
        _completeJobByQrCodeEnabled = (completeJobByQrCodeEnabledText == null ? _completeJobByQrCodeEnabled : completeJobByQrCodeEnabledText.equals("true"));
        _updateConsignmentNumber = (updateConsignmentNumberText == null ? _updateConsignmentNumber : updateConsignmentNumberText.equals("true"));
        _consignmentPhotosOnDelivery = (uploadConsignmentPhotosOnDeliveryText == null ? _consignmentPhotosOnDelivery : uploadConsignmentPhotosOnDeliveryText.equals("true"));
        _updateSeenNotification = (updateSeenNotificationText == null ? _updateSeenNotification : updateSeenNotificationText.equals("true"));

        _driverLoginSupport = (driverLoginSupportText == null ? _driverLoginSupport : driverLoginSupportText.equals("true"));
        _driverLoginQuestionsEnabled = (driverLoginQuestionsText == null ? _driverLoginQuestionsEnabled : driverLoginQuestionsText.equals("true"));
        // The default of 2 holds when the key is missing; parsing follows the same rule as the
        // other integer settings.
        _ETDStoppageTimePerDelivery = (etdStoppageTimePerDeliveryText == null ? _ETDStoppageTimePerDelivery : Integer.parseInt(etdStoppageTimePerDeliveryText));

        _enableOCRConsignments = ((enableOCRConsignmentsText == null ? _enableOCRConsignments : enableOCRConsignmentsText.equals("true")));

        // This is the last value read from the tree; set_debuggingEnabled can change it
        // afterwards.
        _debuggingEnabled = (DebuggingEnabledText == null ? _debuggingEnabled : DebuggingEnabledText.equals("true"));
    }

    //<editor-fold desc="Public Properties">

    public Boolean displayNameAndNotesFragment()
    {
        // Getters declared as Boolean autobox a primitive field, so they never return null.
        return _displayNameAndNotesFragment;
    }

    public Boolean collectTransferDetails()
    {
        return _collectTransferDetails;
    }

    public Boolean showMapsWithTraffic()
    {
        return _showMapsWithTraffic;
    }

    public Boolean isSupportingAvanceHaulage()
    {
        return _supportingAvanceHaulage;
    }

    public Boolean airWaybillsSupported()
    {
        return _airWaybillsSupported;
    }

    public Boolean workWithItemIdentifiers()
    {
        return _workWithItemIdentifiers;
    }

    public Boolean scanItemsAtDelivery()
    {
        return _scanItemsAtDelivery;
    }

    public Boolean removeDeliverJobOnWad()
    {
        return _removeDeliverJobOnWad;
    }

    public Boolean capturePhotosAsDeliveryPOD()
    {
        return _capturePhotosAsDeliveryPOD;
    }

    public Boolean bulkChemicalSupported()
    {
        return _bulkChemicalSupported;
    }

    public Boolean routeOptimisationSupported()
    {
        return _routeOptimisationSupported;
    }

    /**
     * This can return null, because the field is overwritten by the raw lookup result.
     */
    public String fetchColourSetting()
    {
        return _colourSetting;
    }

    /**
     * This returns the default brand name unless the company-brand-name key gave a value.
     */
    public String fetchCompanyBrandName()
    {
        return _companyBrandName;
    }

    public Boolean consignmentPhotosOnDelivery()
    {
        return _consignmentPhotosOnDelivery;
    }

    public Boolean updateSeenNotification() {return _updateSeenNotification; }

    public Boolean useDefaultColourSettings()
    {
        // Because | binds tighter than ||, this reads as null OR (blue OR default), ignoring case;
        // so null, "Blue" and "DEFAULT" give true, while "red" gives false.
        return _colourSetting == null || _colourSetting.equalsIgnoreCase("blue")
                | _colourSetting.equalsIgnoreCase("default");
    }

    /**
     * These two return the primitive directly, unlike the Boolean-returning getters above.
     */
    public boolean RequireNameAndSignatureOnPickup()
    {
        return _requireNameAndSignatureOnPickup;
    }

    public boolean RequireNameAndSignatureOnDelivery()
    {
        return _requireNameAndSignatureOnDelivery;
    }

    public boolean is_proximityNotificationsEnabled()
    {
        return (_proximityNotifications);
    }

    public boolean is_driverLoginEnabled()
    {
        return (_driverLoginSupport);
    }

    public boolean is_driverLoginQuestionsEnabled()
    {
        return (_driverLoginQuestionsEnabled);
    }

    /**
     * The setters bypass the parsing rules and overwrite the value read at construction for every
     * later caller of this instance.
     */
    public void set_proximityNotifications(boolean proximityNotifications)
    {
        _proximityNotifications = proximityNotifications;
    }

    /**
     * This can return null only if set_proximityThresholdInKms was given null, because
     * construction always leaves a number here.
     */
    public Double get_proximityThresholdInKms()
    {
        return _proximityThresholdInKms;
    }

    public void set_proximityThresholdInKms(Double proximityThresholdInKms)
    {
        _proximityThresholdInKms = proximityThresholdInKms;
    }

    public boolean is_departureNotifications()
    {
        return _departureNotifications;
    }

    public void set_departureNotifications(boolean departureNotifications)
    {
        _departureNotifications = departureNotifications;
    }

    public boolean is_podNotifications()
    {
        return _podNotifications;
    }

    public void set_podNotifications(boolean podNotifications)
    {
        _podNotifications = podNotifications;
    }

    /**
     * This is either the shared retention constant or the parsed key value.
     */
    public Integer get_daysToRetainInactiveJobs()
    {
        return _daysToRetainInactiveJobs;
    }

    /**
     * The getter name says "enabled", but it reads the field filled from the job-transfers-enabled
     * key.
     */
    public boolean is_jobTransfersEnabled() { return _jobTransfers; }

    public boolean is_synchroniseGoferStatus() { return _synchroniseGoferStatus; }

    public boolean is_synchroniseAncillaries() { return _synchroniseAncillaries; }

    public boolean is_synchroniseBarcodeRules() { return _synchroniseBarcodeRules; }

    public boolean is_synchroniseCommonNames() { return _synchroniseCommonNames; }

    public boolean is_directFreightSupported() { return _directFreightSupported; }

    public boolean is_newZebraScanningEnabled() { return _newZebraScanningEnabled; }

    public boolean is_completeJobConfirmationEnabled() { return _completeJobConfirmationEnabled; }

    /**
     * The default of 12 is returned when the key was absent.
     */
    public Integer get_connotesInRouteAfter24() { return _connotesInRouteAfter24; }

    public boolean is_completeJobByQrCodeEnabled() { return _completeJobByQrCodeEnabled; }

    public Boolean updateConsignmentNumber() { return _updateConsignmentNumber; }

    /**
     * This can be null when the key was absent and the setter was never called.
     */
    public String get_googleAndroidAPIKey() { return _googleAndroidAPIKey; }

    public void set_googleAndroidAPIKey(String apiKey) { _googleAndroidAPIKey = apiKey; }

    public boolean is_fetchMovementETDEnabled() { return _fetchMovementETDEnabled; }

    /**
     * The default of zero is returned when the key is absent.
     */
    public int get_allowableRunDurationInMinutes() { return _allowableRunDurationInMinutes; }

    /**
     * The default of 2 is returned when the key is absent.
     */
    public Integer get_ETDStoppageTimePerDelivery() { return _ETDStoppageTimePerDelivery; }

    public boolean is_synchronisePoolConsignments() { return _synchronisePoolConsignments; }

    public boolean isOCRConsignmentsEnabled() { return _enableOCRConsignments; }

    public boolean is_debuggingEnabled() { return _debuggingEnabled; }

    /**
     * This is the only way to change the debugging flag after the constructor has read it from the
     * tree.
     */
    public void set_debuggingEnabled(boolean debuggingEnabled) { _debuggingEnabled = debuggingEnabled; }

    //</editor-fold>
}
