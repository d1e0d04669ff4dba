/*
 * Groups the hot, sourceList, blackList and website values into one data record.
 */
package com.velnoza.yisou.bean

data class AppInfo(val hot: Hot, val sourceList: SourceList, val blackList: BlackList, val website: Website)
