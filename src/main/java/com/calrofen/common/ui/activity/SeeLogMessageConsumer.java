/*
 * Serves as the RxJava subscribe callback for an Observable: each subscription passes its emitter
 * through a to SeeLogMessageActivity.emitLogFile, which decides what is emitted, and the int
 * constructor ignores its argument.
 */
package com.calrofen.common.ui.activity;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
public final class SeeLogMessageConsumer implements ObservableOnSubscribe {
    public SeeLogMessageConsumer() {
    }

    @Override
    public final void subscribe(ObservableEmitter value) {
        a(value);
    }

    public final void a(ObservableEmitter value) {
        SeeLogMessageActivity.emitLogFile(value);
    }

    public SeeLogMessageConsumer(int unused) {
    }
}
