/*
 * Thin layer between the view model and its two stores. Remote calls go straight to
 * QSMRemoteDataSource on whatever dispatcher the caller uses. Database calls are wrapped in
 * withContext(Dispatchers.IO) because QSMFileDao does its work on the calling thread. Each
 * repository creates its own data source.
 */
package com.gm.scan.wholes.repository

import com.gm.scan.wholes.dao.FileDaoBean
import com.gm.scan.wholes.dao.QSMFileDao
import com.gm.scan.wholes.repository.datasource.QSMRemoteDataSource
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Recognition and translation go to the remote services; documents go to the database, on the IO
 * dispatcher. The view model and its helper classes build the recognition form as a HashMap of
 * text or of Any; each value is sent as its text.
 */
class CameraRepositor {
    private val remoteDataSource = QSMRemoteDataSource()

    suspend fun redWine(accessToken: String, body: HashMap<*, *>) = remoteDataSource.redWine(accessToken, body.form())

    suspend fun carQuality(accessToken: String, body: HashMap<*, *>) = remoteDataSource.carQuality(accessToken, body.form())

    suspend fun locationIdenty(accessToken: String, body: HashMap<*, *>) =
        remoteDataSource.locationIdenty(accessToken, body.form())

    suspend fun businessLicense(accessToken: String, body: HashMap<*, *>) =
        remoteDataSource.businessLicense(accessToken, body.form())

    suspend fun stretchRestore(accessToken: String, body: HashMap<*, *>) =
        remoteDataSource.stretchRestore(accessToken, body.form())

    suspend fun sealIdenty(accessToken: String, body: HashMap<*, *>) = remoteDataSource.sealIdenty(accessToken, body.form())

    suspend fun generalBasic(accessToken: String, body: HashMap<*, *>) = remoteDataSource.generalBasic(accessToken, body.form())

    suspend fun getTranslation(accessToken: String, params: HashMap<String, RequestBody>, image: MultipartBody.Part) =
        remoteDataSource.getTranslation(accessToken, params, image)

    /** Returns the new row id. */
    suspend fun insertFile(bean: FileDaoBean) = withContext(Dispatchers.IO) { QSMFileDao.insert(bean) }

    /**
     * Returns the number of rows changed: 0 when no row has the bean's id, otherwise 1.
     */
    suspend fun updateFile(bean: FileDaoBean) = withContext(Dispatchers.IO) { QSMFileDao.update(bean) }

    /**
     * Returns the number of rows deleted: 0 when no row has the bean's id.
     */
    suspend fun deleteFile(bean: FileDaoBean) = withContext(Dispatchers.IO) { QSMFileDao.delete(bean) }

    /**
     * null when no row has that id.
     */
    suspend fun queryFile(id: Int) = withContext(Dispatchers.IO) { QSMFileDao.query(id) }

    /**
     * Rows come back ordered by id.
     */
    suspend fun queryFileList() = withContext(Dispatchers.IO) { QSMFileDao.queryAll() }

    /**
     * Only casts and is unchecked: the map is not copied or converted, so a non-String value stays
     * as it is until Retrofit's form field writes its toString(). For example, an Int 1 is sent as
     * "1".
     */
    @Suppress("UNCHECKED_CAST")
    private fun HashMap<*, *>.form() = this as HashMap<String, String>
}
