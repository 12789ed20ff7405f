package com.galtator.server;

import com.galtator.core.IVmEngine;
import com.galtator.model.VMOSInfo;
import com.galtator.server.EngineListener;

// The server that the provider hands out ("connectProvider"): the VM store and each VM's engine.
interface IVMOSServer {
    List<VMOSInfo> listVMOSInfos(int type, in String[] columns);
    VMOSInfo getVMOSInfo(int vmId);
    VMOSInfo getVMOSInfoWithFields(int vmId, in String[] fields);
    int getVmId(int vmId);
    int getRunningCount();
    boolean isReady();
    void registerListener(String packageName, EngineListener listener);
    void connectEngine(int vmId, IVmEngine engine);
    void disconnectEngine(int vmId);
    IVmEngine getEngine(int vmId);
    boolean stopVm(int vmId);
    boolean cleanVMFiles(int vmId);
}
