/*
 * Sends face data to the server with RxJava and exposes each response as LiveData taken from the
 * observer that subscribed to it. Each disposable the observer provides goes into dis, which
 * FaceViewModel clears in onCleared, so pending requests end with the ViewModel.
 */
package com.wl.rider.ui.face

import androidx.lifecycle.MutableLiveData

import com.valrizo.common.CommonService
import com.valrizo.common.bean.Result
import com.valrizo.common.net.NetWorkManager
import com.valrizo.common.net.RxNetObserver
import com.valrizo.common.net.RxNetObserverString
import com.valrizo.common.net.RxSchedulersHelper
import com.google.gson.Gson
import com.wl.rider.api.RiderService

import io.reactivex.disposables.CompositeDisposable

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FaceDataSource {

    val dis = CompositeDisposable()

    /**
     * Posts a JSON body with the keys faceImgUrl and faceImage; the returned LiveData belongs to
     * the subscribing observer and carries its result.
     */
    fun faceEntry(imageUrl: String, faceImage: String): MutableLiveData<Result<String>> {
        val hashMap = HashMap<String, String>()
        hashMap["faceImgUrl"] = imageUrl
        hashMap["faceImage"] = faceImage

        val observer = RxNetObserverString()

        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(hashMap))

        NetWorkManager.getService(RiderService::class.java)
                .faceEntry(body)
                .compose(RxSchedulersHelper.io_main_OT())
                .subscribe(observer)

        observer.getDisposable()?.let {
            dis.add(it)
        }

        return observer.get()
    }

    /**
     * Sends the file as the multipart part formFile under its own name, and returns null without
     * making a request when no file exists at path.
     */
    fun upload(path: String): MutableLiveData<Result<Any>>? {

        val file = File(path)
        if (file.exists()) {
            val requestFile = RequestBody.create(MediaType.parse("image/jpg"), file);
            val body = MultipartBody.Part.createFormData("formFile", file.name, requestFile);

            val observer = RxNetObserver<Any>()
            NetWorkManager.getService(CommonService::class.java)
                    .uploadFile(body)
                    .compose(RxSchedulersHelper.io_main_OT())
                    .subscribe(observer)

            observer.getDisposable()?.let {
                dis.add(it)
            }

            return observer.get()
        }

        return null

    }
}
