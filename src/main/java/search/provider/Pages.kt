package search.provider

import k.b.k.AppUtils
import org.jsoup.nodes.Document

/**
 * GET this url as a page (see AppUtils.fetchPage); network failures throw YiSouException(1001).
 */
fun String.getHtml(): String = AppUtils.fetchPage(this, null, 2)

fun String.toDocument(): Document = AppUtils.parseHtml(this)
