/*
 * Takes a front-camera photo, stores it as pic_rider.png in the cache directory, and registers it
 * with two network calls through FaceViewModel. Tapping the apply button either takes a picture
 * or, when the camera is already hidden, re-uploads the stored file. A new picture's bytes are
 * written on an IO thread and then uploaded. A successful upload returns a URL that initEvent
 * hands to faceEntry, which sends that URL with the same file encoded as Base64. The loading popup
 * shown on tap stays up until a step fails or the entry result arrives.
 */
package com.wl.rider.ui.face

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.valrizo.common.app.Constant
import com.valrizo.common.base.BaseActivity
import com.valrizo.common.bean.Result
import com.valrizo.common.util.ImageUtils
import com.valrizo.common.util.ThreadUtils
import com.valrizo.common.util.ToolbarHelper
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.orhanobut.logger.Logger
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.wl.rider.R
import com.wl.rider.factory.ViewModelFactory

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class FaceActivity : BaseActivity() {

    /**
     * Built in onCreate through ViewModelFactory; initEvent observes its two results.
     */
    lateinit var viewModel: FaceViewModel;

    /**
     * Created once in onCreate, shown on each tap of the apply button, and dismissed when a step
     * fails or the entry finishes.
     */
    private var loadingView: LoadingPopupView? = null

    /**
     * Request code passed to requestPermissions in onResume and matched in
     * onRequestPermissionsResult.
     */
    private val REQUEST_CAMERA_PERMISSION = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_face)
        loadingView = XPopup.Builder(this).asLoading("正在录入...")

        viewModel = ViewModelProviders.of(this, ViewModelFactory()).get(FaceViewModel::class.java)

        val toolbar = findViewById<Toolbar>(R.id.id_toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        ToolbarHelper.addMiddleTitle(this, "人脸录入", toolbar)

        // Front camera tied to this activity's lifecycle; its listener handles pictures requested
        // by the apply button.
        findViewById<CameraView>(R.id.camera).run {
            setLifecycleOwner(this@FaceActivity)
            facing = Facing.FRONT
            addCameraListener(object : CameraListener() {
                override fun onPictureTaken(result: PictureResult) {
                    super.onPictureTaken(result)

                    ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<File?>() {
                        // No file when the photo could not be written.
                        override fun doInBackground(): File? {
                            // Same fixed path as the startup check and faceEntry, so each new
                            // photo overwrites the previous one and is the file later steps read.
                            val file = File(cacheDir, "pic_rider.png")
                            var os: OutputStream? = null
                            try {
                                os = FileOutputStream(file)
                                os.write(result.data)
                                os.close()
                            } catch (e: IOException) {
                                if (null != os) {
                                    try {
                                        os.close()
                                    } catch (ignored: IOException) {
                                    }
                                }
                                // Removes a partly written file so the startup check does not
                                // treat it as a stored photo.
                                file.delete()
                                return null
                            } finally {
                                if (os != null) {
                                    try {
                                        os.close()
                                    } catch (ignored: IOException) {
                                    }
                                }
                            }
                            return file
                        }

                        // Runs after the background task. A written file hides the camera, shows
                        // the photo and starts the upload, while null only dismisses the loading
                        // popup.
                        override fun onSuccess(result: File?) {
                            result?.let {
                                this@FaceActivity.findViewById<CameraView>(R.id.camera).visibility = View.GONE
                                this@FaceActivity.findViewById<ImageView>(R.id.image).setImageBitmap(ImageUtils.getBitmap(it))

                                viewModel.uploadPic(it.path)
                            } ?: loadingView?.dismiss()
                        }
                    })

                }
            })
        }


        // A non-empty file from an earlier capture skips the camera: the stored photo is shown and
        // the button will upload it directly.
        val file = File(cacheDir, "pic_rider.png")
        if (file.exists() && file.length() > 0) {
            findViewById<CameraView>(R.id.camera).visibility = View.GONE
            findViewById<Button>(R.id.btn_apply).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.image).setImageBitmap(ImageUtils.getBitmap(file))
        } else {
            findViewById<CameraView>(R.id.camera).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_apply).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.image).setImageResource(android.R.color.transparent)
        }




        // The camera's visibility decides the action: once it is hidden, every tap re-uploads the
        // file at this path instead of taking a new picture; otherwise takePicture leads to
        // onPictureTaken above.
        findViewById<Button>(R.id.btn_apply).setOnClickListener {
            loadingView?.show()

            if (findViewById<CameraView>(R.id.camera).visibility == View.GONE) {
                viewModel.uploadPic(file.path)
            } else {
                findViewById<CameraView>(R.id.camera).takePicture()
            }
        }

        initEvent()
    }

    private fun initEvent() {

        viewModel.uploadResult.observe(this, Observer {
            when (it) {
                is Result.Success -> {
                    // Paths without "http" are made absolute, e.g. "/upload/a.png" becomes
                    // Constant.HOST + "/upload/a.png"; full URLs pass through unchanged.
                    var httpUrl = it.data.toString()
                    if (!httpUrl.contains("http")) {
                        httpUrl = Constant.HOST + httpUrl
                    }

                    // The loading popup stays visible across this second request.
                    faceEntry(httpUrl)
                }

                is Result.Failure -> {
                    loadingView?.dismiss()
                }

                else -> {
                    loadingView?.dismiss()
                }
            }
        })

        // Final step: only a success shows the toast, and every outcome closes the loading popup.
        viewModel.faceEntry.observe(this, Observer {
            when (it) {
                is Result.Success -> {
                    loadingView?.dismiss()
                    Logger.d(it.data)
                    toast("录入成功")
                }

                is Result.Failure -> {
                    loadingView?.dismiss()
                }

                else -> {
                    loadingView?.dismiss()
                }
            }
        })
    }

    /**
     * Reads the cached photo again, so the Base64 image comes from the same file whose upload
     * produced the URL.
     */
    private fun faceEntry(httpUrl: String) {
        val file = File(cacheDir, "pic_rider.png")
        val bitmap = ImageUtils.getBitmap(file)
        val base64 = ImageUtils.bitmapToBase64(bitmap)

        viewModel.faceEntry(httpUrl, base64)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so a permission granted later opens the camera on the next
        // return.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Camera permission is already granted, kick off the camera!
            findViewById<CameraView>(R.id.camera).open()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                        .CAMERA)) {
            // When a rationale is due, only a toast is shown and no request is made.
            Toast.makeText(this@FaceActivity, "您还没有拍照权限", Toast.LENGTH_SHORT).show()
        } else {
            // Camera permission has not been granted so request it now.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>, grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An interrupted request delivers empty arrays; the next resume asks again. Exactly one
            // permission was requested, so any other array size throws.
            if (grantResults.isEmpty()) return
            if (permissions.size != 1 || grantResults.size != 1) {
                throw RuntimeException("Error on requesting camera permission.")
            }
            // A denial only shows a toast; the camera stays closed until a later resume finds the
            // permission granted.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(
                        this@FaceActivity,
                        "您还没有拍照权限", Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onPause() {
        // Releases the camera before the activity pauses; onResume opens it again.
        findViewById<CameraView>(R.id.camera).close()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the camera view's resources once the activity is destroyed.
        findViewById<CameraView>(R.id.camera).destroy()
    }
}
