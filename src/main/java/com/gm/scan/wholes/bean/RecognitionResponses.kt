/*
 * Gson data classes for the replies that the QSMApiService form and translation calls return.
 * Every field is nullable because Gson fills only the keys present in the JSON and leaves the rest
 * null, so callers must null-check everything, even log_id.
 */
package com.gm.scan.wholes.bean

// Replies of the Baidu-style recognition and translation services (field names as the services send them).

data class Words(val words: String?)

/**
 * Box of a hit: left and top give its corner, width and height its extent.
 */
data class Location(val left: Int?, val top: Int?, val width: Int?, val height: Int?)

/**
 * One classified item; score is the confidence the service reports for name.
 */
data class RecognitionItem(val name: String?, val score: Double?, val location: Location?)

/** words_result maps each licence field (单位名称, 社会信用代码, ...) to its text. */
data class BusinessLicenseResponse(val log_id: Long?, val words_result_num: Int?, val words_result: Map<String, Words>?)

/**
 * result lists the candidate classes, each with its score.
 */
data class CarQualityResponse(val log_id: Long?, val result: List<RecognitionItem>?)

/**
 * hasdetail is kept as the raw integer the service sends.
 */
data class RedWine(val wineNameCn: String?, val wineNameEn: String?, val color: String?, val description: String?, val hasdetail: Int?)

data class RedWineResponse(val log_id: Long?, val result: RedWine?)

/** image: the restored picture, Base64. */
data class QSMStretchRestoreResponse(val log_id: Long?, val image: String?)

data class LocationIdentyResponse(val log_id: Long?, val result_num: Int?, val results: List<RecognitionItem>?)

/**
 * major holds the seal's main text and minor any further lines.
 */
data class Seal(val type: String?, val major: Words?, val minor: List<Words>?, val location: Location?)

data class SealIdentyResponse(val log_id: Long?, val result_num: Int?, val result: List<Seal>?)

/** words_result: the recognised lines of a page (general text recognition). */
data class GeneralBasicResponse(val log_id: Long?, val words_result_num: Int?, val words_result: List<Words>?)

/**
 * src is one recognised passage and dst its translation.
 */
data class TranslationContent(val src: String?, val dst: String?)

/** sumSrc / sumDst: the whole recognised text and its translation. */
data class TranslationResponse(val from: String?, val to: String?, val content: List<TranslationContent>?, val sumSrc: String?, val sumDst: String?)
