package com.galtator.core.hwservice;

/** VM 1's HW service: ZygoteLauncher starts it to run the guest's zygote. */
public class HWService1 extends HWBaseService {
}
