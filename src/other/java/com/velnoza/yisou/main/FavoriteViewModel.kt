/*
 * Exposes the repository's favorites as LiveData, with no state or logic of its own.
 */
package com.velnoza.yisou.main

import android.arch.lifecycle.LiveData
import app.common.core.repository.AppRepository
import j.a.b.u

class FavoriteViewModel : u() {
    fun favorites(): LiveData<List<Any>> {
        return AppRepository.getFavorites()
    }
}
