/*
 * Pairs a MagnetItem with a Long timestamp; not a Room entity.
 */
package app.data.dao

import com.velnoza.yisou.bean.MagnetItem

class MagnetItemRecord(val item: MagnetItem, @JvmField val timestamp: Long)
