/*
 * Holds the camera screens' state as LiveData and fills it from CameraRepositor. Each recognition
 * method runs one repository call inside launchUI and publishes the data only when the result is
 * Success. The translation method also raises an error flag when its result is not Success. The
 * file methods write or read stored FileDaoBean records and then set status, id, fileBean or
 * fileList. getCardType and getFuncationData build fixed lists locally. No method returns its
 * result, so callers observe the LiveData field that matches the method they call.
 */
package com.gm.scan.wholes.vm

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData

import com.gm.scan.wholes.bean.BusinessLicenseResponse
import com.gm.scan.wholes.bean.CarQualityResponse
import com.gm.scan.wholes.bean.LocationIdentyResponse
import com.gm.scan.wholes.bean.QSMCardTypeBean
import com.gm.scan.wholes.bean.GeneralBasicResponse
import com.gm.scan.wholes.bean.QSMStretchRestoreResponse
import com.gm.scan.wholes.bean.RedWineResponse
import com.gm.scan.wholes.bean.SealIdentyResponse
import com.gm.scan.wholes.bean.TranslationResponse
import com.gm.scan.wholes.bean.base.QSMResultData
import com.gm.scan.wholes.dao.FileDaoBean
import com.gm.scan.wholes.repository.CameraRepositor
import com.gm.scan.wholes.vm.base.FastBaseViewModel

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 常用功能
 */
class FastCameraViewModel(val cameraRepository: CameraRepositor) : FastBaseViewModel() {
    //功能集合
    var functions = MutableLiveData<List<String>>()

    //文档扫描、证件识别文件集合
    var fileList = MutableLiveData<List<FileDaoBean>>()

    //证件类型集合
    var cardTypes = MutableLiveData<List<QSMCardTypeBean>>()

    //证件识别、文档扫描预览或者文档某一文件状态
    var status = MutableLiveData<String>()
    /**
     * Row id returned by insertFile; it is posted after status, so a status observer still reads
     * the previous id.
     */
    var id = MutableLiveData<Long>()

    //文档扫描、证件识别当前选中文件
    var fileBean = MutableLiveData<FileDaoBean>()

    //=======================功能请求集合========================
    val GXStretchRestoreData = MutableLiveData<QSMStretchRestoreResponse>()
    val redWineData = MutableLiveData<RedWineResponse>()
    val carQualityData = MutableLiveData<CarQualityResponse>()
    val locationIdentyData = MutableLiveData<LocationIdentyResponse>()
    val businessLicenseData = MutableLiveData<BusinessLicenseResponse>()
    val sealIdentyData = MutableLiveData<SealIdentyResponse>()
    val generalBasicData = MutableLiveData<GeneralBasicResponse>()
    val translation = MutableLiveData<TranslationResponse>()
    /**
     * Set to true only by getTranslation, when its result is not Success.
     */
    var tanslationsError = MutableLiveData<Boolean>()


    /**
     * 红酒识别请求
     */
    fun redWine(access_token: String, body: HashMap<String, String>) = launchUI {
        // The repository call runs on Dispatchers.IO. The assignment below runs after withContext
        // resumes in launchUI's context, and LiveData accepts .value only on the main thread.
        val result = withContext(Dispatchers.IO) { cameraRepository.redWine(access_token, body) }
        // Any non-Success result is dropped, so redWineData keeps its previous value and observers
        // are not notified; the requests below follow the same rule.
        if (result is QSMResultData.Success) redWineData.value = result.data
    }

    /**
     * 车辆品检请求
     */
    fun carQuality(access_token: String, body: HashMap<String, String>) = launchUI {
        val result = withContext(Dispatchers.IO) { cameraRepository.carQuality(access_token, body) }
        if (result is QSMResultData.Success) carQualityData.value = result.data
    }

    /**
     *动态环视识别图—事件识别请求
     */
    fun locationIdenty(access_token: String, body: HashMap<String, String>) = launchUI {
        val result = withContext(Dispatchers.IO) { cameraRepository.locationIdenty(access_token, body) }
        if (result is QSMResultData.Success) locationIdentyData.value = result.data
    }

    /**
     * 营业执照识别请求
     */
    fun businessLicense(access_token: String, body: HashMap<String, String>) = launchUI {
        val result = withContext(Dispatchers.IO) { cameraRepository.businessLicense(access_token, body) }
        if (result is QSMResultData.Success) businessLicenseData.value = result.data
    }

