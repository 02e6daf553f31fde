package com.calrofen.common.ui.activity;

import jo.k0_2;
import jo.l0_2;

/**
 * Passes each received value unchanged to SeeLogMessageActivity.emitLogFile.
 */
public final class SeeLogMessageConsumer implements l0_2 {
    public SeeLogMessageConsumer() {
    }

    @Override
    public final void a(k0_2 value) {
        SeeLogMessageActivity.emitLogFile(value);
    }

    public SeeLogMessageConsumer(int unused) {
    }
}
