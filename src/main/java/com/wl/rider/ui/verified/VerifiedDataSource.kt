/*
 * Builds the network requests for ID verification and image upload. Each method subscribes an
 * RxNetObserver to a service call and returns the MutableLiveData from observer.get(), which
 * callers observe for the Result.
 */
package com.wl.rider.ui.verified

import androidx.lifecycle.MutableLiveData

import com.valrizo.common.CommonService
import com.valrizo.common.bean.Result
import com.valrizo.common.net.NetWorkManager
import com.valrizo.common.net.RxNetObserver
import com.valrizo.common.net.RxSchedulersHelper
import com.google.gson.Gson
import com.wl.rider.api.RiderService

import io.reactivex.disposables.CompositeDisposable

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class VerifiedDataSource {
    /**
     * Holds the subscriptions started here, so they can be disposed together.
     */
    var dis = CompositeDisposable()
    /**
     * The two image arguments are sent as given, inside the JSON body under idCardImg1 and
     * idCardImg2.
     */
    fun verifiedIDCard(
        name: String,
        cardNum: String,
        cardImage1: String,
        cardImage2: String
    ): MutableLiveData<Result<Any>> {
        val map = HashMap<String, Any>()
        map["realName"] = name
        map["idCardNumber"] = cardNum
        map["idCardImg1"] = cardImage1
        map["idCardImg2"] = cardImage2
        // Sent as JSON, e.g. {"realName":"<name>","idCardNumber":"<number>","idCardImg1":"<front
        // url>","idCardImg2":"<back url>"}. Key order follows the HashMap, not the order of the
        // lines above.
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(map))
        val observer = RxNetObserver<Any>()
        val service = NetWorkManager.getService(RiderService::class.java)
        service
            .verifiedIDCard(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(observer)
        // Added only when the observer already holds a disposable right after subscribe.
        observer.disposable?.let { dis.add(it) }
        return observer.get()
    }

    /**
     * Returns null when no file exists at path, so callers must handle a missing result.
     */
    fun upload(path: String): MutableLiveData<Result<Any>>? {
        val file = File(path)
        if (file.exists()) {
            val requestFile = RequestBody.create(MediaType.parse("image/jpg"), file)
            // Sent as the multipart part "formFile", with the file's own name and an image/jpg
            // content type.
            val body =
                MultipartBody.Part.createFormData("formFile", file.name, requestFile)
            val observer = RxNetObserver<Any>()
            val service = NetWorkManager.getService(CommonService::class.java)
            service.uploadFile(body)
                .compose(RxSchedulersHelper.io_main_OT())
                .subscribe(observer)
            observer.disposable?.let { dis.add(it) }
            return observer.get()
        }
        return null
    }
}
