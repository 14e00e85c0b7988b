/*
 * Parses an activation XML document into typed settings objects, one per section, and copies many
 * of those settings into static GoferConstants fields while it builds them. getActivationDetails
 * reads the stored XML from a preferences store, builds version strings from the package info and
 * passes both to the constructor; load does the same using the private "xml-activation"
 * preferences file. The constructor requires a terminal section and treats every other section as
 * optional, leaving that section's field null when it is absent. GoferConstants values are only
 * written when their section is present, so otherwise they keep whatever values they already held.
 */
package com.quamevel.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.common.base.Charsets;
import com.quamevel.constants.GoferConstants;
import com.quamevel.heracles.IHeraclesContext;
import com.quamevel.utilities.DocumentUtilities;
import com.quamevel.utilities.UnexpectedException;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Represents the serialised content of the activation details.
 */
public class ActivationDetails
{
    /**
     * Raw activation XML exactly as passed to the constructor, returned unchanged by
     * getDocumentString.
     */
    private String _documentString;
    /**
     * Never null after construction: it is built even when the media-transfer-mode section is
     * absent, so useHeracles can always be consulted.
     */
    private MediaTransferModeDetails _mediaMode;
    /**
     * Never null after construction, because a missing terminal section makes the constructor
     * throw.
     */
    private TerminalActivationDetails _terminal;
    private String _applicationVersion;
    /**
     * This and the section fields below stay null when their element is absent, so their getters
     * can return null.
     */
    private AssetTrackingDetails _assetTracking;
    private TrackingActivationDetails _tracking;
    private JourneyUpdateActivationDetails _journeyUpdateSettings;
    private WebServiceDetails _webService;
    private ChemicalTransportDetails _chemicalTransportDetails;
    private DriverFatigueDetails _driverFatigueDetails;
    private CompanyWideSettings _companyWideSettings;
    /**
     * When several work-as-directed-job elements exist, this holds the settings from the last one.
     */
    private WorkAsDirectedActivationDetails _wadJobSettings;
    private ExceptionCheckingActivationDetails _exceptionCheckingSettings;

    public TerminalActivationDetails getTerminal()
    {
        return _terminal;
    }

    public TrackingActivationDetails getTracking()
    {
        return _tracking;
    }

    public AssetTrackingDetails getAssetTracking()
    {
        return _assetTracking;
    }

    public JourneyUpdateActivationDetails getJourneyUpdate(){
        return _journeyUpdateSettings;
    }

    public WebServiceDetails getWebService() {
        return _webService;
    }

    public CompanyWideSettings getCompanyWideSettings() {
        return _companyWideSettings;
    }

    public WorkAsDirectedActivationDetails getWADJobSettings() {
        return _wadJobSettings;
    }

    public ExceptionCheckingActivationDetails getExceptionCheckingSettings() {
        return _exceptionCheckingSettings;
    }

    public IHeraclesContext getHeracles()
    {
        return _heracles;
    }

    /**
     * Set only when the document has a heracles section and the media-transfer mode enables it;
     * otherwise getHeracles returns null.
     */
    IHeraclesContext _heracles;
    Context _context;

    public ArrayList<AddinActivationDetails> getAddins()
    {
        return _addins;
    }

    public ArrayList<ScannerActivationDetails> getScanners()
    {
        return _scanners;
    }

    /**
     * Both lists are always created, so they are empty rather than null when no matching elements
     * exist.
     */
    private ArrayList<AddinActivationDetails> _addins;
    private ArrayList<ScannerActivationDetails> _scanners;

    public String getDocumentString()
    {
        return _documentString;
    }

    public String get_ApplicationVersion()
    {
        return _applicationVersion;
    }
    /**
     * Holds versionName.versionCode, or "1" when the package lookup in getActivationDetails
     * failed.
     */
    public String get_VersionNumber() { return _versionNumber; }
    private String _versionNumber;

