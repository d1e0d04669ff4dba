/*
 * Keeps four registries that map source ids or hosts to classes, and routes cloud search, magnet
 * search, download-link resolution and share checks through them. Callers register classes first.
 * Each operation looks up a class by id or by the link's host and builds a fresh instance through
 * its no-argument constructor. Search and resolution fail with a YiSouException code when nothing
 * is registered, while share checks skip the page when no checker is registered. Magnet search
 * calls one JSONP endpoint and turns the unwrapped JSON into MagnetItem entries. Resolution and
 * share checks fetch and parse HTML pages through AppUtils and read fixed elements from them.
 */
package d.a.b.search

import app.ui.AppHolder
import d.a.b.error.YiSouException
import search.source.Source
import search.provider.CloudSearcher
import app.source.api.SourceApi
import app.source.impl.MagnetFetcher
import com.velnoza.yisou.bean.CloudItem
import com.velnoza.yisou.bean.ItemType
import com.velnoza.yisou.bean.MagnetItem
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import k.b.k.AppUtils
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.Random

object SearchEngine {

    // Cloud sources cloudFetchers
    val cloudFetchers: MutableMap<Int, Class<out CloudSearcher>> = LinkedHashMap()

    // Magnet sources cloudFetchers
    val magnetFetchers: MutableMap<Int, Class<out MagnetFetcher>> = LinkedHashMap()

    // Download link resolvers by host
    val redirectResolvers: MutableMap<String, Class<out SourceApi>> = LinkedHashMap()

    // Share checkers by cloud host
    val shareCheckers: MutableMap<String, Class<out Source>> = LinkedHashMap()

    /**
     * Replaces any class already stored under the id; a re-registered id keeps its first position
     * in the order that getCloudFetcherIds returns.
     */
    fun <T : CloudSearcher> registerFetcher(cloudId: Int, fetcherClass: Class<T>) {
        cloudFetchers[cloudId] = fetcherClass
    }

    /**
     * Same replace rule as registerFetcher, for the registry read by searchMagnet and
     * getMagnetFetcherIds.
     */
    fun <T : MagnetFetcher> registerMagnetFetcher(magnetId: Int, fetcherClass: Class<T>) {
        magnetFetchers[magnetId] = fetcherClass
    }

    /**
     * The host must equal URL.host exactly as resolveDownloadUrl computes it, with no scheme, port
     * or path, so hosts that differ by a subdomain need separate entries.
     */
    fun <T : SourceApi> registerRedirectResolver(host: String, resolverClass: Class<T>) {
        redirectResolvers[host] = resolverClass
    }

    /**
     * Keyed by host the same way; verifyNotCancelled fetches a page only when a class is
     * registered here.
     */
    fun <T : Source> registerShareChecker(cloudHost: String, shareCheckerClass: Class<T>) {
        shareCheckers[cloudHost] = shareCheckerClass
    }

    /**
     * Fails with 1008 when no class is registered for cloudId and 1011 when it cannot be
     * instantiated; otherwise it returns whatever the new instance's search gives for text, type
     * and page.
     */
    fun searchCloud(cloudId: Int, text: String, type: Int, page: Int): List<CloudItem> {
        val fetcherClass = cloudFetchers[cloudId]
            ?: throw YiSouException(1008)

        val fetcher: CloudSearcher
        try {
            fetcher = fetcherClass.newInstance()
        } catch (e: InstantiationException) {
            e.printStackTrace()
            throw YiSouException(1011)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            throw YiSouException(1011)
        }
        return fetcher.search(text, type, page)
    }

