/*
 * Reads activation details into the static showScanButton flag, which ends up true only when a
 * scanner entry has target "job" and code "qr".
 */
package com.quamevel.envoywymap;

import com.quamevel.envoy.activation.ActivationDetails;
import com.quamevel.envoy.activation.ScannerActivationDetails;

public class SessionContext
{



	public static void loadApplicationSettings(ActivationDetails activationDetails)
	{
		if (activationDetails == null)
		{
			return;
		}

		loadScannerSettings(activationDetails);
	}


	private static void loadScannerSettings(ActivationDetails activationDetails)
	{
		// A null scanner list returns before the reset below, so the flag keeps its previous
		// value.
		if (activationDetails.getScanners() == null)
		{
			return;
		}

		showScanButton = false;
		for (ScannerActivationDetails scannerDetails : activationDetails.getScanners())
		{
			if (scannerDetails.getTarget().equals("job") && scannerDetails.getCode().equals("qr"))
			{
				showScanButton = true;

				break;
			}
		}
	}



	private static Boolean showScanButton = false;
}
