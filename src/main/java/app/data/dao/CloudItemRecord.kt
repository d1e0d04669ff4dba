package app.data.dao

import com.velnoza.yisou.bean.CloudItem

class CloudItemRecord(val item: CloudItem, val timestamp: Long)