    /**
     * The id must be registered (1008) and its class instantiable (1011) before any request goes
     * out; page is passed to the endpoint unchanged.
     */
    fun searchMagnet(magnetId: Int, text: String, page: Int): List<MagnetItem> {
        val fetcherClass = magnetFetchers[magnetId]
            ?: throw YiSouException(1008)

        val fetcher: MagnetFetcher
        try {
            fetcher = fetcherClass.newInstance()
        } catch (e: InstantiationException) {
            e.printStackTrace()
            throw YiSouException(1011)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            throw YiSouException(1011)
        }

        // UTF-8 form encoding turns spaces into + and non-ASCII characters into percent escapes.
        val key = URLEncoder.encode(text, Charsets.UTF_8.name())
        // One timestamp feeds both the callback suffix and the _ parameter; e.g. a random 0.4821
        // and a time of 1000 give callback digits 4821 and a suffix between 981 and 1000.
        val currentTimeMillis = System.currentTimeMillis()
        // JSONP callback name in jQuery's format
        val callback = "jQuery1910" + Math.random().toString().substringAfter(".") + '_' +
                (currentTimeMillis - Random().nextInt(20))
        // Strip the JSONP wrapper around the JSON body
        val response = AppUtils.fetchPage(
            "http://api.xhub.cn/api.php?op=search_list&callback=" + callback + "&key=" + key +
                    "&page=" + page + "&_=" + currentTimeMillis, null, 2
        )
            .substringAfter("(")
            .substringBeforeLast(")")

        // response already holds the text between the first ( and the last ), e.g. cb({"data":{}})
        // becomes {"data":{}}; a body without ( is kept whole.
        val json: Map<*, *>
        try {
            // A body that does not parse gives 1013; an empty body holds no results.
            json = Gson().fromJson(response, LinkedHashMap::class.java) ?: emptyMap<Any, Any>()
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            throw YiSouException(1013)
        }

        // A missing weigui key counts as the string false; any present value is compared to that
        // string as-is.
        val weigui = if (json.containsKey("weigui")) json["weigui"] else "false"
        val items: List<MagnetItem>
        // The list is emptied only when all three hold: the app is not unrestricted, the flag
        // differs from false, and the channel is neither gp nor web.
        if (!AppHolder.app.isUnrestricted() && weigui != "false"
            && AppHolder.app.channel != "gp" && AppHolder.app.channel != "web"
        ) {
            // Flagged results are hidden on restricted channels
            items = emptyList()
        } else {
            val list = ArrayList<MagnetItem>()
            try {
                // data maps each info hash to an entry object; a missing data key gives an empty
                // list, while a non-object value throws ClassCastException, which is reported as
                // 1012.
                val data = json["data"] as Map<*, *>? ?: emptyMap<Any, Any>()
                for (hash in data.keys) {
                    val hashText = hash.toString()
                    // Keys that are empty or spell null in any letter case are skipped.
                    if (hashText.isNotEmpty() && hashText.lowercase(Locale.getDefault()) != "null") {
                        // e.g. the key abc gives magnet:?xt=urn:btih:abc.
                        val magnet = "magnet:?xt=urn:btih:$hash"
                        val item = data[hash] as Map<*, *>? ?: emptyMap<Any, Any>()
                        // A missing title, size or day shows as --.
                        val title = item["title"] ?: "--"
                        val size = if (item.containsKey("size")) item["size"].toString() else "--"
                        // Uppercases the size and puts a space before each unit letter, e.g. 1.5gb
                        // becomes 1.5GB and then 1.5 GB; an empty size shows --.
                        val sizeText = if (size.isNotEmpty()) {
                            size.uppercase(Locale.getDefault())
                                .replace("K", " K")
                                .replace("M", " M")
                                .replace("G", " G")
                                .trim()
                        } else {
                            "--"
                        }
                        val day = item["day"] ?: "--"
                        list.add(
                            MagnetItem(
                                title.toString(), "", sizeText, day.toString(),
                                ItemType.getType(title.toString()), magnet
                            )
                        )
                    }
                }
            } catch (e: ClassCastException) {
                // This handler comes before the generic one so that cast failures keep code 1012;
                // every other failure while building items becomes 1099.
                e.printStackTrace()
                throw YiSouException(1012)
            } catch (e: Exception) {
                e.printStackTrace()
                throw YiSouException(1099)
            }
            items = list
        }
        return items
    }

