package search.provider

import k.b.k.v
import org.jsoup.nodes.Document

/**
 * GET this url as a page (see v.a); network failures throw YiSouException(1001).
 */
fun String.getHtml(): String = v.a(this, null, 2)

fun String.toDocument(): Document = v.f(this)
