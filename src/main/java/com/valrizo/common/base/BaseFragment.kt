/*
 * Fragment base with a short-toast helper; requireContext makes the helper throw if the fragment
 * is not attached to a context.
 */
package com.valrizo.common.base

import android.widget.Toast
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {
    fun toast(msg: String?) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }
}
