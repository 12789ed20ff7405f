/*
 * Backs android.net.LocalSocket with java.nio Unix-domain channels. bind opens a
 * ServerSocketChannel and files it in servers under this impl's descriptor, accept hands a fresh
 * connection to the accepted impl's shadow, and connect opens a client SocketChannel; the streams
 * then read and write that channel. Paths too long for a socket address are bound in the temp
 * folder and reached through a symbolic link at the requested path, which connect resolves back.
 * Options, listen, create and finalize do nothing.
 */
package com.galtator.testing;

import android.net.LocalSocketAddress;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host glue: Robolectric has no android.net.LocalSocket, so this shadow of its implementation runs it on
 * this machine's Unix-domain sockets (a FILESYSTEM name is the socket file's path; other names get a
 * file in the temp folder). Registered for every test in robolectric.properties.
 */
@Implements(className = "android.net.LocalSocketImpl")
public class ShadowLocalSocketImpl {
    private static final int MAX_PATH = 100;
    /**
     * Lets an impl built later on a descriptor from getFileDescriptor find the server channel that
     * bind opened; close removes the entry.
     */
    private static final Map<FileDescriptor, ServerSocketChannel> servers = new ConcurrentHashMap<>();
    /**
     * A new descriptor per impl, used only as this impl's identity key into servers.
     */
    private final FileDescriptor fd = new FileDescriptor();
    private ServerSocketChannel server;
    private SocketChannel channel;

    @Implementation
    protected void __constructor__(FileDescriptor fd) {
        // Null unless fd is the key of a bound server, in which case this impl shares that server
        // channel and can accept on it.
        server = servers.get(fd);
    }

    @Implementation
    protected void create(int sockType) {
    }

    private static UnixDomainSocketAddress address(LocalSocketAddress address) throws IOException {
        String name = address.getName();
        if (address.getNamespace() != LocalSocketAddress.Namespace.FILESYSTEM) {
            // Non-filesystem names have no file of their own, so they map to a fixed file in the
            // temp folder: name "x" becomes tmpdir/localsocket-x.
            name = new File(System.getProperty("java.io.tmpdir"), "localsocket-" + name).getPath();
        } else if (name.length() > MAX_PATH) {
            // Canonicalizing follows the link that bind leaves at a long path, so connect reaches
            // the socket bound in the temp folder.
            name = new File(name).getCanonicalPath();
        }
        return UnixDomainSocketAddress.of(name);
    }

    @Implementation
    protected void bind(LocalSocketAddress address) throws IOException {
        UnixDomainSocketAddress path = address(address);
        if (address.getNamespace() != LocalSocketAddress.Namespace.FILESYSTEM) {
            // A socket file left by an earlier bind of the same name would make the new bind fail,
            // so it is removed first.
            new File(path.getPath().toString()).delete();
        } else if (address.getName().length() > MAX_PATH) {
            // too long for a Unix socket: it lives in the temp folder, reached through a link at its path
            path = UnixDomainSocketAddress.of(new File(System.getProperty("java.io.tmpdir"),
                    "localsocket-" + Integer.toHexString(address.getName().hashCode())).getPath());
            new File(path.getPath().toString()).delete();
            // Anything already at the requested path is replaced by the link; the temp file is
            // named by the hex hash of the full name.
            Files.deleteIfExists(Path.of(address.getName()));
            Files.createSymbolicLink(Path.of(address.getName()), path.getPath());
        }
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        if (path.getPath().toString().length() > 100) {
            // a socket path longer than the kernel takes: the socket is bound in the temp folder and
            // its path is a link to it
            Path link = path.getPath();
            path = UnixDomainSocketAddress.of(Files.createTempDirectory("ls").resolve("s"));
            Files.deleteIfExists(link);
            Files.createSymbolicLink(link, path.getPath());
        }
        server.bind(path);
        // Stored under this impl's descriptor so an impl constructed on that descriptor picks up
        // the same server.
        servers.put(fd, server);
    }

    @Implementation
    protected void listen(int backlog) {
    }

    @Implementation
    protected void accept(@ClassName("android.net.LocalSocketImpl") Object accepted) throws IOException {
        ShadowLocalSocketImpl shadow = Shadow.extract(accepted);
        // Blocks until a client connects; the connected channel goes to the accepted impl, while
        // this impl keeps only the server.
        shadow.channel = server.accept();
    }

    @Implementation
    protected void connect(LocalSocketAddress address, int timeout) throws IOException {
        UnixDomainSocketAddress path = address(address);
        // For a long path, toRealPath follows the link to the real socket file, whose address is
        // short enough to connect to.
        channel = SocketChannel.open(path.getPath().toString().length() > 100 ? UnixDomainSocketAddress.of(path.getPath().toRealPath()) : path);
    }

    @Implementation
    protected FileDescriptor getFileDescriptor() {
        return fd;
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        // Only a connected or accepted impl has a channel; a server impl asking for a stream gets
        // this IOException.
        if (channel == null) {
            throw new IOException("socket not connected");
        }
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                // The single byte goes through the bulk read; masking with 255 returns it as
                // 0..255, so byte 0xFF is not mistaken for the -1 end marker.
                return read(one, 0, 1) < 0 ? -1 : one[0] & 255;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // A zero-length request returns 0 without touching the channel; otherwise the
                // blocking channel read returns -1 at end of stream.
                return len == 0 ? 0 : channel.read(ByteBuffer.wrap(b, off, len));
            }
        };
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        if (channel == null) {
            throw new IOException("socket not connected");
        }
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                // A channel write may take only part of the buffer, so it loops until all len
                // bytes from off are sent.
                while (buffer.hasRemaining()) {
                    channel.write(buffer);
                }
            }
        };
    }

    @Implementation
    protected void shutdownInput() throws IOException {
        channel.shutdownInput();
    }

    @Implementation
    protected void shutdownOutput() throws IOException {
        channel.shutdownOutput();
    }

    @Implementation
    protected void close() throws IOException {
        // A client or accepted impl holds a channel, a bound impl holds a server; each is closed
        // only if present, and the server's entry leaves servers.
        if (channel != null) {
            channel.close();
        }
        if (server != null) {
            servers.remove(fd);
            server.close();
        }
    }

    @Implementation
    protected void setOption(int optID, Object value) {
    }

    @Implementation
    protected Object getOption(int optID) {
        return 0;
    }

    @Implementation
    protected void finalize() {
    }
}