    /**
     * Throws SAXException for unparsable XML, and RuntimeException when the terminal section is
     * missing or any addin element lacks a non-empty "tag".
     */
    public ActivationDetails(Context ctx, String activationXml, String applicationVersion, String versionNumber) throws SAXException
    {
        _context = ctx;
        // Parsing comes first, so malformed XML fails before any GoferConstants value is written.
        Document document = DocumentUtilities.getDocumentFromByteArray(activationXml.getBytes(Charsets.UTF_8));
        _documentString = activationXml;
        _applicationVersion = applicationVersion;
        _versionNumber = versionNumber;

        // ActivationNode keeps the first element matching the path, and empty() reports true when
        // none matches.
        ActivationNode mediaModeNode = new ActivationNode(document, "activation/media-transfer-mode");
        _mediaMode = new MediaTransferModeDetails();
        if (!mediaModeNode.empty())
        {
            _mediaMode.setDetails(mediaModeNode);
        }

        ActivationNode terminalNode = new ActivationNode(document, "activation/terminal");
        // Terminal information is the only mandatory section; every other section is optional.
        if(terminalNode.empty())
        {
            throw new RuntimeException("An activation document must have valid terminal information");
        }

        _terminal = new TerminalActivationDetails(terminalNode);

        ActivationNode trackingNode = new ActivationNode(document, "activation/tracking");
        if(!trackingNode.empty()) {
            _tracking = new TrackingActivationDetails(trackingNode);
        }

        ActivationNode journeyUpdateNode = new ActivationNode(document, "activation/journey");
        if(!journeyUpdateNode.empty()) {
            _journeyUpdateSettings = new JourneyUpdateActivationDetails(journeyUpdateNode);
        }

        ActivationNode chemicalTransportNode = new ActivationNode(document, "activation/chemical-transport-details");
        if(!chemicalTransportNode.empty()) {
            _chemicalTransportDetails = new ChemicalTransportDetails(chemicalTransportNode);
            // The threshold is copied into a global; ChemicalTransportDetails supplies 100 when
            // the threshold element is absent.
            com.quamevel.constants.GoferConstants.FILL_OR_DELIVERY_DIFFERENTIAL_THRESHOLD = _chemicalTransportDetails.get_fillOrDeliveryDifferentialThreshold();
        }

        ActivationNode driverFatigueNode = new ActivationNode(document, "activation/driver-fatigue");
        if(!driverFatigueNode.empty()) {
            _driverFatigueDetails = new DriverFatigueDetails(driverFatigueNode);
        }

        new ActivationNode(document, "activation/hydra");
        ActivationNode heraclesNode = new ActivationNode(document, "activation/heracles");
        // Both conditions must hold: a heracles section alone does not create the context unless
        // the media-transfer mode allows it.
        if(!heraclesNode.empty() && _mediaMode.useHeracles()) {
            _heracles = new HeraclesActivationDetails(document, heraclesNode, _applicationVersion);
        }

        ActivationNode assetTrackingNode = new ActivationNode(document, "activation/asset-tracking");
        if(!assetTrackingNode.empty())
        {
            _assetTracking = new AssetTrackingDetails(assetTrackingNode);
            // This flag is only ever set to true here, so an activation without this section does
            // not clear it; the web-service flag below behaves the same way.
            com.quamevel.constants.GoferConstants.ASSET_TRACKING_ENABLED = true;
        }

        ActivationNode speedMonitoringNode = new ActivationNode(document, "activation/speed-monitoring");
        if(!speedMonitoringNode.empty()) {
            _speedMonitoringDetails = new SpeedMonitoringDetails(speedMonitoringNode);
        }

        ActivationNode webServiceNode = new ActivationNode(document, "activation/web-service");
        if(!webServiceNode.empty()) {
            _webService = new WebServiceDetails(webServiceNode);
            com.quamevel.constants.GoferConstants.ONTIME_WEB_SERVICE_ENABLED = true;
        }

        ActivationNode companyWideSettingsNode = new ActivationNode(document, "activation/company-wide-settings");
        if(!companyWideSettingsNode.empty()){
            _companyWideSettings = new CompanyWideSettings(companyWideSettingsNode);
            // Each company-wide setting is mirrored into a static GoferConstants field so it can
            // be read globally; without a company-wide section these fields keep their previous
            // values.
            com.quamevel.constants.GoferConstants.COLLECT_TRANSFER_DETAILS = _companyWideSettings.collectTransferDetails();
            com.quamevel.constants.GoferConstants.DISPLAY_NAME_NOTES_FRAGMENT = _companyWideSettings.displayNameAndNotesFragment();
            com.quamevel.constants.GoferConstants.DISPLAY_MAPS_WITH_TRAFFIC = _companyWideSettings.showMapsWithTraffic();
            com.quamevel.constants.GoferConstants.COMPANY_BRAND_NAME = _companyWideSettings.fetchCompanyBrandName();
            com.quamevel.constants.GoferConstants.IS_SUPPORTING_AVANCE_HAULAGE = _companyWideSettings.isSupportingAvanceHaulage();
            com.quamevel.constants.GoferConstants.IS_SUPPORTING_AIR_WAYBILLS = _companyWideSettings.airWaybillsSupported();
            com.quamevel.constants.GoferConstants.BULK_CHEMICAL_SUPPORTED = _companyWideSettings.bulkChemicalSupported();
            com.quamevel.constants.GoferConstants.CAPTURE_PHOTOS_AS_DELIVERY_POD = _companyWideSettings.capturePhotosAsDeliveryPOD();
            com.quamevel.constants.GoferConstants.WORK_WITH_ITEM_IDENTIFIERS = _companyWideSettings.workWithItemIdentifiers();
            com.quamevel.constants.GoferConstants.SCAN_ITEMS_AT_DELIVERY = _companyWideSettings.scanItemsAtDelivery();
            com.quamevel.constants.GoferConstants.REMOVE_DELIVER_JOB_ON_WAD = _companyWideSettings.removeDeliverJobOnWad();
            com.quamevel.constants.GoferConstants.DEPART_NOTIFICATION_ENABLED = _companyWideSettings.is_departureNotifications();
            com.quamevel.constants.GoferConstants.POD_NOTIFICATION_ENABLED = _companyWideSettings.is_podNotifications();
            com.quamevel.constants.GoferConstants.PROXIMITY_NOTIFICATION_ENABLED = _companyWideSettings.is_proximityNotificationsEnabled();
            com.quamevel.constants.GoferConstants.NewZebraScanningActivityEnabled = _companyWideSettings.is_newZebraScanningEnabled();
            com.quamevel.constants.GoferConstants.ShowConfirmationDialog = _companyWideSettings.is_completeJobConfirmationEnabled();
            com.quamevel.constants.GoferConstants.CompleteJobByQRCodeEnabled = _companyWideSettings.is_completeJobByQrCodeEnabled();
            com.quamevel.constants.GoferConstants.UPDATE_CONSIGNMENT_NUMBER = _companyWideSettings.updateConsignmentNumber();
            com.quamevel.constants.GoferConstants.CONSIGNMENT_PHOTOS_ON_DELIVERY = _companyWideSettings.consignmentPhotosOnDelivery();
            com.quamevel.constants.GoferConstants.UPDATE_SEEN_NOTIFICATION = _companyWideSettings.updateSeenNotification();
            com.quamevel.constants.GoferConstants.Debugging_Enabled = _companyWideSettings.is_debuggingEnabled();
        }

        _addins = new ArrayList<>();
        _scanners = new ArrayList<>();
        // Each addin element must have a non-empty "tag" child, otherwise evaluateRequiredString
        // throws and construction fails.
        ArrayList<com.quamevel.activation.ActivationNode> addinNodes = ActivationNode.getNodes(document, "activation/addin");
        for (com.quamevel.activation.ActivationNode addinNode : addinNodes)
        {
            _addins.add(new AddinActivationDetails(addinNode.evaluateRequiredString("tag"), addinNode));
        }

        // Each matching scanners element becomes one entry, in document order.
        ArrayList<com.quamevel.activation.ActivationNode> scannersNodes = ActivationNode.getNodes(document, "activation/settings/scanning/scanners");
        for (com.quamevel.activation.ActivationNode scannerNode : scannersNodes)
        {
            _scanners.add(new ScannerActivationDetails(scannerNode));
        }

        ArrayList<ActivationNode> wadJobSettings = ActivationNode.getNodes(document, "activation/settings/work-as-directed-job");
        for(ActivationNode node : wadJobSettings){
            if(node != null){
                // Each iteration overwrites the field and the globals, so the last matching
                // element wins.
                _wadJobSettings = new WorkAsDirectedActivationDetails(node);
                com.quamevel.constants.GoferConstants.UseEarliestStartTimeAsJobStartEnabled = _wadJobSettings.isUseEarliestStartTimeAsJobStartEnabled();
                com.quamevel.constants.GoferConstants.UseLastDeliveryAsFinishTime = _wadJobSettings.isUseLastDeliveryAsFinishTime();
            }
        }

        ArrayList<ActivationNode> exceptionOverridesSettings = ActivationNode.getNodes(document, "activation/settings/exception-checking");
        for(ActivationNode node : exceptionOverridesSettings){
            if(node != null){
                _exceptionCheckingSettings = new ExceptionCheckingActivationDetails(node);
                com.quamevel.constants.GoferConstants.DeliveryExceptionEnabled = _exceptionCheckingSettings.isWadDeliveryExceptionEnabled();
                com.quamevel.constants.GoferConstants.StartedAtExceptionEnabled = _exceptionCheckingSettings.isWadStartedAtExceptionEnabled();
                // Both thresholds are distances in metres, copied as given by the
                // exception-checking section.
                com.quamevel.constants.GoferConstants.StartedAtExceptionThresholdInMetres = _exceptionCheckingSettings.getStartedAtThresholdInMetres();
                com.quamevel.constants.GoferConstants.DeliveryExceptionThresholdInMetres = _exceptionCheckingSettings.getDeliveryThresholdInMetres();
            }
        }

        // Writes two default preference flags: street view on the map off, and wait-time
        // collection on.
        if(applicationVersion == ""){
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // Each apply() queues its write asynchronously; the final commit() then writes the
            // editor's state synchronously.
            editor.putBoolean("show_map_with_street_view", false).apply();
            editor.putBoolean("collect_wait_times", true).apply();
            editor.commit();
        }
    }

