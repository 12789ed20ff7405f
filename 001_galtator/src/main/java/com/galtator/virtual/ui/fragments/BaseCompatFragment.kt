/*
 * A base fragment that inflates its view through the subclass's createBinding and keeps that
 * binding for later use.
 */
package com.galtator.virtual.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

abstract class BaseCompatFragment<Binding : ViewBinding> : Fragment() {
    lateinit var binding: Binding

    /**
     * Reading the lateinit binding before onCreateView has run throws
     * UninitializedPropertyAccessException.
     */
    fun requireBinding(): Binding = binding

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): Binding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = createBinding(inflater, container)
        return binding.root
    }
}
