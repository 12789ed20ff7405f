/*
 * Fixes the creation order for every screen built on it: after super.onCreate it runs
 * beforeInflate, inflates the binding through the subclass, sets its root as content, then calls
 * initView.
 */
package com.galtator.virtual.ui.activities

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

internal abstract class BaseCompatActivity<Binding : ViewBinding> : AppCompatActivity() {
    /**
     * Set only during onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: Binding

    abstract fun initView()

    abstract fun inflateBinding(inflater: LayoutInflater): Binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        beforeInflate()
        val inflater = LayoutInflater.from(this)
        binding = inflateBinding(inflater)
        setContentView(binding.root)
        initView()
    }

    open fun beforeInflate() {}

}
