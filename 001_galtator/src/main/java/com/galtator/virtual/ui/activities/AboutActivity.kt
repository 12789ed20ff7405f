package com.galtator.virtual.ui.activities

import android.view.LayoutInflater
import com.galtator.virtual.databinding.ActivityAboutBinding

internal class AboutActivity : BaseCompatActivity<ActivityAboutBinding>() {
    override fun inflateBinding(inflater: LayoutInflater): ActivityAboutBinding {
        return ActivityAboutBinding.inflate(inflater)
    }

    override fun initView() {
        binding.copyrightText.text = "2.0.0-alpha09"
    }
}
