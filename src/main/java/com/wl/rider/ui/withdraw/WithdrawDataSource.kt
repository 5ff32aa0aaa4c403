/*
 * Wraps three withdrawal network calls. Each gets the service from NetWorkManager, applies
 * RxSchedulersHelper.io_main_OT, subscribes an RxNetObserver and returns the LiveData from that
 * observer, which the caller watches for the Result. Subscriptions are collected in dis, so the
 * owner can clear them all at once.
 */
package com.wl.rider.ui.withdraw

import androidx.lifecycle.MutableLiveData
import com.valrizo.common.bean.Result
import com.valrizo.common.net.NetWorkManager
import com.valrizo.common.net.RxNetObserver
import com.valrizo.common.net.RxSchedulersHelper
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.wl.rider.api.RiderService
import com.wl.rider.bean.WithdrawRecord
import io.reactivex.disposables.CompositeDisposable
import okhttp3.MediaType
import okhttp3.RequestBody
import java.util.HashMap

class WithdrawDataSource {

    /**
     * Collects the subscription of every request made through this instance.
     */
    var dis = CompositeDisposable()

    /**
     * 提现规则
     */
    fun getWithdrawRule(): MutableLiveData<Result<HashMap<String, Any>>> {
        // Rule values are typed Any, so the activity reads each through its string form.
        val observer = RxNetObserver<HashMap<String, Any>>()
        NetWorkManager.getService(RiderService::class.java)
            .getWithdrawRule()
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(observer)
        if (observer.disposable != null) dis.add(observer.disposable!!)
        return observer.get()
    }

    /**
     * 提现
     * outType   int           0：支付宝出账  1：微信出账
     * num       String        提现金额
     */
    fun withdraw(outType: Int, num: String): MutableLiveData<Result<Any>> {
        // This gives a JSON body such as {"outType":1,"outBalanceMoney":"12.5"}, with the amount
        // kept as a string.
        val hashMap = HashMap<String, Any>()
        hashMap["outType"] = outType
        hashMap["outBalanceMoney"] = num

        val gson = Gson()
        val json = gson.toJson(hashMap)
        Logger.json(json)
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        val observer = RxNetObserver<Any>()
        NetWorkManager.getService(RiderService::class.java)
            .applyWithdraw(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(observer)
        if (observer.disposable != null) dis.add(observer.disposable!!)
        return observer.get()
    }

    /**
     * 提现记录
     */
    fun getWithdrawRecord(map: HashMap<String, Any>): MutableLiveData<Result<List<WithdrawRecord>>> {
        val gson = Gson()
        val json = gson.toJson(map)
        Logger.json(json)
        val body = RequestBody.create(MediaType.parse("application/json"), json)
        val observer = RxNetObserver<List<WithdrawRecord>>()
        NetWorkManager.getService(RiderService::class.java)
            .getWithdrawRecord(body)
            .compose(RxSchedulersHelper.io_main_OT())
            .subscribe(observer)
        if (observer.disposable != null) dis.add(observer.disposable!!)
        return observer.get()
    }

}
