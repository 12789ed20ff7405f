package com.galtator.virtual.service

import com.galtator.core.VmEngineService
import com.galtator.sdk.interfaces.VmosInterface

/** The app's VM engine service: the class VmEngineClient starts and binds for the VM. */
class VmService : VmEngineService(), VmosInterface