    public SpeedMonitoringDetails getSpeedMonitoringDetails() {
            return _speedMonitoringDetails;}
    private SpeedMonitoringDetails _speedMonitoringDetails;

    public DriverFatigueDetails get_driverFatigueDetails() {
            return _driverFatigueDetails;
    }

    public void set_driverFatigueDetails(DriverFatigueDetails driverFatigueDetails) {
            _driverFatigueDetails = driverFatigueDetails;
    }

    /**
     * Returns null when no activation XML has been stored; a parse failure is rethrown unchecked
     * as UnexpectedException.
     */
    public static ActivationDetails load(Context ctx)
    {
        try
        {
            SharedPreferences preferences = ctx.getSharedPreferences("xml-activation", Context.MODE_PRIVATE);
            return getActivationDetails(ctx, preferences);
        }
        catch (SAXException exception)
        {
            throw new UnexpectedException(exception);
        }

    }

    public static ActivationDetails getActivationDetails(Context ctx, SharedPreferences preferences) throws SAXException
    {
        // A missing "xml-document" entry means no activation has been stored, so null is returned
        // instead of an object.
        String activationXml = preferences.getString("xml-document", null);

        if(activationXml == null) return null;

        // These defaults apply until the package lookup below succeeds.
        String applicationVersion = "";
        String versionNumber = "1";
        try {
            PackageManager packageManager = ctx.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getApplicationContext().getPackageName(), 0);
            // For example, package "a.b" with versionName "2.1" and versionCode 7 gives "a.b:
            // 2.1.7" here and "2.1.7" as versionNumber.
            applicationVersion = packageInfo.packageName + ": " + packageInfo.versionName + "." + packageInfo.versionCode;
            versionNumber = packageInfo.versionName + "." + String.valueOf(packageInfo.versionCode);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            // Only applicationVersion changes here; versionNumber keeps its default "1".
            applicationVersion = "package-name-not-found-exception";
        }

        // The constructor passes applicationVersion on to the heracles section.
        return new ActivationDetails(ctx, activationXml, applicationVersion, versionNumber);
    }
}
