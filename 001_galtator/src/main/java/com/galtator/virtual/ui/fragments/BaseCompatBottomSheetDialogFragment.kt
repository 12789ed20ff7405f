/*
 * A reusable base for bottom sheet dialogs whose content comes from a view binding that each
 * subclass supplies through createBinding. onCreateView stores that binding and returns its root,
 * so binding and setTitle work only after the view is created. onCreateDialog registers a show
 * listener, and when the sheet appears, setupBottomSheet applies the peek height and the
 * isDraggable result to the sheet's behavior.
 */
package com.galtator.virtual.ui.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import android.widget.TextView
import com.galtator.virtual.R as AppR

abstract class BaseCompatBottomSheetDialogFragment<Binding : ViewBinding> : BottomSheetDialogFragment() {
    lateinit var binding: Binding
    /**
     * Defaults to the app's peekHeight dimension resource; subclasses can override it to change
     * the collapsed height.
     */
    open val peekHeight: Int get() = resources.getDimensionPixelSize(AppR.dimen.peekHeight)

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): Binding

    /** Whether the user can drag the sheet; applied when the sheet shows. */
    open fun isDraggable(): Boolean = true

    /** The header text of the sheet (the sheet_title view of the fragment's layout). */
    fun setTitle(title: CharSequence) {
        binding.root.findViewById<TextView>(AppR.id.sheet_title).text = title
    }

    open fun setupBottomSheet(dialog: Dialog) {
        setPeekHeight(dialog, peekHeight)
    }

    open fun setPeekHeight(dialog: Dialog, peekHeight: Int) {
        try {
            // This R is the Material library's, whose design_bottom_sheet is the sheet container
            // inside the dialog; BottomSheetBehavior.from throws if that view has no bottom sheet
            // behavior.
            BottomSheetBehavior.from<View>(dialog.findViewById(R.id.design_bottom_sheet)).also {
                it.peekHeight = peekHeight
                it.isDraggable = isDraggable()
            }
        } catch (_: Exception) {
            // The bottom sheet view may not be present; leave the default peek height.
        }
    }

    fun showDialog(fragmentManager: FragmentManager) {
        // The class name is the fragment tag, so all instances of one subclass share the same tag.
        super.show(fragmentManager, javaClass.name)
    }

    fun show(fragmentManager: FragmentManager) = showDialog(fragmentManager)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The sheet container is set up only once the dialog is shown, so configuration waits for
        // the show listener instead of running here.
        dialog.setOnShowListener { setupBottomSheet(dialog) }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = createBinding(inflater, container)
        return binding.root
    }
}
