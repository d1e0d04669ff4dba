/*
 * Searches pansou.com in two steps: it loads the search page, pulls a data endpoint out of an
 * inline script, then calls that endpoint as a JSONP request with a built callback name. The reply
 * is unwrapped and parsed with Gson into a map. Each entry under list.data becomes a CloudItem
 * whose date and size are cut out of its description text. Any step that finds nothing yields an
 * empty list, while unparseable JSON raises YiSouException.
 */
package search.provider

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.velnoza.yisou.bean.CloudItem
import com.velnoza.yisou.bean.ItemType

import d.a.b.error.YiSouException

import java.net.URLEncoder
import java.util.Locale
import java.util.Random
import java.util.regex.Pattern

class PanSouSearcher : CloudSearcher {

    override fun search(text: String, type: Int, page: Int): List<CloudItem> {
        val encoded = URLEncoder.encode(text, "UTF-8")
        val html = "http://www.pansou.com/?q=${encoded}".getHtml()
        val start = html.indexOf("function _getData (obj)")
        val end = html.indexOf("dataType: 'jsonp'")

        // Both script markers must be found with the start before the end; a missing end marker
        // gives -1, an empty range, and the method returns an empty list.
        if (start in 0..end) {
            val scriptBlock = html.substring(start, end)
            // Deleting the "// url:" text stops a commented-out url line from matching, so the
            // regex sees only live url entries; with no match the endpoint is empty.
            val script = scriptBlock.replace("// url:", "")
            val matcher = Pattern.compile("url:.*'(.+)?'").matcher(script)
            val endpoint = if (matcher.find() && matcher.groupCount() >= 1) matcher.group(1) else ""
            //模拟
            val jQuery = "jQuery1720"
            val randomDigits = Math.random().toString().substringAfter(".")
            val now = System.currentTimeMillis()
            // The offset puts callbackTime between 8499 ms before now and 1500 ms after it.
            val callbackTime = now + 1500 - Random().nextInt(10000)
            // The callback name is the fixed prefix, the digits of the random fraction, an
            // underscore and callbackTime, and the reply wraps its JSON in it.
            val callback = "$jQuery${randomDigits}_$callbackTime"
            val url = "$endpoint?callback=$callback&q=$encoded&p=$page&_=$now"
            // Strips the leading "callback(" here and everything from the last ")" below, leaving
            // only the JSON body.
            var resultString = url.getHtml().replace("$callback(", "")
            if (resultString.isNotEmpty()) {
                resultString = resultString.substringBeforeLast(")")
            }
            val json = try {
                // An empty reply parses to null and holds no results.
                Gson().fromJson(resultString, Map::class.java) ?: return emptyList()
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                throw YiSouException(1013)
            }
            val items = mutableListOf<CloudItem>()
            // Items are read only when list is a non-empty map whose data is a non-empty list;
            // entries that are not maps are skipped.
            if (json["list"] != null && json["list"] is Map<*, *> && (json["list"] as Map<*, *>).isNotEmpty() && (json["list"] as Map<*, *>)["data"] != null && (json["list"] as Map<*, *>)["data"] is List<*> && ((json["list"] as Map<*, *>)["data"] as List<*>).isNotEmpty()) {
                val data = (json["list"] as Map<*, *>)["data"]
                for (o in data as List<*>) {
                    if (o !is Map<*, *>) continue
                    val name = o["title"]?.toString() ?: ""
                    val des = o["des"]?.toString() ?: ""
                    var update = "--"
                    val timeIndex = des.indexOf("分享时间")
                    // Takes the text after the share-time label up to the next comma, from the
                    // first "20" on, and keeps what comes before the first T, or failing that the
                    // first space; a label at index 0 is not parsed.
                    if (timeIndex > 0) {
                        update = des.substring(timeIndex).substringBefore(",")
                        // Without a year the date stays "--".
                        val year = update.indexOf("20")
                        update = if (year < 0) "" else update.substring(year)
                        val time = update.indexOf("T").let { if (it <= 0) update.indexOf(" ") else it }.let {
                            if (it <= 0) null else update.substring(0, it).trim()
                        }
                        update = time ?: "--"
                    }
                    var size = "--"
                    val sizeIndex = des.indexOf("文件大小")
                    if (sizeIndex > 0) {
                        size = des.substring(sizeIndex).substringBefore(",")
                        // Drops the first five characters, the four-character label plus one more,
                        // then spells out the unit, so "12.5M" becomes "12.5 MB".
                        if (size.length > 5) size = size.substring(5)
                        size = size.uppercase(Locale.getDefault())
                        size = size.replace("K", " KB").replace("M", " MB").replace("G", " GB").trim()
                    }
                    var source = "--"
                    val link = o["link"]?.toString() ?: ""
                    // Only pan.baidu.com links get a source label; all others keep "--".
                    if (link.startsWith("https://pan.baidu.com")) source = "百度云"

                    val item =
                        CloudItem(name, "", size, update, source, ItemType.getType(name), cloudUrl = link)
                    items.add(item)
                }
            }
            return items
        }
        return emptyList()
    }

}
