/*
 * Scrapes one result page of rufengso.net for the encoded query and page number, parsing the
 * returned HTML into a document. Each row inside the first search-page element becomes a
 * CloudItem, with title and link taken from its anchor and source, date and size taken from the
 * spans of its first paragraph. With no search-page element the result is an empty list.
 */
package search.provider

import com.velnoza.yisou.bean.CloudItem
import com.velnoza.yisou.bean.ItemType

import org.jsoup.internal.StringUtil
import java.net.URLEncoder

//乳丰搜
class RufengsoSearcher : CloudSearcher {

    private val scheme = "http://"

    override fun search(text: String, type: Int, page: Int): List<CloudItem> {
        val encoded = URLEncoder.encode(text, "UTF-8")
        val url = scheme + "www.rufengso.net/s/name/${encoded}/${page}"
        val html = url.getHtml()
        val searchPage = html.toDocument().getElementsByClass("search-page").first() ?: return emptyList()
        val rows = searchPage.getElementsByClass("row")
        val list = mutableListOf<CloudItem>()

        rows.forEach {
            var update = "--"
            var size = "--"
            var source = "--"
            // Elements.attr reads each attribute from the first anchor in the row that has it, so
            // either value can be empty.
            val anchor = it.getElementsByTag("a").run {
                val title = attr("title")
                val href = attr("href")
                Pair(title, href)
            }
            it.getElementsByTag("p").first()?.apply {
                source = if (getElementsByTag("img").attr("title").startsWith("百度云")) "百度云" else "--"
                // The builder comes from jsoup's pool and must be handed back through
                // releaseBuilder, which also returns the joined span text.
                val data = StringUtil.borrowBuilder()
                getElementsByTag("span").forEach {
                    if (data.isNotEmpty()) data.append(" ")
                    data.append(it.text())
                }
                val spanText = StringUtil.releaseBuilder(data)
                val split = spanText.split("•")
                // the second to last part holds the publish time
                update = if (split.size >= 2) split[split.size - 2].replace("发布", "").trim() else "--"
                // the first part starts with the size, cut after its unit
                size = if (split.isNotEmpty()) {
                    // For a first part like "700MB extra" the MB unit sits at index 3 and the size
                    // becomes "700MB"; a unit at index 0 or no unit at all gives "--".
                    val first = split[0]
                    var index = first.indexOf("KB")
                    if (index < 0) {
                        index = first.indexOf("MB")
                        if (index < 0) index = first.indexOf("GB")
                    }
                    if (index > 0) first.substring(0, index + 2).trim() else "--"
                } else "--"
            }

            // A row with no paragraph keeps "--" for size, update and source; the detail link
            // joins the href onto the site root.
            val item = CloudItem(
                anchor.first,
                scheme + "www.rufengso.net" + anchor.second,
                size,
                update,
                source,
                ItemType.getType(anchor.first)
            )
            list.add(item)
        }
        return list
    }

}
