package com.quamevel.envoywymap;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevel.backoffice.BackOffice;
import com.quamevel.envoy.activation.ActivationNode;
import com.quamevel.envoy.avance.TransferAnnotator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddinTest {
    @Test
    public void theActivationsAddinsAreBuiltAndPickedByType() {
        BackOffice backOffice = Host.start();
        Screens.activate(backOffice, 1003);

        assertEquals(1, AddinManager.getAddins(TransferAnnotator.class).size());
        assertEquals(SealNumberAnnotator.class, AddinManager.getAddins(TransferAnnotator.class).get(0).getClass());
        assertEquals(1, AddinManager.getAddins(DepotClock.class).size());
        assertEquals(2, AddinManager.getAddins(Object.class).size());
    }

    /** An add-in that is not a transfer annotator. */
    public static class DepotClock {
        public DepotClock(ActivationNode settings) {
        }
    }

    /** A transfer annotator add-in. */
    public static class SealNumberAnnotator implements TransferAnnotator {
        public SealNumberAnnotator(ActivationNode settings) {
        }

        public View onCreateView(Context context, LayoutInflater inflater, ViewGroup container) { return null; }
        public Boolean get_isEmpty(View annotationView) { return true; }
        public void storeAnnotations(View annotationView, Map<String, String> annotations) { }
        public void fetchAnnotations(View annotationView, Map<String, String> annotations) { }
        public boolean onNext(Context context, View annotationView, Bundle arguments) { return true; }
        public void showMissingValueToast(Context context) { }
        public String get_annotationKey() { return "seal-number"; }
        public void handleBarcode(View annotationView, String barcode) { }
        public String get_mandatoryOnPickupOn() { return null; }
        public String get_mandatoryOnDeliveryOn() { return null; }
        public Boolean get_hideOnPickup() { return false; }
        public Boolean get_hideOnDelivery() { return false; }
    }
}
