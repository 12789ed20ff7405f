/*
 * Three step rows are built by one setUp helper. Each row's done mark follows a LiveData of the
 * activity-scoped view model, and each button hands its action to that view model. The last step
 * pairs with the typed code and raises the limit on the IO dispatcher. It then posts the outcome
 * and refreshes all states on the main thread.
 */
package com.galtator.virtual.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import com.galtator.virtual.R
import com.galtator.virtual.databinding.FragmentVmActivationSplitScreenBinding
import com.galtator.virtual.databinding.ViewDeviceActivationStepBinding
import com.galtator.virtual.viewmodel.VmActivationViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Activation over wireless debugging, with the developer options open beside the app in split
 * screen: join Wi-Fi, turn on wireless debugging and pair, then raise the phantom process limit.
 */
class VmActivationSplitScreenFragment : BaseCompatFragment<FragmentVmActivationSplitScreenBinding>() {

    /**
     * Scoped to the activity, so every fragment of that activity shares one instance.
     */
    private val viewModel by activityViewModels<VmActivationViewModel>()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentVmActivationSplitScreenBinding =
        FragmentVmActivationSplitScreenBinding.inflate(inflater)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.stepWifi.setUp(R.string.step_wifi_first, R.string.step_wifi_second, R.string.step_wifi_third, viewModel.getWifiLiveData()) {
            viewModel.openWifiSettings(it.context)
        }
        binding.stepAdb.setUp(R.string.step_adb_first, R.string.step_adb_second, R.string.step_adb_third, viewModel.getAdbWifiLiveData()) {
            // Wireless debugging is started before the developer settings open beside the app,
            // where the pairing code can be read.
            viewModel.startWirelessAdb()
            viewModel.openDevSettings(it.context, splitScreen = true)
        }
        binding.stepPhantom.setUp(R.string.step_phantom_first, R.string.step_phantom_second, R.string.step_phantom_third, viewModel.getMaxPhantomLiveData()) {
            // The code is read on the main thread before the work moves to IO.
            val code = binding.pairingCode.text.toString().trim()
            lifecycleScope.launch(Dispatchers.IO) {
                // The limit is applied only after a successful pairing, but the current value is
                // read either way and then posted.
                if (viewModel.pairAdbWithCode(code)) {
                    viewModel.applyMaxPhantomProcesses()
                }
                val raised = viewModel.readMaxPhantomEnabled()
                withContext(Dispatchers.Main) {
                    viewModel.postMaxPhantomState(raised)
                    viewModel.refreshState()
                }
            }
        }
    }

    /** Texts and button of one step; "Done" shows while its state is true. */
    private fun ViewDeviceActivationStepBinding.setUp(
        @StringRes first: Int, @StringRes second: Int, @StringRes button: Int,
        done: LiveData<Boolean>, onClick: (View) -> Unit
    ) {
        firstText.setText(first)
        secondText.setText(second)
        // The third text stays the "done" text; only its visibility follows the state.
        thirdText.setText(R.string.step_done)
        this.button.setText(getText(button))
        this.button.setOnClickListener(onClick)
        // Tied to the view's lifecycle, so observers end with the view and a new view adds fresh
        // ones.
        done.observe(viewLifecycleOwner) { thirdText.visibility = if (it) View.VISIBLE else View.GONE }
    }
}
