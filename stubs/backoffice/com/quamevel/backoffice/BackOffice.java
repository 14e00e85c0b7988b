/*
 * Stand-in for the back office the terminal works with: a server that commands other machines, so it is not rebuilt.
 * This plain replacement runs its parts on loopback, on the ports it is given (0 = any free port), with the records in
 * stubs/data: activation (HTTP), the Tigris message server (TCP), tracking (UDP), the Heracles media server and the
 * error-report endpoint (HTTP). The start and the tests run it in-process.
 */
package com.quamevel.backoffice;

import java.io.IOException;

public class BackOffice {
    public final BackOfficeData data;
    public final Synchronisation synchronisation;
    public final TigrisServer tigris;
    public final ActivationServer activation;

    public BackOffice(int activationPort, int tigrisPort) throws IOException {
        data = BackOfficeData.load();
        synchronisation = new Synchronisation(data);
        tigris = new TigrisServer(this, tigrisPort);
        activation = new ActivationServer(this, activationPort);
    }

    /** All parts on free ports. */
    public static BackOffice start() throws IOException {
        return new BackOffice(0, 0);
    }

    public void stop() throws IOException {
        activation.stop();
        tigris.stop();
    }
}
