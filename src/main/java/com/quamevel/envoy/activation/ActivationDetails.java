/*
 * Turns a stored activation XML document into typed settings objects, one per section, all built
 * once in the constructor and exposed through getters. load reads the document text from private
 * shared preferences, derives version strings from the installed package, and passes both to the
 * constructor; it returns null when nothing has been stored. Each section is found with an
 * ActivationNode XPath lookup. The terminal section is mandatory; tracking, asset tracking and
 * heracles stay null when absent, and the media transfer mode decides whether heracles settings
 * are read at all.
 */
package com.quamevel.envoy.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.common.base.Charsets;
import com.quamevel.heracles.IHeraclesContext;
import com.quamevel.utilities.DocumentUtilities;
import com.quamevel.utilities.UnexpectedException;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ActivationDetails
{
   private final Context _context;

   public ActivationDetails(final Context context, final String xmlDocument, final String applicationVersion, final String versionNumber) throws SAXException
   {
      _context = context;

      // The text is encoded as UTF-8 before parsing, and malformed XML surfaces as SAXException to
      // the caller, which load wraps.
      final Document document = DocumentUtilities.getDocumentFromByteArray(xmlDocument.getBytes(Charsets.UTF_8));

      _documentString = xmlDocument;
      _applicationVersion = applicationVersion;
      _versionNumber = versionNumber;

      ActivationNode mediaTransferNode = new ActivationNode(document, "activation/media-transfer-mode");
      // The media mode object exists even without its section, holding defaults of hydra on and
      // heracles off, so the useHeracles check below always has a value.
      _mediaMode = new MediaTransferModeDetails();


      if (!mediaTransferNode.empty())
         _mediaMode.setDetails(mediaTransferNode);

      ActivationNode terminal = new ActivationNode(document, "activation/terminal");
      if (terminal.empty())
         throw new RuntimeException("An activation document must have valid terminal information");

      _terminal = new TerminalActivationDetails(terminal);

      ActivationNode tracking = new ActivationNode(document, "activation/tracking");
      if (!tracking.empty())
         _tracking = new TrackingActivationDetails(tracking);

      ActivationNode hydra = new ActivationNode(document, "activation/hydra");

      ActivationNode heracles = new ActivationNode(document, "activation/heracles");
      // Both the section and a media mode heracles value of exactly "true" are needed, because
      // that flag defaults to false; otherwise getHeracles returns null.
      if (!heracles.empty() && _mediaMode.useHeracles())
         _heracles = new HeraclesActivationDetails(document, heracles, _applicationVersion);

      ActivationNode assetTracking = new ActivationNode(document, "activation/asset-tracking");
      if (!assetTracking.empty())
         _assetTracking = new AssetTrackingDetails(assetTracking);

      ActivationNode companyWideSettings = new ActivationNode(document, "activation/company-wide-settings");
      _companyWideSettings = new CompanyWideSettings(companyWideSettings);

      _addins = new ArrayList<AddinActivationDetails>();
      // Each addin element must carry a non-empty tag, or evaluateRequiredString throws and the
      // whole activation fails; addins keep document order.
      for (final ActivationNode node : ActivationNode.getNodes(document, "activation/addin"))
      {
         final String addin = node.evaluateRequiredString("tag");
         _addins.add(new AddinActivationDetails(addin, node));
      }

      _scanners = new ArrayList<ScannerActivationDetails>();
      // Every scanners element must have a target and a code, checked in the
      // ScannerActivationDetails constructor.
      for (final ActivationNode node : ActivationNode.getNodes(document, "activation/settings/scanning/scanners"))
      {
         _scanners.add(new ScannerActivationDetails(node));
      }

      if (applicationVersion.equals(""))
      {
         PreferenceManager.getDefaultSharedPreferences(_context).edit().apply();
      }
   }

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

   public CompanyWideSettings getCompanyWideSettings()
   {
      return _companyWideSettings;
   }

   public IHeraclesContext getHeracles()
   {
      return _heracles;
   }

   private MediaTransferModeDetails _mediaMode;
   private TerminalActivationDetails _terminal;
   private TrackingActivationDetails _tracking;
   private IHeraclesContext _heracles;
   private AssetTrackingDetails _assetTracking;
   private CompanyWideSettings _companyWideSettings;
   private ArrayList<AddinActivationDetails> _addins;
   private ArrayList<ScannerActivationDetails> _scanners;
   private String _documentString;

   public ArrayList<AddinActivationDetails> getAddins()
   {
      return _addins;
   }

   public ArrayList<ScannerActivationDetails> getScanners()
   {
      return _scanners;
   }

   public String getDocumentString()
   {
      return _documentString;
   }

   public String get_ApplicationVersion()
   {
      return _applicationVersion;
   }

   private String _applicationVersion;

   public String get_VersionNumber()
   {
      return _versionNumber;
   }

   private String _versionNumber;

   public static ActivationDetails load(Context context)
   {
      try
      {
         final SharedPreferences preferences = context.getSharedPreferences("xml-activation", Context.MODE_PRIVATE);
         final String xmlDocument = preferences.getString("xml-document", null);
         // Null means no activation has been saved yet, so callers must handle a missing result.
         if (xmlDocument == null)
            return null;

         String applicationVersion;
         String versionNumber;
         try
         {
            PackageInfo ver = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            // For a package named com.example.app with versionName 2.1 and versionCode 7, this
            // gives "com.example.app: 2.1.7", and versionNumber below gives "2.1.7".
            applicationVersion = ver.packageName + ": " + ver.versionName + "." + ver.versionCode;
            versionNumber = ver.versionName + "." + ver.versionCode;
         }
         catch (PackageManager.NameNotFoundException ex)
         {
            // Fixed fallback values are used if the package manager cannot find this app's own
            // package.
            applicationVersion = "package-name-not-found-exception";
            versionNumber = "1";
         }

         return new ActivationDetails(context, xmlDocument, applicationVersion, versionNumber);
      }
      catch (SAXException ex)
      {
         // Only parse failures are wrapped here; RuntimeExceptions from a missing terminal or a
         // missing required field pass through unchanged.
         throw new UnexpectedException(ex);
      }
   }
}
