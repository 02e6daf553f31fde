package com.calrofen.retrofit

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.Executors

/**
 * One thread for all local database work, so reads and writes run in order.
 */
object DatabaseSchedulerProvider {
    private val scheduler: Scheduler = Schedulers.from(Executors.newSingleThreadExecutor())

    fun get(): Scheduler = scheduler
}
