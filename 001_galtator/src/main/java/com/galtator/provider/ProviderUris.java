package com.galtator.provider;

public class ProviderUris {
}
