/*
 * Serializable, so a document can be put into an Intent or Bundle, including its paths list.
 */
package com.gm.scan.wholes.dao

import java.io.Serializable

/**
 * A document's pages as the preview works on them: paths, content type, title, card type, the id
 * of its saved FileDaoBean (0 for an unsaved copy) and creation time; qrtext is the recognised text.
 */
class Photo(
    var paths: ArrayList<String>?,
    var type: Int,
    var title: String?,
    var cardType: String?,
    var id: Int,
    var creatTime: Long
) : Serializable {
    /**
     * Not a constructor parameter, so it is set after the photo is built.
     */
    var qrtext: String? = null
}
