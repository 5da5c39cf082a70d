/*
 * Builds a BroadcastConfig from one full set of answer values and lets each test change a single
 * field. The changed config then goes either to containsMinimumConfig or to
 * GStreamerPlayerManager.startBroadcast with null for the other two arguments. Because those
 * arguments are null, the expected IllegalArgumentException has to come from the config check.
 */
package com.zaldania.aeryonconnect.managers;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaldania.gstreamer.BitrateSetting;
import com.zaldania.gstreamer.BroadcastConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.function.Consumer;

/**
 * The gate an SRTP answer passes before the player broadcasts: GStreamerPlayerManager.startBroadcast
 * refuses a config without an ssrc or key (what DisplayBroadcastManager leaves for a non-numeric
 * ssrc or an odd-length key), without a host or address, or without a port, before the player is
 * touched; a host or an address is enough.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SrtpAnswerRulesTest {

    private final GStreamerPlayerManager playerManager = new GStreamerPlayerManager();

    @Test
    public void completeAnswerPassesWithAHostOrAnAddress() throws Exception {
        // The no-op change keeps the full config, which passes as it is.
        assertTrue(config(c -> { }).containsMinimumConfig());
        // The host is cleared but an address is set, and this still passes.
        assertTrue(config(c -> { c.setHost(null); c.setAddress(InetAddress.getLoopbackAddress()); }).containsMinimumConfig());
    }

    @Test
    public void answerWithoutSsrcKeyHostOrPortIsRefused() {
        // −1 for the ssrc or the port, and null for the key or the host, mark the field as absent.
        refused(c -> c.setSsrc(-1));
        refused(c -> c.setSrtpEncKey(null));
        refused(c -> c.setHost(null));
        refused(c -> c.setPort(-1));
    }

    private void refused(Consumer<BroadcastConfig> change) {
        // A throw of any other kind, such as one from the null arguments, fails the assertion.
        assertThrows(IllegalArgumentException.class, () -> playerManager.startBroadcast(null, config(change), null));
    }

    /** A config as DisplayBroadcastManager builds it from a full answer, then changed. */
    private static BroadcastConfig config(Consumer<BroadcastConfig> change) {
        BroadcastConfig config = new BroadcastConfig();
        config.setSsrc(305419896L);
        config.setSrtpEncKey(new short[] { 0x0a, 0x1f });
        config.setHost("127.0.0.1");
        config.setPort(5004);
        config.setBitrateSetting(BitrateSetting.MEDIUM);
        change.accept(config);
        return config;
    }
}
