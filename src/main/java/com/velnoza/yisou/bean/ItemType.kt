/*
 * Maps a file name to one of eight integer category codes by looking only at the text after its
 * last dot.
 */
package com.velnoza.yisou.bean

import java.util.Locale

object ItemType {
    const val TYPE_UNKNOWN = 0
    const val TYPE_VIDEO = 1
    const val TYPE_IMAGE = 2
    const val TYPE_FILE = 3
    const val TYPE_MUSIC = 4
    const val TYPE_TORRENT = 5
    const val TYPE_SRT = 6
    /**
     * TYPE_RAR also covers 7z and zip, and TYPE_FILE covers slide, spreadsheet, word-processor,
     * pdf and txt files.
     */
    const val TYPE_RAR = 7
    /**
     * For example, "Movie.Part1.MKV" gives the extension "MKV", which matches as "mkv" and returns
     * TYPE_VIDEO, while "README" has no dot and returns TYPE_UNKNOWN.
     */
    fun getType(title: String): Int {
        // Only the final suffix counts, so "a.tar.gz" yields "gz", which is not listed and gives
        // TYPE_UNKNOWN.
        val i = title.lastIndexOf(".")
        val ext = if (i == -1) "" else {
            // A trailing dot, as in "name.", leaves an empty extension and gives TYPE_UNKNOWN,
            // while ".srt" still yields "srt".
            title.substring(i + 1, title.length)
        }
        // Lowercasing makes matching case-insensitive, with the same case rules on every device.
        return when (ext.lowercase(Locale.ROOT)) {
            "mp4" -> TYPE_VIDEO
            "rm" -> TYPE_VIDEO
            "rmvb" -> TYPE_VIDEO
            "flv" -> TYPE_VIDEO
            "mkv" -> TYPE_VIDEO
            "avi" -> TYPE_VIDEO
            "3gp" -> TYPE_VIDEO
            "mpeg" -> TYPE_VIDEO
            "png" -> TYPE_IMAGE
            "jpg" -> TYPE_IMAGE
            "jpeg" -> TYPE_IMAGE
            "gif" -> TYPE_IMAGE
            "webp" -> TYPE_IMAGE
            "bmp" -> TYPE_IMAGE
            "psd" -> TYPE_IMAGE
            "ppt" -> TYPE_FILE
            "pptx" -> TYPE_FILE
            "pps" -> TYPE_FILE
            "ppsx" -> TYPE_FILE
            "pdf" -> TYPE_FILE
            "txt" -> TYPE_FILE
            "xls" -> TYPE_FILE
            "xlsm" -> TYPE_FILE
            "xlsx" -> TYPE_FILE
            "xlsb" -> TYPE_FILE
            "xltx" -> TYPE_FILE
            "xltm" -> TYPE_FILE
            "doc" -> TYPE_FILE
            "docx" -> TYPE_FILE
            "mp3" -> TYPE_MUSIC
            "flac" -> TYPE_MUSIC
            "wav" -> TYPE_MUSIC
            "aac" -> TYPE_MUSIC
            "ape" -> TYPE_MUSIC
            "srt" -> TYPE_SRT
            "ass" -> TYPE_SRT
            "ssa" -> TYPE_SRT
            "sub" -> TYPE_SRT
            "torrent" -> TYPE_TORRENT
            "rar" -> TYPE_RAR
            "7z" -> TYPE_RAR
            "zip" -> TYPE_RAR
            else -> TYPE_UNKNOWN
        }
    }
}
