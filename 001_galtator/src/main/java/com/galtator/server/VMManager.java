package com.galtator.server;

public class VMManager {
}