    /**
     * 拉伸还原请求
     */
    fun stretchRestore(access_token: String, body: HashMap<String, String>) = launchUI {
        val result = withContext(Dispatchers.IO) { cameraRepository.stretchRestore(access_token, body) }
        // The result goes to GXStretchRestoreData, whose name does not follow the method name.
        if (result is QSMResultData.Success) GXStretchRestoreData.value = result.data
    }

    /**
     * 印章识别请求
     */
    fun sealIdenty(access_token: String, body: HashMap<String, String>) = launchUI {
        val result = withContext(Dispatchers.IO) { cameraRepository.sealIdenty(access_token, body) }
        if (result is QSMResultData.Success) sealIdentyData.value = result.data
    }

    /**
     * 通用文字识别请求
     */
    fun generalBasic(access_token: String, body: HashMap<String, String>) = launchUI {
        val result = withContext(Dispatchers.IO) { cameraRepository.generalBasic(access_token, body) }
        if (result is QSMResultData.Success) generalBasicData.value = result.data
    }

    /**
     * 翻译请求
     */
    fun getTranslation(access_token: String, mRequstBody: HashMap<String, RequestBody>, request_img_part: MultipartBody.Part) =
        launchUI {
            val result = withContext(Dispatchers.IO) {
                cameraRepository.getTranslation(access_token, mRequstBody, request_img_part)
            }
            // A failed translation is reported: tanslationsError becomes true and translation is
            // left unchanged.
            if (result is QSMResultData.Success) translation.value = result.data else tanslationsError.value = true
        }

    /**
     * 获取证件类型
     */
    @SuppressLint("SuspiciousIndentation")
    fun getCardType() = launchUI {
        // Built in place with no repository call: nine fixed types, in this order.
        val list = mutableListOf<QSMCardTypeBean>()
        // Only this first entry is created with true as its second argument; the other eight get
        // false.
        list.add(QSMCardTypeBean("银行卡", true))
        list.add(QSMCardTypeBean("身份证", false))
        list.add(QSMCardTypeBean("户口本", false))
        list.add(QSMCardTypeBean("户口本(双拼)", false))
        list.add(QSMCardTypeBean("护照", false))
        list.add(QSMCardTypeBean("驾驶证", false))
        list.add(QSMCardTypeBean("行驶证", false))
        list.add(QSMCardTypeBean("卡证", false))
        list.add(QSMCardTypeBean("卡证(双拼)", false))

        // Each call posts a new list of new beans, so the flags return to this initial state.
        cardTypes.value = list
    }

    /**
     * 获取常用功能
     */
    fun getFuncationData(isagin: Int, contentType: Int) = launchUI {
        val list = mutableListOf<String>()
        // With isagin 0, all three entries are posted in the order that contentType 0, 1 and 2
        // select below, so list index and contentType line up.
        if (isagin==0) {
            list.add("文档扫描")
            list.add("")
            list.add("拍图识字")
        } else {
            // Otherwise only the entry for contentType is posted. For example, contentType 2 gives
            // the one-item list [拍图识字], and a value outside 0..2 matches no branch, so an empty
            // list is posted.
            when (contentType) {
                0 -> list.add("文档扫描")
                1 -> list.add("")
                2 -> list.add("拍图识字")

            }
        }
        functions.value = list
    }


    /**
     * 插入数据
     */
    fun insertFile(photoDaoBean: FileDaoBean, keyEvent: String) = launchUI {
        // status is posted before the insert runs, so its observers fire before id holds the new
        // row id.
        status.value = keyEvent
        id.value = cameraRepository.insertFile(photoDaoBean)
    }


    /**
     * 更新数据
     */
    fun updateFile(photoDaoBean: FileDaoBean, keyEvent: String) = launchUI {
        // Here the order is reversed: status is posted only after updateFile returns.
        cameraRepository.updateFile(photoDaoBean)
        status.value = keyEvent
    }


    /**
     * 删除数据
     */
    fun deleteFile(photoDaoBean: FileDaoBean, keyEvent: String) = launchUI {
        // As in updateFile, status is posted only after the delete completes.
        cameraRepository.deleteFile(photoDaoBean)
        status.value = keyEvent
    }

    /**
     * 查询数据
     */
    fun queryFile(fileId: Int) = launchUI {
        // The record is looked up by fileId and posted to fileBean once the repository call
        // returns.
        fileBean.value = cameraRepository.queryFile(fileId)
    }

    /**
     * 查询数据
     */
    fun queryFileList(keyEvent: String? = null) = launchUI {
        // Posts the whole stored list on each call, replacing the previous one.
        fileList.value = cameraRepository.queryFileList()
    }

}
