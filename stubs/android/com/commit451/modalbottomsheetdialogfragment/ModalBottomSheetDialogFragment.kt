/*
 * Stand-in for the modal bottom sheet library of com.commit451, which is not served here, built on
 * material's BottomSheetDialogFragment: the sheet lists its options with icon and title, and a tap
 * hands the option to the listener (the parent fragment, else the activity) and closes the sheet.
 */
package com.commit451.modalbottomsheetdialogfragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ModalBottomSheetDialogFragment : BottomSheetDialogFragment() {

    interface Listener {
        fun onModalOptionSelected(tag: String?, option: Option)
    }

    class Builder {
        private val options = ArrayList<Option>()

        fun add(option: Option): Builder {
            options.add(option)
            return this
        }

        fun show(fragmentManager: FragmentManager, tag: String) {
            val fragment = ModalBottomSheetDialogFragment()
            fragment.arguments = Bundle().apply { putSerializable(ARG_OPTIONS, options) }
            fragment.show(fragmentManager, tag)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        val padding = (16 * resources.displayMetrics.density).toInt()
        @Suppress("UNCHECKED_CAST")
        for (option in requireArguments().getSerializable(ARG_OPTIONS) as List<Option>) {
            val row = TextView(requireContext())
            row.text = option.title
            row.gravity = Gravity.CENTER_VERTICAL
            row.setCompoundDrawablesWithIntrinsicBounds(option.icon, 0, 0, 0)
            row.compoundDrawablePadding = padding
            row.setPadding(padding, padding, padding, padding)
            row.setOnClickListener {
                (parentFragment as? Listener ?: activity as? Listener)?.onModalOptionSelected(tag, option)
                dismiss()
            }
            list.addView(row)
        }
        return list
    }

    companion object {
        private const val ARG_OPTIONS = "options"
    }
}
