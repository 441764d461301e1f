// Stand-in for the host's missing android.net.Network.openConnection(URL) (see the class comment).
package com.soldavia.standin;

import android.net.Network;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for the host's missing android.net.Network.openConnection(URL): Robolectric's Network
 * fails there (NoSuchMethodError InetAddress.getAllByNameOnNet), so the URL is opened with
 * java.net. It extends Robolectric's ShadowNetwork so the rest of its shadow keeps working.
 * Registered for all runs through robolectric.properties (shadows=).
 */
@Implements(Network.class)
public class ShadowNetworkOpen extends ShadowNetwork {

    @Implementation
    protected URLConnection openConnection(URL url) throws IOException {
        // Not bound to this network, unlike Android's Network.
        return url.openConnection();
    }
}