    /**
     * Resolves a share page in two hops: it takes the href of the first dbutton2 element, fetches
     * that page and returns the address quoted in a meta content attribute. It fails with 1000 for
     * an empty link, 1009 for an unregistered host, 1011 when the class cannot be created, 1003 or
     * 1004 when the button or its href is missing, and 1005 when no meta yields a link.
     */
    fun resolveDownloadUrl(link: String): String {
        if (link.isEmpty()) {
            throw YiSouException(1000)
        }
        val absoluteLink: String
        if (link.startsWith("http://") || link.startsWith("https://")) {
            absoluteLink = link
        } else {
            absoluteLink = "http://$link"
        }
        val url = URL(absoluteLink)
        val resolverClass = redirectResolvers[url.host]
            ?: throw YiSouException(1009)

        try {
            resolverClass.newInstance()
        } catch (e: InstantiationException) {
            e.printStackTrace()
            throw YiSouException(1011)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            throw YiSouException(1011)
        }

        val doc = AppUtils.parseHtml(AppUtils.fetchPage(absoluteLink, null, 2))
        val anchor = doc.getElementsByClass("dbutton2").first()
            ?: throw YiSouException(1003, "panduoduo dbutton2 not found")
        // The href is passed to fetchPage exactly as written in the page.
        val href = anchor.attr("href")
        if (href == null || href.isEmpty()) {
            throw YiSouException(1004, "panduoduo href not found")
        }
        val redirectPage = AppUtils.parseHtml(AppUtils.fetchPage(href, null, 2))
        val metas = redirectPage.getElementsByTag("meta")
        var realLink = ""
        for (meta in metas) {
            val metaContent = meta.attr("content")
            if (metaContent == null || metaContent.isEmpty()) {
                continue
            }
            // Expects content such as 0; URL='x/y', where start points at URL=' and end at the
            // last quote, giving x/y. The match is case-sensitive, and end >= start + 5 rejects
            // content whose only quote is the one in URL=', where end equals start + 4.
            val start = metaContent.indexOf("URL='")
            val end = metaContent.lastIndexOf("'")
            if (start >= 0 && end >= 0 && end >= start + 5) {
                realLink = metaContent.substring(start + 5, end)
                // The first matching meta wins.
                break
            }
        }
        if (realLink.isEmpty()) {
            throw YiSouException(1005)
        }
        return realLink
    }

    /**
     * Returns true or throws; it never returns false, and it returns true without any request when
     * no checker is registered for the host.
     */
    fun verifyNotCancelled(shareUrl: String): Boolean {
        if (shareUrl.isEmpty()) {
            throw YiSouException(1000)
        }
        val url = URL(if (shareUrl.startsWith("http://") || shareUrl.startsWith("https://")) {
            shareUrl
        } else {
            "http://$shareUrl"
        })

        val checkerClass = shareCheckers[url.host]

        var checker: Source? = null
        if (checkerClass != null) {
            try {
                checker = checkerClass.newInstance()
            } catch (e: InstantiationException) {
                e.printStackTrace()
                throw YiSouException(1011)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
                throw YiSouException(1011)
            }
        }

        // With a #content block, a share_nofound_des element inside it gives 1006 when its text
        // contains the phrase checked below and 1007 otherwise. Without #content, that element
        // anywhere on the page gives 1006. A page with neither passes.
        if (checker != null) {
            val doc = AppUtils.parseHtml(AppUtils.fetchPage(url.toString(), null, 2))
            val content = doc.getElementById("content")
            if (content != null) {
                val desElement = content.getElementById("share_nofound_des")
                if (desElement != null) {
                    val des = desElement.text()
                    if (des.contains("被取消了")) {
                        throw YiSouException(1006)
                    }
                    throw YiSouException(1007)
                }
            } else {
                if (doc.getElementById("share_nofound_des") != null) {
                    throw YiSouException(1006)
                }
            }
        }

        return true
    }

    /**
     * toList copies the keys in registration order, so later registrations do not change a list
     * already returned.
     */
    fun getCloudFetcherIds(): List<Int> {
        return cloudFetchers.keys.toList()
    }

    fun getMagnetFetcherIds(): List<Int> {
        return magnetFetchers.keys.toList()
    }

}
