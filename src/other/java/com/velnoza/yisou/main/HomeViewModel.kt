/*
 * Decides on a worker whether content sources need updating and, if so, hands a SourceUpdateTask
 * to NetworkExecutor. loadData is the single entry point, and refreshHasSources calls it before
 * returning the flag for whether any cloud or magnet source exists. The notice and toast
 * properties expose the status values. A call made while initialized is true starts no new check,
 * so the order of calls decides whether a request is made at all.
 */
package com.velnoza.yisou.main

import android.arch.lifecycle.LiveData
import app.common.core.home.SourceUpdateTask
import app.common.core.network.NetworkExecutor
import app.common.core.prefs.AppPreferences
import app.common.core.repository.AppRepository
import app.common.core.task.TaskRunner
import j.a.b.o_2
import j.a.b.u

class HomeViewModel : u() {

    /**
     * Set before the background check starts; in the shown code it is reset only on the path that
     * skips the update.
     */
    private var initialized: Boolean = false
    /**
     * Kept in a field, and the lambda reads the field, so the worker sees the value from the
     * latest call rather than one captured when the task was submitted.
     */
    private var forceRefresh: Boolean = false
    private val hasSourcesLiveData = o_2<Boolean>()
    private val noticeLiveData = o_2<Int>()
    private val toastLiveData = o_2<String>()
    private val taskRunner = TaskRunner(2)

    fun loadData(forceReload: Boolean) {
        this.forceRefresh = forceReload
        if (forceReload) {
            // UPDATING is passed to noticeLiveData even when initialized is already true and no
            // new check starts.
            noticeLiveData.a(UPDATING)
        }
        if (!initialized) {
            initialized = true
            taskRunner.execute {
                // True when either the cloud or the magnet source list has entries; the repository
                // lookups run inside the submitted task.
                hasSourcesLiveData.a(!AppRepository.getCloudSources().isEmpty() || !AppRepository.getMagnetSources().isEmpty())
                val preferences = AppPreferences()
                // Sources are fetched at most once a day unless forced or the stored app version is old
                val needFetch =
                    if (forceRefresh) {
                        true
                    } else {
                        val lastTime: Long = preferences.sharedPreferences.getLong("time", 0L)
                        val curTime: Long = System.currentTimeMillis()
                        // One day is 86,400,000 ms, and dividing both times by it gives a day
                        // index, so a fetch happens when the indices differ. A missing time reads
                        // as 0, which is day index 0, so the first run always fetches.
                        val day: Long = 1000 * 60 * 60 * 24
                        (curTime / day) != (lastTime / day)
                    }
                // A missing app_version reads as 0 and counts as old.
                val isOldVersion = preferences.sharedPreferences.getInt("app_version", 0) < 2100
                if (forceRefresh || needFetch || isOldVersion) {
                    // A missing source_version is passed to the task as -1; on this path
                    // initialized stays true.
                    val version = preferences.sharedPreferences.getInt("source_version", -1)
                    NetworkExecutor.execute(SourceUpdateTask(this, version, isOldVersion, preferences))
                } else {
                    if (forceRefresh) {
                        noticeLiveData.a(UPDATE_NONE)
                    }
                    initialized = false
                }
            }
        }
    }

    fun refreshHasSources(): LiveData<Boolean> {
        loadData(false)
        return hasSourcesLiveData
    }

    fun getSourceNames(): LiveData<List<String>> {
        return AppRepository.getSourceNames()
    }

    val notice: LiveData<Int>
        get() = noticeLiveData

    val toast: LiveData<String>
        get() = toastLiveData

    companion object {
        private const val UPDATING = 0
        private const val UPDATE_NONE = 1
    }
}
