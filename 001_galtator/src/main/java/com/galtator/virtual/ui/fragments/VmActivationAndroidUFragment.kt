/*
 * Shows an activation checklist whose step states follow two boolean LiveData streams from a view
 * model shared with the host activity, and offers two buttons that hand work to that view model.
 * Observers are registered in onViewCreated against viewLifecycleOwner, so updates stop when the
 * view is destroyed. The button handlers pass the clicked view's context to the view model.
 */
package com.galtator.virtual.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.galtator.virtual.databinding.FragmentVmActivationAndroidUBinding
import com.galtator.virtual.ui.view.stepperview.VerticalStepperItemView
import com.galtator.virtual.viewmodel.VmActivationViewModel

class VmActivationAndroidUFragment: BaseCompatFragment<FragmentVmActivationAndroidUBinding>() {

    /**
     * Scoped to the activity, so other fragments in the same activity share these flags.
     */
    private val viewModel by activityViewModels<VmActivationViewModel>()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentVmActivationAndroidUBinding {
        // The container is not passed, so the root view is not attached to any parent here.
        return FragmentVmActivationAndroidUBinding.inflate(inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.getDevSettingsLiveData().observe(viewLifecycleOwner) {
            // A later false after true turns the step back to selected, not done.
            requireBinding().stepDevSettings.setState(if (it) {
                VerticalStepperItemView.STATE_DONE
            } else {
                VerticalStepperItemView.STATE_SELECTED
            })
        }
        // This one flag drives both this step and the final step, so the two always show the same
        // state: done when true, selected when false.
        viewModel.getMonitorFlagLiveData().observe(viewLifecycleOwner) {
            requireBinding().stepMonitorFlag.setState(if (it) {
                VerticalStepperItemView.STATE_DONE
            } else {
                VerticalStepperItemView.STATE_SELECTED
            })
            requireBinding().stepComplete.setState(if (it) {
                VerticalStepperItemView.STATE_DONE
            } else {
                VerticalStepperItemView.STATE_SELECTED
            })
        }

        requireBinding().btnOpenDeviceInfo.setOnClickListener(::onOpenDeviceInfoClick)
        // This button opens developer settings through the same view model call as its handler
        // name suggests.
        requireBinding().btnStartAdb.setOnClickListener(::onOpenDevSettingsClick)
    }

    private fun onOpenDeviceInfoClick(view: View) {
        viewModel.openDeviceInfo(view.context)
    }

    private fun onOpenDevSettingsClick(view: View) {
        viewModel.openDevSettings(view.context)
    }
}
