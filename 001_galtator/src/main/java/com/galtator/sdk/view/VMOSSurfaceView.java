package com.galtator.sdk.view;

public class VMOSSurfaceView {
}
