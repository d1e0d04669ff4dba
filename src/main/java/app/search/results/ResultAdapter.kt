/*
 * Feeds a RecyclerView a mixed list of CloudItem and MagnetItem rows plus at most one footer row,
 * whose state in footState picks a loading spinner or a reload prompt. Binding the last data row
 * asks pagingListener for more, and taps go to itemClickListener or, on the reload footer, to
 * onReload. setItems, setFootState and removeFooter snapshot the old lists, change the live ones,
 * then dispatch a DiffUtil result so RecyclerView gets matching notifications.
 */
package app.search.results

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.AppHolder
import com.velnoza.yisou.R
import com.velnoza.yisou.bean.CloudItem
import com.velnoza.yisou.bean.ItemType
import com.velnoza.yisou.bean.MagnetItem

class ResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface PagingListener {
        fun onLoadMore()

        fun onReload()
    }

    interface ItemClickListener {
        fun onItemClick(item: Any)
    }

    /**
     * Compares two snapshots laid out as data items followed by footer states, so each size is
     * data count plus footer count.
     */
    class DiffCallback(
        private val oldList: List<Any>,
        private val oldFoot: List<Int>,
        private val newList: List<Any>,
        private val newFoot: List<Int>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size + oldFoot.size
        }

        override fun getNewListSize(): Int {
            return newList.size + newFoot.size
        }

        /**
         * Every old and new position counts as the same item, so only areContentsTheSame decides
         * which rows are rebound.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return true
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Footer positions, at or past the data list, always compare unequal and so are
            // rebound on every diff; data rows match only when their classes agree, which makes
            // the casts valid. Example: old [CloudItem a] + [1] against new [MagnetItem b] + [2]
            // is false at 0 (class) and at 1 (footer).
            return (oldItemPosition < oldList.size
                    && newItemPosition < newList.size
                    && oldList[oldItemPosition]::class == newList[newItemPosition]::class
                    && when (oldList[oldItemPosition]) {
                is CloudItem -> (oldList[oldItemPosition] as CloudItem).isSameContent(newList[newItemPosition] as CloudItem)
                is MagnetItem -> (oldList[oldItemPosition] as MagnetItem).isSameContent(newList[newItemPosition] as MagnetItem)
                else -> false
            })
        }
    }

    var pagingListener: PagingListener? = null
    var itemClickListener: ItemClickListener? = null

    /**
     * Changing this list directly skips the diff and sends RecyclerView no notification; setItems
     * keeps both in step.
     */
    val items = mutableListOf<Any>()
    /**
     * Holds zero or one footer state: it starts as loading, setFootState replaces it with one
     * value, removeFooter or an empty setItems empties it.
     */
    private val footState = mutableListOf(0)

    fun removeFooter() {
        // A copy is needed because DiffCallback keeps references; the live footState, cleared
        // next, is the new footer list.
        val oldList = mutableListOf<Int>().apply { addAll(footState) }
        footState.clear()
        // Items serve as old and new since only the footer goes: 5 items plus [1] becomes 5 items
        // plus [], one removal at position 5.
        val diffResult = DiffUtil.calculateDiff(
            DiffCallback(
                items,
                oldList,
                items,
                footState
            )
        )
        diffResult.dispatchUpdatesTo(this)
    }

    fun showLoadingFooter() {
        setFootState(FOOT_STATE_LOADING)
    }

    fun showReloadFooter() {
        setFootState(FOOT_STATE_RELOAD)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position >= items.size) TYPE_FOOTER
        else if (items[position] is CloudItem) TYPE_CLOUD
        else if (items[position] is MagnetItem) TYPE_MAGNET
        else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than footer or cloud, including 0, inflates the magnet layout.
        return when (viewType) {
            TYPE_FOOTER -> LoadingHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.holder_load_more, parent, false)
            )
            TYPE_CLOUD -> CloudItemHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.holder_cloud_item, parent, false)
            )
            else -> MagnetItemHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.holder_magnet_item, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
        return items.size + footState.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding the last data row asks for the next page, again on each rebind; with no items,
        // items.size - 1 is -1 and never matches.
        if (position == items.size - 1) pagingListener?.onLoadMore()
        when (getItemViewType(position)) {
            TYPE_FOOTER -> {
                // Reads the single footer state, falling back to loading when empty.
                when (footState.run { if (isNotEmpty()) last() else FOOT_STATE_LOADING }) {
                    FOOT_STATE_LOADING -> {
                        (holder as LoadingHolder).showLoading()
                        // Holders are reused, so the empty listener drops any ReloadClickListener
                        // from an earlier reload bind.
                        holder.itemView.setOnClickListener { }
                    }
                    FOOT_STATE_RELOAD -> {
                        (holder as LoadingHolder).view.run {
                            findViewById<ImageView>(R.id.imageView).run {
                                visibility = View.GONE
                                setHasTransientState(false)
                                animation?.cancel()
                            }
                            findViewById<TextView>(R.id.textView).text =
                                AppHolder.app.getString(R.string.reload)
                        }
                        holder.itemView.setOnClickListener(ReloadClickListener(this))
                    }
                    else -> {
                        (holder as LoadingHolder).showLoading()
                        holder.itemView.setOnClickListener { }
                    }
                }
            }
            TYPE_CLOUD -> {
                (holder as CloudItemHolder).view.run {
                    val item = items[position] as CloudItem
                    findViewById<ImageView>(R.id.type).setImageResource(typeIcon(item.type))
                    findViewById<TextView>(R.id.title).text = item.title
                    findViewById<TextView>(R.id.size).text = item.size
                    findViewById<TextView>(R.id.time).text = item.time
                    // A new listener per bind, since the same view is reused for other items.
                    setOnClickListener(CloudClickListener(item, this@ResultAdapter, position))
                }
            }
            TYPE_MAGNET -> {
                (holder as MagnetItemHolder).view.run {
                    val item = items[position] as MagnetItem
                    findViewById<ImageView>(R.id.type).setImageResource(typeIcon(item.type))
                    findViewById<TextView>(R.id.title).text = item.title
                    findViewById<TextView>(R.id.size).text = item.size
                    findViewById<TextView>(R.id.time).text = item.time
                    setOnClickListener(MagnetClickListener(item, this@ResultAdapter, position))
                }
            }
        }
    }

    /** The icon for a file type code; codes outside 1–7 fall back to the unknown icon. */
    private fun typeIcon(type: Int) = when (type) {
        ItemType.TYPE_VIDEO -> R.drawable.video
        ItemType.TYPE_IMAGE -> R.drawable.image
        ItemType.TYPE_FILE -> R.drawable.file
        ItemType.TYPE_MUSIC -> R.drawable.music
        ItemType.TYPE_TORRENT -> R.drawable.torrent
        ItemType.TYPE_SRT -> R.drawable.srt
        ItemType.TYPE_RAR -> R.drawable.rar
        else -> R.drawable.unknown
    }

    fun setFootState(state: Int) {
        if (footState.isNotEmpty() && footState.last() == state) return
        val oldList = mutableListOf<Int>().apply { addAll(footState) }
        footState.clear()
        // Example: 5 items with [1], then setFootState(2), gives old [1] and new [2]; position 5
        // compares unequal, so the footer is rebound as a reload prompt.
        footState.add(state)
        val diffResult = DiffUtil.calculateDiff(
            DiffCallback(
                items,
                oldList,
                items,
                footState
            )
        )
        diffResult.dispatchUpdatesTo(this)
    }

    fun setItems(newItems: List<Any>?) {
        val oldList = items.toList()
        val oldFoot = footState.toList()
        this.items.clear()
        this.items.addAll(newItems ?: listOf())
        // An empty result drops the footer too; a later non-empty setItems does not restore it,
        // only setFootState does.
        if (this.items.isEmpty()) footState.clear()
        DiffUtil.calculateDiff(DiffCallback(oldList, oldFoot, this.items, footState)).apply {
            dispatchUpdatesTo(this@ResultAdapter)
        }
    }

    /**
     * Footer states stored in footState; the view types below reuse 1 to 3 separately, and 0 marks
     * other item classes.
     */
    private val FOOT_STATE_LOADING = 1
    private val FOOT_STATE_RELOAD = 2
    private val TYPE_FOOTER = 1
    private val TYPE_CLOUD = 2
    private val TYPE_MAGNET = 3
}
