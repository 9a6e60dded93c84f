/*
 * Mutable row model that QSMFileDao reads and writes column by column; id stays 0 until insert()
 * stores the id SQLite generated.
 */
package com.gm.scan.wholes.dao

/**
 * One saved document, or a folder of documents: a row of [QSMFileDao]'s table.
 * paths holds the pages' image paths as a JSON array; fileDaoBeans holds a folder's files as a
 * JSON array of FileDaoBean. isChoose is the list's selection state and is never stored.
 */
class FileDaoBean(
    var id: Int = 0,
    var title: String? = null,
    var paths: String? = null,
    var type: Int = 0,
    var cardType: String? = null,
    var creatTime: Long = 0,
    var isFolder: Boolean = false,
    var fileDaoBeans: String? = null
) {
    @Transient
    var isChoose: Boolean = false
}
