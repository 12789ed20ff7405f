/*
 * Abstracts an input that reports a name and byte length and opens streams.
 */
package com.galtator.exsocket.sample.rom.apks.source;

import java.io.InputStream;

public interface DataSource {

    String getName() throws Exception;

    long getLength() throws Exception;

    InputStream openStream() throws Exception;

}
