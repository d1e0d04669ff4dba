/*
 * Contract for a searcher that returns one page of CloudItem results for a query.
 */
package search.provider

import com.velnoza.yisou.bean.CloudItem

interface CloudSearcher {

    fun search(text: String, type: Int, page: Int): List<CloudItem>

}
