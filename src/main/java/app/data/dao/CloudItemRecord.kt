/*
 * Pairs a CloudItem with a Long timestamp; not a Room entity.
 */
package app.data.dao

import com.velnoza.yisou.bean.CloudItem

class CloudItemRecord(val item: CloudItem, @JvmField val timestamp: Long)
